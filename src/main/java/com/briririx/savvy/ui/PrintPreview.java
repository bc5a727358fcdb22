/*
 * Shows a scrollable grid of thumbnails of every page of a Pageable, with a spinner that rescales
 * them and a button that prints and closes the window. The constructor renders all pages once at
 * full size; ScaleUpdater later reads scaleModel, pageWidth, pageHeight and pagePanel to resize
 * the thumbnails and lay them out again. Window position, size and scale persist through
 * Toolbox.prefs: the scale is written whenever it changes, the bounds only when the user closes
 * the window.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class PrintPreview extends JFrame
                          implements ActionListener,
                                     WindowListener,
                                     ChangeListener {
    private Pageable pageable;
    private String title;
    /**
     * Page size in points, truncated to int and kept so ScaleUpdater can recompute thumbnail
     * sizes.
     */
    int pageWidth;
    int pageHeight;
    PageLayoutPanel pagePanel;
    SpinnerModel scaleModel;
    private JButton printButton;

    public PrintPreview(Pageable pageable, String title) {
        super(Toolbox.getString("PREFIX_PRINT_PREVIEW") + title);

        this.pageable = pageable;
        this.title = title;

        // Move-and-resizable
        setLocation(Toolbox.prefs.getInt("PrintPreview-x", 10),
                    Toolbox.prefs.getInt("PrintPreview-y", 30));
        setSize(Toolbox.prefs.getInt("PrintPreview-width", 600),
                Toolbox.prefs.getInt("PrintPreview-height", 400));
        WindowManager.ensureOnScreen(this);
        
        setBackground(Palette.SELECTED_BACKGROUND);
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        addWindowListener(this);

        // Set the icon
        setIconImage(Toolbox.getIcon("wrench.jpg").getImage());

        printButton = new JButton("Print");
        printButton.setActionCommand("print");
        printButton.addActionListener(this);

        double scale = Toolbox.prefs.getDouble("PrintPreview-scale", 25.0);
        // Percentage from 5 to 200 in steps of 5, starting at the last saved value or 25.
        scaleModel = new SpinnerNumberModel(scale, 5.0, 200.0, 5.0);
        JSpinner scaleSpinner = new JSpinner(scaleModel);
        scaleSpinner.addChangeListener(this);

        pagePanel = new PageLayoutPanel(this);

        PageFormat pf = Toolbox.getPageFormat();
        pageWidth = (int) pf.getWidth();
        pageHeight = (int) pf.getHeight();
        // Thumbnail size as a percentage of the page, e.g. a 612 by 792 page at 25 gives 153 by
        // 198.
        int previewWidth = (int) (pageWidth * scale / 100.0);
        int previewHeight = (int) (pageHeight * scale / 100.0);

        try {
            int pageIndex = 0;
            // Each page is drawn into its own white RGB image at full page size using the shared
            // page format, and the thumbnail is passed the scaled size along with that full image.
            while (pageIndex < pageable.getNumberOfPages()) {
                BufferedImage pageImage =
                    new BufferedImage(pageWidth, pageHeight,
                                      BufferedImage.TYPE_INT_RGB);
                Graphics gfx = pageImage.getGraphics();
                gfx.setColor(Color.white);
                gfx.fillRect(0, 0, pageWidth, pageHeight);
                Printable p = pageable.getPrintable(pageIndex);
                p.print(gfx, pf, pageIndex);
                pagePanel.add(new PageThumbnail(this,
                                                   previewWidth,
                                                   previewHeight,
                                                   pageImage));
                pageIndex++;
            }
        } catch (PrinterException pe) {
            // A printing failure is logged and ends the loop, leaving only the pages rendered
            // before it in the preview.
            Toolbox.logException(pe);
        }

        // The page panel sits in the scroll pane's viewport, which supplies the parent width its
        // layout reads.
        JScrollPane pageScroller = new JScrollPane(pagePanel);
        
        // Lay out the interface
        JPanel topPanel = new JPanel(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 0.0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(5, 5, 5, 5);

        gbc.gridx = 0; gbc.gridy = 0;
        topPanel.add(printButton, gbc);

        // With no components in columns 1 to 3, those columns take no width, so the spinner sits
        // right after the button.
        gbc.gridx = 4;
        topPanel.add(scaleSpinner, gbc);

        getContentPane().add(topPanel, BorderLayout.NORTH);
        getContentPane().add(pageScroller, BorderLayout.CENTER);
        setVisible(true);
    }
    
    // ActionListener interface
    public void actionPerformed(ActionEvent e) {
        String action = e.getActionCommand();
        // Shows a wait cursor while printing, then disposes; dispose does not fire windowClosing,
        // so the bounds are not saved on this path.
        if (action.equals("print")) {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            Toolbox.printPageable(pageable, title, true, this);
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            dispose();
        } else {
            // Only the print button is registered with this listener.
            throw new RuntimeException("unexpected action command " + action);
        }
    }

    // ChangeListener interface
    public void stateChanged(ChangeEvent e) {
        // Update the page widgets in a thread so we don't block the UI
        new ScaleUpdater(this).start();
    }
    
    // WindowListener interface
    public void windowActivated(WindowEvent e) {}
    public void windowClosed(WindowEvent e) {}
    public void windowDeactivated(WindowEvent e) {}
    public void windowDeiconified(WindowEvent e) {}
    public void windowIconified(WindowEvent e) {}
    public void windowOpened(WindowEvent e) {}

    /**
     * Fired when the user closes the window, before DISPOSE_ON_CLOSE disposes it.
     */
    public void windowClosing(WindowEvent e) {
        // Remember our size and location
        Toolbox.prefs.putInt("PrintPreview-x", getX());
        Toolbox.prefs.putInt("PrintPreview-y", getY());
        Toolbox.prefs.putInt("PrintPreview-width", getWidth());
        Toolbox.prefs.putInt("PrintPreview-height", getHeight());
    }

}
