/*
 * Runs ensureAssociation with user.home pointed at a temporary folder, so the files land there and
 * not in the real home. The test is skipped off Linux.
 */
package core.util.os;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import core.util.SysUtils;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LinuxFileAssociationTest
{
	@Test
	void writesTheTypeAndAnEntryNamingTheScriptOnce(@TempDir Path home) throws Exception {
		assumeTrue(SysUtils.currentOS() == 3);
		String userHome = System.getProperty("user.home");
		System.setProperty("user.home", home.toString());
		try {
			LinuxFileAssociation.ensureAssociation();
			Path entry = home.resolve(".local/share/applications/cmaptools.desktop");
			String desktop = Files.readString(entry);
			// Expects the script found in the working folder, so a CmapTools.bin must exist there
			// or ensureAssociation returns before writing.
			assertTrue(desktop.contains("Exec=\"" + new File("CmapTools.bin").getAbsolutePath() + "\" %F"));
			assertTrue(desktop.contains("MimeType=application/x-cmap;"));
			assertTrue(Files.readString(home.resolve(".local/share/mime/packages/cmaptools.xml")).contains("<glob pattern=\"*.cmap\"/>"));

			// Back-dating the entry and calling again shows that unchanged content is not
			// rewritten, since a write would reset the time.
			FileTime old = FileTime.fromMillis(0L);
			Files.setLastModifiedTime(entry, old);
			LinuxFileAssociation.ensureAssociation();
			assertEquals(old, Files.getLastModifiedTime(entry));
		} finally {
			System.setProperty("user.home", userHome);
		}
	}
}
