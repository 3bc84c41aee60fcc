/*
 * Stand-in for the Eclipse 3.0 host, which is not rebuilt: the start that does the help
 * system's part for one page request. See README.
 */
package org.eclipse.help.internal;

import java.io.InputStream;
import java.util.Locale;

import org.eclipse.core.internal.runtime.PluginBundleContext;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.help.IHelpContentProducer;
import org.eclipse.help.internal.appserver.AppserverPlugin;
import org.eclipse.tomcat.internal.TomcatAppServer;

/**
 * HelpRequest <producer class> <plug-in id> <href> <locale>: creates the producer that a
 * documentation plug-in names (a Plugin is started first, with a BundleContext of that
 * plug-in, as the host activates a plug-in's class), asks it for the page and prints
 * what came back; where the producer started the app server, it keeps serving until Enter.
 */
public class HelpRequest {

	public static void main(String[] args) throws Exception {
		if (args.length != 4) {
			System.out.println("usage: java org.eclipse.help.internal.HelpRequest <producer class> <plug-in id> <href> <locale>");
			return;
		}
		Object producer = Class.forName(args[0]).newInstance();
		if (producer instanceof Plugin)
			((Plugin) producer).start(new PluginBundleContext(Platform.getBundle(args[1])));

		String[] locale = (args[3] + "__").split("_", -1);
		InputStream in = ((IHelpContentProducer) producer).getInputStream(args[1], args[2],
				new Locale(locale[0], locale[1], locale[2]));
		if (in == null) {
			System.out.println("HelpRequest: no content for " + args[1] + "/" + args[2]);
		} else {
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) > 0)
				System.out.write(buffer, 0, read);
			System.out.println();
			in.close();
		}
		// a webapp that the producer added is served until Enter or the end of the input
		TomcatAppServer app_server = AppserverPlugin.getDefault().getStartedAppServer();
		if (app_server != null) {
			System.out.println("HelpRequest: the app server serves http://" + app_server.getHost() + ":"
					+ app_server.getPort() + "/ until Enter");
			System.in.read();
		}
		System.exit(0);
	}
}
