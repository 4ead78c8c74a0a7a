package core.base;

import core.event.MenuItemEvt;

import us.ihmc.swing.SafeJFrame;

/**
 * A window of the core. Menu item events reach the window's property change listeners under the
 * item's menu spec, with the event as the new value.
 */
public class CoreWnd extends SafeJFrame implements CoreMenuContainer
{
	public CoreWnd() {
		this("");
	}

	public CoreWnd(String title) {
		super(title);
	}

	public void postMenuItemEvt(String menuSpec, MenuItemEvt evt) {
		firePropertyChange(menuSpec, null, evt);
	}
}
