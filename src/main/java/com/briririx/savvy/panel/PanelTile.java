package com.briririx.savvy.panel;

import com.briririx.savvy.Capabilities;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.DObject;
import com.briririx.savvy.connections.DShape;
import com.briririx.savvy.connections.DString;
import com.briririx.savvy.connections.FontStyle;
import com.briririx.savvy.connections.Interactor;
import com.briririx.savvy.connections.OperatorPanel;
import com.briririx.savvy.connections.PaintStyle;
import com.briririx.savvy.connections.RenderContext;
import com.briririx.savvy.connections.Shape2;
import com.briririx.savvy.connections.ShapeArray;
import com.briririx.savvy.connections.Symbol;
import com.briririx.savvy.connections.UrlDeviceContext;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.DeviceEvent;
import com.briririx.savvy.model.EventType2;
import com.briririx.savvy.model.Listener;
import com.briririx.savvy.model.Parameter;
import com.briririx.savvy.model.ParamType;
import com.briririx.savvy.model.UserData;
import com.briririx.savvy.ui.ChangeParameterNameMenuItem;
import com.briririx.savvy.ui.ChangeUserEnumMenuItem;
import com.briririx.savvy.ui.ColorUtil;
import com.briririx.savvy.ui.CopyParameterMenuItem;
import com.briririx.savvy.ui.CreateBackgroundMenuItem;
import com.briririx.savvy.ui.CutMenuItem;
import com.briririx.savvy.ui.DMenuItem;
import com.briririx.savvy.ui.DeleteBackgroundMenuItem;
import com.briririx.savvy.ui.DeletePanelTileMenuItem;
import com.briririx.savvy.ui.DragController;
import com.briririx.savvy.ui.PasteAuxParamMenuItem;
import com.briririx.savvy.ui.PasteAuxParamToBackgroundMenuItem;
import com.briririx.savvy.ui.PasteDeviceMenuItem;
import com.briririx.savvy.ui.PasteParameterMenuItem;
import com.briririx.savvy.ui.ParameterRescaleMenuItem;
import com.briririx.savvy.ui.Palette;
import com.briririx.savvy.ui.RemoveAuxFromTileMenuItem;
import com.briririx.savvy.ui.RemoveMenuItem;

import java.awt.Color;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.io.ByteArrayInputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

public abstract class PanelTile extends Interactor implements Listener, Transferable
{
	public static final Color black = Color.black;
	public static final Color accentColor = new Color (0xFF6040);
	public static final PaintStyle accentStyle = new PaintStyle (accentColor, black, PaintStyle.OUTLINE_NORMAL);
	public static final Color gray = new Color (0x808080);
	public static final PaintStyle grayStyle = new PaintStyle (Palette.TRANSPARENT_WHITE, gray, PaintStyle.OUTLINE_THIN);
	public static final DShape tileShape = new DShape ("S 4 4 184 232 8 8", grayStyle);
	public static final Symbol tileShapes = new ShapeArray (new Shape2[] {tileShape});
	
	protected Parameter mainParameter = null;
	protected Parameter linkParameter = null;
	protected DShape indicatorShape = null;
	protected DShape fillShape = null;
	protected DShape enabledShape = null;
	protected DShape primaryShape = null;
	protected DShape secondaryShape = null;
	protected DShape tertiaryShape = null;
	
	public RenderContext viewer = null;

	public UserData.PanelTileD tileData;
	public boolean highlighted = false;

	protected DString binding = null;
	
	protected static final DataFlavor[] dropFlavors = {Parameter.parameterFlavor, Device.deviceFlavor};
	
	public static PanelTile createTile (UserData.PanelTileD tile)
	{
		// Only the low four bits of the type pick the tile class, so higher bits carry flags;
		// masked codes 14 and 15 fall to the default and throw.
		switch (tile.getType() & 0xf)
		{
			case 0:
				return (PTMeter.createRenderer (tile));
			case 1:
				return (DeviceTile.create (tile));
			case 2:
				return (PanelLinkTile.create (tile, true));
			case 3:
				return (PanelLinkTile.create (tile, false));
			case 4:
				return (PanelLinkTile.create (tile, true));
			case 5:
				return (PTMeter.createRenderer (tile));
			case 6:
				return (PTMeter.createRenderer (tile));
			case 7:
				return (PTMeter.createRenderer (tile));
			case 8:
				return (PanelLinkTile.create (tile, false));
			case 9:
				return (PanelLinkTile.create (tile, true));
			case 10:
				return (PanelLinkTile.create (tile, true));
			case 11:
				return (TimerTile.create (tile));
			case 12:
				return (SensorTile.createTile (tile));
			case 13:
				return (UnitsTile.create (tile));
			default:
				throw new RuntimeException ("invalid type encountered");
			}
	}
	
	// determines whether this tile type is handled specially by its tile class
	public static boolean isSpecialType (UserData.PanelTileD tile)
	{
		// Unlike createTile, this switch uses the unmasked type, so a type 0 or 2 with any high
		// bit set is never reported as special.
		switch (tile.getType())
			{
			case 0:
				return (PTMeter.isSpecialId (tile.getRenderer()));
			case 2:
				return (PanelLinkTile.isExcluded(tile.getRenderer()));
			default:
				return (false);
			}
	}
	
