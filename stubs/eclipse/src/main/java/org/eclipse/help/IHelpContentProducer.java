/*
 * Stand-in for the Eclipse 3.0 host, which is not rebuilt: only what the help
 * plug-in classes (001_help, 002_help) call. See README.
 */
package org.eclipse.help;

import java.io.InputStream;
import java.util.Locale;

/**
 * Produces the pages of a documentation plug-in: the help system calls it for each
 * href of the plug-in that names it
 */
public interface IHelpContentProducer {

	public InputStream getInputStream(String pluginID, String href, Locale locale);
}
