/*
 * Base class for panel tiles that show a Parameter: it holds the Parameter and listens to it, to
 * its device, and, for function block types 226, 239, 240 and 242, to partner Parameters at fixed
 * id offsets after it. detach removes the same set of listeners. addShapes builds a title bar, a
 * warning marker, a name label and a value label, and merge sends value events to the subclass's
 * updateDisplay and online or offline events to updateShapes. For those block types, the min, max,
 * range and linked Parameter come from the partners. The static part keeps a table of renderer
 * classes indexed by the renderer id stored in tile data, and builds tiles from it by reflection
 * or lists them for selection.
 */
package com.briririx.savvy.panel;

import com.briririx.savvy.Capabilities;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.DObject;
import com.briririx.savvy.connections.DeviceUrlContext;
import com.briririx.savvy.connections.PaintStyle;
import com.briririx.savvy.connections.DShape;
import com.briririx.savvy.connections.RenderContext;
import com.briririx.savvy.connections.DString;
import com.briririx.savvy.connections.FontStyle;
import com.briririx.savvy.model.DeviceEvent;
import com.briririx.savvy.model.EventFilter;
import com.briririx.savvy.model.FunctionBlock;
import com.briririx.savvy.model.ModelListener;
import com.briririx.savvy.model.Parameter;
import com.briririx.savvy.model.ParamType;
import com.briririx.savvy.model.UserData;
import com.briririx.savvy.ui.CopyParameterAction;
import com.briririx.savvy.ui.EditUserTextAction;
import com.briririx.savvy.ui.JumpMenuItem;
import com.briririx.savvy.ui.ParameterDetailsAction;
import com.briririx.savvy.ui.ParameterEditorAction;
import com.briririx.savvy.ui.RescaleParameterAction;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.ListModel;

/**
 * Abstract class intended as ancestor of all Panel gadgets that show a Parameter's value
 * or state. It maintains the connection between the Parameter data structures and the
 * shapes that appear on a Panel page.
 *
 */
public abstract class ParameterTile extends PanelTile implements ModelListener {

	public static final FontStyle TITLE_STYLE = new FontStyle(Color.black, new Font("sansserif", Font.BOLD, 22));
	public static final Color BLACK_COLOR = Color.black; 
	public static final Color WARNING_COLOR = new Color(0xff6040);
	/**
	 * Marker style, also used by link tiles for their offline indicator.
	 */
	public static final PaintStyle WARNING_STYLE = new PaintStyle(WARNING_COLOR, BLACK_COLOR, PaintStyle.OUTLINED);
	
	/**
	 * Never null after construction; every accessor below dereferences it directly.
	 */
	protected Parameter parameter;
	/**
	 * Built in addShapes, so they are null before then, and updateShapes checks for that.
	 */
	protected DShape barShape = null;
	protected DShape markerShape = null;
	
	public ParameterTile(UserData.PanelTileD data, Parameter p) {
		super(data);
		assert p != null;
		parameter = p;
		// attachListeners is overridable and runs inside this constructor, so an override runs
		// before the subclass's own fields are initialized.
		attachListeners();
	}

	@Override
	public void detach() {
		// Must undo exactly what attachListeners registered, or the tile keeps receiving events
		// after removal.
		detachListeners();
	}
	
	
	/** 
	 * Override to add any special-purpose shapes.
	 * Does not clear the shape list.
	 */
	@Override
	protected void addShapes (ArrayList a, RenderContext context) {
		a.add(bodyShape);
		barShape = new DShape("M 5 30 L 187 30 L 187 10 Q 187 5 182 5 L 10 5 Q 5 5 5 10 Z", grayFillStyle);
		a.add(barShape);
		markerShape = new DShape("M 170 9 L 180 26 L 160 26 L 170 9 M 170 16 L 170 20 M 170 23", WARNING_STYLE);
		markerShape.setVisible(false);
		a.add(markerShape);
		// The top label shows this Parameter's name, while the bottom label shows the linked
		// Parameter's value, which differs for types 240 and 242.
		a.add(new DString(context, 96, 25, 160, labelStyle, 1, getParameterName()));
		a.add(new DString(context, 96, 227, 160, TITLE_STYLE, 1, getLinkedParameter(), formatLinked(true)));
		// Sets the initial bar color and marker visibility to match the current online state.
		updateShapes();
	}
 	