	public PanelTile (UserData.PanelTileD tileData)
	{
		this.tileData = tileData;
		
		if (tileData != null)
			{
			// see if there is a parameter to observe by looking in the tile data of the
			// device this tile is on
			int paramIndex = tileData.getAuxId();
			
			// A link parameter index of 0 means the tile observes nothing; linkParameter stays
			// null and no listeners are registered.
			if (paramIndex != 0)
				{
				// A failed lookup is logged and leaves the tile without a link parameter instead
				// of aborting construction.
				try
					{				
					linkParameter = tileData.getDevice().getParameter(paramIndex);
					
					if (linkParameter != null)
						{
						// if we have something to observe, add ourselves as a listener for events
						// affecting the observed parameter and its device
						linkParameter.addListener (this);
						// The tile listens to both the parameter and its device; reset removes
						// both registrations, so the two calls must stay paired.
						linkParameter.device.addListener (this);
						}
					}
				catch (Exception e)
					{
						Toolbox.logException(e);
					}
				}
			}
	}
	
	@Override
	public void reset()
	{
		// Undoes exactly the registrations made in the constructor; skipped when no link parameter
		// was found.
		if (linkParameter != null)
		{
			linkParameter.removeListener(this);
			linkParameter.device.removeListener(this);
		}
	}
		
	public UserData.PanelTileD getTileData()
		{return (tileData);
		}
	
	// generic methods to display menus. Dispatches all to subclass addMenuItems. Installed only when we're running
	// in full-access mode.
	
	@Override
	public void onClick (Point2D location, MouseEvent event)
		{if (Capabilities.isFullAccess())
			{JPopupMenu menu = new JPopupMenu();
			
			// Cut and delete are always offered first; subclass items and clipboard items follow
			// in that order.
			menu.add (new CutMenuItem (this));
			Palette.addSeparatorIfNeeded (menu);
			menu.add (new DeletePanelTileMenuItem (this));
			addMenuItems (menu, location, event);
			
			// see if the user has something on the clipboard we can paste
			
			addClipboardItems (menu, location, event);
				
			Palette.showPopup (menu, event);
			}
		}
	
	// overridden by tile types to add their own items
	protected void addMenuItems (JPopupMenu menu, Point2D location, MouseEvent event)
	{
	}
	
	// adds the parameter sub-menu for the main parameter
	
	protected void addParameterMenu (JPopupMenu menu, Point2D location, MouseEvent event)
		{
		addParameterItems (menu, location, event, mainParameter);
		}
		
	// add parameter menu items to the menu for some particular parameter
	protected void addParameterItems (JPopupMenu menu, Point2D location, MouseEvent event, Parameter targetParameter)
		{
		// The sub-menu is built only when the tile has a main parameter and a target; most items
		// act on the main parameter even when a different target is passed.
		if (mainParameter != null)
			{
			if (targetParameter != null)
				{
				JMenu paramMenu = new JMenu (Toolbox.getString("MENU_PARM_MENU"));
				
				paramMenu.add (new RemoveMenuItem (mainParameter));
				paramMenu.add (new CopyParameterMenuItem (mainParameter));
				Palette.addSeparatorIfNeeded (paramMenu);
				
				// conditional name change item
				if (mainParameter.device.hasUserData())
					paramMenu.add (new ChangeParameterNameMenuItem (mainParameter, event.getComponent(), !mainParameter.device.isLocked()));
				
				// Rescale and enumeration edits use the target parameter, and are enabled only
				// while its device is unlocked.
				if (targetParameter.info.kind.isIndexed(targetParameter) && targetParameter.device.hasUserData())
					paramMenu.add (new ParameterRescaleMenuItem (targetParameter, event.getComponent(), !targetParameter.device.isLocked()));
				
				if (targetParameter.info.kind.isNumeric(targetParameter))
					paramMenu.add (new ChangeUserEnumMenuItem (targetParameter, viewer.getFrame(), !targetParameter.device.isLocked()));
					
				// the kind's own item, as in the parameter's popup
				JMenuItem auxItem = mainParameter.info.kind.createMenuItem (mainParameter, event, false);
				if (auxItem != null)
					paramMenu.add (auxItem);
				
				// look to see if there are any DVGs available to go to for this parameter
				UrlDeviceContext refs[] = Toolbox.getDvgFiles(mainParameter);
				
				// The jump sub-menu is added only when at least one DVG reference exists.
				if (refs.length > 0)
					{
					Palette.addSeparatorIfNeeded (paramMenu);
					JMenu jumpMenu = new JMenu (Toolbox.getString("MENU_JUMP_TO_PARAM"));
					
					for (int ii=0; ii<refs.length; ii++)
						jumpMenu.add (DMenuItem.createParameterItem (mainParameter, refs[ii]));
					
					paramMenu.add (jumpMenu);
					}
				
				menu.add (paramMenu);
				}
			}
		}
	
	// adds the items that act on what is currently on the clipboard, and the background items
	
