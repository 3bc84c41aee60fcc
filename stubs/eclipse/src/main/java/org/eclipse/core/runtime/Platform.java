/*
 * Stand-in for the Eclipse 3.0 host, which is not rebuilt: only what the help
 * plug-in classes (001_help, 002_help) call. See README.
 */
package org.eclipse.core.runtime;

import java.io.File;
import java.net.URL;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.internal.runtime.PlatformLog;
import org.eclipse.core.internal.runtime.PluginBundle;
import org.osgi.framework.Bundle;
import org.w3c.dom.Element;

/**
 * The installed plug-ins are the folders of plugins/ in the folder that the system
 * property osgi.install.area names; the workspace is the folder osgi.instance.area names.
 */
public class Platform {

	private static String install_area;
	private static Hashtable bundles;   // id -> bundle
	private static Hashtable fragments; // host plug-in id -> Vector of fragment bundles

	/*
	 * Reads plugin.xml (<plugin id=..>) or fragment.xml (<fragment id=.. plugin-id=..>)
	 * of each plug-in folder, again whenever the install area changes
	 */
	private static synchronized void readPlugins() {
		String area = System.getProperty("osgi.install.area");
		if (bundles != null && area.equals(install_area))
			return;
		install_area = area;
		bundles = new Hashtable();
		fragments = new Hashtable();
		File[] folders = new File(area, "plugins").listFiles();
		for (int i = 0; folders != null && i < folders.length; i++) {
			try {
				if (new File(folders[i], "plugin.xml").exists()) {
					String id = readManifest(new File(folders[i], "plugin.xml")).getAttribute("id");
					bundles.put(id, new PluginBundle(id, folders[i]));
				} else if (new File(folders[i], "fragment.xml").exists()) {
					Element fragment = readManifest(new File(folders[i], "fragment.xml"));
					PluginBundle bundle = new PluginBundle(fragment.getAttribute("id"), folders[i]);
					bundles.put(fragment.getAttribute("id"), bundle);
					Vector host_fragments = (Vector) fragments.get(fragment.getAttribute("plugin-id"));
					if (host_fragments == null) {
						host_fragments = new Vector();
						fragments.put(fragment.getAttribute("plugin-id"), host_fragments);
					}
					host_fragments.add(bundle);
				}
			} catch (Exception e) {
				System.out.println("Platform: cannot read the manifest of " + folders[i] + ": " + e);
			}
		}
	}

	private static Element readManifest(File file) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
	}

	public static Bundle getBundle(String id) {
		readPlugins();
		return (Bundle) bundles.get(id);
	}

	/**
	 * The fragments of the plug-in, or null where there are none
	 */
	public static Bundle[] getFragments(Bundle bundle) {
		readPlugins();
		Vector host_fragments = (Vector) fragments.get(bundle.getSymbolicName());
		if (host_fragments == null)
			return null;
		return (Bundle[]) host_fragments.toArray(new Bundle[host_fragments.size()]);
	}

	/**
	 * The file: URL of that file in the plug-in's folder, else in the first of its
	 * fragments that holds it, or null where there is none
	 */
	public static URL find(Bundle bundle, IPath path) {
		File file = new File(((PluginBundle) bundle).getFolder(), path.toString());
		Bundle[] bundle_fragments = getFragments(bundle);
		for (int i = 0; !file.exists() && bundle_fragments != null && i < bundle_fragments.length; i++)
			file = new File(((PluginBundle) bundle_fragments[i]).getFolder(), path.toString());
		try {
			return file.exists() ? file.toURI().toURL() : null;
		} catch (Exception e) {
			return null;
		}
	}

	public static ILog getLog(Bundle bundle) {
		if (bundle == null)
			return null;
		return new PlatformLog(getLocation().append(".metadata/.log").toFile());
	}

	/**
	 * The workspace
	 */
	public static IPath getLocation() {
		return new Path(System.getProperty("osgi.instance.area"));
	}

	public static URL asLocalURL(URL url) {
		return url;
	}

	public static URL resolve(URL url) {
		return url;
	}

	public static String getWS() {
		return System.getProperty("osgi.ws");
	}

	public static String getOS() {
		return System.getProperty("osgi.os");
	}

	public static String getNL() {
		return System.getProperty("osgi.nl", Locale.getDefault().toString());
	}
}
