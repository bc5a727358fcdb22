package com.briririx.savvy;

import com.briririx.savvy.connections.DeviceContext;
import com.briririx.savvy.connections.RenderContext;
import com.briririx.savvy.model.Capabilities;
import com.briririx.savvy.model.Category;
import com.briririx.savvy.model.ConnectionTemplate;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.DeviceRecord;
import com.briririx.savvy.model.FBList;
import com.briririx.savvy.model.FunctionBlock;
import com.briririx.savvy.model.ParameterFactory;
import com.briririx.savvy.ui.ProgressDialog;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.imageio.ImageIO;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Builds the online manual.
 */
public abstract class ManualBuilder {

    //****  Static Fields  ************************************************************

    static File manualDir = null;

    /**
     * Locale key the manual is built and opened in, such as "en" or language plus country. It
     * stays null until isManualCurrent runs, so page names built before then start with "null_".
     */
    private static String language = null;

    /**
     * Set once the unpacked manual matches this build, either because the version stamp was
     * current or because a build task ran to the end. ManualOpenTask opens a page only when this
     * is true.
     */
    static boolean built = false;

    /**
     * Reference to build thread. Non-null means we are currently building the manual.
     */
    static Thread buildThread = null;

    /**
     * While we're building the manual, this points to a progress monitor indicating
     * completion status, or <code>null</code> if we are not building the manual.
     */
    static ProgressDialog progressDialog = null;

    /**
     * Order in which the library sections are listed on the index page.
     */
    private static final int[] displayOrder = { 5, 1, 2, 4, 3, 0, 6, 7, 8, 9,
                                               10, 11, 12, 13, 14, 15        };

    //****  Static Methods  ***********************************************************

    /**
     * Opens the drive.web manual. If the manual has been built for this version, reveals
     * it; otherwise, builds it first.
     */
    public static void openManual() throws IOException, URISyntaxException {
        // A null page opens the language's table of contents, "<language>.html".
        openPage(null);
    }

    /**
     * Opens the manual topic for the specified Function Block.
     *
     * @param block Function Block to open manual for.
     */
    public static void openFbe(FunctionBlock block) throws IOException,
                                                           URISyntaxException {
        // Page names follow "fbe_<type id>", the same file name that writeFbePage writes for that
        // type.
        openPage("fbe_" + block.type.id);
    }

    /**
     * Runs a background thread to build the manual, unless the unpacked manual is
     * already current.
     *
     * @param showProgress If true, a progress monitor will be displayed and the build
     * thread runs at normal priority; otherwise at minimum priority.
     */
    private static void startBuild(boolean showProgress) throws IOException {

        // We've already built this manual...
        if (isManualCurrent()) {
            // Nothing is rebuilt here, but isManualCurrent has already picked the language and the
            // manual folder that openUrl depends on.
            built = true;
        }
        else {
            // Asynch task to build the manual
            ManualBuildTask task = new ManualBuildTask(showProgress);
            // Create the sub-thread
            buildThread = new Thread(task);
            // Marking the thread as a daemon lets the application exit while a build is still
            // running.
            buildThread.setName("manual initializer");
            // Without a progress dialog, the build runs at minimum priority so it yields to the
            // user interface.
            buildThread.setPriority(showProgress ? Thread.NORM_PRIORITY :
                                    Thread.MIN_PRIORITY);
            // buildThread is assigned before start, so openPage on this thread already sees a
            // build in progress.
            buildThread.setDaemon(true);
            // Stepping through openPage after this call takes the "being built" branch, because
            // buildThread is now non-null and built is still false.
            buildThread.start();
        }
    }

    /**
     * Opens the specified page of the manual. If the manual is not yet built, builds
     * it first.
     *
     * @param startPage Manual page to open, or <code>null</code> to open the manual's
     * table of contents page.
     */
    public static void openPage(String startPage) throws IOException, URISyntaxException {

        // The manual is not being built...
        if (buildThread == null){

            // Manual has already been built with this version
            if (built) {
                // Show the desired page
                openUrl(startPage);
            }
            // Manual has not been built, or is not current...
            else {
                // Start the build, show the progress dialog
                startBuild(true);
                // Open the page now, or once the build has finished
                openPage(startPage);
            }
        }

        // The manual IS being built...
        else {
            // Asynch task to handle manual display
            ManualOpenTask task = new ManualOpenTask(startPage);
            // Create the sub-thread
            Thread displayThread = new Thread(task);
            // Open the page when done
            displayThread.start();
        }
    }

