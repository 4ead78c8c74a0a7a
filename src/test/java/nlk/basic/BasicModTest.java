/*
 * Starts the program once for all tests and sends it files three ways: over a socket, through a
 * second JVM and through OSFileLauncher. Each test then polls the main window's tab titles until
 * the expected files show.
 */
package nlk.basic;

import static org.junit.jupiter.api.Assertions.*;

import core.util.CoreStarter;
import core.util.os.OSFileLauncher;

import java.awt.Frame;
import java.io.File;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The program, started once with the packaged modules.xml, and the requests it receives.
 */
class BasicModTest
{
	/**
	 * Static, so the files of every test share one folder.
	 */
	@TempDir
	static Path dir;

	private static BasicWnd wnd;

	private static String file(String name) throws Exception {
		return Files.writeString(dir.resolve(name), "text of " + name).toString();
	}

	@BeforeAll
	static void startProgram() throws Exception {
		// True only for this start; with the check on, the listener keeps running and takes the
		// requests the tests send.
		System.setProperty("checkForMultipleAppInstances", "true");
		CoreStarter.main(new String[] {"-noredirect", file("start #1.cmap")});
		System.setProperty("checkForMultipleAppInstances", "false");
		// Frames disposed earlier in the same JVM remain in getFrames, so only a displayable
		// BasicWnd is taken.
		for (Frame frame : Frame.getFrames())
			if (frame instanceof BasicWnd && frame.isDisplayable())
				wnd = (BasicWnd)frame;
	}

	private static List<String> tabs() throws Exception {
		List<String> titles = new ArrayList<>();
		// Read on the Swing thread, where addDocument adds tabs through invokeLater; component 0
		// is the JTabbedPane that BasicWnd adds.
		SwingUtilities.invokeAndWait(() -> {
			JTabbedPane tabs = (JTabbedPane)wnd.getContentPane().getComponent(0);
			for (int i = 0; i < tabs.getTabCount(); i++)
				titles.add(tabs.getTitleAt(i));
		});
		return titles;
	}

	private static void awaitTabs(String... names) throws Exception {
		// Polls for up to 20 seconds, 200 times 100 ms. containsAll is used because tabs from
		// other tests stay open in the shared window.
		for (int i = 0; i < 200 && !tabs().containsAll(List.of(names)); i++)
			Thread.sleep(100);
		assertTrue(tabs().containsAll(List.of(names)), tabs().toString());
	}

	private static void send(String... request) throws Exception {
		try (Socket socket = new Socket("localhost", 4450)) {
			// A request is one serialized String array: a command such as -open, then its
			// argument.
			new ObjectOutputStream(socket.getOutputStream()).writeObject(request);
		}
	}

	@Test
	void filesNamedOnTheCommandLineOpenAfterStartUp() throws Exception {
		awaitTabs("start #1.cmap");
	}

	@Test
	void openRequestOpensTheFileAndAnUnreadableUrlNothing() throws Exception {
		int before = tabs().size();
		// The missing file makes openFile log and return null, so only open.cmap should add a tab.
		send("-open", OSFileLauncher.filePathToUrlString(dir.resolve("missing.cmap").toString()));
		send("-open", OSFileLauncher.filePathToUrlString(file("open.cmap")));
		awaitTabs("open.cmap");
		assertEquals(before + 1, tabs().size());
	}

	@Test
	void secondStartHandsBothFilesToTheRunningProgram() throws Exception {
		Process second = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").toString(),
				"-cp", System.getProperty("java.class.path"), "-Duser.home=" + System.getProperty("user.home"),
				"core.util.CoreStarter", "-noredirect", file("second 1.cmap"), file("second 2.cmap"))
				.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		assertTrue(second.waitFor(60, TimeUnit.SECONDS));
		assertEquals(0, second.exitValue());
		awaitTabs("second 1.cmap", "second 2.cmap");
	}

	@Test
	void launcherArgumentsAllOpenInTheRunningProgram() throws Exception {
		new OSFileLauncher().sendFileToApp(new String[] {file("launched 1.cmap"), file("launched 2.cmap")});
		awaitTabs("launched 1.cmap", "launched 2.cmap");
	}
}
