package com.briririx.savvy.model;

/**
 * The placement of a graphic: its point and orientation.
 */

public interface GraphicPlacement {
	
	/**
	 * @return the position of the graphic in
	 * user coordinates
	 */
	public UserGraphicPoint getPoint();
	
	/**
	 * Returns the orientation in which the graphic is drawn.
	 */
	public GraphicOrientation getOrientation();
	
	/**
	 * Changes the point and/or orientation of the graphic.
	 * @param point New user graphic point.
	 */
	public void setPlacement(UserGraphicPoint point, GraphicOrientation orientation);
}
