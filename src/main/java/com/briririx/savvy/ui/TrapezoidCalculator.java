/*
 * Opens an always-on-top window that works out a trapezoid move's nominal time from motor speed,
 * gearing and distance, then writes it into the given parameter. The constructor lays out help
 * text above a five-row grid of fields, and actionPerformed handles every button and the unit box.
 * Compute fills the read-only result field and enables Set. Set parses that text with the
 * parameter's own parser, stores it and closes the window. Any failure beeps, clears the three
 * inputs and disables Set again, so a value is stored only after a compute has succeeded.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.FunctionBlock;
import com.briririx.savvy.model.Parameter;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class TrapezoidCalculator extends JFrame implements ActionListener {
    
    /**
     * Indexed in step with PLURAL_UNITS; updateUnitLabels reads both arrays at the combo's
     * selected index, so the two must keep the same order and length.
     */
    private static final String SINGULAR_UNITS[] = new String[] {
        "inch", 
        "foot", 
        "meter", 
        "centimeter", 
        "millimeter", 
        "degree", 
        "radian"
    };
    
    private static final String PLURAL_UNITS[] = new String[] {
        "inches",
        "feet",
        "meters",
        "centimeters",
        "millimeters",
        "degrees",
        "radians"
    };
    
    /**
     * Receives the result on Set; when it is null the constructor builds no controls.
     */
    Parameter parameter;
    
    private JComboBox unitCombo;
    private JTextField speedField;
    private JTextField gearingField;
    private JLabel rpmUnitLabel;
    private JTextField distanceField;
    private JLabel unitsLabel;
    private JTextField nominalTimeField;
    private JButton cancelButton;
    private JButton computeButton;
    private JButton setButton;
    
    /**
     * Shows the result with one decimal, for example 0.4 or 12.0; Set parses this rounded text,
     * not the raw quotient.
     */
    private static final DecimalFormat ONE_DECIMAL = new DecimalFormat("#0.0");
    
    
    public TrapezoidCalculator(FunctionBlock fb, Parameter p, MouseEvent e) {

    		super(Toolbox.getString("TITLE_TRAPEZOID_CALCULATOR"));

    		this.setBackground(Palette.WHITE);
        this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);		
        this.setAlwaysOnTop(true);

        this.parameter = p;
        // Without a parameter only a message appears, and the frame is never laid out or made
        // visible.
        if (this.parameter == null) {
        	Toolbox.showMessage((Object) "Unable to get Nominal Time parameter for TrapezoidCalculator");        	
        }
        else {
    		
    		JEditorPane helpPane = new JEditorPane();
    		// The kit is registered before setContentType, so the HTML help text is rendered with
    		// LinkHtmlEditorKit.
    		helpPane.setEditorKitForContentType("text/html", new LinkHtmlEditorKit());
    		helpPane.setFont(new Font("serif",Font.PLAIN,14));
    		helpPane.setEditable(false);
    		helpPane.setContentType("text/html");
    		helpPane.setText(Toolbox.getString("TRAPEZOID_NOM_TEXT"));
    		helpPane.setPreferredSize(new Dimension(700,250));
    		JScrollPane helpScrollPane = new JScrollPane(helpPane);
            helpScrollPane.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(5,5,5,5),BorderFactory.createEtchedBorder()));
    		
            JLabel unitLabel0 = new JLabel(Toolbox.getString("LABEL_UNITS"));
            unitCombo = new JComboBox<String>(SINGULAR_UNITS);
            // Editable so that a unit not in the list can be typed; such text gives index -1 in
            // updateUnitLabels.
            unitCombo.setEditable(true);
            unitCombo.addActionListener(this);
            
            JLabel speedLabel0 = new JLabel(Toolbox.getString("LABEL_SPEED"));
            speedLabel0.setHorizontalTextPosition(SwingConstants.RIGHT);
            speedField = new JTextField("",7);
            JLabel speedLabel1 = new JLabel(Toolbox.getString("LABEL_RPM"));
    				
            JLabel gearingLabel0 = new JLabel(Toolbox.getString("LABEL_GEARING"));
            gearingLabel0.setHorizontalTextPosition(SwingConstants.RIGHT);
            gearingField = new JTextField("",7);
            rpmUnitLabel = new JLabel("");
            
            JLabel distanceLabel0 = new JLabel (Toolbox.getString("LABEL_DISTANCE"));
            distanceLabel0.setHorizontalTextPosition(SwingConstants.RIGHT);
            distanceField = new JTextField("",7);
            unitsLabel = new JLabel("");
            
            JLabel ntLabel = new JLabel (Toolbox.getString("LABEL_NOM_TIME"));
            nominalTimeField = new JTextField("",7);
            // Only Compute writes this field.
            nominalTimeField.setEditable(false);
            ntLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
            JLabel secondsLabel = new JLabel(Toolbox.getString("LABEL_SECS"));
    				
            cancelButton = new JButton(Toolbox.getString("BUTTON_CANCEL"));
            cancelButton.addActionListener(this);
            computeButton = new JButton(Toolbox.getString("TITLE_COMPUTE"));
            computeButton.addActionListener(this);
            setButton = new JButton (Toolbox.getString("SET"));
            // Stays disabled until a compute succeeds.
            setButton.setEnabled(false);
            setButton.addActionListener(this);


            Box dialogBox = new Box(BoxLayout.Y_AXIS);

            JPanel panel = new JPanel(new GridBagLayout());

            // One constraints object is reused: column 0 holds right-aligned labels, column 1 the
            // inputs and column 2 the left-aligned unit labels, while row 4 adds Compute, Set and
            // Cancel in columns 3 to 5.
            GridBagConstraints gbCons = new GridBagConstraints();
            gbCons.gridy = 0;
            gbCons.gridx = 0;
            gbCons.anchor = GridBagConstraints.EAST;    		
            panel.add(unitLabel0, gbCons);
    		
            gbCons.gridx = 1;
            gbCons.anchor = GridBagConstraints.CENTER;
            panel.add(unitCombo, gbCons);
    		
            gbCons.gridy = 1;
            gbCons.gridx = 0;
            gbCons.anchor = GridBagConstraints.EAST;
            panel.add(speedLabel0,gbCons);
    		
            gbCons.gridx = 1;
            gbCons.anchor = GridBagConstraints.CENTER;
            panel.add(speedField,gbCons);
    				
            gbCons.gridx = 2;
            gbCons.anchor = GridBagConstraints.WEST;
            panel.add(speedLabel1,gbCons);
    								
            gbCons.gridy = 2;
            gbCons.gridx = 0;
            gbCons.anchor = GridBagConstraints.EAST;
            panel.add(gearingLabel0,gbCons);
    				
            gbCons.gridx = 1;
            gbCons.anchor = GridBagConstraints.CENTER;
            panel.add(gearingField,gbCons);
    				
            gbCons.gridx = 2;
            gbCons.anchor = GridBagConstraints.WEST;
            panel.add(rpmUnitLabel,gbCons);
    
            gbCons.gridy = 3;
            gbCons.gridx = 0;
            gbCons.anchor = GridBagConstraints.EAST;
            panel.add(distanceLabel0,gbCons);
    				
            gbCons.gridx = 1;
            gbCons.anchor = GridBagConstraints.CENTER;
            panel.add(distanceField,gbCons);
    
            gbCons.gridx = 2;
            gbCons.anchor = GridBagConstraints.WEST;
            panel.add(unitsLabel,gbCons);
    				
            gbCons.gridy = 4;
            gbCons.gridx = 0;
            gbCons.anchor = GridBagConstraints.EAST;
            panel.add(ntLabel,gbCons);

            gbCons.gridx = 1;
            gbCons.anchor = GridBagConstraints.CENTER;
            panel.add(nominalTimeField,gbCons);

            gbCons.gridx = 2;
            gbCons.anchor = GridBagConstraints.WEST;
            panel.add(secondsLabel,gbCons);

            gbCons.gridx = 3;
            gbCons.anchor = GridBagConstraints.CENTER;
            panel.add(computeButton, gbCons);
    		
            gbCons.gridx = 4;
            gbCons.anchor = GridBagConstraints.CENTER;
            panel.add(setButton, gbCons);

            gbCons.gridx = 5;
            gbCons.anchor = GridBagConstraints.CENTER;
            panel.add(cancelButton, gbCons);

            panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 20, 10));

    		dialogBox.add(helpScrollPane);
    		dialogBox.add(panel);
    		
    		this.getContentPane().add(dialogBox);
    		
    		this.setLocation(e.getX(), e.getY());		
    		// Fills the unit labels for the initial "inch" selection before the window is shown.
    		this.updateUnitLabels();
    		this.setVisible(true);
    		this.pack();
    	}
    }
    
    
    private void updateUnitLabels() {
    	int selectionIndex = this.unitCombo.getSelectedIndex();
    	String sUnit, pUnit;
    	// An index of -1 means typed text, and the plural just adds "s": "yard" gives "yards" and
    	// "revs per yard".
    	if (selectionIndex == -1) {
    		sUnit = (String)this.unitCombo.getSelectedItem();
    		pUnit = sUnit + "s";  // a dumb approximation
    	}
    	else {
    		sUnit = TrapezoidCalculator.SINGULAR_UNITS[selectionIndex];
    		pUnit = TrapezoidCalculator.PLURAL_UNITS[selectionIndex];
    	}
    	this.unitsLabel.setText(pUnit);
    	this.rpmUnitLabel.setText("revs per " + sUnit);
    	// Repacks because the unit labels' widths change.
    	this.pack();
    }
    
    
    public void actionPerformed(ActionEvent e) {		
    
			try {
				if (e.getSource() == this.computeButton) {
					double speed = Double.parseDouble(this.speedField.getText());
					double gearing = Double.parseDouble(this.gearingField.getText());
					// Seconds = distance × gearing (revs per unit) × 60 / speed (rpm); for example
					// 2 units × 5 revs per unit × 60 / 1500 rpm = 0.4 s.
					double nominalTime = Double.parseDouble(this.distanceField.getText()) * gearing * 60.0 / speed;
					this.nominalTimeField.setText(ONE_DECIMAL.format(nominalTime));
					this.setButton.setEnabled(true);
				}
				else if (e.getSource() == this.cancelButton) {
					this.dispose();
				}
				else if (e.getSource() == this.setButton) {
					// Reads the shown text back through the parameter's parser; a parse or set
					// failure goes to the catch and leaves the window open.
					double v = this.parameter.parseValue(this.nominalTimeField.getText());
					this.parameter.setValue(v);
					this.dispose();
				}
				else if (e.getSource() == this.unitCombo) {
					updateUnitLabels();
				}
			}
			
			catch (Exception anyEx) {
				// Bad numbers or a failed Set beep, clear the inputs and disable Set, so the shown
				// result can't be stored until the next successful compute.
				java.awt.Toolkit.getDefaultToolkit().beep();
				this.speedField.setText("");
				this.gearingField.setText("");
				this.distanceField.setText("");
				this.setButton.setEnabled(false);
			}
    	}
}
