/*
 * Provides a JMenuItem base that routes each click, by the modifier bits on its ActionEvent, to
 * one of four perform hooks; each hook defaults to the abstract performAction, and any Exception
 * goes to Toolbox.reportException with the parent component. The class also holds static Swing
 * helpers: a host and port prompt, file choosers that remember their last directory in
 * Toolbox.prefs and confirm overwrites, and a script expander that parses a template and then
 * writes it out token by token. It also builds the device-address combo box, validates and groups
 * address fields, and starts export and import work on named background threads. The text export
 * writes from a worker thread but expands each token back on the event dispatch thread through
 * invokeAndWait.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.UserFileFilter;
import com.briririx.savvy.OperatingSystem;
import com.briririx.savvy.RecentFilesStore;
import com.briririx.savvy.SystemFileFilter;
import com.briririx.savvy.TextFileFilter;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.DataSource;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.DeviceAddress;
import com.briririx.savvy.model.DeviceModelException;
import com.briririx.savvy.model.Parameter;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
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

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.swing.Icon;
import javax.swing.ImageIcon;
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

import lombok.SneakyThrows;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Base class for menu items that dispatch to different action methods
 * depending on the modifier keys held.
 */
public abstract class AbstractActionMenuItem extends JMenuItem implements ActionListener {

    /**
     * Owner passed to Toolbox.reportException when an action fails; it stays null unless the
     * constructor taking a parent is used.
     */
    protected Component parent = null;

    public AbstractActionMenuItem(String label) {
        super (label);
        // The item listens to itself, so every click arrives at actionPerformed below.
        addActionListener (this);
    }

    public AbstractActionMenuItem(String label, Icon icon) {
        super (label, icon);
        addActionListener (this);
    }
    
    public AbstractActionMenuItem(String label, Component parent) {
        super (label);
        this.parent = parent;
        addActionListener (this);
    }

    //-----------------------------------------------------------------------
    /**
    Handle either the normal or alternate (Command-) events.
    */

    public void actionPerformed(java.awt.event.ActionEvent e) {
        try {
            // ALT is tested first: ALT with SHIFT goes to performAlternateShifted and ALT alone to
            // performAlternate. A null event, as ActionRunner sends, fails this test and the
            // secondary test too, so it ends in performAction.
            if (e != null  &&  (e.getModifiers() & InputEvent.ALT_MASK) != 0) {
                if ((e.getModifiers() & InputEvent.SHIFT_MASK) != 0) {
                    performAlternateShifted();
                } else {
                    performAlternate();
                }
            } else if (isSecondaryClick (e)) {
                if ((e.getModifiers() & InputEvent.SHIFT_MASK) != 0) {
                    performSecondaryShifted();
                } else {
                    performSecondary();
                }
            } else {
                performAction();
            }
        } catch (Exception x) {
            Toolbox.reportException(x, parent);
        }
    }

    //........................................................................
    private boolean isSecondaryClick(ActionEvent e)
    {
        // A null event never counts as secondary, which lets scheduleAction dispatch with no
        // event.
        if (e == null)
            return false;
        
        // On macOS the secondary gesture is read from BUTTON3_MASK, elsewhere from a held CTRL;
        // for example CTRL plus SHIFT on another platform reaches performSecondaryShifted.
        if (OperatingSystem.isMacOs())
            return (e.getModifiers() & InputEvent.BUTTON3_MASK) != 0;
        else
            return (e.getModifiers() & InputEvent.CTRL_MASK) != 0;
    }


    //........................................................................

    void performAlternate() throws DeviceModelException, UnsupportedFlavorException, IOException, IllegalAccessException, InstantiationException, InterruptedException, NoSuchMethodException, InvocationTargetException, URISyntaxException, InvalidKeyException, NoSuchAlgorithmException, ParseException, BackingStoreException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, BadLocationException, ParserConfigurationException, TransformerException, SAXException {

        // Default hooks: a subclass overrides any of these four to give a modifier combination its
        // own behaviour, and a hook that is not overridden runs the plain action.
        performAction();
    }

