/*
 * Detects the host operating system once, when the class loads, and groups per-platform behaviour:
 * look-and-feel setup, JVM launch arguments, extraction of native libraries and the dock icon from
 * a jar, and a tree of per-user directories. getBaseDirectory computes and caches a root under the
 * user's profile. Each other directory getter builds a subpath under that root, creates it on
 * demand, and throws unchecked (through SneakyThrows) when it cannot be created. extractNativeLibs
 * prefers a matching directory from java.library.path and falls back to the lib directory.
 */
package com.briririx.savvy;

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
import javax.swing.filechooser.FileSystemView;

import lombok.SneakyThrows;

public enum Platform {
	MAC_OS_X,
	WINDOWS_32,
	WINDOWS_64,
	OTHER;
	
	/**
	 * Filled by detectPlatform during class initialisation, so every caller sees the same value
	 * for the life of the JVM.
	 */
	public static final Platform current = detectPlatform();
	
	private File baseDir = null;
	
	private String note = "";
	
	private static Platform detectPlatform () {
		String os = System.getProperty("os.name").toLowerCase();
		String w = System.getProperty("sun.arch.data.model");
		// The match is on the exact lowercased name. Windows is then split by the JVM's data
		// model, so "Windows 10" with model "64" gives WINDOWS_64, and a Windows host with any
		// other model falls through to OTHER.
		if(os.equals("mac os x")) {
			return Platform.MAC_OS_X;
		}
		else if(os.startsWith("windows")) {
			if(w.equals("32")) {
				return Platform.WINDOWS_32;
			}
			else if(w.equals("64")) {
				return Platform.WINDOWS_64;
			}
		}
		return Platform.OTHER;
	}
	
	/**
	 * Joins the display name with the raw system properties, for example "Windows (64-bit)
	 * [Windows 10 10.0 amd64 64-bit]".
	 */
	public static String describe () {
		return current + " [" + System.getProperty("os.name") + " " + System.getProperty("os.version")
					 + " "    + System.getProperty("os.arch") + " " + System.getProperty("sun.arch.data.model") + "-bit]";
	}
	
	public static boolean isMac () {
		return current == Platform.MAC_OS_X;
	}
	
	/** Whether outline-mode strokes keep their drawing width (StrokeStyle); true on every platform. */
	public static boolean isScreenWidthEnabled () {
		return true;
	}

	public static boolean isWindows () {
		return (current == Platform.WINDOWS_32) || (current == Platform.WINDOWS_64);
	}
	
	public String toString () {
		switch(this) {
		case MAC_OS_X:
			return "Mac OS X";
			
		case WINDOWS_32:
			return "Windows (32-bit)";
			
		case WINDOWS_64:
			return "Windows (64-bit)";
		}
		// Reached only by OTHER, since every other constant returns inside the switch.
		return "Unsupported";
	}
	
	public String getPlatformKey () {
		switch(this) {
		case MAC_OS_X:
			return "macos";
			
		case WINDOWS_32:
			return "win32";
			
		case WINDOWS_64:
			return "win64";
		}
		// OTHER gets an empty key.
		return "";
	}

	/**
	 * On OTHER nothing is changed and the default look and feel stays. An unsupported system look
	 * and feel is only logged, while the other declared exceptions reach the caller.
	 */
	public void applyLookAndFeel () throws ClassNotFoundException, IllegalAccessException, InstantiationException {
		if(isMac()) {
			//handle OS X menu bar
			enableMacMenuBar();
		}
		else if(isWindows()) {
			try {
				UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			} catch (UnsupportedLookAndFeelException ex) {
				Toolbox.logException(ex);
			}
		}
	}

	private void enableMacMenuBar () {
		System.setProperty("apple.laf.useScreenMenuBar","true");
		//set up Mac-specific app menus
		new com.briririx.savvy.ui.MacAppHandler();
	}
	
	public File getHomeDirectory () {
		return FileSystemView.getFileSystemView().getHomeDirectory(); 
	}
	
