/*
 * Detects the host platform once, when the class loads, and holds the behaviour that differs per
 * platform: look-and-feel setup, the user data folder and its lib subfolder, extra JVM launch
 * flags, and unpacking native libraries and the dock icon from a jar. getDataDir creates and
 * caches the base folder on first use. getLibDir, findLibDir and addJvmArgs build on that folder,
 * and both extraction methods write into the lib folder. Checked failures in the folder helpers
 * escape unchecked through rethrow.
 */
package com.briririx.savvy;

import com.briririx.savvy.ui.MacAppHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

public enum OperatingSystem {

    MAC_OS_X,
    WINDOWS_32,
    WINDOWS_64,
    OTHER;

    /**
     * Static field initializers run after the enum constants are built, so detectOs can return
     * them here.
     */
    public static final OperatingSystem current = detectOs();
    /**
     * Lazy per-constant cache filled by getDataDir. Because enum constants are singletons, the
     * cached folder is shared by the whole process.
     */
    private File dataDir = null;

    public static OperatingSystem[] all() {
        return OperatingSystem.values().clone();
    }

    /**
     * Mac is matched on the exact lower-cased name, and Windows on its prefix plus the JVM
     * data-model property. For example, "windows 10" with "64" gives WINDOWS_64. Every other
     * combination falls through to OTHER.
     */
    private static OperatingSystem detectOs() {
        String os = System.getProperty("os.name").toLowerCase();
        String arch = System.getProperty("sun.arch.data.model");

        if (os.equals("mac os x")) {
            return MAC_OS_X;
        } else if (os.startsWith("windows")) {
            if (arch.equals("32")) {
                return WINDOWS_32;
            } else if(arch.equals("64")) {
                return WINDOWS_64;
            }
        }

        return OTHER;
    }

    // describes the system in a one-liner
    public static String describeSystem() {
        // Example result: "Windows (64-bit) [Windows 10 10.0 amd64 64-bit]".
        return current + " [" +
                System.getProperty("os.name") + " " +
                System.getProperty("os.version") + " " +
                System.getProperty("os.arch") + " " +
                System.getProperty("sun.arch.data.model") + "-bit]";
    }

    public static boolean isMacOs() {
        return current == MAC_OS_X;
    }

    public static boolean isWindows() {
        return current == WINDOWS_32 || current == WINDOWS_64;
    }

    /**
     * OTHER takes the default label, so describeSystem reports it as Unsupported.
     */
    public String toString() {
        switch (this) {
            case MAC_OS_X:
                return "Mac OS X";
            case WINDOWS_32:
                return "Windows (32-bit)";
            case WINDOWS_64:
                return "Windows (64-bit)";
            default:
                return "Unsupported";
        }
    }

    /**
     * Tests the static current value, not this constant, so it acts on the host platform whichever
     * constant it is called on. On Windows an unsupported system look and feel is only logged,
     * while the reflective exceptions propagate. OTHER does nothing.
     */
    public void applyLookAndFeel() throws ClassNotFoundException, IllegalAccessException, InstantiationException {
        if (isMacOs()) {
            System.setProperty("apple.laf.useScreenMenuBar", "true");
            new MacAppHandler();
        } else if (isWindows()) {
            try {
                UIManager.setLookAndFeel(
                        UIManager.getSystemLookAndFeelClassName());
            } catch (UnsupportedLookAndFeelException e) {
                Toolbox.logException(e);
            }
        }
    }

