/*
 * Checked exception ImageLoader throws when an image resource is missing.
 */
package core.exception;

public class ImageNotFoundXcp extends Exception
{
	public ImageNotFoundXcp(String message) {
		super(message);
	}
}