	private void addClipboardItems (JPopupMenu menu, Point2D location, MouseEvent event)
		{
		// pipOwner is null when the viewer is not an OperatorPanel; the background items below
		// are then left out.
		OperatorPanel pipOwner = getWorkspace();
		Parameter clippedParam = null;
		Device clippedDevice = null;
		
		// Any failure reading the clipboard is ignored and simply leaves both clipped values null,
		// so no paste items are offered.
		try
			{
			Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
			Transferable content = clipboard.getContents (null);
			
			// A parameter takes precedence; a device is checked only when no parameter flavor is
			// present.
			if (content.isDataFlavorSupported (Parameter.parameterFlavor))
				clippedParam = (Parameter) content.getTransferData (Parameter.parameterFlavor);
			else if (content.isDataFlavorSupported (Device.deviceFlavor))
				clippedDevice = (Device) content.getTransferData (Device.deviceFlavor);
			}
		catch (Exception ie)
			{}
		
		// special items that can be invoked using the clipboard, subject to acceptance
		
		if (clippedDevice != null && acceptsDevice())
			menu.add (new PasteDeviceMenuItem (pipOwner, this, clippedDevice));
		
		// Uses a non-short-circuit & here, so hasParameter is always evaluated; the result is the
		// same as with &&.
		if (clippedParam != null && acceptsParameter() & !hasParameter())
			menu.add (new PasteParameterMenuItem (pipOwner, this, clippedParam));
		
		// An aux link paste needs a free link slot and a boolean or multi-state parameter on the
		// tile's own device.
		if (clippedParam != null && acceptsLink() && !hasLinkedParameter () && isCompatible(clippedParam))
			menu.add (new PasteAuxParamMenuItem (pipOwner, this, clippedParam));
		
		if (hasLinkedParameter())
			menu.add (new RemoveAuxFromTileMenuItem (pipOwner, this, getAuxLabel (tileData.getAuxType())));
		
		if (pipOwner == null)
			return;
		
		Palette.addSeparatorIfNeeded (menu);
		// A background can always be created at this tile's grid position.
		menu.add (new CreateBackgroundMenuItem (pipOwner, pipOwner.getPanelName(), tileData.getIndex(), tileData.getX(), tileData.getY()));
		
		// see if there is a floating tile at the point we clicked on
		
		UserData.PanelTileD background = pipOwner.findFloatingTile (tileData.getX(), tileData.getY());
		
		// A floating background tile under this position gets its own delete, paste and remove
		// items, checked against the background tile's state.
		if (background != null)
			{
			menu.add (new DeleteBackgroundMenuItem (background));
			
			// find the matching panel item
			PanelTile bgTile = pipOwner.findPanelItem (background);
			
			if (bgTile != null)
				{if (clippedParam != null && !bgTile.hasLinkedParameter() && bgTile.isCompatible(clippedParam))
					menu.add (new PasteAuxParamToBackgroundMenuItem (pipOwner, bgTile, clippedParam));
				
				if (bgTile.hasLinkedParameter())
					menu.add (new RemoveAuxFromTileMenuItem (pipOwner, bgTile, bgTile.getAuxLabel (background.getAuxType())));
				}
			}
		}
		
	protected boolean acceptsDevice()
		{return (false);
		}
	
	protected boolean acceptsParameter()
		{return (false);
		}
	
	protected boolean acceptsLink()
		{return (false);
		}
	
	public void removeFromData()
	{
	// Removes the tile record, saves it, then fires event 33 so viewers rebuild; an error is shown
	// to the user rather than thrown.
	try
		{UserData userData = tileData.getDevice().getUserData();
	
		userData.removeTile (tileData);
		userData.commit();
		userData.fireEvent (new DeviceEvent (userData, 33));
		}
	catch (Exception e)
		{Toolbox.showError (e);
		}
	}

	// Interactor methods
	
	@Override
	public int getCursor()
		{return (1000);
		}

	public int getColumnSpan()
		{return (1);
		}
	
	public int getRowSpan()
		{return (1);
		}
	
	@Override
	public Symbol buildSymbol (RenderContext context)
	{
	this.viewer = context;
	
	ArrayList items = new ArrayList();
	
	// The highlight and alert outlines go first so the tile's own shapes are drawn over them.
	if (highlighted)
		{items.add (highlightOutline);
		items.add (alertOutline);
		}
	this.addShapes(items, context);
	
	// add the inscribed annunciator for tiles bound to a fixed parameter
	if (hasValidLink())
		items.add (DObject.labelMark);
	else if (hasUnlinkedMark())
		items.add (DObject.barredLabelMark);
	
	// if a change is pending, put up the refresh mark
	
	if (needsRefresh())
		items.add (DObject.refreshMark);
	
	// add an invisible overlay that we can modify
	indicatorShape = new DShape ("S 4 4 184 232 8 8", PaintStyle.PLAIN);
	items.add(indicatorShape);
	
	// Called last so the new indicator shape and any subclass shapes already have their initial
	// styles.
	refreshShapes();		// initialize future apperances
	return (new Symbol (items));
	}
	
	// subclasses add the shapes for their tile to the list
	protected abstract void addShapes (ArrayList symbols, RenderContext viewer);
	
	// installs the correct marks for what we display at a particular time. Not all tiles have a mark. This
	// gets called at the time a Symbol is created but could also get called before or after a show if we 
	// change our state in the meantime
	
	public void refreshShapes()
	{
	// check whether the parameters we are associated with are available
	
	boolean allParamsLocated = true;
	
	// A tile is shown as inactive if either its main or link parameter is unavailable.
	if (mainParameter != null && !mainParameter.isAvailable())
		allParamsLocated = false;
	if (linkParameter != null && !linkParameter.isAvailable())
		allParamsLocated = false;

	if (fillShape != null)
		fillShape.setStyle (allParamsLocated ? activeStyle : inactiveStyle);
	
	if (enabledShape != null)
		enabledShape.setOutlineOnly(!allParamsLocated);
	
	// Kind selects what the linked value drives: 1 and 2 light the indicator on any nonzero value,
	// 3 to 5 color the body, outer and inner shapes.
	if (linkParameter != null)
		switch (tileData.getAuxType())
			{
			case 1:
				if (indicatorShape != null)
					indicatorShape.setStyle (linkParameter.getValue() != 0.0 ? PaintStyle.ACTIVE : PaintStyle.PLAIN);
				break;
			case 2:
				if (indicatorShape != null)
					indicatorShape.setStyle (linkParameter.getValue() != 0.0 ? PaintStyle.HOVER : PaintStyle.PLAIN);
				break;
			
			case 3:
				if (primaryShape != null)
					applyColor (primaryShape, getDefaultStyle());
				break;
			
			case 4:
				if (secondaryShape != null)
					applyColor (secondaryShape, getSecondaryStyle());
				break;
			
			case 5:
				if (tertiaryShape != null)
					applyColor (tertiaryShape, getTertiaryStyle());
				break;
			}
		}
	
