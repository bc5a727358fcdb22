/*
 * Builds two modal Swing dialogs that read a document's UserData, let the user change it, and
 * write it back only when OK is pressed. selectBorder picks the border source (none, a standard
 * preset or a URL) along with zoom, origin, grid, annotation and split scales and a title box. It
 * then records the last choices in Toolbox.prefs. editAttributes lists the attribute names
 * declared by the border drawing and lets the user edit their values. When input cannot be parsed
 * or applied, both methods pass the exception to Toolbox.showError.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.AppSettings;
import com.briririx.savvy.Capabilities;
import com.briririx.savvy.TitleBox;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.Symbol;
import com.briririx.savvy.model.BorderAttribute;
import com.briririx.savvy.model.BorderPreset;
import com.briririx.savvy.model.UserData;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.NumberFormat;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Dialogs for border settings and border attributes.
 */

public abstract class BorderDialogs {

	// constants
	public static final java.text.DecimalFormat integerFormat = new java.text.DecimalFormat("##0");
	/**
	 * This pattern keeps one fraction digit, so an origin of 12.34 shows as "12.3". integerFormat
	 * above drops all fraction digits.
	 */
	public static final java.text.DecimalFormat decimalFormat = new java.text.DecimalFormat("##0.0");
	/**
	 * Fixed-width font for the custom URL text area, so long URLs wrap at predictable columns.
	 */
	private static final Font monospacedFont = new Font("monospaced", Font.PLAIN, 11);

