/*
 * A Swing TreeNode for one package segment, holding an ordered list of child package and class
 * nodes that PackageRootNode fills through addChild. It keeps two names: the single segment, which
 * toString shows in the tree, and the dotted full package name, which the panel uses to look up
 * package settings.
 */
package mitaza.presentation.instrumentation.impl;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.tree.TreeNode;

import mitaza.helpers.EnumerationAdapter;

public class PackageTreeNode implements TreeNode {

    private final List<TreeNode> children = new ArrayList<TreeNode>();
    private final PackageTreeNode parent;
    private final String subPackage;
    private final String fullPackage;

    public PackageTreeNode(PackageTreeNode parent, String subPackage) {
        this.parent = parent;
        this.subPackage = subPackage;
        // Computed once here by walking up the parent chain. That chain is fixed because parent is
        // final and set in the line above.
        fullPackage = getFullPackageName();
    }

    public TreeNode getChildAt(int childIndex) {
        return children.get(childIndex);
    }

    public int getChildCount() {
        return children.size();
    }

    public TreeNode getParent() {
        return parent;
    }

    public int getIndex(TreeNode node) {
        return children.indexOf(node);
    }

    public boolean getAllowsChildren() {
        return true;
    }

    public boolean isLeaf() {
        return false;
    }

    public Enumeration children() {
        return new EnumerationAdapter(children.iterator());
    }

    /**
     * The two overloads limit children to package and class nodes. These are the only node types
     * the panel's selection handling accepts without throwing.
     */
    public void addChild(PackageTreeNode node) {
        children.add(node);
    }

    public void addChild(ClassTreeNode node) {
        children.add(node);
    }


    public String getPackageName() {
        return fullPackage;
    }

    public String getSubPackageName() {
        return subPackage;
    }

    @Override
    public String toString() {
        return subPackage;
    }

    protected void clearChildren() {
        children.clear();
    }

    private String getFullPackageName() {
        // The root and its direct children stop the recursion, so the root's empty segment is
        // never prefixed. Under the root, "com" yields "com", and its child "foo" yields
        // "com.foo".
        if (parent instanceof PackageRootNode || parent == null) {
            return subPackage;
        } else {
            return parent.getFullPackageName() + '.' + subPackage;
        }
    }
}
