/*
 * Builds the fixture on disk under a given root. It also gives the tests static helpers to write
 * files, read streams to text, fetch a path from the running app server and build the expected
 * refresh page. Each construction rewrites the same files and repoints the osgi install and
 * instance system properties. The most recent DocPlugin therefore decides which folders the code
 * under test sees.
 */
package com.ibm.eclipse.help;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Scanner;

import org.eclipse.help.internal.appserver.AppserverPlugin;

/**
 * An Eclipse install with the documentation plug-in com.ex.doc, its fragment
 * com.ex.doc.de, the plug-ins other.plugin and com.ibm.eclipse.help, and a workspace
 */
public class DocPlugin {

	/**
	 * Root of the install; plug-ins sit in folders under its plugins folder.
	 */
	public File install;
	/**
	 * Instance area; the webapp tests look for built webapps under its .metadata/.plugins folder.
	 */
	public File workspace;
	public File plugin;
	public File fragment;

	public DocPlugin(File root) throws Exception {
		install = new File(root, "install");
		workspace = new File(root, "workspace");
		plugin = new File(install, "plugins/com.ex.doc");
		fragment = new File(install, "plugins/com.ex.doc.de");
		write(plugin, "plugin.xml", "<plugin id=\"com.ex.doc\" version=\"1.0.0\"/>");
		// One servlet and one mapping; the webapp tests check that the fragment's entries are
		// merged around these.
		write(plugin, "WEB-INF/web.xml", "<web-app>\n<servlet>\n<servlet-name>search</servlet-name>\n"
				+ "<servlet-class>com.ex.Search</servlet-class>\n</servlet>\n<servlet-mapping>\n"
				+ "<servlet-name>search</servlet-name>\n<url-pattern>/search</url-pattern>\n</servlet-mapping>\n</web-app>\n");
		write(plugin, "index.html", "root index");
		write(plugin, "sub/page.html", "sub page");
		write(fragment, "fragment.xml", "<fragment id=\"com.ex.doc.de\" plugin-id=\"com.ex.doc\"/>");
		// Holds only servlet and servlet-mapping elements, with no web-app root element.
		write(fragment, "WEB-INF/generated_web.xml", "<servlet>\n<servlet-name>frag</servlet-name>\n"
				+ "<servlet-class>com.ex.Frag</servlet-class>\n</servlet>\n<servlet-mapping>\n"
				+ "<servlet-name>frag</servlet-name>\n<url-pattern>/frag</url-pattern>\n</servlet-mapping>\n");
		write(fragment, "nl/de/frag.html", "fragment de");
		write(new File(install, "plugins/other.plugin"), "plugin.xml", "<plugin id=\"other.plugin\"/>");
		write(new File(install, "plugins/other.plugin"), "target.html", "other target");
		write(new File(install, "plugins/com.ibm.eclipse.help"), "plugin.xml", "<plugin id=\"com.ibm.eclipse.help\"/>");
		// System properties are global to the JVM, so they stay set after the test until the next
		// DocPlugin replaces them.
		System.setProperty("osgi.install.area", install.getPath());
		System.setProperty("osgi.instance.area", workspace.getPath());
	}

	public static File write(File dir, String name, String text) throws Exception {
		File file = new File(dir, name);
		// Missing parent folders are created, so names like sub/page.html can be written directly.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes("UTF-8"));
		return file;
	}

	public static String read(InputStream in) throws Exception {
		if (in == null)
			return null;
		// The \\A delimiter matches only at the start of input, so one call to next returns the
		// whole stream. An empty stream has no token and gives an empty string.
		Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
		String text = scanner.hasNext() ? scanner.next() : "";
		// The stream is closed here, so callers can pass a freshly opened stream straight in.
		in.close();
		return text;
	}

	/**
	 * What the app server serves at that path
	 */
	public static String served(String path) throws Exception {
		// The server's port is asked for on each call, so this works on whatever port the server
		// took. An error status makes openStream throw an IOException.
		return read(new URL("http://localhost:" + AppserverPlugin.getDefault().getAppServer().getPort() + path).openStream());
	}

	/**
	 * The page that the producers answer to send the browser on to url
	 */
	public static String refresh(String url) {
		// Tests compare this byte for byte, so the producers must use this exact doctype, meta
		// order and quoting. url is inserted as given, so callers pass it already escaped.
		return "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 3.2//EN\"><html><head>"
				+ "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">"
				+ "<meta http-equiv=\"REFRESH\" content=\"0;URL=" + url + "\"></head></html>";
	}
}
