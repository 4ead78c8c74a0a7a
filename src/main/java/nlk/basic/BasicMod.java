package nlk.basic;

import core.base.CoreImp;
import core.base.Module;
import core.util.SysUtils;
import core.util.os.OSFileHandler;
import core.util.os.OSFileLauncher;
import core.util.os.OSFileListener;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * The main module: opens, prints and closes for the operating system's requests.
 */
public class BasicMod implements Module, OSFileHandler
{
	private CoreImp _core;
	private BasicWnd _wnd;
	private OSFileListener _listener;

	public void init(CoreImp core) throws Exception {
		_core = core;
		_wnd = (BasicWnd)core.getWnd("nlk.basic.BasicWnd");
		_listener = new OSFileListener(SysUtils.getWorkingDirectory(OSFileLauncher.WORKING_DIRECTORY_APP_NAME) + File.separator + ".cmaptools.lock", this);
		_listener.start();
	}

	/**
	 * Reads a URL of the form filePathToUrlString makes and shows the file in the main window.
	 * @return The text area shown, or null when the URL could not be read.
	 */
	private JTextArea openFile(String url) {
		String path = url;
		if (path.startsWith("file:")) {
			path = path.substring("file:".length()).replaceFirst("^/+", "").replaceAll("%23", "#");
			// a Windows path keeps its drive letter, others start at the root
			if (!path.matches("[A-Za-z]:.*"))
				path = "/" + path;
		}
		File file = new File(path);
		try {
			JTextArea textArea = new JTextArea(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
			textArea.setEditable(false);
			SwingUtilities.invokeLater(() -> _wnd.addDocument(file.getName(), textArea));
			System.out.println("BasicMod::openFile: opened " + file);
			return textArea;
		} catch (Exception e) {
			System.out.println("BasicMod::openFile: *** ERROR could not read " + url + ": " + e);
			return null;
		}
	}

	public void handleOpenFile(String url) {
		openFile(url);
	}

	public void handlePrintFile(String url) {
		JTextArea textArea = openFile(url);
		if (textArea == null)
			return;
		try {
			boolean printed = textArea.print(null, null, false, null, null, false);
			System.out.println("BasicMod::handlePrintFile: " + (printed ? "printed " : "printing cancelled: ") + url);
		} catch (Exception e) {
			System.out.println("BasicMod::handlePrintFile: *** ERROR could not print " + url + ": " + e);
		}
	}

	public void handleAbout() {
		SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(_wnd, "CmapTools", "About CmapTools", JOptionPane.INFORMATION_MESSAGE));
	}

	public boolean handleExit() {
		_core.terminate();
		return true;
	}
}
