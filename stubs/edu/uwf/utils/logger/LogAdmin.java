// Stand-in for an outside library that can't be had here: only the member that the program calls.
package edu.uwf.utils.logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.LogManager;

public class LogAdmin
{
	private static LogAdmin _logAdmin;

	/**
	 * Returns the one shared instance; when the configuration file exists, java.util.logging is
	 * configured from it.
	 */
	public static synchronized LogAdmin getLogAdmin(String configFile) throws IOException {
		if (_logAdmin == null) {
			_logAdmin = new LogAdmin();
			File f = new File(configFile);
			if (f.exists()) {
				try (InputStream in = new FileInputStream(f)) {
					LogManager.getLogManager().readConfiguration(in);
				}
			}
		}
		return _logAdmin;
	}
}