    //........................................................................

    void performAlternateShifted() throws DeviceModelException, UnsupportedFlavorException, IOException, IllegalAccessException, InstantiationException, InterruptedException, NoSuchMethodException, InvocationTargetException, URISyntaxException, InvalidKeyException, NoSuchAlgorithmException, ParseException, BackingStoreException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, BadLocationException, ParserConfigurationException, TransformerException, SAXException {

        performAction();
    }

    //........................................................................

    void performSecondary() throws DeviceModelException, UnsupportedFlavorException, IOException, IllegalAccessException, InstantiationException, InterruptedException, NoSuchMethodException, InvocationTargetException, URISyntaxException, InvalidKeyException, NoSuchAlgorithmException, ParseException, BackingStoreException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, BadLocationException, ParserConfigurationException, TransformerException, SAXException {

        performAction();
    }

    //........................................................................

    void performSecondaryShifted() throws DeviceModelException, UnsupportedFlavorException, IOException, IllegalAccessException, InstantiationException, InterruptedException, NoSuchMethodException, InvocationTargetException, URISyntaxException, InvalidKeyException, NoSuchAlgorithmException, ParseException, BackingStoreException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, BadLocationException, ParserConfigurationException, TransformerException, SAXException {

        // Same fallback as the other three hooks.
        performAction();
    }

    //........................................................................

    abstract void performAction() throws DeviceModelException, UnsupportedFlavorException, IOException, IllegalAccessException, InstantiationException, InterruptedException, NoSuchMethodException, InvocationTargetException, URISyntaxException, InvalidKeyException, NoSuchAlgorithmException, ParseException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, BadLocationException, ParserConfigurationException, TransformerException, SAXException;
                
    //-----------------------------------------------------------------------    
    /**
     * Runs the action later on the event dispatch thread.
     */
    void scheduleAction() {
        // ActionRunner calls actionPerformed(null), so the deferred run ends in performAction,
        // after events already queued, with failures reported rather than thrown.
        SwingUtilities.invokeLater (new ActionRunner (this));
    }

    
    //-----------------------------------------------------------------------
    /**
    Performs the action and returns true.
    */

    public boolean executeAction() throws DeviceModelException, UnsupportedFlavorException, IOException, IllegalAccessException, InstantiationException, InterruptedException, NoSuchMethodException, InvocationTargetException, URISyntaxException, InvalidKeyException, NoSuchAlgorithmException, ParseException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, BadLocationException, ParserConfigurationException, TransformerException, SAXException {

        // Unlike actionPerformed, this path lets exceptions propagate to the caller instead of
        // reporting them; the true result is constant.
        performAction();

        return true;
    }
    //........................................................................
    public static InetSocketAddress promptSocketAddress() throws UnknownHostException
    {
        // Two-row grid: labels sit in column 0 anchored EAST and fields in column 1 anchored WEST,
        // each cell with 2-pixel insets.
        JPanel box = new JPanel(new GridBagLayout());
        JLabel hostLabel = new JLabel("IP Address");
        JTextField host = new JTextField("", 16);
        JLabel portLabel  = new JLabel("Port");
        // The host field starts empty and the port field starts at 502.
        JTextField port = new JTextField("502", 5);

        
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets (2,2,2,2);

        c.gridy=0;
        c.gridx=0;
        c.anchor = GridBagConstraints.EAST;
        box.add (hostLabel, c);
        c.gridx=1;
        c.anchor = GridBagConstraints.WEST;
        box.add (host, c);

        c.gridy=1;
        c.gridx=0;
        c.anchor = GridBagConstraints.EAST;
        box.add (portLabel, c);
        c.gridx=1;
        c.anchor = GridBagConstraints.WEST;
        box.add (port, c);

        // No parent component is passed, so the dialog has no owning frame.
        int OK = JOptionPane.showOptionDialog
            (null, box, "ModbusTCP Socket Address",
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE,
                Toolbox.getIcon("wrenchQuery.jpg"), null, host);
        // OK is compared with YES_OPTION because both are 0; Cancel or closing the dialog returns
        // null. Parse and resolve failures are not caught: a non-numeric port throws
        // NumberFormatException, an unresolvable host throws UnknownHostException, and a port such
        // as 70000 makes InetSocketAddress throw IllegalArgumentException.
        if (OK == JOptionPane.YES_OPTION)
        {
            InetAddress addr = InetAddress.getByName(host.getText());
            int portNumber = Integer.parseInt(port.getText());
            return new InetSocketAddress(addr, portNumber);
        }
        return null;
    }

	

