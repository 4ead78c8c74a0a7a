/*
 * Drives CoreStarter through a module file written to a temporary folder. It loads the file,
 * creates and shows the windows, then creates and initializes the modules. The windows come first
 * because BasicMod.init looks its window up through the core.
 */
package core.util;

import static org.junit.jupiter.api.Assertions.*;

import core.base.CoreImp;
import core.base.CoreWnd;
import core.base.Module;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class CoreStarterTest
{
	/**
	 * Public and static, so its default constructor is public and reflection can call it without
	 * an outer instance.
	 */
	public static class ProbeWnd extends CoreWnd {}

	public static class ProbeMod implements Module {
		/**
		 * Static, so it keeps the core from the last init across tests.
		 */
		static CoreImp initCore;

		public void init(CoreImp core) {
			initCore = core;
		}
	}

	public static class FailingMod implements Module {
		public void init(CoreImp core) throws Exception {
			throw new Exception("init failed");
		}
	}

	@TempDir
	Path dir;

	private CoreStarter starterWith(String... lines) throws Exception {
		Path modules = dir.resolve("modules.xml");
		Files.write(modules, java.util.Arrays.asList(lines));
		CoreStarter starter = new CoreStarter();
		starter.loadModuleFile(modules.toString());
		starter.finalizeWndClassRegistration();
		return starter;
	}

	@Test
	void moduleFileMakesTheCoreCreateItsWindowAndModule() throws Exception {
		// The test expects three things: the trailing // text is ignored, the # line is skipped,
		// and a class that is neither a Module nor a CoreWnd is left out. Instantiating either of
		// the last two would throw.
		CoreStarter starter = starterWith("core.util.CoreStarterTest$ProbeWnd  // the window",
				"#core.util.CoreStarterTest$FailingMod", "java.lang.String", "core.util.CoreStarterTest$ProbeMod");
		starter.instantiateModules();
		CoreImp core = starter.getCoreImp();
		assertSame(core, ProbeMod.initCore);
		assertNull(core.getModule("core.util.CoreStarterTest$FailingMod"));
		CoreWnd wnd = core.getWnd("core.util.CoreStarterTest$ProbeWnd");
		assertTrue(wnd.isVisible());
		core.terminate();
		assertFalse(wnd.isDisplayable());
	}

	@Test
	void moduleInitFailureReachesTheCaller() throws Exception {
		CoreStarter starter = starterWith("core.util.CoreStarterTest$FailingMod");
		assertThrows(Exception.class, starter::instantiateModules);
	}

	@Test
	void mainLoadsAModuleFileNamedWithCapitals() throws Exception {
		Path modules = dir.resolve("MyModules.xml");
		Files.writeString(modules, "core.util.CoreStarterTest$ProbeMod\n");
		// Cleared first, so that only this run of main can set it.
		ProbeMod.initCore = null;
		System.setProperty("checkForMultipleAppInstances", "false");
		CoreStarter.main(new String[] {"-noredirect", modules.toString()});
		assertNotNull(ProbeMod.initCore);
	}
}
