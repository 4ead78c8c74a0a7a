/*
 * Event a menu item posts each time it is clicked.
 */
package core.event;

import core.base.CoreMenuContainer;

public class MenuItemChosenEvt extends MenuItemEvt
{
	public MenuItemChosenEvt(String menuSpec, CoreMenuContainer container) {
		super(menuSpec, container);
	}
}
