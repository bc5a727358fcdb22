package com.briririx.savvy;

import com.briririx.savvy.connections.DeviceContext;
import com.briririx.savvy.connections.RenderContext;
import com.briririx.savvy.connections.Symbol;
import com.briririx.savvy.connections.UrlDeviceContext;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.Firmware;
import com.briririx.savvy.model.Parameter;
import java.util.HashMap;
import java.util.Map;
import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.Preferences;
import java.util.zip.CRC32;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * The program's hub: strings, preferences, resources, logging and message dialogs.
 */
public class Toolbox {
    static final String RESOURCES = "com/briririx/savvy/";
    static final String IMAGES = RESOURCES + "images/";
    static final String DATA = RESOURCES + "data/";

    public static final Logger logger = Logger.getLogger("com.briririx.savvy");
    public static final Preferences prefs = Preferences.userRoot().node("com/briririx/savvy");
    public static final Preferences preferences = prefs;

    private static ResourceBundle strings;
    static {
        try {
            strings = ResourceBundle.getBundle("com.briririx.savvy.strings");
        } catch (MissingResourceException ex) {
            strings = null;
        }
    }

    public static final NumberFormat numberFormat = NumberFormat.getNumberInstance();
    public static final DecimalFormat decimalFormat = new DecimalFormat("0.###");
    public static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static final DateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    /** Milliseconds to wait for factory devices before the panel opens, and the limit. */
    public static long panelDiscoveryDelay = 3000;
    public static long panelDiscoveryTimeout = 15000;

    /** A document asked for before the main window was ready; opened by the startup task. */
    public static volatile URL pendingDocument = null;
    public static volatile boolean documentReady = false;

    /** The alarm sound that is playing, cleared when it stops. */
    static volatile SoundPlayer currentSound = null;

    /** True where ratings are given in horsepower (US), else kW. */
    public static boolean supplyFlag = Locale.US.getCountry().equals(Locale.getDefault().getCountry());
    public static final Country defaultCountry = new Country(Locale.US.getCountry());

    public static final String urlEncoding = "UTF-8";
    public static final String urlEscapeChars = " %&?=#+\"<>";

    public static final URL bordersUrl = resourceUrl(IMAGES + "borders/");
    public static final URL standardBorderBase = bordersUrl;

    private static PageFormat pageFormat;

    // ---- strings

    /** The text of a key; null where there is none (callers such as the event logs fall back on their own text). */
    public static String getString(String key) {
        if (key == null) return null;
        try {
            if (strings != null) return strings.getString(key);
        } catch (MissingResourceException ex) {
            // no text for this key
        }
        return null;
    }

    /** A key's text, or the user's language of a "|en|Text" value. */
    public static String localize(String key) { return key != null && key.startsWith("|") ? selectLocalizedValue(key) : getString(key); }
    public static String getText(String key) { return getString(key); }
    public static String translate(String key) { return getString(key); }
    public static String message(String key) { return getString(key); }
    public static String getLocalizedString(String key) { return getString(key); }
    public static String resolveName(String key) { return getString(key); }

    /**
     * Picks the text for the user's language from "|en|Text|de|Text" alternatives (English, then the
     * first, as fallback); a value without alternatives is returned as it is.
     */
    public static String selectLocalizedValue(String value) {
        if (value == null || !value.startsWith("|")) return value;
        String language = Locale.getDefault().getLanguage();
        String[] parts = value.substring(1).split("\\|", -1);
        String english = null, first = null;
        for (int i = 0; i + 1 < parts.length; i += 2) {
            if (first == null) first = parts[i + 1];
            if (parts[i].equals(language)) return parts[i + 1];
            if (parts[i].equals("en")) english = parts[i + 1];
        }
        return english != null ? english : first;
    }

    public static String pickLocalized(String value) { return selectLocalizedValue(value); }

