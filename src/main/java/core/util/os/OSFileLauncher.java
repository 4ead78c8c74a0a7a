package core.util.os;

import core.util.SysUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.channels.FileLock;

public class OSFileLauncher {
    private String startupDir = null;
    private String targetAppName = null;
    private String lockFilePath = null;
    // can be overridden with the "launcher.timeoutSeconds" system property
    private long timeoutSeconds = 120;

    private static boolean wantDebugLogFile = false; // set to false to disable
    private PrintStream logFilePS = null;

    public OSFileLauncher() {
        if (wantDebugLogFile) {
            File logFile = new File("CmapLauncher.log");
            try {
                logFile.createNewFile();
                logFilePS = new PrintStream(logFile);
                System.setOut(logFilePS);
            } catch (IOException iox) {
                iox.printStackTrace();
            }
            System.out.println(System.getProperties());
        }

        // get the location of the lock file and the working directory path
        lockFilePath = SysUtils.getWorkingDirectory(WORKING_DIRECTORY_APP_NAME) + File.separator + ".cmaptools.lock";
        System.out.println("lockFilePath=" + lockFilePath);

        // set the startup directory containing this application
        startupDir = System.getProperty("user.dir");

        // prepare the startup directory by converting URL encoding to a normal
        // path
        startupDir = startupDir.replaceAll("%20", " ");

        // get the target application name as determined by the existence of the
        // cmaptools executable
        if (System.getProperty("os.name").startsWith("Windows")) { // Microsoft
                                                                   // Windows
                                                                   // app name
            targetAppName = getWinCmapApp(startupDir);
        } else { // Linux or Linux-like filesystem
            targetAppName = getLinuxCmapApp(startupDir);
        }

        if (targetAppName == null && startupDir.indexOf("nlkExec") != -1) {
            startupDir = startupDir.substring(0, startupDir.indexOf("nlkExec")); // remove nlkExec and what
                                                                                 // follows it
            startupDir = startupDir + "build"; // the build directory is the
                                               // startup directory for build.xml
            targetAppName = "ant run"; // run project using ant script
        }

        System.out.println("targetAppPath=" + startupDir + File.separator + targetAppName);

        // prepare the timeout value
        String timeoutStr = System.getProperty("launcher.timeoutSeconds", "120");
        if (timeoutStr != null) {
            timeoutSeconds = Integer.valueOf(timeoutStr);
        }
    }

    public void cleanup() {
        if (logFilePS != null) {
            logFilePS.close();
        }
    }

