package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.canvas.BackgroundPreview;
import com.briririx.savvy.canvas.BackgroundStyle;
import com.briririx.savvy.canvas.BackgroundTarget;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.DeviceFilter;
import com.briririx.savvy.model.DeviceRegistry;
import com.briririx.savvy.model.ModelEvent;
import com.briririx.savvy.model.UserData;
import com.briririx.savvy.panel.PanelFactory;

import java.awt.Color;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Dialog for the user to create a simple background.
 * <p>
 * The dialog lets you choose the width, height, color and style (solid or outline) of the
 * background, and the device whose user data receives it. A preview is shown on the target
 * while the dialog is open, and removed when the dialog is disposed.
 */
public class CreateBackgroundDialog extends JDialog implements ActionListener, ChangeListener {
	private BackgroundTarget target;
	private int originX;
	private int originY;
	private int originZ;
	private String filterKey;
	private BackgroundPreview preview;

	private JSpinner widthSpinner;
	private JSpinner heightSpinner;
	private JColorChooser colorChooser;
	private JRadioButton solidButton;
	private JRadioButton outlineButton;
	private JComboBox deviceCombo;
	private JButton cancelButton;
	private JButton okButton;

	/**
	 * Creates the dialog for the given target, with a filter key for the device list and
	 * the anchor position of the new background.
	 *
	 * @param t the target we are adding the background to
	 */
	public CreateBackgroundDialog(BackgroundTarget t, String k, int anchorX, int anchorY, int anchorZ) {
		// Modal dialog: the constructor's final setVisible blocks until dispose.
		super(t.getFrame(), true);
		target = t;
		filterKey = k;
		originX = anchorX;
		originY = anchorY;
		originZ = anchorZ;
		setTitle(Toolbox.getString("TITLE_CREATE_BACKGROUND"));
		setBackground(Theme.panelBackground);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setResizable(false);
		setAlwaysOnTop(true);

		final JLabel widthlabel = new JLabel(Toolbox.getString("WIDTH"));//NON-NLS
		// The width limit comes from anchorY: at anchorY 10 the width can be at most 6 cells. An
		// anchorY of 16 or more gives a maximum below the minimum of 1.
		widthSpinner = new JSpinner(new SpinnerNumberModel(1, 1, 16 - anchorY, 1));
		widthSpinner.addChangeListener(this);

		final JLabel heightlabel = new JLabel(Toolbox.getString("HEIGHT"));//NON-NLS
		// The height limit likewise comes from anchorZ, keeping the background inside 16 cells.
		heightSpinner = new JSpinner(new SpinnerNumberModel(1, 1, 16 - anchorZ, 1));
		heightSpinner.addChangeListener(this);

		colorChooser = new JColorChooser(Color.BLUE);
		// Each color change rebuilds the preview through stateChanged.
		colorChooser.getSelectionModel().addChangeListener(this);
		// An empty panel replaces the chooser's own preview; the preview is drawn on the target
		// instead.
		colorChooser.setPreviewPanel(new JPanel());
		colorChooser.setBorder(BorderFactory.createEmptyBorder(30, 30, 30, 30));

		ButtonGroup g = new ButtonGroup();
		solidButton = new JRadioButton("Solid");//NON-NLS
		solidButton.addActionListener(this);
		solidButton.setSelected(true);
		g.add(solidButton);
		outlineButton = new JRadioButton("Outline");//NON-NLS
		outlineButton.addActionListener(this);
		g.add(outlineButton);

		final JLabel devicelabel = new JLabel(Toolbox.getString("LABEL_DEVICE"));
		deviceCombo = new JComboBox();

		cancelButton = new JButton(Toolbox.getString("BUTTON_CANCEL"));
		cancelButton.addActionListener(this);

		okButton = new JButton(Toolbox.getString("BUTTON_OK"));
		okButton.addActionListener(this);
		getRootPane().setDefaultButton(okButton);

		GridBagConstraints con = new GridBagConstraints();
		Container c = getContentPane();
		c.setLayout(new GridBagLayout());

		con.insets = new Insets(10, 10, 5, 10);

		con.gridy = 0;
		con.gridx = 0;
		con.anchor = GridBagConstraints.EAST;
		c.add(solidButton, con);
		con.gridx = 1;
		con.anchor = GridBagConstraints.WEST;
		c.add(outlineButton, con);
		con.gridx = 2;
		con.anchor = GridBagConstraints.EAST;
		c.add(widthlabel, con);
		con.gridx = 3;
		con.anchor = GridBagConstraints.WEST;
		c.add(widthSpinner, con);
		con.gridx = 4;
		con.anchor = GridBagConstraints.EAST;
		c.add(heightlabel, con);
		con.gridx = 5;
		con.anchor = GridBagConstraints.WEST;
		c.add(heightSpinner, con);

		con.gridy = 1;
		con.gridx = 0;
		con.gridwidth = 6;
		con.anchor = GridBagConstraints.CENTER;
		con.insets = new Insets(0, 0, 0, 0);
		c.add(colorChooser, con);

		con.gridy = 2;
		con.gridx = 0;
		con.gridwidth = 1;
		con.insets = new Insets(5, 10, 5, 5);
		c.add(devicelabel, con);
		con.gridx = 1;
		con.insets = new Insets(5, 5, 5, 10);
		c.add(deviceCombo, con);

		con.gridy = 3;
		con.gridx = 4;
		con.insets = new Insets(5, 10, 10, 10);
		c.add(cancelButton, con);
		con.gridx = 5;
		c.add(okButton, con);

		// Order matters: refreshPreview must run before dispose can be called, since dispose uses
		// preview; devices are filled in first.
		populateDevices();
		refreshPreview();
		pack();
		setVisible(true);
	}