	// subclasses can extend to declare styles for their parts
	protected PaintStyle getDefaultStyle()
		{return (PaintStyle.PLAIN);
		}
	
	protected PaintStyle getSecondaryStyle()
		{return (getDefaultStyle());
		}
	
	protected PaintStyle getTertiaryStyle()
		{return (getDefaultStyle());
		}
		
	// colors a shape from the value of the linked parameter
	
	protected void applyColor (DShape shape, PaintStyle baseStyle)
		{
		if (linkParameter != null)
			{
			// The linked value is truncated to an int before it is mapped to a color.
			Color auxColor = ColorUtil.colorFor ( (int) linkParameter.getValue());
			shape.setStyle (new PaintStyle (baseStyle, auxColor));
			}
		}
	
	// the tile is active when it is of kind 1 or 2 and the linked value is nonzero
	
	public boolean isActive()
	{
	boolean active = false;
	
	if (linkParameter != null)
		active = ( (tileData.getAuxType() == 1) ||
					tileData.getAuxType() == 2) &&
				 	(linkParameter.getValue() != 0.0);
	
	return (active);
	}
	
	// whether the tile's destination page differs from its own page
	
	public boolean isChanged()
		{return (tileData != null && tileData.getDestination() != tileData.getIndex());
		}
		
	// whether the tile is changed but not active
	
	public boolean isPendingChange()
		{return (isChanged() && !isActive());
		}
	
	public boolean needsRefresh()
		{return (isPendingChange());
		}
	
	// whether the tile has a link index
	protected boolean hasLinkIndex()
		{return (tileData != null && !tileData.isBackground() &&
				  tileData.getPassword() != 0);
		}
	
	// whether the tile has a link index that is not marked as unlinked
	protected boolean hasValidLink()
		{return (tileData != null && !tileData.isBackground() &&
				 tileData.getPassword() != 0 && tileData.getPassword() != 0xffff);
		}
	
	// whether the tile's link index is marked as unlinked
	protected boolean hasUnlinkedMark()
		{return (tileData != null && !tileData.isBackground() &&
				 tileData.getPassword() == 0xffff);
		}
	
	public boolean hasParameter()
		{return (mainParameter!= null);
		}
	
	// toggleable only when the main parameter is and the tile is not active
	public boolean isToggleable()
		{if (mainParameter != null && mainParameter.isEditable())
			return (!isActive());
		else
			return (false);
		}
		
	public boolean isDraggable()
		{return (false);
		}

	// whether a linked parameter has been assigned
	public boolean hasLinkedParameter()
		{return (linkParameter!= null);
		}
	
	// methods to ask the user for a link password and for confirmation of a link

	protected int askLinkPassword()
	{
		// Returns -1 when the dialog is cancelled or the entry is not an integer, so -1 cannot be
		// told apart from a typed -1.
		int result = -1;
		String response = (String) JOptionPane.showInputDialog (null,
											Toolbox.getString("TILE_LINK_PSWD"),
											Toolbox.getString("TILE_LINK_PSWD_TITLE"),
											JOptionPane.QUESTION_MESSAGE,
											Toolbox.getIcon ("wrenchQuery.jpg"),
											null, null);
		
		if (response != null)
			{try
				{result = Integer.parseInt (response);
				}
			catch (NumberFormatException ne)
				{}
			}
		
		return (result);
	}
	
	protected boolean confirmLink()
	{
	if (JOptionPane.showConfirmDialog (null, 
			Toolbox.getString("TILE_LINK_CONFIRM"),
			Toolbox.getString("TILE_LINK_CONFIRM_TITLE"),
			JOptionPane.YES_NO_OPTION,
			JOptionPane.QUESTION_MESSAGE,
			Toolbox.getIcon ("wrenchQuery.jpg")) == JOptionPane.YES_OPTION)
		return (true);
	
	return (false);
	}
	
	// turns the operator panel showing the object to the given page
	protected void followLink (DObject object, int index)
	{
	RenderContext context = object.getRenderContext();
	
	if (context instanceof OperatorPanel)
		((OperatorPanel) context).setPageNumber (index);
	}

	////////////////////////////////////////////////////////////////////
	//			tile and subclass behaviors
	////////////////////////////////////////////////////////////////////
	
	// base does nothing
	public void onValueChanged (int newValue)
	{
	}
	
	public OperatorPanel getWorkspace()
	{
	if (viewer instanceof OperatorPanel)
		return ((OperatorPanel) viewer);
	else
		return (null);
	}
	
	/**
	 * Throws NullPointerException when the viewer is not an OperatorPanel.
	 */
	public String getWorkspaceName()
		{return (getWorkspace().getPanelName());
		}
	
	// extract the textual representation of a parameter, including the panel's
	// scaling transformations
	
	public String getParameterText()
		{return (formatValueWith (mainParameter, mainParameter.getValue(), true));
		}
	
	public String getFormattedValue (boolean showUnits)
		{return (formatValueWith (mainParameter, mainParameter.getValue(), showUnits));
		}
	
	public String formatNumber (double value)
		{return (formatValueWith (mainParameter, value, true));
		}
	
	// version of formatValue that uses the current value of the requested parameter
	public String formatParameterValue (Parameter param)
		{return (formatValueWith (param, param.getValue(), true));
		}
	
	// version of formatValue that uses the current value of the requested parameter
	public String formatParameter (Parameter param, boolean showUnits)
		{return (formatValueWith (param, param.getValue(), showUnits));
		}
	
