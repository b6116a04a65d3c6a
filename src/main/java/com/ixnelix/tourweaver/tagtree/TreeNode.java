/*
 * Contract for a named tree node holding string attributes and an image, with child add, remove,
 * enumeration and lookup by name.
 */
package com.ixnelix.tourweaver.tagtree;

import java.awt.Image;
import java.util.Enumeration;

public interface TreeNode {

	public void setAttribute(String key, String value);

	public void setImage(Image image, String name);

	public void addChild(TreeNode child);

	public TreeNode findByName(String name);

	public Enumeration children();

	public void removeChild(TreeNode child);

	public void setName(String name);

	public String getName();
}
