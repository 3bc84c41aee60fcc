/*
 * Holds one entry of the navigation tree: its label, target file, toc link, package prefix,
 * display flags and children, plus a free-form attribute table. addToChildren and setChildren set
 * the parent link of each child they add. The getters for the file and the toc link return paths
 * prefixed with the package name, and a node with a non-empty toc link reports no children.
 */
package com.ibm.eclipse.help.tools;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A node of the navigation tree built from an IC navigation file
 */
public class NavigationNode {

	private NavigationNode parent_node;
	private String text = "";
	/**
	 * null means no file, and getFilename then returns null.
	 */
	private String filename = null;
	private String toc_file = null;
	/**
	 * Prefix put before relative file names; stays empty until setPackageName gets a non-empty
	 * value.
	 */
	private String package_name = "";
	private Vector children = new Vector();
	private Hashtable attributes = new Hashtable();
	private boolean has_toc_link = false;
	private boolean is_installed = true;
	private boolean is_displayed = true;

	public NavigationNode() {}

	public NavigationNode(String text) {
		this.text = text.trim();
	}

	public void addToChildren(NavigationNode child) {
		child.setParentNode(this);
		children.addElement(child);
	}

	/**
	 * Overloads rather than overrides Object.equals and compares toString output, so nodes with
	 * the same raw filename, text and toc_file are equal whatever their package name or children.
	 */
	public boolean equals(NavigationNode node) {
		return toString().equals(node.toString());
	}

	/*
	 * Relative file names are prefixed with the package name
	 */
	public String getFilename() {
		// With package "docs/", a filename "a.htm" yields "docs/a.htm"; a filename starting with
		// "HTTPS:" is returned as is, because the scheme check ignores case.
		if (filename != null && filename.length() != 0) {
			if (!filename.toLowerCase().startsWith("http:") && !filename.toLowerCase().startsWith("https:")
					&& !filename.toLowerCase().startsWith("ftp:"))
				return package_name + filename;
			return filename;
		}
		return null;
	}

	public Object getAttribute(String name) {
		return attributes.get(name);
	}

	public Enumeration getAttributeNames() {
		return attributes.keys();
	}

	public String getTocFile() {
		// Unlike getFilename, no scheme check is made here: the package prefix is always added.
		if (toc_file != null)
			return package_name + toc_file;
		return null;
	}

	/*
	 * A node that links to a toc file has no children of its own
	 */
	public Vector getChildren() {
		// The empty Vector is new on each call, so changes to it never reach the node's own
		// children.
		if (toc_file != null && toc_file.length() != 0)
			return new Vector();
		return children;
	}

	public NavigationNode getParentNode() {
		return parent_node;
	}

	public String getPackageName() {
		return package_name;
	}

	public String getText() {
		return text;
	}

	public void setIsInstalled(boolean is_installed) {
		this.is_installed = is_installed;
	}

	public void setIsDisplayed(boolean is_displayed) {
		this.is_displayed = is_displayed;
	}

	public boolean getIsInstalled() {
		return is_installed;
	}

	public boolean getIsDisplayed() {
		return is_displayed;
	}

	public void setAttribute(String name, Object value) {
		attributes.put(name, value);
	}

	public void setTocFile(String toc_file) {
		this.toc_file = toc_file;
	}

	/**
	 * Each new child is reparented to this node; the passed Vector itself is not kept.
	 */
	public void setChildren(Vector new_children) {
		children = new Vector();
		int size = new_children.size();
		for (int i = 0; i < size; i++) {
			addToChildren((NavigationNode) new_children.elementAt(i));
		}
	}

	public void setParentNode(NavigationNode parent_node) {
		this.parent_node = parent_node;
	}

	/*
	 * Absolute package names are made relative to the parent directory
	 * and always end with a slash
	 */
	public void setPackageName(String package_name) {
		// null or empty values are ignored, and the previous package name stays.
		if (package_name != null && package_name.length() != 0) {
			// A leading slash becomes relative to the parent directory: "/docs" becomes
			// "../docs/", while "docs" becomes "docs/".
			if (package_name.startsWith("/"))
				package_name = ".." + package_name;
			if (!package_name.endsWith("/"))
				package_name = package_name + "/";
			this.package_name = package_name;
		}
	}

	public void setText(String text) {
		// Text is trimmed; a null argument throws NullPointerException.
		this.text = text.trim();
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("NavigationNode:");
		if (filename != null)
			buffer.append("[filename=").append(filename).append("]");
		buffer.append("[text=").append(text).append("]");
		if (toc_file != null)
			buffer.append("[toc_file=").append(toc_file).append("]");
		return buffer.toString();
	}
}
