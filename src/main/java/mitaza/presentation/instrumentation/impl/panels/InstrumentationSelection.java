/*
 * Builds the instrumentation selection panel: a JTree of packages and classes from PackageRootNode
 * beside a CardLayout details pane with radio buttons and pattern fields. When the tree selection
 * changes, the pane's edits are first written to the facade for the setting shown before. Then the
 * new node's stored or default setting is loaded into the pane and selected in the
 * InstrumentedList. showSetting selects the tree node for a given setting, and the listener
 * callbacks refresh the pane when the shown setting is reported added or removed. createPanel and
 * setInstrumentedList must both be called before any node is selected, because the handlers use
 * the widgets and the list.
 */
package mitaza.presentation.instrumentation.impl.panels;

import java.awt.CardLayout;
import java.util.Collections;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import mitaza.instrumentation.ClassDefinition;
import mitaza.instrumentation.InstrumentationFacade;
import mitaza.instrumentation.InstrumentationListener;
import mitaza.instrumentation.settings.ClassSetting;
import mitaza.instrumentation.settings.PackageSetting;
import mitaza.instrumentation.settings.Setting;
import mitaza.presentation.helpers.LayoutManagerHandler;
import mitaza.presentation.instrumentation.impl.ClassTreeNode;
import mitaza.presentation.instrumentation.impl.PackageRootNode;
import mitaza.presentation.instrumentation.impl.PackageTreeNode;

public class InstrumentationSelection implements InstrumentationListener, TreeSelectionListener {

    /**
     * Card names that tie each details card to the cardLayout.show calls that switch between them.
     */
    private static final String DETAILS_BLANK = "Blank";
    private static final String DETAILS_PACKAGE = "Package";
    private static final String DETAILS_CLASS = "Class";

    private final InstrumentationFacade instrumentation;
    private InstrumentedList instrumentedList;

    private final PackageRootNode packageRootNode;
    private final DefaultTreeModel packageTreeModel;
    private final JTree packageTree;

    /**
     * The setting currently shown in the details pane, or null while the blank card is shown.
     * handlePreviousNode uses its type to decide which radio group and fields hold the user's
     * edits.
     */
    private Setting previousSetting;

    private CardLayout cardLayout;
    private JPanel details;
    private JRadioButton classInherit;
    private JRadioButton classExclude;
    private JRadioButton classSpecify;
    private JTextField classMethodName;
    private JRadioButton packageInherit;
    private JRadioButton packageExclude;
    private JRadioButton packageSpecify;
    private JTextField packageClassName;
    private JTextField packageMethodName;

    public InstrumentationSelection(InstrumentationFacade instrumentation) {
        this.instrumentation = instrumentation;

        packageRootNode = new PackageRootNode(instrumentation);
        packageTreeModel = new DefaultTreeModel(packageRootNode);
        packageTree = new JTree(packageTreeModel);
        // With the root hidden, the top-level packages form the first visible level, and root
        // handles let them be expanded.
        packageTree.setRootVisible(false);
        packageTree.setShowsRootHandles(true);
        // Makes a programmatic selection, as in showSetting, open every ancestor package of the
        // chosen node.
        packageTree.setExpandsSelectedPaths(true);
    }

    /**
     * Must be set before a package or class node is selected, because handleNewNode calls it
     * without a null check.
     */
    public void setInstrumentedList(InstrumentedList instrumentedList) {
        this.instrumentedList = instrumentedList;
    }

    /**
     * reload is needed because the root's children are replaced in place, and DefaultTreeModel
     * does not otherwise tell the JTree that the structure changed.
     */
    public void doSearch(String namePattern) {
        packageRootNode.doSearch(namePattern);
        packageTreeModel.reload();
    }

