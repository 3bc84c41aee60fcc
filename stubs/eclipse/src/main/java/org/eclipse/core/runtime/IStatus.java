/*
 * Stand-in for the Eclipse 3.0 host, which is not rebuilt: only what the help
 * plug-in classes (001_help, 002_help) call. See README.
 */
package org.eclipse.core.runtime;

public interface IStatus {

	public static final int OK = 0;
	public static final int INFO = 0x01;
	public static final int WARNING = 0x02;
	public static final int ERROR = 0x04;

	public int getSeverity();

	public String getPlugin();

	public int getCode();

	public String getMessage();

	public Throwable getException();
}
