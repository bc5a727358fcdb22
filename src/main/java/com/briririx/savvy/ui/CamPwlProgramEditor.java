package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Parameter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

/**
 * Editor for a CAM/PWL program: a piecewise-linear curve of (x, y) knots kept sorted by x.
 * The program bytes are the knots in order, each as two signed 16-bit little-endian values.
 */
public class CamPwlProgramEditor extends JDialog implements ActionListener {

	/** Device units per displayed unit (the canvas shows device units times 0.01). */
	private static final double SCALE = 0.01;
	private static final int MARGIN = 20;

	final Parameter parameter;
	final List<Knot> knots = new ArrayList<Knot>();
	final JLabel positionLabel = new JLabel(" ");

	private final JPanel plot;
	private final JButton okButton;
	private final JButton cancelButton;
	private Knot dragged = null;
	private int xMin, xMax, yMin, yMax;

	public CamPwlProgramEditor(Window owner, Parameter p) {
		super(owner, p.getName(), ModalityType.APPLICATION_MODAL);
		parameter = p;
		knots.addAll(decode(p.getRawValue()));
		computeBounds();
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		plot = new JPanel() {
			@Override
			protected void paintComponent(Graphics g) {
				super.paintComponent(g);
				paintCurve(g);
			}
		};
		plot.setBackground(Color.WHITE);
		plot.setPreferredSize(new Dimension(500, 350));
		MouseAdapter mouse = new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				if (e.isPopupTrigger()) {
					showPopup(e);
				} else if (e.getClickCount() == 2 && knots.size() < 100) {
					Knot k = new Knot(toDeviceX(e.getX()), toDeviceY(e.getY()));
					knots.add(k);
					moveKnot(k, k.x, k.y);
					refresh();
				} else {
					dragged = findKnotNear(e.getX(), e.getY());
					if (dragged != null) {
						dragged.dragging = true;
					}
				}
			}
			@Override
			public void mouseReleased(MouseEvent e) {
				if (e.isPopupTrigger()) {
					showPopup(e);
				}
				if (dragged != null) {
					dragged.dragging = false;
					dragged = null;
					refresh();
				}
			}
			@Override
			public void mouseDragged(MouseEvent e) {
				if (dragged != null) {
					moveKnot(dragged, toDeviceX(e.getX()), toDeviceY(e.getY()));
					refresh();
				}
				showPosition(e);
			}
			@Override
			public void mouseMoved(MouseEvent e) {
				showPosition(e);
			}
		};
		plot.addMouseListener(mouse);
		plot.addMouseMotionListener(mouse);

		cancelButton = new JButton(Toolbox.getString("BUTTON_CANCEL"));
		cancelButton.addActionListener(this);
		okButton = new JButton(Toolbox.getString("BUTTON_OK"));
		okButton.addActionListener(this);
		getRootPane().setDefaultButton(okButton);

		Box buttons = new Box(BoxLayout.X_AXIS);
		buttons.add(positionLabel);
		buttons.add(Box.createHorizontalGlue());
		buttons.add(cancelButton);
		buttons.add(Box.createHorizontalStrut(10));
		buttons.add(okButton);
		buttons.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 5));

		getContentPane().add(plot, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
		ViewUtils.centerOn(this, owner);
		setVisible(true);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == okButton) {
			try {
				parameter.setRawValue(encode(knots));
				dispose();
			} catch (Exception err) {
				Toolbox.showException(err);
			}
		} else if (e.getSource() == cancelButton) {
			dispose();
		}
	}

	/** Moves a knot to the device coordinates given and keeps the list sorted by x. */
	void moveKnot(Knot k, int x, int y) {
		k.x = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, x));
		k.y = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, y));
		Collections.sort(knots, Knot.byX);
	}

	void refresh() {
		plot.repaint();
	}

	void deleteKnot(Knot k) {
		knots.remove(k);
		refresh();
	}

	void editKnot(Knot k) {
		KnotEditor editor = new KnotEditor(this, k);
		int rc = JOptionPane.showConfirmDialog(this, editor, Toolbox.getString("MENU_EDIT_KNOT"),
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
		if (rc == JOptionPane.OK_OPTION) {
			try {
				moveKnot(k, editor.getKnotX(), editor.getKnotY());
				refresh();
			} catch (NumberFormatException err) {
				Toolbox.showException(err, this);
			}
		}
	}

	/** Replaces the knots by the "x, y" lines of the file; lines that are not two numbers are skipped. */
	void importCsv(File file) {
		List<Knot> read = new ArrayList<Knot>();
		try (BufferedReader in = new BufferedReader(new FileReader(file))) {
			String line;
			while ((line = in.readLine()) != null) {
				String[] cells = line.split("[,;\t]");
				if (cells.length < 2) {
					continue;
				}
				try {
					int x = (int) Math.round(parseCoordinate(parameter, 0, cells[0].trim()));
					int y = (int) Math.round(parseCoordinate(parameter, 1, cells[1].trim()));
					read.add(new Knot(x, y));
				} catch (NumberFormatException notNumbers) {
					// a header or blank line
				}
			}
		} catch (Exception err) {
			Toolbox.showException(err, this);
			return;
		}
		knots.clear();
		for (Knot k : read) {
			knots.add(k);
			moveKnot(k, k.x, k.y);
		}
		refresh();
	}

	void exportCsv(File file) throws FileNotFoundException {
		try (PrintWriter out = new PrintWriter(file)) {
			for (Knot k : knots) {
				out.println(formatCoordinate(parameter, 0, k.x) + "," + formatCoordinate(parameter, 1, k.y));
			}
		}
	}

	/** Device units as displayed, for axis 0 (x) or 1 (y). */
	static String formatCoordinate(Parameter p, int axis, double value) {
		return String.format(Locale.ROOT, "%.2f", value * SCALE);
	}

	/** Displayed text back to device units, for axis 0 (x) or 1 (y). */
	static double parseCoordinate(Parameter p, int axis, String text) {
		return Double.parseDouble(text) / SCALE;
	}

	/** One line per knot of the parameter's program. */
	public static String getListing(Parameter p) {
		StringBuilder sb = new StringBuilder();
		List<Knot> list = decode(p.getRawValue());
		for (int i = 0; i < list.size(); i++) {
			Knot k = list.get(i);
			sb.append(i).append(": ").append(formatCoordinate(p, 0, k.x)).append(", ")
				.append(formatCoordinate(p, 1, k.y)).append('\n');
		}
		return sb.toString();
	}

	static List<Knot> decode(byte[] bytes) {
		List<Knot> list = new ArrayList<Knot>();
		for (int offset = 0; bytes != null && offset + 4 <= bytes.length; offset += 4) {
			list.add(new Knot(bytes, offset));
		}
		Collections.sort(list, Knot.byX);
		return list;
	}

	static byte[] encode(List<Knot> list) {
		byte[] bytes = new byte[list.size() * 4];
		for (int i = 0; i < list.size(); i++) {
			Knot k = list.get(i);
			bytes[4 * i] = (byte) k.x;
			bytes[4 * i + 1] = (byte) (k.x >> 8);
			bytes[4 * i + 2] = (byte) k.y;
			bytes[4 * i + 3] = (byte) (k.y >> 8);
		}
		return bytes;
	}

	private void showPopup(MouseEvent e) {
		dragged = null;
		Knot hit = findKnotNear(e.getX(), e.getY());
		JPopupMenu menu = new JPopupMenu();
		if (hit != null) {
			menu.add(new EditKnotMenuItem(this, hit));
			menu.add(new DeleteKnotMenuItem(this, hit));
			menu.addSeparator();
		}
		menu.add(new ImportCsvMenuItem(this));
		menu.add(new ExportCsvMenuItem(this));
		ViewUtils.showPopup(menu, e);
	}

	private void showPosition(MouseEvent e) {
		positionLabel.setText(formatCoordinate(parameter, 0, toDeviceX(e.getX())) + ", "
				+ formatCoordinate(parameter, 1, toDeviceY(e.getY())));
	}

	/** The knot within 6 pixels of the point, or null. */
	private Knot findKnotNear(int px, int py) {
		for (Knot k : knots) {
			if (Math.abs(toPixelX(k.x) - px) <= 6 && Math.abs(toPixelY(k.y) - py) <= 6) {
				return k;
			}
		}
		return null;
	}

	/** The device range shown: the knots' extent, or 0..10000 when there are none. */
	private void computeBounds() {
		if (dragged != null) {
			return;
		}
		xMin = yMin = 0;
		xMax = yMax = 10000;
		if (!knots.isEmpty()) {
			xMin = yMin = Integer.MAX_VALUE;
			xMax = yMax = Integer.MIN_VALUE;
			for (Knot k : knots) {
				xMin = Math.min(xMin, k.x);
				xMax = Math.max(xMax, k.x);
				yMin = Math.min(yMin, k.y);
				yMax = Math.max(yMax, k.y);
			}
			if (xMax == xMin) { xMax = xMin + 100; }
			if (yMax == yMin) { yMax = yMin + 100; }
		}
	}

	private int toPixelX(int x) {
		return MARGIN + (int) Math.round((x - xMin) * (double) (plot.getWidth() - 2 * MARGIN) / (xMax - xMin));
	}

	private int toPixelY(int y) {
		return plot.getHeight() - MARGIN
			- (int) Math.round((y - yMin) * (double) (plot.getHeight() - 2 * MARGIN) / (yMax - yMin));
	}

	private int toDeviceX(int px) {
		return xMin + (int) Math.round((px - MARGIN) * (double) (xMax - xMin) / (plot.getWidth() - 2 * MARGIN));
	}

	private int toDeviceY(int py) {
		return yMin + (int) Math.round((plot.getHeight() - MARGIN - py) * (double) (yMax - yMin)
				/ (plot.getHeight() - 2 * MARGIN));
	}

	private void paintCurve(Graphics g) {
		// The range is kept while a knot is dragged, so the knot follows the pointer.
		computeBounds();
		g.setColor(Color.LIGHT_GRAY);
		g.drawRect(MARGIN, MARGIN, plot.getWidth() - 2 * MARGIN, plot.getHeight() - 2 * MARGIN);
		g.setColor(Color.BLUE);
		for (int i = 0; i < knots.size(); i++) {
			Knot k = knots.get(i);
			int px = toPixelX(k.x), py = toPixelY(k.y);
			if (i > 0) {
				Knot prev = knots.get(i - 1);
				g.drawLine(toPixelX(prev.x), toPixelY(prev.y), px, py);
			}
			g.setColor(k.dragging ? Color.RED : Color.BLUE);
			g.fillRect(px - 3, py - 3, 7, 7);
			g.setColor(Color.BLUE);
		}
	}
}