    /**
     * Creates every widget the selection handlers read or write, so it must run before any tree
     * selection event. The tree listener is registered last, after all the fields exist.
     */
    public JPanel createPanel() {
        // Container
        cardLayout = new CardLayout();
        details = new JPanel(cardLayout);
        // An empty card, shown when no node is selected.
        details.add(new JPanel(), DETAILS_BLANK);

        // Package
        LayoutManagerHandler detailsHandler = new LayoutManagerHandler(LayoutManagerHandler.Direction.vertical);

        // A ButtonGroup keeps at most one button of its set selected. None is selected until a
        // setting is loaded into the form.
        ButtonGroup group = new ButtonGroup();
        packageInherit = new JRadioButton("Inherit");
        packageExclude = new JRadioButton("Exclude all");
        packageSpecify = new JRadioButton("Specify");
        group.add(packageInherit);
        group.add(packageExclude);
        group.add(packageSpecify);
        detailsHandler.addComponent(packageInherit, false, 0);
        detailsHandler.addComponent(packageExclude, false, 0);
        detailsHandler.addComponent(packageSpecify, false, 0);

        LayoutManagerHandler handler = new LayoutManagerHandler(LayoutManagerHandler.Direction.horizontal);
        handler.addComponent(new JLabel("Classes:"), false, 0);
        packageClassName = new JTextField();
        handler.addComponent(packageClassName, true, 1);
        detailsHandler.addComponent(handler.getPanel(), false, 0);
        handler = new LayoutManagerHandler(LayoutManagerHandler.Direction.horizontal);
        handler.addComponent(new JLabel("Methods:"), false, 0);
        packageMethodName = new JTextField();
        handler.addComponent(packageMethodName, true, 1);
        detailsHandler.addComponent(handler.getPanel(), false, 0);

        details.add(detailsHandler.getPanel(), DETAILS_PACKAGE);

        detailsHandler = new LayoutManagerHandler(LayoutManagerHandler.Direction.vertical);

        // Class
        group = new ButtonGroup();
        classInherit = new JRadioButton("Inherit");
        classExclude = new JRadioButton("Exclude all");
        classSpecify = new JRadioButton("Specify");
        group.add(classInherit);
        group.add(classExclude);
        group.add(classSpecify);
        detailsHandler.addComponent(classInherit, false, 0);
        detailsHandler.addComponent(classExclude, false, 0);
        detailsHandler.addComponent(classSpecify, false, 0);

        handler = new LayoutManagerHandler(LayoutManagerHandler.Direction.horizontal);
        handler.addComponent(new JLabel("Methods:"), false, 0);
        classMethodName = new JTextField();
        handler.addComponent(classMethodName, true, 1);
        detailsHandler.addComponent(handler.getPanel(), false, 0);

        details.add(detailsHandler.getPanel(), DETAILS_CLASS);

        LayoutManagerHandler mainHandler = new LayoutManagerHandler(LayoutManagerHandler.Direction.horizontal);
        mainHandler.addComponent(new JScrollPane(packageTree), true, 1);
        mainHandler.addComponent(details, true, 0.5);

        packageTree.addTreeSelectionListener(this);
        return mainHandler.getPanel();
    }

    /**
     * Selects the node for a setting by walking the tree one package segment at a time. For a
     * ClassSetting in package com.foo with short name Bar, it finds "com", then "foo", then the
     * class "Bar". Any other setting type throws.
     */
    public void showSetting(Setting setting) {
        String packageName;
        String className;
        if (setting instanceof ClassSetting) {
            ClassDefinition classDefinition = ((ClassSetting) setting).getClassDefinition();
            packageName = classDefinition.getPackageName();
            className = classDefinition.getShortName();
        } else if (setting instanceof PackageSetting) {
            packageName = ((PackageSetting) setting).getPackageName();
            className = null;
        } else {
            throw new IllegalArgumentException("Unknown Setting type: " + setting);
        }

        // Find package
        PackageTreeNode parent = packageRootNode;
        StringTokenizer st = new StringTokenizer(packageName, ".");
        // The walk stops as soon as a segment is missing, for example when the current search has
        // filtered that package out. In that case nothing is selected.
        while (st.hasMoreTokens() && parent != null) {
            String searchFor = st.nextToken();
            parent = findSubPackage(parent, searchFor);
        }
        
        // Find class
        TreeNode result = null;
        if (parent != null) {
            if (className == null) {
                // A PackageSetting selects the package node itself.
                result = parent;
            } else {
                result = findSubClass(parent, className);
            }
        }

        // Found anything?
        if (result != null) {
            // When this path differs from the current selection, the JTree fires valueChanged. The
            // previous edits are then saved and the found setting is loaded, just as for a mouse
            // click.
            TreePath treePath = new TreePath(packageTreeModel.getPathToRoot(result));
            packageTree.setSelectionPath(treePath);
            packageTree.scrollPathToVisible(treePath);
        }
    }

    /**
     * Scans only the direct children, comparing a single segment with each package node's own
     * segment. Class nodes are skipped, and null means no match.
     */
    private PackageTreeNode findSubPackage(PackageTreeNode parentNode, String singlePackageName) {
        for (int i = 0; i < parentNode.getChildCount(); i++) {
            TreeNode child = parentNode.getChildAt(i);
            if (child instanceof PackageTreeNode) {
                PackageTreeNode packageTreeNode = (PackageTreeNode) child;
                if (packageTreeNode.getSubPackageName().equals(singlePackageName)) {
                    return packageTreeNode;
                }
            }
        }
        return null;
    }


