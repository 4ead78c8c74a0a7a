/*
 * Builds Swing check-box menu items from stored display settings and reports their clicks to a
 * CoreMenuContainer. createMenuComponent and createPopupMenuComponent each make a
 * MyCheckBoxMenuItem, give it a name, a command and an initial check state, and attach a
 * menuItemSelectionListener bound to the same container and menu spec. The item keeps its own copy
 * of the chosen state, so disabling it shows it unchecked and enabling it brings the choice back.
 * On OS codes 1 and 5 it draws that state as a text prefix. Each click posts a chosen event
 * followed by a selected or deselected event.
 */
package core.base;

import core.event.MenuItemChosenEvt;
import core.event.MenuItemDeselectedEvt;
import core.event.MenuItemEvt;
import core.event.MenuItemSelectedEvt;

import javax.swing.KeyStroke;

public class MenuCheckBoxParams extends MenuItemParams {

	/**
	 * Check state applied to every component built from these params; each constructor stores it
	 * after the superclass has set text, order, mnemonic and shortcut.
	 */
	protected boolean _bInitiallyChecked;

	public MenuCheckBoxParams(String displayedText, int order, boolean bInitiallyChecked) {

		super(displayedText, order);
		_bInitiallyChecked = bInitiallyChecked;

	}

	public MenuCheckBoxParams(String displayedText, int order, KeyStroke shortCutKey, boolean bInitiallyChecked) {

		super(displayedText, order, shortCutKey);
		_bInitiallyChecked = bInitiallyChecked;

	}

	public MenuCheckBoxParams(String displayedText, int order, int mnemonic, boolean bInitiallyChecked) {

		super(displayedText, order, mnemonic);
		_bInitiallyChecked = bInitiallyChecked;

	}

	public MenuCheckBoxParams(String displayedText, int order, int mnemonic, KeyStroke shortCutKey, boolean bInitiallyChecked) {

		super(displayedText, order, mnemonic, shortCutKey);
		_bInitiallyChecked = bInitiallyChecked;

	}

	/**
	 * The initial check state takes no part in the comparison; the result is whatever the
	 * superclass comparison gives.
	 */
	public boolean equals(MenuCheckBoxParams obj2) {

		return(super.equals(obj2));

	}

	public java.awt.Component createMenuComponent(String menuSpec, String command, CoreMenuContainer menuContainer) {

		javax.swing.JCheckBoxMenuItem jMenuItem = new MyCheckBoxMenuItem(_text);

		jMenuItem.setName(menuSpec);
		jMenuItem.setActionCommand(command);
		jMenuItem.setSelected(_bInitiallyChecked);
		// -99999 marks "no mnemonic"
		if(_mnemonic != -99999)
			jMenuItem.setMnemonic(_mnemonic);
		if(_shortcut != null && _shortcut instanceof javax.swing.KeyStroke)
			jMenuItem.setAccelerator(_shortcut);
		jMenuItem.addActionListener(new menuItemSelectionListener(menuContainer, menuSpec));

		return(jMenuItem);

	}

	/**
	 * Sets the same name, command, state and listener as createMenuComponent, but no mnemonic or
	 * accelerator.
	 */
	public java.awt.Component createPopupMenuComponent(String menuSpec, String command, CoreMenuContainer menuContainer) {

		javax.swing.JCheckBoxMenuItem jMenuItem = new MyCheckBoxMenuItem(_text);

		jMenuItem.setName(menuSpec);
		jMenuItem.setActionCommand(command);
		jMenuItem.setSelected(_bInitiallyChecked);
		jMenuItem.addActionListener(new menuItemSelectionListener(menuContainer, menuSpec));

		return(jMenuItem);

	}

	public class MyCheckBoxMenuItem extends javax.swing.JCheckBoxMenuItem {

		public MyCheckBoxMenuItem(String text) {

			super(text);
			// Keeps _bSelected in step with clicks, so a later setEnabled(true) restores the state
			// the user last chose; the model cleared by disabling leaves it as it was.
			addItemListener(new java.awt.event.ItemListener() { public void itemStateChanged(java.awt.event.ItemEvent e) { if(isEnabled()) _bSelected = e.getStateChange() == java.awt.event.ItemEvent.SELECTED; } });

		}

		/**
		 * Last state requested by code or chosen by the user while the item was enabled; it
		 * survives disabling, even though the model itself is cleared.
		 */
		public boolean _bSelected = false;

		public void setSelected(boolean bSelected) {

			_bSelected = bSelected;
			// The model is checked only while the item is enabled, so a disabled item always shows
			// unchecked while _bSelected still records the request.
			super.setSelected(isEnabled() && _bSelected);

		}

		public boolean isSelected() {

			// Reads the model when one is present, so a disabled item reports false even when
			// _bSelected is true; _bSelected is used only when no model is set.
			if(getModel() != null)
				return(getModel().isSelected());
			return(_bSelected);

		}

		public void setEnabled(boolean bEnabled) {

			// super.setEnabled runs first so the item listener sees the new enabled flag and
			// ignores the following model clear. Example: setSelected(true) then setEnabled(false)
			// leaves the model false and _bSelected true; setEnabled(true) sets the model back to
			// true.
			super.setEnabled(bEnabled);
			super.setSelected(bEnabled && _bSelected);

		}

		// On OS codes 1 and 5 the checked state is shown as a text prefix
		public String getText() {

			String base = super.getText();

			int os = core.util.SysUtils.currentOS();

			if(os == 1 || os == 5) {

				if(base == null)
					return(null);

				if(isSelected() && isEnabled()) {
					// Example: text "Bold", checked and enabled, becomes the check mark, a space,
					// then "Bold"; the startsWith test keeps an existing prefix from being
					// doubled.
					if(!base.startsWith("\u2713 "))
						return("\u2713 " + base);
					else
						return(base);
				}
				else {
					// substring(2) drops the two-character prefix (mark and space) once the item
					// is unchecked or disabled.
					if(base.startsWith("\u2713 "))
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
					// Example: a mnemonic on the "B" of "Bold" has index 0, which moves to 2 while
					// the prefix is shown.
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

	public class menuItemSelectionListener implements java.awt.event.ActionListener {

		protected CoreMenuContainer _menuContainer;
		protected String _menuSpec;

		public menuItemSelectionListener(CoreMenuContainer menuContainer, String menuSpec) { _menuContainer = menuContainer; _menuSpec = menuSpec; }

		public void actionPerformed(java.awt.event.ActionEvent event) {

			// The chosen event is always posted first, so receivers see it before the state event
			// of the same click.
			MenuItemEvt mie = new MenuItemChosenEvt(_menuSpec, _menuContainer);
			_menuContainer.postMenuItemEvt(_menuSpec, mie);

			javax.swing.JCheckBoxMenuItem mi = (javax.swing.JCheckBoxMenuItem)event.getSource();
			// getState gives the state after Swing has toggled the item for this click.
			boolean checked = mi.getState();
			if(checked)
				mie = new MenuItemSelectedEvt(_menuSpec, _menuContainer);
			else
				mie = new MenuItemDeselectedEvt(_menuSpec, _menuContainer);

			_menuContainer.postMenuItemEvt(_menuSpec, mie);

		}

	}

}