    /**
     * Returns the local <code>URL</code> of the manual folder.
     *
     * @return the local <code>URL</code> of the manual folder.
     * @throws MalformedURLException if URL couldn't be created.
     */
    public static URL getManualUrl() throws MalformedURLException {

        // Lazily resolved, since getManualUrl can be called before any build or version check has
        // run.
        if (manualDir == null) {
            resolveManualDir();
        }
        // The URL of a directory ends in "/", so openUrl can append a page name directly.
        return manualDir.toURI().toURL();
    }

    /**
     * Resets the manual's version marker to an old version number, so that the next
     * opening of the manual rebuilds it.
     */
    public static void resetManual() throws IOException {
        // Writing build 0 and serial 0 makes isManualCurrent fail on the next open, assuming the
        // real build info never equals 0 and 0.
        writeDefaultVersion();
    }

    //****  Index page  ***************************************************************

    /**
     * Writes an index page with links to the individual Function Block type pages.
     */
    static void writeIndex() throws FileNotFoundException, UnsupportedEncodingException {

        // Kept outside the try block so the finally clause can close the file if writing fails
        // partway.
        PrintWriter index = null;
        try {
            // Collect Function Block overview index data
            final ArrayList[] libs = new ArrayList[16];
            // There is one list per library bit, 0 to 15. This matches the 16 bits tested below
            // and the 16 entries of displayOrder.
            for (int ii = 0; ii < libs.length; ii++) {
                libs[ii] = new ArrayList();
            }
            // A type whose flags set several bits is listed once under each of those libraries.
            final Iterator fbes = FunctionBlock.library.getAll().iterator();
            while (fbes.hasNext()) {
                final DeviceRecord fbe = (DeviceRecord) fbes.next();
                // Bit ii of libraryFlags marks membership of library ii. For example, flags 0x22
                // put a type in libraries 1 and 5.
                for (int ii = 0; ii < 16; ii++) {
                    // Library 14 is never listed
                    if (ii != 14 && (fbe.libraryFlags & (1 << ii)) != 0) {
                        libs[ii].add(fbe);
                    }
                }
            }

            // Write the index page
            index = beginPage(language + "_" + "fbe_index" + ".html", "",
                              Toolbox.getString("TITLE_FB_INDEX"));

            // Write FBE data by library, grouped by category
            for (int ii = 0; ii < libs.length; ii++) {
                // Libraries are written in displayOrder, so library 5 comes first, then 1, 2, 4,
                // 3, 0 and 6 through 15. displayOrder must hold every index from 0 to 15 exactly
                // once.
                int index2 = displayOrder[ii];
                // Empty libraries, including the always-empty library 14, get no heading.
                if (!libs[index2].isEmpty()) {
                    index.print("<h2>" + Toolbox.escapeHtml(Capabilities.describeFbeLib(index2))
                                + Toolbox.getString("LABEL_LIBRARY") + "</h2>" + "\r\n");
                        // Within each library, entries are grouped by the categories that
                        // buildCategories returns.
                        Iterator catIt = FunctionBlock.buildCategories(libs[index2]).iterator();
                        while (catIt.hasNext()) {
                            Category cat = (Category) catIt.next();
                            index.print("<h3>" + Toolbox.escapeHtml(cat.title) + "</h3>" + "\r\n");
                            index.print("<ul>" + "\r\n");
                            Iterator it2 = cat.entries.iterator();
                            while (it2.hasNext()) {
                                DeviceRecord fbe = (DeviceRecord) it2.next();
                                // The link target must match the file name used in writeFbePage,
                                // or the link breaks.
                                index.print("<li><a href=\"" + language + "_" +
                                            "fbe" + "_" + fbe.id + ".html" + "\">");
                                index.print(Toolbox.escapeHtml(fbe.name) + "</a>");
                                // An annotation appears only when a type is limited to exactly one
                                // of the two platforms. Types on both platforms, or on neither,
                                // show none.
                                if (fbe.dwm4 && !fbe.dwm5) {
                                    index.print("<small>"
                                                + Toolbox.escapeHtml(Toolbox.getString("ANNOTATION_DWM4_ONLY"))
                                                + "</small>");
                                }
                                else if (!fbe.dwm4 && fbe.dwm5) {
                                    index.print("<small>"
                                                + Toolbox.escapeHtml(Toolbox.getString("ANNOTATION_DWM5_ONLY"))
                                                + "</small>");
                                }
                                index.print("</li>" + "\r\n");
                            }
                            index.print("</ul>" + "\r\n");
                        }
                    index.print("<br />" + "\r\n");
                }
            }

            // Passing null neighbours leaves the previous and next cells empty. endPage also
            // closes the writer, so the close in finally runs a second time.
            endPage(index, null, null, null, null);
        }
        finally {
            if (index != null) {
                index.close();
            }
        }
    }