    /**
     * Matches on the short name among the direct class children of the package, and returns null
     * when no such class is shown.
     */
    private ClassTreeNode findSubClass(PackageTreeNode parentNode, String className) {
        for (int i = 0; i < parentNode.getChildCount(); i++) {
            TreeNode child = parentNode.getChildAt(i);
            if (child instanceof ClassTreeNode) {
                ClassTreeNode classTreeNode = (ClassTreeNode) child;
                if (classTreeNode.getClassDefinition().getShortName().equals(className)) {
                    return classTreeNode;
                }
            }
        }
        return null;
    }

    /**
     * TreeSelectionListener notification
     */

    public void valueChanged(TreeSelectionEvent e) {
        // Save the previous values
        handlePreviousNode();

        // Update to the current value
        TreeNode newNode = (TreeNode) packageTree.getLastSelectedPathComponent();
        // The old setting must be saved before this call, because handleNewNode overwrites the
        // radio buttons, the text fields and previousSetting. A null node, which occurs when the
        // selection is cleared, shows the blank card.
        handleNewNode(newNode);

    }

    /**
     * Writes the pane's state back for previousSetting. Inherit removes any stored setting,
     * Exclude stores one with empty patterns, and Specify stores one with the typed patterns.
     * Nothing happens when previousSetting is null.
     */
    private void handlePreviousNode() {
        if (previousSetting instanceof PackageSetting) {
            PackageSetting packageSetting = (PackageSetting) previousSetting;
            // Cleared before the facade call, so a settingsAdded or settingsRemoved callback made
            // during the update finds no shown setting and leaves the form alone.
            previousSetting = null;

            if (packageInherit.isSelected()) {
                // Inherit
                instrumentation.removeSettings(Collections.<Setting>singleton(packageSetting));
            } else if (packageExclude.isSelected()) {
                // Exclude
                instrumentation.putPackageSetting(
                        new PackageSetting(packageSetting.getPackageName(),
                                PackageSetting.Instrumentation.exclude, "", ""));
            } else if (packageSpecify.isSelected()) {
                // Specify
                instrumentation.putPackageSetting(
                        new PackageSetting(packageSetting.getPackageName(),
                                PackageSetting.Instrumentation.specify,
                                packageClassName.getText(),
                                packageMethodName.getText()));
            } else {
                // handleNewPackageSetting either selects one of the three buttons or throws before
                // previousSetting is set. A package setting is therefore only recorded after one
                // of its buttons is on.
                throw new IllegalStateException("No package radio button was selected");
            }
        } else if (previousSetting instanceof ClassSetting) {
            ClassSetting classSetting = (ClassSetting) previousSetting;
            previousSetting = null;

            if (classInherit.isSelected()) {
                // Inherit
                instrumentation.removeSettings(Collections.<Setting>singleton(classSetting));
            } else if (classExclude.isSelected()) {
                // Exclude
                instrumentation.putClassSetting(
                        new ClassSetting(classSetting.getClassDefinition(),
                                ClassSetting.Instrumentation.exclude,
                                ""));
            } else if (classSpecify.isSelected()) {
                // Specify
                instrumentation.putClassSetting(
                        new ClassSetting(classSetting.getClassDefinition(),
                                ClassSetting.Instrumentation.specify,
                                classMethodName.getText()));
            } else {
                throw new IllegalStateException("No class radio button was selected");
            }
        } else if (previousSetting != null) {
            throw new IllegalStateException("Unknown previous setting: " + previousSetting);
        }
    }

    /**
     * Loads the setting for the new node: the stored one from the facade, looked up by full
     * package name or full class name, or a default when none is stored. The same object is passed
     * to instrumentedList so both views select it.
     */
    private void handleNewNode(TreeNode newNode) {
        if (newNode instanceof PackageTreeNode) {
            String packageName = ((PackageTreeNode) newNode).getPackageName();

            PackageSetting packageSetting = instrumentation.getPackageSetting(packageName);
            if (packageSetting == null) packageSetting = PackageSetting.createDefaultPackageSetting(packageName);
            handleNewPackageSetting(packageSetting);
            instrumentedList.setSelectedSetting(packageSetting);
        } else if (newNode instanceof ClassTreeNode) {
            ClassDefinition classDefinition = ((ClassTreeNode) newNode).getClassDefinition();

            ClassSetting classSetting = instrumentation.getClassSetting(classDefinition.getFullName());
            // A class with no stored setting is shown as Inherit with an empty method pattern.
            if (classSetting == null) classSetting = new ClassSetting(classDefinition, ClassSetting.Instrumentation.inherit, "");
            handleNewClassSetting(classSetting);
            instrumentedList.setSelectedSetting(classSetting);
        } else if (newNode == null) {
            handleBlankSetting();
        } else {
            throw new IllegalStateException("Unknown node type: " + newNode);
        }
    }