    //------------------------------------------------------------------------
    // Export
    //------------------------------------------------------------------------
    /**
    Asks the user for a file to export to.
    Returns null if the dialog is cancelled or overwriting is declined.
    */

    private static File chooseExportFile(JComponent accessory, File defaultFile, Component parent) {
        File result = null;
        // Starts in the directory last stored under Export-dir, a preference shared with
        // chooseTextExportFile and readSystemDocument.
        JFileChooser fc = new JFileChooser(Toolbox.prefs.get("Export-dir", ""));
        fc.setDialogTitle(Toolbox.getString("TITLE_CHOOSE_EXPORT_FILE"));
        fc.setFileFilter(new SystemFileFilter());
        if (defaultFile != null)
            fc.setSelectedFile(defaultFile);
        if (accessory != null)
            fc.setAccessory(accessory);

        int returnValue = fc.showSaveDialog(parent);
        if (returnValue == JFileChooser.APPROVE_OPTION) {
            // The directory is saved on approval, before the overwrite check, so it is still
            // updated when the user then declines the overwrite.
            Toolbox.prefs.put("Export-dir", fc.getCurrentDirectory().getAbsolutePath());
            result = Toolbox.getChosenFile(fc);
            // An existing file needs confirmation; any answer other than OK turns the result into
            // null, the same as cancelling.
            if (result.exists()) {
                // Prompt the user.
                int answer = JOptionPane.showConfirmDialog(
                    parent,
                    Toolbox.getString("DIALOG_OVERWRITE"),
                    Toolbox.getString("DIALOG_OVERWRITE_TITLE"),
                    JOptionPane.OK_CANCEL_OPTION,
                    JOptionPane.WARNING_MESSAGE,
                    Toolbox.getIcon("wrenchWarn.jpg"));
                if (answer != JOptionPane.YES_OPTION) {
                    result = null;
                }
            }
        }

        return result;
    }

    //------------------------------------------------------------------------
    // exportSystem
    //------------------------------------------------------------------------
    /**
    Returns true if every device is healthy, or if the user agrees
    to export in spite of the listed problem devices.
    */

    private static boolean confirmExportProblems(ArrayList devices) {
        // Collect the devices that are not healthy.
        ArrayList problems = new ArrayList();
        // The list is raw and every element is cast to Device, so an element of another type
        // throws ClassCastException.
        for (Iterator i = devices.iterator(); i.hasNext(); ) {
            Device device = (Device)i.next();
            if (!device.isCommsHealthy()) {
                problems.add(device);
            }
        }

        // An empty list, or one where every device is healthy, skips the dialog and allows the
        // export.
        if (problems.isEmpty()) {
            return true;
        }

        // The message array holds two header lines, one line per problem device and one closing
        // line. With two problem devices it has 5 entries: indices 0 and 1 are headers, 2 and 3
        // are the devices and 4 is the closing text.
        String[] dialog = new String[problems.size() + 3];
        dialog[0] = Toolbox.getString("DIALOG_EXPORT_PROBLEM_1");
        dialog[1] = Toolbox.getString("DIALOG_EXPORT_PROBLEM_2");
        for (int i=0; i<problems.size(); i++) {
            dialog[i+2] = problems.get(i).toString();
        }
        dialog[dialog.length-1] = Toolbox.getString("DIALOG_EXPORT_PROBLEM_3");

        // Only OK counts as consent; Cancel or closing the dialog returns false.
        return JOptionPane.showConfirmDialog(
            null,
            dialog,
            Toolbox.getString("DIALOG_EXPORT_PROBLEM_TITLE"),
            JOptionPane.OK_CANCEL_OPTION,
            JOptionPane.WARNING_MESSAGE,
            Toolbox.getIcon("wrenchWarn.jpg"))
                == JOptionPane.YES_OPTION;
    }
    //-----------------------------------------------------------------------

