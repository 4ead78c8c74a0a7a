package core.util.os;

import core.util.SysUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Ensures the .cmap file extension is associated with IHMC CmapTools for the
 * current Linux user by writing a shared-mime-info package and a desktop
 * entry under ~/.local/share.
 *
 * Runs in a background thread and is a no-op on non-Linux systems,
 * when already associated, or silently on any failure.
 */
public class LinuxFileAssociation {

    private static volatile boolean _ensured = false;

    public static synchronized void ensureAssociationAsync() {
        if (_ensured) return;
        _ensured = true;
        // 3 is the Linux OS code of SysUtils.currentOS()
        if (SysUtils.currentOS() != 3) return;

        Thread t = new Thread(() -> {
            try {
                ensureAssociation();
            } catch (Throwable ex) {
                System.out.println("LinuxFileAssociation: skipped: " + ex.getMessage());
            }
        }, "LinuxFileAssociationChecker");
        t.setDaemon(true);
        t.start();
    }

    public static void ensureAssociation() throws Exception {
        if (SysUtils.currentOS() != 3) return;

        // The start script, in the working folder or beside the code, as the launcher finds it.
        File script = SysUtils.locatePackagedFile("CmapTools.bin");
        // No script found — skip writing
        if (!script.exists()) return;

        File shareDir = new File(System.getProperty("user.home"), ".local" + File.separator + "share");
        File mimeDir = new File(shareDir, "mime");
        File appsDir = new File(shareDir, "applications");

        // All files written under the user's home - per-user, no root required.
        boolean changed = false;
        changed |= writeIfDifferent(new File(mimeDir, "packages" + File.separator + "cmaptools.xml"),
                "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<mime-info xmlns=\"http://www.freedesktop.org/standards/shared-mime-info\">\n"
                + "  <mime-type type=\"application/x-cmap\">\n"
                + "    <comment>IHMC CmapTools Concept Map</comment>\n"
                + "    <glob pattern=\"*.cmap\"/>\n"
                + "  </mime-type>\n"
                + "</mime-info>\n");
        changed |= writeIfDifferent(new File(appsDir, "cmaptools.desktop"),
                "[Desktop Entry]\n"
                + "Type=Application\n"
                + "Name=IHMC CmapTools\n"
                + "Exec=\"" + script.getAbsolutePath().replaceAll("([\"`$\\\\])", "\\\\$1") + "\" %F\n"
                + "MimeType=application/x-cmap;\n"
                + "Terminal=false\n");

        if (changed) {
            System.out.println("LinuxFileAssociation: Updated .cmap file association for IHMC CmapTools.");
            run("update-mime-database", mimeDir.getAbsolutePath());
            run("update-desktop-database", appsDir.getAbsolutePath());
            run("xdg-mime", "default", "cmaptools.desktop", "application/x-cmap");
        }
    }

    /**
     * Writes the file only if it does not already hold the content.
     * @return true if a change was made
     */
    private static boolean writeIfDifferent(File file, String content) throws Exception {
        byte[] data = content.getBytes(StandardCharsets.UTF_8);
        if (file.exists() && java.util.Arrays.equals(Files.readAllBytes(file.toPath()), data)) return false;
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
        return true;
    }

    /**
     * Runs the command for the same user home, only when it exists on the PATH.
     */
    private static void run(String... command) {
        try {
            boolean found = false;
            for (String dir : System.getenv().getOrDefault("PATH", "").split(File.pathSeparator)) {
                found |= new File(dir, command[0]).canExecute();
            }
            if (!found) return;
            ProcessBuilder pb = new ProcessBuilder(command).redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD);
            pb.environment().put("HOME", System.getProperty("user.home"));
            pb.start().waitFor();
        } catch (Throwable ignored) {}
    }
}
