/*
 * Modal dialog that picks a tile renderer type for a parameter and places a tile of that type at a
 * given page, column and row of the device's user data. Radio buttons switch the list between the
 * recommended and all renderer choices from PTMeter.getRendererChoices. Choosing an entry shows
 * its HTML description and a zoomed preview built by the renderer it creates. OK writes the tile,
 * commits the user data and fires an event to both the user data and the parameter. The live
 * preview renderer is kept in activeView and is reset whenever it is replaced or the dialog is
 * disposed.
 */
package com.briririx.savvy.panel;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.Symbol;
import com.briririx.savvy.connections.RenderContext;
import com.briririx.savvy.connections.RenderRule;
import com.briririx.savvy.model.DeviceEvent;
import com.briririx.savvy.model.Parameter;
import com.briririx.savvy.model.UserData;
import com.briririx.savvy.ui.AbstractFrame;
import com.briririx.savvy.ui.LinkHtmlEditorKit;
import com.briririx.savvy.ui.Palette;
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
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
* Supports selecting a Parameter for a Panel, and choosing appropriate rendering
* options.
*/
public class ParameterDialog extends JDialog
	implements ActionListener, ListSelectionListener
{
	private Parameter parameter;
	/**
	 * Taken from the parameter's device at construction; the new tile is added to it and
	 * committed.
	 */
	private UserData userData;
	private int pageIndex;
	private int colIndex;
	private int rowIndex;
	private JRadioButton recommendedButton, allButton;
	private JList itemList;
	private ZoomPanel previewPanel;
	private JEditorPane descriptionPane;
	private JButton closeButton, okButton;
	/**
	 * Renderer shown in the preview, or null; only one is kept at a time.
	 */
	private PanelTile activeView = null;
	
	/**
	 * Creates a new <code>ParameterDialog</code> instance.
	 * 
	 * @param owner
	 *            the owning frame
	 * @param p
	 *            a <code>Parameter</code> value
	 */
	public ParameterDialog(AbstractFrame owner, Parameter p, int page, int col, int row)
	{
		super(owner);
		
		parameter = p;
		pageIndex = page;
		colIndex = col;
		rowIndex = row;
		userData = p.device.getUserData();
		
		setModal(true);
		setTitle(Toolbox.getString("PARAMETER_RENDERER_DIALOG_TITLE"));
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setBackground(Palette.DISABLED_BACKGROUND);

		ButtonGroup bg = new ButtonGroup();
		recommendedButton = new JRadioButton(Toolbox.getString("TITLE_RECOMMENDED"));
		recommendedButton.setActionCommand("refresh");
		recommendedButton.addActionListener(this);
		// Recommended is the starting mode, so refreshList first loads the recommended choices.
		recommendedButton.setSelected(true);
		bg.add(recommendedButton);
		
		allButton = new JRadioButton(Toolbox.getString("TITLE_ALL"));
		// Both radio buttons share the refresh command, so switching either way rebuilds the list.
		allButton.setActionCommand("refresh");
		allButton.addActionListener(this);
		bg.add(allButton);
		
		itemList = new JList();
		itemList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		itemList.addListSelectionListener(this);
		JScrollPane shapeSP = new JScrollPane(itemList, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		
		previewPanel = new ZoomPanel();
		previewPanel.setBorder(BorderFactory.createEtchedBorder());
		previewPanel.setPreferredSize(new Dimension(384, 480));
		
		descriptionPane = new JEditorPane();
		descriptionPane.setEditorKitForContentType("text/html", new LinkHtmlEditorKit());
		descriptionPane.setEditable(false);
		descriptionPane.setPreferredSize(new Dimension(384, 120));
		JScrollPane descriptionSP = new JScrollPane(descriptionPane, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		
		closeButton = new JButton(Toolbox.getString("BUTTON_CANCEL"));
		closeButton.setActionCommand("cancel");
		closeButton.addActionListener(this);
		
		okButton = new JButton(Toolbox.getString("BUTTON_OK"));
		okButton.setActionCommand("ok");
		okButton.addActionListener(this);
		
		getRootPane().setDefaultButton(okButton);
		
		Container cp = getContentPane();
		GridBagConstraints gbc = new GridBagConstraints();
		cp.setLayout(new GridBagLayout());
		
		gbc.fill = GridBagConstraints.BOTH;
		gbc.gridwidth = 1;
		gbc.insets = new Insets(10, 10, 5, 5);
		
		gbc.gridy = 0;
		gbc.gridx = 0;
		// The preview spans columns 0-1 and rows 0-1, and the description sits below it in row 2.
		gbc.gridwidth = 2;
		gbc.gridheight = 2;
		cp.add(previewPanel, gbc);
		gbc.gridheight = 1;
		gbc.gridy = 2;
		gbc.insets = new Insets(5, 10, 5, 5);
		cp.add(descriptionSP, gbc);
		
		// gridwidth is still 2 here, so the list spans columns 2-3 and rows 1-2, under the two
		// radio buttons placed next in row 0.
		gbc.gridheight = 2;
		gbc.gridy = 1;
		gbc.gridx = 2;
		gbc.insets = new Insets(5, 5, 5, 10);
		cp.add(shapeSP, gbc);
		gbc.gridheight = 1;
		gbc.gridwidth = 1;
		
		gbc.gridy = 0;
		gbc.insets = new Insets(5, 5, 5, 5);
		cp.add(recommendedButton, gbc);
		
		gbc.gridx = 3;
		cp.add(allButton, gbc);
		
		gbc.gridy = 3;
		gbc.fill = GridBagConstraints.NONE;
		gbc.gridx = 2;
		gbc.insets = new Insets(5, 5, 10, 10);
		cp.add(closeButton, gbc);
		
		gbc.gridx = 3;
		cp.add(okButton, gbc);
		
		refreshList();
		
		pack();

		Palette.centerBelow(this, owner);
		setVisible(true);
	}

	@Override
	public void dispose()
	{
		// Reached from Cancel, from OK and from closing the window; releases the preview renderer
		// and the preview model before the normal dispose.
		if (activeView != null)
			activeView.reset();
		if (previewPanel != null)
			previewPanel.clearModel();
		super.dispose();
	}
	
	private void refreshList()
	{
		// The old selection disappears with the new list model, so the preview and description are
		// cleared and OK stays off until an entry is picked.
		previewPanel.setModel((RenderContext) null);
		descriptionPane.setText("");
		itemList.setModel(PTMeter.getRendererChoices(parameter, allButton.isSelected()));
		okButton.setEnabled(false);
	}
	
	@Override
	public void actionPerformed(ActionEvent e)
	{
		String command = e.getActionCommand();
		if (command.equals("refresh"))
			refreshList();
		else if (command.equals("cancel"))
			dispose();
		else if (command.equals("ok")) {
			// The dialog closes before the tile is written, so any exception is reported after it
			// has gone. The list still holds its selection for the read below.
			dispose();
			try {
				PanelTileType re = (PanelTileType) itemList.getSelectedValue();
				// re is non-null here, because OK is enabled only while an entry is selected.
				userData.addTile(0, pageIndex, colIndex, rowIndex, re.getTypeId(),
						parameter.id, pageIndex, 0, 0, 0);
				userData.commit();
				userData.fireEvent(new DeviceEvent(userData, 33));
				parameter.fireEvent(new DeviceEvent(userData, 33));
			}
			catch (Exception x2) {
				Toolbox.showException(x2);
			}
		}
		else
			throw new RuntimeException("unhandled Action command in ParameterRendererDialog: " + command);
	}

	@Override
	public void valueChanged(ListSelectionEvent e)
	{
		// Ignores events from other sources and intermediate events fired while the selection is
		// still changing.
		if (!e.getValueIsAdjusting() && e.getSource() == itemList) {
			itemList.ensureIndexIsVisible(itemList.getSelectedIndex());
			PanelTileType re = (PanelTileType)itemList.getSelectedValue();
			okButton.setEnabled(re != null);
			if (re != null) {
				descriptionPane.setContentType("text/html");
				descriptionPane.setText(re.getDescription());
				// The previous renderer is reset before a new one is created, so only the newest
				// stays live.
				if (activeView != null)
					activeView.reset();
				activeView = re.createRenderer(parameter);
				if (activeView != null) {
					// The symbol is built without a context. It is then wrapped in an
					// identity-rule context, which the renderer keeps as its viewer and the
					// preview displays.
					Symbol sym = activeView.buildSymbol((RenderContext) null);
					RenderContext rc = new RenderContext(sym, RenderRule.identityRule);
					activeView.viewer = rc;
					previewPanel.setModel(rc);
					previewPanel.zoomToFit();
				}
			}
		}
	}
}// ParameterDialog
