/*
 * Provides a Swing menu-item base class whose click handler picks one of five action methods from
 * the Alt, Ctrl (Command on a Mac) and Shift keys, plus static helpers that subclasses share. A
 * click flows through actionPerformed to performAction or one of its modifier variants, which by
 * default all fall back to performAction, and any exception ends in an error dialog. The helpers
 * cover file choosers that remember their last directory in Toolbox.prefs and background threads
 * for export and import tasks. They also expand scripts and write them as text, generate paged
 * tile-layout source text, and check address fields. Script lines flow in a fixed order:
 * readScriptLines expands loops into "$PARM=" lines, and writeScript, filterParameters and
 * writeVersionLayout consume that form. Two nested panels build one checkbox row per device for a
 * load-firmware-for-all list.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.FirmwareFileFilter;
import com.briririx.savvy.Platform;
import com.briririx.savvy.SystemFileFilter;
import com.briririx.savvy.TextFileFilter;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.UserFileFilter;
import com.briririx.savvy.XmlUtil;
import com.briririx.savvy.connections.UrlDeviceContext;
import com.briririx.savvy.model.AnalogType;
import com.briririx.savvy.model.BooleanType;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.DeviceAddress;
import com.briririx.savvy.model.DeviceODE2;
import com.briririx.savvy.model.DeviceODE3;
import com.briririx.savvy.model.DeviceODP;
import com.briririx.savvy.model.DeviceODP2;
import com.briririx.savvy.model.DevicePL;
import com.briririx.savvy.model.AssociationType;
import com.briririx.savvy.model.Firmware;
import com.briririx.savvy.model.FirmwareException;
import com.briririx.savvy.model.Parameter;
import com.briririx.savvy.model.ScriptSource;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.prefs.BackingStoreException;
import java.util.prefs.InvalidPreferencesFormatException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.swing.Box;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Base class for a hierarchy of special-purpose menu items which employ a
 * Strategy pattern to react to pressed modifier keys with similar but increasingly
 * specialized responses.
 *
 */
public abstract class DMenuItem extends JMenuItem implements ActionListener {

    /**
     * Owner for the error dialog shown when an action throws. Only the label-and-component
     * constructor sets it, so it stays null for items built with the other three constructors.
     */
    protected Component parentComponent = null;

    public DMenuItem() {
        super();
        // Each constructor registers the item as its own listener, so every click reaches
        // actionPerformed, which then chooses the perform method.
        this.addActionListener(this);
    }

    public DMenuItem(String label) {
        super(label);
        this.addActionListener(this);
    }

    public DMenuItem(String label, Icon icon) {
        super(label, icon);
        this.addActionListener(this);
    }

    public DMenuItem(String label, Component parentComponent) {
        super(label);
        this.parentComponent = parentComponent;
        this.addActionListener(this);
    }

    /**
     * Alt is tested before Ctrl, so Alt+Ctrl, with or without Shift, runs an Alt variant and Ctrl
     * is ignored. Shift only refines the Alt or Ctrl branch, so Shift alone runs plain
     * performAction. Example: Ctrl+Shift on Windows reaches performCtrlShiftAction, which in this
     * class falls back to performAction.
     */
    public void actionPerformed(ActionEvent event) {
        try {
            if(isAltDown(event)) {
                if(isShiftDown(event))
                    performAltShiftAction();
                else
                    performAltAction();
            } else if (isCtrlDown(event)) {
                if(isShiftDown(event))
                    performCtrlShiftAction();
                else
                    performCtrlAction();
            } else {
                performAction();
            }
        } catch (Exception e) {
            // Every exception from any perform method, checked or unchecked, is caught here and
            // shown in a dialog owned by parentComponent instead of propagating into Swing's event
            // dispatch.
            Toolbox.showErrorDialog(e, parentComponent);
        }
    }

    /**
     * Use this method on an ActionEvent to determine if the shift key is down.
     */
    boolean isShiftDown(ActionEvent event) {
        // A null event counts as no key pressed, so a call with no event falls through to
        // performAction. The Alt and Ctrl tests below treat null the same way.
        if (event == null) return false;
        // Bitwise test of the modifier mask: modifiers of SHIFT_MASK|CTRL_MASK give a nonzero
        // result here and in isCtrlDown.
        return (event.getModifiers() & ActionEvent.SHIFT_MASK) != 0;
    }


    /**
     * Use this method on an ActionEvent to determine if the ALT key is down.
     */
    boolean isAltDown(ActionEvent event) {
        if (event == null) return false;
        return (event.getModifiers() & ActionEvent.ALT_MASK) != 0;
    }


    /**
     * Use this method on an ActionEvent to determine if the Ctrl Key is down.
     * (Ctrl on doze, command on mac)
     */
    boolean isCtrlDown(ActionEvent event) {
        if (event == null) return false;
        // On a Mac the Command key sets META_MASK and stands in for Ctrl there; elsewhere only
        // CTRL_MASK counts.
        if(Platform.isMac()) {
            return (event.getModifiers() & ActionEvent.META_MASK) != 0;
        } else {
            return (event.getModifiers() & ActionEvent.CTRL_MASK) != 0;
        }
    }
    
    /**
     * All four modifier variants default to performAction, so a subclass overrides only the
     * combinations that should behave differently. The long throws list lets overrides throw any
     * of these checked exceptions up to actionPerformed's catch.
     */
    void performAltAction() throws FirmwareException, UnsupportedFlavorException,
        IOException, IllegalAccessException, InstantiationException, InterruptedException,
        NoSuchMethodException, InvocationTargetException, URISyntaxException, InvalidKeyException, 
        NoSuchAlgorithmException, ParseException, BackingStoreException, InvalidPreferencesFormatException,
        BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException,
        BadLocationException, ParserConfigurationException, TransformerException, SAXException
    {
        performAction();
    }


    void performAltShiftAction() throws FirmwareException, UnsupportedFlavorException,
        IOException, IllegalAccessException, InstantiationException, InterruptedException,
        NoSuchMethodException, InvocationTargetException, URISyntaxException, InvalidKeyException, 
        NoSuchAlgorithmException, ParseException, BackingStoreException, InvalidPreferencesFormatException,
        BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException,
        BadLocationException, ParserConfigurationException, TransformerException, SAXException
    {
        performAction();
    }


    void performCtrlAction() throws FirmwareException, UnsupportedFlavorException,
        IOException, IllegalAccessException, InstantiationException, InterruptedException,
        NoSuchMethodException, InvocationTargetException, URISyntaxException, InvalidKeyException, 
        NoSuchAlgorithmException, ParseException, BackingStoreException, InvalidPreferencesFormatException,
        BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException,
        BadLocationException, ParserConfigurationException, TransformerException, SAXException
    {
        performAction();
    }


    void performCtrlShiftAction() throws FirmwareException, UnsupportedFlavorException,
        IOException, IllegalAccessException, InstantiationException, InterruptedException,
        NoSuchMethodException, InvocationTargetException, URISyntaxException, InvalidKeyException, 
        NoSuchAlgorithmException, ParseException, BackingStoreException, InvalidPreferencesFormatException,
        BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException,
        BadLocationException, ParserConfigurationException, TransformerException, SAXException
    {
        performAction();
    }


    /**
     * The one method each concrete subclass must supply. It runs for unmodified clicks and for
     * every modifier variant that is not overridden.
     */
    abstract void performAction() throws FirmwareException, UnsupportedFlavorException,
        IOException, IllegalAccessException, InstantiationException, InterruptedException,
        NoSuchMethodException, InvocationTargetException, URISyntaxException, InvalidKeyException, 
        NoSuchAlgorithmException, ParseException, BackingStoreException, InvalidPreferencesFormatException,
        BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, 
        BadLocationException, ParserConfigurationException, TransformerException, SAXException;


