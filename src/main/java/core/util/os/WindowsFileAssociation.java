package core.util.os;

import core.util.SysUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Optional;

/**
 * Ensures the .cmap file extension and "cmapfile" ProgID are associated with
 * IHMC CmapTools on the current user's Windows account by writing the
 * necessary HKCU registry entries via {@code reg add}.
 *
 * Runs in a background thread and is a no-op on non-Windows systems,
 * when already associated, or silently on any failure.
 */
public class WindowsFileAssociation {

    private static volatile boolean _ensured = false;

    public static synchronized void ensureAssociationAsync() {
        if (_ensured) return;
        _ensured = true;
        // 1 and 5 are the Windows OS codes of SysUtils.currentOS()
        if (SysUtils.currentOS() != 1
                && SysUtils.currentOS() != 5) return;

        Thread t = new Thread(() -> {
            try {
                ensureAssociation();
            } catch (Throwable ex) {
                System.out.println("WindowsFileAssociation: skipped: " + ex.getMessage());
            }
        }, "WindowsFileAssociationChecker");
        t.setDaemon(true);
        t.start();
    }

    public static void ensureAssociation() {
        if (SysUtils.currentOS() != 1
                && SysUtils.currentOS() != 5) return;

        // Find the installation directory and the launcher EXE.
        File appDir = null;
        File exeCandidate = null;

        // Try the running process command path first.
        try {
            Optional<String> cmdOpt = ProcessHandle.current().info().command();
            if (cmdOpt.isPresent() && !cmdOpt.get().trim().isEmpty()) {
                File f = new File(cmdOpt.get().trim());
                if (f.exists() && f.getName().toLowerCase().endsWith(".exe")) {
                    // keep exactly the running launcher path for icon fallback
                    exeCandidate = f;
                    appDir = f.getParentFile();
                }
            }
        } catch (Throwable ignored) {
            // fall back to java.home below
        }

        // Fallback: in a jpackage layout java.home is <installDir>/runtime.
        if (appDir == null) {
            String javaHome = System.getProperty("java.home");
            if (javaHome != null) {
                File javaHomeDir = new File(javaHome);
                if ("runtime".equalsIgnoreCase(javaHomeDir.getName())) {
                    appDir = javaHomeDir.getParentFile();
                }
            }
        }

        // Fallback: known default install path.
        if (appDir == null) {
            File candidate = new File("C:\\Program Files\\IHMC CmapTools");
            if (candidate.exists()) {
                appDir = candidate;
            }
        }

        // Prefer the running launcher EXE; otherwise look in the install dir.
        if (exeCandidate == null && appDir != null) {
            File candidate = new File(appDir, "IHMC CmapTools.exe");
            if (candidate.exists()) {
                exeCandidate = candidate;
            }
        }

        // No EXE found — skip writing
        if (appDir == null || exeCandidate == null || !exeCandidate.exists()) return;

        // Prefer fa_cmap.ico; fall back to the EXE's first icon resource
        File iconFile = new File(appDir, "fa_cmap.ico");
        String iconPath = iconFile.exists()
            ? iconFile.getAbsolutePath() + ",0"
            : exeCandidate.getAbsolutePath() + ",0";

        String exePath = exeCandidate.getAbsolutePath();

        // All entries written to HKCU - per-user, no admin required.
        boolean changed = false;
        changed |= regAdd("HKCU\\Software\\Classes\\cmapfile",
                null, "IHMC CmapTools Concept Map");
        changed |= regAdd("HKCU\\Software\\Classes\\cmapfile",
                "FriendlyTypeName", "IHMC CmapTools Concept Map");
        changed |= regAdd("HKCU\\Software\\Classes\\cmapfile\\DefaultIcon",
                null, iconPath);
        changed |= regAdd("HKCU\\Software\\Classes\\cmapfile\\shell",
                null, "open");
        changed |= regAdd("HKCU\\Software\\Classes\\cmapfile\\shell\\open",
                null, "Open with IHMC CmapTools");
        changed |= regAdd("HKCU\\Software\\Classes\\cmapfile\\shell\\open\\command",
                null, "\"" + exePath + "\" \"%1\" %*");
        changed |= regAdd("HKCU\\Software\\Classes\\.cmap",
                null, "cmapfile");
        changed |= regAdd("HKCU\\Software\\Classes\\.cmap",
                "Content Type", "application/x-cmap");
        changed |= regAdd("HKCU\\Software\\Classes\\.cmap\\OpenWithProgids",
                "cmapfile", "");
        // Register the hashed ProgID
        String hashedProgID = "progidb684fbb72ec939e99054107c66a7ca59";
        regAdd("HKCU\\Software\\Classes\\" + hashedProgID,
                "FriendlyTypeName", "IHMC CmapTools Concept Map");
        regAdd("HKCU\\Software\\Classes\\" + hashedProgID + "\\DefaultIcon",
                null, iconPath);
        // Windows Explorer per-user OpenWithProgids entry
        regAdd("HKCU\\Software\\Microsoft\\Windows\\CurrentVersion\\Explorer\\FileExts\\.cmap\\OpenWithProgids",
                "cmapfile", "");

        if (changed) {
            System.out.println("WindowsFileAssociation: Updated .cmap file association and icon for IHMC CmapTools.");
            notifyShell();
        }
    }

    /**
     * Adds a registry value/key only if it does not already exist or has a different value.
     * @return true if a change was made
     */
    private static boolean regAdd(String key, String valueName, String data) {
        try {
            // Check if the value already matches
            if (regMatches(key, valueName, data)) return false;
            ProcessBuilder pb;
            if (valueName == null) {
                pb = new ProcessBuilder("reg", "add", key, "/ve", "/t", "REG_SZ", "/d", data, "/f");
            } else if (data.isEmpty()) {
                pb = new ProcessBuilder("reg", "add", key, "/v", valueName, "/t", "REG_NONE", "/f");
            } else {
                pb = new ProcessBuilder("reg", "add", key, "/v", valueName, "/t", "REG_SZ", "/d", data, "/f");
            }
            Process p = pb.start();
            p.waitFor();
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Returns true if the given key/value already contains the expected data.
     * Uses reg query output - avoids another round of reg add calls.
     */
    private static boolean regMatches(String key, String valueName, String data) {
        try {
            ProcessBuilder pb;
            if (valueName == null) {
                pb = new ProcessBuilder("reg", "query", key, "/ve");
            } else {
                pb = new ProcessBuilder("reg", "query", key, "/v", valueName);
            }
            Process p = pb.start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    // With empty data, the value name being present is enough
                    if (data.isEmpty() && valueName != null && line.contains(valueName)) return true;
                    if (!data.isEmpty() && line.contains(data)) return true;
                }
            } finally {
                reader.close();
            }
            p.waitFor();
            return false;
        } catch (Throwable t) {
            return false;
        }
    }

    private static void notifyShell() {
        try {
            new ProcessBuilder("powershell", "-NoProfile", "-NonInteractive", "-Command",
                    "$code = 'using System; using System.Runtime.InteropServices; " +
                    "public class S { [DllImport(\"shell32.dll\")] " +
                    "public static extern void SHChangeNotify(uint w, uint u, IntPtr d1, IntPtr d2); }'; " +
                    "Add-Type -TypeDefinition $code -ErrorAction SilentlyContinue; " +
                    "[S]::SHChangeNotify(0x08000000, 0, [IntPtr]::Zero, [IntPtr]::Zero)"
            ).start();
        } catch (Throwable ignored) {}
    }
}
