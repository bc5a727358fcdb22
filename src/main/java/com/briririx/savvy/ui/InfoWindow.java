package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Singleton window displaying informational text entries.
 * The window is organized into a combo box of displayable "entries",
 * and a scroll pane showing the content of the selected entry. An
 * entry can have an associated file path, which allows the associated
 * file to be opened.
 */
public class InfoWindow extends JFrame implements CellStyle, ActionListener, ChangeListener {

    // "scopes" for export operation, compared by reference
    private static final Object SCOPE_ITEM = Boolean.FALSE;
    /**
     * The two scopes must be distinct objects because matches and label compare them with ==,
     * never equals.
     */
    private static final Object SCOPE_ALL = Boolean.TRUE;

    // available font choices
    private static final FontChoice[] FONT_CHOICES = new FontChoice[]
            {new FontChoice("monospaced", Toolbox.getString("MONOSPACED")),
            new FontChoice("sansserif", Toolbox.getString("SANSSERIF")),
            new FontChoice("serif", Toolbox.getString("SERIF")) };

    // the one window
    static InfoWindow instance = new InfoWindow();

    // Major UI features
    private JComboBox entryBox;
    private JComboBox fontBox;
    private SpinnerModel sizeModel;
    private JSpinner sizeSpinner;
    private JScrollPane scrollPane;
    JEditorPane editorPane;
    private JButton infoButton;
    private JButton exportButton;

    // time format
    static final DateFormat TIME_FORMAT = DateFormat.getTimeInstance(DateFormat.MEDIUM);

    // forces static init
    public static void initialize() {}

    /** Shows given text in a new entry with no associated path.
     * Content is interpreted as plain text.
    *  @param title Short name, used in the combo menu
    *  @param content Content text
    */
    public static void show(String title, String content) {
        // Plain text by default, so any markup in the content is shown literally.
        show(title, content, null, "text/plain");
    }

    /** Shows given text in a new entry, tied to a file path.
    *  @param title Short name, used in the combo menu
    *  @param content Content text
    *  @param filePath the file path
    */
     public static void show(String title, String content, String filePath) {
         show(title, content, filePath, "text/plain");
     }

     /**
      * @param title short name, used in the combo menu
      * @param content body of the entry
      * @param filePath the file associated with this entry, may be null
      * @param mimeType type of content, to allow HTML viewing, etc
      */
     public static void show(String title, String content, String filePath, String mimeType) {
         // Each call adds a new entry; entries with the same title are kept side by side.
         LogEntry entry = new LogEntry(title, content, filePath, mimeType);
         instance.addEntry(entry);
     }

    /** Presents the info window to the user */
    public static void display() {
        instance.setVisible(true);
        // Restores the window if it was minimized; setVisible alone leaves it iconified.
        instance.setState(JFrame.NORMAL);
    }

    /** Replaces the text shown in the editor pane */
    public static void showText(String text) {
        instance.setText(text);
    }

    /** Saves window bounds to preferences */
    public static void saveBounds() {
        Toolbox.prefs.putInt("InfoFrame-x", instance.getX());
        Toolbox.prefs.putInt("InfoFrame-y", instance.getY());
        Toolbox.prefs.putInt("InfoFrame-width", instance.getWidth());
        Toolbox.prefs.putInt("InfoFrame-height", instance.getHeight());
    }

