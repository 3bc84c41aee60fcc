/*
 * Lays out the fixture under a temporary root and offers write and read helpers. The constructor
 * creates every file the tests look up. It also points the osgi install and instance system
 * properties at the new folders, replacing whatever an earlier instance set.
 */
package com.ibm.eclipse.help;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Scanner;

/**
 * An Eclipse install with the documentation plug-in com.ex.doc, its fragment
 * com.ex.doc.de and the plug-in other.plugin, and a workspace
 */
public class DocPlugin {

	public File install;
	public File workspace;
	public File plugin;
	public File fragment;

	public DocPlugin(File root) throws Exception {
		install = new File(root, "install");
		workspace = new File(root, "workspace");
		plugin = new File(install, "plugins/com.ex.doc");
		fragment = new File(install, "plugins/com.ex.doc.de");
		write(plugin, "plugin.xml", "<plugin id=\"com.ex.doc\" version=\"1.0.0\"/>");
		// The servlet class is the tests' EchoServlet, so requests to /echo produce a predictable
		// body.
		write(plugin, "WEB-INF/web.xml", "<web-app>\n<servlet>\n<servlet-name>echo</servlet-name>\n"
				+ "<servlet-class>com.ibm.eclipse.help.EchoServlet</servlet-class>\n</servlet>\n"
				+ "<servlet-mapping>\n<servlet-name>echo</servlet-name>\n<url-pattern>/echo</url-pattern>\n"
				+ "</servlet-mapping>\n</web-app>\n");
		write(plugin, "index.html", "root index");
		write(plugin, "sub/page.html", "sub page");
		// index.html has three nl levels, the root, nl/de and nl/de/DE, each with its own text, so
		// the result shows which level was chosen.
		write(plugin, "nl/de/index.html", "de index");
		write(plugin, "nl/de/DE/index.html", "de_DE index");
		// This file exists only under nl/en, to check the fallback to English.
		write(plugin, "nl/en/enonly.html", "en only");
		write(fragment, "fragment.xml", "<fragment id=\"com.ex.doc.de\" plugin-id=\"com.ex.doc\"/>");
		write(fragment, "WEB-INF/generated_web.xml", "<servlet>\n<servlet-name>frag</servlet-name>\n"
				+ "<servlet-class>com.ibm.eclipse.help.EchoServlet</servlet-class>\n</servlet>\n"
				+ "<servlet-mapping>\n<servlet-name>frag</servlet-name>\n<url-pattern>/frag/*</url-pattern>\n"
				+ "</servlet-mapping>\n");
		write(fragment, "nl/de/AT/frag.html", "fragment de_AT");
		write(new File(install, "plugins/other.plugin"), "plugin.xml", "<plugin id=\"other.plugin\"/>");
		write(new File(install, "plugins/other.plugin"), "target.html", "other target");
		// This file lies outside the built webapp, so any producer that answers it has left its
		// folder.
		write(workspace, "secret.html", "outside the webapp");
		System.setProperty("osgi.install.area", install.getPath());
		System.setProperty("osgi.instance.area", workspace.getPath());
	}

	public static File write(File dir, String name, String text) throws Exception {
		File file = new File(dir, name);
		// Parent folders are created so that nested names work.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes("UTF-8"));
		return file;
	}

	public static String read(InputStream in) throws Exception {
		if (in == null)
			return null;
		// A single \\A token reads the whole stream. An empty stream yields an empty string, and a
		// null stream yields null.
		Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
		String text = scanner.hasNext() ? scanner.next() : "";
		in.close();
		return text;
	}
}