	@SneakyThrows
	public File getBaseDirectory () {
		
		// Cached per constant after the first call that succeeds; later calls skip the lookup and
		// the existence check.
		if(baseDir == null) {
		
			switch(this) {
			case MAC_OS_X:
				baseDir = new File(System.getProperty("user.home"), "Library/Application Support");
				break;
				
			case WINDOWS_32:
			case WINDOWS_64:
				baseDir = new File(System.getenv("USERPROFILE"));
				break;
				
			default:
				baseDir = new File(System.getProperty("user.home"));
				break;
			}
			
			// On a Mac this gives ~/Library/Application Support/drive.web. mkdirs below also
			// creates any missing parent.
			baseDir = new File(baseDir, "drive.web");
			if(!baseDir.exists()) {
				boolean success = false;
				String message = null;
				if(baseDir.isFile()) {
					success = false;
					message = "temporary file directory is a file: ";
				}
				else {
					success = baseDir.mkdirs();
					message = "Failed to create temporary file directory: ";
				}
				if(!success) {
					throw new Exception(message + baseDir.getAbsolutePath());
				}
			}
		}
		return baseDir;
	}

	@SneakyThrows
	public File getLibDirectory () {
		// Unlike the base directory, this is checked on every call, so a lib directory deleted
		// while running is recreated.
		File libDir = new File(getBaseDirectory(), "savvy/lib");
		if(!libDir.exists()) {
			boolean success = false;
			String message = null;
			if(libDir.isFile()) {
				success = false;
				message = "temporary file directory is a file: ";
			}
			else {
				success = libDir.mkdirs();
				message = "Failed to create temporary file directory: ";
			}
			if(!success) {
				throw new Exception(message + libDir.getAbsolutePath());
			}
		}
		return libDir;
	}

	@SneakyThrows
	public File getCacheDirectory () {
		File cacheDir = new File(getBaseDirectory(), "savvy/cache");
		if(!cacheDir.exists()) {
			boolean success = false;
			String message = null;
			if(cacheDir.isFile()) {
				success = false;
				message = "temporary file directory is a file: ";
			}
			else {
				success = cacheDir.mkdirs();
				message = "Failed to create temporary file directory: ";
			}
			if(!success) {
				throw new Exception(message + cacheDir.getAbsolutePath());
			}
		}
		return cacheDir;
	}

	@SneakyThrows
	public File getLocalMacroCacheDirectory () {
		// mkdirs creates the cache and macro levels too if they do not exist yet.
		File cacheDir = new File(getBaseDirectory(), "savvy/cache/macro/local");
		if(!cacheDir.exists()) {
			boolean success = false;
			String message = null;
			if(cacheDir.isFile()) {
				success = false;
				message = "temporary file directory is a file: ";
			}
			else {
				success = cacheDir.mkdirs();
				message = "Failed to create temporary file directory: ";
			}
			if(!success) {
				throw new Exception(message + cacheDir.getAbsolutePath());
			}
		}
		return cacheDir;
	}

	@SneakyThrows
	public File getCloudMacroCacheDirectory () {
		File cacheDir = new File(getBaseDirectory(), "savvy/cache/macro/cloud");
		if(!cacheDir.exists()) {
			boolean success = false;
			String message = null;
			if(cacheDir.isFile()) {
				success = false;
				message = "temporary file directory is a file: ";
			}
			else {
				success = cacheDir.mkdirs();
				message = "Failed to create temporary file directory: ";
			}
			if(!success) {
				throw new Exception(message + cacheDir.getAbsolutePath());
			}
		}
		return cacheDir;
	}
	
	@SneakyThrows
	public File getBackupDirectory () {
		File backupDir = new File(getBaseDirectory(), "savvy/backup");
		if(!backupDir.exists()) {
			boolean success = false;
			String message = null;
			if(backupDir.isFile()) {
				success = false;
				message = "temporary file directory is a file: ";
			}
			else {
				success = backupDir.mkdirs();
				message = "Failed to create temporary file directory: ";
			}
			if(!success) {
				throw new Exception(message + backupDir.getAbsolutePath());
			}
		}
		return backupDir;
	}

