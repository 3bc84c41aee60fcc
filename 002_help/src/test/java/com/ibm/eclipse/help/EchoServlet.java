/*
 * Answers GET requests with the servlet path and the lang parameter, so tests can see which
 * mapping matched and which query reached it; a missing lang prints null.
 */
package com.ibm.eclipse.help;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The servlet of the tests' documentation plug-in
 */
public class EchoServlet extends HttpServlet {

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		response.getWriter().print("servlet " + request.getServletPath() + " lang=" + request.getParameter("lang"));
	}
}
