package core.event;

import core.base.CoreMenuContainer;

/**
 * An event of a menu item, whose source is the item's menu container.
 */
public class MenuItemEvt extends java.util.EventObject
{
	private String _menuSpec;

	public MenuItemEvt(String menuSpec, CoreMenuContainer container) {
		super(container);
		_menuSpec = menuSpec;
	}

	public String getMenuSpec() {
		return _menuSpec;
	}

	public CoreMenuContainer getContainer() {
		return (CoreMenuContainer)getSource();
	}
}
