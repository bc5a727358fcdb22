/*
 * Panel tile whose tile data bytes hold a list of credential entries, each with a username, a
 * passcode and a destination page. Inside an operator panel, pressing the tile opens a username
 * and passcode prompt, and a matching passcode switches the panel to that entry's destination
 * page; in other contexts a press does nothing. serialize and deserialize convert between the
 * entry list and the stored bytes, and the popup menu offers an editor for the tile data. The tile
 * refuses drops, devices, parameters and links.
 */
package com.briririx.savvy.panel;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.DShape;
import com.briririx.savvy.connections.PaintStyle;
import com.briririx.savvy.connections.DObject;
import com.briririx.savvy.connections.OperatorPanel;
import com.briririx.savvy.connections.RenderContext;
import com.briririx.savvy.model.UserData;
import com.briririx.savvy.ui.EditLoginTileMenuItem;
import com.briririx.savvy.ui.Palette;

import java.awt.Color;
import java.awt.dnd.DropTargetEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;

public class SensorTile extends PanelTile
{
	public static final Color fillColor = new Color(0x4DB2FF);
	
	/**
	 * Shared by every instance; the three styles differ only in fill colour and stroke.
	 */
	public static final PaintStyle
		bodyStyle = new PaintStyle(fillColor, Color.black, PaintStyle.SOLID_3),
		outlineStyle = new PaintStyle(Palette.TRANSPARENT_WHITE, Color.black, PaintStyle.SOLID_3),
		handleStyle = new PaintStyle(Palette.TRANSPARENT_WHITE, Color.black, PaintStyle.SOLID_12);

	public static PanelTile createTile(UserData.PanelTileD tileData)
	{
		return new SensorTile(tileData);
	}

	public SensorTile(UserData.PanelTileD tileData)
	{
		super(tileData);
	}
	
	@Override
	public String toString()
	{
		return "Login tile";
	}
	
	@Override
	protected void addShapes(ArrayList v, RenderContext context)
	{
		// The outer shape is kept as primaryShape, and its bounds are the hit area that
		// onMouseOver tests.
		primaryShape = new DShape("S 5 5 182 230 10 10", hoverStyle);
		v.add(primaryShape);
		v.add(new DShape("M 38 102.6 B 45.6 83.6 144.4 83.6 152 102.6 L 152 178.6 B 144.4 197.6 45.6 197.6 38 178.6 L 38 102.6", bodyStyle));
		v.add(new DShape("M 38 102.6 B 45.6 121.6 144.4 121.6 152 102.6 L 152 178.6", outlineStyle));
		v.add(new DShape("M 64.6 102.6 L 64.6 76 Q 64.6 38 95 38 Q 125.4 38 125.4 76 L 125.4 102.6", handleStyle));
	}
	
	private void promptLogin(OperatorPanel panel)
	{
		try {
			// With no stored entries the combo has no selection, so OK ends in the catch below.
			JComboBox cb = new JComboBox(new Vector(getCredentials()));
			cb.setBorder(BorderFactory.createTitledBorder(Toolbox.getString("USERNAME")));
			JTextField tf = new JTextField(20);
			tf.setBorder(BorderFactory.createTitledBorder(Toolbox.getString("PASSCODE")));
			Object[] ob = {cb, tf};
	        int n = JOptionPane.showOptionDialog(
	    	    null,
	    	    ob,
	    	    Toolbox.getString("TILE_LINK_PSWD_TITLE"),
	    	    JOptionPane.OK_CANCEL_OPTION,
	    	    JOptionPane.QUESTION_MESSAGE,
	    	    Toolbox.getIcon("wrenchQuery.jpg"),		//	icon to display
	    	    null,									//	default button titles
	    	    null);
	        if (n == JOptionPane.OK_OPTION) {
	        	TileEntry te = (TileEntry) cb.getSelectedItem();
	        	// Non-numeric text makes parseInt throw, which the catch reports; a wrong passcode
	        	// leaves the page unchanged.
	        	int passcode = Integer.parseInt(tf.getText());
	        	if (te.passcode == passcode) {					//	Check the passcode!!
	        		panel.setPageNumber(te.destination);
	        	}
	        }
		}
		catch (Exception x) {
			Toolbox.reportException(x);
		}
	}
	
	public ArrayList getCredentials()
	{
		return deserialize(tileData.getData());
	}
	
	public static byte[] serialize(ArrayList al) throws UnsupportedEncodingException
	{
		// Works in two passes: it sums the encoded lengths to size the array exactly, then each
		// entry writes at the offset returned by the previous encode call. An empty list gives a
		// zero-length array.
		int length = 0;
		for (TileEntry te : (ArrayList<TileEntry>) al) {
			length += te.getEncodedLength();
		}
		byte[] result = new byte[length];
		int count = 0;
		for (TileEntry te : (ArrayList<TileEntry>) al) {
			count = te.encode(result, count);
		}
		return result;
	}
	
	public static ArrayList deserialize(byte[] b)
	{
		ArrayList result = new ArrayList();
		try {
			if (b != null && b.length > 0) {
				int index = 0;
				// Each record is one length byte n, then n bytes of UTF-8 username, a big-endian
				// two-byte passcode and a one-byte destination. For example,
				// 3,'a','b','c',0x01,0x02,5 decodes to "abc", passcode 258 and destination 5.
				while (index < b.length) {		//	loop over all entries
					int count = b[index++] & 0xFF;	//	length of the UTF-8 username
					String s = new String(b, index, count, "UTF-8");
					index += count;
					int passcode = (b[index++] & 0xFF) << 8 | b[index++] & 0xFF;	//	two bytes, big-endian
					int destination = b[index++] & 0xFF;
					result.add(new TileEntry(s, passcode, destination));
				}
			}
		}
		catch (Exception x) {
			Toolbox.reportException(x);
		}
		return result;
	}

	@Override
	public void onMouseOver(Point2D p, MouseEvent e, DObject dob)
	{
		// The login hint and finger cursor appear only inside an operator panel and only over the
		// outer shape; everywhere else the default hover handling applies.
		if (dob.getRenderContext() instanceof OperatorPanel) {
			if (primaryShape.getBounds2().contains(p)) {
				dob.setStatus(Toolbox.getString("NOTE_CLICK_TO_LOGIN"));
				dob.setCursor(Palette.FINGER_CURSOR);
			}
			else
				super.onMouseOver(p, e, dob);
		}
		else
			super.onMouseOver(p, e, dob);
	}
	
	@Override
	public void onPress(Point2D p, MouseEvent e, DObject dob)
	{
		RenderContext rc = dob.getRenderContext();
		if (rc instanceof OperatorPanel) {
			promptLogin((OperatorPanel) rc);
		}
	}
	
	@Override
	protected void addMenuItems(JPopupMenu popup, Point2D p, MouseEvent e)
	{
	    // The editor item gets the raw tile data and the frame found from the mouse event.
	    Palette.addSeparatorIfNeeded(popup);
		popup.add(new EditLoginTileMenuItem(tileData, Palette.getFrame(e)));
	}
	
	//	Dropping is not permitted on SensorTiles
	
	@Override
	public boolean acceptsDrop(DropTargetEvent e) {
		return false;
	}

	@Override
	protected boolean acceptsDevice() {
		return false;
	}

	@Override
	protected boolean acceptsParameter() {
		return false;
	}

	@Override
	protected boolean acceptsLink() {
		return false;
	}
	
}
