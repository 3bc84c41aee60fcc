/*
 * Bundle activator and help content producer in one. When the bundle starts, it copies every file
 * under its install location into a directory in the workspace metadata area and registers that
 * directory with the help system's Tomcat server under the bundle's symbolic name. Registration
 * blocks start until the server reports running, polling every two seconds. Afterwards
 * getInputStream needs no state beyond the log: it returns a small HTML page that redirects to
 * /plugin_id/href inside that context.
 */
package com.ibm.eclipse.help;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.eclipse.help.IHelpContentProducer;
import org.eclipse.help.internal.appserver.AppserverPlugin;
import org.eclipse.tomcat.internal.TomcatAppServer;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
    A plugin implementing the IHelpContentProducer interface that
    works out a webapp workspace directory for itself and redirects
    help requests to its own webapp context.
*/

public class CustomWebappPlugin extends Plugin implements IHelpContentProducer
{
    private Bundle bundle;
    private Bundle[] fragments;
    private IPath webapp_dir;
    private String plugin_id;
    private ILog log;
    private File config_file;
    private Hashtable files;
    private boolean initialized = false;

    private String return_string_1 = 
        "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 3.2//EN\"><html><head>";
    private String return_string_2 = 
        "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">";
    private String return_string_3 = 
        "<meta http-equiv=\"REFRESH\" content=\"0;URL=";
    private String return_string_4 = 
        "\"></head></html>";

    /**
     * Fields are set first because copyToWebappDir and addWebapp read webapp_dir and plugin_id.
     * Files are copied again on every start.
     */
    public void start(BundleContext bundle_context) throws Exception
    {
        super.start(bundle_context);
        bundle = bundle_context.getBundle();
        fragments = Platform.getFragments(bundle);
        // The symbolic name serves both as the metadata directory name and as the webapp context
        // name.
        plugin_id = bundle_context.getBundle().getSymbolicName();
        log = Platform.getLog(bundle);

        System.out.println("plugin_id: "+plugin_id);

            //get the workspace location, the webapp workspace location
        IPath workspace = Platform.getLocation();
        String temp_s = ".metadata/.plugins/" + plugin_id + '/';
        // Example: symbolic name org.sample.docs with workspace /ws gives
        // /ws/.metadata/.plugins/org.sample.docs/.
        webapp_dir = workspace.append(temp_s);

        System.out.println("webapp_dir: "+webapp_dir);

            //the webapp config file
        config_file = new File (webapp_dir.toFile(), ".config");

        System.out.println("config_file: "+config_file);

        copyToWebappDir(bundle);
        addWebapp();
    }

    public void shutdown(BundleContext bundle_context) throws Exception
    {
        super.stop(bundle_context);
    }

    /**
     * Drops the first seven characters of the location, treats the rest as a directory and copies
     * its tree with itself as base, so relative paths start at the bundle root.
     */
    private void copyToWebappDir (Bundle bundle) throws Exception
    {
        Path bundle_path = new Path(bundle.getLocation().substring(7));
        File bundle_dir = bundle_path.toFile();
        
        copyFiles(bundle_dir, bundle_dir);
    }

    /**
     * Recursively copies every regular file under from_file, always overwriting the target.
     * Example: base /p and file /p/doc/a.html give "/doc/a.html", written under webapp_dir.
     */
    private void copyFiles (File from_file, File base_dir)
    {
        if (from_file.isDirectory())
        {
            File[] files = from_file.listFiles();
            for (int i=0; i < files.length; i++)
                copyFiles(files[i], base_dir);
        }
        else
        {
                //build up a relative path to the file
            String base_dir_path = base_dir.getAbsolutePath();
            String full_filename = from_file.getAbsolutePath();

            String new_filename = 
                full_filename.substring(base_dir_path.length());

            System.out.println ("new_filename: "+new_filename);

            try
            {
                File new_file = new File (webapp_dir.toFile(), new_filename);
                FileInputStream in = new FileInputStream(from_file);
        
                    //don't create the file if zero length
                if (in.available() > 0)
                {
                    new_file.getParentFile().mkdirs();
                    FileOutputStream out = new FileOutputStream(new_file, false);

                    byte[] bytes = new byte[2000];
                    int bytes_read;

                    while ((bytes_read = in.read(bytes)) > 0)
                    {
                        out.write (bytes, 0, bytes_read);
                        out.flush();
                    }

                    out.close();
                }
                in.close();
            }
            catch (Exception e)
            {
                // The failure is printed and the caller's loop continues with the next file.
                System.out.println ("Problem copying file to webapp workspace: "+
                from_file.toString());
            }
        }
    }