    /**
     * Wraps this item in a MenuItemRunner and queues it with SwingUtilities.invokeLater, returning
     * at once without waiting for it to run.
     */
    void runOnEventThread() {
        SwingUtilities.invokeLater(new MenuItemRunner(this));
    }

    
    /**
     * Run this menu item's action on this thread, rather than the event thread.
     * @return true if the menu item has completed its operation.
     */
    public boolean runAction() throws FirmwareException, UnsupportedFlavorException, IOException,
			IllegalAccessException, InstantiationException, InterruptedException, NoSuchMethodException,
			InvocationTargetException, URISyntaxException, InvalidKeyException, NoSuchAlgorithmException,
			ParseException, BackingStoreException, InvalidPreferencesFormatException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException, BadLocationException,
			ParserConfigurationException, TransformerException, SAXException {
    	// Calls performAction directly on the caller's thread, so exceptions go to the caller
    	// rather than to the error dialog. In this class the result is always true once
    	// performAction returns normally.
    	performAction();
    	return true;
    }
    
    /**
     * Shared utility to get the option panel of a dialog.
     */
    protected JOptionPane findOptionPane(JComponent comp) {
        // Recursive walk up the parent chain. The cast at each step requires every ancestor up to
        // the option pane to be a JComponent. The component must actually sit inside a
        // JOptionPane, because finding one is the walk's only stopping point.
        JOptionPane optionPane = null;        //result is initially null

        // keep walking 'up' until we get to the 'panel' that IS the JOptionPane.
        if(!(comp instanceof JOptionPane)) {
            optionPane = findOptionPane((JComponent) comp.getParent());
        } else {
            optionPane = (JOptionPane) comp;
        }
        return optionPane;
    }

    /**
     * Dialog for setting an arbitrary preference.
     */
    public static void showPreferenceDialog() {
        // The two 60-column fields are passed as the dialog's message array, so the option pane
        // stacks them vertically.
        JTextField key = new JTextField(60);
        key.setBorder(BorderFactory.createTitledBorder("Key"));
        JTextField value = new JTextField(60);
        value.setBorder(BorderFactory.createTitledBorder("Value"));
        int result = JOptionPane.showOptionDialog(
                null, new Object[]{key, value},
                "Set A Preference", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE,
                Toolbox.getIcon("wrenchQuery.jpg"),
                null, null);

        if (result == JOptionPane.OK_OPTION) {
            // Only OK stores the pair, and the key and value text go to Toolbox.prefs exactly as
            // typed.
            Toolbox.prefs.put(key.getText(), value.getText());
        }
    }

    /**
     * Shared UI component
     */
    public static InetSocketAddress promptSocketAddress() throws UnknownHostException {

        // Grid-bag panel: labels in column 0 anchored east, fields in column 1 anchored west, one
        // row for the IP address and one for the port. The port is prefilled with 502, the
        // standard Modbus TCP port.
        JPanel panel = new JPanel(new GridBagLayout());

        JLabel ipLabel = new JLabel("IP Address");
        JTextField ipField = new JTextField("", 16);
        JLabel portLabel = new JLabel("Port");
        JTextField portField = new JTextField("502", 5);

        // Layout...
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;
        c.gridx = 0;
        c.anchor = GridBagConstraints.EAST;
        panel.add(ipLabel, c);
        c.gridx = 1;
        c.anchor = GridBagConstraints.WEST;
        panel.add(ipField, c);
        c.gridy = 1;
        c.gridx = 0;
        c.anchor = GridBagConstraints.EAST;
        panel.add(portLabel, c);
        c.gridx = 1;
        c.anchor = GridBagConstraints.WEST;
        panel.add(portField, c);

        int result = JOptionPane.showOptionDialog(
                null, panel,
                "ModbusTCP Socket Address", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE,
                Toolbox.getIcon("wrenchQuery.jpg"),
                null, ipField);

        if (result == JOptionPane.OK_OPTION) {
            // The host text goes through InetAddress.getByName, which can throw
            // UnknownHostException to the caller. A non-numeric port makes Integer.parseInt throw
            // NumberFormatException.
            InetAddress addr = InetAddress.getByName(ipField.getText());
            int port = Integer.parseInt(portField.getText());
            return new InetSocketAddress(addr, port);
        } else {
            // Cancelling or closing the dialog yields null instead of an address.
            return null;
        }
    }

    /**
     * Shared create method
     */
    public static FrameOpenMenuItem createParameterItem(Parameter p, UrlDeviceContext context) {
        // The title falls back in order: the DVG title for the context's URL, then the context's
        // display name when a context exists, then the placeholder "??".
        String title = Toolbox.getDvgTitle(context.getUrl());
        if (title == null) {
            if (context.hasContext())
                title = context.getContext().getDisplayName();
            else
                title = "??";
        }
        return new FrameOpenMenuItem(title, p, context);
    }

    /**
     * Show a file chooser suitable for specifying the target of an xml parameter list
     * export.
     */    
    static File chooseExportFile(JComponent accessory, File proposedFile,
                                         Component parent)
    {
        File result = null;
        // Starts in the directory stored under "Export-dir". chooseSaveFile and loadDocument read
        // and write the same key, so all three open where the last one was approved.
        JFileChooser chooser = new JFileChooser(Toolbox.prefs.get("Export-dir", ""));
        chooser.setDialogTitle(Toolbox.getString("TITLE_CHOOSE_EXPORT_FILE"));
        chooser.setFileFilter(new SystemFileFilter());
        if (proposedFile != null) {
            chooser.setSelectedFile(proposedFile);
        }
        if(accessory != null) {
            chooser.setAccessory(accessory);
        }
        if (chooser.showSaveDialog(parent) == JFileChooser.APPROVE_OPTION) {
            // The directory is remembered on approval, before the overwrite check, so even a
            // declined overwrite updates the stored directory.
            Toolbox.prefs.put("Export-dir", chooser.getCurrentDirectory().getAbsolutePath());
            result = Toolbox.chosenFile(chooser);

            // An existing file is kept only if the user confirms with OK. Cancel or closing the
            // confirmation turns the result into null, the same value returned when the save
            // dialog itself is cancelled.
            if (result.exists() &&
                    JOptionPane.showConfirmDialog(
                            parent,
                            Toolbox.getString("DIALOG_OVERWRITE"),
                            Toolbox.getString("DIALOG_OVERWRITE_TITLE"),
                            JOptionPane.OK_CANCEL_OPTION,
                            JOptionPane.WARNING_MESSAGE,
                            Toolbox.getIcon("wrenchWarn.jpg"))
                            != JOptionPane.OK_OPTION) {
                result = null;
            }
        }
        return result;
    }


    /**
     * Seek suitability preknowledge pursuant to entrusting standardized semiotic
     * extraction endeavors.
     */
    static boolean checkExportable(ArrayList devices) {
        // Collects the devices whose isAvailable is false. If there are none, including when the
        // list is empty, the method returns true without any dialog.
        ArrayList unavailableDevices = new ArrayList();
        for (Iterator iter = devices.iterator(); iter.hasNext();) {
            Device d = (Device) iter.next();
            if (!d.isAvailable())
                unavailableDevices.add(d);
        }
        if (unavailableDevices.isEmpty()) {
            return true;
        }

        // The message array holds two intro lines, one line per unavailable device and a closing
        // line, so its size is the device count plus 3. With two unavailable devices it has five
        // entries: indices 0 and 1 intro, 2 and 3 the devices' toString text, 4 the closing line.
        String[] message = new String[unavailableDevices.size() + 3];
        message[0] = Toolbox.getString("DIALOG_EXPORT_PROBLEM_1");
        message[1] = Toolbox.getString("DIALOG_EXPORT_PROBLEM_2");
        for (int i = 0; i < unavailableDevices.size(); i++) {
            message[i + 2] = unavailableDevices.get(i).toString();
        }
        message[message.length - 1] = Toolbox.getString("DIALOG_EXPORT_PROBLEM_3");
        int r = JOptionPane.showConfirmDialog(
                null, message,
                Toolbox.getString("DIALOG_EXPORT_PROBLEM_TITLE"),
                JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.WARNING_MESSAGE,
                Toolbox.getIcon("wrenchWarn.jpg"));

        // Only an explicit OK lets the export go ahead with unavailable devices. Cancel or closing
        // the dialog returns false.
        return (r == JOptionPane.OK_OPTION);
    }


