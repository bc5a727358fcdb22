/*
 * A modal dialog that edits the scale tick values a ParamTrace holds as its aux values. The values
 * are copied into the sorted ticks list, which ScaleTickList reads to build one ScaleTickRow per
 * value; every button, including each row's delete button, reports to actionPerformed. Ticks can
 * be added one at a time, deleted, reset from the trace, or replaced by an evenly spaced series
 * from editTicks, and only OK writes the list back with setAuxValues.
 */
package com.briririx.savvy.connections;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Parameter;
import com.briririx.savvy.ui.AbstractFrame;
import com.briririx.savvy.ui.Colors;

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

public class ScaleTicksDialog extends JDialog implements ActionListener {

	/**
	 * The trace whose aux values loadTicks reads and the OK button writes.
	 */
	ParamTrace model;
	/**
	 * The list of Double tick values, kept ascending after each load and add, and read directly by
	 * ScaleTickList.
	 */
	ArrayList ticks;
	
	private JTextField valueField;
	private JButton addButton;
	private ScaleTickList tickList;
	private JScrollPane scrollPane;
	private JButton defaultButton;
	private JButton editButton;
	private JButton cancelButton;
	private JButton okButton;

	
	ScaleTicksDialog(AbstractFrame parent, ParamTrace m) {
		// true makes the dialog modal, so setVisible at the end of the constructor blocks until
		// dispose.
		super(parent, true);
		model = m;

		setTitle(Toolbox.getString("LABEL_SCALE_FOR") + m.parameter.getName()); 
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setLocation(parent.getX() + 40, parent.getY() + 40);

		// Must run before ScaleTickList is created, because its constructor calls refresh, which
		// iterates ticks.
		loadTicks();
		
		valueField = new JTextField(10);
		
		addButton = new JButton();
		addButton.addActionListener(this);
		addButton.setMargin(Colors.NO_INSETS);
		addButton.setIcon(Toolbox.getIcon("userScale/Add.gif"));

		tickList = new ScaleTickList(this);
		scrollPane = new JScrollPane(tickList, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setBackground(Colors.WHITE);
		
		defaultButton = new JButton();
		defaultButton.addActionListener(this);
		defaultButton.setMargin(Colors.NO_INSETS);
		defaultButton.setIcon(Toolbox.getIcon("userScale/Default.gif"));
		
		editButton = new JButton();
		editButton.addActionListener(this);
		editButton.setMargin(Colors.NO_INSETS);
		editButton.setIcon(Toolbox.getIcon("userScale/Edit.png"));
		
		cancelButton = new JButton(Toolbox.getString("BUTTON_CANCEL")); 
		cancelButton.addActionListener(this);
		okButton = new JButton(Toolbox.getString("BUTTON_OK")); 
		okButton.addActionListener(this);
		
		Box editBar = new Box(BoxLayout.X_AXIS);
		editBar.add(defaultButton);
		editBar.add(Box.createHorizontalStrut(5));
		editBar.add(editButton);
		editBar.add(Box.createHorizontalGlue());
		editBar.add(valueField);
		editBar.add(Box.createHorizontalStrut(5));
		editBar.add(addButton);
		editBar.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
		
		Box decisionBar = new Box(BoxLayout.X_AXIS);
		decisionBar.add(Box.createHorizontalGlue());
		decisionBar.add(cancelButton);
		decisionBar.add(Box.createHorizontalStrut(5));
		decisionBar.add(okButton);
		decisionBar.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
		
		Container pane = getContentPane();
		pane.setLayout(new BorderLayout());
		pane.add(editBar, BorderLayout.NORTH);
		pane.add(scrollPane, BorderLayout.CENTER);
		pane.add(decisionBar, BorderLayout.SOUTH);
		
		this.pack();		
		this.setVisible(true);
	}

	
	private void loadTicks() {
		double[] a = model.getAuxValues();
		ticks = new ArrayList();
		// Each aux value is boxed and the list sorted ascending, so the first and last entries are
		// the range ends editTicks uses.
		for (int i = 0; i < a.length; i++)
			ticks.add(new Double(a[i]));
		Collections.sort(ticks);
	}

	
	public void actionPerformed(ActionEvent e) {
		Object src = e.getSource();
		
		if (src == cancelButton) {
			dispose();
			
		} else if (src == addButton) {
			// NaN stands for both an exception from parseValue and a parsed NaN, and either one
			// only beeps.
			double val = Double.NaN;
			try {
				val = model.parameter.parseValue(valueField.getText());
			} catch (Exception ex) { }
			
			if (Double.isNaN(val)) {
	    		Toolkit.getDefaultToolkit().beep();
			} else {
				// Duplicate values are accepted; the list is sorted again so the rows stay in
				// ascending order.
				ticks.add(new Double(val));
				Collections.sort(ticks);
				tickList.refresh();
			}
			// The field is cleared whether or not the value was added.
			valueField.setText("");
			
		} else if (src == defaultButton) {
			int result = JOptionPane.showConfirmDialog(
					this,
					Toolbox.getString("MESSAGE_REVERT"),
					Toolbox.getString("TITLE_REVERT"),
					JOptionPane.OK_CANCEL_OPTION,
					JOptionPane.QUESTION_MESSAGE,
					Toolbox.getIcon("wrenchQuery.jpg"));
			// A confirmed revert reloads from the trace and discards every unsaved add, delete and
			// generated series.
			if (result == JOptionPane.OK_OPTION) {
				loadTicks();
				tickList.refresh();
			}
			
		} else if (src == editButton) {
			editTicks();
			
		} else if (src == okButton) {
			// Copies the current order into an array for the trace; closing with Cancel or the
			// window's close box writes nothing.
			double[] a = new double[ticks.size()];
			int i = 0;
			for (Iterator iter = ticks.iterator(); iter.hasNext();)
				a[i++] = ((Double)iter.next()).doubleValue();
			model.setAuxValues(a);
			dispose();
			
		} else { // it's a delete button
			// Each row's delete button carries Double.toString of its value as the command, so the
			// first tick with the same string is removed and any duplicates of that value keep
			// their other copies.
			String val = e.getActionCommand();
			for (Iterator iter = ticks.iterator(); iter.hasNext();)
				if (val.equals(((Double)iter.next()).toString())) {
					iter.remove();
					break;
				}
			tickList.refresh();
		}
	}

	
	private void editTicks() {
		Parameter p = model.parameter;

		int tickCount = ticks.size();
		// The starting count is the current tick count clamped to 3..20: 1 tick starts at 3 and 25
		// ticks start at 20.
		if (tickCount < 3)
			tickCount = 3;
		else if (tickCount > 20)
			tickCount = 20;
		
		// With no ticks there is no current range, so the fields start empty.
		double minVal = ticks.isEmpty() ? Double.NaN : ((Double) ticks.get(0)).doubleValue();
		double maxVal = ticks.isEmpty() ? Double.NaN : ((Double) ticks.get(ticks.size() - 1)).doubleValue();
		
		JTextField minField = new JTextField(ticks.isEmpty() ? "" : p.formatValue(minVal));
		minField.setColumns(16);
		Box minS = new Box(BoxLayout.X_AXIS);
		minS.add(new JLabel("Minimum"));
		minS.add(minField);
		minS.add(Box.createHorizontalGlue());

		JTextField maxField = new JTextField(ticks.isEmpty() ? "" : p.formatValue(maxVal));
		maxField.setColumns(16);
		Box maxS = new Box(BoxLayout.X_AXIS);
		maxS.add(new JLabel("Maximum"));
		maxS.add(maxField);
		maxS.add(Box.createHorizontalGlue());
		
		// The spinner bounds match the clamp: 3 to 20 in steps of 1.
		SpinnerNumberModel numberModel = new SpinnerNumberModel(tickCount, 3, 20, 1);
		JSpinner countField = new JSpinner(numberModel);
		Box countS = new Box(BoxLayout.X_AXIS);
		countS.add(new JLabel("Tick Count"));
		countS.add(countField);
		countS.add(Box.createHorizontalGlue());
		
		Box form = new Box(BoxLayout.Y_AXIS);
		form.add(minS);
		form.add(maxS);
		form.add(countS);
		form.add(Box.createVerticalGlue());
		
		int result = JOptionPane.showOptionDialog(
				this,
				form,
				"Setup Scale Ticks",
				JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.QUESTION_MESSAGE,
				Toolbox.getIcon("wrenchQuery.jpg"),
				null,
				null);
		
		if (result == JOptionPane.OK_OPTION) {
			try {
				minVal = p.parseValue(minField.getText());
				maxVal = p.parseValue(maxField.getText());
				// Clamped again in case the spinner value falls outside the range.
				int number = numberModel.getNumber().intValue();
				if (number < 3)
					number = 3;
				else if (number > 20)
					number = 20;
			
				// Ticks are cleared only after both fields parse, so a parse exception beeps and
				// leaves the list unchanged.
				ticks.clear();
				double slope = maxVal - minVal;
				// Values are spaced evenly from min to max inclusive: min 0, max 100 and 5 ticks
				// give 0, 25, 50, 75 and 100; number is at least 3, so number - 1 is never zero.
				for (int i = 0; i < number; i++)
					ticks.add(new Double(minVal + slope * i / (number - 1)));
			
				tickList.refresh();

			} catch (Exception e) {
	    		Toolkit.getDefaultToolkit().beep();
			}
		}
	}
	
}
