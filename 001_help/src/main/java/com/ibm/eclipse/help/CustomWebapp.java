/*
 * On the first help request, builds a private copy of the plugin as a web application and
 * registers it with the help system's Tomcat server. Every request then gets a tiny HTML page that
 * redirects the browser into that application. initializeWebapp drives the setup in a fixed order.
 * It loads the recorded modification times from .config into files, copies fragment and bundle
 * contents into the workspace metadata directory while skipping unchanged files, saves the updated
 * times and then rebuilds web.xml. The files table is shared by loadConfigFile, copyFiles and
 * writeConfigFile, so those three must run in that order.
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
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.help.IHelpContentProducer;
import org.eclipse.help.internal.appserver.AppserverPlugin;
import org.eclipse.tomcat.internal.TomcatAppServer;
import org.osgi.framework.Bundle;

public class CustomWebapp implements IHelpContentProducer
{
    private Bundle bundle;
    private Bundle[] fragments;
    private IPath webapp_dir;
    private File config_file;
    private File webapp_dir_file;
    /**
     * Maps each copied file's path relative to its bundle root, such as "/doc/a.html", to the
     * source file's lastModified time as a Long; filled from .config and written back to it.
     */
    private Hashtable files;
    private String plugin_id;
    private ILog log;
    /**
     * Becomes true only once the webapp has been started on a running server; until then every
     * request repeats initialization.
     */
    private boolean initialized = false;
    private String webapp_url;

    /**
     * The redirect page is assembled from these four pieces, with the escaped target URL placed
     * between return_string_3 and return_string_4.
     */
    private String return_string_1 = 
        "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 3.2//EN\"><html><head>";
    private String return_string_2 = 
        "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">";
    private String return_string_3 = 
        "<meta http-equiv=\"REFRESH\" content=\"0;URL=";
    private String return_string_4 = 
        "\"></head></html>";
    /**
     * Set during initialization when the bundle contains debug.txt; turns on the extra console
     * tracing.
     */
    private boolean verbose = false;

    /**
     * Holds the object's lock for the whole setup, so concurrent first requests run it one after
     * another, and the initialized check inside lets a later caller skip work an earlier one
     * completed. plugin_id must be set before the call.
     */
    private synchronized void initializeWebapp() throws Exception
    {
            //could this cause problems if another plugin is calling
            //getInputStream at the same time?
        System.out.println ("initializeWebapp called: " + plugin_id);

        if (!initialized)
        {
                //get the bundle, the fragments, and the log
            bundle = Platform.getBundle(plugin_id);        
            fragments = Platform.getFragments(bundle);
            log = Platform.getLog(bundle);

                //check if verbose output is wanted
            URL test_url = Platform.find(bundle, new Path("debug.txt"));

            if (test_url != null)
            {
                System.out.println("CustomWebapp: verbosity is on: "+plugin_id);
                verbose = true;
            }

            if (verbose)
                System.out.println("CustomWebapp: plugin_id: "+plugin_id);

                //get the workspace location, the webapp workspace location
            IPath workspace = Platform.getLocation();
            // Example: plugin id org.sample.docs with workspace /ws gives
            // /ws/.metadata/.plugins/org.sample.docs/ as the webapp root.
            String temp_s = ".metadata/.plugins/" + plugin_id + '/';
            webapp_dir = workspace.append(temp_s);

            webapp_dir_file = webapp_dir.toFile();
            if (!webapp_dir_file.exists())
                webapp_dir_file.mkdirs();

            if (verbose)
                System.out.println("CustomWebapp: webapp_dir: "+webapp_dir);

                //create the webapp config file if necessary
            config_file = new File (webapp_dir.toFile(), ".config");
            // An empty file is created so loadConfigFile always finds one; an empty file simply
            // yields an empty table.
            if (!config_file.exists())
                config_file.createNewFile();

            if (verbose)
                System.out.println("CustomWebapp: config_file: "+config_file);

                //load the current configuration into the files hashtable
            loadConfigFile();
    
                //First, copy all the fragment information into the webapp
                //workspace
            if (fragments != null)
            {
                for (int i=0; i < fragments.length; i++)
                    copyToWebappDir(fragments[i]);
            }

                //copy over the information from the host bundle
            copyToWebappDir (bundle);

                //update and rewrite the config file
            writeConfigFile();

                //create the webapp descriptor (web.xml)
            createWebappDescriptor();

                //add the webapp dynamically if possible (Tomcat is running)
            AppserverPlugin appserver = AppserverPlugin.getDefault();
            TomcatAppServer webapp_server =
                (TomcatAppServer) appserver.getAppServer();

            // If the server is not running yet, initialized stays false and the next request
            // repeats the whole setup; files already copied are then skipped through their
            // recorded times.
            if (webapp_server.isRunning())
            {
                // Registers the workspace copy under the context name plugin_id, which is the
                // first path segment of the redirect URL built in getInputStream.
                webapp_server.start(plugin_id,
                                         webapp_dir, 
                                         this.getClass().getClassLoader());
                initialized = true;
            }
        }
    }

    /**
     * Copies the whole tree at the bundle's location into webapp_dir_file, using the location,
     * after any prefix up to "@", as a plain file path.
     */
    private void copyToWebappDir (Bundle bundle) throws Exception
    {
        String bundle_path = bundle.getLocation();

            //the location may look like this:
            //symbolic_name@location
        if (bundle_path.indexOf("@") != -1)
            bundle_path = 
            bundle_path.substring(bundle_path.indexOf("@") + 1);
        
        File bundle_dir = new File (bundle_path);
        copyFiles(bundle_dir, bundle_dir);
    }

    /**
     * Recursively mirrors from_file into the webapp directory, keeping its path relative to
     * base_dir. Example: base /p and file /p/doc/a.html give to_filename "/doc/a.html", written to
     * webapp_dir_file/doc/a.html and used as the key in files.
     */
    private void copyFiles (File from_file, File base_dir)
    {
        String to_filename = 
            from_file.getAbsolutePath().substring(base_dir.getAbsolutePath().length());
        File to_file = new File (webapp_dir_file, to_filename);

        if (from_file.isDirectory())
        {
            if (!to_file.exists())
            {
                to_file.mkdirs();
                if (verbose)
                System.out.println("CustomWebapp: creating directory: "+
                                    to_file.getAbsolutePath());
            }
            File[] files = from_file.listFiles();
            for (int i=0; i < files.length; i++)
                copyFiles(files[i], base_dir);
        }
        else
        {
            boolean create_file = true;
            Long to_date = (Long) files.get(to_filename);

                //if the file exists in the webapp dir and the same        
                //modification date is recorded in the config file, we're     
                //going to assume we don't need the file
            if (to_date != null && to_file.exists())
            {
                Long from_date = new Long (from_file.lastModified());

                if (verbose)
                    System.out.println (from_date+"|"+to_date);

                // Requires exact millisecond equality, so any newer or older source triggers a
                // copy.
                if (from_date.compareTo(to_date) == 0)
                    create_file = false;
            }

            if (!create_file)
            {
                    if (verbose)
                        System.out.println("CustomWebapp: file exists in workspace, not copying: "+
                                            to_file);
            }
            else
            {
                if (verbose)
                    System.out.println("CustomWebapp: creating file: "+
                                   to_file.getAbsolutePath());

                try
                {
                    FileInputStream in = new FileInputStream(from_file);
        
                        //don't create the file if zero length
                    if (in.available() > 0)
                    {
                        FileOutputStream out = new FileOutputStream(to_file, false);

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

                        //make a note of the current modification date of the file
                    files.put(to_filename, new Long(from_file.lastModified()));
                }
                catch (Exception e)
                {
                    // Per-file failures are printed and swallowed so one unreadable file does not
                    // stop the rest of the tree.
                    System.out.println ("CustomWebapp: Problem copying file to webapp workspace: "+
                    from_file.toString());
                    System.out.println (e);
                }
            }
        }
    }

    /**
     * Rebuilds files from .config, where each line is "relativePath|millis". Lines with fewer than
     * two '|'-separated tokens are ignored and extra tokens are dropped; a non-numeric time throws
     * NumberFormatException out of initialization.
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
                    files.put(filename, new Long(mod_date));
                }
            }
            br.close();
        }
    }

    /**
     * Overwrites .config with the whole table, one "key|time" line per entry in Hashtable
     * enumeration order. Entries loaded earlier are kept even when no bundle provides that file
     * any more.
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
            out.newLine();
            out.flush();
        }
        out.close();
    }

    /**
     * Builds the merged web.xml. The bundle's descriptor is split at its first line containing
     * "<servlet-mapping>": earlier lines go to lines_1, that line and later ones to lines_3. Each
     * fragment's WEB-INF/generated_web.xml is split the same way, its head appended to lines_1 and
     * its rest to lines_2. Writing lines_1, lines_2, lines_3 keeps all declarations before all
     * mappings and leaves the bundle's closing lines last.
     */
    private void createWebappDescriptor() throws Exception
    {
        Vector lines_1 = new Vector();
        Vector lines_2 = new Vector();
        Vector lines_3 = new Vector();

            //read the host plugin's web.xml
        URL temp_url = Platform.find(bundle, new Path("WEB-INF/web.xml"));
        BufferedReader br = new BufferedReader(new InputStreamReader(
                temp_url.openStream(), "UTF-8"));

        String line;
        boolean first_half = true;
        while ((line = br.readLine()) != null)
        {
            // first_half flips before the add, so the marker line itself belongs to the second
            // half; a file with no such line goes entirely into the first half.
            if (first_half && (line.indexOf("<servlet-mapping>") != -1))
                first_half = false;

            if (first_half) 
                lines_1.add(line);
            else
                lines_3.add(line);
        }
        br.close();

            //now add the fragments to the webapp descriptor
        if (fragments != null)
        {
            for (int i=0; i < fragments.length; i++)
            {
                temp_url = Platform.find(fragments[i], 
                                new Path("WEB-INF/generated_web.xml"));

                // A fragment without generated_web.xml contributes nothing.
                if (temp_url != null)
                {
                    br = new BufferedReader(new InputStreamReader(
                                temp_url.openStream(), "UTF-8"));
        
                    first_half = true;
                    while ((line = br.readLine()) != null)
                    {
                        if (first_half && 
                            (line.indexOf("<servlet-mapping>") != -1))
                        first_half = false;
        
                        if (first_half) 
                            lines_1.add(line);
                        else
                            lines_2.add(line);
                    }
                    br.close();
                }
            }
        }
        
            //write out the new web.xml file
        File web_xml_file = new File (webapp_dir_file, "WEB-INF" + 
                                            File.separator + "web.xml");
        web_xml_file.delete();
        web_xml_file.createNewFile();

        BufferedWriter out = 
            new BufferedWriter(new OutputStreamWriter(
            new FileOutputStream(web_xml_file), "UTF-8"));

        for (int i=0; i < lines_1.size(); i++)
        {
            out.write ((String) lines_1.get(i));
            out.newLine();
            out.flush();
        }
        
        for (int i=0; i < lines_2.size(); i++)
        {
            out.write ((String) lines_2.get(i));
            out.newLine();
            out.flush();
        }

        for (int i=0; i < lines_3.size(); i++)
        {
            out.write ((String) lines_3.get(i));
            out.newLine();
            out.flush();
        }

        out.close();
    }

    /**
     * Escapes the five characters special in HTML attribute values so the target URL cannot close
     * the content attribute; for example a"b&c becomes a&quot;b&amp;c. value must not be null.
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
     * Called by the help system for each requested document. plugin_id is stored and setup run
     * only while initialized is false; setup failures are printed and the redirect is still
     * returned. Example: plugin_id org.sample.docs and href doc/a.html give
     * /org.sample.docs/doc/a.html.
     */
    public InputStream getInputStream(String plugin_id, String href, 
            Locale locale)
    {
        Status status = new Status (Status.INFO, plugin_id, Status.OK, 
              "getInputStream() called: "+plugin_id+"|"+href+"|"+locale.toString(),
              null);
        // log is assigned only inside initializeWebapp, so the very first request is not logged.
        if (log != null)
            log.log(status);

        if (verbose)
            System.out.println("CustomWebapp: getInputStream() called: "+
            plugin_id+"|"+href+"|"+locale.toString());

        if (!initialized)
        {
                //store the plugin id for later use
            this.plugin_id = plugin_id;
            
            try
            {
                initializeWebapp();
            }
            catch (Exception e)
            {
                System.out.println ("CustomWebapp: error initializing webapp: "+
                                        plugin_id);
                e.printStackTrace();
            }
        } 
        
        // Uses the parameter plugin_id, which on the first call is also the context name started
        // in initializeWebapp.
        String new_href = "/" + plugin_id + "/"+href;
        if (verbose)
            System.out.println("CustomWebapp: new_href: "+new_href);

            //The following string performs a redirect to the value of new_href
            //This must be done since a relative reference to the webapp content
            //will be referenced from the URL of the client, not the URL of
            //the webapp content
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
            System.out.println ("CustomWebapp: Problem writing redirect file: ");
            e.printStackTrace();
        }        
            
        // Reached only when building or encoding the page threw.
        return null;
    }
}