	// formats the value of a parameter. For signed parameters on an operator panel,
	// the panel's scale, offset and label are applied
	public String formatValueWith (Parameter param, double value, boolean showUnits)
		{OperatorPanel workspace = getWorkspace();
		
		// Panel scaling applies only to signed parameters shown on an operator panel; otherwise
		// the parameter formats itself.
		if (param.info.kind.isSigned() && workspace != null)
			{
			String asText = param.labelFor (value);
			
			// Text from textFor, such as an enumeration name, is shown as is and never gets units.
			if (asText == null)
				{
				// NaN is never scaled; it shows as "NaN" for a floating-point transfer and as an
				// empty string otherwise, both without units.
				if (Double.isNaN(value))
					{
					if (param.info.range.isFloatingPoint())
						{
						asText = "NaN";
						showUnits = false;
						}
					else
						{
						asText = "";
						showUnits = false;
						}
					}
				else
					{
					// For example with scale 2 and offset 10, a raw 3.5 displays as 17.
					double scaledValue = (value * workspace.getParameterScale(param)) + workspace.getParameterOffset(param);
					asText = param.getFormat().format (scaledValue);
					}
				}
			else
				showUnits = false;
			
			if (showUnits)
				asText = ((asText == null) ? "" : (asText + " ")) + getUnits (param);
			
			return (asText);
			}
		else
			return (param.formatValue (value, showUnits, true));
		}
	
	public double parseValue (String text) throws ParseException
		{OperatorPanel workspace = getWorkspace();
		
		if (mainParameter.info.kind.isSigned() && workspace != null)
			{
			// Inverse of formatValueWith: 17 with scale 2 and offset 10 gives back 3.5; a zero
			// scale yields infinity or NaN.
			double interceptValue = mainParameter.getFormat().parse (text).doubleValue();
		
			// reverse the scaling, convert back to normal units
			interceptValue -= workspace.getParameterOffset(mainParameter);
			interceptValue /= workspace.getParameterScale(mainParameter);
			return (interceptValue);
			}
		else
			return (mainParameter.parseValue (text));
		}
	
	// utility method to extract just the units. Returns the panel's label for a signed parameter.
		
	public String getUnits (Parameter param)
		{OperatorPanel workspace = getWorkspace();
		
		if (param.info.kind.isSigned() && workspace != null)
			return (workspace.getParameterLabel (param));
		else
			return (param.getUnit());
		}
		
	// on these events, refresh our shapes and ask the viewer to update us
	
	@Override
	public boolean handleEvent (DeviceEvent event)
	{
	boolean handled = true;
	
	// Both groups of event types get the same handling; any other type is reported unhandled so it
	// can go elsewhere.
	switch (event.getType())
		{case 14:
		case 15:
			refreshShapes();
			// The viewer is null until the tile has been rendered once.
			if (viewer != null)
				viewer.onTileChanged(this);
			break;
			
		case 20:
		case 30:
		case 37:
			refreshShapes();
			if (viewer != null)
				viewer.onTileChanged(this);
			break;
		
		default:
			handled = false;
			break;
		}
	return (handled);
	}
	
	@Override
	public EventType2 getEventType()
		{return (DeviceEvent.dispatcher);
		}
	
	@Override
	public String toString()
		{return ("Panel Tile");
		}
	
	public String describe2()
		{StringBuffer reply = new StringBuffer();
		reply.append(toString());
		reply.append ("\n");
		reply.append (tileData.getName());
		return (reply.toString());
		}
	
	// generic behaviors: status
	
	@Override
	public void onMouseOver (Point2D p, MouseEvent e, DObject object)
		{if (Capabilities.isFullAccess())
			object.setStatus (this.toString());
		else
			onMouseExit (object);
		}
	
	@Override
	public void onMouseExit (DObject object)
		{
		object.setStatus ("");
		object.setOverlay (null);
		object.setCursor (null);
		}
	
	// tiles only respond in full-access mode
	@Override
	public Interactor hitTest (double x, double y)
		{return (Capabilities.isFullAccess() ? this : null);
		}
	
	@Override
	public int getFlags()
		{return (Capabilities.isFullAccess() ? 2 : 0);
		}
	
	@Override
	public Transferable createTransferable()
		{return (Capabilities.isFullAccess() ? this : null);
		}
	
	////////////////////////////////////////////////////////////////////
	//		behavior to support drop of some objects onto some
	//			tile types
	////////////////////////////////////////////////////////////////////
	
	// the base tile accepts no drops
	
	public boolean acceptsDrop (DropTargetEvent event)
		{
		return (false);
		}
	
	// handle a drag-over event. The base class passes it to the panel to reject
	
	public void handleDragOver (OperatorPanel viewer, DropTargetDragEvent dt)
		{
		viewer.onDragRejected (dt);
		}
	
	// handle a drop. The base class passes it to the panel to reject
	
	public void handleDrop (OperatorPanel viewer, DropTargetDropEvent event)
		{
		viewer.onDropRejected (event);
		}
	
	// refinement methods for drop operations that can be called from within
	// when trying to drop specific object types
	protected Parameter findDroppedParameter (DropTargetEvent event)
		{Interactor item = DragController.findDropItem (event, dropFlavors);
		
		if (item instanceof Parameter)
			{
			Parameter target = (Parameter) item;
			
			if (isLinkable(target))
				return (target);
			}
		else if (item instanceof PanelTile)
			{
			PanelTile aux = (PanelTile) item;
			
			if (aux.mainParameter != null && isLinkable(aux.mainParameter))
				return (aux.mainParameter);
			}
		
		return (null);
		}
	
