/*
 * Provides a modal dialog for picking a function block from a catalog by category and adding it at
 * an automatically chosen or typed address. When a target point is given, it also places the
 * block's graphic there. Choosing a category fills the item list. A list selection updates the
 * preview, the HTML description, the info button's visibility and whether OK is enabled. Dialog
 * size and split divider position are saved to Toolbox.prefs in dispose. The size is restored in
 * the constructor and the divider later by SplitDividerRestorer, queued with invokeLater.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.ManualGenerator;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.RenderContext;
import com.briririx.savvy.connections.RenderRule;
import com.briririx.savvy.connections.Symbol;
import com.briririx.savvy.model.BlockContainer;
import com.briririx.savvy.model.ComboBoxListModel;
import com.briririx.savvy.model.FunctionBlock;
import com.briririx.savvy.model.FunctionBlockInfo;
import com.briririx.savvy.model.NamedOption;
import com.briririx.savvy.model.UserData;
import com.briririx.savvy.model.UserGraphicPoint;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class FunctionBlockDialog extends JDialog implements ActionListener, ListSelectionListener {

	private BlockContainer catalog;
	/**
	 * When null, OK only adds the block to the catalog and places no graphic.
	 */
	private UserGraphicPoint target;

	private JComboBox categoryBox;
	private JList itemList;
	private ZoomPanel preview;
	private JEditorPane htmlPane;
	private JTextField addressField;
	private JCheckBox autoAddressBox;
	private JCheckBox legacyBox;

	/**
	 * Package-visible so SplitDividerRestorer can read and set its divider.
	 */
	JSplitPane splitPane;

	private JButton cancelButton;
	private JButton okButton;
	private JButton infoButton;

	public FunctionBlockDialog(BlockContainer cat, int x, int y, Frame owner) {
		this(cat, null, x, y, owner);
	}

	public FunctionBlockDialog(BlockContainer cat, UserGraphicPoint tgt, int x, int y, Frame owner) {
		super(owner);
		catalog = cat;
		target = tgt;

		setTitle(Toolbox.getString("FB_DIALOG_TITLE"));
		// Because the dialog is modal, the setVisible(true) at the end of the constructor blocks
		// until the dialog is disposed.
		setModal(true);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setBackground(ViewUtils.DISABLED_BACKGROUND);


		// Each NamedOption's value is the list model for that category. get(0) below assumes at
		// least one category exists.
		ComboBoxListModel model = FunctionBlock.buildCategories(cat, true);

		JLabel categoryLabel = new JLabel(Toolbox.getString("DIALOG_LABEL_CATEGORY"), SwingConstants.RIGHT);

		// Starts with the first category's items, which matches setSelectedIndex(0) further down.
		itemList = new JList(((NamedOption)model.get(0)).value);
		itemList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		itemList.addListSelectionListener(this);
		JScrollPane itemScroller = new JScrollPane(itemList,
						ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
						ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);		

		categoryBox = new JComboBox(model);
		// Each control gets an action command that actionPerformed dispatches on; a command it
		// does not know throws.
		categoryBox.setActionCommand("popup");
		categoryBox.addActionListener(this);
		categoryBox.setMaximumRowCount(30);
		categoryBox.setSelectedIndex(0);

		preview = new ZoomPanel();
		Border previewBorder = BorderFactory.createEtchedBorder();
		preview.setBorder(previewBorder);
		preview.setPreferredSize(new Dimension(400, 300));

		htmlPane = new JEditorPane();
		htmlPane.setEditorKitForContentType ("text/html", new LinkHtmlEditorKit());
		htmlPane.setFont(new Font("monospaced", Font.PLAIN, 12));
		htmlPane.setEditable(false);
		JScrollPane htmlScroller = new JScrollPane(htmlPane,
						ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
						ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

		JLabel addressLabel = new JLabel(Toolbox.getString("DIALOG_LABEL_ADDRESS"), SwingConstants.RIGHT);
		addressField = new JTextField();
		addressField.setPreferredSize(new Dimension(80, 28));
		addressField.setMaximumSize(new Dimension(80, 28));
		// Disabled while automatic addressing, which starts checked, is on.
		addressField.setEnabled(false);

		autoAddressBox = new JCheckBox(Toolbox.getString("DIALOG_LABEL_AUTO_ADDRESS"), true);
		autoAddressBox.setActionCommand("auto");
		autoAddressBox.addActionListener(this);

		legacyBox = new JCheckBox(
			Toolbox.getString("DIALOG_LABEL_SHOW_LEGACY_FBS"),
			!Toolbox.prefs.getBoolean("filter-legacy-fbs", true)
		);
		legacyBox.setActionCommand("filter-legacy");
		legacyBox.addActionListener(this);

		infoButton = new JButton(Toolbox.getIcon("info.png"));
		infoButton.setPressedIcon(Toolbox.getIcon("infoPressed.png"));
		infoButton.setToolTipText(Toolbox.getString("TOOLTIP_INFO_PAGE"));
		infoButton.setBorderPainted(false);
		infoButton.setContentAreaFilled(false);
		infoButton.setActionCommand("info");
		infoButton.addActionListener(this);
		// Hidden until the selected block has a manual page.
		infoButton.setVisible(false);

		cancelButton = new JButton(Toolbox.getString("BUTTON_CANCEL"));
		cancelButton.setActionCommand("cancel");
		cancelButton.addActionListener(this);

		okButton = new JButton(Toolbox.getString("BUTTON_OK"));
		okButton.setActionCommand("ok");
		okButton.addActionListener(this);

		getRootPane().setDefaultButton(okButton);

		Box buttonBox = new Box(BoxLayout.X_AXIS);
		buttonBox.add(Box.createHorizontalGlue());
		buttonBox.add(cancelButton);
		buttonBox.add(Box.createHorizontalStrut(5));
		buttonBox.add(okButton);
		buttonBox.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		Box optionBox = new Box(BoxLayout.X_AXIS);
		optionBox.add(legacyBox);
		optionBox.add(Box.createHorizontalStrut(20));
		optionBox.add(Box.createHorizontalGlue());
		optionBox.add(infoButton);
		optionBox.add(Box.createHorizontalStrut(10));
		optionBox.add(addressLabel);
		optionBox.add(Box.createHorizontalStrut(5));
		optionBox.add(addressField);
		optionBox.add(Box.createHorizontalStrut(5));
		optionBox.add(autoAddressBox);
		optionBox.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		Box catPanel = new Box(BoxLayout.X_AXIS);
		catPanel.add(categoryLabel);
		catPanel.add(Box.createHorizontalStrut(5));
		catPanel.add(categoryBox);
		catPanel.add(Box.createHorizontalGlue());
		catPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		JPanel listPanel = new JPanel(new BorderLayout());
		listPanel.add(catPanel, BorderLayout.NORTH);
		listPanel.add(itemScroller, BorderLayout.CENTER);
		listPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true, preview, htmlScroller);
		splitPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		// Queued on the event queue so it runs once the dialog is showing and the split pane has
		// been laid out, which gives its divider bounds meaning.
		SwingUtilities.invokeLater(new SplitDividerRestorer(this));

		JPanel displayPanel = new JPanel(new BorderLayout());
		displayPanel.add(splitPane, BorderLayout.CENTER);
		displayPanel.add(listPanel, BorderLayout.EAST);

		Box contentBox = new Box(BoxLayout.Y_AXIS);
		contentBox.add(displayPanel);
		contentBox.add(optionBox);
		contentBox.add(buttonBox);

		getContentPane().add(contentBox);

		// Goes through the overridden setLocation below, which keeps the dialog inside the
		// screen's usable area.
		setLocation(x, y);
		// Restores the last saved size, 800 by 700 by default.
		setSize(Toolbox.prefs.getInt("fb-dialog-width", 800),
						Toolbox.prefs.getInt("fb-dialog-height", 700));

		setVisible(true);
	}

	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();

		// Switches the list to the newly chosen category's model.
		if (command.equals("popup")) {
			NamedOption cat = (NamedOption) categoryBox.getSelectedItem();
			if (cat != null) {
				itemList.setModel(cat.value);
			} else {
				itemList.setModel(null);
			}
		} else if (command.equals("auto")) {
			// Turning automatic addressing back on clears any typed address.
			if (autoAddressBox.isSelected()) {
				addressField.setText("");
				addressField.setEnabled(false);
			} else {
				addressField.setEnabled(true);
			}
		} else if (command.equals("filter-legacy")) {
			// Saves the preference first, then rebuilds the categories from the catalog.
			Toolbox.prefs.putBoolean("filter-legacy-fbs", !legacyBox.isSelected());
			int x = categoryBox.getSelectedIndex();
			ComboBoxListModel m = FunctionBlock.buildCategories(catalog, true);
			// Keeps the current category index if it still exists; for example, index 5 with only
			// 4 categories falls back to 0.
			if (x > m.getSize() - 1) {
				x = 0;
			}
			categoryBox.setModel(m);
			categoryBox.setSelectedIndex(x);
			itemList.setModel(((NamedOption)m.get(x)).value);
		} else if (command.equals("info")) {
			// Opens the selected block's manual page if it has one; failures are shown in an error
			// dialog owned by this one.
			FunctionBlockInfo fb = (FunctionBlockInfo)itemList.getSelectedValue();
			if (fb != null) {
				String locator = fb.manualPage;
				if (locator != null) {
					try {
						ManualGenerator.openPage(locator);
					} catch (Exception exc) {
						Toolbox.showErrorDialog(exc, this);
					}
				}
			}
		} else if (command.equals("cancel")) {
			dispose();
		} else if (command.equals("ok")) {
			// try to create a function block at the selected address
			// If you're able, then we are done.
			try {
				// With no selection, the dialog simply closes and nothing is added.
				FunctionBlockInfo fb = (FunctionBlockInfo)itemList.getSelectedValue();
				if (fb != null) {
					int address;
					if (autoAddressBox.isSelected()) {
						// The automatic address comes from the catalog, based on the block's
						// number.
						address = catalog.nextIndex(fb.number);
					} else {
						// Integer.decode accepts decimal, 0x or # hex and leading-zero octal:
						// "0x1A" gives 26 and "012" gives 10. reserveId claims the address before
						// the block is built. Any exception from either step keeps the dialog open
						// and shows the error.
						address = Integer.decode(addressField.getText()).intValue();
						catalog.reserveId(address, fb.number);
					}
					FunctionBlock block = new FunctionBlock(catalog, fb, address);
					catalog.addBlock(block);

					// The graphic is placed only when a target was given and the device has user
					// data; commit records the new graphic.
					if (target != null) {
						UserData ud = catalog.getDevice().getUserData();
						if (ud != null) {
							ud.addBlockGraphic(block, target, fb.compact, UserData.DEFAULT_ORIENTATION);
							ud.commit();
						}
					}
				}

				dispose();
			} catch (Exception xe) {
				Toolbox.showErrorDialog(xe, this);
			}
		} else {
			throw new RuntimeException("unhandled Action command in FBDialog: " + command);
		}
	}

	public void valueChanged(ListSelectionEvent e) {
	// If a list selection changed, load up the block preview
		// and also the description HTML
		if ( !e.getValueIsAdjusting() && e.getSource() == itemList ) {
			itemList.ensureIndexIsVisible(itemList.getSelectedIndex());
			FunctionBlockInfo fb = (FunctionBlockInfo)itemList.getSelectedValue();
			if (fb != null) {
				RenderContext rc = new RenderContext(fb.getDefaultGraphic(), RenderRule.identityRule);
				preview.setModel(rc);
				preview.zoomToFit();
				htmlPane.setContentType("text/html");
				htmlPane.setText(fb.description);
				infoButton.setVisible(fb.manualPage != null);

				// Enable or disable the OK button at this point, according to
				// the block's availability.
				okButton.setEnabled(catalog.canAdd(fb));
			} else {
				// With no selection, the preview shows an empty symbol and OK is disabled, so
				// nothing can be added.
				preview.setModel(new RenderContext(Symbol.EMPTY, RenderRule.identityRule));
				preview.repaint();
				htmlPane.setText("");
				infoButton.setVisible(false);
				okButton.setEnabled(false);
			}
		}
	}

	/**
	 * Pulls the position back so the right and bottom edges stay within the maximum window bounds.
	 * For example, width 800 with bounds 1920 wide moves x = 1500 to 1120.
	 */
	public void setLocation(int x, int y) {
		Rectangle ss = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();

		if (x + getWidth() > ss.width) {
			x = ss.width - getWidth();
		}
		if (y + getHeight() > ss.height) {
			y = ss.height - getHeight();
		}

		super.setLocation(x, y);
	}

	/**
	 * Saves the current size and divider position so the next dialog opens the same way.
	 */
	public void dispose() {
		Toolbox.prefs.putInt("fb-dialog-width", getWidth());
		Toolbox.prefs.putInt("fb-dialog-height", getHeight());
		if (splitPane != null) {
			Toolbox.prefs.putInt("fb-dialog-split", splitPane.getDividerLocation());
		}
		super.dispose();
	}
}
