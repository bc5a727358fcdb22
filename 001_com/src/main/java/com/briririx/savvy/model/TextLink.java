/*
 * Link carrying fixed hover text and a fixed target graphic. Hovering shows the text in the status
 * line until reset clears it.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.plot.Graphic;
import com.briririx.savvy.graphic.GraphicLink;
import com.briririx.savvy.plot.GraphicPlacement;
import com.briririx.savvy.plot.GraphicsNode;

import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

/**
 * A text link that points at a target graphic.
 */
public class TextLink extends GraphicLink {
	private String text;
	private Graphic target;

	public TextLink(Graphic target, String text) {
		this.target = target;
		this.text = text;
	}

	@Override
	public String toString() {
		return text;
	}

	@Override
	public Graphic getTarget(GraphicsNode parent) {
		// The parent is ignored; every call returns the graphic given at construction.
		return target;
	}

	@Override
	public void updateStatus(Point2D loc, MouseEvent evt, GraphicPlacement g) {
		g.setStatusText(toString());
	}

	@Override
	public void reset(GraphicPlacement g) {
		g.setStatusText("");
	}

	@Override
	public int getSortOrder() {
		// Ranks after GeneralLink, which returns 600.
		return 800;
	}

}//TextLink
