/*
 * Stand-in for IBM's com.ibm.ua library, which can't be had: written from the calls
 * of both UpdateSiteGenerator versions (003_tools, 004_tools). See README.
 */
package com.ibm.ua.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class XMLParser
{
	public static final String UTF8 = "UTF-8";

	public Document parse(File file, boolean validate, String encoding) throws Exception
	{
		InputStream in = new FileInputStream(file);
		try
		{
			return parse(in, validate, encoding);
		}
		finally
		{
			in.close();
		}
	}

	public Document parse(InputStream in, boolean validate, String encoding) throws Exception
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setValidating(validate);
		InputSource source = new InputSource(in);
		source.setEncoding(encoding);
		return factory.newDocumentBuilder().parse(source);
	}
}
