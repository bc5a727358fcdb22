/*
 * Runs a modal dialog that edits the tick values of an AuxTrace scale as a list of Doubles. The
 * constructor copies the scale's values into ticks, builds the entry row, the ScaleTickList and
 * the OK/Cancel row, then blocks in setVisible until the dialog is disposed. Adding, reverting,
 * regenerating and removing ticks change only the local list and refresh tickList. The values
 * reach the scale only when OK writes them back with setAuxValues; Cancel or closing the window
 * discards them.
 */
package com.briririx.savvy.connections;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Parameter;
import com.briririx.savvy.ui.AbstractFrame;
import com.briririx.savvy.ui.Palette;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SpinnerNumberModel;

public class ScaleTicksDialog
extends JDialog
implements ActionListener
{
  AuxTrace                  scale;      // the scale being edited
  ArrayList                 ticks;      // tick values (Double), kept sorted
  private JTextField        valueField;
  private JButton           addButton;
  private ScaleTickList     tickList;
  private JScrollPane       scrollPane;
  private JButton           defaultButton;
  private JButton           editButton;
  private JButton           cancelButton;
  private JButton           okButton;


  ScaleTicksDialog(AbstractFrame parent, AuxTrace scale)
  {
    super(parent, true);
    this.scale  = scale;
    this.setTitle(Toolbox.getString("LABEL_SCALE_FOR") + scale.parameter.getName());
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    setLocation(parent.getX()+40, parent.getY()+40);
    loadTicks();
    // text field and add button
    valueField = new JTextField(10);
    addButton = new JButton();
    addButton.addActionListener(this);
    addButton.setMargin(Palette.NO_INSETS);
    addButton.setIcon(Toolbox.getIcon("userScale/Add.gif"));
    // list of ticks
    tickList = new ScaleTickList(this);
    scrollPane = new JScrollPane(tickList, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                                           ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    scrollPane.setBackground(Palette.WHITE);
    // edit and default buttons
    defaultButton = new JButton();
    defaultButton.addActionListener(this);
    defaultButton.setMargin(Palette.NO_INSETS);
    defaultButton.setIcon(Toolbox.getIcon("userScale/Default.gif"));
    editButton = new JButton();
    editButton.addActionListener(this);
    editButton.setMargin(Palette.NO_INSETS);
    editButton.setIcon(Toolbox.getIcon("userScale/Edit.png"));
    // cancel and done buttons
    cancelButton = new JButton(Toolbox.getString("BUTTON_CANCEL"));
    cancelButton.addActionListener(this);
    okButton = new JButton(Toolbox.getString("BUTTON_OK"));
    okButton.addActionListener(this);
    // layout entry
    Box entryBox = new Box(BoxLayout.X_AXIS);
    entryBox.add(defaultButton);
    entryBox.add(Box.createHorizontalStrut(5));
    entryBox.add(editButton);
    entryBox.add(Box.createHorizontalGlue());
    entryBox.add(valueField);
    entryBox.add(Box.createHorizontalStrut(5));
    entryBox.add(addButton);
    entryBox.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    // layout done/cancel buttons
    Box buttonBox = new Box(BoxLayout.X_AXIS);
    buttonBox.add(Box.createHorizontalGlue());
    buttonBox.add(cancelButton);
    buttonBox.add(Box.createHorizontalStrut(5));
    buttonBox.add(okButton);
    buttonBox.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    Container content = getContentPane();
    content.setLayout(new BorderLayout());
    content.add(entryBox, BorderLayout.NORTH);
    content.add(scrollPane, BorderLayout.CENTER);
    content.add(buttonBox, BorderLayout.SOUTH);
    pack();
    // Called last: on a modal dialog this blocks until dispose, so all components and listeners
    // must already be in place.
    setVisible(true);
  }


  private void loadTicks()
  {
    double[]    valueArray;

    // Replaces ticks with a fresh, ascending copy of the scale's stored values, so the revert
    // button also discards unsaved edits through it.
    valueArray = scale.getAuxValues();
    ticks = new ArrayList();
    for (int i = 0; i < valueArray.length; ++i)
      ticks.add(new Double(valueArray[i]));
    Collections.sort(ticks);
  }


  @Override
  public void actionPerformed(ActionEvent event)
  {
    Object  source;


    source = event.getSource();
    if (source == cancelButton)
    {
      dispose();
    }
    else if (source == addButton)
    {
      double  value;

      // value stays NaN when parsing throws, so both a parse failure and a NaN result beep and
      // leave the list unchanged; the field is cleared either way.
      value = Double.NaN;
      try
      {
        value = scale.parameter.parseValue(valueField.getText());
      }
      catch (Exception e)
      {
        ;
      }
      if (Double.isNaN(value))
      {
        Toolkit.getDefaultToolkit().beep();
      }
      else
      {
        ticks.add(new Double(value));
        // Re-sorting after each add keeps the first and last entries as minimum and maximum, which
        // setupTicks reads.
        Collections.sort(ticks);
        tickList.refresh();
      }
      valueField.setText("");
    }
    else if (source == defaultButton)
    {
      int     result;

      result = JOptionPane.showConfirmDialog(this, Toolbox.getString("MESSAGE_REVERT"),
                                                   Toolbox.getString("TITLE_REVERT"),
                                                   JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE,
                                                   Toolbox.getIcon("wrenchQuery.jpg"));
      // The confirm dialog offers OK and Cancel; OK returns the same value as YES_OPTION, so
      // confirming reloads the scale's stored ticks.
      if (result == JOptionPane.YES_OPTION)
      {
        loadTicks();
        tickList.refresh();
      }
    }
    else if (source == editButton)
    {
      setupTicks();
    }
    else if (source == okButton)
    { 
      double[]    valueArray;
      int         count;

      // Copies the Doubles into a plain array in list order and hands it to the scale before
      // closing.
      valueArray = new double[ticks.size()];
      count = 0;
      for (Iterator i = ticks.iterator(); i.hasNext(); )
        valueArray[count++] = ((Double)i.next()).doubleValue();
      scale.setAuxValues(valueArray);
      dispose();
    }
    else
    {
      String  command;

      // Any other source is a removal request whose action command is the Double.toString text of
      // a tick; only the first equal entry is removed, and a command that matches none removes
      // nothing.
      command = event.getActionCommand();
      for (Iterator i = ticks.iterator(); i.hasNext(); )
      {
        if (command.equals(((Double)i.next()).toString()))
        {
          i.remove();
          break;
        }
      }
      tickList.refresh();
    }
  }


  private void setupTicks()
  {
    Parameter   parameter;
    int         oldCount;
    double      oldMin, oldMax;
    JTextField  minField, maxField;
    Box         minBox, maxBox, countBox, box;
    JSpinner    countSpinner;
    SpinnerNumberModel  countModel;

    parameter = scale.parameter;
    oldCount = ticks.size();
    // The spinner accepts only 3 to 20, so the starting count is clamped: 1 tick starts at 3, 25
    // ticks at 20.
    if (oldCount < 3)
      oldCount = 3;
    else if (oldCount > 20)
      oldCount = 20;
    // This reads the first and last ticks; an empty tick list leaves both fields blank.
    oldMin = ticks.isEmpty() ? Double.NaN : ((Double)ticks.get(0)).doubleValue();
    oldMax = ticks.isEmpty() ? Double.NaN : ((Double)ticks.get(ticks.size()-1)).doubleValue();
    // minimum
    minField = new JTextField(ticks.isEmpty() ? "" : parameter.formatValue(oldMin));
    minField.setColumns(16);
    minBox = new Box(BoxLayout.X_AXIS);
    minBox.add(new JLabel("Minimum"));
    minBox.add(minField);
    minBox.add(Box.createHorizontalGlue());
    // maximum
    maxField = new JTextField(ticks.isEmpty() ? "" : parameter.formatValue(oldMax));
    maxField.setColumns(16);
    maxBox = new Box(BoxLayout.X_AXIS);
    maxBox.add(new JLabel("Maximum"));
    maxBox.add(maxField);
    maxBox.add(Box.createHorizontalGlue());
    // count
    countModel = new SpinnerNumberModel(oldCount, 3, 20, 1);
    countSpinner = new JSpinner(countModel);
    countBox = new Box(BoxLayout.X_AXIS);
    countBox.add(new JLabel("Tick Count"));
    countBox.add(countSpinner);
    countBox.add(Box.createHorizontalGlue());
    // layout
    box = new Box(BoxLayout.Y_AXIS);
    box.add(minBox);
    box.add(maxBox);
    box.add(countBox);
    box.add(Box.createVerticalGlue());
    // show the dialog
    if (JOptionPane.showOptionDialog(this, box, "Setup Scale Ticks",
                                     JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE,
                                     Toolbox.getIcon("wrenchQuery.jpg"), null, null) == JOptionPane.OK_OPTION)
    {
      // now set the ticks
      try
      {
        double  min, max;
        int     count;
        double  span;

        // Parsing happens before ticks.clear, so an unparseable minimum or maximum throws into the
        // catch, beeps and keeps the old ticks.
        min = parameter.parseValue(minField.getText());
        max = parameter.parseValue(maxField.getText());
        count = countModel.getNumber().intValue();
        // Clamped again, which keeps count - 1 at least 2 so the step division below never divides
        // by zero.
        if (count < 3)
          count = 3;
        else if (count > 20)
          count = 20;
        ticks.clear();
        // Each step is span / (count - 1), e.g. min 0, max 100,
        // count 5 gives 0, 25, 50, 75, 100.
        span = (max - min);
        for (int i = 0; i < count; ++i)
          ticks.add(new Double(min + i * span / (double)(count - 1)));
        tickList.refresh();
      }
      catch (Exception e)
      {
        Toolkit.getDefaultToolkit().beep();
      }
    }
  }

}
