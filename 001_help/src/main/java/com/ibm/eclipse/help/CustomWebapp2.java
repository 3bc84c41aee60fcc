/*
 * On the first help request, registers the plugin's own install directory, not a copy, as a web
 * application on the help system's Tomcat server. Each request is then answered with an HTML page
 * that redirects to the file inside that application. getInputStream works out the directory from
 * the bundle location and the context name from the plugin id, and addWebapp performs the
 * registration only while the server is running.
 */
package com.ibm.eclipse.help;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Locale;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.help.IHelpContentProducer;
import org.eclipse.help.internal.appserver.AppserverPlugin;
import org.eclipse.tomcat.internal.TomcatAppServer;
import org.osgi.framework.Bundle;

/**
    An IHelpContentProducer that adds a webapp context for the plugin's
    own location and redirects help requests into that context.
*/
public class CustomWebapp2 implements IHelpContentProducer
{
    private Bundle bundle;
    private ILog log;
    /**
     * True only after the server accepted the context; until then each request recomputes bundle,
     * log and context name and tries again.
     */
    private boolean initialized = false;
    /**
     * Context path with surrounding slashes, e.g. "/org.sample.docs/"; set before registration is
     * attempted, so redirects use it even when registration fails.
     */
    private String webapp_url;

    private String return_string_1 = 
        "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 3.2//EN\"><html><head>";
    private String return_string_2 = 
        "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">";
    private String return_string_3 = 
        "<meta http-equiv=\"REFRESH\" content=\"0;URL=";
    private String return_string_4 = 
        "\"></head></html>";

    /**
     * Holds the object's lock and checks initialized inside it, so concurrent callers register the
     * context at most once.
     */
    private synchronized void addWebapp(String context, IPath path)
        throws Exception
    {
            //could this cause problems if another plugin is calling
            //getInputStream at the same time?
        System.out.println ("addWebapp called: " + context);

        if (!initialized)
        {
            AppserverPlugin appserver = AppserverPlugin.getDefault();
            TomcatAppServer webapp_server =
                (TomcatAppServer) appserver.getAppServer();

            if (webapp_server.isRunning())
            {
                webapp_server.start(context, path, this.getClass().getClassLoader());
                initialized = true;
            }
        }
    }

    /**
     * Escapes the five HTML attribute specials so the URL cannot end the content attribute early;
     * for example & becomes &amp;.
     */
    private static String escapeAttribute(String value)
    {
        StringBuffer buf = new StringBuffer(value.length());
        for (int i=0; i < value.length(); i++)
        {
            char c = value.charAt(i);
            switch (c)
            {
                case '&': buf.append("&amp;"); break;
                case '<': buf.append("&lt;"); break;
                case '>': buf.append("&gt;"); break;
                case '"': buf.append("&quot;"); break;
                case '\'': buf.append("&#39;"); break;
                default: buf.append(c);
            }
        }
        return buf.toString();
    }

    public InputStream getInputStream(String plugin_id, String href, 
            Locale locale)
    {
        Status status = new Status (Status.INFO, plugin_id, Status.OK, 
              "getInputStream() called: "+plugin_id+"|"+href+"|"+locale.toString(),
              null);

            // log is first assigned further down, so the very first request is not logged here.
            if (log != null)
                log.log(status);

            System.out.println("getInputStream() called: "+
            plugin_id+"|"+href+"|"+locale.toString());

        if (!initialized)
        {
            bundle = Platform.getBundle(plugin_id);
            log = Platform.getLog(bundle);
            
            String webapp_path = bundle.getLocation();
                //drop the first 7 characters (the protocol prefix)
                //of the bundle location
            webapp_path = webapp_path.substring(7);

            String webapp_name = plugin_id;

                //a plugin named "help" gets a different context name
            if (webapp_name.equalsIgnoreCase("help"))
                webapp_name = "help1";
            webapp_url = "/" + webapp_name + "/";

            try
            {
                addWebapp(webapp_name, new Path(webapp_path));
                
                status = new Status (Status.INFO, plugin_id, Status.OK, 
                          "added custom webapp: "+webapp_name,
                          null);
                log.log(status);
                System.out.println("adding webapp: "+webapp_name);
            }
            catch (Exception e)
            {
                status = new Status(Status.ERROR, plugin_id, Status.ERROR,
                  "loading custom webapp failed: "+webapp_name, e);
                log.log(status);
                 
                System.out.println ("problem loading webapp: "+webapp_name);
                e.printStackTrace();
            }
        } 

        // Example: webapp_url "/org.sample.docs/" and href "doc/a.html" give
        // "/org.sample.docs/doc/a.html".
        String new_href = webapp_url + href;
        System.out.println("new_href: "+new_href);

        try
        {
            String return_string = 
                return_string_1 + 
                return_string_2 + 
                return_string_3 +
                escapeAttribute(new_href) + 
                return_string_4;

            ByteArrayInputStream in = new ByteArrayInputStream(
                        return_string.getBytes("UTF-8"));
            return in;
        }
        catch (Exception e)
        {
            System.out.println ("Problem writing redirect file: ");
            e.printStackTrace();
        }        
            
        // Reached only when building or encoding the page threw.
        return null;
    }
}