	public void addJvmArgs (ArrayList targetList) {
		switch(this) {
		case MAC_OS_X:
			targetList.add("-Dapple.laf.useScreenMenuBar=\"true\"");
			targetList.add("-Xdock:name=drive.web savvy");
			// Points at the same lib-directory file that extractDockIcon writes, so that file has
			// to be extracted before these arguments are used. Other platforms add no arguments.
			targetList.add("-Xdock:icon=" + getLibDirectory() + "/wrench360.jpg");
			break;
		}
	}

	public void extractNativeLibs (JarFile jar) throws IOException {
		File libDir = findNativeLibDir();
		Enumeration entries = jar.entries();
		JarEntry entry = null;
		String targetName;
		while(entries.hasMoreElements()) {
			entry = (JarEntry)entries.nextElement();
			targetName = null;
			
			// Entries for which nativeLibName returns null, including every entry on OTHER, are
			// skipped. A matching entry overwrites any file of the same name already in the target
			// directory.
			if((targetName = nativeLibName(entry.getName())) != null) {
				copyEntry(jar, entry, libDir, targetName);
			}
						
		}
	}

	/**
	 * Mac keeps .dylib names unchanged. Windows strips the two-character suffix, so "net.dll64"
	 * becomes "net.dll" (9 characters minus 2).
	 */
	private String nativeLibName(String jarEntryName) {
		String targetName = null;
		switch(this) {
		case MAC_OS_X:
			if(jarEntryName.endsWith("dylib")) {
				targetName = jarEntryName;
			}
			break;
			
		case WINDOWS_32:
			if(jarEntryName.endsWith("dll32")) {
				//strip the trailing "32" to get the ".dll" name
				targetName = jarEntryName.substring(0, jarEntryName.length() - 2);
			}
			break;
			
		case WINDOWS_64:
			if(jarEntryName.endsWith("dll64")) {
				//strip the trailing "64" to get the ".dll" name
				targetName = jarEntryName.substring(0, jarEntryName.length() - 2);
			}
			break;

		}
		return targetName;
	}

	public void extractDockIcon (JarFile jar) throws IOException {
		switch(this) {
		case MAC_OS_X:
			File libDir = getLibDirectory();
			Enumeration entries = jar.entries();
			JarEntry entry = null;
			while(entries.hasMoreElements()) {
				entry = (JarEntry)entries.nextElement();
				// Matches the name at any folder depth and always writes it as wrench360.jpg, so
				// if several entries match, the last one read wins.
				if(entry.getName().endsWith("wrench360.jpg")) {
					copyEntry(jar, entry, libDir, "wrench360.jpg");
				}			
			}
			break;
		}
	}
	
	private void copyEntry (JarFile jar, JarEntry entry, File destDir, String targetName) throws IOException {
		FileOutputStream out = null;
		InputStream in = null;
		try {
			// FileOutputStream truncates an existing file. If getInputStream then throws, the
			// finally block still closes the output stream.
			out = new FileOutputStream(new File(destDir, targetName));
			in = jar.getInputStream(entry);
			byte[] buffer = new byte[32768]; // 32KB buffer
			int i = -1;
			while((i = in.read(buffer)) != -1) {
				out.write(buffer, 0, i);
			}
		}
		finally {
			if(in != null) {
				in.close();
			}
			if(out != null) {
				out.close();
			}
		}
	}
	
	private File findNativeLibDir () throws IOException {
		String libraryPath = System.getProperty("java.library.path");
		ArrayList paths = Toolbox.splitPath(libraryPath);
		File dir = null;
		for(File file : (ArrayList<File>)paths) {
			// The first directory on the library path whose canonical path contains this substring
			// wins.
			if(file.isDirectory() && file.getCanonicalPath().contains("drive.web/savvy/lib")) {
				dir = file;
				break;
			}
		}
		if(dir == null) {
			dir = getLibDirectory();
		}
		return dir;
	}

	/**
	 * Any failure is logged and an empty string is returned instead of throwing.
	 */
	public static String getHomePath () {
		String result = "";
		try {
			result = current.getHomeDirectory().getPath();
		} catch (Exception ex) {
			Toolbox.logException(ex);
		}
		return result;
	}


}
