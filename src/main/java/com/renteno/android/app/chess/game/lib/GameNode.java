/*
 * A node in a move tree. It carries a move string, the board after that move, a parent link and an
 * ordered child list, and implements the tree-node interfaces over them. insert and remove update
 * the child's parent link together with the list. The casts mean only GameNode children and
 * parents are accepted.
 */
package com.renteno.android.app.chess.game.lib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

/**
 * One position in a game: the move that led to it in SAN (null at the start) and the board after
 * it. Child 0 continues the main line.
 */
public class GameNode implements MutableTreeNode {
	String move;
	private final VirtualBoard board;
	private GameNode parent;
	private final List<GameNode> children = new ArrayList<GameNode>();

	public GameNode(String move, VirtualBoard board) {
		this.move = move;
		this.board = board;
	}

	public VirtualBoard getBoard() {
		return board;
	}

	public Enumeration children() {
		return Collections.enumeration(children);
	}

	public boolean getAllowsChildren() {
		return true;
	}

	public GameNode getChildAt(int childIndex) {
		return children.get(childIndex);
	}

	public int getChildCount() {
		return children.size();
	}

	public int getIndex(TreeNode node) {
		return children.indexOf(node);
	}

	public GameNode getParent() {
		return parent;
	}

	public boolean isLeaf() {
		return children.isEmpty();
	}

	public void insert(MutableTreeNode child, int index) {
		children.add(index, (GameNode) child);
		child.setParent(this);
	}

	public void remove(int index) {
		// The removed child is detached by clearing its parent. For a node that is not a child,
		// getIndex gives -1, and remove then throws IndexOutOfBoundsException.
		children.remove(index).parent = null;
	}

	public void remove(MutableTreeNode node) {
		remove(getIndex(node));
	}

	public void setUserObject(Object object) {
		move = (String) object;
	}

	public void removeFromParent() {
		if (parent != null) parent.remove(this);
	}

	public void setParent(MutableTreeNode newParent) {
		parent = (GameNode) newParent;
	}
}