    public static String xmlEscape(Object text) {
        if (text == null) return "";
        String s = text.toString();
        StringBuilder sb = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    public static String escapeHtml(Object s) { return xmlEscape(s); }

    /** Replaces each of the given characters by its %XX escape. */
    public static String escapeChars(String s, String chars) {
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (chars.indexOf(c) >= 0) sb.append(String.format("%%%02X", (int) c));
            else sb.append(c);
        }
        return sb.toString();
    }

    public static String urlEncode(String s, String encoding) {
        try {
            return URLEncoder.encode(s, encoding).replace("+", "%20");
        } catch (IOException ex) {
            return s;
        }
    }

    /** The countries to choose from, by name. */
    public static Country[] loadCountries() {
        String[] codes = Locale.getISOCountries();
        Country[] countries = new Country[codes.length];
        for (int i = 0; i < codes.length; i++) countries[i] = new Country(codes[i]);
        java.util.Arrays.sort(countries, java.util.Comparator.comparing(Country::toString));
        return countries;
    }

    public static Country findCountry(String code) { return new Country(code); }

    // ---- time

    public static String timestamp() { return timestampFormat.format(new Date()); }
    public static String currentTimestamp() { return timestamp(); }
    public static String now() { return timestamp(); }

    /** Formats a time given in milliseconds as h:mm:ss.mmm. */
    public static String formatTime(long millis) {
        long ms = Math.abs(millis);
        return String.format("%s%d:%02d:%02d.%03d", millis < 0 ? "-" : "",
            ms / 3600000, (ms / 60000) % 60, (ms / 1000) % 60, ms % 1000);
    }

    // ---- resources

    private static URL resourceUrl(String path) {
        return Toolbox.class.getClassLoader().getResource(path);
    }

    public static URL getResource2(String path) { return resourceUrl(path); }

    /** URL of a graphic (dvg, system file, picture) under the images folder, null if missing. */
    public static URL graphicsUrl(String name) {
        return name == null ? null : resourceUrl(IMAGES + name);
    }

    public static URL getGraphicUrl(String name) { return graphicsUrl(name); }
    public static URL getResourceUrl(String name) { return graphicsUrl(name); }
    public static URL getUrl(String name) { return graphicsUrl(name); }
    public static URL borderUrl(String name) { return resolveUrl(name, "borders/"); }
    public static URL resolveGraphicUrl(String name, String folder) { return resolveUrl(name, folder); }

    /** A name as URL: a full URL stays, a path names a graphic resource. */
    public static URL toUrl(String name) throws MalformedURLException {
        if (name == null) return null;
        if (name.matches("^[a-zA-Z][a-zA-Z0-9+.-]+:.*")) return new URL(name);
        return graphicsUrl(name);
    }

    /** A name relative to a graphics folder (or a full URL) as URL. */
    public static URL resolveUrl(String name, String folder) {
        if (name == null || name.equals("")) return null;
        try {
            if (name.matches("^[a-zA-Z][a-zA-Z0-9+.-]+:.*")) return new URL(name);
        } catch (MalformedURLException ex) {
            logException(ex);
        }
        return graphicsUrl(folder + name);
    }

    public static boolean urlStartsWith(URL url, URL base) {
        return url != null && base != null && url.toString().startsWith(base.toString());
    }

    public static boolean startsWithUrl(URL url, URL base) { return urlStartsWith(url, base); }
    public static boolean isUnder(URL url, URL base) { return urlStartsWith(url, base); }

    /** The part of url after base, or the whole url where it isn't under base. */
    public static String relativeUrl(URL url, URL base) {
        if (url == null) return null;
        return urlStartsWith(url, base) ? url.toString().substring(base.toString().length()) : url.toString();
    }

    public static String relativeName(URL url, URL base) { return relativeUrl(url, base); }

    public static InputStream getDataStream(String name) {
        return Toolbox.class.getClassLoader().getResourceAsStream(DATA + name);
    }

    public static InputStream dataResourceStream(String name) { return getDataStream(name); }
    public static InputStream getResourceStream(String name) { return getDataStream(name); }
    public static URL dataResourceUrl(String name) { return resourceUrl(DATA + name); }

