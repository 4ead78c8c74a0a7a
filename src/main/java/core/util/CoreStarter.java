package core.util;

import core.base.CoreImp;
import core.base.CoreWnd;
import core.exception.ImageNotFoundXcp;

import edu.uwf.utils.Exiting;
import edu.uwf.utils.logger.LogAdmin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import nlk.util.LegacyVersionChecker;

import us.ihmc.swing.SafeJFrame;

/**
 * This is the startup code for CmapTools.
 */
public class CoreStarter
{
    /**
     * Store assistive technologies disabled due to ClassNotFoundException.
     * Will be displayed to the user after the UI initializes.
     */
    private static java.util.List<String> _disabledAssistiveTechnologies = new ArrayList<>();

	// Platform-specific UI setup (4: macOS, 3: Linux)
	static {
		if (SysUtils.currentOS() == 4)
		{
			System.setProperty("apple.laf.useScreenMenuBar", "true");
			System.setProperty("apple.awt.application.name", "CmapTools");
			System.setProperty("apple.awt.application.appearance", "system");
			System.setProperty("com.apple.mrj.application.apple.menu.about.name", "CmapTools");
		}
		else if (SysUtils.currentOS() == 3)
		{
			LinuxHiDpiDetector.configureHiDpi();
		}
	}

	/**
	 * Constructor.
	 */
	public CoreStarter() {
        System.out.println("CoreStarter: Initializing the Core.");
		_core = new CoreImp();
	}

	/**
	 * Load a module file and load each of the classes listed in the file.
	 * @param xmlFile The modules.xml file to read.
	 */
	protected void loadModuleFile(String xmlFile) {
		String funcname = "CoreStarter::loadModuleFile: ";
		System.out.println(funcname + "xmlFile == " + xmlFile);
		try {
			// locate the packaged module file
			File f = SysUtils.locatePackagedFile(xmlFile);

			BufferedReader br = new BufferedReader(new FileReader(f));
			if (br == null) {
				System.out.println(funcname + "Could not read the xmlFile " + xmlFile);
				return;
			}
			String className;
			while ((className=br.readLine()) != null) {
				// For example, "a.b.FooMod  // note" becomes "a.b.FooMod". A line that becomes
				// empty is passed on and ignored by loadClass.
				className=className.replaceAll("\\/\\/.*","").trim(); // strip // comments and surrounding whitespace
				loadClass(className);
			}
			br.close();
		} catch (FileNotFoundException e) {
			System.out.println(funcname+"*** ERROR loadModuleFile: Could not open file "+xmlFile);
		} catch (IOException e) {
			System.out.println(funcname+"*** ERROR loadModuleFile: I/O exception error occurred when reading "+xmlFile);
		} catch (Exception e) {
			System.out.println(funcname+"*** ERROR loadModuleFile: exception  occurred when reading "+xmlFile);
			e.printStackTrace();
		}

		System.out.println(funcname+"********** Done with loadModuleFile");
	}



	/**
	 * Load a .jar or .zip file and load each class contained in it.
	 * @param zipfile The .zip or .jar file to read.
	 */
	protected void loadZipFile(String zipfile) {
		String funcname = "CoreStarter::loadZipFile: ";
		System.out.println(funcname + "zipfile ==  " + zipfile);

		try {
			InputStream inputStream = new FileInputStream(zipfile);
			ZipInputStream zipInputStream = new ZipInputStream(inputStream);
			ZipEntry zipEntry;

			while ((zipEntry = zipInputStream.getNextEntry()) != null) {
				String entry = zipEntry.getName();
				if (!entry.endsWith(".class")) {
					continue;
				}

				// The entry path becomes a class name. For example, "a/b/C.class" becomes "a.b.C".
				// Inner classes such as "C$D" are also passed on, but are kept only if they end in
				// Mod or Wnd.
				String className = entry.substring(0, entry.indexOf(".class"));
				className = className.replaceAll("\\/", ".");

				loadClass(className);
				zipInputStream.closeEntry();
            }
			zipInputStream.close();
        } catch (FileNotFoundException e) {
			System.out.println(funcname+"*** ERROR loadZipFile: Could not open file "+zipfile);
		} catch (IOException e) {
			System.out.println(funcname+"*** ERROR loadZipFile: I/O exception error occurred when reading "+zipfile);
		} catch (Exception e) {
			System.out.println(funcname+"*** ERROR loadZipFile: exception  occurred when reading "+zipfile);
			e.printStackTrace();
		}

		System.out.println(funcname+"********** Done with loadZipFile");
	}

