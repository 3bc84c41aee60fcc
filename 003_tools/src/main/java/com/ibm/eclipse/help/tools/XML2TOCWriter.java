/*
 * Writes an Eclipse help TOC XML file beside the document at the given URL, named by inserting
 * "_toc" before the extension. The first constructor opens that file as UTF-8 and writes the
 * header, a toc element labelled with the root's first child, and the node tree walked recursively
 * by writeNode, then closes the stream. The second constructor writes only an empty "No Toc" stub.
 * Nodes that carry a TOC file become anchors and their subtrees are skipped; other nodes become
 * nested topic elements.
 */
package com.ibm.eclipse.help.tools;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.net.URI;
import java.net.URL;
import java.util.Vector;

/**
 * Writes a navigation node tree as an Eclipse help TOC file
 */
public class XML2TOCWriter {

	private BufferedWriter out;

	private NavigationNode root_node;

	private String doc_base;

	private String one_dir_back;

	private String two_dir_back;

	private String parent_file;

	public XML2TOCWriter(NavigationNode root_node, URL url, String parent_file) throws Exception {

		this.root_node = root_node;
		this.parent_file = parent_file;

		String urlname = url.toString();
		urlname = urlname.substring(0, urlname.lastIndexOf("."));
		// For "file:/a/b/guide.xml" this yields "file:/a/b/guide_toc.xml"; the extension is taken
		// from the original URL string.
		urlname = urlname + "_toc" + url.toString().substring(url.toString().lastIndexOf("."));

		// Keeps the last two path segments, e.g. "b/guide_toc.xml", which names the anchor in the
		// parent TOC.
		String subDoc = urlname.substring(urlname.lastIndexOf("/", urlname.lastIndexOf("/") - 1) + 1);

		File newFile = new File(new URI(urlname));

		if (!newFile.exists()) {
			newFile.createNewFile();
		}

        boolean append = false;
		out = new BufferedWriter(
				new OutputStreamWriter(new FileOutputStream(newFile, append), "UTF-8"));

		write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		write("<?NLS TYPE=\"org.eclipse.help.toc\"?>");

		// Throws if the root has no children, since firstElement needs at least one.
		NavigationNode n = (NavigationNode) root_node.getChildren().firstElement();

		if (parent_file != null) {
			// The link_to target sits one directory up, so the parent's anchor must use the same
			// two-segment id.
			write("<toc label=\"" + encodeXMLString(n.getText()) + "\" link_to=\"../" + parent_file + "#" + subDoc
					+ "\">");
		} else {
			write("<toc label=\"" + encodeXMLString(n.getText()) + "\" >");
		}
		writeTOCFile(root_node);
		write("</toc>");

		out.flush();
		out.close();

	}

	/**
	 * Construct for stub files
	 * 
	 * @param url
	 */
	public XML2TOCWriter(URL url) throws Exception {

		String urlname = url.toString();

		File newFile = new File(new URI(urlname));

		if (!newFile.exists()) {
			newFile.createNewFile();
		}

        boolean append = false;
		out = new BufferedWriter(
				new OutputStreamWriter(new FileOutputStream(newFile, append), "UTF-8"));

		write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		write("<?NLS TYPE=\"org.eclipse.help.toc\"?>");

		write("<toc label=\"No Toc\">");

		write("</toc>");

		out.flush();
		out.close();

	}

	private void writeTOCFile(NavigationNode root_node) throws Exception {
		writeNode(root_node, 0);
	}

	private void writeNode(NavigationNode node, int indent) throws Exception {
		// The root is found by toString equality, so any node with the same text as the root also
		// gets no element and no indentation.
		boolean isRoot = node.toString().equals(root_node.toString());
		String ind = "";

		String href = node.getFilename();
		String toc_file = node.getTocFile();

		if (!isRoot) {
			for (int i = 0; i < indent; i++) {
				ind += "\t";
			}
		}

		// TOC file: insert anchor, otherwise insert topic (with href if present)
		if (!isRoot) {
			if (toc_file == null) {
				if (href != null) {
					write(ind + "<topic label=\"" + encodeXMLString(node.getText()) + "\" href=\"" + encodeXMLString(href) + "\" >");
				} else {
					write(ind + "<topic label=\"" + encodeXMLString(node.getText()) + "\" >");
				}
			} else {

				// adjust any TOC files at the same level
				if ( toc_file.startsWith("../")) {
					// "../x_toc.xml" becomes "x_toc.xml" so the anchor id matches a sibling file
					// name.
					toc_file = toc_file.substring(3);
				}

				write(ind + "<anchor id=\"" + toc_file + "\" /> ");
			}
		}

		// childnodes
		if (toc_file == null) {
			Vector children = node.getChildren();
			for (int index = 0; index < children.size(); index++) {
				if (!isRoot) {
					writeNode((NavigationNode) children.elementAt(index), indent + 1);
				} else {
					// The root's children start at indent 0, so the first real level is not
					// indented.
					writeNode((NavigationNode) children.elementAt(index), 0);
				}
			}

			if (!isRoot) {

				write(ind + "</topic>");
			}

		}
	}

	public static String encodeXMLString(String str) {

		// The ampersand must be escaped first, or the entities added by later replacements would
		// be escaped again.
		str = str.replaceAll("&", "&amp;");
		str = str.replaceAll("\"", "&quot;");
		str = str.replaceAll("'", "&apos;");
		str = str.replaceAll("<", "&lt;");
		str = str.replaceAll(">", "&gt;");

		return str;
	}


	public void write(String str) throws Exception {
		if (out != null) {
			out.write(str + "\n");
		}
	}
}