	/**
	 * Only boolean or multi-state parameters on the same device as the tile can be linked.
	 */
	public boolean isCompatible (Parameter dropTarget)
		{return (dropTarget.device == tileData.getDevice() &&
				(dropTarget.info.kind == ParamType.BOOLEAN ||
				 dropTarget.info.kind == ParamType.COLOR));
		}
	
	// override for special cases
	public boolean isLinkable (Parameter dropTarget)
		{return (isCompatible(dropTarget));
		}
	
	public Symbol getFrameShapes()
		{return (frameShapes);
		}
	
	////////////////////////////////////////////////////////////////////
	//			visual highlighting methods
	////////////////////////////////////////////////////////////////////
	
	public static final Color cyan = new Color (0xbbff);
	public static final Color lightGray = new Color (0xe0e0e0);
	public static final Color gold = new Color (0xffd000);
	public static final Color paleGray = new Color (0xf0f0f0);
	public static final Color faintGray = new Color (0xf8f8f8);
	public static final Color alertColor = new Color (0xff1010);
	public static final Color highlightColor = new Color (0xffd000);

	public static final FontStyle titleStyle = new FontStyle (Color.black, new Font ("sansserif", Font.BOLD, 20));
	public static final FontStyle labelStyle = new FontStyle (Color.black, new Font ("sansserif", Font.BOLD, 14));
	public static final PaintStyle plainStyle = new PaintStyle (Palette.TRANSPARENT_WHITE, Palette.TRANSPARENT_WHITE, PaintStyle.FILL_ONLY);
	public static final PaintStyle activeStyle = new PaintStyle (lightGray, lightGray, PaintStyle.FILL_ONLY);
	public static final PaintStyle inactiveStyle = new PaintStyle (gold, gold, PaintStyle.FILL_ONLY);
	public static final PaintStyle hoverStyle = new PaintStyle (paleGray, paleGray, PaintStyle.FILL_ONLY);
	public static final PaintStyle borderStyle = new PaintStyle (faintGray, faintGray, PaintStyle.FILL_ONLY);
	public static final PaintStyle highlightStyle = new PaintStyle (Palette.TRANSPARENT_WHITE, highlightColor, PaintStyle.OUTLINE_NORMAL);
	public static final PaintStyle alertStyle = new PaintStyle (Palette.TRANSPARENT_WHITE, alertColor, PaintStyle.OUTLINE_HEAVY);
	
	// the tile frame, drawn in two parts
	public static final DShape topFrame = new DShape ("M 5 30 L 187 30 L 187 10 Q 187 5 182 5 L 10 5 Q 5 5 5 10 Z", borderStyle);
	public static final DShape bottomFrame = new DShape ("M 5 30 L 5 230 Q 5 235 10 235 L 182 235 Q 187 235 187 230 L 187 30 Z", borderStyle);
	public static final DShape highlightOutline = new DShape ("S 2 2 188 236 14 14", highlightStyle);
	public static final DShape alertOutline = new DShape ("S 2 2 188 236 14 14", alertStyle);

	/**
	 * Set in the static block below, after tileFlavor exists; the order of these static
	 * initializers matters.
	 */
	protected static DataFlavor flavors[];
	
	// a clipboard item representation
	public static DataFlavor tileFlavor = new DataFlavor (PanelTile.class, null);
		
	public static final Symbol frameShapes = new ShapeArray (new Shape2[] {topFrame, bottomFrame});

	static
		{flavors = new DataFlavor[] {tileFlavor, DataFlavor.stringFlavor, DataFlavor.getTextPlainUnicodeFlavor()};
		
		// an honest human readable title
		tileFlavor.setHumanPresentableName (Toolbox.getString("PARAMETER_TILE_FLAVOR"));
		}
	
	// need to comprehend the Transferable interface in order to be drag-and-droppable
	
	@Override
	public final DataFlavor[] getTransferDataFlavors()
		{return (flavors);
		}
	
	@Override
	public final boolean isDataFlavorSupported (DataFlavor flavor)
		{
		if (flavor.equals(tileFlavor))
			return (true);
		
		// the string flavor
		if (flavor.equals (DataFlavor.stringFlavor))
			return (true);
	
		// the data is a unicode stream of the string representation
		if (flavor.equals(DataFlavor.getTextPlainUnicodeFlavor()))
			return (true);
		
		return (false);
		}
	
	// we want to extend and provide for a plain string view
	
	@Override
	public final Object getTransferData (DataFlavor flavor)

	throws UnsupportedFlavorException
		
		{if (flavor.equals (tileFlavor))
			return (this);
		else if (flavor.equals (DataFlavor.stringFlavor))
			return (this.toString());
		else if (flavor.equals (DataFlavor.getTextPlainUnicodeFlavor()))
			{
			try
				{return (new ByteArrayInputStream (toString().getBytes ("Unicode")));
				}
			catch (Exception e)
				{Toolbox.logException(e);
				throw new UnsupportedFlavorException (flavor);
				}
			}
		else
			throw new UnsupportedFlavorException (flavor);
		}

	// method to set a new destination page
	
	public void linkToPage (int page)
	{
	 UserData userData = tileData.getDevice().getUserData();
	
	 // Every edit below replaces the record: remove it, store a new one with one field changed,
	 // commit, then fire event 33 so panels reload.
	 userData.removeTile(tileData);
	 // The stored destination becomes the new page while the tile's own page is kept, so
	 // isChanged then reports true.
	 userData.addTile (tileData.getType(), tileData.getIndex(), 
	 		tileData.getX(), tileData.getY(),
	 		tileData.getRenderer(), tileData.getParmId(), page,
	 		tileData.getPassword(), tileData.getAuxType(), tileData.getAuxId());
	 userData.commit();
	 userData.fireEvent (new DeviceEvent (userData, 33));
	}
	
