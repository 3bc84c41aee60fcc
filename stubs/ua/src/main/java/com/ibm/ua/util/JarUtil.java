/*
 * Stand-in for IBM's com.ibm.ua library, which can't be had: written from the calls
 * of both UpdateSiteGenerator versions (003_tools, 004_tools). See README.
 */
package com.ibm.ua.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

public class JarUtil
{
	/**
	 * Writes a jar holding the files of the table under their entry names
	 */
	public static void create(File jarFile, Hashtable files) throws Exception
	{
		JarOutputStream out		= new JarOutputStream(new FileOutputStream(jarFile));
		byte[] buffer			= new byte[4096];
		Enumeration names		= files.keys();
		while(names.hasMoreElements())
		{
			String name = (String) names.nextElement();
			out.putNextEntry(new ZipEntry(name));
			InputStream in = new FileInputStream((File) files.get(name));
			int read;
			while((read = in.read(buffer)) > 0)
			{
				out.write(buffer, 0, read);
			}
			in.close();
			out.closeEntry();
		}
		out.close();
	}

	/**
	 * The sum of the uncompressed sizes of the jar's entries
	 */
	public static long size(File jar) throws Exception
	{
		long size			= 0;
		JarFile jarFile		= new JarFile(jar);
		Enumeration entries	= jarFile.entries();
		while(entries.hasMoreElements())
		{
			size += ((ZipEntry) entries.nextElement()).getSize();
		}
		jarFile.close();
		return size;
	}
}