    private static void startExport(ArrayList devices, File file, Component parent) {
        // Writing happens on a new thread named exporter, so this method returns at once and the
        // file and its progress dialog are handled by SystemExporter.
        SystemExporter exporter = new SystemExporter(devices, file, parent);
        Thread th = new Thread(exporter);
        th.setName("exporter");
        th.start();
    }
    //------------------------------------------------------------------------
    // exportText
    //------------------------------------------------------------------------
    /**
    Asks the user for a text file to export to.
    Returns null if the dialog is cancelled or overwriting is declined.
    */

    private static File chooseTextExportFile(Component parent) {
        File result = null;
        // Same flow as chooseExportFile, but with a text filter and no preselected file or
        // accessory; it shares the Export-dir preference.
        JFileChooser fc = new JFileChooser (Toolbox.prefs.get("Export-dir", ""));
        fc.setDialogTitle (Toolbox.getString("TITLE_CHOOSE_EXPORT_FILE"));
        fc.setFileFilter   (new TextFileFilter());

        int returnValue = fc.showSaveDialog(parent);
        if (returnValue == JFileChooser.APPROVE_OPTION) {
            Toolbox.prefs.put("Export-dir", fc.getCurrentDirectory().getAbsolutePath());
            result = Toolbox.getChosenFile(fc);
            if (result.exists()) {
                // Prompt the user.
                int answer = JOptionPane.showConfirmDialog(
                    parent,
                    Toolbox.getString("DIALOG_OVERWRITE"),
                    Toolbox.getString("DIALOG_OVERWRITE_TITLE"),
                    JOptionPane.OK_CANCEL_OPTION,
                    JOptionPane.WARNING_MESSAGE,
                    Toolbox.getIcon("wrenchWarn.jpg"));
                if (answer != JOptionPane.YES_OPTION) {
                    result = null;
                }
            }
        }

        return result;
    }

            
  
    //------------------------------------------------------------------------

    private static void startTextExport(Device device, DataSource script, File file, Component parent) {
        TextExporter exporter = new TextExporter(device, script, file, parent);
        Thread th = new Thread(exporter);
        // The thread name is built from the device's toString followed by " text exporter".
        th.setName(device + " text exporter");
        th.start();
    }

    
  //------------------------------------------------------------------------

