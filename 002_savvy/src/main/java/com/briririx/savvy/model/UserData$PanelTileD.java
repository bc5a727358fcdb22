package com.briririx.savvy.model;

/** A panel tile of a user data display. */
public interface UserData$PanelTileD extends Tile {

  /**
   * Returns left-most pixel coordinate.
   * @return left-most pixel coordinate
   */
  public int getX();

  /** Returns top-most pixel coordinate. */
  public int getY();

  /** Returns width in pixels. */
  public int getWidth();

  /** Adjusts tile bounds. */
  public void setBounds(int x, int y, int w);

  /** Returns height in pixels. */
  public int getHeight();

  /**
   * Assigns an order.
   */
  public void setOrder(int order);

  /**
   * Returns an order.
   * @return the order
   */
  public int getOrder();

  /**
   * Determines whether a parameter is contained in this tile.
   * @param p a parameter
   * @return true if this tile contains it
   */
  public boolean contains(Parameter p);

}
