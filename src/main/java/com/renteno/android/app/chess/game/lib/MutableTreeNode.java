/*
 * A tree node whose children, parent and attached object can be changed.
 */
package com.renteno.android.app.chess.game.lib;

public interface MutableTreeNode extends TreeNode {
	void insert(MutableTreeNode child, int index);
	void remove(int index);
	void remove(MutableTreeNode node);
	void setUserObject(Object object);
	void removeFromParent();
	void setParent(MutableTreeNode newParent);
}
