/*
 * Stand-in for the Eclipse 3.0 host, which is not rebuilt: only what the help
 * plug-in classes (001_help, 002_help) call. See README.
 */
package org.eclipse.core.runtime;

public interface ILog {

	public void log(IStatus status);
}
