/*
 * Stand-in for the Eclipse 3.0 host, which is not rebuilt: only what the help
 * plug-in classes (001_help, 002_help) call. See README.
 */
package org.eclipse.core.internal.runtime;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Date;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;

/**
 * Appends each status to the workspace's .metadata/.log
 */
public class PlatformLog implements ILog {

	private File log_file;

	public PlatformLog(File log_file) {
		this.log_file = log_file;
	}

	public synchronized void log(IStatus status) {
		try {
			log_file.getParentFile().mkdirs();
			PrintWriter out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(log_file, true), "UTF-8"));
			out.println("!ENTRY " + status.getPlugin() + " " + status.getSeverity() + " " + status.getCode() + " " + new Date());
			out.println("!MESSAGE " + status.getMessage());
			if (status.getException() != null) {
				out.println("!STACK");
				status.getException().printStackTrace(out);
			}
			out.println();
			out.close();
		} catch (Exception e) {
			System.out.println("PlatformLog: cannot write " + log_file + ": " + e);
		}
	}
}