    private void handleBlankSetting() {
        cardLayout.show(details, DETAILS_BLANK);
        previousSetting = null;
    }

    /**
     * Update the fields with new values from given setting
     */
    private void handleNewPackageSetting(PackageSetting packageSetting) {
        // The fields are blanked first so that an Inherit or Exclude setting does not show
        // patterns left over from the previous node.
        packageClassName.setText("");
        packageMethodName.setText("");

        // This local variable, named instrumentation, is the setting's enum value and hides the
        // facade field within this method.
        PackageSetting.Instrumentation instrumentation = packageSetting.getInstrumentation();
        if (instrumentation == PackageSetting.Instrumentation.inherit) {
            packageInherit.setSelected(true);
        } else if (instrumentation == PackageSetting.Instrumentation.exclude) {
            packageExclude.setSelected(true);
        } else if (instrumentation == PackageSetting.Instrumentation.specify) {
            packageSpecify.setSelected(true);
            packageClassName.setText(packageSetting.getClassName());
            packageMethodName.setText(packageSetting.getMethodName());
        } else {
            throw new IllegalStateException("Unknown Instrumentation: " + instrumentation);
        }
        cardLayout.show(details, DETAILS_PACKAGE);

        // Set last, so previousSetting only ever points at a setting whose values are already in
        // the form.
        previousSetting = packageSetting;
    }

    private void handleNewClassSetting(ClassSetting setting) {
        // Cleared first so that only a Specify setting shows a method pattern.
        classMethodName.setText("");

        ClassSetting.Instrumentation instrumentation = setting.getInstrumentation();
        if (instrumentation == ClassSetting.Instrumentation.inherit) {
            classInherit.setSelected(true);
        } else if (instrumentation == ClassSetting.Instrumentation.exclude) {
            classExclude.setSelected(true);
        } else if (instrumentation == ClassSetting.Instrumentation.specify) {
            classSpecify.setSelected(true);
            classMethodName.setText(setting.getMethodName());
        }
        cardLayout.show(details, DETAILS_CLASS);

        previousSetting = setting;
    }


    /**
     * Refreshes the form when an added setting is the same kind as the shown one and names the
     * same package, or the same ClassDefinition by equals. The form then shows the added values,
     * and previousSetting becomes the added setting. Settings for other nodes are ignored.
     */
    public void settingsAdded(Set<Setting> added) {
        if (previousSetting != null) {
            for (Setting setting : added) {
                if (setting instanceof PackageSetting && previousSetting instanceof PackageSetting) {
                    PackageSetting addedPackage = (PackageSetting) setting;
                    PackageSetting currentPackage = (PackageSetting) previousSetting;

                    if (addedPackage.getPackageName().equals(currentPackage.getPackageName())) handleNewPackageSetting(addedPackage);
                } else if (setting instanceof ClassSetting && previousSetting instanceof ClassSetting) {
                    ClassSetting addedClass = (ClassSetting) setting;
                    ClassSetting currentClass = (ClassSetting) previousSetting;

                    if (addedClass.getClassDefinition().equals(currentClass.getClassDefinition())) handleNewClassSetting(addedClass);
                }
            }
        }
    }

    /**
     * Mirrors settingsAdded for removals. When the shown package or class loses its stored
     * setting, the form switches to the default setting created for that package or class, and
     * that default becomes previousSetting.
     */
    public void settingsRemoved(Set<Setting> removed) {
        if (previousSetting != null) {
            for (Setting setting : removed) {
                if (setting instanceof PackageSetting && previousSetting instanceof PackageSetting) {
                    PackageSetting removedPackage = (PackageSetting) setting;
                    PackageSetting currentPackage = (PackageSetting) previousSetting;

                    if (removedPackage.getPackageName().equals(currentPackage.getPackageName())) handleNewPackageSetting(PackageSetting.createDefaultPackageSetting(removedPackage.getPackageName()));
                } else if (setting instanceof ClassSetting && previousSetting instanceof ClassSetting) {
                    ClassSetting removedClass = (ClassSetting) setting;
                    ClassSetting currentClass = (ClassSetting) previousSetting;

                    if (removedClass.getClassDefinition().equals(currentClass.getClassDefinition())) handleNewClassSetting(ClassSetting.createDefaultClassSetting(removedClass.getClassDefinition()));
                }
            }
        }
    }
}
