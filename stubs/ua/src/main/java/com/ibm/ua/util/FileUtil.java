/*
 * Stand-in for IBM's com.ibm.ua library, which can't be had: written from the calls
 * of both UpdateSiteGenerator versions (003_tools, 004_tools). See README.
 */
package com.ibm.ua.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

public class FileUtil
{
	/**
	 * The files of a directory whose names end in .extension
	 */
	public static File[] listFiles(File dir, String extension)
	{
		List found		= new ArrayList();
		File[] files	= dir.listFiles();
		for(int i = 0; (files != null) && (i < files.length); i++)
		{
			if(files[i].isFile() && files[i].getName().endsWith("." + extension))
			{
				found.add(files[i]);
			}
		}
		return (File[]) found.toArray(new File[found.size()]);
	}

	/**
	 * Writes the lines in that encoding, each ending a line when newLines is true
	 */
	public static void write(File file, List lines, boolean append, String encoding, boolean newLines) throws Exception
	{
		BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, append), encoding));
		for(int i = 0; i < lines.size(); i++)
		{
			out.write((String) lines.get(i));
			if(newLines)
			{
				out.newLine();
			}
		}
		out.close();
	}
}
