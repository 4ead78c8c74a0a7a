/*
 * Shows a warning whose texts come from the MultipleInstancesDialog bundle, then always answers
 * false.
 */
package nlk.basic;

import core.util.I18N;
import core.util.MultipleAppInstanceHandler;

import javax.swing.JOptionPane;

/**
 * Warns that another instance is running and keeps this one from running.
 */
public class MultipleAppInstanceHandlerImpl implements MultipleAppInstanceHandler
{
	public boolean checkIfMultipleInstancesShouldBeAllowed() {
		// A missing bundle or key, or a headless display, is swallowed, and the answer stays
		// false.
		try {
			I18N i18n = new I18N("nlk.basic.encodings.MultipleInstancesDialog");
			JOptionPane.showMessageDialog(
					null,
					i18n.getString("Multiple_Instances_Dialog_Message"),
					i18n.getString("Multiple_Instances_Dialog_Title"),
					JOptionPane.WARNING_MESSAGE
			);
		} catch (Throwable ignored) {}
		return false;
	}
}
