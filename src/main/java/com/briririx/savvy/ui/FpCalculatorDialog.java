/*
 * Provides a non-modal dialog for editing a Parameter whose raw value holds a calculator program,
 * shown to the user as expression text. show keeps at most one dialog per parameter in a static
 * map, and dispose removes the entry. The constructor loads the program from the parameter's raw
 * bytes and shows its expression. OK compiles the edited text and, only if that succeeds, writes
 * the program bytes back to the parameter; otherwise it marks the error and leaves the dialog
 * open. The static CalcOp tables define the opcodes; findOp maps a byte back to its op, and
 * describe reads the expression text stored after the end opcode.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Parameter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Highlighter;

public class FpCalculatorDialog extends JDialog implements ActionListener {

	/**
	 * Maps each Parameter to its open dialog, so lookups depend on Parameter's equals and
	 * hashCode. An entry is added in show and removed in dispose, and window close also reaches
	 * dispose through DISPOSE_ON_CLOSE.
	 */
	private static final HashMap openDialogs = new HashMap();

	private static Font displayFont = new Font("SansSerif", Font.BOLD, 16);

	private Parameter parameter;
	private CalculatorProgram program;

	JTextField expressionField;
	private JLabel resultLabel;
	private JButton infoButton;
	private JButton functionButton;
	private JButton cancelButton;
	private JButton okButton;

	/**
	 * One shared yellow painter, used to mark the text from a compile error's position to the end
	 * of the field.
	 */
	static final private Highlighter.HighlightPainter highlightPainter =
				new DefaultHighlighter.DefaultHighlightPainter(Color.YELLOW);

	/**
	 * Opcodes used here: inputs 0x10 to 0x13, arithmetic and functions 0x40 to 0x65, and end 0xFF.
	 * CalcOp reserves 0x00 for literals. Ops built with four arguments carry a short detail text
	 * in addition to the description.
	 */
	static private final CalcOp inputW = new CalcOp(0x10, "w", "pushes input w onto the stack");
	static private final CalcOp inputX = new CalcOp(0x11, "x", "pushes input x onto the stack");
	static private final CalcOp inputY = new CalcOp(0x12, "y", "pushes input y onto the stack");
	static private final CalcOp inputZ = new CalcOp(0x13, "z", "pushes input z onto the stack");
	static final CalcOp opAdd = new CalcOp(0x40, "add", "adds the top-of-stack to the next-on-stack");
	static final CalcOp opSub = new CalcOp(0x41, "sub", "subtracts the top-of-stack from the next-on-stack");
	static final CalcOp opMul = new CalcOp(0x42, "mul", "multiplies the top-of-stack with the next-on-stack");
	static final CalcOp opDiv = new CalcOp(0x43, "div", "divides the next-on-stack by the top-of-stack");
	static final CalcOp opMod = new CalcOp(0x44, "mod", "remainder from dividing the next-on-stack by the top-of-stack");
	static final CalcOp opNeg = new CalcOp(0x45, "neg", "negates the top-of-stack");
	static private final CalcOp opAbs = new CalcOp(0x46, "abs", "absolute value of the top-of-stack", "absolute value");
	static private final CalcOp opRcp = new CalcOp(0x47, "rcp", "one divided by the top-of-stack", "reciprocal");
	static private final CalcOp opSgn = new CalcOp(0x48, "sgn", "pushes the sign of the top-of-stack", "sign");
	static private final CalcOp opRnd = new CalcOp(0x49, "rnd", "rounds the top-of-stack to the nearest integer", "rounds to the nearest integer");
	static private final CalcOp opFlr = new CalcOp(0x4a, "flr", "rounds the top-of-stack to the nearest integer less than or equal", "rounds to the nearest integer less than or equal");
	static private final CalcOp opCeil = new CalcOp(0x4b, "ceil", "rounds the top-of-stack to the nearest integer greater than or equal", "rounds to the nearest integer greater than or equal");
	static private final CalcOp opE = new CalcOp(0x4c, "e", "pushes the constant e (2.718...)");
	static private final CalcOp opLog = new CalcOp(0x4d, "log", "natural logarithm of the top-of-stack", "natural logarithm (base e)");
	static private final CalcOp opExp = new CalcOp(0x4e, "exp", "natural exponential of the top-of-stack", "natural exponential (base e)");
	static private final CalcOp opLog10 = new CalcOp(0x4f, "log10", "base 10 logarithm of the top-of-stack", "base 10 logarithm");
	static private final CalcOp opPow10 = new CalcOp(0x50, "pow10", "10 raised to the power of the top-of-stack", "10 raised to the power");
	static private final CalcOp opPi = new CalcOp(0x51, "pi", "pushes the constant pi (3.142...)");
	static private final CalcOp opSin = new CalcOp(0x52, "sin", "sine of the top-of-stack", "sine");
	static private final CalcOp opCos = new CalcOp(0x53, "cos", "cosine of the top-of-stack", "cosine");
	static private final CalcOp opTan = new CalcOp(0x54, "tan", "tangent of the top-of-stack", "tangent");
	static private final CalcOp opAsin = new CalcOp(0x55, "asin", "arc sine of the top-of-stack", "arc sine");
	static private final CalcOp opAcos = new CalcOp(0x56, "acos", "arc cosine of the top-of-stack", "arc cosine");
	static private final CalcOp opAtan = new CalcOp(0x57, "atan", "arc tangent of the top-of-stack", "arc tangent");
	static private final CalcOp opRads = new CalcOp(0x58, "rads", "convert top-of-stack from degrees to radians", "convert from degrees to radians");
	static private final CalcOp opDegs = new CalcOp(0x59, "degs", "convert top-of-stack from radians to degrees", "convert from radians to degrees");
	static private final CalcOp opSinh = new CalcOp(0x5a, "sinh", "hyperbolic sine of the top-of-stack", "hyperbolic sine");
	static private final CalcOp opCosh = new CalcOp(0x5b, "cosh", "hyperbolic cosine of the top-of-stack", "hyperbolic cosine");
	static private final CalcOp opTanh = new CalcOp(0x5c, "tanh", "hyperbolic tangent of the top-of-stack", "hyperbolic tangent");
	static private final CalcOp opAsinh = new CalcOp(0x5d, "asinh", "hyperbolic arc sine of the top-of-stack", "hyperbolic arc sine");
	static private final CalcOp opAcosh = new CalcOp(0x5e, "acosh", "hyperbolic arc cosine of the top-of-stack", "hyperbolic arc cosine");
	static private final CalcOp opAtanh = new CalcOp(0x5f, "atanh", "hyperbolic arc tangent of the top-of-stack", "hyperbolic arc tangent");
	static private final CalcOp opSqr = new CalcOp(0x60, "sqr", "squares the top-of-stack", "square");
	static private final CalcOp opCub = new CalcOp(0x61, "cub", "cubes the top-of-stack", "cube");
	static private final CalcOp opSqrt = new CalcOp(0x62, "sqrt", "square root of the top-of-stack", "square root");
	static private final CalcOp opCbrt = new CalcOp(0x63, "cbrt", "cube root of the top-of-stack", "cube root");
	static final CalcOp opPow = new CalcOp(0x64, "pow", "raises the next-on-stack to the top-of-stack power");
	static final CalcOp opRoot = new CalcOp(0x65, "root", "finds the top-of-stack root of the next-on-stack");
	static final CalcOp opEnd = new CalcOp(0xff, "end", "terminates calculation and pops top-of-stack to the output");

	/**
	 * Ops that only replace the top-of-stack value; showFunctionMenu builds one menu item from
	 * each.
	 */
	static final CalcOp[] unaryOps = new CalcOp[] {
		opAbs, opRcp, opSgn, opRnd, opFlr, opCeil,
		opLog, opExp, opLog10, opPow10,
		opSin, opCos, opTan, opAsin, opAcos, opAtan, opRads, opDegs,
		opSinh, opCosh, opTanh, opAsinh, opAcosh, opAtanh,
		opSqr, opCub, opSqrt, opCbrt
	};
	static final CalcOp[] pushOps = new CalcOp[] {
		inputW, inputX, inputY, inputZ,
		opE, opPi
	};

	/**
	 * The table findOp searches; it holds each of the 43 ops declared above. An op left out of it
	 * cannot be mapped back from its byte.
	 */
	static private final CalcOp[] allOps = new CalcOp[] {
		inputW, inputX, inputY, inputZ,
		opAdd, opSub, opMul, opDiv, opMod,
		opNeg, opAbs, opRcp, opSgn, opRnd, opFlr, opCeil,
		opE, opLog, opExp, opLog10, opPow10,
		opPi, opSin, opCos, opTan, opAsin, opAcos, opAtan, opRads, opDegs,
		opSinh, opCosh, opTanh, opAsinh, opAcosh, opAtanh,
		opSqr, opCub, opSqrt, opCbrt, opPow, opRoot, opEnd
	};

	/**
	 * If p already has a dialog it is brought to the front rather than duplicated. Construction
	 * failures, such as an encoding error while reading the program, are reported through
	 * Toolbox.showError and are not thrown. The cast is valid because MouseEvent is a subclass of
	 * ComponentEvent.
	 */
	static public void show(MouseEvent e, Parameter p) {
		try {
			FpCalculatorDialog cd = (FpCalculatorDialog) openDialogs.get(p);
			if (cd == null) {
				cd = new FpCalculatorDialog(ViewUtils.getFrame((ComponentEvent) e), p);
				openDialogs.put(p, cd);
			} else {
				cd.toFront();
			}
		} catch (Exception ex) {
			Toolbox.showError(ex);
		}
	}

	/**
	 * Passing false makes the dialog non-modal, so setVisible at the end of the constructor
	 * returns and several dialogs for different parameters can be open at once.
	 */
	private FpCalculatorDialog(Frame owner, Parameter p) throws UnsupportedEncodingException {
		super(owner, false);
		parameter = p;
		program = new CalculatorProgram(p.getRawValue());

		setTitle(Toolbox.getString("TITLE_CALCULATOR_FB"));
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setBackground(ViewUtils.DISABLED_BACKGROUND);

		expressionField = new JTextField(program.getExpression());
		expressionField.setFont(displayFont);
		expressionField.setBorder(BorderFactory.createCompoundBorder(
						BorderFactory.createTitledBorder("Output = "),
						BorderFactory.createEmptyBorder(5, 5, 5, 5)));
		expressionField.addFocusListener(new FocusSelector(this));

		// A single space rather than an empty string gives the label a nonzero height, so it
		// already holds space for later error messages.
		resultLabel = new JLabel(" ");
		resultLabel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		JPanel exprPanel = new JPanel(new BorderLayout());
		exprPanel.setPreferredSize(new Dimension(500, 100));
		exprPanel.add(expressionField, BorderLayout.CENTER);
		exprPanel.add(resultLabel, BorderLayout.SOUTH);
		exprPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 5));
		
		functionButton = new JButton("function");
		functionButton.addActionListener(this);

		infoButton = new JButton(Toolbox.getIcon("info.png"));
		infoButton.setPressedIcon(Toolbox.getIcon("infoPressed.png"));
		infoButton.setToolTipText(Toolbox.getString("TOOLTIP_INFO_PAGE"));
		infoButton.setBorderPainted(false);
		infoButton.setContentAreaFilled(false);
		infoButton.addActionListener(this);

		cancelButton = new JButton(Toolbox.getString("BUTTON_CANCEL"));
		cancelButton.addActionListener(this);

		okButton = new JButton(Toolbox.getString("BUTTON_OK"));
		okButton.addActionListener(this);

		// Pressing Enter in the dialog runs the OK path, which calls commit.
		getRootPane().setDefaultButton(okButton);

		Box buttonBox = new Box(BoxLayout.X_AXIS);
		buttonBox.add(infoButton);
		buttonBox.add(Box.createRigidArea(new Dimension(10, 0)));
		buttonBox.add(functionButton);
		buttonBox.add(Box.createHorizontalGlue());
		buttonBox.add(cancelButton);
		buttonBox.add(Box.createRigidArea(new Dimension(10, 0)));
		buttonBox.add(okButton);
		buttonBox.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 5));

		Box contentBox = new Box(BoxLayout.Y_AXIS);
		contentBox.add(exprPanel);
		contentBox.add(Box.createRigidArea(new Dimension(0, 10)));
		contentBox.add(buttonBox);

		add(contentBox);
		pack();

		ViewUtils.centerOn(this, owner);
		setVisible(true);
	}

	/**
	 * Cancel, a successful OK and closing the window all come through here, which frees the
	 * parameter's slot so show will create a fresh dialog next time.
	 */
	public void dispose() {
		openDialogs.remove(parameter);
		super.dispose();
	}

	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if (source == cancelButton) {
			dispose();
		} else if (source == okButton) {
			// A failed commit leaves the dialog open with the error highlighted so the text can be
			// fixed.
			if (commit()) dispose();
		} else if (source == infoButton) {
			InfoWindow.show(
					Toolbox.getString("FP_CALC_INFO_TITLE"),
					Toolbox.getString("FP_CALC_INFO_BODY"),
					null,
					"text/html");
		} else if (source == functionButton) {
			showFunctionMenu(e);
		}
	}

	/**
	 * Returns true if the changes were successfully recorded.
	 */
	private boolean commit() {
		try {
			// compile returns -1 on success, otherwise the character offset where the error
			// begins.
			int errorPos = program.compile(expressionField.getText());
			if (errorPos == -1) {
				resultLabel.setText(" ");
				parameter.setData(program.getBytes());
				return true;
			} else {
				// Earlier highlights are removed so only the latest error is marked.
				Highlighter h = expressionField.getHighlighter();
				Highlighter.Highlight[] highlights = h.getHighlights();
				for (int i = 0; i < highlights.length; i++) {
					h.removeHighlight(highlights[i]);
				}
				// Marks from the error position to the end of the text; for example, an error at
				// offset 7 in 12 characters of text marks characters 7 to 11, and getMessage fills
				// the label below.
				h.addHighlight(errorPos, expressionField.getDocument().getLength(), highlightPainter);
				resultLabel.setText(program.getMessage());
				return false;
			}
		} catch (Exception e) {
			Toolbox.showError(e);
			return false;
		}
	}

	/**
	 * Linear search by opcode byte. The argument and the field are both bytes, so 0xFF compares as
	 * (byte)0xFF. Literals (opcode 0) are not in allOps, and the assert rules them out when
	 * assertions are enabled. Any unknown code throws.
	 */
	static CalcOp findOp(byte opcode) {
		assert opcode != 0;
		for (int i = 0; i < allOps.length; i++) {
			if (allOps[i].opcode == opcode) return allOps[i];
		}
		throw new RuntimeException("Unexpected op code " + opcode);
	}

	/**
	 * The popup is rebuilt on each click, with one FunctionMenuItem per unary op, each linked to
	 * this dialog.
	 */
	private void showFunctionMenu(ActionEvent e) {
		JPopupMenu popup = new ScrollablePopupMenu();

		for (int i = 0; i < unaryOps.length; i++) {
			popup.add(new FunctionMenuItem(this, unaryOps[i]));
		}

		ViewUtils.showPopup(popup, e);
	}

	public static String disassemble(Parameter p) throws UnsupportedEncodingException {
		return new CalculatorProgram(p.getRawValue()).toText();
	}

	/**
	 * Returns the expression text stored after the program bytes, or the localized type name when
	 * the raw value is null, empty or cannot be read; read errors are logged rather than thrown.
	 */
	public static String describe(Parameter p) {
		try {
			byte[] bc = p.getRawValue();

			// The program is followed by a length byte and the UTF-8 text of the expression.

			if (bc != null && bc.length > 0) {
				int i = 0;
				byte opCode;
				// Skip ahead until we find a 0xFF byte; literals carry four extra bytes.
				do {
					opCode = bc[i++];
					// A literal's opcode is followed by its four value bytes, so they are skipped
					// so that they are not read as opcodes.
					if (opCode == 0) i += 4;
				} while (opCode != (byte)0xFF);

				// After the loop, i points just past 0xFF, at the length byte. For example, bytes
				// 11 FF 01 78: 0x11 moves i to 1, 0xFF moves i to 2, len is 1, and one byte from
				// index 3 decodes to "x".
				int len = bc[i];
				return new String(bc, i+1, len, "UTF-8");
			}
		} catch (Exception e) {
			Toolbox.logException(e);
		}
		return Toolbox.getString("TYPE_FP_CALCULATOR_PROGRAM");
	}



}
