package core.base;

import core.event.MenuItemEvt;

/**
 * Receives the events that its menu items post.
 */
public interface CoreMenuContainer
{
	void postMenuItemEvt(String menuSpec, MenuItemEvt evt);
}