    //****  Other Helpers  ************************************************************

    /**
     * Chooses the manual language and checks the version stamp of the unpacked manual.
     *
     * @return <code>true</code> if the unpacked manual matches the current build
     * number, serial and language.
     */
    private static boolean isManualCurrent() throws IOException {

        // The manual folder must be set before version.txt is read below.
        resolveManualDir();

        // Fetch the manual from the JAR
        ZipInputStream manZip = new ZipInputStream(Toolbox.class.getClassLoader().
                                                   getResourceAsStream("com/briririx/savvy/data/manual.zip"));
        // Entry names are used only to detect which "<locale>.html" table of contents pages are
        // packaged.
        ArrayList locales = new ArrayList();
        ZipEntry ze;
        // Only entry names are read here; the file contents are skipped.
        while ((ze = manZip.getNextEntry()) != null) {
            locales.add(ze.getName());
        }
        manZip.close();

        // Search for a locale that will suit the user
        String desiredLang = Locale.getDefault().getLanguage();
        // The lookup tries the most specific match first. Language "de" with country "AT" tries
        // "deAT.html", then "de.html", then falls back to "en".
        String desiredRegion = Locale.getDefault().getCountry();
        // The language is always set on this path, even when the version stamp is missing and the
        // method returns false.
        if (locales.contains(desiredLang + desiredRegion + ".html")) {
            language = desiredLang + desiredRegion;
        }
        else if (locales.contains(desiredLang + ".html")) {
            language = desiredLang;
        }
        // Default to English
        else {
            language = "en";
        }

        // Compare against the version stamp of the unpacked manual
        File versionFile = new File(manualDir, "version.txt");
        // If there is no readable stamp, the manual counts as stale and is rebuilt.
        if (versionFile.exists() && versionFile.canRead()) {

            // A value of -1 stands for a key that was absent. A stamp missing either number then
            // fails to match a real build number.
            int buildNumber = -1;
            int serialNumber = -1;
            String checkLanguage = null;
            BufferedReader in = null;
            String str;
            try {
                in = new BufferedReader(new FileReader(versionFile));
                while ((str = in.readLine()) != null) {
                    if (str.startsWith("build.number=")) {
                        // 13 is the length of "build.number=". A value that is not a number throws
                        // NumberFormatException out of this method.
                        buildNumber = Integer.parseInt(str.substring(13));
                    }
                    else if (str.startsWith("build.serial=")) {
                        // 13 is the length of "build.serial=".
                        serialNumber = Integer.parseInt(str.substring(13));
                    }
                    else if (str.startsWith("language=")) {
                        // 9 is the length of "language=".
                        checkLanguage = str.substring(9);
                    }
                }
            }
            finally {
                if (in != null) {
                    in.close();
                }
            }

            // A change in the build number, the serial or the chosen language triggers a rebuild.
            // Switching the locale therefore regenerates the manual in the new language.
            return (VersionInfo.current().buildNumber == buildNumber) &&
                    (VersionInfo.current().buildSerial == serialNumber) &&
                    language.equals(checkLanguage);
        }
        // No version-stamp found
        else {
            return false;
        }
    }