	// method to point the destination back at the tile's own page
	
	public void unlink()
	{
	 UserData userData = tileData.getDevice().getUserData();
		
	userData.removeTile(tileData);
	userData.addTile (tileData.getType(), tileData.getIndex(), 
		tileData.getX(), tileData.getY(),
		tileData.getRenderer(), tileData.getParmId(),
		tileData.getIndex(),
		tileData.getPassword(), tileData.getAuxType(), tileData.getAuxId());
	userData.commit();
	userData.fireEvent (new DeviceEvent (userData, 33));
	}
	
	// method to mark the tile's link index as unlinked (0xffff)
	
	public void markUnlinked()
	{
	 UserData userData = tileData.getDevice().getUserData();
		
	userData.removeTile(tileData);
	userData.addTile (tileData.getType(), tileData.getIndex(), 
		tileData.getX(), tileData.getY(),
		tileData.getRenderer(), tileData.getParmId(), tileData.getDestination(), 
		0xffff, tileData.getAuxType(), tileData.getAuxId());
	userData.commit();
	userData.fireEvent (new DeviceEvent (userData, 33));
	}
	
	// method to change the link index field
	public void setState (int state)
	{
	UserData userData = tileData.getDevice().getUserData();
	
	userData.removeTile(tileData);
	userData.addTile (tileData.getType(), tileData.getIndex(), 
		tileData.getX(), tileData.getY(),
		tileData.getRenderer(), tileData.getParmId(), 
		tileData.getDestination(), 
		state, tileData.getAuxType(), tileData.getAuxId());
	userData.commit();
	userData.fireEvent (new DeviceEvent (userData, 33));
	}
	
	// method to store the tile with type 8
	public void removeDevice()
	{
	UserData userData = tileData.getDevice().getUserData();
	
	userData.removeTile(tileData);
	// Only the type is forced to 8, which createTile maps to a PanelLinkTile without its flag.
	userData.addTile (8, tileData.getIndex(), 
		tileData.getX(), tileData.getY(),
		tileData.getRenderer(), tileData.getParmId(), 
		tileData.getDestination(), tileData.getPassword(),
		tileData.getAuxType(), tileData.getAuxId());
	userData.commit();
	userData.fireEvent (new DeviceEvent (userData, 33));
	}
	
	// method to clear the parameter index
	public void removeParameter()
	{
	UserData userData = tileData.getDevice().getUserData();
	
	userData.removeTile(tileData);
	userData.addTile (tileData.getType(), tileData.getIndex(), 
		tileData.getX(), tileData.getY(),
		tileData.getRenderer(), 0, 
		tileData.getDestination(), 
		tileData.getPassword(), tileData.getAuxType(), tileData.getAuxId());
	userData.commit();
	userData.fireEvent (new DeviceEvent (userData, 33));
	}
	
	// method to clear the link index
	public void clearState()
	{
	UserData userData = tileData.getDevice().getUserData();
	
	userData.removeTile(tileData);
	userData.addTile (tileData.getType(), tileData.getIndex(), 
		tileData.getX(), tileData.getY(),
		tileData.getRenderer(), tileData.getParmId(), 
		tileData.getDestination(), 
		0, tileData.getAuxType(), tileData.getAuxId());
	userData.commit();
	userData.fireEvent (new DeviceEvent (userData, 33));
	}
	
	// method to clear the kind and the link parameter index
	public void removeAux()
	{
	UserData userData = tileData.getDevice().getUserData();
	
	userData.removeTile(tileData);
	userData.addTile (tileData.getType(), tileData.getIndex(), 
		tileData.getX(), tileData.getY(),
		tileData.getRenderer(), tileData.getParmId(), 
		tileData.getDestination(), 
		tileData.getPassword(), 0, 0);
	userData.commit();
	userData.fireEvent (new DeviceEvent (userData, 33));
	}
	
	// method to set the kind and the link parameter index
	public void setAux (int auxType, int auxId)
	{
	UserData userData = tileData.getDevice().getUserData();
	
	userData.removeTile(tileData);
	userData.addTile (tileData.getType(), tileData.getIndex(), 
		tileData.getX(), tileData.getY(),
		tileData.getRenderer(), tileData.getParmId(), 
		tileData.getDestination(), 
		tileData.getPassword(), auxType, auxId);
	userData.commit();
	userData.fireEvent (new DeviceEvent (userData, 33));
	}
	
	// method to bind the tile to a parameter, moving it to that parameter's device
	public void linkParameter (Parameter linkTarget)
	{
	try
		{
		// A license failure is rethrown unchecked through sneakyThrow, so callers see the
		// exception undeclared.
		if (!linkTarget.device.isGroupLicensed())
			throw new Exception (Toolbox.getString("ERR_NO_PANEL_CAPABILITY"));
		// getWorkspace may be null here, which becomes a NullPointerException also rethrown.
		if (getWorkspace().canEditDevice (linkTarget.device))
			{
			UserData hostData = tileData.getDevice().getUserData();
			UserData targetData = linkTarget.device.getUserData();
			
			// remove the tile from the old device's data when it moves to another device
			
			if (targetData != hostData)
				{
				hostData.removeTile(tileData);
				hostData.commit();
				hostData.fireEvent (new DeviceEvent (hostData, 33));
				}
			
			// Removing from the target too keeps a same-device link from leaving a duplicate
			// record.
			targetData.removeTile(tileData);
			targetData.addTile (tileData.getType(), tileData.getIndex(), 
				tileData.getX(), tileData.getY(),
				tileData.getRenderer(), linkTarget.id, tileData.getDestination(),
				tileData.getPassword(), tileData.getAuxType(), tileData.getAuxId());
			targetData.commit();
			targetData.fireEvent (new DeviceEvent (targetData, 33));
			}
		}
	catch (Throwable thrown)
		{throw sneakyThrow (thrown);
		}
	}
	
