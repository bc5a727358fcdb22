/*
 * Builds a vertical Swing panel for editing a graphic's x, y and page, with a move-selection
 * checkbox. Where the clipboard holds a function block, parameter or note when the panel is built,
 * a copy button appears that pastes that object's point into the fields. getPoint parses the
 * fields back into a point. The page is shown starting at 1 and stored starting at 0.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.ui.SelectionManager;
import com.briririx.savvy.connections.Interactor;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Panel for editing a graphic's point, together with
 * a "move selection" checkbox and a button to copy the point
 * from the clipboard
 */
 
public class PointEditor extends Box implements ActionListener {
	
	/**
	 * Read once in the constructor, so later clipboard changes are not seen.
	 */
	private UserGraphicPoint copiedPoint = null;
	
	private JTextField xField;
	private JTextField yField;
	private JTextField pageField;
	private JButton copyButton = null;
	private JCheckBox moveSelectionBox;
	
	public PointEditor(Interactor graphicItem, UserGraphicPoint point)
	{
		super(BoxLayout.Y_AXIS);
		
		// check the clipboard
		try {
			// Any exception, including one from an empty clipboard, is swallowed and leaves
			// copiedPoint null, so no copy button is added.
			Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
			Transferable t = clipboard.getContents(null);
			if (t.isDataFlavorSupported(FunctionBlock.blockFlavor))
				copiedPoint = 
					((FunctionBlock) t.getTransferData(FunctionBlock.blockFlavor)).getPoint();
			else if (t.isDataFlavorSupported(Parameter.parameterFlavor))
				copiedPoint = 
					((Parameter) t.getTransferData(Parameter.parameterFlavor)).getPoint();
			else if (t.isDataFlavorSupported(UserNote2.flavor))
				copiedPoint = 
					((UserNote2) t.getTransferData(UserNote2.flavor)).getPoint();
		} catch (Exception x) {
			// couldn't get clipboard; maybe it was empty
		}
		// The button is created only when a point was found, and row2 adds it only in that case.
		if (copiedPoint != null) {
			copyButton = new JButton(Toolbox.getString("BUTTON_COPY_CLIP"));
			copyButton.setActionCommand("copyClip");
			copyButton.addActionListener(this);
		}
	
		// A null point starts the fields at 0.0, 0.0 and page 1.
		xField = new JTextField(point == null ? "0.0" : Toolbox.decimalFormat.format(point.x));
		xField.setColumns(7);
	
		yField = new JTextField(point == null ? "0.0" : Toolbox.decimalFormat.format(point.y));
		yField.setColumns(7);
	
		// Shown one-based: stored page 0 appears as "1".
		pageField = new JTextField(point == null ? "1" : Integer.toString(point.page + 1));
		pageField.setColumns(4);
		
		moveSelectionBox = new JCheckBox(Toolbox.getString("LABEL_MOVE_SELECTION"));
		// An unselected item gets a disabled, unchecked box, so isMoveSelected returns false for
		// it.
		if (SelectionManager.isSelected(graphicItem))
			moveSelectionBox.setSelected(true);
		else
			moveSelectionBox.setEnabled(false);
		
		Box row1 = new Box(BoxLayout.X_AXIS);
		row1.add(new JLabel("x"));
		row1.add(xField);
		row1.add(Box.createHorizontalStrut(5));
		row1.add(new JLabel("y"));
		row1.add(yField);
		row1.add(Box.createHorizontalStrut(5));
		row1.add(new JLabel("page"));
		row1.add(pageField);
		row1.add(Box.createHorizontalGlue());
		
		Box row2 = new Box(BoxLayout.X_AXIS);
		row2.add(moveSelectionBox);
		row2.add(Box.createHorizontalGlue());
		if (copyButton != null)
			row2.add(copyButton);
	
		add (row1);
		add (Box.createVerticalStrut(10));
		add (row2);
	}
	
	public UserGraphicPoint getPoint()
	{
		try {
			double x = Double.parseDouble(xField.getText().trim());
			double y = Double.parseDouble(yField.getText().trim());
			int page = Integer.parseInt(pageField.getText().trim());
			// Pages 1 to 256 are accepted and stored as 0 to 255, so "3" becomes page 2.
			// Non-numeric text throws NumberFormatException, and a page out of range throws
			// through sneakyThrow.
			if (page < 1 || page > 256)
				throw new Exception("Page out of range [1, 256]");
			return new UserGraphicPoint(x, y, page - 1);
		} catch (final RuntimeException e) {
			throw e;
		} catch (final Throwable t) {
			throw sneakyThrow(t);
		}
	}

	public boolean isMoveSelected()
	{
		return moveSelectionBox.isSelected();
	}

	public void actionPerformed (ActionEvent e)
	{
		String cmd = e.getActionCommand();
		// copyClip is the only command; any other one throws.
		if (cmd.equals("copyClip")) {
			if (copiedPoint != null) {
				xField.setText(Toolbox.decimalFormat.format(copiedPoint.x));
				yField.setText(Toolbox.decimalFormat.format(copiedPoint.y));
				pageField.setText(Integer.toString(copiedPoint.page + 1));
			}
			return;
		}
		
		throw new RuntimeException("unexpected action command " + cmd);
	}

	/** Rethrows the given throwable unchanged, checked or not. */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		throw (T) t;
	}
}
