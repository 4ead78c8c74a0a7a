package nlk.util;

import core.util.SysUtils;

import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Cleans what earlier versions left behind.
 */
public class LegacyVersionChecker
{
	/**
	 * On macOS, removes the Dock's persistent-apps entries that point at a no longer existing
	 * application bundle of the legacy layouts, and restarts the Dock only when it removed one.
	 * Never throws.
	 */
	public static void cleanLegacyMacDockIcons() {
		if (SysUtils.currentOS() != 4)
			return;
		try {
			String plist = System.getProperty("user.home") + "/Library/Preferences/com.apple.dock.plist";
			// the folders of the legacy layouts, as CoreStarter's legacy clean-up searches them
			File currentDir = new File(".").getAbsoluteFile();
			List<String> legacyDirs = new ArrayList<>();
			legacyDirs.add(currentDir.getPath());
			if (currentDir.getParentFile() != null)
				legacyDirs.add(currentDir.getParent());
			legacyDirs.add("/Applications/IHMC CmapTools");
			legacyDirs.add("/Applications/CmapTools");
			legacyDirs.add("/opt/IHMC CmapTools");
			legacyDirs.add("/opt/CmapTools");

			List<Integer> stale = new ArrayList<>();
			for (int i = 0; plistBuddy(plist, "Print :persistent-apps:" + i) != null; i++) {
				String url = plistBuddy(plist, "Print :persistent-apps:" + i + ":tile-data:file-data:_CFURLString");
				if (url == null || !url.startsWith("file:"))
					continue;
				String path = new URI(url).getPath().replaceFirst("/+$", "");
				for (String dir : legacyDirs) {
					if (path.startsWith(dir + "/") && path.endsWith(".app") && !new File(path).exists()) {
						stale.add(0, i);
						break;
					}
				}
			}
			// delete from the last entry back, so the indices stay valid
			for (int i : stale) {
				System.out.println("[Legacy Cleanup] Removing stale Dock icon " + i);
				plistBuddy(plist, "Delete :persistent-apps:" + i);
			}
			if (!stale.isEmpty())
				new ProcessBuilder("killall", "Dock").start().waitFor();
		} catch (Throwable t) {
			System.err.println("[Legacy Cleanup Warning] Could not clean legacy Dock icons: " + t.getMessage());
		}
	}

	/**
	 * @return What the PlistBuddy command printed, or null when it failed.
	 */
	private static String plistBuddy(String plist, String command) throws Exception {
		Process p = new ProcessBuilder("/usr/libexec/PlistBuddy", "-c", command, plist).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
		return p.waitFor() == 0 ? out : null;
	}
}
