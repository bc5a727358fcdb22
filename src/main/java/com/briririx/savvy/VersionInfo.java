/*
 * Parses key=value build metadata from a text stream into final fields. It caches two instances:
 * the bundled resource describing the running build, and a remote file describing the latest
 * release. fetchRemote reads currentVersion to choose between the beta and release files, so
 * current() must have run first. The formatting methods combine buildType, buildNumber and
 * buildSerial into display strings.
 */
package com.briririx.savvy;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;


public class VersionInfo {
    /**
     * Each cache is filled by its first successful call and is never reset by any method here.
     */
    private static VersionInfo currentVersion = null;
    private static VersionInfo remoteVersion = null;

    public final int buildNumber;
    public final String version;
    public final String buildTime;
    public final String buildType;
    public final int buildSerial;
    /**
     * Filled from localized strings during construction, before the constructor body reads the
     * stream.
     */
    public final String copyright = Toolbox.getString("ABOUT_COPYRIGHT");
    public final String description = Toolbox.getString("ABOUT_DESCRIPTION");

    /**
     * @return VersionInfo containing data for this build
     */
    public static VersionInfo current() {
        if (currentVersion == null) {
            InputStream in = Toolbox.class.getClassLoader().
                    getResourceAsStream("com/briririx/savvy/data/version.txt");
            currentVersion = new VersionInfo(in);
        }

        return currentVersion;
    }

    /**
     * @return VersionInfo containing data for latest release
     * @throws java.io.IOException on failure
     */
    public static VersionInfo fetchRemote() throws IOException {
        // The build type seen on the first successful call decides which remote file is cached for
        // the rest of the process.
        if (remoteVersion == null) {
            URL url = new URL(currentVersion.isBeta() ?
                    "http://vendor.example/tech/beta/v4/version.txt" :
                    "http://vendor.example/tech/ap/version.txt");

            remoteVersion = new VersionInfo(url.openStream());
        }

        return remoteVersion;
    }

    /**
     * Lines with no known prefix are ignored, and a repeated key keeps its last value. -1 and null
     * mark a missing key, so a file lacking any of the five keys, or giving -1 as a number, fails
     * as incomplete. A non-numeric number throws NumberFormatException. Once created, the reader
     * is closed on both success and failure.
     */
    public VersionInfo(InputStream versionFile) {
        try {
            BufferedReader in = null;
            try {
                String line;
                String buildType;
                int buildSerial;
                int buildNumber;
                String version;
                String buildTime;

                in = new BufferedReader(new InputStreamReader(versionFile));
                buildNumber = -1;
                version = null;
                buildTime = null;
                buildType = null;
                buildSerial = -1;

                while ((line = in.readLine()) != null) {
                    if (line.startsWith("build.number=")) {
                        buildNumber = Integer.parseInt(line.substring("build.number=".length()));
                    } else if (line.startsWith("version=")) {
                        version = line.substring("version=".length());
                    } else if (line.startsWith("build.time=")) {
                        buildTime = line.substring("build.time=".length());
                    } else if (line.startsWith("build.type=")) {
                        buildType = line.substring("build.type=".length());
                    } else if (line.startsWith("build.serial=")) {
                        buildSerial = Integer.parseInt(line.substring("build.serial=".length()));
                    }
                }

                if (buildNumber == -1 || version == null || buildTime == null || buildType == null || buildSerial == -1) {
                    throw new Exception("incomplete version file");
                }

                this.buildNumber = buildNumber;
                this.version = version;
                this.buildTime = buildTime;
                this.buildType = buildType;
                this.buildSerial = buildSerial;
            } finally {
                if (in != null)
                    in.close();
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    public boolean isBeta() {
        return this.buildType.equals("beta");
    }

    /**
     * Returns the version described by this object as a human readable version string
     *
     * @return Version string (a number for release builds, serial information for betas)
     */
    public String formatVersion() {
        // Debug and any other non-release type also take the second branch, so 24 with type debug
        // and serial 3 gives 25-debug-3.
        return buildType.equals("release") ? Integer.toString(buildNumber) : // example: "24"
                (buildNumber + 1) + "-" + buildType + "-" + buildSerial; // example: "25-beta-1"
    }

    public String toString() {
        return version + " " + formatVersion();
    }

    public static String downloadUrl() { return "http://vendor.example/download-savvy/"; }

    public String getVersion() { return version; }
    public int getBuildNumber() { return buildNumber; }
    public String getBuild() { return formatVersion(); }
    public String getBuildName() { return toString(); }
    public String buildDate() { return buildTime; }
    public boolean isReleaseBuild() { return buildType.equals("release"); }
    /**
     * True for every type that is neither release nor beta, debug included.
     */
    public boolean isDevelopmentBuild() { return !isReleaseBuild() && !isBeta(); }
    public boolean isDebugBuild() { return buildType.equals("debug"); }


    /**
     * T is inferred as RuntimeException, so constructor failures leave unchecked. The method never
     * returns normally.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
