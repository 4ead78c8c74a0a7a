package core.util;

/**
 * Takes the desktop's whole-number GDK_SCALE as Java's UI scale on Linux.
 */
public class LinuxHiDpiDetector
{
	public static void configureHiDpi() {
		String scale = System.getenv("GDK_SCALE");
		if (System.getProperty("sun.java2d.uiScale") == null && scale != null && scale.trim().matches("\\d+"))
			System.setProperty("sun.java2d.uiScale", scale.trim());
	}
}
