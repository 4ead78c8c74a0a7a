package core.util;

import java.util.ResourceBundle;

/**
 * Looks up the strings of a resource bundle.
 */
public class I18N
{
	private ResourceBundle _bundle;

	public I18N(String bundleName) {
		_bundle = ResourceBundle.getBundle(bundleName);
	}

	public String getString(String key) {
		return _bundle.getString(key);
	}
}