    private static ArrayList parseScript(Device device, DataSource resource, ProgressDialog status)  throws IOException {
            // The result holds plain lines copied through, plus each $FOREACH_PARAMETER block
            // expanded into a $PARM=id line followed by the block body, once for each selected
            // parameter.
            ArrayList lines = new ArrayList();
            BufferedReader rdr = null;
            try {
                status.setStatus(Toolbox.getString("XSCRIPT_PARSING"));

                rdr = new BufferedReader(new InputStreamReader(resource.openStream()));
                String line;
                ArrayList forParameter = null;
                SortedSet resultSet = null;
                // Reading stops at end of stream or as soon as the dialog reports cancellation;
                // whatever has been collected so far is returned.
                while ((line = rdr.readLine()) != null  &&  !status.isCancelled()) {
                    // Directives are matched on the trimmed line, so leading white space is
                    // allowed; lines whose trimmed text starts with # are dropped.
                    if (line.trim().startsWith("#")) {
                        // skip the comment
                    } else if (line.trim().startsWith("$FOREACH_PARAMETER")) {
                        // Opens a block: ordinary lines from here until $END_FOR are buffered in
                        // forParameter instead of being added to lines.
                        forParameter = new ArrayList();

                        // Obtain the result set.
                        resultSet = device.getParameterMap().toSortedSet();
                        // The sorted set of all device parameters loses those its own info
                        // rejects; removing through the iterator keeps the loop valid.
                        for (Iterator i = resultSet.iterator(); i.hasNext(); ) {
                            Parameter parm = (Parameter) i.next();
                            if (!parm.info.accepts(parm)) {
                                i.remove();
                            }
                        }
                        // Only when device.hasFbe() is true does the device program's applyTo
                        // further change the set.
                        if (device.hasFbe()) {
                        	device.getProgram().applyTo(resultSet);
                        }
                    } else if (forParameter != null  &&  line.trim().startsWith("$FILTER_NOT_AT_DEFAULT")) {
                        // Honoured only inside a block: each parameter still in the set gets
                        // readFromDevice before isAtDefault is tested, and those at default are
                        // removed.
                        for (Iterator i = resultSet.iterator(); i.hasNext(); ) {
                            Parameter parm = (Parameter) i.next();
                            parm.readFromDevice();
                            if (parm.isAtDefault()) {
                                i.remove();
                            }
                        }
                    } else if (forParameter != null  &&  line.trim().startsWith("$OMIT_PARM=")) {
                        // The id is the text after the first '='; for example "$OMIT_PARM=42"
                        // removes getParameter(42), while "$OMIT_PARM=42 " with a trailing space
                        // throws NumberFormatException.
                        resultSet.remove(device.getParameter(Integer.parseInt(line.substring(line.indexOf("=")+1))));
                    } else if (line.trim().startsWith("$END_FOR")) {
                        // For each surviving parameter in sorted order, emits a $PARM=id marker
                        // and then every buffered body line; 3 parameters and a 2-line body give 9
                        // output lines. Cancellation can stop the expansion partway through.
                        for (Iterator i = resultSet.iterator(); i.hasNext()  &&  !status.isCancelled(); ) {
                            Parameter parm = (Parameter) i.next();
                            lines.add("$PARM=" + parm.id);
                            for (Iterator j = forParameter.iterator(); j.hasNext(); ) {
                                lines.add(j.next());
                            }
                        }
                        // Closes the block, so the lines that follow go straight to the output
                        // again.
                        forParameter = null;
                    } else {
                        if (forParameter == null) {
                            lines.add(line);
                        } else {
                            forParameter.add(line);
                        }
                    }
                }
            } finally {
                // The reader is closed whether parsing ends normally, is cancelled or throws.
                if (rdr != null) {
                    rdr.close();
                }
            }
            return lines;
        }