    /**
     * Starts the target application if it is not already running. Then
     * transmits a message to the target application with the OS file to open.
     * Waits for up to the system specified timeout (defaults to 2 minutes) for
     * the target application to lock the ".cmaptools.lock" file in the working
     * directory. If this is successful then the target application will then be
     * running a local socket server. The comm port for communication with the
     * application is read from the locked file. Then attempts to transmit the
     * OS request message are made up to the same timeout value. After
     * successfully transmitting the OS request the application terminates.
     * Otherwise, after timeout, the application terminates with an error code.
     * 
     * @param args
     *            String indicating what OS command to perform and the command
     *            parameter(s). Currently only indicates urls/filenames to open
     *            with cmap software. Strings starting with "-" are passed on
     *            unchanged.
     */
    public void sendFileToApp(String[] args) throws IOException {
        boolean targetAppRunning = isFileLocked(lockFilePath);

        if (!targetAppRunning) {
            System.out.println("Cmap application not running, so start it.");
            // start the target application process
            File dir = new File(startupDir);
            if (!dir.exists()) {
                System.out.println("error: target app directory does not exist.");
            }
            if (!dir.isDirectory()) {
                System.out.println("error: target app directory is not a directory.");
            }
            if (targetAppName == null) {
                System.out.println("error: no application to start in the target app directory.");
                System.exit(1);
            }
            String launchCommand = null;
            if (System.getProperty("os.name").startsWith("Windows")) {
                launchCommand = getWinLaunchCommand(targetAppName);
            } else {
                launchCommand = getLinuxLaunchCommand(targetAppName);
            }
            Runtime.getRuntime().exec(launchCommand, null, dir);

            if (args.length == 0) {
                System.out.println(
                        "args[] length is zero, so exiting after launching the application " + targetAppName);
                System.exit(0);
            }

            // wait for the application to start running
            long startTimeMillis = System.currentTimeMillis();
            long curTimeMillis = startTimeMillis;
            while (!targetAppRunning && (curTimeMillis - startTimeMillis) / 1000 < timeoutSeconds) {
                targetAppRunning = isFileLocked(lockFilePath);

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                curTimeMillis = System.currentTimeMillis();
            }

            if (!targetAppRunning) {
                System.out.println("Exiting due to timeout waiting for target application to lock file.");
                System.exit(1);
            }
        }

        if (args.length == 0) { // then no parameters to send to the running
                                // application, so exit
            System.out.println("Exiting due to no files specified to open or print.");
            System.exit(0);
        }

        // input must be a url string of the form: file:////path/to/file.cmap
        // path part cannot contain "#" chars, it must be replaced with %23
        // escape sequence
        // transform input if necessary
        args = filePathArrayToUrlStrings(args);

        System.out.println("Launch parameters.");
        for (int i = 0; i < args.length; i++) {
            System.out.println("\t" + args[i]);
        }

        // load the lock file data which should contain the socket port numeric
        // string to use for the service
        RandomAccessFile raf = new RandomAccessFile(lockFilePath, "r");

        byte[] lockData = new byte[(int) raf.length()];
        raf.read(lockData);
        raf.close();

        int port = Integer.valueOf(new String(lockData));

        // send the message to the target application
        long startTimeMillis = System.currentTimeMillis();
        long curTimeMillis = startTimeMillis;
        boolean connected = false;
        while (!connected && (curTimeMillis - startTimeMillis) / 1000 < timeoutSeconds) {
            Socket socket = null;
            try {
                socket = new Socket("localhost", port);
                ObjectOutputStream writeStream = new ObjectOutputStream(socket.getOutputStream());
                writeStream.writeObject(args);
                writeStream.close();
                socket.close();
                connected = true;
                System.out.println("Successfully sent the URL to the cmap application.");
            } catch (UnknownHostException e) {
                e.printStackTrace();
                System.exit(1);
            } catch (IOException e) {
                System.out.print(".");
            }

            try { // short delay between attempts
                Thread.sleep(500);
                if (socket != null) {
                    socket.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            curTimeMillis = System.currentTimeMillis();
        }

        if (!connected) {
            System.out.println("Error: timeout waiting for the app to respond, exiting.");
            System.exit(1);
        }
    }

    public static String filePathToUrlString(String filePath) {
        if (filePath == null) {
            return null;
        }
        if (!filePath.startsWith("-") && filePath.indexOf("://") == -1) { // assume
                                                                           // input
                                                                           // is
                                                                           // a
                                                                           // file
                                                                           // path
                                                                           // if
            // it does not start with
            // a dash and does not
            // contain "://"
            if (filePath.startsWith("file:")) { // strings like "file:\\a.cmap"
                                                // are normalized to the
                                                // "file:////path/to/file" form
                String pathPart = filePath.substring(
                        "file:".length()); // extract the file path part of the
                                           // string (part after "file:")
                pathPart = pathPart.replaceAll("\\\\", "/"); // replace any
                                                             // native file path
                                                             // separators "\"
                                                             // with url
                                                             // formatted
                                                             // separators "/"
                pathPart = pathPart.replaceAll("#", "%23"); // replace any "#"
                                                            // with the escape
                                                            // sequence %23
                while (pathPart.startsWith("/")) {
                    pathPart = pathPart.substring(1);
                }
                filePath = "file:///" + "//" + pathPart;
            } else { // native path i.e.: "C:\\dir1\\... or /dir1/..."
                filePath = filePath.replaceAll("\\\\", "/"); // replace any
                                                             // native file path
                                                             // separators "\"
                                                             // with url
                                                             // formatted
                                                             // separators "/"
                filePath = filePath.replaceAll("#", "%23"); // replace any "#"
                                                            // with the escape
                                                            // sequence %23
                while (filePath.startsWith("/")) {
                    filePath = filePath.substring(1);
                }
                filePath = "file:///" + "//" + filePath;
            }
        }
        return filePath;
    }

    public static String[] filePathArrayToUrlStrings(String[] args) {
        if (args == null) {
            return null;
        }
        for (int i = 0; i < args.length; i++) {
            args[i] = filePathToUrlString(args[i]);
        }
        return args;
    }

    public static void main(String[] args) {
        OSFileLauncher launcher = new OSFileLauncher();

        try {
            launcher.sendFileToApp(args);
            launcher.cleanup();
        } catch (IOException e) {
            e.printStackTrace();
            launcher.cleanup();
            System.exit(1);
        }
    }

    private String getWinCmapApp(String startupDir) {
        String targetAppName = null;

        File f = new File(startupDir + File.separator + "CmapTools.exe");
        if (f.exists()) {
            targetAppName = "CmapTools.exe";
        } else {
            f = new File(startupDir + File.separator + "CmapLite.exe");
            if (f.exists()) {
                targetAppName = "CmapLite.exe";
            } else {
                System.out.println("Warning: Unable to find CmapTools.exe or CmapLite.exe in the folder with this CmapLauncher application. ");
            }
        }

        return targetAppName;
    }

    private String getLinuxCmapApp(String startupDir) {
        String targetAppName = null;

        File f = new File(startupDir + File.separator + "CmapTools.bin");
        if (f.exists()) {
            targetAppName = "CmapTools.bin";
        }

        return targetAppName;
    }

    private String getWinLaunchCommand(String targetAppName) {
        return "cmd /C start " + targetAppName;
    }

    private String getLinuxLaunchCommand(String targetAppName) {
        // the script is run from startupDir, not looked up on the PATH
        return new File(startupDir, targetAppName).exists() ? "./" + targetAppName : targetAppName;
    }

    public static final String WORKING_DIRECTORY_APP_NAME = "CmapTools";

    public boolean isFileLocked(String filePath) {
        boolean isLocked = false;
        RandomAccessFile lockfile = null;
        try {
            lockfile = new RandomAccessFile(filePath, "rw");
        } catch (FileNotFoundException e1) {
            return false; // if file doesn't exist, it is not locked
        }
        FileLock flock = null;
        try {
            // try to lock a single byte past the end of the file
            flock = lockfile.getChannel().tryLock(lockfile.length(), 1L, false);
            if (null == flock) { // unable to lock
                isLocked = true;
            } else { // lock successful, so it wasn't already locked
                isLocked = false;
                flock.release();
            }
        } catch (Exception e) { // if there is an exception, assume locked to err
                                // on side of locked as safer
            e.printStackTrace();
            isLocked = true;
        }
        try {
            lockfile.close();
        } catch (IOException e) {
        }

        return isLocked;
    }
}