    /**
     * Sets the manual folder to "manual.tmp" in the application's data folder.
     */
    private static void resolveManualDir() {
        // The manual folder is always "manual.tmp" under the application data folder.
        manualDir = new File(AppFolders.current.getDataFolder(), "manual.tmp");
    }

    /**
     * Writes the <code>version.txt</code> file with the current build number, serial
     * and language, so that the next run can figure out when the manual needs to be
     * regenerated.
     */
    static void writeVersion() throws IOException {

        // The version stamp is written last in a build, so an interrupted build leaves the
        // previous stamp, or none, and triggers a rebuild.
        PrintWriter versionOut = null;
        try {
            // Any existing stamp is overwritten. The manual folder is assumed to exist already,
            // because the build task creates it.
            versionOut = new PrintWriter(new FileWriter(new File(manualDir, 
                                                                 "version.txt")));
            versionOut.println("build.number=" + VersionInfo.current().buildNumber);
            versionOut.println("build.serial=" + VersionInfo.current().buildSerial);
            versionOut.println("language=" + language);
        }
        finally {
            if (versionOut != null) {
                versionOut.close();
            }
        }
    }

    /**
     * Writes default values to the <code>version.txt</code> file, forcing the manual to
     * be regenerated next time it's opened.
     */
    private static void writeDefaultVersion() throws IOException {

        // This method can run before any build, so it resolves and creates the folder itself.
        resolveManualDir();
        manualDir.mkdir();
        PrintWriter versionOut = null;
        try {
            versionOut = new PrintWriter(new FileWriter(new File(manualDir, 
                                                                 "version.txt")));
            // These values are written to fail the comparison in isManualCurrent.
            versionOut.println("build.number=" + 0);
            versionOut.println("build.serial=" + 0);
            versionOut.println("language=" + "en");
        }
        finally {
            if (versionOut != null) {
                versionOut.close();
            }
        }
    }

    /**
     * Opens the manual to the specified page within the manual folder, honoring
     * language. If no <code>startPage</code> is specified, starts on the manual
     * TOC page.
     *
     * @param startPage Manual page to open with manual "short name" (such as "io" for
     * "io.html"). May include an in-document anchor (such as "prog#jog"). If
     * <code>null</code> starts at the home page.
     */
    static void openUrl(String startPage) throws IOException, URISyntaxException {

        // The URL already ends with the directory separator, so page names are appended directly.
        String urlString = getManualUrl().toString();
        if (startPage != null) {
            // An anchor after "#" is moved behind the ".html" suffix. For example, "prog#jog"
            // becomes "en_prog.html#jog".
            int i = startPage.indexOf("#");
            if (i == -1) {
                urlString += language + "_" + startPage + ".html";
            }
            else {
                urlString += language + "_" + startPage.substring(0, i) + ".html"
                        + "#" + startPage.substring(i + 1);
            }
        }
        else {
            // The table of contents file is named after the language alone, such as "en.html".
            urlString += language + ".html";
        }

        Toolbox.browse(urlString);
    }

    /**
     * Qualifies a simple link (possibly incorporating an anchor) by prepending the
     * language.
     *
     * @param page Target of link.
     */
    private static String pageHref(String page) {

        // This check only runs when assertions are enabled. Otherwise a null page throws
        // NullPointerException from indexOf.
        assert (page != null);

        // This is the same anchor handling as openUrl, but it produces a relative link, such as
        // "io#x" becoming "en_io.html#x".
        int i = page.indexOf("#");
        if (i == -1) {
            return language + "_" + page + ".html";
        }
        else {
            return language + "_" + page.substring(0, i) + ".html"
                    + "#" + page.substring(i + 1);
        }
    }