    /**
     * Returns a suitable folder to hold user-generated data & config files
     */
    public File getDataDir() {
        try {
            // The folder is resolved once per constant. Later calls return the cached File without
            // checking again that it exists.
            if (dataDir == null) {
                switch (this) {
                    case MAC_OS_X:
                        dataDir = new File(System.getProperty("user.home"), "Library/Application Support");
                        break;
                    case WINDOWS_32:
                    case WINDOWS_64:
                        dataDir = new File(System.getenv("USERPROFILE"));
                        break;
                    default:
                        dataDir = new File(System.getProperty("user.home"));
                }

                // Every platform base gets the same fixed subfolder appended. On Mac this gives
                // the home folder, then Library/Application Support, then that subfolder.
                dataDir = new File(dataDir, "acme.ctl");
                if (!dataDir.exists()) {
                    if (dataDir.isFile()) {
                        throw new Exception("temporary file directory is a file: " + dataDir.getAbsolutePath());
                    }
                    // mkdirs also creates any missing parents. A false return aborts with an
                    // exception, and dataDir then keeps the unchecked path, so the next call
                    // returns it without retrying.
                    if (!dataDir.mkdirs()) {
                        throw new Exception("Failed to create temporary file directory: " + dataDir.getAbsolutePath());
                    }
                }
            }

            return dataDir;
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Returns a directory in which native libs are unpacked
     */
    public File getLibDir() {
        try {
            // Not cached: each call checks for savvy/lib under the data folder again and creates
            // it if needed.
            File result = new File(getDataDir(), "savvy/lib");

            if (!result.exists()) {
                if (result.isFile()) {
                    throw new Exception("temporary file directory is a file: " + result.getAbsolutePath());
                }
                if (!result.mkdirs()) {
                    throw new Exception("Failed to create temporary file directory: " + result.getAbsolutePath());
                }
            }
            return result;
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Appends launcher flags to the caller's list, and only Mac adds any. Building the icon path
     * creates the lib folder if needed, and that path names the file extractIcon writes.
     */
    public void addJvmArgs(ArrayList<String> jvmArgs) {
        switch (this) {
            case MAC_OS_X:
                jvmArgs.add("-Dapple.laf.useScreenMenuBar=\"true\"");
                jvmArgs.add("-Xdock:name=acme.ctl savvy");
                jvmArgs.add("-Xdock:icon=" + getLibDir()+ "/" + "wrench360.jpg");
                break;

            case WINDOWS_32:
                break;

            case WINDOWS_64:
                break;
        }
    }

    /**
     * Scans every jar entry and copies each one nativeLibName accepts, under the returned name,
     * into the folder findLibDir picks.
     */
    public void extractNativeLibs(JarFile jar) throws IOException {
        File libDir = findLibDir();

        // copy every native library entry matching this platform into the lib dir
        for (Enumeration e = jar.entries(); e.hasMoreElements(); ) {
            JarEntry entry = (JarEntry) e.nextElement();
            String name = null;

            if ((name = nativeLibName(entry.getName())) != null) {
                copyEntry(jar, entry, libDir, name);
            }
        }
    }

    /**
     * Returns null for entries not meant for this platform, and OTHER never matches. Windows
     * entries lose their last two characters, so "foo.dll64" becomes "foo.dll". Mac keeps the full
     * entry name, including any path inside the jar.
     */
    private String nativeLibName(String entryName) {

        String libName = null;
        switch (this) {

            case MAC_OS_X:
                if (entryName.endsWith("dylib")) {
                    libName = entryName;
                }
                break;

            case WINDOWS_32:
                if (entryName.endsWith("dll32")) {
                    libName = entryName.substring(0, entryName.length()-2);
                }
                break;

            case WINDOWS_64:
                if (entryName.endsWith("dll64")) {
                    libName = entryName.substring(0, entryName.length()-2);
                }
                break;
        }

        return libName;
    }

    /**
     * Mac only. Each entry whose name ends in wrench360.jpg is copied under that plain name, so a
     * later match overwrites an earlier one.
     */
    public void extractIcon(JarFile jar) throws IOException {
        File libDir;

        switch (this) {
            case MAC_OS_X:
                libDir = getLibDir();
                for (Enumeration e = jar.entries(); e.hasMoreElements(); ) {
                    JarEntry entry = (JarEntry) e.nextElement();
                    if (entry.getName().endsWith("wrench360.jpg")) {
                        copyEntry(jar, entry, libDir, "wrench360.jpg");
                    }
                }
                break;
        }
    }

    /**
     * Streams the entry to libDir/libName in 32 KB chunks, replacing any existing file. Both
     * streams are closed in finally, even when the copy fails.
     */
    private void copyEntry(JarFile jar, JarEntry entry, File libDir, String libName) throws IOException {
        final int BUFSIZ = 32768;
        FileOutputStream fos = null;
        InputStream in = null;

        try {
            fos = new FileOutputStream(new File(libDir, libName));
            in = jar.getInputStream(entry);
            byte[] buf = new byte[BUFSIZ];
            int read = -1;

            while ((read = in.read(buf)) != -1) {
                fos.write(buf, 0, read);
            }

        } finally {
            if (in != null) {
                in.close();
            }
            if (fos != null) {
                fos.close();
            }
        }
    }

    // consult java.library.path for preferred target lib dir
    private File findLibDir() throws IOException {
        File result = null;

        // The first existing directory whose canonical path contains the expected lib subpath wins
        // over the default. Canonicalizing first resolves links and relative entries.
        for (File candidate : Toolbox.splitPathList(System.getProperty("java.library.path"))) {
            if (candidate.isDirectory()) {
                String canonical = candidate.getCanonicalPath();
                if (canonical.contains("acme.ctl/savvy/lib")) {
                    result = candidate;
                    break;
                }
            }
        }

        // no override; copy to "default" location (see getLibDir())
        if (result == null) {
            result = getLibDir();
        }

        return result;
    }

    /**
     * T is inferred as RuntimeException at call sites, so checked throwables pass through
     * undeclared. The return type exists only so callers can write throw rethrow(e); the method
     * never returns normally.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
