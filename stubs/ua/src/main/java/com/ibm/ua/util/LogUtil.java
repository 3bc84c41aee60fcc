/*
 * Stand-in for IBM's com.ibm.ua library, which can't be had: written from the calls
 * of both UpdateSiteGenerator versions (003_tools, 004_tools). See README.
 */
package com.ibm.ua.util;

/**
 * Prints the tools' messages to the console
 */
public class LogUtil
{
	public static void info(String message)
	{
		System.out.println("INFO: " + message);
	}

	public static void warning(String message)
	{
		System.out.println("WARNING: " + message);
	}

	public static void error(Exception e)
	{
		error(e.getMessage(), e);
	}

	public static void error(String message, Exception e)
	{
		System.out.println("ERROR: " + message);
		e.printStackTrace(System.out);
	}
}