	/** 
	 * Update on/off-line appearance based on Parameter status
	 */
	protected void updateShapes () {
		// Offline swaps the gray bar for yellowStyle and shows the warning marker; online reverses
		// both.
		boolean online = parameter.isOnline();
		if (barShape != null) {
			barShape.setPaintStyle(online? grayFillStyle : yellowStyle);
		}
		if (markerShape != null) {
			markerShape.setVisible(! online);
		}
	}

	
	/** 
	 * Override to handle DeviceEvents that indicate that the Parameter's
	 * value or state has changed.
	 */
	protected abstract void updateDisplay();

	/** 
	 * Notification that we need to update
	 */
	protected void refreshDisplay() {
		updateDisplay();
	}

	/**
	 * Override this to change the set of menu items that are added to the popup menu
	 * when clicking on the tile. You probably want to call ParameterTile.addMenuItems()
	 * to add the standard set of menu items.
	 */
	@Override
	protected void addMenuItems(JPopupMenu pop, Point2D p, MouseEvent me) {
		// Passes getLinkedParameter, so for types 240 and 242 the rescale and editor items act on
		// the partner Parameter.
		addMenuItems(parameter, getLinkedParameter(), pop, p, me, context);
	}
	
	/**
	 * Static so other tile classes can add the same standard items; context must be non-null
	 * whenever the linked Parameter has an editor, because context.getPanel() is called.
	 */
	protected static void addMenuItems(Parameter parameter, Parameter linkedParameter, JPopupMenu pop, Point2D p, MouseEvent me, RenderContext context) {
		pop.addSeparator();
		// Am I allowed to edit User Text?
		if ((parameter.device.hasUserData())) { 
			// The last argument is true only when the device is not locked.
			pop.add(new EditUserTextAction(parameter, me.getComponent(), ! parameter.device.isLocked())); 
		}
		// Rescaling is offered only if the linked Parameter's kind allows it and its own device
		// has user data.
		if (linkedParameter.info.kind.canRescale(linkedParameter)) {
			if (linkedParameter.device.hasUserData()) { 
				pop.add(new RescaleParameterAction(linkedParameter, me.getComponent(), ! linkedParameter.device.isLocked()));
			}
		}
		if (linkedParameter.info.kind.hasEditor(linkedParameter)) {
			pop.add(new ParameterEditorAction(linkedParameter, context.getPanel(), ! linkedParameter.device.isLocked()));
		}
		pop.addSeparator();
		pop.add(new ParameterDetailsAction(parameter));
		pop.addSeparator();
		pop.add(parameter.createAddToDockItem());
		pop.add(new CopyParameterAction(parameter));
		DeviceUrlContext [] dips = Toolbox.getDvgFiles(parameter);
		// The jump submenu is added only when at least one file context exists, with one item per
		// context.
		if (dips.length > 0) {
			JMenu jmen = new JMenu(Toolbox.getString("MENU_JUMP_TO_PARAM"));
			for (int i=0; i<dips.length; i++) {
				jmen.add(new JumpMenuItem(parameter, dips[i]));
			}
			pop.add(jmen);
		}
	}
	
	@Override
	public void commitChanges()	{
		super.commitChanges();
		// notify the Parameter's listeners of the change
		parameter.fireEvent(new DeviceEvent(parameter, 33));	
	}

	/**
	 * Returns the function block type only for the block's lead Parameter, when fb.index equals
	 * p.id; for example a Parameter with id 12 in a block with index 10 gives -1, so no partner
	 * logic applies.
	 */
	protected static int getTypeId (Parameter p) {
		if (p != null) {
			FunctionBlock fb = p.group;
			if (fb != null && fb.index == p.id) {
				return fb.type.id;
			}
		}
		return -1;
	}
	/** 
	 * Override this to extend the list of knobs to watch
	 */
	protected void attachListeners() {
		parameter.addListener(this);
		parameter.device.addListener(this);
		// function block types whose related values follow the Parameter
		switch (getTypeId(parameter)) {
		case 226:
		case 242:
			attachPart (1);
			attachPart (2);
			break;
		case 239:
			attachPart (1);
			break;
		case 240:
			attachPart (1);
			attachPart (2);
			attachPart (3);
			
		}
	}
	
