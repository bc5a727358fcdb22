package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Parameter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.WindowConstants;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

/**
 * Visual editor for a logic block's truth table.
 * 
 * The logic table has six binary inputs and four binary outputs.
 * 
 */
public class LogicEditorDialog extends JDialog
                               implements ActionListener {
    
    //
    // constants
    //
    private static LineBorder grayBorder = new LineBorder(Color.GRAY, 1);
    private static final Dimension minimumSize = new Dimension(800, 600);
    private static final Color gridColor = new Color(0xf0f0f0);
    private static final Color alternateRowColor = new Color(0xe0f0e0);
    
    //
    // properties
    //
    private Parameter parameter;
    private LogicTableModel tableModel;
    private JTable table;
    private JButton cancelButton;
    private JButton okButton;
    static final Border paddingBorder = new EmptyBorder(1,1,2,2); 

    //
    // constructors
    //

    /**
     * Construct and show the logic table editor for the given parameter.
     */
    public LogicEditorDialog(AbstractFrame parent, Parameter p) { 
        super(parent, true);
        
        parameter = p;
        setTitle(Toolbox.getString("TITLE_COMBO_LOGIC"));
        
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setBackground(ViewUtils.DISABLED_BACKGROUND);

        // construct the table editor    
        tableModel = new LogicTableModel(this, p.getRawValue());
        table = new JTable(tableModel);
        table.setGridColor(gridColor);
        table.setDefaultRenderer(String.class, new StringCellRenderer(this));
        table.setDefaultRenderer(Boolean.class, new BooleanCellRenderer(this));
        JScrollPane scrollPane = new JScrollPane(table);
        scrollPane.setBorder(grayBorder);

        // buttons for cancel/ok
    	cancelButton = new JButton(Toolbox.getString("BUTTON_CANCEL"));
    	cancelButton.addActionListener(this);
        okButton = new JButton(Toolbox.getString("BUTTON_OK"));
        okButton.addActionListener(this);
        getRootPane().setDefaultButton(okButton);
        
        // pull together the button panel and table view
        Box buttonBox = new Box(BoxLayout.X_AXIS);
        buttonBox.add(Box.createHorizontalGlue());
        buttonBox.add(cancelButton);
        buttonBox.add(Box.createRigidArea(new Dimension(10, 0)));
        buttonBox.add(okButton);
        buttonBox.setBorder(BorderFactory.createEmptyBorder(10,10,5,5));
        Box mainBox = new Box(BoxLayout.Y_AXIS);
        mainBox.add(scrollPane);
        mainBox.add(Box.createRigidArea(new Dimension(0, 10)));
        mainBox.add(buttonBox);
        mainBox.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
        add(mainBox);
        
        setMinimumSize(minimumSize);
        pack();
        ViewUtils.centerOn(this, parent);
        setVisible(true);
    }
    
    /** 
     *  @return the name of the parameter connected to input 
     *          <code>i</code>, or "Input I" if there is no such
     *          parameter.
     */
    final String inputLabel(int i) {
        // Input i is read from the parameter numbered 10 - i below this one, so input 0 is number
        // - 10.
        Parameter input = parameter.device.getParameter(parameter.id+i-10);
        return input != null ? input.getName() : "Input "+i;
    }
    
    /** 
     * @return the name of the parameter connected to output 
     *          <code>i</code>, or "Output I" if there is no such
     *          parameter.
     */
    final String outputLabel(int i) {
        // Output i is read from the parameter numbered 4 - i below this one.
        Parameter output = parameter.device.getParameter(parameter.id+i-4);
        return output != null ? output.getName() : "Output "+i;
    }


    /** 
     * Respond to button presses.
     * 
     * @param e component to handle
     */
    public void actionPerformed(ActionEvent e) {
        Object o = e.getSource();
        if (o == cancelButton) dispose();
        else if (o == okButton && apply()) dispose();
    }

    /**
     * Write the edited table back to the parameter. Shows the error and
     * returns false on failure.
     */
    private boolean apply() {
        try {        
            // The whole edited byte table is written in one call, and the parameter is left
            // unchanged until OK.
            parameter.setBytes(tableModel.bytes);
            return true;
        } catch (Exception ex) {
            Toolbox.showError(ex);
            return false;
        }
    }

    /*
     * Helper method for the table model that returns the background
     * color when drawing background for the given row.
     */
    static Color rowColor(int row) {
        // Rows alternate colour in bands of four: rows 0 to 3 are white, 4 to 7 green, 8 to 11
        // white, and so on.
        return (row % 8 < 4) ? Color.WHITE : alternateRowColor;
    }
    
    /** Returns an ASCII truth table for the given logic table. */
    public static String truthTableText(Parameter p) {
        StringBuffer sb = new StringBuffer();
        // Needs at least 32 bytes, since row 63 reads byte 31.
        byte[] t = p.getRawValue();
		sb.append("in5 in4 in3 in2 in1 in0 | out3 out2 out1 out0\n");
		sb.append("--- --- --- --- --- --- | ---- ---- ---- ----\n");
		// Each of the 64 rows is one combination of the six inputs, with in5 as the most
		// significant bit.
		for (int tt=0; tt<64; tt++) {
		    for (int bit=0; bit<6; bit++) {
		        boolean b = (tt & (1 << (5-bit))) != 0;
		        sb.append(b ? " 1  " : " 0  ");
		    }
		    sb.append("| ");
		    for (int bit=0; bit<4; bit++) {
		        int i = 0;
                // Two rows are packed per byte: even rows use the low nibble and odd rows the high
                // one, so row 5 reads the high nibble of byte 2.
                if (tt%2 == 0) {
		          i = t[tt/2] & 0xf;
		        } else {
		          i = (t[tt/2]&0xf0)>>4; 
		        }
		        boolean b = (i & (1 << (3-bit))) != 0;
		        sb.append(b ? " 1   " : " 0   ");
		    }
		    sb.append("\n");
		}
	    return sb.toString();
    }
}
