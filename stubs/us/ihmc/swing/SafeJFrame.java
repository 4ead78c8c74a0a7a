// Stand-in for an outside library that can't be had here: only the member that the program calls.
package us.ihmc.swing;

import javax.swing.JFrame;

public class SafeJFrame extends JFrame
{
	public SafeJFrame(String title) {
		super(title);
	}
}
