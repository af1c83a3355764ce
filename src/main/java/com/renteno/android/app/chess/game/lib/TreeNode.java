/*
 * Read-only view of a tree node: its children by index or enumeration, its parent, and whether it
 * is a leaf.
 */
package com.renteno.android.app.chess.game.lib;

import java.util.Enumeration;

public interface TreeNode {
	Enumeration children();

	boolean getAllowsChildren();

	TreeNode getChildAt(int childIndex);

	int getChildCount();

	int getIndex(TreeNode node);

	TreeNode getParent();

	boolean isLeaf();
}