    /**
     * Generates a single Function Block help topic HTML page.
     *
     * @param fbe Function Block info.
     * @param device Simulated drive to create images from.
     */
    static void writeFbePage(DeviceRecord fbe, Device device) throws IOException,
                                                                     InterruptedException,
                                                                     URISyntaxException,
                                                                     ParserConfigurationException,
                                                                     SAXException {

        // The file name "<language>_fbe_<id>.html" must match the links that writeIndex writes.
        PrintWriter page = beginPage(language + "_" + "fbe" + "_" + fbe.id + ".html",
                                     fbe.group, fbe.name);

        // Description table
        page.print("<table cellpadding=\"5\" width=\"100%\">" + "\r\n");
        // A fixed 200-pixel label column, then the rest of the width for values. The same layout
        // is used in the parameter table.
        page.print("<col width=\"200\" />" + "\r\n");
        page.print("<col width=\"*\" />" + "\r\n");

        // Description
        page.print("<tr>" + "\r\n");
        page.print("<td align=\"right\"><strong>"
                   + Toolbox.getString("LABEL_MANUAL_DESCRIPTION")
                   + "</strong></td>" + "\r\n");
        page.print("<td align=\"left\">");
        // No description yet
        if (fbe.description.length() == 0) {
            // An empty description shows a placeholder. A null description would throw
            // NullPointerException.
            page.print(Toolbox.getString("LABEL_COMING_SOON"));
        }
        else {
            // The description is inserted as raw HTML, without escaping, so it can carry markup.
            page.print(fbe.description);
        }
        // Additional information
        if (fbe.moreInfoPage != null) {
            page.print("<br /><strong><a href=\"" + pageHref(fbe.moreInfoPage) +
                       "\">");
            page.print(Toolbox.getString("LABEL_MANUAL_ADDITIONAL"));
            page.print("</a></strong>" + "\r\n");
        }
        page.print("</td>" + "\r\n");
        page.print("</tr>" + "\r\n");

        // Availability
        page.print("<tr>" + "\r\n");
        page.print("<td align=\"right\"><strong>"
                   + Toolbox.getString("LABEL_MANUAL_AVAILABILITY")
                   + "</strong></td>" + "\r\n");
        page.print("<td align=\"left\">" + "\r\n");

        page.print("<ul>" + "\r\n");
        // This shows the same one-platform-only rule as the index annotations.
        if (fbe.dwm4 && !fbe.dwm5) {
            page.print("<li>" + "\r\n");
            page.print(Toolbox.getString("LABEL_DWM4_ONLY") + "\r\n");
            page.print("</li>" + "\r\n");
        }
        else if (!fbe.dwm4 && fbe.dwm5) {
            page.print("<li>" + "\r\n");
            page.print(Toolbox.getString("LABEL_DWM5_ONLY") + "\r\n");
            page.print("</li>" + "\r\n");
        }
        page.print("<li>" + "\r\n");
        page.print(Toolbox.getString("LABEL_REQUIRES_LIB")
                   + Toolbox.escapeHtml(Capabilities.describeResourceFlags(fbe))
                   + "\r\n");
        page.print("</li>" + "\r\n");
        if (fbe.hasRequirements()) {
            page.print("<li>" + "\r\n");
            page.print(Toolbox.getString("LABEL_REQUIRES") + Toolbox.escapeHtml(fbe.getRequirements())
                       + "\r\n");
            page.print("</li>" + "\r\n");
        }
        // This line is shown for function blocks flagged as singleton.
        if (fbe.singleton) {
            page.print("<li>" + "\r\n");
            page.print(Toolbox.getString("LABEL_SINGLETON") + "\r\n");
            page.print("</li>" + "\r\n");
        }
        page.print("<li>" + "\r\n");
        page.print(
                Toolbox.getString("LABEL_MANUAL_RELEASED_1") + " 0x"
                + Integer.toHexString(fbe.firstFirmware).toUpperCase());
        // 65535 (0xFFFF) marks an open-ended firmware range. Otherwise lastFirmware is exclusive,
        // so the last supported version printed is lastFirmware - 1. For example, 0x120 prints as
        // 0x11F.
        if (fbe.lastFirmware == 65535) {
            // Firmware range still open
            page.print(Toolbox.getString("LABEL_MANUAL_RELEASED_2") + "\r\n");
        }
        else {
            // Firmware range limited
            page.print(Toolbox.getString("LABEL_MANUAL_RELEASED_3") + " 0x"
                       + Integer.toHexString(fbe.lastFirmware - 1).toUpperCase()
                       + "\r\n");
        }
        page.print("</li>" + "\r\n");
        page.print("</ul>" + "\r\n");

        page.print("</td>" + "\r\n");
        page.print("</tr>" + "\r\n");

        // SFD image
        BufferedImage sfd = fbe.getSfd().render(600, 450);
        // Images use "fbe_<id>..." without the language prefix, so every language shares one set
        // of images.
        String sfdRelUrl = "fbe_" + fbe.id + "_" + "sfd" + ".png";
        ImageIO.write(sfd, "png", new File(manualDir, sfdRelUrl));
        page.print("<tr>" + "\r\n");
        page.print("<td align=\"right\"><strong>"
                   + Toolbox.getString("LABEL_MANUAL_SFD_IMAGE")
                   + "</strong></td>" + "\r\n");
        page.print("<td align=\"center\"><img src=\"" + sfdRelUrl
                   + "\" alt=\"" + Toolbox.escapeHtml(fbe.id)
                   + "\" width=\"" + sfd.getWidth() + "\" height=\""
                   + sfd.getHeight() + "\" /></td>" + "\r\n");
        page.print("</tr>" + "\r\n");

        // Slot the FBE
        FBList blocks = device.getProgram();
        // The block is slotted into the phantom device temporarily, only so its diagram can be
        // rendered with live values.
        int blockIndex = blocks.allocate(fbe.parameterCount);
        FunctionBlock block = new FunctionBlock(blocks, fbe, blockIndex);
        blocks.add(block);
        // The block is evaluated before rendering so the diagram shows computed values.
        block.evaluate();

        // Build image from file
        URL diagramUrl = Toolbox.getResourceUrl(fbe.diagram);
        // The diagram document is loaded from a resource named by the record and rendered against
        // this block.
        RenderContext rc = RenderContext.create(RecentFilesStore.loadDocument(diagramUrl, false),
                                                new DeviceContext(device,
                                                                  block),
                                                diagramUrl, null);
        // The render size is 600 by 450, the same as the SFD image.
        BufferedImage diagram = rc.render(600, 450);
        // The render context is released before the block is removed from the device. If rendering
        // throws, neither the context nor the block is released.
        rc.release();
        // This name must differ from the SFD name, "fbe_<id>_sfd.png", so the two images don't
        // overwrite each other.
        String diagram_filename = "fbe_" + fbe.id + ".png";

        // Write the diagram image to a PNG
        ImageIO.write(diagram, "png", new File(manualDir, diagram_filename));

        // Release the block
        blocks.remove(block);

        page.print("<tr>" + "\r\n");
        page.print("<td align=\"right\"><strong>"
                   + Toolbox.getString("LABEL_MANUAL_IMAGE") + "</strong></td>"
                   + "\r\n");
        page.print("<td align=\"center\"><img src=\"" + diagram_filename
                   + "\" alt=\"" + Toolbox.escapeHtml(fbe.id)
                   + "\" width=\"" + diagram.getWidth() + "\" height=\""
                   + diagram.getHeight() + "\" /></td>" + "\r\n");
        page.print("</tr>" + "\r\n");

        page.print("</table>" + "\r\n");

        // Parms
        page.print("<h4>" + Toolbox.getString("LABEL_PARAMETER") + "</h4>" + "\r\n");
        page.print("<table cellpadding=\"5\" width=\"100%\">" + "\r\n");
        page.print("<col width=\"200\" />" + "\r\n");
        page.print("<col width=\"*\" />" + "\r\n");

        // Each parameter template is created fresh from the type index and parameter position.
        ConnectionTemplate template;
        // Parameters are listed in index order, from 0 up to parameterCount - 1. Rows for hidden
        // parameters are skipped by writeParameterRow.
        for (int i = 0; i < fbe.parameterCount; i++) {
            template = ParameterFactory.create(fbe.typeIndex, i, null);
            writeParameterRow(template, page);
        }

        page.print("</table>" + "\r\n");

        // The footer links back to the function block index. endPage closes the writer, so an
        // exception before this line leaves the file open.
        endPage(page, "fbe_index", Toolbox.getString("TITLE_FB_INDEX"),
                null, null);
    }