    public static URL demoDiscoverUrl() { return dataResourceUrl("demo.dw-discover"); }
    public static URL getDiscoverDemoUrl() { return demoDiscoverUrl(); }
    public static URL demoSystemUrl() { return dataResourceUrl("demo.dw-system"); }
    public static URL getSystemDemoUrl() { return demoSystemUrl(); }

    // ---- images

    /** A picture from the images folder; a blank placeholder where there is none. */
    public static synchronized Image getImage(String name) {
        Image image = images.get(name);
        if (image == null) {
            URL url = name == null ? null : resourceUrl(IMAGES + name);
            image = url == null ? NO_IMAGE : new ImageIcon(url).getImage();
            images.put(name, image);
        }
        return image;
    }

    private static final java.util.Map<String, Image> images = new java.util.HashMap<>();
    /** The blank placeholder of every picture that the images folder lacks. */
    public static final Image NO_IMAGE = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);

    public static Image loadImage(String name) { return getImage(name); }

    public static ImageIcon getIcon(String name) { return new ImageIcon(getImage(name)); }
    public static ImageIcon loadIcon(String name) { return getIcon(name); }

    public static Image getLogo() {
        File logo = userLogoFile();
        return logo.canRead() ? new ImageIcon(logo.getPath()).getImage() : getImage("logo.gif");
    }

    public static Image getLinkImage() { return getImage("link.gif"); }

    private static File userLogoFile() {
        return new File(System.getProperty("user.home"), ".savvy-logo");
    }

    /** Keeps a copy of the user's logo picture for the panels. */
    public static void copyUserLogo(File file) {
        try {
            Files.copy(file.toPath(), userLogoFile().toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException ex) {
            showError(ex);
        }
    }

    public static void setPanelLogo(File file) { copyUserLogo(file); }

    public static Cursor loadCursor(String name, Point hotSpot) {
        try {
            return Toolkit.getDefaultToolkit().createCustomCursor(getImage(name), hotSpot, name);
        } catch (Exception ex) {
            return Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
        }
    }

    public static Cursor createCursor(String name, Point hotSpot) { return loadCursor(name, hotSpot); }

    public static void setWindowIcon(Window window) {
        window.setIconImage(getImage("savvy.gif"));
    }

    public static void playSound(String name) {
        if (currentSound == null) {
            currentSound = new SoundPlayer(name);
            new Thread(currentSound, "Sound").start();
        }
    }

    // ---- logging

    public static void log(Object text) { logger.info(String.valueOf(text)); }
    public static void logMessage(Object text) { logger.info(String.valueOf(text)); }
    public static void logInfo(Object text) { logger.info(String.valueOf(text)); }
    public static void logFine(Object text) { logger.fine(String.valueOf(text)); }
    public static void logDebug(Object text) { logger.fine(String.valueOf(text)); }
    public static void logLockMessage(Object text) { logger.fine(String.valueOf(text)); }
    public static void logDeprecation(Object text) { logger.fine("deprecated: " + text); }
    public static void logWarning(Object text) { logger.warning(String.valueOf(text)); }
    public static void warn(Object text) { logger.warning(String.valueOf(text)); }

    public static void logError(Object error) {
        if (error instanceof Throwable) logException((Throwable) error);
        else logger.severe(String.valueOf(error));
    }

    public static void logException(Throwable ex) {
        logger.log(Level.WARNING, String.valueOf(ex), ex);
    }

    public static void report(Object error) { logError(error); }
    public static void reportBackgroundError(Throwable ex) { logException(ex); }

    public static String exceptionText(Throwable ex) {
        StringWriter sw = new StringWriter();
        ex.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    public static String stackTraceText(Throwable ex) { return exceptionText(ex); }

    /** Logs a call that isn't made on the event thread. */
    public static void checkEventThread() {
        if (!SwingUtilities.isEventDispatchThread())
            logger.log(Level.FINE, "not on the event thread", new Throwable());
    }

    public static void checkThread() { checkEventThread(); }
    public static void checkWriteAccess() { checkEventThread(); }
    public static void checkWritable() { checkEventThread(); }
    public static void checkEditable() { checkEventThread(); }

    public static void printDebugKeyEvent() {
        logFine("key event " + java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner());
    }

    // ---- dialogs

    /** Runs r on the event thread: at once there, else later (a waiting caller could block it). */
    private static void onEventThread(Runnable r) {
        if (SwingUtilities.isEventDispatchThread()) r.run();
        else SwingUtilities.invokeLater(r);
    }

    private static void show(Object message, Component parent, String title, int type) {
        Object text = message instanceof Throwable ? describe((Throwable) message) : message;
        onEventThread(() -> JOptionPane.showMessageDialog(parent, text, title, type));
    }

    private static String describe(Throwable ex) {
        String text = ex.getLocalizedMessage();
        return text == null || text.equals("") ? ex.toString() : text;
    }

    public static void showError(Object error) { showError(error, null); }

    public static void showError(Object error, Component parent) {
        if (error instanceof Throwable) logException((Throwable) error);
        show(error, parent, getString("TITLE_ERROR"), JOptionPane.ERROR_MESSAGE);
    }

    public static void showErrorDialog(Object error) { showError(error, null); }
    public static void showErrorDialog(Object error, Component parent) { showError(error, parent); }
    public static void showException(Object error) { showError(error, null); }
    public static void showException(Object error, Component parent) { showError(error, parent); }
    public static void handleException(Object error) { showError(error, null); }
    public static void handleException(Object error, Component parent) { showError(error, parent); }
    public static void reportException(Object error) { showError(error, null); }
    public static void reportException(Object error, Component parent) { showError(error, parent); }
    public static void reportError(Object error) { showError(error, null); }

    public static void showMessage(Object message) { showMessage(message, null); }

    public static void showMessage(Object message, Component parent) {
        show(message, parent, getString("TITLE_MESSAGE"), JOptionPane.INFORMATION_MESSAGE);
    }

    /** Shows a value in a read-only field that can be copied. */
    public static void showMessage(String label, String value) { showReadOnlyField(label, value); }

    public static void showReadOnlyField(String label, String value) {
        JTextField field = new JTextField(value);
        field.setEditable(false);
        show(new Object[] {label, field}, null, getString("TITLE_MESSAGE"), JOptionPane.INFORMATION_MESSAGE);
    }

    public static void showTextFieldDialog(String label, String value) { showReadOnlyField(label, value); }

    public static void showInfo(Object message) { showMessage(message, null); }
    public static void showNotice(Object message) { showMessage(message, null); }

    public static void showWarning(Object message) { showWarning(message, null); }

    public static void showWarning(Object message, Component parent) {
        show(message, parent, getString("TITLE_WARNING"), JOptionPane.WARNING_MESSAGE);
    }

    /** Shows a warning after the current event is done. */
    public static void showWarningLater(Object message) {
        SwingUtilities.invokeLater(new ShowTask(message));
    }

    public static void showWarningLater(Object message, Component parent) {
        SwingUtilities.invokeLater(() -> showWarning(message, parent));
    }

    /** Warns when caps lock is on before a password is typed. */
    public static void warnCapsLock() {
        try {
            if (Toolkit.getDefaultToolkit().getLockingKeyState(KeyEvent.VK_CAPS_LOCK))
                showWarning(getString("WARN_CAPS_LOCK"));
        } catch (UnsupportedOperationException ex) {
            // the platform can't tell
        }
    }

    /** Closes menus and tooltips before a modal dialog opens. */
    public static void prepareForDialog() {
        javax.swing.MenuSelectionManager.defaultManager().clearSelectedPath();
    }

    /** Whether an editor event asks to close the editor too (shift or a modifier held). */
    public static boolean isModifierPressed(AWTEvent evt) {
        if (evt instanceof ActionEvent)
            return (((ActionEvent) evt).getModifiers() & (ActionEvent.SHIFT_MASK | ActionEvent.CTRL_MASK)) != 0;
        if (evt instanceof InputEvent)
            return (((InputEvent) evt).getModifiersEx() & (InputEvent.SHIFT_DOWN_MASK | InputEvent.CTRL_DOWN_MASK)) != 0;
        return false;
    }

    public static boolean isCloseRequested(AWTEvent evt) { return isModifierPressed(evt); }
    public static boolean isAutoClose(AWTEvent evt) { return isModifierPressed(evt); }

    // ---- files

    public static boolean isReadableFile(String name) {
        return name != null && !name.equals("") && new File(name).isFile() && new File(name).canRead();
    }

    public static boolean fileReadable(String name) { return isReadableFile(name); }
    public static boolean isValidFile(String name) { return isReadableFile(name); }
    public static boolean fileExists(String name) { return name != null && new File(name).exists(); }

    /** The chooser's file, with the extension of the chosen filter added where it has none. */
    public static File chosenFile(JFileChooser chooser) {
        File file = chooser.getSelectedFile();
        String ext = chosenExtension(chooser);
        if (file != null && ext != null && file.getName().indexOf('.') < 0)
            file = new File(file.getPath() + "." + ext);
        return file;
    }

    public static File getChosenFile(JFileChooser chooser) { return chosenFile(chooser); }
    public static File selectedFile(JFileChooser chooser) { return chosenFile(chooser); }
    public static File getSelectedFile(JFileChooser chooser) { return chosenFile(chooser); }

    /** The extension of the chooser's filter (or of the chosen file), null if there is none. */
    public static String chosenExtension(JFileChooser chooser) {
        FileFilter filter = chooser.getFileFilter();
        if (filter instanceof FileNameExtensionFilter)
            return ((FileNameExtensionFilter) filter).getExtensions()[0];
        if (filter instanceof ExtensionFileFilter)
            return ((ExtensionFileFilter) filter).extension().substring(1);
        File file = chooser.getSelectedFile();
        if (file != null && file.getName().lastIndexOf('.') > 0)
            return file.getName().substring(file.getName().lastIndexOf('.') + 1).toLowerCase();
        return null;
    }

    public static String getChosenFormat(JFileChooser chooser) { return chosenExtension(chooser); }

    public static ArrayList<File> splitPath(String path) {
        ArrayList<File> list = new ArrayList<>();
        if (path != null)
            for (String s : path.split(File.pathSeparator))
                if (!s.equals("")) list.add(new File(s));
        return list;
    }

    public static ArrayList<File> splitPathList(String path) { return splitPath(path); }

    // ---- preferences

    public static void exportPrefs(File file) {
        try (OutputStream out = new FileOutputStream(file)) {
            prefs.exportSubtree(out);
        } catch (Exception ex) {
            showError(ex);
        }
    }

    public static void exportPreferences(File file) { exportPrefs(file); }

    public static void importPrefs(File file) {
        try (InputStream in = new FileInputStream(file)) {
            Preferences.importPreferences(in);
        } catch (Exception ex) {
            showError(ex);
        }
    }

    /** Keeps a copy of the preferences beside the user's home, taken at each start. */
    private static final Toolbox settings = new Toolbox();

    /** The settings read from the preferences. */
    public static Toolbox getPreferences() { return settings; }

    public boolean isStrictVersionCheck() { return prefs.getBoolean("strict-version-check", false); }
    public boolean isUnknownVersionShown() { return prefs.getBoolean("show-unknown-versions", false); }

    public static void backupPrefs() {
        try (OutputStream out = new FileOutputStream(new File(System.getProperty("user.home"), ".savvy-prefs-backup.xml"))) {
            prefs.exportSubtree(out);
        } catch (Exception ex) {
            logException(ex);
        }
    }

    // ---- checksummed blocks: hex text with a CRC over the type code and the bytes

    public static String formatChecksummedBlock(byte[] bytes, int typeCode) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02X", b & 0xff));
        return sb.append(String.format("%08X", blockCrc(bytes, typeCode))).toString();
    }

    public static byte[] parseChecksummedBlock(String text, int typeCode) throws Exception {
        String s = text.replaceAll("\\s", "");
        if (s.length() < 8 || s.length() % 2 != 0) throw new Exception(getString("ERR_BAD_CHECKSUM"));
        byte[] bytes = new byte[(s.length() - 8) / 2];
        for (int i = 0; i < bytes.length; i++)
            bytes[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        if (Long.parseLong(s.substring(s.length() - 8), 16) != blockCrc(bytes, typeCode))
            throw new Exception(getString("ERR_BAD_CHECKSUM"));
        return bytes;
    }

    private static long blockCrc(byte[] bytes, int typeCode) {
        CRC32 crc = new CRC32();
        crc.update(new byte[] {(byte) (typeCode >> 24), (byte) (typeCode >> 16), (byte) (typeCode >> 8), (byte) typeCode});
        crc.update(bytes);
        return crc.getValue();
    }

    // ---- browser, printing

    public static void browseUrl(String url) {
        try {
            Desktop.getDesktop().browse(new URI(url));
        } catch (Exception ex) {
            showError(ex);
        }
    }

    public static void browse(String url) { browseUrl(url); }
    public static void openUrl(String url) { browseUrl(url); }
    public static void openBrowser(String url) { browseUrl(url); }

    public static PageFormat getPageFormat() {
        if (pageFormat == null) pageFormat = PrinterJob.getPrinterJob().defaultPage();
        return pageFormat;
    }

    public static void pageSetup(Component parent) {
        pageFormat = PrinterJob.getPrinterJob().pageDialog(getPageFormat());
    }

    public static void printPageable(Pageable pageable, String title, Component parent) {
        printPageable(pageable, title, true, parent);
    }

    public static void printPageable(Pageable pageable, String title, boolean dialog, Component parent) {
        try {
            PrinterJob job = PrinterJob.getPrinterJob();
            job.setJobName(title);
            job.setPageable(pageable);
            if (!dialog || job.printDialog()) job.print();
        } catch (Exception ex) {
            showError(ex, parent);
        }
    }

    public static void print(Printable view, String title, Component parent) {
        try {
            PrinterJob job = PrinterJob.getPrinterJob();
            job.setJobName(title);
            job.setPrintable(view, getPageFormat());
            if (job.printDialog()) job.print();
        } catch (Exception ex) {
            showError(ex, parent);
        }
    }

    // ---- bug reports

    public static String getBugReportAddress() { return "mailto:bugs@vendor.example"; }
    public static String getBugReportSubject() { return "?subject=" + urlEncode(getString("BUG_REPORT_SUBJECT"), urlEncoding); }
    public static String bugReportHeader() { return getBugReportAddress() + getBugReportSubject(); }
    public static String bugReportFooter() { return "&body=" + urlEncode(System.getProperty("os.name") + " " + System.getProperty("java.version"), urlEncoding); }

    public static void writeDiagnostics(PrintWriter out) {
        out.print("java.version=" + System.getProperty("java.version") + "\r\n");
        out.print("os.name=" + System.getProperty("os.name") + "\r\n");
        out.print("os.version=" + System.getProperty("os.version") + "\r\n");
        out.print("locale=" + Locale.getDefault() + "\r\n");
        try {
            for (String key : prefs.keys())
                out.print(key + "=" + prefs.get(key, "") + "\r\n");
        } catch (Exception ex) {
            logException(ex);
        }
    }

    public static void writeDebugInfo(PrintWriter out) { writeDiagnostics(out); }

    private static InputStream resourceStream(String path) {
        return Toolbox.class.getClassLoader().getResourceAsStream(path);
    }

    private static List<String> readLines(InputStream in) {
        List<String> lines = new ArrayList<>();
        if (in == null) return lines;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"))) {
            for (String line; (line = reader.readLine()) != null; ) lines.add(line);
        } catch (IOException ex) {
            logException(ex);
        }
        return lines;
    }

    /** One item per firmware file that ships (data/firmware/index.txt), saving a copy of it. */
    public static void addFirmwareMenu(JMenu menu) {
        for (String name : readLines(getDataStream("firmware/index.txt"))) {
            JMenuItem item = new JMenuItem(name);
            item.addActionListener(e -> {
                JFileChooser chooser = new JFileChooser();
                chooser.setSelectedFile(new File(name));
                if (chooser.showSaveDialog(menu) != JFileChooser.APPROVE_OPTION) return;
                try (InputStream in = getDataStream("firmware/" + name)) {
                    Files.copy(in, chooser.getSelectedFile().toPath(), StandardCopyOption.REPLACE_EXISTING);
                } catch (Exception ex) {
                    showError(ex, menu);
                }
            });
            menu.add(item);
        }
    }

    // ---- dvg index

    // The dvg index: per device type, the dvg files that show each parameter, and their titles.
    private static final java.util.Map<String, java.util.Map<Integer, List<URL>>> dvgIndex = new java.util.HashMap<>();
    private static final java.util.Map<URL, String> dvgTitles = new java.util.HashMap<>();

    /**
     * Reads the dvg files that images/dvg-index.txt names ("device-type-name TAB path" lines): their
     * titles, and the parameter numbers (P, N, T, R entries) that their objects' models show.
     */
    public static synchronized void loadDvgIndex() {
        dvgIndex.clear();
        dvgTitles.clear();
        for (String line : readLines(resourceStream(IMAGES + "dvg-index.txt"))) {
            String[] fields = line.split("\t");
            if (line.startsWith("#") || fields.length != 2) continue;
            URL url = graphicsUrl(fields[1].trim());
            try {
                org.w3c.dom.Element root = XmlUtil.loadDocument(url, false).getDocumentElement();
                dvgTitles.put(url, selectLocalizedValue(root.getAttribute("title")));
                java.util.Map<Integer, List<URL>> files = dvgIndex.computeIfAbsent(fields[0].trim(), k -> new java.util.HashMap<>());
                org.w3c.dom.NodeList all = root.getElementsByTagName("*");
                for (int i = 0; i < all.getLength(); i++) {
                    String[] tokens = ((org.w3c.dom.Element) all.item(i)).getAttribute("model").trim().split("\\s+");
                    for (int t = 0; t + 1 < tokens.length; t++) {
                        if ("PNTR".indexOf(tokens[t].charAt(0)) >= 0 && tokens[t + 1].matches("\\d+")) {
                            List<URL> list = files.computeIfAbsent(Integer.valueOf(tokens[t + 1]), k -> new ArrayList<>());
                            if (!list.contains(url)) list.add(url);
                        }
                    }
                }
            } catch (Exception ex) {
                logException(ex);
            }
        }
    }

    public static synchronized String getDvgTitle(URL url) { return dvgTitles.get(url); }

    // ---- version

    public static VersionInfo getBuildInfo() { return VersionInfo.current(); }
    public static VersionInfo getVersion() { return getBuildInfo(); }
    public static VersionInfo getVersionInfo() { return getBuildInfo(); }

    /** Labels with the program's version, build and copyright. */
    public static JComponent buildVersionPanel() {
        VersionInfo v = getBuildInfo();
        javax.swing.JPanel panel = new javax.swing.JPanel(new java.awt.GridLayout(0, 1));
        panel.add(new JLabel(getString("ABOUT_VERSION") + v.version + getString("ABOUT_BUILD") + v.getBuild()));
        panel.add(new JLabel(v.buildTime));
        panel.add(new JLabel(v.copyright));
        return panel;
    }

    public static JComponent createInfoComponent() { return buildVersionPanel(); }

    // ---- start

    /** Starts the program, or hands the arguments to the copy that is already running. */
    public static void main(String[] args) {
        if (!LaunchSentinel.acquire(args)) return;
        // A copy never set up runs the first-run setup before the window; declining ends the program.
        if (!Capabilities.isSetUp() && !com.briririx.savvy.ui.FirstRunDialog.runFirstRun()) System.exit(0);
        if (args.length == 1) openDocumentPath(args[0]);
        Thread loader = new Thread(new PreloadTask(), "Preload");
        loader.start();
        if (prefs.getBoolean("check-version", true)) VersionChecker.startUpdateChecker();
        SwingUtilities.invokeLater(Capabilities.isLimitedToPanel()
            ? new PlainStartupTask(loader) : new StartupTask(loader));
    }

    // ---- documents

    /** Opens a dvg, system or discover document; one asked for before the window is ready waits. */
    public static void openDocument(URL url) {
        if (url == null) return;
        if (!documentReady) {
            pendingDocument = url;
            return;
        }
        SwingUtilities.invokeLater(new DocumentOpener(url));
    }

    /** Opens the document at a file path; an empty path opens nothing. */
    public static void openDocumentPath(String path) {
        if (path == null || path.equals("")) return;
        try {
            openDocument(new File(path).toURI().toURL());
        } catch (MalformedURLException ex) {
            logException(ex);
        }
    }


    /** The root symbol of a dvg file, null where it can't be read. */
    public static Symbol loadDvg(URL url, DeviceContext context) {
        if (url == null) return null;
        try {
            return RenderContext.loadSymbol(XmlUtil.loadDocument(url, false), context);
        } catch (Exception ex) {
            logException(ex);
            return null;
        }
    }

    public static Symbol loadDvg(URL url) { return loadDvg(url, null); }
    public static Symbol loadDvg(String name, DeviceContext context) { return loadDvg(graphicsUrl(name), context); }

    /** Parameter number to the dvg files (URL[]) that show it, for a device's type. */
    public static synchronized Map<Integer, URL[]> getDvgMap(Device device) {
        Map<Integer, URL[]> map = new HashMap<>();
        dvgIndex.getOrDefault(device.getTypeName(), new HashMap<>())
            .forEach((id, files) -> map.put(id, files.toArray(new URL[0])));
        return map;
    }

    /** The dvg files that show a parameter, each with the parameter as context. */
    public static UrlDeviceContext[] getDvgFiles(Parameter parameter) {
        if (parameter == null || parameter.getDevice() == null) return new UrlDeviceContext[0];
        URL[] files = getDvgMap(parameter.getDevice()).getOrDefault(parameter.id, new URL[0]);
        UrlDeviceContext[] contexts = new UrlDeviceContext[files.length];
        for (int i = 0; i < files.length; i++) contexts[i] = new UrlDeviceContext(parameter, files[i]);
        return contexts;
    }



    // ---- version and firmware

    public static InputStream getFirmwareStream(Firmware firmware) { return firmware.getFirmwareStream(); }

    /** The newest firmware major version that ships for a device type (data/firmware/latest.txt); 0 if none. */
    public static int getLatestFirmwareVersion(Firmware firmware) {
        String type = firmware.device.getTypeName() + "=";
        for (String line : readLines(getDataStream("firmware/latest.txt")))
            if (line.startsWith(type)) return Integer.parseInt(line.substring(type.length()).trim());
        return 0;
    }


    // ---- end

    public static void shutdownSubsystems() {
        try {
            com.briririx.savvy.ui.CartWindow.saveContents();
            com.briririx.savvy.ui.CouponManagerFrame.saveCoupons();
            prefs.flush();
        } catch (Exception ex) {
            logException(ex);
        }
    }

    public static void exit(int code) {
        shutdownSubsystems();
        System.exit(code);
    }

    public static void quit() { exit(0); }
}
