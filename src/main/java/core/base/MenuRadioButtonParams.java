/*
 * Builds Swing radio-button menu items that may share a named button group per CoreMenuContainer,
 * and reports their clicks to that container. It reuses the check-box params for text, mnemonic,
 * shortcut and initial state, and adds an optional group name. Both creation methods look up or
 * create an RBButtonGroup in the static _buttonGroups table, keyed first by container and then by
 * group name, and add the new item to it. The group's lastSelectedMenuSpec lets the listener post
 * a deselect event for the previously clicked item before the state of the clicked one.
 */
package core.base;

import core.event.MenuItemChosenEvt;
import core.event.MenuItemDeselectedEvt;
import core.event.MenuItemEvt;
import core.event.MenuItemSelectedEvt;

import java.util.Hashtable;

import javax.swing.ButtonGroup;
import javax.swing.KeyStroke;

public class MenuRadioButtonParams extends MenuCheckBoxParams {

	/**
	 * The four constructors without a group name leave _sButtonGroup null, so items built from
	 * them join no group.
	 */
	public MenuRadioButtonParams(String displayedText, int order, boolean bInitiallyChecked) {

		super(displayedText, order, bInitiallyChecked);

	}

	public MenuRadioButtonParams(String displayedText, int order, KeyStroke shortCutKey, boolean bInitiallyChecked) {

		super(displayedText, order, shortCutKey, bInitiallyChecked);

	}

	public MenuRadioButtonParams(String displayedText, int order, int mnemonic, boolean bInitiallyChecked) {

		super(displayedText, order, mnemonic, bInitiallyChecked);

	}

	public MenuRadioButtonParams(String displayedText, int order, int mnemonic, KeyStroke shortCutKey, boolean bInitiallyChecked) {

		super(displayedText, order, mnemonic, shortCutKey, bInitiallyChecked);

	}

	public MenuRadioButtonParams(String displayedText, int order, boolean bInitiallyChecked, String sButtonGroup) {

		super(displayedText, order, bInitiallyChecked);
		_sButtonGroup = sButtonGroup;

	}

	public MenuRadioButtonParams(String displayedText, int order, KeyStroke shortCutKey, boolean bInitiallyChecked, String sButtonGroup) {

		super(displayedText, order, shortCutKey, bInitiallyChecked);
		_sButtonGroup = sButtonGroup;

	}

	public MenuRadioButtonParams(String displayedText, int order, int mnemonic, boolean bInitiallyChecked, String sButtonGroup) {

		super(displayedText, order, mnemonic, bInitiallyChecked);
		_sButtonGroup = sButtonGroup;

	}

	public MenuRadioButtonParams(String displayedText, int order, int mnemonic, KeyStroke shortCutKey, boolean bInitiallyChecked, String sButtonGroup) {

		super(displayedText, order, mnemonic, shortCutKey, bInitiallyChecked);
		_sButtonGroup = sButtonGroup;

	}

	public String getButtonGroup() {

		return(_sButtonGroup);

	}

	/**
	 * Group names match case-insensitively, and a null group equals only a null group; the rest
	 * comes from the superclass comparison.
	 */
	public boolean equals(MenuRadioButtonParams obj2) {

		return(super.equals(obj2) && ((_sButtonGroup == null && obj2.getButtonGroup() == null) || (_sButtonGroup != null && _sButtonGroup.equalsIgnoreCase(obj2.getButtonGroup()))));

	}

	public java.awt.Component createMenuComponent(String menuSpec, String command, CoreMenuContainer menuContainer) {

		javax.swing.JRadioButtonMenuItem jMenuItem = new MyRadioButtonMenuItem(_text);

		jMenuItem.setName(menuSpec);
		jMenuItem.setActionCommand(command);
		jMenuItem.setSelected(_bInitiallyChecked);
		// -99999 marks "no mnemonic"
		if(_mnemonic != -99999)
			jMenuItem.setMnemonic(_mnemonic);
		if(_shortcut != null && _shortcut instanceof javax.swing.KeyStroke)
			jMenuItem.setAccelerator(_shortcut);

		// Button groups are shared per menu container and group name
		if(_sButtonGroup != null) {
			RBButtonGroup bg = null;
			// Two-level lookup from container to a table of group names. Example: two params with
			// group "zoom" built for the same container share one group, so selecting one clears
			// the other; the same name under another container gets a separate group.
			Hashtable ht = (Hashtable)_buttonGroups.get(menuContainer);
			if(ht != null) {
				bg = (RBButtonGroup)ht.get(_sButtonGroup);
				if(bg == null) {
					bg = new RBButtonGroup();
					ht.put(_sButtonGroup, bg);
				}
			}
			else {
				bg = new RBButtonGroup();
				ht = new Hashtable(5);
				ht.put(_sButtonGroup, bg);
				_buttonGroups.put(menuContainer, ht);
			}
			// If the new item starts selected and the group already holds a selection,
			// ButtonGroup.add clears the new item's selection.
			bg.add(jMenuItem);
		}

		// This resolves to this class's own nested listener, which hides the check-box listener of
		// the same name.
		jMenuItem.addActionListener(new menuItemSelectionListener(menuContainer, menuSpec));

		return(jMenuItem);

	}

