package com.ibm.eclipse.help;

import static com.ibm.eclipse.help.DocPlugin.read;
import static com.ibm.eclipse.help.DocPlugin.refresh;
import static com.ibm.eclipse.help.DocPlugin.served;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Locale;

import org.eclipse.core.internal.runtime.PluginBundleContext;
import org.eclipse.core.runtime.Platform;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Starts CustomWebappPlugin against the com.ex.doc bundle and captures what it prints to standard
 * output. It then checks the webapp folder and config file that it reports under the workspace
 * metadata. Finally it checks that the plug-in's producer redirects into the served copy of the
 * pages.
 */
public class CustomWebappPluginTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void worksOutItsWebappWhenStartedAndRedirects() throws Exception {
		DocPlugin doc = new DocPlugin(folder.getRoot());
		CustomWebappPlugin plugin = new CustomWebappPlugin();
		// System.out is swapped for a buffer only around start and is restored in finally, so a
		// failing start does not leave later tests printing into the buffer.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			plugin.start(new PluginBundleContext(Platform.getBundle("com.ex.doc")));
		} finally {
			System.setOut(out);
		}

		File webapp = new File(doc.workspace, ".metadata/.plugins/com.ex.doc");
		// Each expected line ends with a newline, and the webapp path also ends with a slash; the
		// whole captured output serves as the failure message.
		assertTrue(printed.toString(), printed.toString().contains("webapp_dir: " + webapp.getPath() + "/\n"));
		assertTrue(printed.toString(), printed.toString().contains("config_file: " + new File(webapp, ".config") + "\n"));
		assertEquals(refresh("/com.ex.doc/sub/page.html"), read(plugin.getInputStream("com.ex.doc", "sub/page.html", Locale.US)));
		assertEquals("sub page", served("/com.ex.doc/sub/page.html"));
	}
}
