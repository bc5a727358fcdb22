/*
 * Turns a hover or click on a labelled link into an action picked by its string id: the hex
 * converter, the device setup dialog, the trapezoid calculator or the autotuner. linkArg and the
 * owner's device or function block supply what each action needs. While the pointer is over the
 * link, updateStatus shows the label, a lazily built link-style overlay and the link cursor, and
 * reset clears all three.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.plot.GraphicContext;
import com.briririx.savvy.graphic.GraphicLink;
import com.briririx.savvy.plot.GraphicPlacement;
import com.briririx.savvy.graphic.Overlay;
import com.briririx.savvy.plot.PlotSeries;
import com.briririx.savvy.plot.PlotStyle;
import com.briririx.savvy.ui.AutotunerFrame;
import com.briririx.savvy.ui.DeviceSetupDialog;
import com.briririx.savvy.ui.HexConverter;
import com.briririx.savvy.ui.TrapezoidCalculatorDialog;
import com.briririx.savvy.ui.UiTheme;

import java.awt.Cursor;
import java.awt.Frame;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

/**
 * A link that opens up other windows or performs functions.
 */
public class GeneralLink extends GraphicLink {
	private String linkId;
	private String linkArg;
	private String label;
	private GraphicContext owner;

	private PlotSeries cachedView = null;

	/**
	 * linkId must be non-null because activate calls equals on it; linkArg is read only by the
	 * TrapezoidCalculator branch.
	 */
	public GeneralLink(String linkId, String linkArg, String label, GraphicContext owner) {
		this.linkId = linkId;
		this.linkArg = linkArg;
		this.label = label;
		this.owner = owner;
	}

	@Override
	public String toString() {
		return label;
	}

	@Override
	public void activate(Point2D loc, MouseEvent evt, GraphicPlacement g) {
		if (linkId.equals("HexConverter")) {
			HexConverter.open();

		} else if (linkId.equals("SetupParameters")) {
			Device dev = owner.getDevice();
			// If the device cannot be set up or access is refused, the click does nothing and
			// shows no error.
			if (dev.canSetup()) {
				// MouseEvent extends ComponentEvent, so this cast holds for any mouse event passed
				// in.
				Frame parent = UiTheme.getFrame((ComponentEvent) evt);
				if (dev.confirmAccess(parent)) {
					new DeviceSetupDialog(parent, dev, false, true);
				}
			}
		} else if (linkId.equals("TrapezoidCalculator")) {
			FunctionBlock fb = null;
			Parameter parm = null;
			try {
				// linkArg is a parameter index. A non-numeric value, or any failure getting the
				// block, is only logged here and is then reported by the error below because parm
				// stays null.
				int argnum = Integer.parseInt(linkArg);
				fb = owner.getFunctionBlock();
				if (argnum < fb.type.parameterCount) {
					parm = fb.createParameter(argnum);
				}
			} catch (Exception e) {
				Toolbox.logException(e);
			}
			// Only function block types 300 and 472 are accepted.
			if (fb != null && parm != null && (fb.type.id == 300 || fb.type.id == 472)) {
				new TrapezoidCalculatorDialog(fb, parm, evt);
			} else {
				Toolbox.showError("Invalid Link for TrapezoidCalculator");
			}

		} else if (linkId.equals("Autotune")) {
			FunctionBlock fb = null;
			try {
				fb = owner.getFunctionBlock();
			} catch (Exception e) {
				Toolbox.logException(e);
			}
			if (fb != null && fb.type.id == 686) {
				new AutotunerFrame(fb, evt);
			} else {
				Toolbox.showError("Invalid Link for Autotune");
			}

		} else {
			Toolbox.showError("Unknown GeneralLink id : " + linkId);
		}
	}

	@Override
	public void updateStatus(Point2D loc, MouseEvent evt, GraphicPlacement g) {
		g.setStatusText(toString());
		g.setOverlay(getCachedView(g));
		g.setCursor(UiTheme.linkCursor);
	}

	@Override
	public void reset(GraphicPlacement g) {
		g.setStatusText("");
		g.setOverlay((Overlay) null);
		g.setCursor((Cursor) null);
	}


	private PlotSeries getCachedView(GraphicPlacement placement) {
		// Built once from the first placement's canvas and reused on every later hover, even for
		// another placement.
		if (cachedView == null) cachedView = new PlotSeries(placement.getCanvas(), PlotStyle.LINK);
		return cachedView;
	}

	@Override
	public int getSortOrder() {
		// Fixed rank for this link kind; TextLink returns 800.
		return 600;
	}

}
