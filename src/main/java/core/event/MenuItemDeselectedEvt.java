/*
 * Event posted when a check or radio item is turned off.
 */
package core.event;

import core.base.CoreMenuContainer;

public class MenuItemDeselectedEvt extends MenuItemEvt
{
	public MenuItemDeselectedEvt(String menuSpec, CoreMenuContainer container) {
		super(menuSpec, container);
	}
}