	/**
	 * Add a CoreWnd subclass to the UI system.
	 */
	protected void addCoreWndClass(Class classObject) {
		_core.addCoreWndClass(classObject);
	}


	/**
	 * Finalize WndClass Registration.
	 */
	protected void finalizeWndClassRegistration() {
		_core.finalizeWndClassRegistration();
	}

	/**
	 * Instantiate the modules that were registered with addModuleClass.
	 */
	protected void instantiateModules() throws Exception {
		_core.instantiateModules();
	}

	private void setTrace(boolean trace) {
		_core.setTrace(trace);
	}

	/**
	 * The core starter session startup frame.
	 */
	private static SafeJFrame _startupFrame;

	/**
	 * Return the startup frame.
	 * @return The startup frame <code>SafeJFrame</code> or null.
	 */
	public static JFrame getStartupFrame() {
		return _startupFrame;
	}

	/**
	 * Return the core object.
	 * @return The Core object.
	 */
	protected CoreImp getCoreImp()
	{
		return _core;
	}

	/**
	 * The one core object.
	 */
	private CoreImp _core;

	/**
	 * Files to be opened once the application is fully initialized
	 */
	private static final java.util.List<String> _initialFilesToOpen = new java.util.concurrent.CopyOnWriteArrayList<>();

	private static volatile boolean _startupComplete = false;
	private static final Object _startupLock = new Object();

	protected void loadClass(String className) {
		Class classObject;

		// Lines starting with "#" are treated as comments. The CoreWnd base class itself is
		// excluded from registration.
		if ((className.endsWith("CoreWnd")) || (className.startsWith("#")))
		{
			return;
		}

		// Only names ending in "Mod" or "Wnd" are loaded. Any other class in a jar, or any other
		// line in a module file, is ignored, blank lines included.
		if (className.endsWith("Mod") || className.endsWith("Wnd"))
		{
			classObject = null;

			try
			{
				// The class is loaded and possibly initialized.
				classObject = Class.forName(className);
			}
			catch (Throwable xcp)
			{
				System.out.println("An exception occurred calling Class.forName (" + className + "):");
				xcp.printStackTrace();
				return;
			}

			if (core.base.Module.class.isAssignableFrom(classObject))
			{
				// Save it for later initialization
				try
				{
					_core.addModuleClass(classObject);
				}
				catch (Throwable t)
				{
					t.printStackTrace();
					// Failing to register a module is fatal, unlike a failed load, which only
					// skips that class.
					Exiting.exitWithMessage( "CoreStarter::loadZipFile: exiting.");
				}
			}
			else if (CoreWnd.class.isAssignableFrom(classObject))
			{
				// Add it to the UI startup class list
				_core.addCoreWndClass(classObject);
			}
		}
	}

	private static void sanitizeAssistiveTechnologies() {
		try {
			String atProp = System.getProperty("javax.accessibility.assistive_technologies");
			// An explicit system property takes precedence. The properties file in the user's home
			// directory is read only when that property is unset.
			if (atProp == null) {
				String userHome = System.getProperty("user.home");
				if (userHome != null) {
					java.io.File propsFile = new java.io.File(userHome, ".accessibility.properties");
					if (propsFile.exists() && propsFile.isFile()) {
						java.util.Properties p = new java.util.Properties();
						try (java.io.FileInputStream fis = new java.io.FileInputStream(propsFile)) {
							p.load(fis);
						} catch (Exception ignored) {}
						atProp = p.getProperty("assistive_technologies");
					}
				}
			}

			if (atProp != null && !atProp.trim().isEmpty()) {
				String[] classNames = atProp.split(",");
				boolean allLoadable = true;
				for (String cName : classNames) {
					String trimmed = cName.trim();
					if (!trimmed.isEmpty()) {
						try {
							// The class is loaded with initialize=false, so the check only tests
							// presence on the system class loader and runs no static initializers.
							Class.forName(trimmed, false, ClassLoader.getSystemClassLoader());
						} catch (Throwable t) {
							// Catch all Throwables (Error subclasses like NoClassDefFoundError too)
							allLoadable = false;
							_disabledAssistiveTechnologies.add(trimmed);
							System.err.println("CoreStarter: Assistive technology class '" + trimmed + "' not found on classpath: " + t.getMessage());
						}
					}
				}
				if (!allLoadable) {
					System.err.println("CoreStarter: Disabling unresolvable assistive_technologies to prevent fatal AWTError during startup.");
					// Any single unloadable entry disables the whole list by setting the property
					// to an empty string, including entries that did load. The names of the failed
					// classes are shown to the user later in main.
					System.setProperty("javax.accessibility.assistive_technologies", "");
				}
			}
		} catch (Throwable t) {
			// Never let sanitization itself crash the application
			t.printStackTrace();
		}
	}

