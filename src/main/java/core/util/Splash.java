package core.util;

import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JWindow;

/**
 * An undecorated window centred on the screen showing the splash image.
 */
public class Splash extends JWindow
{
	private volatile boolean _imageLoaded = false;

	public Splash(URL url) {
		// ImageIcon waits until the image has loaded or failed to load
		ImageIcon icon = new ImageIcon(url);
		_imageLoaded = true;
		getContentPane().add(new JLabel(icon));
		pack();
		setLocationRelativeTo(null);
		setVisible(true);
	}

	public boolean isImageLoaded() {
		return _imageLoaded;
	}

	public void goAway() {
		setVisible(false);
		dispose();
	}
}