	/**
	 * Sets no mnemonic or accelerator, unlike createMenuComponent.
	 */
	public java.awt.Component createPopupMenuComponent(String menuSpec, String command, CoreMenuContainer menuContainer) {

		javax.swing.JRadioButtonMenuItem jMenuItem = new MyRadioButtonMenuItem(_text);

		jMenuItem.setName(menuSpec);
		jMenuItem.setActionCommand(command);
		jMenuItem.setSelected(_bInitiallyChecked);

		// Uses the same table, so popup and menu items built for the same container and group name
		// end up in one group.
		if(_sButtonGroup != null) {
			RBButtonGroup bg = null;
			Hashtable ht = (Hashtable)_buttonGroups.get(menuContainer);
			if(ht != null) {
				bg = (RBButtonGroup)ht.get(_sButtonGroup);
				if(bg == null) {
					bg = new RBButtonGroup();
					ht.put(_sButtonGroup, bg);
				}
			}
			else {
				bg = new RBButtonGroup();
				ht = new Hashtable(5);
				ht.put(_sButtonGroup, bg);
				_buttonGroups.put(menuContainer, ht);
			}
			bg.add(jMenuItem);
		}

		jMenuItem.addActionListener(new menuItemSelectionListener(menuContainer, menuSpec));

		return(jMenuItem);

	}

	protected String _sButtonGroup = null;
	/**
	 * Static, so groups are shared by every params instance; Hashtable synchronizes each get and
	 * put.
	 */
	protected static Hashtable _buttonGroups = new Hashtable(20);

	public class RBButtonGroup extends ButtonGroup {

		/**
		 * Spec of the item last clicked in this group; only the listener sets it, so it stays null
		 * until the first click, and the initially selected item gets no deselect event then.
		 */
		public String lastSelectedMenuSpec = null;

	}

	public class MyRadioButtonMenuItem extends javax.swing.JRadioButtonMenuItem {

		/**
		 * Keeps no separate state, so enabling or disabling does not change its selection, only
		 * whether getText shows the prefix.
		 */
		public MyRadioButtonMenuItem(String text) { super(text); }

		// On OS codes 1 and 5 the selected state is shown as a text prefix
		public String getText() {

			String base = super.getText();

			int os = core.util.SysUtils.currentOS();

			if(os == 1 || os == 5) {

				if(base == null)
					return(null);

				if(isSelected() && isEnabled()) {
					// Same scheme as the check-box item with a bullet prefix. Example: "Small",
					// selected and enabled, gets the bullet and a space in front, and a mnemonic
					// at index 0 moves to 2.
					if(!base.startsWith("\u2022 "))
						return("\u2022 " + base);
					else
						return(base);
				}
				else {
					// Removes the two-character bullet prefix when the item is not selected or is
					// disabled.
					if(base.startsWith("\u2022 "))
						return(base.substring(2));
					else
						return(base);
				}
			}
			else {
				return(base);
			}

		}

		// Shifts the mnemonic index past the text prefix added by getText()
		public int getDisplayedMnemonicIndex() {

			int idx = super.getDisplayedMnemonicIndex();
			int os = core.util.SysUtils.currentOS();

			if(os == 1 || os == 5) {

				if(idx < 0)
					return(idx);

				if(isSelected() && isEnabled()) {
					return(idx + 2);
				}
				else {
					return(idx);
				}
			}
			else {
				return(idx);
			}

		}

	}

	/**
	 * As an inner class it reads _sButtonGroup from the params object that created it, not from
	 * the clicked item.
	 */
	public class menuItemSelectionListener implements java.awt.event.ActionListener {

		protected CoreMenuContainer _menuContainer;
		protected String _menuSpec;

		public menuItemSelectionListener(CoreMenuContainer menuContainer, String menuSpec) { _menuContainer = menuContainer; _menuSpec = menuSpec; }

		public void actionPerformed(java.awt.event.ActionEvent event) {

			// Posting order per click is chosen, then the previous item's deselect, then this
			// item's state.
			MenuItemEvt mie = new MenuItemChosenEvt(_menuSpec, _menuContainer);
			_menuContainer.postMenuItemEvt(_menuSpec, mie);

			// Deselect the previously selected item of the same group
			if(_sButtonGroup != null) {
				RBButtonGroup bg = null;
				Hashtable ht = (Hashtable)_buttonGroups.get(_menuContainer);
				if(ht != null) {
					// The group is found only if this params object built an item for this same
					// container with a group name.
					bg = (RBButtonGroup)ht.get(_sButtonGroup);
					if(bg != null) {
						if(bg.lastSelectedMenuSpec != null) {
							mie = new MenuItemDeselectedEvt(bg.lastSelectedMenuSpec, _menuContainer);
							_menuContainer.postMenuItemEvt(bg.lastSelectedMenuSpec, mie);
						}
						// Recorded after the deselect is posted, so the next click in the group
						// reports this item as the one left.
						bg.lastSelectedMenuSpec = _menuSpec;
					}
				}
			}

			// Posts the state after the click: an item in a group stays selected when clicked again,
			// an item without a group toggles off.
			if(((javax.swing.AbstractButton)event.getSource()).isSelected())
				mie = new MenuItemSelectedEvt(_menuSpec, _menuContainer);
			else
				mie = new MenuItemDeselectedEvt(_menuSpec, _menuContainer);
			_menuContainer.postMenuItemEvt(_menuSpec, mie);

		}

	}

}
