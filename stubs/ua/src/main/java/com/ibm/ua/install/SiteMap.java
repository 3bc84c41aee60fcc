/*
 * Stand-in for IBM's com.ibm.ua library, which can't be had: written from the calls
 * of both UpdateSiteGenerator versions (003_tools, 004_tools). See README.
 */
package com.ibm.ua.install;

import com.ibm.ua.util.FileUtil;
import com.ibm.ua.util.XMLParser;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The features of an update site, written as its site.xml
 */
public class SiteMap
{
	private List entries = new ArrayList();

	public void addEntry(SiteMapEntry entry)
	{
		entries.add(entry);
	}

	/**
	 * Writes dir/site.xml: a feature element for each entry, in the category
	 * of its type, and a category-def for each type used.
	 */
	public void writeSiteXml(File dir) throws Exception
	{
		List lines	= new ArrayList();
		List types	= new ArrayList();
		lines.add("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		lines.add("<site>");
		for(int i = 0; i < entries.size(); i++)
		{
			SiteMapEntry entry = (SiteMapEntry) entries.get(i);
			Feature feature = entry.getFeature();
			lines.add("   <feature url=\"features/" + entry.getJarName() + "\" id=\"" + feature.getId() +
					  "\" version=\"" + feature.getVersion() + "\">");
			lines.add("      <category name=\"" + entry.getType() + "\"/>");
			lines.add("   </feature>");
			if(!types.contains(entry.getType()))
			{
				types.add(entry.getType());
			}
		}
		for(int i = 0; i < types.size(); i++)
		{
			lines.add("   <category-def name=\"" + types.get(i) + "\" label=\"" + types.get(i) + "\"/>");
		}
		lines.add("</site>");
		FileUtil.write(new File(dir, "site.xml"), lines, false, XMLParser.UTF8, true);
	}
}
