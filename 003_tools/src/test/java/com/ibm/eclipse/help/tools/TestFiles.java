/*
 * Tool tests share these helpers: files are written and read as UTF-8, and printed runs a tool
 * while System.out points at a buffer, then returns what was printed.
 */
package com.ibm.eclipse.help.tools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

/**
 * Writes and reads the tests' files, and catches what a tool prints
 */
public class TestFiles {

	public static File write(File dir, String name, String text) throws Exception {
		File file = new File(dir, name);
		// Missing parent folders are created, so nested names can be written directly.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes("UTF-8"));
		return file;
	}

	public static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	/**
	 * Lets a lambda throw checked exceptions, which Runnable does not allow.
	 */
	public interface Run {
		void run() throws Exception;
	}

	public static String printed(Run run) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes, true, "UTF-8"));
		try {
			run.run();
		} finally {
			// System.out is restored even when run throws; the exception then passes up and the
			// captured text is dropped.
			System.setOut(out);
		}
		return bytes.toString("UTF-8");
	}
}