    /**
     * Adds a parameter row to a Function Block manual page.
     *
     * @param template Parameter to describe.
     * @param page Function Block manual page to insert parameter into.
     */
    private static void writeParameterRow(ConnectionTemplate template,
                                          PrintWriter page) {

        // Parameters that are not shown get no row at all.
        if (template.visibility.isShown()) {
            page.print("<tr>" + "\r\n");
            page.print("<td align=\"right\"><strong>" + Toolbox.escapeHtml(template.label) +
                       "</strong></td>" + "\r\n");
            page.print("<td" + " align=\"left\"" + ">" + "\r\n");
            // The category and data type are printed without escaping.
            page.print(template.category + ", ");
            page.print(Toolbox.getString(template.writable ? "LABEL_PARM_READ_WRITE" :
                                            "LABEL_PARM_READ_ONLY") + ", ");
            if (template.autoInit) {
                page.print(Toolbox.getString("LABEL_PARM_AUTOINIT") +
                           ", ");
            }
            page.print(template.dataType + " <small>(" +
                       template.dataTypeNote + ")</small><br />" + "\r\n");
            // Only the first format, scale and units entries are used. For example, a minimum of 0
            // and maximum of 1000 with scale 0.1 prints as "0.0 … 100.0" plus the units.
            if (template.dataType.hasRange()) {
                page.print(template.formats[0].format(template.minimums[0] *
                                                       template.scales[0])
                           + " " + template.units[0]);
                page.print(Toolbox.getString("LABEL_TO"));
                page.print(template.formats[0].format(template.maximums[0] *
                                                       template.scales[0])
                           + " " + template.units[0]);
                page.print("<br />" + "\r\n");
            }
            // The help text is inserted as raw HTML. A null help string would throw
            // NullPointerException.
            if (!template.help.equals("")) {
                page.print("<br />" + template.help + "<br />" + "\r\n");
            }
            if (template.choices != null) {
                page.print(template.choices.toHtml());
            }
            page.print("</td>" + "\r\n");
            page.print("</tr>" + "\r\n");
        }
    }