	/**
	 * Dialog for user to select a border.
	 *
	 * @param c  Parent component
	 * @param ud  UserData of the document to be adjusted
	 */
    public static void selectBorder(Component c, UserData ud) {
		// user selections
		Box noneButton = new Box(BoxLayout.X_AXIS);
		// The three radio buttons are joined into one ButtonGroup below, so only one border source
		// can be selected at a time.
		JRadioButton button1 = new JRadioButton(Toolbox.getString("DIALOG_BORDER_NONE"));
		noneButton.add(button1);
		noneButton.add(Box.createHorizontalGlue());

		Box stdButton = new Box(BoxLayout.X_AXIS);
		JRadioButton button2 = new JRadioButton(Toolbox.getString("DIALOG_BORDER_STD"));
		// The combo lists every entry of BorderPreset.presets. The row count is set to the array
		// length so all presets show without scrolling.
		JComboBox boxcombo = new JComboBox(BorderPreset.presets);
		boxcombo.setMaximumRowCount(BorderPreset.presets.length);
		stdButton.add(button2);
		stdButton.add(Box.createHorizontalStrut(10));
		stdButton.add(boxcombo);
		stdButton.add(Box.createHorizontalGlue());

		Box fileButton = new Box(BoxLayout.X_AXIS);
		JRadioButton button3 = new JRadioButton(Toolbox.getString("DIALOG_BORDER_URL"));
		// The custom URL radio, text area and file button are enabled only when
		// Capabilities.isEngineerOrAbove() is true. An existing custom URL still selects this
		// radio below, even when it is disabled.
		button3.setEnabled(Capabilities.isEngineerOrAbove());
		JTextArea userURL = new JTextArea(4, 40);
		userURL.setFont(monospacedFont);
		userURL.setLineWrap(true);
		userURL.setEnabled(Capabilities.isEngineerOrAbove());
		JButton userButton = new JButton(Toolbox.getString("DIALOG_BORDER_FILE_BUTTON"));
		userButton.setEnabled(Capabilities.isEngineerOrAbove());

		fileButton.add(button3);
		fileButton.add(Box.createHorizontalStrut(10));
		fileButton.add(userURL);
		fileButton.add(Box.createHorizontalStrut(10));
		fileButton.add(userButton);
		fileButton.add(Box.createHorizontalGlue());

		// button group1 -- allows selection of one button only
		ButtonGroup group1 = new ButtonGroup();
		group1.add(button1);
		group1.add(button2);
		group1.add(button3);
		
		// border settings panel
		JPanel settingsPanel = new JPanel();
		// A panel with a null layout cannot compute its own size, so min, preferred and max are
		// all fixed. That makes the vertical Box give it exactly 600x180. Six rows at 30 px steps
		// end at 150+22=172, which fits inside 180.
		Dimension settingsDimension = new Dimension(600,180);
		settingsPanel.setMinimumSize(settingsDimension);
		settingsPanel.setPreferredSize(settingsDimension);
		settingsPanel.setMaximumSize(settingsDimension);

        JLabel l;   // reusable temp label
		// Absolute positioning: each control is placed with setBounds. Labels start at x=0 and
		// fields at x=200.
		settingsPanel.setLayout(null);
		double gridVal = ud.getGrid();
		// Zoom, label and split scales are shown as percentages. A stored 1.25 appears as "125"
		// through integerFormat.
		float baseZoomVal = ud.getZoom() * 100.0f;
		java.awt.geom.Point2D originVal = ud.getOrigin();
		float annoZoomVal = ud.getLabelScale() * 100.0f;
		float splitZoomVal = ud.getSplitScale() * 100.0f;
		int titleBoxIndex = ud.getTitleBoxIndex();
		// Y offset of the next row, increased by 30 after each row is placed.
		int settingsRow = 0;
            // base zoom
            l = new JLabel(Toolbox.getString("ZOOM"));
            l.setBounds(0,settingsRow, 200, 22);
            settingsPanel.add(l);
            JTextField baseZoomSet = new JTextField(BorderDialogs.integerFormat.format(baseZoomVal));
            baseZoomSet.setBounds(200,settingsRow, 80, 22);
            settingsPanel.add(baseZoomSet);
			settingsRow+=30;
			// origin
            l = new JLabel(Toolbox.getString("ORIGIN_LABEL"));
            l.setBounds(0,settingsRow, 185, 22);
            settingsPanel.add(l);
            l = new JLabel(Toolbox.getString("ORIGIN_X"));
            l.setBounds(185,settingsRow, 15, 22);
            settingsPanel.add(l);
            JTextField originXSet = new JTextField(BorderDialogs.decimalFormat.format(originVal.getX()));
            originXSet.setBounds(200,settingsRow, 80, 22);
            settingsPanel.add(originXSet);
            l = new JLabel(Toolbox.getString("ORIGIN_Y"));
            l.setBounds(305,settingsRow, 15, 22);
            settingsPanel.add(l);
            JTextField originYSet = new JTextField(BorderDialogs.decimalFormat.format(originVal.getY()));
            originYSet.setBounds(320,settingsRow, 80, 22);
            settingsPanel.add(originYSet);
			settingsRow+=30;
			// annotations zoom
			l = new JLabel(Toolbox.getString("LABEL_FB_SCALE"));
			l.setBounds(0,settingsRow, 200, 22);
			settingsPanel.add(l);
			JTextField annoZoomSet = new JTextField(BorderDialogs.integerFormat.format(annoZoomVal));
			annoZoomSet.setBounds(200,settingsRow, 80, 22);
			settingsPanel.add(annoZoomSet);
			settingsRow+=30;
			// splits zoom
            l = new JLabel(Toolbox.getString("SPLIT_SCALE"));
            l.setBounds(0,settingsRow, 200, 22);
            settingsPanel.add(l);
            JTextField splitZoomSet = new JTextField(BorderDialogs.integerFormat.format(splitZoomVal));
            splitZoomSet.setBounds(200,settingsRow, 80, 22);
            settingsPanel.add(splitZoomSet);
            settingsRow+=30;
			// grid quantum
            l = new JLabel(Toolbox.getString("GRID"));
            l.setBounds(0,settingsRow, 200, 22);
            settingsPanel.add(l);
            JTextField gridSet = new JTextField(BorderDialogs.decimalFormat.format(gridVal));
            gridSet.setBounds(200,settingsRow, 80, 22);
            settingsPanel.add(gridSet);
			settingsRow+=30;
			// title box choice
			int defaultTitleBox = AppSettings.getDefaultTitleBoxIndex();
			JComboBox titleBoxChoice = new JComboBox();
			titleBoxChoice.addItem(AppSettings.getNoTitleBox());
			if (AppSettings.hasDefaultTitleBox()) {
				TitleBox tbdefault = AppSettings.getDefaultTitleBox();
				titleBoxChoice.addItem(tbdefault);
				// The default title box is preselected when the document already uses it or has no
				// title box set yet.
				if ((titleBoxIndex == defaultTitleBox) || (!ud.isTitleBoxSet()))
					titleBoxChoice.setSelectedItem(tbdefault);
			}
			// A document-specific title box, neither none (index 0) nor the default, is added and
			// selected, replacing any default selection. It is skipped when AppSettings has no box
			// for that index.
			if ((titleBoxIndex != 0) && (titleBoxIndex != defaultTitleBox)) {
				TitleBox tbuser = AppSettings.getTitleBox(titleBoxIndex);
				if (tbuser != null) {		 	// TODO: warn if null?
					titleBoxChoice.addItem(tbuser);
					titleBoxChoice.setSelectedItem(tbuser);
				}
			}
			// The title box row is shown only when there is more than the no-title-box entry.
			// Otherwise the combo stays off the panel but is still read on OK, yielding the
			// no-title-box index.
			if (titleBoxChoice.getItemCount() > 1) {
	            l = new JLabel(Toolbox.getString("TITLE_BOX"));
	            l.setBounds(0,settingsRow, 200, 22);
	            settingsPanel.add(l);
				titleBoxChoice.setBounds(200,settingsRow, 250, 22);
				settingsPanel.add(titleBoxChoice);
			}

		// compile all into a vbox
		Box vbox = new Box(BoxLayout.Y_AXIS);
        vbox.add(noneButton);
        vbox.add(Box.createVerticalStrut(10));
        vbox.add(stdButton);
        vbox.add(Box.createVerticalStrut(10));
        vbox.add(fileButton);
        vbox.add(Box.createVerticalStrut(30));
        vbox.add(settingsPanel);
        vbox.add(Box.createVerticalGlue());

		// set initial selection
		java.net.URL curbox = ud.getBorderUrl();
		if (curbox == null)
			button1.setSelected(true);
		else if (Toolbox.isUnder(curbox, Toolbox.standardBorderBase)) {
			button2.setSelected(true);
			boxcombo.setSelectedItem(BorderPreset.forName(Toolbox.relativeName(curbox, Toolbox.standardBorderBase)));
		}
		else {
			button3.setSelected(true);
			userURL.setText(curbox.toExternalForm());
		}

		// auto-select "custom URL" radio if text area edited
		userURL.addFocusListener(new RadioFocusListener(button3));
		// auto-select radio if preset selected
		boxcombo.addActionListener(new RadioSelectAction(button2));
		// user selects file
		userButton.addActionListener(new FileChooserAction(button3, curbox, c, userURL));

		// let the user pick settings
		int result = JOptionPane.showConfirmDialog(c, vbox, Toolbox.getString("DIALOG_BORDER_TITLE"),
										JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, 
										Toolbox.getIcon("wrenchQuery.jpg"));
		// Cancel or closing the dialog leaves both ud and the preferences untouched.
		if (result == JOptionPane.OK_OPTION) {
			// catches number format exceptions from settings
			try {
				// gather settings
				float baseZoom = NumberFormat.getNumberInstance().parse(baseZoomSet.getText().trim()).floatValue();
				// Converts the percentage back to a factor: "150" becomes 1.5.
				baseZoom /= 100.0f;
				java.awt.geom.Point2D origin = new java.awt.geom.Point2D.Double(NumberFormat.getNumberInstance().parse(originXSet.getText().trim()).doubleValue(),
																				NumberFormat.getNumberInstance().parse(originYSet.getText().trim()).doubleValue());
				float label = NumberFormat.getNumberInstance().parse(annoZoomSet.getText().trim()).floatValue();
				label /= 100.0f;
				// The annotation scale is clamped to 0.5..3.0: "20" gives 0.2, which becomes 0.5,
				// and "400" gives 4.0, which becomes 3.0.
				if (label < 0.5f)
					label = 0.5f;
				else if (label > 3.0f)
					label = 3.0f;
				// The split scale is clamped to the same 0.5..3.0 range as the annotation scale.
				float split = NumberFormat.getNumberInstance().parse(splitZoomSet.getText().trim()).floatValue();
				split /= 100.0f;
				if (split < 0.5f)
					split = 0.5f;
				else if (split > 3.0f)
					split = 3.0f;
				double grid = NumberFormat.getNumberInstance().parse(gridSet.getText().trim()).doubleValue();
				// Stores the index of the chosen entry. The cast relies on every combo entry being
				// a TitleBox.
				titleBoxIndex = ((TitleBox)titleBoxChoice.getSelectedItem()).index;
		        // do it to it
                BorderPreset preset = null;
                // Only one branch runs, chosen by whichever radio button is selected.
                if (button1.isSelected())			// none
                	ud.setBorder(null, baseZoom, origin, grid, label, split, titleBoxIndex);
                else if (button2.isSelected()) {	// preset
					preset = (BorderPreset)boxcombo.getSelectedItem();
                    // With no preset chosen in the combo, ud is left as is, but the preferences
                    // below are still written.
                    if (preset != null)
						ud.setBorder(preset.getUrl(), baseZoom, origin, grid, label, split, titleBoxIndex);
                }
                // custom file
                else if (button3.isSelected())
                    ud.setBorder(new java.net.URL(userURL.getText()), baseZoom, origin, grid, label, split, titleBoxIndex);
                // remember a couple things
                if (preset != null)
					Toolbox.prefs.put("last-border-name", preset.toString());
				else
					Toolbox.prefs.remove("last-border-name");	// remove custom url
				// The border name is kept only for a preset and removed for none or custom. The
				// other settings are saved for any source, as factors rather than percentages, for
				// example zoom 1.5 rather than 150.
				Toolbox.prefs.putFloat("last-border-zoom", baseZoom);
				Toolbox.prefs.putDouble("last-border-origin-x", origin.getX());
				Toolbox.prefs.putDouble("last-border-origin-y", origin.getY());
				Toolbox.prefs.putDouble("last-border-grid", grid);
				Toolbox.prefs.putFloat("last-border-label-scale", label);
                Toolbox.prefs.putFloat("last-border-split-scale", split);
				Toolbox.prefs.putInt("last-border-title-box", titleBoxIndex);
			}
	        catch (Exception e) {
				// Any failure from parsing, URL creation, setBorder or the preference writes ends
				// up here.
				Toolbox.showError(e, c);	///TODO: trap more specific exception types
			}
		}
    }