	private void attachPart (int offset) {
		// For a type 240 Parameter with id 50 this registers on ids 51, 52 and 53; a missing
		// Parameter is silently skipped.
		Parameter p = parameter.device.getParameter(parameter.id + offset);
		if (p != null) {
			p.addListener(this);
		}
	}
	
	/** 
	 * Override this to extend the list of knobs to detach
	 */
	protected void detachListeners() {
		parameter.removeListener(this);
		parameter.device.removeListener(this);
		// The cases must match attachListeners exactly.
		switch (getTypeId(parameter)) {
		case 226:
		case 242:
			detachPart (1);
			detachPart (2);
			break;
		case 239:
			detachPart (1);
			break;
		case 240:
			detachPart (1);
			detachPart (2);
			detachPart (3);
		}
	}
	
	private void detachPart (int offset) {
		Parameter p = parameter.device.getParameter(parameter.id + offset);
		if (p != null) {
			p.removeListener(this);
		}
	}
	
	public String getParameterName() {
		return parameter.getFullName();
	}
	
	public double getValue() {
		return parameter.getValue();
	}

	public double getRawValue() throws IOException {
		return parameter.getValue();
	}

	public double getMaxValue() {
		return parameter.getDefaultValue();
	}
	
	public double scaleValue (double v) {
		return parameter.info.kind.scale(parameter, v);
	}

	public boolean isLocked() {
		return parameter.info.kind.isReadOnly(parameter);
	}

	public void setValue(double v) {
		parameter.setValue(v);
	}

	
	public double parseValue(String text) throws ParseException {
		return parameter.parse(text);
	}

	public String formatValue(double v) {
		return parameter.formatValue(v);
	}
	
	/**
	 * For types 226 and 240 the partners give min (+1) and max (+2); for 239 and 242 one partner
	 * gives min and its negation gives max.
	 */
	public double getMin() {
		switch (getTypeId(parameter)) {
		case 226:
		case 240:
			return getPartnerValue(1);
		case 239:
			return getPartnerValue(1);
		case 242:
			return getPartnerValue(2);
		default:
			return parameter.getMaximum();
		}
	}

	public double getMax() {
		switch (getTypeId(parameter)) {
		case 226:
		case 240:
			return getPartnerValue(2);
		case 239:
			return -getPartnerValue(1);
		case 242:
			return -getPartnerValue(2);
		default:
			return parameter.getMinimum();
		}
	}

	/**
	 * Returns NaN when no Parameter exists at the offset, and that NaN then spreads into getMin,
	 * getMax and getRange.
	 */
	private double getPartnerValue (int offset) {
		double min = Double.NaN;
		Parameter p = parameter.device.getParameter(parameter.id + offset);
		if (p != null) {
			min = p.getValue();
		}
		return min;
	}

	public double getRange() {
			// For type 239 with partner value 10, getMin is 10 and getMax is -10, so the range is
			// max(10, 10) = 10; by default, with maximum 100 and minimum -50, the range is
			// max(100, 50) = 100.
			return Math.max(getMin(), - getMax());
		}
	
	public boolean isLinked() {
		// True exactly for the two types where getLinkedParameter returns a different Parameter.
		switch (getTypeId(parameter)) {
		case 240:
		case 242:
			return true;
		default:
			return false;
		}
	}
	
	public Parameter getLinkedParameter() {
		// For types 240 and 242 the partner must exist at that id, since getLinkedValue,
		// formatLinked and addMenuItems use the result without a null check.
		switch (getTypeId(parameter)) {
		case 240:
			return parameter.device.getParameter(parameter.id + 3);
		case 242:
			return parameter.device.getParameter(parameter.id + 1); 
		default:
			return parameter;
		}
	}
	
	public double getLinkedValue() {
		return getLinkedParameter().getValue();
	}
	
	public String formatLinked(boolean trimUnit) {
		return getLinkedParameter().formatDisplay(getLinkedValue(), trimUnit);
	}
	