    /**
     * Reads "name|value" lines into files, keeping the value as a String; lines with fewer than
     * two tokens are ignored, and a value lacking a trailing slash gets one, so "123" is stored as
     * "123/".
     */
    private void loadConfigFile() throws Exception
    {
        files = new Hashtable();

        if (config_file.exists())
        {
            BufferedReader br = 
                new BufferedReader(new InputStreamReader(
                new FileInputStream(config_file), "UTF-8"));

            String line;
            while ((line = br.readLine()) != null)
            {
                StringTokenizer st = new StringTokenizer(line.trim(), "|");
                if (st.countTokens() > 1)
                {
                    String filename = st.nextToken();
                    String mod_date = st.nextToken();

                    if (!mod_date.endsWith("/"))
                        mod_date = mod_date + "/";
                    
                    System.out.println (filename+"|"+mod_date);

                    files.put(filename, mod_date);
                }
            }
        }
    }

    /**
     * Overwrites config_file with each table entry written as name|value.
     */
    private void writeConfigFile() throws Exception
    {
        BufferedWriter out = 
            new BufferedWriter(new OutputStreamWriter(
            new FileOutputStream(config_file), "UTF-8"));

        Enumeration keys = files.keys();
        Object temp_key;
        while (keys.hasMoreElements())
        {
            temp_key = keys.nextElement();
            out.write (temp_key+"|"+files.get(temp_key));
        }
        out.close();
    }

    private void createWebappDescriptor()
    {
        for (int i=0; i < fragments.length; i++)
        {
        }
    }

    /**
     * Registers webapp_dir as context plugin_id. When the server is not yet running, it sleeps two
     * seconds and checks again until it is, so start does not return before the context is
     * registered.
     */
    private synchronized void addWebapp() throws Exception
    {
        AppserverPlugin appserver = AppserverPlugin.getDefault();
        TomcatAppServer webapp_server =
            (TomcatAppServer) appserver.getAppServer();

        if (!webapp_server.isRunning())
        {
                //wait until the app server is running
            boolean waiting = true;
            while (waiting)
            {
				// An interruption here throws InterruptedException out of addWebapp and so out of
				// start.
				Thread.sleep(2000);

                if (webapp_server.isRunning())
                    waiting = false;
            }

            webapp_server.start(plugin_id, 
                                     webapp_dir, 
                                     this.getClass().getClassLoader());
            return;                                         
        }
        webapp_server.start(plugin_id, 
                                 webapp_dir, 
                                 this.getClass().getClassLoader());
    }

    /**
     * Escapes the five HTML attribute specials so the URL cannot end the content attribute early;
     * for example " becomes &quot;.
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

    /**
     * The parameter plugin_id hides the field, so the redirect matches the registered context only
     * when the help system passes the bundle's symbolic name. Example: org.sample.docs with href
     * doc/a.html gives /org.sample.docs/doc/a.html.
     */
    public InputStream getInputStream(String plugin_id, String href, 
            Locale locale)
    {
        Status status = new Status (Status.INFO, plugin_id, Status.OK, 
              "getInputStream() called: "+plugin_id+"|"+href+"|"+locale.toString(),
              null);
        // log is assigned in start, so it is normally set by the time requests arrive.
        if (log != null)
            log.log(status);

        System.out.println("getInputStream() called: "+
        plugin_id+"|"+href+"|"+locale.toString());

        String new_href = "/" + plugin_id + "/"+href;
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
