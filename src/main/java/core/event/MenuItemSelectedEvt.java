/*
 * Event posted when a check or radio item is turned on.
 */
package core.event;

import core.base.CoreMenuContainer;

public class MenuItemSelectedEvt extends MenuItemEvt
{
	public MenuItemSelectedEvt(String menuSpec, CoreMenuContainer container) {
		super(menuSpec, container);
	}
}