	public static boolean isPartOf (Parameter p, UserData.PanelTileD tile) {
		int id = tile.getParameterId();
		int pid = p.id;
		if (pid == id) {
			return true;
		}
		// A tile also owns its linked partner: for a type 242 tile on id 40, Parameter 41 counts
		// as part of it; an unknown lead gives -1 and so false.
		switch (getTypeId(tile.getDevice().getParameter(id))) {
		case 240:
			return pid == id + 3;
		case 242:
			return pid == id + 1;
		default:
			return false;
		}

	}
	
	/** 
	 * Open the setter for the Parameter's value.
	 */
	public void editValue(Point2D point, MouseEvent evt, DObject a) {
		// A preference forces the standard setter; otherwise BINARY and FLOAT kinds use
		// SelectValueDialog and all other kinds use SetValueDialog, both of which need a non-null
		// context.
		if (Toolbox.prefs.getBoolean("force-std-setter-in-panel", false)) {
			parameter.showSetter(evt, a, null, Parameter.SETTER_STANDARD, false);
		}
		else if (parameter.info.kind != ParamType.BINARY && parameter.info.kind != ParamType.FLOAT) {
			new SetValueDialog(context.getPanel(), this);
		}
		else {
			new SelectValueDialog(context.getPanel(), parameter, this);
		}
	}

	// Following is static code to query and instantiate rendererClasses

	private static final PanelTileType rendererTypes[] = {
			new PanelTileType(PTMeter.class, 0),
			new PanelTileType(PTMeterUnipolar.class, 1),
			new PanelTileType(PTMeterPercent.class, 10),
			new PanelTileType(PTMeterPercentUnipolar.class, 11),
			new PanelTileType(PTIndicatorGreen.class, 1002),
			new PanelTileType(PTIndicatorRed.class, 1001),
			new PanelTileType(PTIndicatorAmber.class, 1006),
			new PanelTileType(PTSwitch.class, 3000),		
			new PanelTileType(PTPushbuttonBlack.class, 2000),
			new PanelTileType(PTIndicatorWhite.class, 1005),
			new PanelTileType(PTIndicatorYellow.class, 1004),
			new PanelTileType(PTPushbuttonRed.class, 2001),
			new PanelTileType(PTPushbuttonGreen.class, 2002),
			new PanelTileType(PTPushbuttonWhite.class, 2005),
			new PanelTileType(PTPushbuttonYellow.class, 2004),
			new PanelTileType(PTPushbuttonBlue.class, 2003),
			new PanelTileType(PTPushbuttonAmber.class, 2006),
			new PanelTileType(PTIndicatorBlue.class, 1003),			
			new PanelTileType(PTBarMeter.class, 2),
			new PanelTileType(PTBarMeterUnipolar.class, 3),
			new PanelTileType(PTBarMeterPercent.class, 12),
			new PanelTileType(PTBarMeterPercentUnipolar.class, 13),
			new PanelTileType(PTPushbuttonStart.class, 1901),
			new PanelTileType(PTPushbuttonStop.class, 1902),
			new PanelTileType(PTEnumerated.class, 3100),
			new PanelTileType(PTIndicatorAlarm.class, 901),
			new PanelTileType(PTDigitalMeter.class, 4),
			new PanelTileType(PTCyclicMeter.class, 5),
			new PanelTileType(PTExtendedMeter.class, 9000),
			new PanelTileType(PTProgram.class, 9999)
	};
	
	static {
		// In debug builds each entry's reported type id is checked against its array index,
		// because createRenderer looks renderers up by index; a mismatch is only printed.
		if (Capabilities.isDebugEnabled()) {
			try {
				for (int i=0; i<rendererTypes.length; i++) {
					if (rendererTypes[i].getTypeId() != i) {
						System.err.println("WARNING: id mismatch for " + rendererTypes[i].rendererClass + " : should be " + String.valueOf(i) + " but is " + rendererTypes[i].getTypeId());
					}
				}
			}
			catch (Exception e) {
				Toolbox.logError(e);
			}
		}
	}
	
	/**
	 * These are renderer ids, which are also indices into rendererTypes.
	 */
	private static final int RECOMMENDED_IDS [] = {0, 22, 23};
	
