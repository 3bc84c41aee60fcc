/*
 * Converts navigation files into Eclipse toc files from the command line, with all the work done
 * in the constructor. Given a directory with no toc files yet, it first converts the IC toc xml
 * files and deletes each parsed source and its .txt sibling. It then writes an empty no_toc.xml if
 * there are still no toc files, or otherwise adds a link header pointing to the parent nav file to
 * each toc file. Given a single file, it converts it only when TocFileLocator accepts it as a toc
 * file.
 */
package com.ibm.eclipse.help.tools;

import java.io.File;
import java.net.URI;
import java.net.URL;

public class XML2TOC
{
	public static void main(String[] args)
	{
		try
		{
			// One argument converts without a parent; arguments beyond the second are ignored.
			if (args.length == 1)
			{
				new XML2TOC(args[0],null);
			}
			else if (args.length > 1)
			{
				new XML2TOC(args[0],args[1]);
			}
			else
			{
				System.out.println("usage java com.ibm.eclipse.help.tools.XML2TOC <navigation_file or navigation_directory> <parent_nav_file (optional)>");
			}
		}
		catch (Exception e)
		{
			// Exceptions are only printed, so main returns normally on failure.
			e.printStackTrace();
		}
	}
	
	
	public XML2TOC(String navFile, String parentNavFile) throws Exception
	{
		if (!navFile.endsWith("/"))
		{
			navFile = navFile + "/";
		}
		
		// change any \ to /
		if ((parentNavFile != null) && (parentNavFile.indexOf("\\") != -1))
		{
			parentNavFile = parentNavFile.replace('\\','/');
		}
		
		// a parent nav file not ending in _toc.xml is mapped to its _toc counterpart
		if ((parentNavFile != null) && (!parentNavFile.equals("")) && (!parentNavFile.endsWith("_toc.xml")))
		{
			parentNavFile = parentNavFile.substring(0,parentNavFile.lastIndexOf(".")) + "_toc" 
					+ parentNavFile.substring(parentNavFile.lastIndexOf("."));
		}
		
		//the navFile can be navigation directory or the navigation file itself
		File navFileOrDir = null;
		// file: URLs go through URI so that escaped characters are decoded; anything else is taken
		// as a plain path.
		if (navFile.startsWith("file:/")) 
		{
			navFileOrDir = new File(new URI(navFile));
		}
		else
		{
			navFileOrDir = new File(navFile);
		}
		
		IcNavigationFileParser parser = new IcNavigationFileParser();
		if (navFileOrDir.isDirectory() )
		{
			File[] navFiles = TocFileLocator.getTocFiles(navFile);
			System.out.println("files length: " + navFiles.length);
			// IC conversion runs only when the directory has no toc files yet.
			if (navFiles.length == 0)
			{
				File[] icTOCXmlFiles = IcTocFileLocator.getTocFiles(navFile);
				System.out.println("ICtoc files: " + icTOCXmlFiles.length);
				
				for (int i = 0; i < icTOCXmlFiles.length; i++)
				{
					try
					{
						// A failure on one file is printed and the loop moves on to the next.
						NavigationNode tocRoot = parser.parseFile(icTOCXmlFiles[i].toURL());
						
						if (tocRoot != null)
						{
							new XML2TOCWriter(tocRoot, icTOCXmlFiles[i].toURL(),parentNavFile);
							System.out.println("XML2TOC: TOC file created:: " + icTOCXmlFiles[i].toURL());
						}						
	                    
						// cleanup
						String absPath = icTOCXmlFiles[i].getAbsolutePath();
						String txtFile = absPath.substring(0, absPath.lastIndexOf(".")) + ".txt";
						File txt = new File(txtFile);
						txt.delete();
						icTOCXmlFiles[i].delete();
						
					}
					catch (Exception e)
					{
						System.out.println("XML2TOC failed: " + icTOCXmlFiles[i].toURL());
						e.printStackTrace();
					}
				}
			}
			
			// Listed again because the conversion above may have created toc files.
			File[] tocFiles = TocFileLocator.getTocFiles(navFile);
			
			// if no toc.xml files were found, create one empty toc.xml file.
			if (tocFiles.length == 0)
			{
				try
				{
					// no_toc.xml is resolved against the directory's URL, so it lands inside that
					// directory.
					URL noTocURL = new URL(navFileOrDir.toURL(), "no_toc.xml");
					new XML2TOCWriter(noTocURL);
					System.out.println("XML2TOC: no_toc.xml completed: " + noTocURL);
				}
				catch (Exception e)
				{
					System.out.println("XML2TOC failed: " + navFile + "/no_toc.xml");
					e.printStackTrace();
				}
			}
			
			else
			{
				if ((TocFileLocator.getTocFiles(navFile).length != 0) && (parentNavFile != null))
				{
					for (int i = 0; i < tocFiles.length; i++)
					{
						TocFileLinker.addLinkHeader(tocFiles[i], parentNavFile);
					}
				}
			}
		}
		else if (navFileOrDir.isFile() )
		{
			// A file that is not recognized as a toc file is skipped without a message.
			if (TocFileLocator.isTocFile(navFileOrDir))
			{
				try
				{
					NavigationNode tocRoot = parser.parseFile(navFileOrDir.toURL());
					
					if (tocRoot != null)
					{
						new XML2TOCWriter(tocRoot, navFileOrDir.toURL(),parentNavFile);
						System.out.println("XML2TOC TOC file created: " + navFileOrDir.toURL());
					}
				}
				catch (Exception e)
				{
					System.out.println("XML2TOC failed: " + navFileOrDir.toURL());
					e.printStackTrace();
				}
			}
		}
	}
}