    /**
     * Creates a drive.web manual page and writes its HTML header and title block.
     *
     * @param fileName Name of the manual page to create.
     * @param pageTitle Main title of the page; empty for pages that only show the
     * site name above the subtitle.
     * @param pageSubtitle Additional subtitle information.
     * @return <code>PrintWriter</code> to add the page body to, and close when done.
     */
    private static PrintWriter beginPage(String fileName, String pageTitle,
                                         String pageSubtitle) throws FileNotFoundException,
                                                                  UnsupportedEncodingException {

        PrintWriter page;
        // Pages are written as UTF-8 to match the charset declared in the meta tag below.
        page = new PrintWriter(new OutputStreamWriter(new FileOutputStream(new File(
                manualDir,
                fileName)), "UTF-8"));
        page.print("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 " +
                   "Strict//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-strict.dtd\">"
                   + "\r\n");
        page.print("<!-- this document was automatically created " +
                   "by drive.web savvy -->" + "\r\n");
        page.print("<html " + "xmlns=\"http://www.w3.org/1999/xhtml\""
                   + ">" + "\r\n");
        page.print("<head>" + "\r\n");
        page.print(
                "<meta http-equiv=\"content-type\" content=\"text/html;charset=UTF-8\" />"
                + "\r\n");
        // The title is not escaped here, unlike the title block below.
        page.print("<title>drive.web Manual: " + pageTitle + " "
                   + pageSubtitle + "</title>"
                   + "\r\n");
        page.print(
                "<link href=\"basic.css\" type=\"text/css\" rel=\"stylesheet\" />"
                + "\r\n");
        page.print(
                "<link rel=\"shortcut icon\" href=\"favicon.ico\" type=\"image/x-icon\" />"
                + "\r\n");
        page.print(
                "<style type=\"text/css\" media=\"screen\">@import \"style.css\";</style>"
                + "\r\n");
        page.print(
                "<style type=\"text/css\" media=\"print\">@import \"print.css\";</style>"
                + "\r\n");
        page.print("</head>" + "\r\n");
        page.print("<body>" + "\r\n");

        // Page title
        page.print("<div id=\"pagetopic\">" + "\r\n");
        page.print("<a name=\"top\"></a>" + "\r\n");
        page.print("<table width=\"100%\" cellpadding=\"5\">" + "\r\n");
        page.print("<col width=\"10%\" />" + "\r\n");
        page.print("<col width=\"*\" />" + "\r\n");
        page.print("<tr>" + "\r\n");
        page.print("<td align=\"center\">" + "\r\n");
        // The logo links to the language's table of contents.
        page.print("<a href=\"" + language + ".html"
                   + "\"><img src=\"wrench.jpg\" alt=\"\" width=\"64\" " +
                   "height=\"64\" /></a>" + "\r\n");
        page.print("</td>" + "\r\n");
        page.print("<td align=\"left\">" + "\r\n");
        // This branch is for the index page, which passes an empty title. A null title would throw
        // NullPointerException.
        if (pageTitle.equals("")) {
            // Pages without a title show the site name instead
            page.print("<div class=\"page-title-top\">drive.web</div>");
        }
        page.print("<div class=\"page-title-middle\">" +
                   Toolbox.escapeHtml(pageTitle) +
                   "</div>" + "\r\n");
        page.print("<div class=\"page-title-bottom\">" +
                   Toolbox.escapeHtml(pageSubtitle) +
                   "</div>" + "\r\n");
        page.print("</td>" + "\r\n");
        page.print("</tr>" + "\r\n");
        page.print("</table>" + "\r\n");
        page.print("</div>" + "\r\n");

        return page;
    }

