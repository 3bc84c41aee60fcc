/*
 * Stand-in for the Eclipse 3.0 host, which is not rebuilt: only what the help
 * plug-in classes (001_help, 002_help) call. See README.
 */
package org.eclipse.core.runtime;

public class Status implements IStatus {

	private int severity;
	private String plugin_id;
	private int code;
	private String message;
	private Throwable exception;

	public Status(int severity, String plugin_id, int code, String message, Throwable exception) {
		this.severity = severity;
		this.plugin_id = plugin_id;
		this.code = code;
		this.message = message;
		this.exception = exception;
	}

	public int getSeverity() {
		return severity;
	}

	public String getPlugin() {
		return plugin_id;
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public Throwable getException() {
		return exception;
	}
}
