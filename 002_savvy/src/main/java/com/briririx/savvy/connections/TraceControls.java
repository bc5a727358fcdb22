package com.briririx.savvy.connections;

import com.briririx.savvy.Toolbox;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** This class implements one column in the parent JPanel, in
    which controls are placed for individual traces. */
class TraceControls extends JPanel
    implements ActionListener, ChangeListener
{
    /** index in the graph's traces[] of the trace
     *  we are associated with.
     */
    private int index;

    // Controls
    private JCheckBox scaleBox;
    private JButton setupButton;
    private JSpinner gainSpinner;
    private JSpinner offsetSpinner;

    final SelectTool graph;

    /** Place a set of controls for this row on p */
    TraceControls(SelectTool g, int row)
    {
        super();
        graph = g;

        // Color the panel
        setBackground(SelectTool.colors[row]);
        
        // The row number also indexes graph.traces, so the rows and the traces must stay in the
        // same order.
        index = row;

        // Drop the controls in this row:
        //   device name
        //   parameter name
        //   [x]scale Setup
        //   Gain [  ]
        //   Offset [  ]

        JLabel deviceLabel = new JLabel(graph.traces[row].parameter.device.getName());
        deviceLabel.setFont(new Font("sansserif", Font.BOLD, 10));

        JLabel modelLabel = new JLabel(graph.traces[row].parameter.getName());
        modelLabel.setFont(new Font("sansserif", Font.BOLD, 12));

        scaleBox = new JCheckBox(Toolbox.localize("LABEL_SCALE"));
        scaleBox.setOpaque(false);
        scaleBox.setSelected(graph.traces[row].scaled);
        scaleBox.addActionListener(this);

        setupButton = new JButton(Toolbox.localize("LABEL_SETUP"));
        setupButton.setOpaque(false);
        setupButton.addActionListener(this);

        JLabel gainLabel = new JLabel(Toolbox.localize("LABEL_GAIN"));
        // The spinner limits of 0.2 to 5.0 for gain and -1.0 to 1.0 for offset match the clamps in
        // stateChanged().
        gainSpinner = new JSpinner(
            new SpinnerNumberModel(graph.traces[row].gain,
                0.2,
                5.0,
                0.1));
        gainSpinner.addChangeListener(this);

        JLabel offsetLabel = new JLabel(Toolbox.localize("LABEL_OFFSET"));
        offsetSpinner = new JSpinner(
            new SpinnerNumberModel(graph.traces[row].offset,
                -1.0,
                1.0,
                0.1));
        offsetSpinner.addChangeListener(this);

        // Use absolute positioning.
        setLayout(null);

        setSize(SelectTool.panelSize);
        setMinimumSize(SelectTool.panelSize);
        setPreferredSize(SelectTool.panelSize);
        setMaximumSize(SelectTool.maxPanelSize);

        deviceLabel.setBounds(5, 5, 240, 10);
        add(deviceLabel);
        modelLabel.setBounds(5, 16, 240, 15);
        add(modelLabel);

        scaleBox.setBounds(0, 35, 65, 25);
        add(scaleBox);
        setupButton.setBounds(65, 35, 70, 25);
        add(setupButton);

        gainLabel.setBounds(5, 60, 45, 25);
        add(gainLabel);
        gainSpinner.setBounds(50, 60, 75, 25);
        add(gainSpinner);

        offsetLabel.setBounds(5, 85, 45, 25);
        add(offsetLabel);
        offsetSpinner.setBounds(50, 85, 75, 25);
        add(offsetSpinner);
    }

// Listener interfaces

/** Handles panel checkbox and setup button for one line. */
@Override
public void actionPerformed(ActionEvent e)
{
    Object source = e.getSource();

    // Flip the corresponding scale flags
    if (source == scaleBox)
    {
        graph.traces[index].setScaled(scaleBox.isSelected());
        // setScaled() only marks the graph dirty, so the redraw has to be asked for here.
        graph.redraw();
    }
    // Run the dialog.
    else if (source == setupButton)
    {
        new ScaleTicksDialog(graph.getWindow(), graph.traces[index]);
    }
}//actionPerformed()

/** Handles chooser state changes from spinners */
@Override
public void stateChanged(ChangeEvent e)
{
    Object source = e.getSource();

    // Gain between 0.2-5.0; offset between -1.0-1.0
    if (source == gainSpinner)
    {
        // The spinner model is built from a double, so its value is a Double and this cast holds.
        double val = ((Double)gainSpinner.getValue()).doubleValue();
        // The value is clamped again in case an edited value falls outside the model's range;
        // writing the clamped value back keeps the spinner and the trace in step.
        if (val > 5.0)
        {
            val = 5.0;
            gainSpinner.setValue(new Double(5.0));
        }
        else if (val < 0.2)
        {
            val = 0.2;
            gainSpinner.setValue(new Double(0.2));
        }
        // setGain() does nothing if the value has not changed, but the graph is still redrawn.
        graph.traces[index].setGain(val);
        graph.redraw();
    }
    else if (source == offsetSpinner)
    {
        double val = ((Double)offsetSpinner.getValue()).doubleValue();
        if (val > 1.0)
        {
            val = 1.0;
            offsetSpinner.setValue(new Double(1.0));
        }
        else if (val < -1.0)
        {
            val = -1.0;
            offsetSpinner.setValue(new Double(-1.0));
        }
        graph.traces[index].setOffset(val);
        graph.redraw();
    }
            
}

} // class TraceControls
