/*
 * Splits a list of source-to-destination redirects into one redirect.xml per book.
 * createRedirectFiles reads books.properties as UTF-8 lines of the form source|destination. It
 * strips a leading "info/" from both sides and groups the entries in a Hashtable by the first path
 * segment of the source. It then calls writeRedirectFile once per book, which recreates
 * <base>/<book>/redirect.xml with one redirect element per entry. main takes the info directory as
 * a URL string and uses it both to find books.properties and as the output base.
 */
package com.ibm.eclipse.help.tools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URI;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class RedirectPropertiesGenerator {
    
    private static String xml_header = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
    private static String start_tag = "<redirect_table>";
    private static String end_tag = "</redirect_table>";
    
    /*
     * Reads "source|destination" lines and groups them by the book
     * (first path segment of the source)
     */
    public static void createRedirectFiles(URL books_file, String base_info_dir) throws Exception {
        
        Hashtable books_hashtable = new Hashtable();
        BufferedReader reader = new BufferedReader(new InputStreamReader(books_file.openStream(), "UTF-8"));
        
        String line = "";
        String prev_line = "";
        while ((line = reader.readLine()) != null) {
            
            // Only the first pipe separates source from destination; lines without a pipe are
            // skipped.
            int pipe_loc = line.indexOf("|");
            if (pipe_loc != -1) {
                              
                String source_uri = line.substring(0, pipe_loc).trim();
                String destination_uri = line.substring(pipe_loc+1).trim();
                
                // The 5 characters removed are "info/", so "info/book1/a.htm" becomes
                // "book1/a.htm".
                if (source_uri.startsWith("info/"))
                    source_uri = source_uri.substring(5);
                
                if (destination_uri.startsWith("info/"))
                    destination_uri = destination_uri.substring(5);
                
                int slash_loc = source_uri.indexOf("/");
                // A source with no slash left after stripping has no book segment and is dropped.
                // For "info/book1/sub/a.htm|info/book2/b.htm" the book is "book1" and the stored
                // entry is "sub/a.htm|book2/b.htm".
                if (slash_loc != -1) {
                   String source_book = source_uri.substring(0, slash_loc);
                   String source_topic = source_uri.substring(slash_loc + 1);
                    
                   // Removing and re-putting the same Vector keeps one list per book, and entries
                   // keep the order of the input lines.
                   Vector book_vec = (Vector) books_hashtable.remove(source_book);
                   if (book_vec == null)
                        book_vec = new Vector();
                    
                   book_vec.add(source_topic + "|" + destination_uri);
                   books_hashtable.put(source_book, book_vec);                    
                }                                
            }
        }
        
        reader.close();
        
        // Write out the files
        Enumeration keys = books_hashtable.keys();
        while (keys.hasMoreElements()) {
            String book_name = (String) (keys.nextElement());
            Vector valid_entries = (Vector) books_hashtable.get(book_name);
            
            writeRedirectFile(book_name, base_info_dir, valid_entries);            
        }   
        
        
    } // createRedirectFiles
    
    
    private static void writeRedirectFile(String book_name, String base_info_dir, Vector valid_entries) throws Exception {
        
        System.out.println(book_name + "|" + base_info_dir);
        
        if (!base_info_dir.endsWith("/"))
            base_info_dir += "/";

        // base_info_dir must be an absolute file: URI string, since File(URI) rejects other forms,
        // and book_name must be valid URI text; otherwise an exception is thrown.
        File info_dir = new File(new URI(base_info_dir + book_name));
        if (!info_dir.exists())
            info_dir.mkdirs();
                
        File book_dir = new File(new URI(base_info_dir + book_name + "/redirect.xml"));
        System.out.println("writing: " + book_dir.getAbsolutePath()); 
        
        // Any existing redirect.xml is replaced rather than appended to.
        if (book_dir.exists())
            book_dir.delete();
        
        book_dir.createNewFile();
                
        OutputStreamWriter fw = new OutputStreamWriter(new FileOutputStream(book_dir), "UTF-8");        
        fw.write(xml_header + "\n");
        fw.write(start_tag + "\n");        

        
        for (int i=0; i<valid_entries.size(); i++) {
            
            StringTokenizer st = new StringTokenizer((String)(valid_entries.get(i)), "|");
            
            // StringTokenizer skips empty tokens, so an entry with an empty topic or destination
            // yields one token and is left out; a destination that itself contains a pipe keeps
            // only its text up to that pipe.
            if (st.countTokens() > 1)
                fw.write("\t<redirect source=\"" + XML2TOCWriter.encodeXMLString(st.nextToken()) + "\" destination=\"" + XML2TOCWriter.encodeXMLString(st.nextToken()) + "\"/>\n");                    
        }

        fw.write(end_tag + "\n");
        
        fw.flush();
        fw.close();
        
    }

    public static void main(String[] args) throws Exception {
         
        try {
            if (args.length > 0) {
                // The trailing slash lets "books.properties" be appended directly, so
                // "file:/data/info" gives "file:/data/info/books.properties".
                if (!args[0].endsWith("/"))
                    args[0] += "/";
                System.out.println(args[0]);
            	createRedirectFiles(new URL(args[0] + "books.properties"), args[0]);                    
            } else 
            System.out.println("usage: java com.ibm.eserver.ic.server.tools.RedirectPropertiesGenerator <info_directory>");
        } catch (Exception e) {
           // The error is logged with its stack trace and then rethrown, so the caller still sees
           // the failure.
           System.out.println("Problem writing redirect files: " + e);
           e.printStackTrace();
           throw e;
        }
    }
}
