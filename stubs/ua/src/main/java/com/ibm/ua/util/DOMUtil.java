/*
 * Stand-in for IBM's com.ibm.ua library, which can't be had: written from the calls
 * of both UpdateSiteGenerator versions (003_tools, 004_tools). See README.
 */
package com.ibm.ua.util;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Finds the direct child elements of an element
 */
public class DOMUtil
{
	public static List getChildren(Element element, String tag)
	{
		List children	= new ArrayList();
		NodeList nodes	= element.getChildNodes();
		for(int i = 0; i < nodes.getLength(); i++)
		{
			Node node = nodes.item(i);
			if((node.getNodeType() == Node.ELEMENT_NODE) && node.getNodeName().equals(tag))
			{
				children.add(node);
			}
		}
		return children;
	}

	/**
	 * The children of that name whose attribute is not empty
	 */
	public static List getChildren(Element element, String tag, String attribute)
	{
		List children = getChildren(element, tag);
		for(int i = children.size() - 1; i >= 0; i--)
		{
			if(((Element) children.get(i)).getAttribute(attribute).equals(""))
			{
				children.remove(i);
			}
		}
		return children;
	}

	public static Element getChild(Element element, String tag)
	{
		List children = getChildren(element, tag);
		return children.isEmpty() ? null : (Element) children.get(0);
	}

	/**
	 * The first child of that name whose attribute equals value
	 */
	public static Element getChild(Element element, String tag, String attribute, String value)
	{
		List children = getChildren(element, tag);
		for(int i = 0; i < children.size(); i++)
		{
			Element child = (Element) children.get(i);
			if(child.getAttribute(attribute).equals(value))
			{
				return child;
			}
		}
		return null;
	}
}