	public void dispose() {
		// Clears the preview from the target before discarding it and closing.
		target.setPreview(-1, -1, (BackgroundPreview) null);
		preview.discard();
		super.dispose();
	}

// ---------------------------
// ### Selection Info Getters
// ---------------------------

	/**
	 * Get the currently selected style (0 for solid, 1 for outline).
	 *
	 * @return current selection value for background style
	 */
	private int selectedStyle() {
		// A ButtonGroup keeps one button selected, so the final fallback to solid is not normally
		// reached.
		if (solidButton.isSelected()) return 0;
		else if (outlineButton.isSelected()) return 1;
		else return 0;
	}

	/**
	 * Get the currently selected width of the image, in cells.
	 *
	 * @return image width
	 */
	private int selectedWidth() {
		return ((Integer) widthSpinner.getValue()).intValue();
	}

	/**
	 * Get the currently selected height of the image, in cells.
	 *
	 * @return image height
	 */
	private int selectedHeight() {
		return ((Integer) heightSpinner.getValue()).intValue();
	}

	/**
	 * Returns the selected width and height, packed into a single nibble based value.
	 *
	 * @return packed size
	 */
	private int packedSize() {
		// Width in the high nibble, height in the low: width 3 and height 5 give 0x35. Both stay
		// within 1 to 15 only while the spinner limits hold.
		return selectedWidth() << 4 | selectedHeight();
	}

	/**
	 * Returns the currently selected color as a full Color object
	 *
	 * @return java color object
	 */
	private Color selectedColor() {
		return colorChooser.getColor();
	}

	/**
	 * Returns the currently selected color as a color index.
	 *
	 * @return color index
	 */
	private int colorIndex() {
		return ColorIndex.indexOf(selectedColor());
	}

	/**
	 * Handles the cancel and ok buttons and the style buttons. To create a background,
	 * we add it to the device's user data.
	 *
	 * @param e the event
	 */
	public void actionPerformed(ActionEvent e) {
		Object o = e.getSource();

		if (o == cancelButton) dispose();
		else if (o == okButton) try {
			Device d = (Device) deviceCombo.getSelectedItem();
			if (d == null) throw new RuntimeException("Null device in CreateBackgroundDialog");// NON-NLS
			if (d.isLocked()) {
				Toolbox.showMessage(Toolbox.getString("ERROR_DEV_LOCKED"));
			} else {
				UserData data = d.getUserData();
				if (data == null) {
					throw new RuntimeException(d + " has null user data (LinkRendererDialog)");// NON-NLS
				}
				// The background is stored at the anchor position with the selected style, packed
				// size and color index.
				data.createTile(11, originX, originY, originZ, selectedStyle(),
						0, packedSize(), colorIndex(), 0, 0);
				data.reset();
				// Event code 33 tells listeners the user data has changed.
				data.fireEvent(new ModelEvent(data, 33));
				// Runs only after a successful create; on error or a locked device the dialog
				// stays open.
				dispose();   // also removes the preview
			}
		} catch (Exception ex) {
			Toolbox.showErrorDialog(ex);
		}
		else
// style radio buttons
			refreshPreview();
	}

	public void stateChanged(ChangeEvent e) {
		refreshPreview();
	}

// ----------------------------
// ### Rendering and Data Calc
// ----------------------------

	/**
	 * Builds a new preview from the current selections and shows it on the target.
	 */
	private void refreshPreview() {
		final BackgroundStyle style = PanelFactory.createBackground(selectedWidth(), selectedHeight(),
				selectedColor(), selectedStyle());
		// Each change builds a new preview and replaces the previous one on the target.
		final BackgroundPreview old = preview;
		preview = new BackgroundPreview(style);
		target.setPreview(originY, originZ, preview);
		if (old != null) old.discard();
	}

	private void populateDevices() {
		deviceCombo.removeAllItems();
		// With no active filter every device matches, so the filter key is not passed.
		boolean everyDevice = DeviceFilter.getActive().isEmpty();

		List<Device> deviceList = DeviceRegistry.getDeviceList();

		// sort, then select the device with the lowest value
		Collections.sort(deviceList, DeviceRegistry.getDeviceComparator());
		// Starts at 1.0, so only a device with a used fraction below 1 can be preselected. On ties
		// the first one in comparator order wins.
		double bestPrice = 1.0;
		Device selected = null;
		Iterator i = deviceList.iterator();
		while (i.hasNext()) {
			Device d = (Device) i.next();
			if (d.matchesFilter(everyDevice ? null : filterKey) && d.isUserDataAvailable()) {
				deviceCombo.addItem(d);
				double devPrice = d.getUserData().getUsedFraction();
				if (devPrice < bestPrice) {
					bestPrice = devPrice;
					selected = d;
				}
			}
		}
		// If no device qualifies, selected stays null and OK fails with the null-device error.
		deviceCombo.setSelectedItem(selected);
	}
}
