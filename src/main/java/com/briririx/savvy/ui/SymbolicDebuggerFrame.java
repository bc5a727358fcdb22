package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.Parameter;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

/**
 * Debug window that reads and sets the parameters of one device by symbol: a name (or
 * number) is looked up in the device's parameter map, and the chosen parameter's value is
 * read from or written to the device.
 */
public class SymbolicDebuggerFrame extends JFrame implements ActionListener
{
    private final Device device;
    private JTextField symbolField;
    private JComboBox matchBox;
    private JTextField valueField;

    public SymbolicDebuggerFrame(Device device)
    {
        super("Symbolic Debugger: " + device.getDisplayName());
        this.device = device;

        setLocation(20, 30);
        setSize(420, 190);
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setResizable(false);

        JLabel s = new JLabel("Symbol:", SwingConstants.RIGHT);
        symbolField = new JTextField("", 30);
        symbolField.setActionCommand("find");
        symbolField.addActionListener(this);

        JLabel m = new JLabel("Parameter:", SwingConstants.RIGHT);
        matchBox = new JComboBox();

        JLabel v = new JLabel("Value:", SwingConstants.RIGHT);
        valueField = new JTextField("", 30);
        valueField.setActionCommand("set");
        valueField.addActionListener(this);

        JButton findButton = new JButton("Find");
        findButton.setActionCommand("find");
        findButton.addActionListener(this);
        JButton getButton = new JButton("Get");
        getButton.setActionCommand("get");
        getButton.addActionListener(this);
        JButton setButton = new JButton("Set");
        setButton.setActionCommand("set");
        setButton.addActionListener(this);

        Container pane = getContentPane();
        pane.setLayout(null);
        s.setBounds(5, 5, 80, 28);
        pane.add(s);
        symbolField.setBounds(90, 5, 220, 28);
        pane.add(symbolField);
        findButton.setBounds(315, 5, 90, 28);
        pane.add(findButton);
        m.setBounds(5, 45, 80, 28);
        pane.add(m);
        matchBox.setBounds(90, 45, 315, 28);
        pane.add(matchBox);
        v.setBounds(5, 85, 80, 28);
        pane.add(v);
        valueField.setBounds(90, 85, 315, 28);
        pane.add(valueField);
        setButton.setBounds(215, 125, 90, 28);
        pane.add(setButton);
        getButton.setBounds(315, 125, 90, 28);
        pane.add(getButton);

        setVisible(true);
    }

    /**
     * "find" lists the parameters matching the symbol; "get" reads the chosen one from the
     * device; "set" writes the entered value to it and reads it back.
     */
    public void actionPerformed(ActionEvent ae)
    {
        try
        {
            String action = ae.getActionCommand();
            if (action.equals("find"))
            {
                Parameter[] found = device.getParameterMap().search(symbolField.getText().trim());
                matchBox.removeAllItems();
                for (int i = 0; i < found.length; i++)
                    matchBox.addItem(found[i]);
            }
            else
            {
                Parameter p = (Parameter) matchBox.getSelectedItem();
                if (p == null)
                    return;
                if (action.equals("set"))
                    p.setValue(p.parseValue(valueField.getText()));
                p.refresh();
                valueField.setText(p.getValueText());
            }
        }
        catch (Exception ex)
        {
            Toolbox.showError(ex);
        }
    }
}
