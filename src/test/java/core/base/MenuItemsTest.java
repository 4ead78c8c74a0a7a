/*
 * Checks the events that check-box and radio menu items post through a CoreWnd. A property change
 * listener on the window records each MenuItemEvt as its class name and the property name, which
 * CoreWnd sets to the menu spec. Each test can then compare the exact order of the posts.
 */
package core.base;

import static org.junit.jupiter.api.Assertions.*;

import core.event.MenuItemEvt;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuItem;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class MenuItemsTest
{
	/**
	 * JUnit creates a new instance for each test, so every test starts with an empty list and its
	 * own window, which is disposed afterwards.
	 */
	private final List<String> events = new ArrayList<>();
	private final CoreWnd wnd = new CoreWnd("menus");

	MenuItemsTest() {
		wnd.addPropertyChangeListener(e -> {
			if (e.getNewValue() instanceof MenuItemEvt)
				events.add(e.getNewValue().getClass().getSimpleName() + " " + e.getPropertyName());
		});
	}

	@AfterEach
	void dispose() {
		wnd.dispose();
	}

	@Test
	void checkBoxClicksPostChosenThenSelectedOrDeselected() {
		JMenuItem grid = (JMenuItem)new MenuCheckBoxParams("Grid", 1, false).createMenuComponent("View/Grid", "grid", wnd);
		grid.doClick(0);
		assertEquals(List.of("MenuItemChosenEvt View/Grid", "MenuItemSelectedEvt View/Grid"), events);
		events.clear();
		grid.doClick(0);
		assertEquals(List.of("MenuItemChosenEvt View/Grid", "MenuItemDeselectedEvt View/Grid"), events);
	}

	@Test
	void checkBoxKeepsItsCheckWhenDisabledAndEnabledAgain() {
		JMenuItem grid = (JMenuItem)new MenuCheckBoxParams("Grid", 1, true).createMenuComponent("View/Grid", "grid", wnd);
		// Disabling shows the item unchecked, and enabling brings back its stored true state.
		grid.setEnabled(false);
		assertFalse(grid.isSelected());
		grid.setEnabled(true);
		assertTrue(grid.isSelected());
	}

	@Test
	void radioWithoutGroupPostsDeselectedWhenClickedOff() {
		JMenuItem snap = (JMenuItem)new MenuRadioButtonParams("Snap", 1, true, null).createMenuComponent("View/Snap", "snap", wnd);
		snap.doClick(0);
		assertFalse(snap.isSelected());
		assertEquals(List.of("MenuItemChosenEvt View/Snap", "MenuItemDeselectedEvt View/Snap"), events);
	}

	@Test
	void radioClickDeselectsTheOtherItemOfItsGroup() {
		JMenuItem small = (JMenuItem)new MenuRadioButtonParams("Small", 1, true, "Size").createMenuComponent("View/Small", "small", wnd);
		// Built as a popup item, yet it still shares the Size group with the menu item above.
		JMenuItem large = (JMenuItem)new MenuRadioButtonParams("Large", 2, false, "Size").createPopupMenuComponent("View/Large", "large", wnd);
		small.doClick(0);
		events.clear();
		large.doClick(0);
		assertEquals(List.of("MenuItemChosenEvt View/Large", "MenuItemDeselectedEvt View/Small", "MenuItemSelectedEvt View/Large"), events);
		assertFalse(small.isSelected());
		assertTrue(large.isSelected());
	}
}