	/**
	  * Dialog for user to manually edit border attributes.
	  */
	public static void editAttributes(final Component c, final UserData ud)
	{
		// build a list of indeterminate length
		ArrayList attrs = new ArrayList();
		// With no border URL, a drawing that fails to load, or no non-null names, the list stays
		// empty and the method shows a message and returns.
		java.net.URL u = ud.getBorderUrl();
		if (u != null) {
			Symbol shapeGroup = Toolbox.loadDvg(u);
			if (shapeGroup != null) {
				// Null names are skipped, but i is still passed as the attribute's index, so each
				// BorderAttribute keeps its position in the drawing's name array. For example,
				// names {"A", null, "B"} give indices 0 and 2. Each value is read from ud at that
				// same index.
				String[] s = shapeGroup.getAttributeNames();
				if (s != null)
				for (int i = 0; i < s.length; i++)
					if (null != s[i])
					attrs.add(new BorderAttribute(i, s[i], ud.getAttributeValue(i)));
			}
		}
		int n = attrs.size();
		if (n == 0) {
			Toolbox.showMessage(Toolbox.getString("MSG_NO_ATTR_FOR_BORDER"), c);
			return;
		}

		// build an array of text fields, to get user input
		JTextField[] f = new JTextField[n];

		// lay out a component
		JPanel p = new JPanel(new GridBagLayout());
		// One GridBagConstraints object is reused for every cell. GridBagLayout copies the
		// constraints on add, so changing gridx, gridy and anchor afterwards does not affect cells
		// already placed.
		GridBagConstraints g = new GridBagConstraints();
		g.insets = new Insets(5,5,5,5);
		g.gridx = 0;
		g.gridy = 0;
		for (int i = 0; i < n; i++)
		{
			// one attribute per row
			BorderAttribute attr = (BorderAttribute)attrs.get(i);
			g.gridy = i;

			// label column
			g.gridx = 0;
			// Labels sit in column 0, right-aligned against the field column.
			g.anchor = GridBagConstraints.EAST;
			JLabel label = new JLabel(attr.getLabel());
			label.setHorizontalAlignment(JLabel.RIGHT);
			p.add(label, g);

			// field column
			g.gridx = 1;
			f[i] = new JTextField(attr.getValue());
			f[i].setColumns(40);
			p.add(f[i], g);
		}

		// show the dialog
		int badThings = JOptionPane.showConfirmDialog(c, p, Toolbox.getString("DIALOG_ATTR_TITLE"),
										JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, 
										Toolbox.getIcon("wrenchQuery.jpg"));
		// Only OK applies the edits. Cancel discards whatever was typed.
		if (badThings == JOptionPane.OK_OPTION)
		{
			try {
				// modify attributes
				for (int i = 0; i < n; i++)
				{
					BorderAttribute attr = (BorderAttribute)attrs.get(i);
					// Text is copied verbatim, and the whole list, including unchanged values,
					// goes to ud.setAttributes in one call.
					attr.setValue(f[i].getText());
				}
	
				// apply the edited attributes
				ud.setAttributes(attrs);
			}
			catch (Exception e) {
				Toolbox.showError(e, c);  // trap any NumberFormatExceptions
			}
		}
	}
}