    /**
     * Begin standardized semiotic extraction.
     */
    static void startExport(ArrayList devices, File destination, Component userInteractionAnchor) {
        // The export runs on a new thread named "exporter", so this method returns before anything
        // is written. The caller gets no result or exception from the task.
        XmlExportTask task = new XmlExportTask(devices, destination, userInteractionAnchor);
        Thread threadDaddy = new Thread(task);
        threadDaddy.setName("exporter");
        threadDaddy.start();
    }


    /**
     * Show a dialog for picking a file to write text to.
     */
    static File chooseSaveFile(Component relativeTo) {
        File file = null;
        JFileChooser chooser = new JFileChooser(Toolbox.prefs.get("Export-dir", ""));
        chooser.setDialogTitle(Toolbox.getString("TITLE_CHOOSE_EXPORT_FILE"));
        // Differs from chooseExportFile only in using the text-file filter and in offering no
        // proposed file or accessory. The overwrite confirmation and the null results on cancel
        // work the same way.
        chooser.setFileFilter(new TextFileFilter());
        if (chooser.showSaveDialog(relativeTo) == JFileChooser.APPROVE_OPTION) {
            Toolbox.prefs.put("Export-dir", chooser.getCurrentDirectory().getAbsolutePath());
            file = Toolbox.chosenFile(chooser);
            if (file.exists() &&
                    JOptionPane.showConfirmDialog(
                            relativeTo,
                            Toolbox.getString("DIALOG_OVERWRITE"),
                            Toolbox.getString("DIALOG_OVERWRITE_TITLE"),
                            JOptionPane.OK_CANCEL_OPTION,
                            JOptionPane.WARNING_MESSAGE,
                            Toolbox.getIcon("wrenchWarn.jpg"))
                            != JOptionPane.OK_OPTION) {
                file = null;
            }
        }
        return file;
    }


    /**
     * Begin writing text (as opposed to SVX data) to a file.
     */
    static void startTextExport(Device device, ScriptSource approvedScriptSource, File file, Component relativeTo) {
        // The thread is named after the device's toString plus " text exporter", so concurrent
        // per-device export threads can be told apart.
        TextExportTask task = new TextExportTask(device, approvedScriptSource, file, relativeTo);
        Thread threadDaddy = new Thread(task);
        threadDaddy.setName(device + " text exporter");
        threadDaddy.start();
    }


    /**
     * Begin the alternate text export of a device on its own thread.
     */
    private static void startPlainTextExport(Device device, ScriptSource approvedScriptSource, File file, Component relativeTo) {
        // Same threading and thread name pattern as startTextExport, but it runs a
        // PlainTextExportTask instead of a TextExportTask.
        PlainTextExportTask task = new PlainTextExportTask(device, approvedScriptSource, file, relativeTo);
        Thread thread = new Thread(task);
        thread.setName(device + " text exporter");
        thread.start();
    }


    /**
     * Instantiate a script, from whatever source, expanding $FOREACH_PARAMETER loops.
     */
    static ArrayList readScriptLines(Device device, ScriptSource source, ProgressDialog progressDialog) throws IOException, InterruptedException {
        // Returns the expanded script as a list of Strings. Lines outside a loop pass through, and
        // directive lines themselves are never copied. Example: with valid parameters 3 and 7, the
        // lines A, $FOREACH_PARAMETER, B, $END_FOR, C become A, $PARM=3, B, $PARM=7, B, C.
        ArrayList scriptLines = new ArrayList();
        BufferedReader in = null;
        try {
            // The status is set before the stream opens, so the dialog shows parsing while the
            // source is read.
            progressDialog.setStatus(Toolbox.getString("XSCRIPT_PARSING"));
            in = new BufferedReader(new InputStreamReader(source.openStream()));
            ArrayList loopLines = null;
            SortedSet loopParameters = null;
            Parameter parameter = null;
            String line;
            // Cancellation is checked once per line. A cancelled read stops early, still returns
            // the lines gathered so far, and the finally block closes the reader.
            while (((line = in.readLine()) != null) && !progressDialog.isCancelled()) {
                // Lines whose first non-blank character is # are comments and are dropped,
                // including inside a loop body.
                if (line.trim().startsWith("#")) {
                    continue;
                }
                // Starts collecting a loop body. The loop's parameters are the device's sorted
                // parameters minus those their own info rejects, then narrowed by the program's
                // filter when the device has a program. A second $FOREACH_PARAMETER before
                // $END_FOR discards the earlier body, so loops do not nest.
                if (line.trim().startsWith("$FOREACH_PARAMETER")) {
                    loopLines = new ArrayList();
                    loopParameters = device.getParameterMap().getSortedParameters();
                    for (Iterator k = loopParameters.iterator(); k.hasNext();) {
                        Parameter p = (Parameter) k.next();
                        if (!p.info.isValidFor(p))
                            k.remove();
                    }
                    if(device.hasProgram()) {
                        device.getProgram().filter(loopParameters);
                    }
                } else if (loopLines != null && line.trim().startsWith("$FILTER_NOT_AT_DEFAULT")) {
                    for (Iterator p = loopParameters.iterator(); p.hasNext();) {
                        Parameter param = (Parameter) p.next();
                        param.refresh();
                        if (param.isAtDefault())
                            p.remove();
                    }
                } else if (loopLines != null && line.trim().startsWith("$OMIT_PARM=")) {
                    // The text after the first "=" is the parameter id, so "$OMIT_PARM=12" removes
                    // parameter 12 from this loop only. Anything that is not a plain integer after
                    // "=" makes parseInt throw NumberFormatException.
                    int id = Integer.parseInt(line.substring(line.indexOf("=") + 1));
                    loopParameters.remove(device.getParameter(id));
                } else if (line.trim().startsWith("$END_FOR")) {
                    // Emits one copy of the body per remaining parameter, each preceded by a
                    // "$PARM=" line carrying that parameter's id. Later readers use these lines to
                    // know the current parameter. The expansion stops early on cancel.
                    for (Iterator k = loopParameters.iterator(); k.hasNext() && !progressDialog.isCancelled();) {
                        parameter = (Parameter) k.next();
                        scriptLines.add("$PARM=" + parameter.id);
                        for (Iterator j = loopLines.iterator(); j.hasNext();) {
                            scriptLines.add(j.next());
                        }
                    }
                    // Clearing loopLines returns the reader to pass-through mode for the lines
                    // that follow.
                    loopLines = null;
                } else if (loopLines == null) {
                    scriptLines.add(line);
                } else {
                    loopLines.add(line);
                }
            }
        } finally {
            if (in != null) in.close();
        }
        return scriptLines;
    }


