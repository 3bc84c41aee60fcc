/*
 * Stand-in for the Eclipse 3.0 host, which is not rebuilt: only what the help
 * plug-in classes (001_help, 002_help) call. See README.
 */
package org.eclipse.core.internal.runtime;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Dictionary;
import java.util.Enumeration;

import org.osgi.framework.Bundle;
import org.osgi.framework.ServiceReference;

/**
 * An installed plug-in or fragment: its id and its folder. The members of Bundle
 * that the help classes do not call are not supported.
 */
public class PluginBundle implements Bundle {

	private String id;
	private File folder;

	public PluginBundle(String id, File folder) {
		this.id = id;
		this.folder = folder;
	}

	public File getFolder() {
		return folder;
	}

	/**
	 * update@ and the plug-in folder's path, as Eclipse 3.0 gave it
	 */
	public String getLocation() {
		return "update@" + folder.getAbsolutePath() + "/";
	}

	public String getSymbolicName() {
		return id;
	}

	public int getState() { throw new UnsupportedOperationException(); }
	public void start() { throw new UnsupportedOperationException(); }
	public void stop() { throw new UnsupportedOperationException(); }
	public void update() { throw new UnsupportedOperationException(); }
	public void update(InputStream in) { throw new UnsupportedOperationException(); }
	public void uninstall() { throw new UnsupportedOperationException(); }
	public Dictionary getHeaders() { throw new UnsupportedOperationException(); }
	public Dictionary getHeaders(String locale) { throw new UnsupportedOperationException(); }
	public long getBundleId() { throw new UnsupportedOperationException(); }
	public ServiceReference[] getRegisteredServices() { throw new UnsupportedOperationException(); }
	public ServiceReference[] getServicesInUse() { throw new UnsupportedOperationException(); }
	public boolean hasPermission(Object permission) { throw new UnsupportedOperationException(); }
	public URL getResource(String name) { throw new UnsupportedOperationException(); }
	public Class loadClass(String name) { throw new UnsupportedOperationException(); }
	public Enumeration getResources(String name) { throw new UnsupportedOperationException(); }
	public Enumeration getEntryPaths(String path) { throw new UnsupportedOperationException(); }
	public URL getEntry(String path) { throw new UnsupportedOperationException(); }
	public long getLastModified() { throw new UnsupportedOperationException(); }
	public Enumeration findEntries(String path, String pattern, boolean recurse) { throw new UnsupportedOperationException(); }
}