	private static void writeStartupCrashLog(Throwable t) {

		File crashFile = null;
		try {
			String userHome = System.getProperty("user.home");
			crashFile = userHome != null
					? new File(userHome, ".cmaptools_startup_error.log")
					: new File("cmaptools_startup_error.log");

			// The log is opened in append mode, so repeated failures accumulate in one file
			// instead of overwriting earlier reports.
			try (java.io.PrintWriter pw = new java.io.PrintWriter(new java.io.FileWriter(crashFile, true))) {
				pw.println("=== CmapTools Startup Error at " + new java.util.Date() + " ===");
				pw.println("Java Version: " + System.getProperty("java.version")
						+ " (" + System.getProperty("java.vendor") + ")");
				pw.println("OS: " + System.getProperty("os.name")
						+ " " + System.getProperty("os.version")
						+ " (" + System.getProperty("os.arch") + ")");
				t.printStackTrace(pw);
				pw.println();
			}
			System.err.println("CoreStarter: Wrote startup crash log to " + crashFile.getAbsolutePath());
		} catch (Throwable ignored) {}

		try {
			// Show user-visible JOptionPane unless headless
			if (!java.awt.GraphicsEnvironment.isHeadless()) {
				// crashFile stays null only if reading user.home itself threw. The dialog then
				// names a generic label instead of a path.
				String logPath = crashFile != null ? crashFile.getAbsolutePath() : "startup error log";
				JOptionPane.showMessageDialog(
						null,
						"An error occurred while starting CmapTools:\n\n"
								+ t.toString()
								+ "\n\nDetails have been written to:\n"
								+ logPath,
						"CmapTools Startup Error",
						JOptionPane.ERROR_MESSAGE
				);
			}
		} catch (Throwable ignored) {}
	}




