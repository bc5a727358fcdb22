/*
 * Contract for a panel tile: grid row, column and depth with row and column spans, pixel position
 * and size, a style state, hiding, a per-parameter compatibility check and a raw byte payload.
 */
package com.briririx.savvy.model;

public interface UserData$PanelTileD extends PanelElement {

    public int getRow();
    public int getColumn();
    public int getRowSpan();
    public void setPosition(int row, int column, int depth);
    public int getColSpan();
    public int getX();
    public int getY();
    public void setStyle(int state);
    public int getWidthPx();
    public int getHeightPx();
    public int getDepth();
    public boolean isCompatible(Parameter param);
    public boolean isHidden();
    public boolean setSize(int width, int height);
    public byte[] getData();
    public void setData(byte[] data);
}
