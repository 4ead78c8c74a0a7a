package core.util;

import core.exception.ImageNotFoundXcp;

import java.net.URL;

import javax.swing.ImageIcon;

public class ImageLoader
{
	/**
	 * Loads the image resource named relative to the requester's class.
	 */
	public static ImageIcon getImageAsImageIcon(Object requester, String name) throws ImageNotFoundXcp {
		URL url = requester.getClass().getResource(name);
		if (url == null)
			throw new ImageNotFoundXcp("ImageLoader: image not found: " + name);
		return new ImageIcon(url);
	}
}