	/**
	 * This is the main start function for the application.
	 * @param args The java command line arguments.
	 */
	public static void main(String[] args) {
		try {
			// This must run before any AWT or Swing class is touched. An unloadable class in
			// assistive_technologies makes toolkit initialization fail, so the property is cleared
			// beforehand.
			sanitizeAssistiveTechnologies();

			Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler()
			{
				@Override
				public void uncaughtException(Thread t, Throwable e)
				{
					// A NullPointerException is dropped silently only when some frame belongs to
					// sun.awt.windows.WInputMethod. Every other uncaught exception, on any thread
					// and even after startup, is printed and also written to the crash log with a
					// dialog.
					if( e instanceof NullPointerException )
					{
						StackTraceElement[] st = e.getStackTrace();
						if( st!= null && st.length > 0 )
						{
							for( StackTraceElement elem : st )
							{
								if( elem.getClassName() != null && elem.getClassName().startsWith("sun.awt.windows.WInputMethod"))
								{
									System.out.println("Suppressed sun.awt.windows.WInputMethod NullPointerException in AWT thread.");
									return;
								}
							}
						}
					}
					System.err.print( "Exception in thread "+"\""+t.getName()+"\" ");
					e.printStackTrace(System.err);
					writeStartupCrashLog(e);
				}
			});

			int numArgs = args.length;

			Splash splash = null;
			URL url = null;
			boolean redirectOutput = true;
			boolean establishDebugLogging = false;
			String redirectOutputFilename ="screen.out";

			int i;
			for (i = 0; i < numArgs; i++)
			{
				if (args[i].equalsIgnoreCase("-noredirect"))
					redirectOutput = false;
				else if (args[i].equalsIgnoreCase("-redirect"))
				{
					redirectOutput = true;
					// A filename is taken only when the next argument exists and does not start
					// with '-'. Otherwise the default "screen.out" is kept. Note that an empty
					// next argument would throw at charAt(0).
					if (i + 1 < numArgs && args[i+1].charAt(0) != '-')
						redirectOutputFilename = args[++i];
				}
				else if (args[i].equalsIgnoreCase("-d"))
					establishDebugLogging = true;
			}
			if (redirectOutput)
			{
				java.io.PrintStream redirectStream = new java.io.PrintStream(new java.io.FileOutputStream(redirectOutputFilename), true);
				System.setOut(redirectStream);
				System.setErr(redirectStream);
			}
			try
			{
				LogAdmin.getLogAdmin( "cmaptools.cfg" );
			}
			catch ( Exception e )
			{
				System.out.println( "!!!!!!! ERROR THE LOGS COULD NOT BEEN INITIALIZED !!!!!!!!!!! " );
				e.printStackTrace();
			}
			System.out.println( "\n--------- CMap Tools: Logging started on " + (new Date()).toString() + " --------\n");

			cleanupLegacyCmapToolsFiles();
			
			checkEarlySingleInstance(args);

			CoreStarter coreStarter = new CoreStarter();

			//put up startup frame
			I18N i18N = new I18N("core.util.encodings.CoreStarter");

			_startupFrame = new SafeJFrame(i18N.getString("startingApplication"));
			_startupFrame.setUndecorated( true );
			// Set the location of the frame centered in the primary screen
			java.awt.Rectangle dsb = SysUtils.getDefaultScreenUsableBounds();
			// These give the center of the usable bounds, rounding up. For example, x=0 and
			// width=1921 give cx=961. setLocation places the frame's top-left corner there, not
			// its center.
			int cx = dsb.x + (dsb.width + 1) / 2;
			int cy = dsb.y + (dsb.height + 1) / 2;
			_startupFrame.setLocation(cx, cy);

			try
			{
				ImageIcon icon = ImageLoader.getImageAsImageIcon(coreStarter, "applicationIcon.gif");
				_startupFrame.setIconImage(icon.getImage());
			}
			catch (ImageNotFoundXcp ix)
			{
				ix.printStackTrace();
			}

			_startupFrame.setVisible(true);

			// check first for a custom splash screen path from a system property
			String customSplash = System.getProperty("cmap.splash");

			// COE edition detection from arguments or system properties
			boolean isCoe = false;
			for (int a = 0; a < numArgs; a++) {
				// Any argument containing "coe" anywhere, in any case, enables the COE splash. An
				// argument such as a file path that happens to contain those letters also triggers
				// it.
				if (args[a] != null && args[a].toLowerCase().contains("coe")) {
					isCoe = true;
					break;
				}
			}
			if (System.getProperty("cmap.coe", "false").equalsIgnoreCase("true") ||
			    System.getProperty("coe", "false").equalsIgnoreCase("true")) {
				isCoe = true;
			}

			// Splash lookup order: the custom path as a file, then as a class-relative resource,
			// then as a classloader resource. Next come the COE images, if applicable, then
			// splash.jpg in the working directory, and finally splash.jpg on the classpath. The
			// first hit wins.
			if (customSplash != null && !customSplash.trim().isEmpty()) {
				// try several ways to resolve the provided resource path
				File splashFile = new File(customSplash.trim());
				if (splashFile.exists()) {
					try { url = splashFile.toURI().toURL(); } catch (Exception ignore) {}
				}

				if (url == null) {
					url = CoreStarter.class.getResource(customSplash.trim());
				}

				if (url == null) {
					url = CoreStarter.class.getClassLoader().getResource(customSplash.trim());
				}
			}

			// If not found, check if it's a COE environment and prefer coesplash.jpg
			if (url == null && isCoe) {
				// First check the working directory
				File coeSplashFile = new File("coesplash.jpg");
				if (!coeSplashFile.exists()) {
					// coesplash.jpg in the working directory takes precedence over rkfsplash.jpg.
					// The classpath is searched only if neither file exists.
					coeSplashFile = new File("rkfsplash.jpg");
				}
				if (coeSplashFile.exists()) {
					try { url = coeSplashFile.toURI().toURL(); } catch (Exception ignore) {}
				}

				// Then check classpath for resource
				if (url == null) {
					url = CoreStarter.class.getResource("coesplash.jpg");
				}
				if (url == null) {
					url = CoreStarter.class.getResource("rkfsplash.jpg");
				}
				if (url == null) {
					url = CoreStarter.class.getClassLoader().getResource("core/util/coesplash.jpg");
				}
				if (url == null) {
					url = CoreStarter.class.getClassLoader().getResource("core/util/rkfsplash.jpg");
				}
			}

			// prefer a `splash.jpg` in the current working directory
			if (url == null) {
				File splashFile = new File("splash.jpg");
				if (splashFile.exists()) {
					try { url = splashFile.toURI().toURL(); } catch (Exception ignore) {}
				}
			}

			// finally check classpath resource
			if (url == null) {
				url = CoreStarter.class.getResource("splash.jpg");
			}

			System.out.println("url == " + url);

			if (url != null) {
				splash = new Splash(url);
				// wait for the image to load before doing any more work
				do {
					try {
						Thread.sleep(10);
					} catch (Exception ex) {}
				} while (!splash.isImageLoaded());
			} else {
				System.out.println("Could not find the URL for the splash screen (splash.jpg).");
			}

			System.out.println( "Arguments: ");
			for( i = 0; i < numArgs; i++ )
				System.out.println( "   [" + i + "] " + args[i] );

			// Collect all the system properties and log them
			Properties p = System.getProperties();
			System.out.println("This system has the following properties:");
			Enumeration propertyKeys = p.keys();
			while (propertyKeys.hasMoreElements())
			{
				String key = (String) propertyKeys.nextElement();
				System.out.println(key + ": " + p.getProperty(key));
			}
			System.out.println("");

			System.out.println("CoreStarter Main()");

	        boolean loadedModuleOrJar = false;
	        for (i = 0; i < numArgs; i++)
	        {
	            if (args[i].equals("-t"))
	                coreStarter.setTrace(true);
	            else if (args[i].charAt(0) != '-')
	            {
	                String arg = args[i].toLowerCase();

	                if (arg.endsWith(".zip") || arg.endsWith(".jar"))
	                {
	                    coreStarter.loadZipFile(args[i]);
	                    loadedModuleOrJar = true;
	                }
	                else if (arg.endsWith(".xml"))
	                {
	                    coreStarter.loadModuleFile(args[i]);
	                    loadedModuleOrJar = true;
	                }
	            }
	        }

	        // The default modules.xml is used only when no .zip, .jar or .xml argument was given.
	        // With such arguments present, modules.xml is never loaded.
	        if (!loadedModuleOrJar) {
	            System.out.println("CoreStarter: No module file specified in args, falling back to default modules.xml");
	            coreStarter.loadModuleFile("modules.xml");
	        }

			// The UI stuff comes to life starting here.
			coreStarter.finalizeWndClassRegistration();
			try
			{
				coreStarter.instantiateModules();
			}
			catch (Exception xcp)
			{
				System.out.println("CoreStarter::main: instantiateModules() threw an exception:");
				xcp.printStackTrace();
				coreStarter.getCoreImp().terminate();
				Exiting.exitWithMessage("CoreStarter::main: Since instantiateModules() failed, we are terminating.");
			}

			// Main startup frame and splash screen can go away now.
			if(splash != null){
				splash.goAway();
				splash = null;
			}
			_startupFrame.dispose();

			// Notify user if any assistive technology classes were disabled during startup
			if (!_disabledAssistiveTechnologies.isEmpty()) {
				String disabledList = String.join(", ", _disabledAssistiveTechnologies);
				System.err.println("[Accessibility Notice] The following assistive technology could not be loaded and was disabled for this session: " + disabledList);
				// Show UI notice asynchronously so the main thread is not blocked
				javax.swing.SwingUtilities.invokeLater(() -> {
					try {
						if (!java.awt.GraphicsEnvironment.isHeadless()) {
							javax.swing.JOptionPane.showMessageDialog(
									null,
									"Accessibility Notice:\n\nThe following assistive technology could not be loaded and has been disabled for this session:\n  \u2022 " + disabledList + "\n\nScreen readers or assistive tools will be unavailable until this is resolved.\nPlease check your .accessibility.properties file.",
									"Assistive Technology Disabled",
									javax.swing.JOptionPane.WARNING_MESSAGE
							);
						}
					} catch (Throwable ignored) {}
				});
			}

			System.out.println("CoreStarter :: Main returning.");
			// This releases any threads waiting in awaitStartupComplete. It is set after the
			// startup frame and splash are gone, but before the queued files are opened.
			setStartupComplete(true);

			java.util.List<String> initFiles = getInitialFilesToOpen();
			if (initFiles != null && !initFiles.isEmpty()) {
				// Take a copy of the list and clear the original
				java.util.List<String> filesToProcess = new java.util.ArrayList<>(initFiles);
				// The list is copied and then cleared, so each queued file is opened once even if
				// this block runs again. The list is a CopyOnWriteArrayList, so taking the copy
				// does not conflict with concurrent adds.
				initFiles.clear();

				for (String f : filesToProcess) {
					try {
						String fileURI = core.util.os.OSFileLauncher.filePathToUrlString(f);
						System.out.println("CoreStarter: Opening initial file after startup: " + fileURI);
						// The module may be absent. In that case the file is skipped silently and
						// the remaining files are still tried.
						nlk.basic.BasicMod basicMod = (nlk.basic.BasicMod)coreStarter.getCoreImp().getModule("nlk.basic.BasicMod");
						if (basicMod != null) {
							basicMod.handleOpenFile(fileURI);
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		} catch (Throwable t) {
			writeStartupCrashLog(t);
			// After logging, the original throwable is rethrown unchanged when it is unchecked.
			// Checked throwables are wrapped, so main still ends abnormally.
			if (t instanceof RuntimeException) throw (RuntimeException) t;
			if (t instanceof Error) throw (Error) t;
			throw new RuntimeException(t);
		}
	}

	
	private static void cleanupLegacyCmapToolsFiles() 
	{
		try {
			File currentDir = new File(".").getAbsoluteFile();
			// The parent of the working directory is also searched. At a filesystem root, the
			// working directory is used twice, which is harmless because each pass only deletes
			// what still exists.
			File installDir = currentDir.getParentFile() != null ? currentDir.getParentFile() : currentDir;
			
			java.util.List<File> searchDirs = new ArrayList<>();
			searchDirs.add(currentDir);
			searchDirs.add(installDir);
			
			String progFiles = System.getenv("ProgramFiles");
			String progFilesX86 = System.getenv("ProgramFiles(x86)");
			
			if (progFiles != null) 
			{
				searchDirs.add(new File(progFiles, "IHMC CmapTools"));
				searchDirs.add(new File(progFiles, "CmapTools"));
			}
			if (progFilesX86 != null) 
			{
				searchDirs.add(new File(progFilesX86, "IHMC CmapTools"));
				searchDirs.add(new File(progFilesX86, "CmapTools"));
			}
			
			searchDirs.add(new File("/Applications/IHMC CmapTools"));
			searchDirs.add(new File("/Applications/CmapTools"));
			searchDirs.add(new File("/opt/IHMC CmapTools"));
			searchDirs.add(new File("/opt/CmapTools"));
			
			for (File dir : searchDirs) 
			{
				if (dir == null || !dir.exists() || !dir.isDirectory()) 
				{
					continue;
				}
				
				// Identify if this directory is a v7.x install directory (has runtime, app, or binary)
				boolean isV7Dir = new File(dir, "runtime").exists() ||
								  new File(dir, "app").exists() ||
								  new File(dir, "IHMC CmapTools.exe").exists() ||
								  new File(dir, "IHMC CmapTools.cfg").exists() ||
								  new File(dir, "Contents/runtime").exists(); // mac bundle fallback inside current directory
				
				if (isV7Dir) {
					// Clean up internal leftovers from v6.04 inside v7.x layout
					String[] legacyTargets = {
						"UninstallerData",
						"jre",
						"CmapTools.lax",
						"CmapTools.exe",
						"Uninstall IHMC CmapTools.exe",
						"Uninstall CmapTools.exe",
						"uninstall.exe"
					};
					
					for (String targetName : legacyTargets) {
						File target = new File(dir, targetName);
						if (target.exists()) {
							System.out.println("[Legacy Cleanup] Removing leftover v6.04 file/folder: " + target.getAbsolutePath());
							deleteRecursively(target);
						}
					}
				} else {
					// Not a v7 install layout. Check if it's an abandoned
					// empty/residual v6.04-layout folder left over after uninstallation.
					if (isResidualOnly(dir)) {
						System.out.println("[Legacy Cleanup] Removing residual legacy directory left by uninstaller: " + dir.getAbsolutePath());
						deleteRecursively(dir);
					}
				}
			}
			
			// Clean legacy Mac dock icons
			LegacyVersionChecker.cleanLegacyMacDockIcons();
			
		} catch (Exception e) {
			System.err.println("[Legacy Cleanup Warning] Could not complete legacy file cleanup: " + e.getMessage());
		}
	}
	
	private static boolean isResidualOnly(File dir) {
		if (dir == null || !dir.exists() || !dir.isDirectory()) return false;
		// A directory ending in ".app" is never treated as residual.
		if (dir.getName().endsWith(".app")) return false; // Do NOT delete active .app bundles
		File appInside = new File(dir, "CmapTools.app");
		File binAppInside = new File(dir, "bin" + java.io.File.separator + "CmapTools.app");
		File lax = new File(dir, "CmapTools.lax");
		File classes = new File(dir, "classes");
		File jre = new File(dir, "jre");
		File oldExe = new File(dir, "CmapTools.exe");
		
		// If any of these MAJOR content files/folders are found, it's not just a residual shell
		if (appInside.exists() || binAppInside.exists() || lax.exists() || classes.exists() || jre.exists() || oldExe.exists()) {
			return false;
		}
		
		// Let's check the children. If all children are just benign files, it can be deleted.
		File[] children = dir.listFiles();
		// listFiles returns null when the directory cannot be listed. Both null and an empty
		// directory count as residual.
		if (children == null || children.length == 0) return true; // Completely empty
		
		for (File child : children) {
			String name = child.getName();
			// Benign items that can safely be deleted alongside folder
			if (name.equalsIgnoreCase(".DS_Store") || 
				name.equalsIgnoreCase("desktop.ini") ||
				name.equalsIgnoreCase("UninstallerData") || 
				name.equalsIgnoreCase("logs") ||
				name.startsWith("IHMC_CmapTools_") ||
				name.endsWith(".log")) {
				continue;
			}
			// Any other file indicates this is NOT just a residual leftover folder
			return false;
		}
		
		return true;
	}
	
	private static void deleteRecursively(File file) {
		if (file == null || !file.exists()) return;
		try {
			java.nio.file.Path path = file.toPath();
			java.nio.file.Files.walkFileTree(path, new java.nio.file.SimpleFileVisitor<java.nio.file.Path>() {
				@Override
				public java.nio.file.FileVisitResult visitFile(java.nio.file.Path f, java.nio.file.attribute.BasicFileAttributes attrs) throws java.io.IOException {
					// deleteIfExists tolerates entries that have already disappeared. Directories
					// are removed only after their contents, in postVisitDirectory.
					java.nio.file.Files.deleteIfExists(f);
					return java.nio.file.FileVisitResult.CONTINUE;
				}
				@Override
				public java.nio.file.FileVisitResult postVisitDirectory(java.nio.file.Path d, java.io.IOException exc) throws java.io.IOException {
					java.nio.file.Files.deleteIfExists(d);
					return java.nio.file.FileVisitResult.CONTINUE;
				}
			});
		} catch (Exception e) {
			try {
				// Fall back to the platform's delete command (4, 3, 2: Unix-like; 1, 5: Windows)
				int os = SysUtils.currentOS();
				if (os == 4 || os == 3 || os == 2) {
					new ProcessBuilder("rm", "-rf", file.getAbsolutePath()).start().waitFor();
				} else if (os == 1 || os == 5) {
					new ProcessBuilder("cmd.exe", "/c", "rmdir", "/s", "/q", file.getAbsolutePath()).start().waitFor();
				}
			} catch (Exception ex) {
				// Ignore if we can't delete
			}
		}
	}


	public static boolean isStartupComplete()
	{
		// The field is volatile, so this read needs no lock. Writes go through setStartupComplete
		// under _startupLock.
		return _startupComplete;
	}

	public static void setStartupComplete(boolean complete)
	{
		synchronized( _startupLock )
		{
			_startupComplete = complete;
			if( complete )
				_startupLock.notifyAll();
		}
	}

	public static void awaitStartupComplete()
	{
		synchronized( _startupLock )
		{
			// The wait uses a 200 ms timeout and ignores interruption. The loop exits only once
			// _startupComplete is true, and an interrupt does not end the wait.
			while( !_startupComplete )
			{
				try {
					_startupLock.wait( 200L);
				}catch( InterruptedException e ) {

				}
			}
		}
	}

	/**
	 * Gets the list of files that were requested to be opened (via command line/double-click)
	 * before the application finished initializing.
	 */
	public static java.util.List<String> getInitialFilesToOpen() {
		return _initialFilesToOpen;
	}

	/**
	 * Checks for multiple app instances and forwards local file arguments to the running instance.
	 * Terminates the current process if another instance is detected.
	 *
	 * @param args The command-line arguments passed to the application
	 */
	private static void checkEarlySingleInstance(String[] args) {
		// Only perform this check if the system property allows it
		if (!Boolean.parseBoolean(System.getProperty("checkForMultipleAppInstances", "true"))) {
			return;
		}

		java.util.List<String> filesToOpen = new java.util.ArrayList<>();
		if (args != null) {
			for (String arg : args) {
				if (arg != null && !arg.startsWith("-")) {
					// Module files (.xml/.jar/.zip) are not documents to open
					String lower = arg.toLowerCase();
					if (!lower.endsWith(".xml") && !lower.endsWith(".jar") && !lower.endsWith(".zip")) {
						// a relative path is taken from this working folder, as the URL needs a full path
						filesToOpen.add(new File(arg).getAbsolutePath());
					}
				}
			}
		}

		// Port 4450 on the loopback address is the single-instance probe. A successful connect
		// means another instance owns the port, and this process exits here. Any failure to
		// connect is taken as "no instance running" and startup continues.
		try (java.net.Socket socket = new java.net.Socket("127.0.0.1", 4450)) {
			// Successfully connected! Another instance is already running!
			try {
				java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(socket.getOutputStream());
				if (!filesToOpen.isEmpty()) {
					for (String f : filesToOpen) {
						String fileURI = core.util.os.OSFileLauncher.filePathToUrlString(f);
						out.writeObject(new String[]{"-open", fileURI});
						out.flush();
						System.out.println("Forwarded file open request to running CmapTools instance: " + fileURI);
					}
					// After forwarding at least one file, exit with status 0, because the running
					// instance handles the open. Without files the code falls through to the
					// warning dialog and exits with -2.
					System.exit(0);
				} else {
					// No files to forward; send a ping instead
					out.writeObject(new String[]{"-ping", ""});
					out.flush();
				}
			} catch (Exception ioX) {
				// Ignore server broken pipe or quick disconnect
			}

			System.out.println("\n***** Terminating because an instance of CmapTools "
					+ "is already running on port 4450 *****");
			try {
				I18N i18n = new I18N("nlk.basic.encodings.MultipleInstancesDialog");
				JOptionPane.showMessageDialog(
						null,
						i18n.getString("Multiple_Instances_Dialog_Message"),
						i18n.getString("Multiple_Instances_Dialog_Title"),
						JOptionPane.WARNING_MESSAGE
				);
			} catch (Throwable ignored) {}
			System.exit(-2);

		} catch (Exception ex) {
			// Failed to connect - meaning zero instances are active. Proceed with normal startup!
		}

		// Keep files to open so they can be opened once startup completes
		if (!filesToOpen.isEmpty()) {
			// Files named on the command line are queued rather than opened now. main drains this
			// list only after setStartupComplete(true), once the modules exist.
			_initialFilesToOpen.addAll(filesToOpen);
		}
	}

}
