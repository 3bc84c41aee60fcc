package com.ibm.eclipse.product.marker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

public class CreateMarkerFile {

	public static void main(String[] args) {
		new CreateMarkerFile().run(args);
	}

	/**
	 * Args are display name, version, directory; an existing marker file is never overwritten.
	 */
	public void run(String[] args) {
		
		String profileName = null;
		String version = null;
		File eclipseProduct = null;
		
		// generate the profile name from the display name
		profileName = args[0].trim().toLowerCase();
		// Each run of spaces becomes one dot: "My  Tool X" gives "my.tool.x".
		profileName = profileName.replaceAll(" +", ".");
		
		// normalize the version string
		version = args[1].trim().toLowerCase();
				
		// setup the resources for our .eclipseproduct file
		eclipseProduct = new File(args[2], ".eclipseproduct");
		
		// If the marker file does not exist, create it
		if(!eclipseProduct.exists())
		{
			try{
				FileOutputStream fout = new FileOutputStream(eclipseProduct);
				PrintStream out = new PrintStream(fout);
				// Keeps the raw, untrimmed display name.
				out.println("name="+args[0]);
				out.println("id="+profileName);
				out.println("version="+version);
				out.close();
				fout.close();
			}catch(IOException ioe){
				System.exit(-1);
			}
				 
		}
		
		
   }
}
