/*
 * Builds and holds the top of the package tree. doSearch asks the facade for the classes that
 * match a pattern and groups them by package segment into a temporary SubEntries tree. It then
 * turns that tree into PackageTreeNode and ClassTreeNode children of this root. Each search first
 * clears the old children, so the tree shows only the latest result. Within every package node,
 * sub-packages come first in name order, followed by classes sorted by short name.
 */
package mitaza.presentation.instrumentation.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import mitaza.instrumentation.ClassDefinition;
import mitaza.instrumentation.InstrumentationFacade;

public class PackageRootNode extends PackageTreeNode {

    private final InstrumentationFacade instrumentation;

    public PackageRootNode(InstrumentationFacade instrumentation) {
        // The root has no parent and an empty segment, so its full package name is empty and its
        // direct children use only their own segment.
        super(null, "");
        this.instrumentation = instrumentation;
        // The first search runs only after the facade field is assigned, because doSearch reads
        // that field. The initial tree is built with an empty pattern.
        doSearch("");
    }

    /**
     * Rebuilds the children from scratch. clearChildren is needed because addChild only appends,
     * so without it a second search would leave the old nodes in front of the new ones.
     */
    public void doSearch(String namePattern) {
        // Step 1 build entries
        clearChildren();
        SubEntries entries = new SubEntries("");
        for (ClassDefinition classDefinition : instrumentation.findClasses(namePattern)) {
            String fullPackageName = classDefinition.getPackageName();
            // The tokens are the dot-separated segments, so "com.foo" yields "com" and then "foo".
            // A package name with no segments files the class directly under the root.
            StringTokenizer st = new StringTokenizer(fullPackageName, ".");
            addClassToEntries(entries, classDefinition, st);
        }

        // Step 2 map to tree structure
        constructNodes(this, entries);
    }

    /**
     * Recursively mirrors one SubEntries level onto a tree node. Each sub-package node is filled
     * before it is attached. All packages are added before any class, so each node's children list
     * packages first.
     */
    private void constructNodes(PackageTreeNode root, SubEntries entries) {
        // Add packages
        List<String> packages = new ArrayList<String>(entries.getSubPackages());
        // This is plain String order, so "Zeta" sorts before "alpha" because uppercase letters
        // compare lower.
        Collections.sort(packages);
        for (String subPackage : packages) {
            PackageTreeNode newRoot = new PackageTreeNode(root, subPackage);
            constructNodes(newRoot, entries.getPackage(subPackage));
            root.addChild(newRoot);
        }

        // Add classes
        List<ClassDefinition> classes = new ArrayList<ClassDefinition>(entries.getSubClasses());
        Collections.sort(classes, new Comparator<ClassDefinition>() {
            public int compare(ClassDefinition o1, ClassDefinition o2) {
                return o1.getShortName().compareTo(o2.getShortName());
            }
        });
        for (ClassDefinition classDefinition : classes) {
            ClassTreeNode classTreeNode = new ClassTreeNode(root, classDefinition);
            root.addChild(classTreeNode);
        }
    }

    /**
     * Consumes one token per call and descends one level. For package "com.foo" and class Bar, the
     * "com" and "foo" entries are created if absent, and Bar is added to the class set of the
     * "foo" entry.
     */
    private void addClassToEntries(SubEntries entries, ClassDefinition classDefinition, StringTokenizer st) {
        if (st.hasMoreElements()) {
            String nextElement = st.nextToken();
            entries.addPackage(nextElement);
            addClassToEntries(entries.getPackage(nextElement), classDefinition, st);
        } else {
            entries.addClass(classDefinition);
        }
    }

    /**
     * A temporary nested map from package segment to child entries, together with the classes that
     * sit directly in that package. It lives only for the length of one doSearch.
     */
    private static class SubEntries {

        private final String subPath;
        /**
         * Because this is a HashSet, a ClassDefinition that the facade reports twice (by equals)
         * ends up as only one tree node.
         */
        private final Set<ClassDefinition> classes;
        private final Map<String, SubEntries> packages;

        public SubEntries(String subPath) {
            this.subPath = subPath;
            classes = new HashSet<ClassDefinition>();
            packages = new HashMap<String, SubEntries>();
        }

        public String getSubPath() {
            return subPath;
        }

        public Collection<String> getSubPackages() {
            return packages.keySet();
        }

        public Collection<ClassDefinition> getSubClasses() {
            return classes;
        }

        public void addClass(ClassDefinition classDefinition) {
            classes.add(classDefinition);
        }

        public void addPackage(String subPackage) {
            // An existing entry is kept, so several classes under the same segment share one child
            // entry and are not lost.
            if (!packages.containsKey(subPackage))
                packages.put(subPackage, new SubEntries(subPackage));
        }

        public SubEntries getPackage(String subPackage) {
            return packages.get(subPackage);
        }
    }

}