    //-----------------------------------------------------------------------
    private static void writeScript(Device device, ArrayList lines, File file, ProgressDialog status) throws FileNotFoundException, InterruptedException, InvocationTargetException {
        PrintWriter wriz = null;
        try {
            status.setStatus(Toolbox.getString("XSCRIPT_RUNNING"));
            // A single progress step is used; updateProgress below moves it forward line by line.
            status.beginStep(1);
            // No charset is given, so the platform default encoding is used, unlike
            // SystemExporter, which writes UTF-8.
            wriz = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file)));
            Parameter currentParm = null;             // current parameter 
            // Marker handed to every token expansion until a $NOT_DEFAULT_MARKER= line replaces
            // it.
            String NOT_DEFAULT_MARKER = "#";
            int line = 0;
            for (Iterator i = lines.iterator(); i.hasNext(); ) {
                // Progress is reported before each line, starting at 0 of lines.size(). A true
                // return is treated as a user break: a note line is written and the method
                // returns, and the finally block still closes the file.
                if (status.updateProgress(line++, lines.size())) {
                    wriz.print("\r\n");
                    wriz.print("*** ");
                    wriz.print(Toolbox.getString("NOTE_USER_BREAK"));
                    wriz.print(" ***");
                    wriz.print("\r\n");
                    return;
                }
                String scrapLine = (String) i.next();

                // Look for directives.
                if (scrapLine.startsWith("$PARM=")) {
                    // $PARM= lines are not written; they set the parameter that later tokens
                    // expand against, until the next $PARM= line.
                    currentParm = device.getParameter(Integer.parseInt(scrapLine.substring(scrapLine.indexOf("=")+1)));

                } else if (scrapLine.startsWith("$NOT_DEFAULT_MARKER=")) {
                    // Everything after the first '=' becomes the marker, untrimmed.
                    NOT_DEFAULT_MARKER = scrapLine.substring(scrapLine.indexOf("=")+1);

                } else {
                    // Break the line into tokens on white space, but retain the white space.
                    StringBuffer rline = new StringBuffer(132);
                    // With returnDelims set to true, spaces and tabs come back as tokens, so the
                    // original spacing is reproduced in the output.
                    StringTokenizer tokens = new StringTokenizer(scrapLine, " \t", true);
                    while (tokens.hasMoreTokens()) {
                        String rval = tokens.nextToken();
                        // appendToken blocks until the event dispatch thread has expanded the
                        // token. This method must therefore run off that thread, because
                        // invokeAndWait throws an Error when it is called from it.
                        appendToken(rline, rval, device, currentParm, NOT_DEFAULT_MARKER);
                        // Don't process the white space as macros.
                        if (rval.startsWith("$")  &&  tokens.hasMoreTokens())
                            tokens.nextToken(); // throw it away
                    }
                    // Every written line ends in CRLF, whatever the platform.
                    rline.append("\r\n");
                    wriz.print(rline.toString());
                }
            }
        } finally {
            // Closing in finally also flushes the partial output after a user break or an
            // exception.
            if (wriz != null) {
                wriz.close();
            }
        }
    }

    /**
    Expands one script token into the buffer on the event dispatch thread.
    */

    private static  void appendToken(StringBuffer rval, String token, Device device, Parameter currentParm, String NOT_DEFAULT_MARKER) throws InterruptedException, InvocationTargetException {
        // invokeAndWait waits until ScriptLineWriter has appended to rval, so the buffer is
        // complete before the next token; an exception thrown inside the writer arrives here
        // wrapped in InvocationTargetException.
        SwingUtilities.invokeAndWait (new ScriptLineWriter (token, rval, device, currentParm, NOT_DEFAULT_MARKER));
    }     

    // ======================================================================
    // Importing documents.
    // ======================================================================

    //------------------------------------------------------------------------
    // reading exported system files
    //------------------------------------------------------------------------

    /**
    Returns the system Document chosen by the user, or null.
    */
    static Document chooseSystemFile(Component parent) {
        // No accessory is shown in the chooser.
        return AbstractActionMenuItem.readSystemDocument(null, parent);
    }

    //------------------------------------------------------------------------

    @SneakyThrows
    private static Document readSystemDocument(JComponent accessory, Component parent) {
        // @SneakyThrows lets the checked Exception below leave without a throws clause, so callers
        // receive it undeclared.
        Document result = null;

        JFileChooser fc = new JFileChooser(Toolbox.prefs.get("Export-dir", ""));
        fc.setFileFilter(new SystemFileFilter());
        if (accessory != null)
            fc.setAccessory(accessory);

        int returnValue = fc.showOpenDialog(parent);
        if (returnValue == JFileChooser.APPROVE_OPTION) {
            Toolbox.prefs.put("Export-dir", fc.getCurrentDirectory().getAbsolutePath());
            File file = fc.getSelectedFile();
            // On approval with no selected file, null is returned, just as on cancel.
            if (file != null) {
                // The document's last child must carry the system root element name; any other
                // name throws an Exception whose message is BAD_FILE_TYPE followed by the name
                // found.
                result = RecentFilesStore.loadDocument(file.toURI().toURL(), true);
                final String docName = result.getLastChild().getNodeName();
                if (!docName.equals("com.bardac.system")) {
                    throw new Exception(Toolbox.getString("BAD_FILE_TYPE") + docName);
                }
            }
        }

        return result;
    }

    //------------------------------------------------------------------------

    private static JComboBox buildDeviceAddressBox(Device device, NodeList devices) { 
        Vector boxItems = new Vector();

        // Index 0 is the NONE entry; it stays selected when no element matches the device.
        boxItems.add (DeviceAddressItem.NONE);

        // insert existing drivers that can be reused into the box

        int initialSelection = 0;
        for (int i=0; i<devices.getLength(); i++) {
            Element deviceElt = (Element) devices.item(i);
            // raw-type is parsed outside the try, so a missing or non-numeric value throws out of
            // this method, while a bad ip-address is only logged.
            int devID = Integer.parseInt (deviceElt.getAttribute("raw-type"));
            try {
                DeviceAddress thatAddr = DeviceAddress.parse(deviceElt.getAttribute("ip-address"));
                // A row is preselected only when both raw type and address match; if several
                // match, the last one wins. The index taken is boxItems.size() before the add
                // below, which is the position this element's item will occupy, so the first
                // element gives 1.
                if (devID == device.getRawType()  &&
                    device.getAddress().matches (thatAddr)) {
                    initialSelection = boxItems.size();
                }
            } catch (Exception x) {
                // ignore; it's only for combo box choices
                Toolbox.logException(x);
            }
            // Indicate whether the models match.
            boxItems.add (new DeviceAddressItem (
                    device,
                    deviceElt, 
                    (devID == device.getRawType())
                    ));
        }

        // put the box together and show the default

        JComboBox deviceAddressItemBox = new JComboBox (boxItems);

        // The custom renderer draws each DeviceAddressItem, including the model-match flag passed
        // when the items were built.
        deviceAddressItemBox.setRenderer(new DeviceAddressRenderer());
        deviceAddressItemBox.setBackground(PopupUtil.WHITE);

        // The address of any locked driver can't be changed.
        deviceAddressItemBox.setEnabled (!device.isLocked());
        // For a locked device the box is disabled and the selection is not set, so it keeps the
        // model's default entry.
        if (!device.isLocked()) {
            deviceAddressItemBox.setSelectedIndex(initialSelection);
        }

        return deviceAddressItemBox;
    }

    //------------------------------------------------------------------------
    // importSystem
    //------------------------------------------------------------------------
    /**
    Runs the import in a background thread.
    */

    private static void startImport(List systems, Component parent) {
        // SystemImporter does the work on a new thread named importer.
        SystemImporter importer = new SystemImporter(systems, parent);
        Thread th = new Thread(importer);
        th.setName("importer");
        th.start();
    }

    //------------------------------------------------------------------------
    // Address fields stuff
    //------------------------------------------------------------------------
    static private boolean validateAddressFields(JLabel[] row_icon, JTextField[] text, InetAddress[] addr) {
        ImageIcon warn_icon = Toolbox.getIcon("warn-yellow.gif");
        boolean legit = true;
        // Rows are checked in order and addr is filled as a side effect; row_icon and addr must be
        // at least as long as text.
        for (int row=0; row<text.length; ++row) {
            String text_row = text[row].getText();
            // A row is bad when its text is shorter than 7 characters or Device.parseAddress
            // returns null; short-circuit evaluation leaves addr[row] unchanged for short text.
            if (text_row.length() < 7  ||  (addr[row] = Device.parseAddress(text_row)) == null) {
                row_icon[row].setIcon(warn_icon);
                legit = false;
            } else {
                row_icon[row].setIcon(null);
                // A valid row equal to any earlier row's address is also flagged; only the later
                // duplicate is marked, so equal rows 0 and 2 flag row 2.
                for (int priorRow = 0; priorRow < row; ++priorRow) {
                    if (addr[row].equals(addr[priorRow])) {
                        row_icon[row].setIcon(warn_icon);
                        legit = false;
                    }
                }
            }
        }

        // False if any row was flagged; every row is still checked, so all icons are refreshed in
        // one pass.
        return legit;
    }
    //-------------------------------------------------------------------------
    private static void groupElementByAddress(HashMap imports, InetAddress addr, Element x) {
        // The assert only runs with assertions enabled; without them a null addr fails at
        // isLoopbackAddress instead.
        assert (addr != null);
        // Loopback addresses are left out of the map entirely.
        if (addr.isLoopbackAddress()) // loopback addresses are not grouped
            return;
        // Elements with the same address collect in one list, in call order.
        ArrayList devices = (ArrayList) imports.get(addr);
        if (devices == null) {
            devices = new ArrayList();
            devices.add(x);
            imports.put(addr, devices);
        } else {
            devices.add(x);
        }
    }

    // ======================================================================
    // User frame documents.
    // ======================================================================

    @SneakyThrows
    static Document openUserFrameDocument(Component parent) {
        Document result = null;

        // Uses its own UserFrame-dir preference, separate from Export-dir.
        JFileChooser fc = new JFileChooser(Toolbox.prefs.get("UserFrame-dir", ""));
        fc.setFileFilter(new UserFileFilter());

        int returnValue = fc.showOpenDialog(parent);
        if (returnValue == JFileChooser.APPROVE_OPTION) {
            Toolbox.prefs.put("UserFrame-dir", fc.getCurrentDirectory().getAbsolutePath());
            // The loaded document's last child must carry the user-frame root name; any other name
            // throws an undeclared Exception, through @SneakyThrows, with BAD_FILE_TYPE and the
            // name found.
            result = RecentFilesStore.loadDocument(fc.getSelectedFile().toURI().toURL(), true);
            final String docName = result.getLastChild().getNodeName();
            if (!docName.equals("com.bardac.dvg")) {
                throw new Exception(Toolbox.getString("BAD_FILE_TYPE") + docName);
            }
        }

        return result;
    }

    //------------------------------------------------------------------------

    private static File chooseUserFrameSaveFile(JComponent accessory, AbstractFrame parent) {
        File result = null;
        // Mirrors chooseExportFile, with the UserFrame-dir preference and UserFileFilter; a null
        // result means the dialog was cancelled or the overwrite declined.
        JFileChooser fc = new JFileChooser(Toolbox.prefs.get("UserFrame-dir", ""));
        fc.setDialogTitle (Toolbox.getString("TITLE_CHOOSE_SAVE_FILE"));
        fc.setFileFilter  (new UserFileFilter());
        if (accessory != null)
            fc.setAccessory (accessory);

        int returnValue = fc.showSaveDialog(parent);
        if (returnValue == JFileChooser.APPROVE_OPTION) {
            Toolbox.prefs.put("UserFrame-dir", fc.getCurrentDirectory().getAbsolutePath());
            result = Toolbox.getChosenFile(fc);
            if (result.exists()) {
                // Prompt the user.
                int answer = JOptionPane.showConfirmDialog(
                    parent,
                    Toolbox.getString("DIALOG_OVERWRITE"),
                    Toolbox.getString("DIALOG_OVERWRITE_TITLE"),
                    JOptionPane.OK_CANCEL_OPTION,
                    JOptionPane.WARNING_MESSAGE,
                    Toolbox.getIcon("wrenchWarn.jpg"));
                if (answer != JOptionPane.YES_OPTION) {
                    result = null;
                }
            }
        }

        return result;
    }

    //------------------------------------------------------------------------

    public static void addDeviceMenuItems(JPopupMenu parent, ItemDisplay txt, Object rval, String label) {
        // Appends four share items in fixed order (copy, export, email, print), each given the
        // same display, value and label.
        parent.add (new CopyShareMenuItem (txt, rval, label));
        parent.add (new ExportShareMenuItem   (txt, rval, label));
        parent.add (new EmailShareMenuItem   (txt, rval, label));
        parent.add (new PrintShareMenuItem   (txt, rval, label));
    }
}