    /**
     * Writes the navigation footer and the closing tags of a drive.web manual page,
     * then closes the page.
     *
     * @param page Page to print the footer to.
     */
    private static void endPage(PrintWriter page,
                                String previousPage, String previousTopic,
                                String nextPage, String nextTopic) {

        // The footer has three equal cells: previous, contents and next. An empty cell keeps the
        // layout when a link is absent.
        page.print("<div id=\"footer\">" + "\r\n");
            page.print("<table class=\"nav\" width=\"100%\">" + "\r\n");
            page.print("<col width=\"33%\" />" + "\r\n");
            page.print("<col width=\"33%\" />" + "\r\n");
            page.print("<col width=\"33%\" />" + "\r\n");
            page.print("<tr>" + "\r\n");
            // Previous page link
            if (previousPage == null) {
                page.print("<td align=\"left\"></td>" + "\r\n");
            }
            else {
                // previousTopic is inserted without escaping.
                page.print("<td align=\"left\">&lt;- <a href=\"" + language + "_" +
                           previousPage + ".html" + "\">" + previousTopic +
                           "</a></td>" + "\r\n");
            }
            // Index page link
            page.print("<td align=\"center\"><a href=\"" + language + ".html"
                       + "\">"
                       + Toolbox.getString("LABEL_MANUAL_TOC")
                       + "</a></td>" + "\r\n");
            // Next page link
            if (nextPage == null) {
                page.print("<td align=\"right\"></td>" + "\r\n");
            }
            else {
                // nextTopic is inserted without escaping.
                page.print("<td align=\"right\">&lt;- <a href=\"" + language + "_" +
                           nextPage + ".html" + "\">" + nextTopic +
                           "</a></td>" + "\r\n");
            }
            page.print("</tr>" + "\r\n");
            page.print("</table>" +
                       "\r\n");
        page.print("</div>" + "\r\n");

        page.print("</body>" +
                   "\r\n");
        page.print("</html>" +
                   "\r\n");
        // Closing the writer here flushes it and releases the page file. Callers must not write to
        // it afterwards.
        page.close();
    }

}
