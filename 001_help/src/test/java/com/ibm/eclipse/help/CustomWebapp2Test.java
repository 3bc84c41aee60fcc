/*
 * Checks that CustomWebapp2 answers a documentation request with a refresh page that points into
 * the app server, and that the server then serves the plug-in's file at that path. Both tests
 * build a fresh install through DocPlugin, which points the osgi install and instance areas at the
 * temporary folder.
 */
package com.ibm.eclipse.help;

import static com.ibm.eclipse.help.DocPlugin.read;
import static com.ibm.eclipse.help.DocPlugin.refresh;
import static com.ibm.eclipse.help.DocPlugin.served;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CustomWebapp2Test {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void servesThePluginFolderAndRedirectsIntoIt() throws Exception {
		// The constructor writes the install and sets the system properties, so the instance
		// itself is not kept.
		new DocPlugin(folder.getRoot());

		String page = read(new CustomWebapp2().getInputStream("com.ex.doc", "sub/page.html#a<b>", Locale.US));

		// The fragment part stays in the URL, and its angle brackets come back HTML-escaped so
		// they cannot end the content attribute of the refresh meta tag.
		assertEquals(refresh("/com.ex.doc/sub/page.html#a&lt;b&gt;"), page);
		assertEquals("sub page", served("/com.ex.doc/sub/page.html"));
	}

	@Test
	public void servesAPluginNamedHelpAsHelp1() throws Exception {
		DocPlugin doc = new DocPlugin(folder.getRoot());
		// A plug-in folder and id named help; the expected URL serves it under /help1 instead of
		// /help.
		File help = new File(doc.install, "plugins/help");
		DocPlugin.write(help, "plugin.xml", "<plugin id=\"help\"/>");
		DocPlugin.write(help, "page.html", "help page");

		String page = read(new CustomWebapp2().getInputStream("help", "page.html", Locale.US));

		// Both the redirect target and the served text show that the help plug-in is reached
		// through the help1 path.
		assertEquals(refresh("/help1/page.html"), page);
		assertEquals("help page", served("/help1/page.html"));
	}
}
