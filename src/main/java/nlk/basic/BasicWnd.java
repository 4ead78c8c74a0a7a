package nlk.basic;

import core.base.CoreWnd;

import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

/**
 * The main window: a tab for each opened file, showing its text read-only.
 */
public class BasicWnd extends CoreWnd
{
	private JTabbedPane _tabs = new JTabbedPane();

	public BasicWnd() {
		super("CmapTools");
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		getContentPane().add(_tabs);
		setSize(800, 600);
		setLocationRelativeTo(null);
	}

	/**
	 * Adds a tab holding the text area; call on the Swing thread.
	 */
	public void addDocument(String name, JTextArea textArea) {
		_tabs.addTab(name, new JScrollPane(textArea));
		_tabs.setSelectedIndex(_tabs.getTabCount() - 1);
	}
}
