/*
 * Starts OSFileLauncher in a separate JVM whose working folder and user.home are a temporary
 * folder holding an executable CmapTools.bin script. It expects the launcher to exit with 0 and
 * the script to run.
 */
package core.util.os;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class OSFileLauncherTest
{
	@Test
	void withNoInstanceRunningTheStartScriptInItsFolderIsRun(@TempDir Path dir) throws Exception {
		Path script = Files.writeString(dir.resolve("CmapTools.bin"), "#!/bin/sh\ntouch started\n");
		assumeTrue(script.toFile().setExecutable(true));
		Process launcher = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").toString(),
				"-cp", System.getProperty("java.class.path"), "-Duser.home=" + dir, "core.util.os.OSFileLauncher")
				.directory(dir.toFile()).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		assertTrue(launcher.waitFor(60, TimeUnit.SECONDS));
		assertEquals(0, launcher.exitValue());
		// Waits up to five seconds, 50 polls of 100 ms, for the file the script touches in its
		// working folder.
		for (int i = 0; i < 50 && !Files.exists(dir.resolve("started")); i++)
			Thread.sleep(100);
		assertTrue(Files.exists(dir.resolve("started")));
	}
}
