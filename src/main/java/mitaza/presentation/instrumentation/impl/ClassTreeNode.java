/*
 * A Swing tree leaf that wraps one ClassDefinition under its package node. It allows no children,
 * so every child-access method throws UnsupportedOperationException, and the tree displays it by
 * the class's short name through toString.
 */
package mitaza.presentation.instrumentation.impl;

import java.util.Enumeration;

import javax.swing.tree.TreeNode;

import mitaza.instrumentation.ClassDefinition;

public class ClassTreeNode implements TreeNode {

    private final ClassDefinition classDefinition;
    /**
     * The parent is kept so that getParent can answer. DefaultTreeModel.getPathToRoot follows
     * these links up to the root when the panel selects a class.
     */
    private final TreeNode parent;

    public ClassTreeNode(TreeNode parent, ClassDefinition classDefinition) {
        this.parent = parent;
        this.classDefinition = classDefinition;
    }

    public TreeNode getChildAt(int childIndex) {
        throw new UnsupportedOperationException("No children for classes");
    }

    public int getChildCount() {
        throw new UnsupportedOperationException("No children for classes");
    }

    public TreeNode getParent() {
        return parent;
    }

    public int getIndex(TreeNode node) {
        throw new UnsupportedOperationException("No children for classes");
    }

    public boolean getAllowsChildren() {
        return false;
    }

    public boolean isLeaf() {
        return true;
    }

    public Enumeration children() {
        throw new UnsupportedOperationException("No children for classes");
    }

    @Override
    public String toString() {
        return classDefinition.getShortName();
    }

    public ClassDefinition getClassDefinition() {
        return classDefinition;
    }

}
