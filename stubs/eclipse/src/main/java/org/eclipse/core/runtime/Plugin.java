/*
 * Stand-in for the Eclipse 3.0 host, which is not rebuilt: only what the help
 * plug-in classes (001_help, 002_help) call. See README.
 */
package org.eclipse.core.runtime;

import org.osgi.framework.BundleContext;

/**
 * A plug-in's class, which the host starts as it activates the plug-in
 */
public class Plugin {

	public void start(BundleContext context) throws Exception {
	}

	public void stop(BundleContext context) throws Exception {
	}
}
