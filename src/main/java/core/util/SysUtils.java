package core.util;

import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.io.File;

/**
 * Operating system and file helpers.
 */
public class SysUtils
{
	/**
	 * @return 1 on Windows, 4 on macOS, 3 on Linux, 2 on other Unix-like systems.
	 */
	public static int currentOS() {
		String os = System.getProperty("os.name", "").toLowerCase();
		if (os.startsWith("windows"))
			return 1;
		if (os.contains("mac"))
			return 4;
		if (os.contains("linux"))
			return 3;
		return 2;
	}

	/**
	 * Returns the file as named when it exists; otherwise the file of that name beside the code
	 * (the folder holding the jar, or the classes folder).
	 */
	public static File locatePackagedFile(String name) {
		File f = new File(name);
		if (f.exists())
			return f;
		try {
			File code = new File(SysUtils.class.getProtectionDomain().getCodeSource().getLocation().toURI());
			return new File(code.isDirectory() ? code : code.getParentFile(), name);
		} catch (Exception e) {
			return f;
		}
	}

	/**
	 * @return The default screen's bounds less its insets.
	 */
	public static Rectangle getDefaultScreenUsableBounds() {
		GraphicsConfiguration gc = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration();
		Rectangle bounds = gc.getBounds();
		Insets insets = Toolkit.getDefaultToolkit().getScreenInsets(gc);
		return new Rectangle(bounds.x + insets.left, bounds.y + insets.top,
				bounds.width - insets.left - insets.right, bounds.height - insets.top - insets.bottom);
	}

	/**
	 * @return The path of the application's per-user folder under user.home, created when missing.
	 */
	public static String getWorkingDirectory(String appName) {
		File dir = new File(System.getProperty("user.home"), appName);
		dir.mkdirs();
		return dir.getAbsolutePath();
	}
}
