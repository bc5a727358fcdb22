/*
 * Shows a modal dialog where the user picks the renderer for one parameter's tile, with a live
 * preview of each choice. The constructor builds the widgets and lays them out on a grid. It then
 * fills the option list through refreshOptions and shows itself; since the dialog is modal,
 * setVisible blocks until it closes. The radio buttons rebuild the list, and picking a list entry
 * updates the description and the preview. OK disposes the dialog, then writes the chosen renderer
 * id into the device's user data, commits it and fires event 33 on both the user data and the
 * parameter.
 */
package com.briririx.savvy.panel;

import com.briririx.savvy.ui.ViewUtils;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.RenderRule;
import com.briririx.savvy.connections.RenderContext;
import com.briririx.savvy.connections.Symbol;
import com.briririx.savvy.model.DeviceEvent;
import com.briririx.savvy.model.Parameter;
import com.briririx.savvy.model.UserData;
import com.briririx.savvy.ui.AbstractFrame;
import com.briririx.savvy.ui.ViewUtils;
import com.briririx.savvy.ui.HtmlEditorKit;
import com.briririx.savvy.ui.ZoomPanel;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JList;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Let user choose an alternate parameter tile renderer.
 * <p/> This dialog will update live to show what the tile will look like.
 */

public class ParameterRendererDialog extends JDialog
        implements ActionListener, ListSelectionListener {

    private Parameter parameter;
    private UserData userData;
    /**
     * These three values, with the parameter id, are passed unchanged to setTileRenderer when OK
     * is pressed.
     */
    private int typeIndex;
    private int sourceIndex;
    private int variant;

    private JRadioButton recommendedButton;
    private JRadioButton allButton;

    private JList optionList;
    private ZoomPanel previewPanel;
    private JEditorPane descriptionPane;

    private JButton cancelButton;
    private JButton okButton;

    /**
     * The tile shown in the preview panel. The dialog owns it and disposes it before replacing it
     * and again in dispose.
     */
    private PanelTile preview = null;


    public ParameterRendererDialog(AbstractFrame parent, Parameter parameter, int typeIndex, int sourceIndex, int variant) {

        super(parent);

        this.parameter = parameter;
        this.typeIndex = typeIndex;
        this.sourceIndex = sourceIndex;
        this.variant = variant;

        // The user data is fetched once here, and OK writes the chosen renderer into this same
        // object.
        userData = parameter.device.getEnumerations();

        // Set the title.
        setModal(true);
        setTitle(Toolbox.getString("PARAMETER_RENDERER_DIALOG_TITLE"));
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setBackground(ViewUtils.BG_DEFAULT_5);

        // Common constraints.
        Insets _insets;

        // Radio buttons for recommended/all
        ButtonGroup g = new ButtonGroup();


        // Recommended button.
        recommendedButton = new JRadioButton(Toolbox.getString("TITLE_RECOMMENDED"));
        // Both radio buttons send "refresh". The ButtonGroup keeps exactly one of them selected,
        // and refreshOptions reads allButton to decide which list to build.
        recommendedButton.setActionCommand("refresh");
        recommendedButton.addActionListener(this);
        // Recommended starts selected, so the first refreshOptions builds the list with allButton
        // unselected.
        recommendedButton.setSelected(true);
        g.add(recommendedButton);

        // "All" button.
        allButton = new JRadioButton(Toolbox.getString("TITLE_ALL"));
        allButton.setActionCommand("refresh");
        allButton.addActionListener(this);
        g.add(allButton);

        // List of renderer options
        optionList = new JList();
        // With single selection, getSelectedValue yields the one chosen type that OK stores.
        optionList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        optionList.addListSelectionListener(this);
        final JScrollPane optionListScrollPane = new JScrollPane(optionList, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        previewPanel = new ZoomPanel();
        previewPanel.setBorder(BorderFactory.createEtchedBorder());
        previewPanel.setPreferredSize(new Dimension(384, 480));

        descriptionPane = new JEditorPane();
        descriptionPane.setEditorKitForContentType("text/html", new HtmlEditorKit());
        descriptionPane.setEditable(false);
        descriptionPane.setPreferredSize(new Dimension(384, 120));
        final JScrollPane descriptionPaneScrollPane = new JScrollPane(descriptionPane, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);


        // Cancel button.
        cancelButton = new JButton(Toolbox.getString("BUTTON_CANCEL"));
        cancelButton.setActionCommand("cancel");
        cancelButton.addActionListener(this);

        // OK button.
        okButton = new JButton(Toolbox.getString("BUTTON_OK"));
        okButton.setActionCommand("ok");
        okButton.addActionListener(this);

        // Enter activates OK while it is enabled, and it stays disabled until a renderer is
        // selected.
        getRootPane().setDefaultButton(okButton);

        Container contentPane = getContentPane();
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        contentPane.setLayout(new GridBagLayout());

        // BOTH fill applies to every component added after this, until it is switched to NONE for
        // the bottom buttons.
        gridBagConstraints.fill = GridBagConstraints.BOTH;


        gridBagConstraints.gridwidth = 1;

        // Layout the preview panel
        _insets = new Insets(10, 10, 5, 5);


        gridBagConstraints.insets = _insets;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.gridheight = 2;
        contentPane.add(previewPanel, gridBagConstraints);
        // Resetting the height to one row puts the description at row 2, under the preview. gridx
        // stays 0 and gridwidth stays 2, so it spans the same two columns.
        gridBagConstraints.gridheight = 1;

        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets = new Insets(5, 10, 5, 5);
        contentPane.add(descriptionPaneScrollPane, gridBagConstraints);

        gridBagConstraints.gridheight = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridx = 2;
        gridBagConstraints.insets = new Insets(5, 5, 5, 10);
        // gridwidth is still 2 here, so the list covers columns 2 and 3, rows 1 and 2, under the
        // two radio buttons.
        contentPane.add(optionListScrollPane, gridBagConstraints);
        gridBagConstraints.gridheight = 1;

        gridBagConstraints.gridwidth = 1;


        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        // gridx is still 2 from the list, so Recommended sits above its left column and All above
        // its right.
        contentPane.add(recommendedButton, gridBagConstraints);

        gridBagConstraints.gridx = 3;
        contentPane.add(allButton, gridBagConstraints);

        gridBagConstraints.gridy = 3;
        // With no fill, Cancel and OK keep their natural size in row 3.
        gridBagConstraints.fill = GridBagConstraints.NONE;
        gridBagConstraints.gridx = 2;
        gridBagConstraints.insets = new Insets(5, 5, 10, 10);
        contentPane.add(cancelButton, gridBagConstraints);

        gridBagConstraints.gridx = 3;
        contentPane.add(okButton, gridBagConstraints);

        // The list is filled before pack, so the dialog size takes its entries into account.
        refreshOptions();

        pack();
        ViewUtils.centerOn(this, parent);
        setVisible(true);
    }


    /**
     * Destroy our disposables.
     */
    @Override
    public void dispose() {
        // preview is still null if no renderer was ever selected.
        if (preview != null) {
            preview.dispose();
        }
        if (previewPanel != null) {
            previewPanel.dispose();
        }
        super.dispose();
    }


    /**
     * Refresh dialog to reflect changes.
     */
    private void refreshOptions() {

        // Clearing the preview and description avoids showing a choice that is not in the new
        // list, and OK stays disabled until the user selects again.
        previewPanel.setContext((RenderContext) null);
        descriptionPane.setText("");
        optionList.setModel(ParameterTile.createRendererList(parameter, allButton.isSelected()));
        okButton.setEnabled(false);
    }


    /**
     * Called to respond to button clicks.
     */
    @Override
    public void actionPerformed(ActionEvent e) {

        String action = e.getActionCommand();

        if (action.equals("refresh")) {
            refreshOptions();
        } else if (action.equals("cancel")) {
            dispose();
        } else if (action.equals("ok")) {
            // dispose closes the window, but the list keeps its selection, so reading it below
            // still works.
            dispose();
            try {
                // Get the selected renderer id
                PanelTileType panelTileType = (PanelTileType) optionList.getSelectedValue();
                // panelTileType is not null here: only valueChanged enables OK, and only when
                // there is a selection, while each refresh disables it again.
                userData.setTileRenderer(0, typeIndex, sourceIndex, variant, parameter.id, panelTileType.getTypeId());
                userData.commit();
                // The event goes to both the user data and the parameter, so listeners on either
                // see the new renderer. Code 33 is the same one used by PanelTile.commitChanges.
                userData.fireEvent(new DeviceEvent(userData, 33));
                parameter.fireEvent(new DeviceEvent(userData, 33));
            } catch (Exception ex) {
                Toolbox.reportError(ex);
            }
        } else {
            // Only the three commands set in the constructor are expected, so any other command is
            // an error.
            throw new RuntimeException("unhandled Action command in ParameterRendererDialog: " + action);
        }
    }


    /**
     * User selected a renderer.
     */
    @Override
    public void valueChanged(ListSelectionEvent e) {

        // Intermediate events are skipped while the selection is still moving, so one preview is
        // built per final choice.
        if (e.getValueIsAdjusting()) {
            return;
        }
        if (e.getSource() != optionList) {
            return;
        }

        // scroll to visible
        optionList.ensureIndexIsVisible(optionList.getSelectedIndex());

        // Refresh the description pane and show the preview.
        PanelTileType panelTileType = (PanelTileType) optionList.getSelectedValue();
        // The value is null when the selection is cleared, for example after refreshOptions
        // installs a new model.
        okButton.setEnabled(panelTileType != null);

        if (panelTileType == null) {
            return;
        }

        descriptionPane.setContentType("text/html");
        descriptionPane.setText(panelTileType.getDescription());

        // The old preview is disposed before it is replaced.
        if (preview != null) {
            preview.dispose();
        }
        preview = panelTileType.createRenderer(parameter);
        // When createRenderer returns null, no preview is built.
        if (preview != null) {
            Symbol group = preview.createDisplayList(null);
            RenderContext context = new RenderContext(group, RenderRule.DEFAULT);
            // createDisplayList stored its argument, which is null here, as the tile's context.
            // Assigning the new context afterwards makes the tile and the panel share it.
            preview.context = context;
            previewPanel.setContext(context);
            previewPanel.refresh();
        }
    }
}
