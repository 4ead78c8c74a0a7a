package core.util.os;

import core.util.MultipleAppInstanceHandler;
import core.util.SysUtils;

import java.awt.Desktop;
import java.awt.desktop.AboutEvent;
import java.awt.desktop.AboutHandler;
import java.awt.desktop.OpenFilesEvent;
import java.awt.desktop.OpenFilesHandler;
import java.awt.desktop.OpenURIEvent;
import java.awt.desktop.OpenURIHandler;
import java.awt.desktop.PrintFilesEvent;
import java.awt.desktop.PrintFilesHandler;
import java.awt.desktop.QuitEvent;
import java.awt.desktop.QuitHandler;
import java.awt.desktop.QuitResponse;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.StreamCorruptedException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import us.ihmc.util.FileMultipleAppInstancesManager;

/**
 * Listens on a local socket for open and print requests sent by
 * OSFileLauncher, and registers the desktop handlers on MacOS. Requests are
 * handled one at a time.
 */
public class OSFileListener extends Thread {
	private volatile boolean _listening = false;
	private ServerSocket _serverSocket = null;
	private OSFileHandler _handler = null;

	/**
	 * Creates a OSFileListener closely associated with the specified
	 * OSFileHandler. The file handler will perform requests received by the
	 * listener thread. Upon creation, the listener writes the communication
	 * port number to the specified lock file.
	 * 
	 * @param lockFilePath
	 *            String path to the lock file.
	 * @param handler
	 *            OSFileHandler that will handle any requests received by the
	 *            listener thread.
	 */
	public OSFileListener(String lockFilePath, OSFileHandler handler) {
		super("OSFileListener");
		_handler = handler;

		boolean checkForMultipleInstances = Boolean.parseBoolean(System.getProperty("checkForMultipleAppInstances", "true"));

		if (checkForMultipleInstances) {
			// start server on port 4450 of the loopback address, which the
			// launcher and a second start connect to,
			// or next available port if it's not available
			boolean availablePort = false;
			int port = 4450;
			while (!availablePort) {
				try {
					_serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
					availablePort = true;
					System.out.println("OSFileListener: created server socket on port " + port);
				} catch (Exception e) {
					port++;
				}
			}

			String lockFileData = String.valueOf(port);
			System.out.println("OSFileListener >> will check for multiple instances of the application.");
			FileMultipleAppInstancesManager instanceManager = new FileMultipleAppInstancesManager(lockFilePath,
					lockFileData);
			if (!instanceManager.isAllowedToRun()) {
				String handlerClassName = System.getProperty("multipleAppInstancesAppHandlerClassName",
						"nlk.basic.MultipleAppInstanceHandlerImpl");

				try {
					Class multipleAppInstanceHandlerClass = Class.forName(handlerClassName);
					MultipleAppInstanceHandler instanceHandler = (MultipleAppInstanceHandler) multipleAppInstanceHandlerClass
							.newInstance();
					// the handler decides whether another instance may run
					if (!instanceHandler.checkIfMultipleInstancesShouldBeAllowed()) {
						System.out.println(
								"\n***** Terminating because one or more other instances of this application are already running *****");
						System.exit(-2);
					}
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				} catch (InstantiationException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		} else {
			System.out.println("OSFileListener >> will not check for multiple instances of the application.");
		}

		// MacOS (4) registers desktop handlers; Windows (1 or 5) and Linux (3)
		// ensure the .cmap file association in the background
		if (SysUtils.currentOS() == 4) {
			registerMacHandlers();
		} else if (SysUtils.currentOS() != 1 && SysUtils.currentOS() != 5) {
			if (SysUtils.currentOS() == 3) {
				LinuxFileAssociation.ensureAssociationAsync();
			}
		} else {
			WindowsFileAssociation.ensureAssociationAsync();
		}
	}

	private boolean _macHandlersRegistered = false;

	/**
	 * Adds Mac OS X application handlers
	 */
	public synchronized void registerMacHandlers() {
		if (_macHandlersRegistered)
			return;
		try {
			System.out.println("OSFileListener: Adding MacOS Application Adapter.");

			Desktop.getDesktop().setAboutHandler(new AboutHandler() {
				@Override
				public void handleAbout(AboutEvent evt) {
					System.out.println("OSFileListener::Handling MACOS AboutEvent. " + evt);
					OSFileListener.this._handler.handleAbout();
				}
			});

			Desktop.getDesktop().setQuitHandler(new QuitHandler() {
				@Override
				public void handleQuitRequestWith(QuitEvent evt, QuitResponse response) {
					System.out.println("OSFileListener::Handling MACOS QuitEvent. " + evt);
					if (OSFileListener.this._handler.handleExit()) {
						OSFileListener.this.stopListening();
						response.performQuit();
					}
				}
			});

			Desktop.getDesktop().setOpenFileHandler(new OpenFilesHandler() {
				@Override
				public void openFiles(OpenFilesEvent evt) {
					System.out.println("OSFileListener::Handling MACOS OpenFilesEvent. " + evt);
					for (File file : evt.getFiles()) {
						String fileURI = OSFileLauncher.filePathToUrlString(file.getPath());
						System.out.println("OSFileListener::Opening file URI: " + fileURI);
						OSFileListener.this._handler.handleOpenFile(fileURI);
					}
				}
			});

			Desktop.getDesktop().setPrintFileHandler(new PrintFilesHandler() {
				@Override
				public void printFiles(PrintFilesEvent evt) {
					System.out.println("OSFileListener::Handling MACOS PrintFilesEvent. " + evt);
					for (File file : evt.getFiles()) {
						String fileURI = OSFileLauncher.filePathToUrlString(file.getPath());
						System.out.println("OSFileListener::Printing file URI: " + fileURI);
						OSFileListener.this._handler.handlePrintFile(fileURI);
					}
				}
			});

			Desktop.getDesktop().setOpenURIHandler(new OpenURIHandler() {
				@Override
				public void openURI(OpenURIEvent evt) {
					System.out.println("OSFileListener::Handling MACOS OpenURIEvent with URI: " + evt.getURI().toString());
					OSFileListener.this._handler.handleOpenFile(evt.getURI().toString());
				}
			});

			_macHandlersRegistered = true;

		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * The OSFileListener, which after initialization runs as a thread that can
	 * be stopped with the stopListening() method.
	 */
	public void stopListening() {
		_listening = false;
		// closing the server socket ends a waiting accept and frees the port
		try {
			if (_serverSocket != null)
				_serverSocket.close();
		} catch (IOException e) {
		}
	}

	/**
	 * States whether this OSFileListener running thread listening for OS
	 * requests.
	 */
	public boolean isListening() {
		return _listening;
	}

	/**
	 * Runs a continuous while loop that accepts socket connections to receive
	 * OS file commands. The loop, and thus the thread, terminates if the
	 * stopListening() method is called on this thread instance.
	 */
	@Override
	public void run() {
		Socket socket = null;
		_listening = true; // assume things will work and be listening until
							// told not to listen, no intermediate verification
							// handshake used
		System.out.println("OSFileListener: running thread.");
		// on MacOS the desktop handlers are registered instead of listening;
		// without a server socket (no instance check) there is nothing to listen on
		if (SysUtils.currentOS() == 4) {
			registerMacHandlers();
		} else if (_serverSocket != null) {
			boolean isAccepting = false;
			while (_listening) {
				try {
					System.out.println("OSFileListener: listening for OS request.");
					isAccepting = true;
					socket = _serverSocket.accept();
					isAccepting = false;

					try {
						ObjectInputStream requestStream = new ObjectInputStream(socket.getInputStream());
						// requests are String arrays; no other classes are read
						requestStream.setObjectInputFilter(ObjectInputFilter.Config.createFilter("java.lang.String;!*"));
						// read request after request until the sender closes the stream
						while (true) {
							String[] requestStrs = (String[]) requestStream.readObject();
							System.out.println("OSFileListener: received OS request.");
							if (requestStrs != null) {
								for (int i = 0; i < requestStrs.length; i++) {
									System.out.println("\t" + requestStrs[i]);
								}

								String cmd = null;
								String fileURI = null;
								if (requestStrs.length >= 1 && !requestStrs[0].startsWith("-"))
								{
								    // a plain array of URLs, as OSFileLauncher sends it: open each one
								    for (String url : requestStrs)
								        _handler.handleOpenFile(url);
								}
								else if (requestStrs.length >= 2)
								{
								    cmd = requestStrs[0];
								    fileURI = requestStrs[1];
								}
								else if (requestStrs.length == 1)
								{
								    cmd = "-open";
								    fileURI = requestStrs[0];
								}

								if ("-open".equals(cmd) && fileURI != null) {
									_handler.handleOpenFile(fileURI);
								} else if ("-print".equals(cmd) && fileURI != null) {
									_handler.handlePrintFile(fileURI);
								} else if ("-ping".equals(cmd)) {
									System.out.println("OSFileListener: single-instance ping received on port 4450.");
								}
							}
						}
					} catch (EOFException | StreamCorruptedException ex) {
						// This is expected once the sender has sent its last
						// request, or when the single-instance ping
						// connects and closes without sending the
						// array[];
						System.out.println("OSFileListener: single-instance ping received on port 4450.");
					} finally {
						try {
							socket.close();
						} catch (Exception e) {
						}
					}
				} catch (IOException e) {
					if (_listening && !isAccepting) { // don't expect exception
														// on intentional
														// _serverSocket close,
														// or a serverSocket
														// accept
														// IOException,
														// therefore don't print
														// IOException exceptions
														// in those cases
						System.out.println("OSFileListener IOException: " + e.getMessage());
					}
				} catch (Throwable e) {
					// don't let this thread go down due to any other errors
					e.printStackTrace();
				}
			}
		}
	}
}
