/*
 * Holds the settings of a plain menu item and builds Swing JMenuItem components from them.
 * createMenuComponent builds on createPopupMenuComponent and adds the mnemonic and shortcut when
 * set, so both kinds of item share text, name, action command and click handling. A click posts a
 * MenuItemChosenEvt to the given container under the item's menu spec.
 */
package core.base;

import core.event.MenuItemChosenEvt;

import javax.swing.KeyStroke;

/**
 * Parameters for a plain menu item: text, order, mnemonic and shortcut.
 */
public class MenuItemParams
{
	protected String _text;
	/**
	 * Used only by equals here: items with the same text and order compare equal.
	 */
	protected int _order;
	// -99999 marks "no mnemonic"
	protected int _mnemonic = -99999;
	protected KeyStroke _shortcut;

	public MenuItemParams(String displayedText, int order) {
		_text = displayedText;
		_order = order;
	}

	public MenuItemParams(String displayedText, int order, KeyStroke shortCutKey) {
		this(displayedText, order);
		_shortcut = shortCutKey;
	}

	public MenuItemParams(String displayedText, int order, int mnemonic) {
		this(displayedText, order);
		_mnemonic = mnemonic;
	}

	public MenuItemParams(String displayedText, int order, int mnemonic, KeyStroke shortCutKey) {
		this(displayedText, order, mnemonic);
		_shortcut = shortCutKey;
	}

	/**
	 * Compares text and order.
	 */
	public boolean equals(MenuItemParams obj2) {
		return(obj2 != null && java.util.Objects.equals(_text, obj2._text) && _order == obj2._order);
	}

	public java.awt.Component createMenuComponent(String menuSpec, String command, CoreMenuContainer menuContainer) {
		javax.swing.JMenuItem jMenuItem = (javax.swing.JMenuItem)createPopupMenuComponent(menuSpec, command, menuContainer);
		// Only the constructors that take an int mnemonic replace the sentinel, so only they
		// enable one.
		if(_mnemonic != -99999)
			jMenuItem.setMnemonic(_mnemonic);
		if(_shortcut != null)
			jMenuItem.setAccelerator(_shortcut);
		return(jMenuItem);
	}

	/**
	 * Popup items get no mnemonic or accelerator.
	 */
	public java.awt.Component createPopupMenuComponent(String menuSpec, String command, CoreMenuContainer menuContainer) {
		javax.swing.JMenuItem jMenuItem = new javax.swing.JMenuItem(_text);
		jMenuItem.setName(menuSpec);
		jMenuItem.setActionCommand(command);
		// Each click makes a fresh event whose source is the container.
		jMenuItem.addActionListener(e -> menuContainer.postMenuItemEvt(menuSpec, new MenuItemChosenEvt(menuSpec, menuContainer)));
		return(jMenuItem);
	}
}
