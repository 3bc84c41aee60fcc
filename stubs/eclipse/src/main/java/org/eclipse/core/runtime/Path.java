/*
 * Stand-in for the Eclipse 3.0 host, which is not rebuilt: only what the help
 * plug-in classes (001_help, 002_help) call. See README.
 */
package org.eclipse.core.runtime;

import java.io.File;

/**
 * A path with / as its separator
 */
public class Path implements IPath {

	private String path;

	public Path(String path) {
		this.path = path.replace('\\', '/');
	}

	public IPath append(String tail) {
		if (tail.startsWith("/"))
			tail = tail.substring(1);
		if (path.endsWith("/"))
			return new Path(path + tail);
		return new Path(path + "/" + tail);
	}

	public File toFile() {
		return new File(path);
	}

	public String toString() {
		return path;
	}
}