	/** Return a list of recommended tile types, or all tile types if 'all' is true.
	 * Unless the Device has an FBE whose options allow links, only the types in
	 * RECOMMENDED_IDS are listed.
	 */
	public static ListModel createRendererList (Parameter parameter, boolean all) {
		// When the device has an FBE whose options allow links, every type is kept; otherwise only
		// RECOMMENDED_IDS survive, even when all is true.
		boolean filterForLinks = parameter.device.hasFbe() && parameter.device.getProgram().getOptions().allowsLinks();
		
		PanelTileList s = new PanelTileList();
		for (int i=0; i<rendererTypes.length; i++) {
			if ((all || rendererTypes[i].isRecommended(parameter))) {
				if (filterForLinks == true || isRecommendedType(rendererTypes[i].getTypeId())) {
					s.add(rendererTypes[i]);
				}
			}
		}
		// The list is shown in sortOrder, not in table order, so the list position is not the
		// renderer id.
		Collections.sort(s, PanelTileType.ORDER_COMPARATOR);
		return s;
	}
	
	/** Create the PanelTile defined by the given PanelTileD.
	 */
	public static PanelTile createRenderer(UserData.PanelTileD tileData) {
		try {
			Class pt[] = {UserData.PanelTileD.class, Parameter.class};
			int id = tileData.getRendererId();
			// With 30 entries the valid ids are 0 to 29; 30 throws here and is reported.
			if (id < 0 || id >= rendererTypes.length) {
				throw new Exception("invalid parameter renderer encountered: " + String.valueOf(id));
			}
			// Each renderer class must declare a public constructor taking (PanelTileD,
			// Parameter).
			Constructor r = rendererTypes[id].rendererClass.getConstructor(pt);

			Parameter p = tileData.getDevice().getParameter(tileData.getParameterId());
    		if (p != null) {
    			return (PanelTile)r.newInstance(new Object [] {tileData, p});
    		}
    		else {
    			// A missing Parameter gives a placeholder tile showing the id instead of failing.
    			return new TwoLinePanelTile(tileData, "Unknown Parameter", "id = " + String.valueOf(tileData.getParameterId()));
    		}
		}
		catch (Exception e) {
			Toolbox.reportError(e);
		}
		return null;
	}

	public static PanelTile createRendererFor (UserData.PanelTileD tileData, Parameter p) {
		assert p != null;
		try {
			Class pt[] = {UserData.PanelTileD.class, Parameter.class};
			// There is no range check here, so a bad renderer id throws inside the try and is
			// reported, and the method returns null.
			Constructor r = rendererTypes[tileData.getRendererId()].rendererClass.getConstructor(pt);
			// The tile is built with null tile data, only from the Parameter.
			PanelTile rv =  (PanelTile)r.newInstance(new Object [] {null, p});
			return rv;
		}
		catch (Exception e) {
			Toolbox.reportError(e);
		}
		return null;
	}
	
	public static String getTitleFor(int id) {
		return Toolbox.getString("PANEL_TILE_NAME_" + String.valueOf(id));
	}
	
	public static boolean isRecommendedType(int id) {
		// Linear scan over the short list of recommended ids.
		for (int i=0; i<RECOMMENDED_IDS.length; i++) {
			if (id == RECOMMENDED_IDS[i]) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	public String getDescription() {
		return Toolbox.getString("PANEL_TILE_NAME_" + String.valueOf(tileData.getRendererId()));
	}
	
	@Override
	public String getTypeName() {
		// Three lines: the description, the Parameter, then its device, each with increasing
		// indent.
		return getDescription() + "\n " + parameter + "\n  " + parameter.device;
	}

	
	@Override
	public boolean merge (DeviceEvent event) {
		boolean needsRepaint = false;
		// Value events (20, 30, 37) go to the subclass's updateDisplay, and online or offline
		// events (14, 15) to updateShapes; other types return false.
		switch (event.getType()) {
		// value changes
		case 20:
		case 30:
		case 37:
			updateDisplay();
			needsRepaint = true;
			break;

		// on/off-line changes
		case 14:
		case 15:
			updateShapes();
			needsRepaint = true;
			break;
		}
		if (needsRepaint) {
			// Without a context the repaint is skipped, but the event still counts as handled.
			if (context != null) {
				context.repaint(this);
			}
			return true;
		}
		return false;
	}	
	
	@Override
	public EventFilter getFilter () {
		// Every event is accepted, and merge decides by type.
		return DeviceEvent.acceptAll;
	}
	
}