	// method to specify a different control parameter for the tile
	public void assignParameter (Parameter newTarget)
	{UserData hostData = tileData.getDevice().getUserData();
	
	hostData.removeTile(tileData);
	hostData.addTile (tileData.getType(), tileData.getIndex(), 
		tileData.getX(), tileData.getY(),
		tileData.getRenderer(), newTarget.id, tileData.getDestination(),
		tileData.getPassword(), tileData.getAuxType(), tileData.getAuxId());
	hostData.commit();
	hostData.fireEvent (new DeviceEvent (hostData, 33));
	}
	
	// method to store the tile as type 1 on the main parameter's device
	public void linkDevice (Device linkTarget)
	{
	try
		{
		if (!linkTarget.isGroupLicensed())
			throw new Exception (Toolbox.getString("ERR_NO_PANEL_CAPABILITY"));
		// Permission and the destination are taken from the main parameter's device, not from
		// linkTarget; linkTarget is only license-checked.
		if (getWorkspace().canEditDevice (mainParameter.device))
			{
			UserData hostData = tileData.getDevice().getUserData();
			UserData targetData = mainParameter.device.getUserData();
			
			// remove the tile from the old device's data when it moves to another device
			
			if (targetData != hostData)
				{
				hostData.removeTile(tileData);
				hostData.commit();
				hostData.fireEvent (new DeviceEvent (hostData, 33));
				}
			
			targetData.removeTile(tileData);
			// The stored type is forced to 1, which createTile maps to a DeviceTile.
			targetData.addTile (1, tileData.getIndex(), 
				tileData.getX(), tileData.getY(),
				tileData.getRenderer(), mainParameter.id, tileData.getDestination(),
				tileData.getPassword(), tileData.getAuxType(), tileData.getAuxId());
			
			targetData.commit();
			targetData.fireEvent (new DeviceEvent (targetData, 33));
			}
		}
	catch (Throwable thrown)
		{throw sneakyThrow (thrown);
		}
	}
	
	// labels for the aux options, using the labels of each tile type
	
	public String getAuxLabel(int code)
	{
	switch (code)
		{
		case 3:
			return (getBodyLabel() + Toolbox.getString("PANEL_TILE_AUX_COLOR"));
		case 4:
			return (getOuterLabel() + Toolbox.getString("PANEL_TILE_AUX_COLOR"));
		case 5:
			return (getInnerLabel() + Toolbox.getString("PANEL_TILE_AUX_COLOR"));
		case 1:
			return (Toolbox.getString("PANEL_TILE_AUX_HIDE"));
		case 2:
			return (Toolbox.getString("PANEL_TILE_AUX_DISABLE"));
		case 9:
			return (Toolbox.getString("PANEL_TILE_AUX_REPLACE"));
		}
	
	// Codes not listed, such as 0, show as "???".
	return ("???");
	}
	
	protected String getBodyLabel()
		{return (Toolbox.getString("PANEL_TILE_AUX_BODY"));
		}
	
	protected boolean supportsAuxOption()
		{return (false);
		}
	
	protected String getOuterLabel()
		{return ("Outer");
		}
	
	protected boolean supportsReplace()
		{return (false);
		}
	
	protected String getInnerLabel()
		{return ("Inner");
		}
	
	public boolean promptAux (OperatorPanel viewer, Parameter toBind)
		{
		return (promptAuxOption (viewer, toBind, false));
		}
		
	/* Lets the user choose how a parameter is bound as the tile's aux parameter: hide or disable for
	a boolean, a color for a multi-state parameter, or a replacement of the main parameter.
	*/
		
	public boolean promptAuxOption (OperatorPanel viewer, Parameter toBind, boolean supportsReplace)
		{
		Vector choices = new Vector();
		
		// aux choices are only offered when no parameter is linked yet
		
		if (!hasLinkedParameter())
			{
			if (toBind.info.kind == ParamType.BOOLEAN)
				{
				choices.add (new AuxChoice (this, 1));
				choices.add (new AuxChoice (this, 2));
				}
			else if (toBind.info.kind == ParamType.COLOR)
				{
				choices.add (new AuxChoice (this, 3));
				
				if (supportsAuxOption())
					choices.add (new AuxChoice (this, 4));
				// Code 5 is gated by supportsReplace, the method, while code 9 is gated by the
				// argument of the same name.
				if (supportsReplace())
					choices.add (new AuxChoice (this, 5));
				}
			}
		
		if (supportsReplace)
			choices.add (new AuxChoice (this, 9));
		
		// With nothing to choose no dialog appears and the call reports false.
		if (choices.isEmpty())
			return (false);
		
		JComboBox selector = new JComboBox (choices);
		int response = JOptionPane.showConfirmDialog (viewer.getFrame(), selector,
				Toolbox.getString("TITLE_PANEL_TILE_AUX"),
				JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.QUESTION_MESSAGE,
				Toolbox.getIcon ("wrenchQuery.jpg"));
		
		if (response == JOptionPane.OK_OPTION)
			{
			AuxChoice choice = (AuxChoice) selector.getSelectedItem();
		
			if (choice != null)
				{
				try
					{if (choice.code == 9)
						assignParameter (toBind);
					else
						setAux (choice.code, toBind.id);
					
					return (true);
					}
				catch (Exception e)
					{Toolbox.logException (e);
					}
				}
			}
		
		return (false);
		}
	
	// rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow (Throwable thrown) throws T
		{throw (T) thrown;
		}
		
	}