    /**
     * Write a the contents of a text-export script to a file.
     */
    static void writeScript(Device device, ArrayList script, File file, ProgressDialog progressDialog) throws FileNotFoundException, InterruptedException, InvocationTargetException {
        // Consumes the list built by readScriptLines. Control lines change state and print
        // nothing; every other line is expanded token by token and written with a CRLF ending.
        // Opening the file truncates it, and the finally block closes it on every exit, including
        // cancel and exceptions.
        PrintWriter out = null;
        try {
            progressDialog.setStatus(Toolbox.getString("XSCRIPT_RUNNING"));
            progressDialog.setMaximum(1);
            out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file)));
            Parameter parameter = null;
            StringBuffer line;
            String token;
            // Starts as "#" and is replaced by any later $NOT_DEFAULT_MARKER= line. The current
            // value goes to every token expansion from then on.
            String notDefaultMarker = "#";
            StringTokenizer tokenizer;
            int progress = 0;
            for (Iterator i = script.iterator(); i.hasNext();) {
                // A true return from updateProgress means the user cancelled. A break note is appended,
                // and the finally block closes the file, which keeps the partial output.
                if (progressDialog.updateProgress(progress++, script.size())) {
                    out.print("\r\n");
                    out.print("*** ");
                    out.print(Toolbox.getString("NOTE_USER_BREAK"));
                    out.print(" ***");
                    out.print("\r\n");
                    return;
                }
                String writeMe = (String) i.next();
                if (writeMe.startsWith("$PARM=")) {
                    // Sets the parameter that later tokens expand against, until the next "$PARM="
                    // line. Before the first such line, parameter stays null.
                    int id = Integer.parseInt(writeMe.substring(writeMe.indexOf("=") + 1));
                    parameter = device.getParameter(id);
                    continue;
                }
                if (writeMe.startsWith("$NOT_DEFAULT_MARKER=")) {
                    // Everything after the first "=" becomes the marker, so
                    // "$NOT_DEFAULT_MARKER=*" sets it to "*".
                    notDefaultMarker = writeMe.substring(writeMe.indexOf("=") + 1);
                    continue;
                }
                // 132 is only the initial capacity; longer lines grow the buffer.
                line = new StringBuffer(132);
                // Splitting on space and tab with delimiters returned keeps the original spacing.
                // Each space or tab arrives as its own one-character token between words.
                tokenizer = new StringTokenizer(writeMe, " \t", true);
                while (tokenizer.hasMoreTokens()) {
                    token = tokenizer.nextToken();
                    appendScriptToken(line, token, device, parameter, notDefaultMarker);
                    // After a token starting with "$", the next token, which is the single space
                    // or tab following it, is consumed unwritten. For "Value: $VALUE units" the
                    // output is "Value: ", then whatever is appended for $VALUE, then "units",
                    // with no space between them unless the expansion supplies one.
                    if (token.startsWith("$")) {
                        if (tokenizer.hasMoreTokens())
                            tokenizer.nextToken();
                    }
                }
                line.append("\r\n");
                out.print(line.toString());
            }
        } finally {
            if (out != null) out.close();
        }
    }

    /**
     * Utility used by writeScript(...) to expand a single token of a single script line
     * on the GUI event thread.
     */
    private static void appendScriptToken(StringBuffer line, String token, Device device, Parameter parameter, String notDefaultMarker)
            throws InterruptedException, InvocationTargetException {
        // invokeAndWait blocks the calling worker thread until the token is appended on the event
        // thread, so tokens land in order. It must not be called from the event thread itself,
        // where invokeAndWait throws an Error.
        SwingUtilities.invokeAndWait(new TokenExpander(token, line, device, parameter, notDefaultMarker));

    }


    /**
     * Expand a script into a set of GUI elements for savvyPanel.
     */
    static void exportSavvyPanel(Device device, ArrayList scriptSource, File destination, ProgressDialog progressDialog) throws FileNotFoundException {
        // Picks a layout by device type, and the first matching instanceof wins. If any of these
        // classes extends another, the order of the tests decides which layout it gets. Only
        // DevicePL works from the raw script, reading section labels as well as "$PARM=" lines;
        // the other layouts use the filtered parameter list.
        PrintWriter out = null;
        try {
            progressDialog.setStatus("exporting for savvyPanel");
            progressDialog.setMaximum(1);
            // The destination is created or truncated before dispatch, so the writeEmptyLayout
            // branch leaves an empty file.
            out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(destination)));
            if (device instanceof DevicePL) {
                writeVersionLayout(device, scriptSource, out);
            } else if (device instanceof DeviceODE2) {
                writeModbusParameterLayout(filterParameters(device, scriptSource), out);
            } else if (device instanceof DeviceODE3) {
                writeSParameterLayout(filterParameters(device, scriptSource), out);
            } else if (device instanceof DeviceODP) {
                writeP0ToP6Layout(filterParameters(device, scriptSource), out);
            } else if (device instanceof DeviceODP2) {
                writeP0ToP9Layout(filterParameters(device, scriptSource), out);
            } else {
                writeEmptyLayout(device, scriptSource, out);
            }
        } finally {
            if (out != null) out.close();
        }
    }

    /**
     * Utility used by exportSavvyPanel(...) to assemble a list of parameters from a
     * script source. The writeXXX(...) methods build their info tables from this list.
     */
    private static ArrayList filterParameters(Device device, ArrayList scriptSource) {
        // Keeps script order and any repeated ids, and drops hidden parameters. Ids come from the
        // "$PARM=" lines that readScriptLines emits; all other lines are ignored.
        ArrayList parms = new ArrayList();
        for (Iterator iterator = scriptSource.iterator(); iterator.hasNext();) {
            String line = (String) iterator.next();
            if (line.startsWith("$PARM=")) {
                int id = Integer.parseInt(line.substring(line.indexOf("=") + 1));
                Parameter parm = device.getParameter(id);
                if (!parm.isHidden()) {
                    parms.add(parm);
                }
            }
        }
        return parms;
    }


    /**
     * Utility used by writeXXX(...) to construct a line of a tile table from the list created
     * by filterParameters(...)
     */
    private static String tileInfoLine(int x, int y, Parameter parm) {
        // Builds one indented TileInfo line whose renderer depends on the kind: Boolean gives
        // SWITCH or IND_BLUE, association gives ENUM or DIGITAL, unsigned analog gives UNI_METER,
        // UNI_BAR or BAR, and anything else gives DIGITAL. Example: a writable Boolean with id 42
        // at column 2, row 1 yields "new TileInfo(Tile.TILE_TYPE_PARAM, 2, 1,
        // ParameterTile.RENDERER_SWITCH, 42), //" followed by its name.
        StringBuffer b = new StringBuffer();
        b.append("\t\t\t\t\t");
        b.append("new TileInfo(Tile.TILE_TYPE_PARAM, ");
        b.append(x);
        b.append(", ");
        b.append(y);
        b.append(", ParameterTile.RENDERER_");
        if (parm.info.kind instanceof BooleanType) {
            if (parm.info.writable)
                b.append("SWITCH");
            else
                b.append("IND_BLUE");
        } else {
            if (parm.info.kind instanceof AssociationType) {
                if (parm.info.writable)
                    b.append("ENUM");
                else
                    b.append("DIGITAL");
            } else if (parm.info.kind instanceof AnalogType && !parm.info.range.isSigned()) {

                // isMeter is checked before isBar, so a parameter reporting both becomes
                // UNI_METER.
                if (parm.isMeter())
                    b.append("UNI_METER");
                else if (parm.isBar())
                    b.append("UNI_BAR");
                else
                    b.append("BAR");
            } else {        // signed analog and any other type
                b.append("DIGITAL");
            }
        }
        b.append(", ");
        b.append(parm.id);
        b.append("), //");
        b.append(parm.getName());
        b.append("\n");
        return b.toString();
    }


    /**
     * Utility used by writeXXX(...) to construct an info table header.
     */
    private static String infoHeader(String groupName, int page, int ix) {
        // For groupName "P1", page 0 and ix 0x12 the result is a tab-indented line opening new
        // Info("P1 (0)", new TileInfo[]{ with the trailing comment //ix = 0x12. The hex is
        // upper-cased, so ix 26 prints as 1A.
        StringBuffer b = new StringBuffer();
        b.append("\t\t\t");
        b.append("new Info(\"");
        b.append(groupName);
        b.append(" (");
        b.append(page);
        b.append(")");
        b.append("\", new TileInfo[]{ //ix = 0x");
        b.append(Integer.toHexString(ix).toUpperCase());
        b.append("\n");
        return b.toString();
    }


    /**
     * Utility used by writeXXX(...) to construct an "advance to next page" tile spec.
     */
    private static String linkPageTile(int ix) {
        StringBuffer b = new StringBuffer();
        b.append("\t\t\t\t\t");
        b.append("new TileInfo(Tile.TILE_TYPE_GRAPHIC, 5, 2, GraphicTile.RENDERER_ARROW_E, 0x");
        // The value is 0x1000000 plus ix times 65536, which places ix in the third byte. For ix
        // 0x11 that is 0x1000000 + 0x110000 = 0x1110000, printed as 1110000. The tile always sits
        // at column 5, row 2, the slot that the layout loops keep free.
        b.append(Integer.toHexString(0x1000000 + 65536 * ix).toUpperCase());
        b.append("), //link page");
        b.append("\n");
        return b.toString();
    }


    /**
     * Slice a device's parameter list into two info-pages.
     */
    private static void writeModbusParameterLayout(ArrayList parameterList, PrintWriter out) {
        // Names starting with "P-" go to the Parameters group and all others to Modbus, each
        // keeping input order. A group with no parameters still gets a header and a closing line.
        ArrayList modbusParameters = new ArrayList();
        ArrayList parametersParameters = new ArrayList();
        for (Iterator i = parameterList.iterator(); i.hasNext();) {
            Parameter parm = (Parameter) i.next();
            if (parm.info.name.startsWith("P-"))
                parametersParameters.add(parm);
            else
                modbusParameters.add(parm);
        }
        String[] groupNames = new String[]{"Modbus", "Parameters"};
        Object[] groupParameters = new Object[]{modbusParameters, parametersParameters};

        ArrayList savvyPanelParameters;
        int tileX = 0;
        int tileY = 0;
        int page = 0;
        // ix starts at 0x10 and is not reset between groups, so each header in the output gets the
        // next number. Modbus starts at 0x10, and if it spans two pages, Parameters starts at
        // 0x12.
        int ix = 0x10;
        String groupName;
        for (int group = 0; group < groupNames.length; group++) {
            // Column, row and page restart for each group, so every group begins a fresh table at
            // page 0.
            tileX = tileY = page = 0;
            groupName = groupNames[group];
            savvyPanelParameters = (ArrayList) groupParameters[group];
            out.print(infoHeader(groupName, page, ix++));
            for (Iterator i = savvyPanelParameters.iterator(); i.hasNext();) {
                Parameter parm = (Parameter) i.next();
                out.print(tileInfoLine(tileX, tileY, parm));

                // Pages are 6 columns by 3 rows, with column 5 of row 2 left for the link arrow,
                // so a page holds 17 parameter tiles. After the tile at (4,2) the position reaches
                // (5,2) and the page closes, so the 18th parameter of a group lands at (0,0) of
                // page 1. A group of exactly 17 still triggers the break and leaves page 1 without
                // tiles.
                tileX++;
                if (tileX == 5 && tileY == 2) {                        // need to continue on to the next page
                    tileX = tileY = 0;
                    page++;
                    // The link is written before ix is incremented by the new header, so its value
                    // encodes the ix of the page it leads to.
                    out.print(linkPageTile(ix));
                    out.print("\t\t\t}),\n");
                    out.print(infoHeader(groupName, page, ix++));
                } else if (tileX > 5) {
                    tileX = 0;
                    if (++tileY > 2)
                        tileY = 0;
                }
            }
            // Closes the group's last open table, so every header printed above has exactly one
            // closing line.
            out.print("\t\t\t}),\n");
        }
    }


    /**
     * Slice a device's parameter list into three info-pages.
     */
    private static void writeSParameterLayout(ArrayList parameterList, PrintWriter out) {
        ArrayList sParameters = new ArrayList();
        ArrayList pParameters = new ArrayList();
        ArrayList p00Parameters = new ArrayList();
        for (Iterator i = parameterList.iterator(); i.hasNext();) {
            Parameter parm = (Parameter) i.next();
            // Each parameter joins the first matching group: "P00-" names go to P00, "P-" names go
            // to P, and everything else goes to S Parameter.
            if (parm.info.name.startsWith("P00-"))
                p00Parameters.add(parm);
            else if (parm.info.name.startsWith("P-"))
                pParameters.add(parm);
            else
                sParameters.add(parm);
        }
        String[] groupNames = new String[]{"S Parameter", "P Parameters", "P00 Parameters"};
        Object[] groupParameters = new Object[]{sParameters, pParameters, p00Parameters};

        ArrayList savvyPanelParameters;
        int tileX = 0;
        int tileY = 0;
        int page = 0;
        // Paging and ix numbering follow the same rules as writeModbusParameterLayout, with ix
        // continuing across all three groups.
        int ix = 0x10;
        String groupName;
        for (int group = 0; group < groupNames.length; group++) {
            tileX = tileY = page = 0;
            groupName = groupNames[group];
            savvyPanelParameters = (ArrayList) groupParameters[group];
            out.print(infoHeader(groupName, page, ix++));
            for (Iterator j = savvyPanelParameters.iterator(); j.hasNext();) {
                Parameter parm = (Parameter) j.next();
                out.print(tileInfoLine(tileX, tileY, parm));

                tileX++;
                if (tileX == 5 && tileY == 2) {                        // need to continue on to the next page
                    tileX = tileY = 0;
                    page++;
                    out.print(linkPageTile(ix));
                    out.print("\t\t\t}),\n");
                    out.print(infoHeader(groupName, page, ix++));
                } else if (tileX > 5) {
                    tileX = 0;
                    if (++tileY > 2)
                        tileY = 0;
                }
            }
            out.print("\t\t\t}),\n");
        }
    }


    /**
     * Slice a device's parameter list into 8 info-pages.
     */
    private static void writeP0ToP6Layout(ArrayList parameterList, PrintWriter out) {
        ArrayList commsParameters = new ArrayList();
        ArrayList p0Parameters = new ArrayList();
        ArrayList p1Parameters = new ArrayList();
        ArrayList p2Parameters = new ArrayList();
        ArrayList p3Parameters = new ArrayList();
        ArrayList p4Parameters = new ArrayList();
        ArrayList p5Parameters = new ArrayList();
        ArrayList p6Parameters = new ArrayList();

        for (Iterator i = parameterList.iterator(); i.hasNext();) {
            Parameter parm = (Parameter) i.next();
            // Names are grouped by a "Pn-" prefix for n from 0 to 6. Names without one, such as
            // "P7-" or "P-" names, fall into Comms, which is written first.
            if (parm.info.name.startsWith("P0-"))
                p0Parameters.add(parm);
            else if (parm.info.name.startsWith("P1-"))
                p1Parameters.add(parm);
            else if (parm.info.name.startsWith("P2-"))
                p2Parameters.add(parm);
            else if (parm.info.name.startsWith("P3-"))
                p3Parameters.add(parm);
            else if (parm.info.name.startsWith("P4-"))
                p4Parameters.add(parm);
            else if (parm.info.name.startsWith("P5-"))
                p5Parameters.add(parm);
            else if (parm.info.name.startsWith("P6-"))
                p6Parameters.add(parm);
            else
                commsParameters.add(parm);
        }
        String[] groupNames = new String[]{"Comms", "P0", "P1", "P2", "P3", "P4", "P5", "P6"};
        Object[] groupParameters = new Object[]{commsParameters, p0Parameters, p1Parameters, p2Parameters, p3Parameters, p4Parameters, p5Parameters, p6Parameters};

        ArrayList savvyPanelParameters;
        int tileX = 0;
        int tileY = 0;
        int page = 0;
        // Eight groups share one ix sequence from 0x10 and use the same 17-tile pages, so a device
        // with many Comms parameters shifts the ix of every later group.
        int ix = 0x10;
        String groupName;
        for (int group = 0; group < groupNames.length; group++) {
            tileX = tileY = page = 0;
            groupName = groupNames[group];
            savvyPanelParameters = (ArrayList) groupParameters[group];
            out.print(infoHeader(groupName, page, ix++));
            for (Iterator i = savvyPanelParameters.iterator(); i.hasNext();) {
                Parameter parm = (Parameter) i.next();
                out.print(tileInfoLine(tileX, tileY, parm));

                tileX++;
                if (tileX == 5 && tileY == 2) {                        // need to continue on to the next page
                    tileX = tileY = 0;
                    page++;
                    out.print(linkPageTile(ix));
                    out.print("\t\t\t}),\n");
                    out.print(infoHeader(groupName, page, ix++));
                } else if (tileX > 5) {
                    tileX = 0;
                    if (++tileY > 2)
                        tileY = 0;
                }
            }
            out.print("\t\t\t}),\n");
        }
    }


    /**
     * Same as writeP0ToP6Layout(...), with groups P0 to P9.
     */
    private static void writeP0ToP9Layout(ArrayList parameterList, PrintWriter out) {
        ArrayList commsParameters = new ArrayList();
        ArrayList p0Parameters = new ArrayList();
        ArrayList p1Parameters = new ArrayList();
        ArrayList p2Parameters = new ArrayList();
        ArrayList p3Parameters = new ArrayList();
        ArrayList p4Parameters = new ArrayList();
        ArrayList p5Parameters = new ArrayList();
        ArrayList p6Parameters = new ArrayList();
        ArrayList p7Parameters = new ArrayList();
        ArrayList p8Parameters = new ArrayList();
        ArrayList p9Parameters = new ArrayList();

        for (Iterator i = parameterList.iterator(); i.hasNext();) {
            Parameter parm = (Parameter) i.next();
            // Same split, extended to the prefixes "P7-" through "P9-"; only names without any
            // "P0-" to "P9-" prefix go to Comms.
            if (parm.info.name.startsWith("P0-"))
                p0Parameters.add(parm);
            else if (parm.info.name.startsWith("P1-"))
                p1Parameters.add(parm);
            else if (parm.info.name.startsWith("P2-"))
                p2Parameters.add(parm);
            else if (parm.info.name.startsWith("P3-"))
                p3Parameters.add(parm);
            else if (parm.info.name.startsWith("P4-"))
                p4Parameters.add(parm);
            else if (parm.info.name.startsWith("P5-"))
                p5Parameters.add(parm);
            else if (parm.info.name.startsWith("P6-"))
                p6Parameters.add(parm);
            else if (parm.info.name.startsWith("P7-"))
                p7Parameters.add(parm);
            else if (parm.info.name.startsWith("P8-"))
                p8Parameters.add(parm);
            else if (parm.info.name.startsWith("P9-"))
                p9Parameters.add(parm);
            else
                commsParameters.add(parm);
        }
        String[] groupNames = new String[]{"Comms", "P0", "P1", "P2", "P3", "P4", "P5", "P6", "P7", "P8", "P9"};
        Object[] groupParameters = new Object[]{commsParameters, p0Parameters, p1Parameters, p2Parameters, p3Parameters, p4Parameters, p5Parameters, p6Parameters, p7Parameters, p8Parameters, p9Parameters};

        ArrayList savvyPanelParameters;
        int tileX = 0;
        int tileY = 0;
        int page = 0;
        // Eleven groups share the ix sequence starting at 0x10, with the same paging rules.
        int ix = 0x10;
        String groupName;
        for (int group = 0; group < groupNames.length; group++) {
            tileX = tileY = page = 0;
            groupName = groupNames[group];
            savvyPanelParameters = (ArrayList) groupParameters[group];
            out.print(infoHeader(groupName, page, ix++));
            for (Iterator i = savvyPanelParameters.iterator(); i.hasNext();) {
                Parameter parm = (Parameter) i.next();
                out.print(tileInfoLine(tileX, tileY, parm));

                tileX++;
                if (tileX == 5 && tileY == 2) {                        // need to continue on to the next page
                    tileX = tileY = 0;
                    page++;
                    out.print(linkPageTile(ix));
                    out.print("\t\t\t}),\n");
                    out.print(infoHeader(groupName, page, ix++));
                } else if (tileX > 5) {
                    tileX = 0;
                    if (++tileY > 2)
                        tileY = 0;
                }
            }
            out.print("\t\t\t}),\n");
        }
    }


    /**
     * Lay out the script's parameters, starting a new info table at each section label.
     */
    private static void writeVersionLayout(Device device, ArrayList scriptSource, PrintWriter out) {
        // Works from the raw script rather than a filtered list, so hidden parameters are included
        // and section labels split the output into named tables.
        Parameter parm = null;
        int tileX = 0;
        int tileY = 0;
        int page = 0;
        int ix = 0x10;
        String groupName = null;

        // The first table is a fixed VERSION table with ix 0xF, one below the 0x10 where the
        // section tables start numbering.
        out.println("\t\t\tnew Info(\"VERSION\", new TileInfo[]{ //ix = 0xF");
        for (Iterator iterator = scriptSource.iterator(); iterator.hasNext();) {
            String line = (String) iterator.next();

            // Each "$PARM=" line adds a tile to the current table. Paging follows the same 17-tile
            // rule as the other layouts, but the link tile, closing line and continuation header
            // are built inline here.
            if (line.startsWith("$PARM=")) {
                int id = Integer.parseInt(line.substring(line.indexOf("=") + 1));
                parm = device.getParameter(id);
                out.println(tileInfoLine(tileX, tileY, parm));
                StringBuffer b = new StringBuffer();

                tileX++;
                if (tileX == 5 && tileY == 2) {                        // need to continue on to the next page
                    tileX = tileY = 0;
                    page++;
                    b.append("\t\t\t\t\t");
                    b.append("new TileInfo(Tile.TILE_TYPE_GRAPHIC, 5, 2, GraphicTile.RENDERER_ARROW_E, 0x");
                    b.append(Integer.toHexString(0x1000000 + 65536 * ix).toUpperCase());
                    b.append("), //link page");
                    b.append("\n");
                    b.append("\t\t\t");
                    b.append("}),");
                    b.append("\n");
                    b.append("\t\t\t");
                    b.append("new Info(\"");
                    b.append(groupName);
                    b.append(" (");
                    b.append(page);
                    b.append(")");
                    b.append("\", new TileInfo[]{ //ix = 0x");
                    b.append(Integer.toHexString(ix).toUpperCase());
                    b.append("\n");
                    ix++;
                } else if (tileX > 5) {
                    tileX = 0;
                    if (++tileY > 2)
                        tileY = 0;
                }
                // b stays empty unless a page break happened, so nothing extra is printed for
                // ordinary tiles.
                out.print(b.toString());

            } else if (line.endsWith("3") || line.endsWith("4")) {        // a section label
                tileX = tileY = page = 0;
                // The group name is the text from index 8 onward, minus its last two characters,
                // trimmed. For "12345678Speed 3" that gives "Speed 3", then "Speed ", then
                // "Speed". A label line shorter than 10 characters makes substring throw
                // StringIndexOutOfBoundsException.
                groupName = line.substring(8);
                groupName = groupName.substring(0, groupName.length() - 2);
                groupName = groupName.trim();

                // Each label closes the table currently open, which is the VERSION table for the
                // first label. It then opens a new table named after the label, without the page
                // suffix that overflow headers carry.
                StringBuffer b = new StringBuffer();
                b.append("\t\t\t");
                b.append("}),");
                b.append("\n");
                b.append("\t\t\t");
                b.append("new Info(\"");
                b.append(groupName);
                b.append("\", new TileInfo[]{ //ix = 0x");
                b.append(Integer.toHexString(ix).toUpperCase());
                b.append("\n");
                ix++;
                out.print(b.toString());
            }
        }
        // Closes whichever table is open last. Because VERSION is always opened, the output always
        // has at least one opening and one closing line.
        out.println("\t\t\t}),");
    }


    /**
     * Devices without a known layout get nothing written.
     */
    private static void writeEmptyLayout(Device device, ArrayList scriptSource, PrintWriter out) {
    }


    /**
     * Shared GUI component builder used for selecting and loading a DVX file from the filesystem.
     */
    static Document loadDocumentFromChooser(Component parent) {
        // Passes no accessory, so the chooser opens without one.
        return loadDocument((JComponent) null, parent);
    }

    /**
     * Shared GUI component builder used for selecting and loading a DVX file from the filesystem.
     */
    private static Document loadDocument(JComponent accessory, Component parent) {
        // Every failure, including the chooser's and the XML loader's checked exceptions, is
        // rethrown through rethrowUnchecked, so the method declares none yet still propagates
        // them. Cancelling the chooser returns null.
        try {
            Document result = null;
            JFileChooser chooser = new JFileChooser(Toolbox.prefs.get("Export-dir", ""));
            chooser.setFileFilter(new SystemFileFilter());
            if (accessory != null) {
                chooser.setAccessory(accessory);
            }
            if (chooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION) {
                Toolbox.prefs.put("Export-dir", chooser.getCurrentDirectory().getAbsolutePath());
                File file = chooser.getSelectedFile();
                if (file != null) {
                    result = XmlUtil.loadDocument(file.toURI().toURL(), true);
                    // The root name is read from the document's last child. A file whose last
                    // top-level node has any other name is rejected with the BAD_FILE_TYPE text
                    // followed by that name.
                    String root = result.getLastChild().getNodeName();
                    if (!root.equals("com.bardac.system"))
                        throw new Exception(Toolbox.getString("BAD_FILE_TYPE") + root);
                }
            }
            return result;
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }


    /**
     * Build a <code>JComboBox</code> of address choices from the given device records, preselecting
     * the one that matches the raw type and address of the supplied <code>Device</code>, provided
     * the device is unlocked.
     * @param device - the device for which to build the interface menu
     * @param devices - the device records from which to build the menu
     */
    private static JComboBox createAddressComboBox(Device device, NodeList devices) {

        // initialize the nodeList, and put an empty choice at
        // position 0                                            
        Vector nodeList = new Vector();
        // Index 0 holds the default choice, so a preferredChoice of 0 means no record matched.
        nodeList.add(ImportAction.DEFAULT);
        int preferredChoice = 0;

        for (int i = 0; i < devices.getLength(); i++) {
            Element current = (Element) devices.item(i);
            // The raw-type parse sits outside the try, so a missing or non-numeric attribute
            // throws NumberFormatException out of the method.
            int rawType = Integer.parseInt(current.getAttribute("raw-type"));
            DeviceAddress address;

            try {
                address = DeviceAddress.parse(current.getAttribute("ip-address"));
                if(rawType == device.getRawType() && device.getAddress().matches(address)) {
                    // The list size is read before the add, which gives the index this record is
                    // about to take. When several records match, the last one wins.
                    preferredChoice = nodeList.size();
                }
            } catch (Exception e) {
                // A record whose address fails to parse is logged and still added to the list; it
                // is never preselected.
                Toolbox.logException(e);
            }
            // The third argument flags whether the record's raw type equals the device's, whatever
            // its address.
            nodeList.add(new ImportAction(device, current, rawType==device.getRawType()));
        }

        JComboBox comboBox = new JComboBox(nodeList);
        comboBox.setRenderer(new ImportActionCellRenderer());
        comboBox.setBackground(Palette.WHITE);

        // A locked device gets a disabled box left at the combo box's own initial selection rather
        // than the matched record.
        comboBox.setEnabled(!device.isLocked());
        if(!device.isLocked()) {
            comboBox.setSelectedIndex(preferredChoice);
        }

        return comboBox;
    }


    /**
     * Begin an import on its own thread.
     */
    static void startImport(List devices, Component userInteractionAnchor) {
        // Runs ImportTask on a new thread named "importer" and returns at once.
        ImportTask task = new ImportTask(devices, userInteractionAnchor);
        Thread threadDaddy = new Thread(task);
        threadDaddy.setName("importer");
        threadDaddy.start();

    }


    /**
     * Parse the address fields into <code>result</code>, marking invalid or duplicate
     * entries with a warning icon.
     * @return true if every field holds a valid, distinct address.
     */
    static boolean validateAddressFields(JLabel[] typeLabels, JTextField[] addressFields, InetAddress[] result) {
        ImageIcon warningIcon = null;
        // Every field is checked without stopping at the first failure, so each bad field gets its
        // own warning icon.
        boolean validated = true;
        warningIcon = Toolbox.getIcon("warn-yellow.gif");
        for (int i = 0; i < addressFields.length; i++) {
            /** parse out something resembling a valid IP address **/
            String field = addressFields[i].getText();
            if (field.length() < 7 ||
                    (result[i] = Device.parseAddress(field)) == null) {
                typeLabels[i].setIcon(warningIcon);
                validated = false;
            } else {
                // A valid field first clears any icon left from an earlier validation; the
                // duplicate check below may set it again.
                typeLabels[i].setIcon(null);
                for (int j = 0; j < i; j++) {
                    if (result[i].equals(result[j])) {
                        typeLabels[i].setIcon(warningIcon);
                        validated = false;
                    }
                }
            }
        }
        return validated;
    }


    /**
     * Add a record to the list kept for its address, skipping loopback addresses.
     */

    static void groupByAddress(HashMap addressTable, InetAddress key, Element record) {
        // Loopback addresses are never grouped. Other records are appended to the list kept under
        // their address, with a new list created on first use, so records keep their arrival
        // order.
        assert key != null;
        if (key.isLoopbackAddress()) {
            return;
        }

        ArrayList addressRecords = (ArrayList) addressTable.get(key);
        if (addressRecords == null) {
            addressRecords = new ArrayList();
            addressRecords.add(record);
            addressTable.put(key, addressRecords);
        } else {
            addressRecords.add(record);
        }
    }

    /**
     * Chooses a FileChooser-standard file for firmware export.
     */		
    private static File chooseFirmwareFile(String proposedName) {
        File file = null;
        // Firmware files use their own "Firmware-dir" preference, and the proposed name is
        // preselected inside that directory. The dialogs here have no parent component.
        String defaultDir = Toolbox.prefs.get("Firmware-dir", "");
        JFileChooser chooser = new JFileChooser(defaultDir);
        chooser.setDialogTitle(Toolbox.getString("TITLE_CHOOSE_EXPORT_FILE"));
        chooser.setFileFilter(new FirmwareFileFilter());
        chooser.setSelectedFile(new File(defaultDir, proposedName));
        if (chooser.showSaveDialog(null) == JFileChooser.APPROVE_OPTION) {
            Toolbox.prefs.put("Firmware-dir", chooser.getCurrentDirectory().getAbsolutePath());
            file = Toolbox.chosenFile(chooser);
            if (file.exists() &&
                    JOptionPane.showConfirmDialog(
                            null,
                            Toolbox.getString("DIALOG_OVERWRITE"),
                            Toolbox.getString("DIALOG_OVERWRITE_TITLE"),
                            JOptionPane.OK_CANCEL_OPTION,
                            JOptionPane.WARNING_MESSAGE,
                            Toolbox.getIcon("wrenchWarn.jpg"))
                            != JOptionPane.OK_OPTION) {
                file = null;
            }
        }
        return file;
    }


    /**
     * User frames have their own DVG filter.
     */
    static Document loadUserFrame(Component relativeTo) {
        // Same flow as loadDocument, but with its own "UserFrame-dir" preference and the user-file
        // filter. It accepts only files whose last top-level node carries the DVG root name.
        // Cancel returns null, and any failure is rethrown unchecked.
        try {
            Document result = null;
            JFileChooser chooser = new JFileChooser(Toolbox.prefs.get("UserFrame-dir", ""));
            chooser.setFileFilter(new UserFileFilter());
            if (chooser.showOpenDialog(relativeTo) == JFileChooser.APPROVE_OPTION) {
                Toolbox.prefs.put("UserFrame-dir", chooser.getCurrentDirectory().getAbsolutePath());
                URL path = chooser.getSelectedFile().toURI().toURL();
                result = XmlUtil.loadDocument(path, true);
                String root = result.getLastChild().getNodeName();
                if (!root.equals("com.bardac.dvg"))
                    throw new Exception(Toolbox.getString("BAD_FILE_TYPE") + root);
            }
            return result;
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Show a filesystem chooser dialog to select a path for exporting the specified userFrame.
     */
    static File chooseUserFrameSaveFile(JComponent accessory, AbstractFrame userFrame) {
        File result = null;
        // Shares the "UserFrame-dir" preference with loadUserFrame and uses the frame as the
        // parent of both the save dialog and the overwrite confirmation.
        JFileChooser chooser = new JFileChooser(Toolbox.prefs.get("UserFrame-dir", ""));
        chooser.setDialogTitle(Toolbox.getString("TITLE_CHOOSE_SAVE_FILE"));
        chooser.setFileFilter(new UserFileFilter());
        if (accessory != null)
            chooser.setAccessory(accessory);

        if (chooser.showSaveDialog(userFrame) == JFileChooser.APPROVE_OPTION) {
            Toolbox.prefs.put("UserFrame-dir", chooser.getCurrentDirectory().getAbsolutePath());
            result = Toolbox.chosenFile(chooser);
            if (result.exists() &&
                    JOptionPane.showConfirmDialog(userFrame,
                            Toolbox.getString("DIALOG_OVERWRITE"),
                            Toolbox.getString("DIALOG_OVERWRITE_TITLE"),
                            JOptionPane.OK_CANCEL_OPTION,
                            JOptionPane.WARNING_MESSAGE,
                            Toolbox.getIcon("wrenchWarn.jpg"))
                            != JOptionPane.OK_OPTION) {
                result = null;
            }
        }
        return result;
    }

    /**
     * Adds four share items in the order copy, export, email and print, each built from the same
     * context, target and caption.
     */
    public static void addMenuItems(JPopupMenu popup, CellStyle context, Object target, String caption) {
        popup.add(new CopyShareMenuItem(context, target, caption));
        popup.add(new ExportShareMenuItem(context, target, caption));

        popup.add(new EmailShareMenuItem(context, target, caption));
        popup.add(new PrintShareMenuItem(context, target, caption));
    }


    /**
     * Rethrows any throwable, checked or not, without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to the type parameter is erased at run time, so the original throwable is
        // thrown unchanged whatever its type, and callers infer an unchecked T that needs no
        // throws clause. The RuntimeException return type never yields a value, but it lets
        // callers write "throw rethrowUnchecked(...)", which tells the compiler the path ends
        // there.
        throw (T) thrown;
    }


    /**
     * Entry for one device in a load-firmware-for-all list, based on the device's firmware.
     */
    public static class LoadFirmwareAllEntry extends DeviceCheckBox {

        /**
         * Set only for an enabled row whose firmware is incompatible; otherwise it stays null,
         * which updateWarningVisibility checks.
         */
        private JLabel warningLabel = null;


        public LoadFirmwareAllEntry(Device device) {
            super(device);
        }


        @Override
        protected void build() {
            // Without firmware the row adds no components and leaves checkBox unset.
            Firmware firmware = device.getFirmware2();
            if (firmware == null) {
                return;
            }
            int version = firmware.getMajorVersion();
            boolean isUpToDate = firmware.isFirmwareUpToDate();
            // A row is usable only when the device is unlocked, available and its firmware
            // supports updating.
            boolean enabled = !device.isLocked() && device.isAvailable() && firmware.supportsFirmwareUpdate();

            // The label shows the major version in upper-case hex: version 18 shows "[0x12]".
            checkBox = new JCheckBox(device.getDisplayName() + " [0x" + Integer.toHexString(version).toUpperCase() + "]");
            // Enabled rows start checked only when the firmware is not up to date; disabled rows
            // always start unchecked.
            checkBox.setSelected(enabled && !isUpToDate);
            checkBox.setEnabled(enabled);
            checkBox.setBackground(Palette.WHITE);
            // The row listens to its own checkbox, so each toggle shows or hides the warning
            // through actionPerformed.
            checkBox.addActionListener(this);
            setBackground(Palette.WHITE);

            if (enabled) {
                if (isUpToDate) {
                    JLabel marker = new JLabel(Toolbox.getIcon("upToDate.gif"));
                    marker.setToolTipText(Toolbox.getString("FW_VERS_UP_TO_DATE"));
                    add(marker);
                }
                add(checkBox);
                if (!firmware.isCompatible()) {
                    warningLabel = new JLabel(Toolbox.getIcon("warn-yellow.gif"));
                    warningLabel.setToolTipText(Toolbox.getString("WARN_FW_LOAD"));
                    // Called here so the warning starts hidden when the box is unchecked, and
                    // again on every toggle.
                    updateWarningVisibility();
                    add(warningLabel);
                }
            } else {
                // The lock icon takes precedence over the unavailable icon. A device that is
                // unlocked and available but cannot update gets a disabled box with no icon.
                if (device.isLocked()) {
                    add(new JLabel(Toolbox.getIcon("padlock.gif")));
                } else if (!device.isAvailable()) {
                    add(new JLabel(Toolbox.getIcon("warn-red.gif")));
                }
                add(checkBox);
            }
            // The glue takes up the remaining width, keeping the icons and checkbox at the row's
            // left.
            add(Box.createHorizontalGlue());
        }


        public void actionPerformed(ActionEvent event) {
            updateWarningVisibility();
        }


        private void updateWarningVisibility() {
            if (warningLabel != null) {
                warningLabel.setVisible(checkBox.isSelected());
            }
        }

    }


    /**
     * Entry for one device in a load-firmware-for-all list, based on the device's software version.
     */
    public static class LoadDeviceFirmwareAllEntry extends DeviceCheckBox {

        private JLabel warningLabel = null;


        public LoadDeviceFirmwareAllEntry(Device device) {
            super(device);
        }


        @Override
        protected void build() {

            // Firmware is still required even though the version shown comes from the device's
            // software version; without it the row stays empty.
            Firmware firmware = device.getFirmware2();
            if (firmware == null) {
                return;
            }
            int version = device.getSoftwareVersion().getCode();
            // A version above the latest counts both as up to date and as backwards. The device
            // therefore starts unchecked, and its warning appears only if the user ticks it.
            boolean isBackwards = version > device.getLatestSoftwareCode();
            // Example with a latest code of 5: version 6 is backwards and up to date, version 5 is
            // only up to date, and version 4 is neither, so an enabled row with version 4 starts
            // checked.
            boolean isUpToDate = version >= device.getLatestSoftwareCode();
            // Here the enabling test uses backing-store support instead of the firmware's update
            // support.
            boolean enabled = !device.isLocked() && device.isAvailable() && device.supportsBackingStore();

            // A software code of 0 leaves out the bracketed label; any other code appends the
            // version's label text after the name.
            checkBox = new JCheckBox(device.getDisplayName() + (version == 0 ? "" : " [" + device.getSoftwareVersion().label + "]"));
            checkBox.setSelected(enabled && !isUpToDate);
            checkBox.setEnabled(enabled);
            checkBox.setBackground(Palette.WHITE);
            checkBox.addActionListener(this);
            setBackground(Palette.WHITE);

            if (enabled) {
                if (isUpToDate) {
                    JLabel marker = new JLabel(Toolbox.getIcon("upToDate.gif"));
                    marker.setToolTipText(Toolbox.getString("FW_VERS_UP_TO_DATE"));
                    add(marker);
                }
                add(checkBox);
                // The warning is created only for backwards versions and follows the checkbox
                // state, as in LoadFirmwareAllEntry.
                if (isBackwards) {
                    warningLabel = new JLabel(Toolbox.getIcon("warn-yellow.gif"));
                    warningLabel.setToolTipText(Toolbox.getString("SW_PL_BACKWARDS"));
                    updateWarningVisibility();
                    add(warningLabel);
                }
            } else {
                if (device.isLocked()) {
                    add(new JLabel(Toolbox.getIcon("padlock.gif")));
                } else if (!device.isAvailable()) {
                    add(new JLabel(Toolbox.getIcon("warn-red.gif")));
                }
                add(checkBox);
            }
            add(Box.createHorizontalGlue());

        }


        public void actionPerformed(ActionEvent event) {
            updateWarningVisibility();
        }


        private void updateWarningVisibility() {
            if (warningLabel != null) {
                warningLabel.setVisible(checkBox.isSelected());
            }
        }

    }
}
