/*
 * Runs CreateMarkerFile.main with a display name, a version and a folder, and checks the
 * .eclipseproduct it writes. The name is kept as given, the id is lowercased with the double space
 * giving a single dot, and the version is trimmed. An existing marker is left unchanged.
 */
package com.ibm.eclipse.product.marker;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CreateMarkerFileTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void writesTheMarkerWithIdFromTheDisplayName() throws Exception {
		CreateMarkerFile.main(new String[] {"My Product  Name", " 1.0.0 ", folder.getRoot().getPath()});

		File marker = new File(folder.getRoot(), ".eclipseproduct");
		assertEquals(Arrays.asList("name=My Product  Name", "id=my.product.name", "version=1.0.0"),
				Files.readAllLines(marker.toPath()));
	}

	@Test
	public void leavesAnExistingMarkerAlone() throws Exception {
		File marker = folder.newFile(".eclipseproduct");
		Files.write(marker.toPath(), "name=Old".getBytes("UTF-8"));

		// The new arguments must not replace the old content.
		CreateMarkerFile.main(new String[] {"New", "2.0", folder.getRoot().getPath()});

		assertEquals(Arrays.asList("name=Old"), Files.readAllLines(marker.toPath()));
	}
}