    private InfoWindow() {
        super(Toolbox.getString("TITLE_INFO"));
        // Saved bounds are reused as they stand; ensureOnScreen below pulls the window back if a
        // display has been removed.
        int x = Toolbox.prefs.getInt("InfoFrame-x", 10);
        int y = Toolbox.prefs.getInt("InfoFrame-y", 30);
        setLocation(x, y);
        int width = Toolbox.prefs.getInt("InfoFrame-width", 800);
        int height = Toolbox.prefs.getInt("InfoFrame-height", 400);
        setSize(width, height);
        WindowManager.ensureOnScreen(this);
        setBackground(ViewUtils.WHITE);
        // Closing disposes the frame, but the static instance stays and is shown again by the next
        // setVisible.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setIconImage(Toolbox.getIcon("wrench.jpg").getImage());
        entryBox = new JComboBox();
        entryBox.setBackground(ViewUtils.WHITE);
        entryBox.setActionCommand("entry");
        entryBox.addActionListener(this);
        JButton clearButton = new JButton(Toolbox.getString("BTN_CLEAR_HISTORY"));
        clearButton.setActionCommand("clear");
        clearButton.addActionListener(this);
        // initialize font state from prefs
        FontChoice fc = fontChoiceFor(Toolbox.prefs.get("InfoFrame-fontname", "monospaced"));
        fontBox = new JComboBox(FONT_CHOICES);
        fontBox.setSelectedItem(fc);
        fontBox.setActionCommand("font");
        fontBox.addActionListener(this);
        int fontSize = Toolbox.prefs.getInt("InfoFrame-fontsize", 12);
        // The spinner keeps sizes from 4 to 100 in steps of 1. A saved size outside that range is
        // not clamped here.
        sizeModel = new SpinnerNumberModel(Integer.valueOf(fontSize), Integer.valueOf(4), Integer.valueOf(100), Integer.valueOf(1));
        sizeSpinner = new JSpinner(sizeModel);
        Dimension size = new Dimension(200, 40);
        sizeSpinner.setMaximumSize(size);
        sizeSpinner.addChangeListener(this);
        editorPane = new JEditorPane();
        // Makes HTML content use the pane's font instead of the HTML default font.
        editorPane.putClientProperty (JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
        editorPane.setEditorKitForContentType("text/html", new LinkHtmlEditorKit());
        editorPane.setFont(fc.fontOfSize(fontSize));
        editorPane.setEditable(false);
        infoButton = new JButton(Toolbox.getIcon("info.png"));
        infoButton.setPressedIcon(Toolbox.getIcon("infoPressed.png"));
        infoButton.setToolTipText(Toolbox.getString("TOOLTIP_INFO_PAGE"));
        infoButton.setBorderPainted(false);
        infoButton.setContentAreaFilled(false);
        infoButton.setActionCommand("info");
        infoButton.addActionListener(this);
        // Hidden until an entry with a file path is shown.
        infoButton.setVisible(false);
        exportButton = new JButton(Toolbox.getIcon("export.png"));
        exportButton.setPressedIcon(Toolbox.getIcon("exportPressed.png"));
        exportButton.setToolTipText(Toolbox.getString("TOOLTIP_SHARE"));
        exportButton.setBorderPainted(false);
        exportButton.setContentAreaFilled(false);
        exportButton.setActionCommand("export");
        exportButton.addActionListener(this);
        scrollPane = new JScrollPane(editorPane);
        Box hbox = Box.createHorizontalBox();
        hbox.add(infoButton);
        hbox.add(Box.createHorizontalStrut(5));
        hbox.add(entryBox);
        hbox.add(Box.createHorizontalStrut(5));
        hbox.add(clearButton);
        hbox.add(Box.createHorizontalGlue());
        hbox.add(exportButton);
        hbox.add(Box.createHorizontalGlue());
        hbox.add(fontBox);
        hbox.add(Box.createHorizontalStrut(5));
        hbox.add(sizeSpinner);
        JPanel pane = (JPanel)getContentPane();
        pane.setLayout(new BorderLayout());
        pane.add(hbox, BorderLayout.NORTH);
        pane.add(scrollPane, BorderLayout.CENTER);
    }

    /** Adds a new log entry and displays it */
    private void addEntry(LogEntry entry) {
        // Adding the first item fires an "entry" action, so showEntry may run twice for that
        // entry.
        entryBox.addItem(entry);
        entryBox.setSelectedItem(entry);
        showEntry(entry);
    }

    private void showEntry(LogEntry entry) {
        // The pane is hidden while its content changes, so the jump to the end of the new text is
        // not drawn; ScrollToTopTask shows it again.
        editorPane.setVisible(false);
        // The content type must be set before the text, because setContentType replaces the
        // document.
        editorPane.setContentType(entry.mimeType);
        editorPane.setText(entry.content);
        infoButton.setVisible(entry.hasFilePath());
      
        // Do NOT scroll to start now. See ScrollToTopTask.
        SwingUtilities.invokeLater(new ScrollToTopTask(this));
      
        setVisible(true);
        setState(JFrame.NORMAL);
    }

    /** Sets and shows given text, replacing any existing text content */
    private void setText(String text) {
        editorPane.setText(text);
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        String command = event.getActionCommand();
        if (command.equals("entry")) {
            LogEntry entry = (LogEntry)entryBox.getSelectedItem();
            // Null when the box is empty, for example while it is being cleared.
            if (entry != null)
                showEntry(entry);
        } else if (command.equals("clear")) {
            infoButton.setVisible(false);
            entryBox.removeAllItems();
            // The "entry" events fired while removing items find no selection and do nothing.
            editorPane.setText("");
        } else if (command.equals("font")) {
            FontChoice fc = (FontChoice)fontBox.getSelectedItem();
            if (fc != null) {
                Toolbox.prefs.put("InfoFrame-fontname", fc.family);
                // The font is saved here, but the size is saved only when the spinner changes.
                editorPane.setFont(fc.fontOfSize(((Integer)sizeModel.getValue()).intValue()));
            }
        } else if (command.equals("export")) {
            JPopupMenu popup = new JPopupMenu();
            DMenuItem.addMenuItems(popup, this, SCOPE_ITEM, "_ITEM");
            popup.addSeparator();
            DMenuItem.addMenuItems(popup, this, SCOPE_ALL, "_ALL");
            ViewUtils.showPopup(popup, event);
        } else if (command.equals("info")) {
            LogEntry entry = (LogEntry)entryBox.getSelectedItem();
            if (entry != null) entry.openFile();
        } else {
            // Any other command means a control was wired up with a command this method does not
            // handle.
            throw new RuntimeException("unexpected action command " + command);
        }
    }

    @Override
    public void stateChanged(ChangeEvent ev) {
        // Saves every spinner step, including steps made with the arrow buttons.
        int newSize = ((Integer)sizeModel.getValue()).intValue();
        Toolbox.prefs.putInt("InfoFrame-fontsize", newSize);
        FontChoice fc = (FontChoice)fontBox.getSelectedItem();
        if (fc != null) {
            editorPane.setFont(fc.fontOfSize(newSize));
        }
    }

    /*
     * Interface CellStyle
     */

    /** SCOPE_ITEM matches if there is at least one entry, SCOPE_ALL if there are at least two */
    @Override
    public boolean matches(Object e) {
        // Any object other than SCOPE_ITEM is treated as the all-entries scope.
        if (e == SCOPE_ITEM)
            return entryBox.getItemCount() > 0;
        else
            return entryBox.getItemCount() > 1;
    }

    /** Returns label appropriate to given scope object */
    @Override
    public String label(Object scopeObject) {
        if (scopeObject == SCOPE_ITEM)
            return selectedPlainText();
        else
            return allPlainText();
    }

    /** Returns the selected font family at the selected size */
    @Override
    public Font font(Object e) {
        // Assumes a font is always selected; fontBox is built from a fixed, non-empty list.
        return ((FontChoice)fontBox.getSelectedItem()).fontOfSize( ((Integer)sizeModel.getValue()).intValue());
    }

    /** Returns plain text of the selected entry. If no entry is selected, returns null. */
    private String selectedPlainText() {
        LogEntry entry = (LogEntry)entryBox.getSelectedItem();
        if (entry != null) {
            return entry.toPlainText();
        }
        return null;
    }

    private String allPlainText() {
        // Each entry is followed by the separator, including the last one. With no entries the
        // result is empty.
        StringBuffer buf = new StringBuffer();
        for (int i=0; i < entryBox.getItemCount(); i++) {
            LogEntry entry = (LogEntry)entryBox.getItemAt(i);
            buf.append(entry.toPlainText());
            // separator
            buf.append("=======================================================================\n\n\n");
        }
        return buf.toString();
    }

    private static FontChoice fontChoiceFor(String family) {
        for (int i=0; i < FONT_CHOICES.length; i++) {
            if (family.equals(FONT_CHOICES[i].family))
                return FONT_CHOICES[i];
        }
        return FONT_CHOICES[0];
    }
}
