/*
 * Models one block on a BlockList page that owns the contiguous parameter indices from index up to
 * index + type.parameterCount, with the block type taken from the static library of DeviceRecords.
 * Mouse handling runs through hitRegion(), which classifies a point and event into a region code
 * and, as a side effect, stores hitParameter. onHover(), onRelease(), showPopup() and the hover
 * shape, cursor and text builders all switch on that code and read hitParameter afterwards.
 * Drag-and-drop keeps hoverParameter, dropTarget and hitParameter between calls so that
 * createDropShape() can choose a glyph. Static helpers resolve type codes, symbol art and palette
 * categories.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.AppSettings;
import com.briririx.savvy.ManualBuilder;
import com.briririx.savvy.Resources;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.Attributes;
import com.briririx.savvy.connections.CanvasElement;
import com.briririx.savvy.connections.ContentStyle;
import com.briririx.savvy.connections.Drawable;
import com.briririx.savvy.connections.DeviceContext;
import com.briririx.savvy.connections.DeviceUrlContext;
import com.briririx.savvy.connections.PaintStyle;
import com.briririx.savvy.connections.PathShape;
import com.briririx.savvy.connections.PopupTrigger;
import com.briririx.savvy.connections.PreviewContext;
import com.briririx.savvy.connections.RenderContext;
import com.briririx.savvy.connections.ShapeGroup;
import com.briririx.savvy.connections.TextItem;
import com.briririx.savvy.connections.TextStyle;
import com.briririx.savvy.ui.ActionHelper;
import com.briririx.savvy.ui.AbstractFrame;
import com.briririx.savvy.ui.ClearSfdInfoAction;
import com.briririx.savvy.ui.Colors;
import com.briririx.savvy.ui.DeviceClearAction;
import com.briririx.savvy.ui.DeviceLinkAction;
import com.briririx.savvy.ui.DragDropHelper;
import com.briririx.savvy.ui.ParameterMenuItem;
import com.briririx.savvy.ui.RemoveBlockAction;
import com.briririx.savvy.ui.SetTimebaseAction;
import com.briririx.savvy.ui.ShowFrameAction;
import com.briririx.savvy.ui.ShowPropertiesAction;
import com.briririx.savvy.ui.ToggleCommitAction;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class FunctionBlock extends CanvasElement implements DragDropItem, ListenerRegistry, Transferable {
	public final BlockList page;
	/**
	 * Absolute index of this block's first parameter; offsets within the block are parameter ids
	 * minus this value.
	 */
	public int index;
	public final DeviceRecord type;
	
	/** Parameter found by last hitTest() call. */
	private Parameter hoverParameter = null;
	
	/** Parameter last reported as drag hover. */
	private Parameter dropTarget = null;
	
	/** Parameter hit by last hit test. */
	private Parameter hitParameter = null;
	
	/**
	 * Circular menu button most recently built by buildHoverShape(); hitRegion() adds 16 to its
	 * result when the point lies inside this circle.
	 */
	private PathShape hoverShape = null;
	
	/**
	 * Glyph templates parsed once and shared by every block; they are copied before being
	 * transformed, so the templates themselves are never moved.
	 */
	private static GeneralPath dotPath = null;
	private static GeneralPath triangleArrowPath = null;
	private static GeneralPath chevronPath = null;
	
	static {
		// A parse failure is reported and the remaining paths stay null, which the glyph builders
		// do not check for.
		try {
			dotPath = PathShape.parse("O -10 -10 20");
			triangleArrowPath = PathShape.parse("M 0 -10 L 10 0 L 0 10 B -13.5 9.5 -13.5 -9.5 0 -10");
			chevronPath = PathShape.parse("M -7 -7 L 0 0 L -7 7 Q -4 10 0 10 B 13.5 9.5 13.5 -9.5 0 -10 Q -4 -10 -7 -7");
		} catch (Exception ex) {
			Toolbox.reportError(ex);
		}
	}
	
	/**
	 * The identity matrix leaves the +x axis unchanged, rotate180Transform sends +x to -x,
	 * rotate270Transform sends it to -y, and rotate90Transform sends it to +y.
	 */
	private static AffineTransform identityTransform;
	private static AffineTransform rotate270Transform;
	private static AffineTransform rotate180Transform;
	private static AffineTransform rotate90Transform;
	
	static {
		identityTransform = new AffineTransform(1, 0, 0, 1, 0, 0);
		rotate270Transform = new AffineTransform(0, -1, -1, 0, 0, 0);
		rotate180Transform = new AffineTransform(-1, 0, 0, -1, 0, 0);
		rotate90Transform = new AffineTransform(0, 1, 1, 0, 0, 0);
	}
	
	/**
	 * Holds the model listeners registered on this block; addListener, removeListener and
	 * fireEvent all delegate to it.
	 */
	private ListenerBroadcaster dragHelper = new ListenerBroadcaster(this);
	
	/**
	 * The constructor does not add the block to its page; copyTo() calls page2.add() itself after
	 * constructing the block.
	 */
	public FunctionBlock(BlockList page, DeviceRecord type, int index) {
		this.page = page;
		this.type = type;
		this.index = index;
	}
	
	/**
	 * Two blocks are equal only when they share the same page and DeviceRecord instances (compared
	 * by reference) and the same start index.
	 */
	public boolean equals(Object obj) {
		if(! (obj instanceof FunctionBlock))
			return false;
		FunctionBlock dr = (FunctionBlock)obj;
		return this.page == dr.page && dr.type == type && this.index == dr.index;
	}
	
	/**
	 * Built from the same three fields that equals() compares, so equal blocks hash alike; null
	 * page or type simply adds nothing.
	 */
	public int hashCode() {
		int h = index;
		if(type != null)
			h += 37 * (17 * 37 + type.hashCode());
		if(page != null)
			h += 37 * (17 * 37 + page.hashCode());
		return h;
	}
	
	public Device getDevice() {
		return page.getDevice();
	}

	public Firmware getSchematic() {
		return page.getFirmware();
	}
	
	public int getIndex() {
		return index;
	}

	public int getSize() {
		return type.parameterCount;
	}
	
	/**
	 * The root block of the page sorts as 1; every other block sorts by its type code.
	 */
	public int getSortOrder() {
		if(type.code == getSymbolIndex(page))
			return 1;
		return type.code;
	}
	
	public boolean isVisible() {
		return true;
	}
	
	/**
	 * A block is the page's root when its type code equals the firmware mode that getSymbolIndex()
	 * reports for the page.
	 */
	public boolean isRoot() {
		return type.code == getSymbolIndex(page);
	}
	
	/**
	 * Only types whose flags are set mark the block dirty on the page.
	 */
	public void updateIfDirty() {
		if(type.flags.isSet())
			page.markDirty(this);
	}
	
	/**
	 * Takes one template per pass with getConfig() while isReady() holds, and stops at the first
	 * CONNECTABLE template; a type with no such template returns false.
	 */
	public boolean hasOutputOfType() {
		// does FB have a CONNECTABLE parameter?
		ParameterSource ps = type.getParameterSource();
		while(ps.isReady()) {
			ConnectionTemplate ct = ps.getConfig();
			if(ct.mode == ParameterKind.CONNECTABLE)
				return true;
		}
		return false;
	}
	
	/**
	 * Returns false as soon as any CONNECTABLE parameter reads exactly 0.0, and true otherwise,
	 * including for types with no CONNECTABLE template; getHoverStyle() picks DROP_ACCEPT for
	 * true.
	 */
	public boolean isUnconnected() {
		ParameterSource ps = type.getParameterSource();
		while(ps.isReady()) {
			ConnectionTemplate ct = ps.getConfig();
			if(ct.mode == ParameterKind.CONNECTABLE && ps.getParameter(this).getValue() == 0.0)
				return false;
		}
		return true;
	}
	
	public void setComment(String text) {
		getDevice().getUserData().setLabel(this, text);
	}
	
	public void openManual() throws IOException, URISyntaxException {
		ManualBuilder.open(this);
	}
	
	/**
	 * Value 2 at offset 9 of a type 303 or 304 FB depends on the page options; any other value is allowed.
	 */
	public boolean isValueAllowed(Parameter parameter, double value) {
		// && binds tighter than ||, so only the combination of type 303 or 304, offset 9 and value
		// 2.0 reaches the options check. For example, with index 100, a type 303 block and
		// parameter.id 109, the value 2.0 is allowed only if the page options are enabled.
		if(type.code != 303 && type.code != 304 || parameter.id - index != 9 || value != 2.0)
			return true;
		return page.getOptions().isEnabled();
	}
	
	/**
	 * Calls getConfig() before getParameter(this) on each pass, the same order as the other
	 * template loops, and passes each non-null parameter to the device for updating.
	 */
	public void updateParameters() {
		ParameterSource ps = type.getParameterSource();
		while(ps.isReady()) {
			ps.getConfig();
			Parameter parameter = ps.getParameter(this);
			if(parameter != null)
				getDevice().update(parameter);
		}
	}
	
	public String getLabel() {
		return type.name + "@" + index;
	}
	
	public String getComment() {
		String text = null;
		UserData userData = getDevice().getUserData();
		if(userData != null)
			text = userData.getLabel(this);
		if(text == null)
			text = "@" + index;
		return text;
	}
	
	/**
	 * Same lookup as getComment(), but the fallback is the type name plus index, for example
	 * "Mixer@100".
	 */
	public String toStringName() {
		String text = null;
		UserData userData = getDevice().getUserData();
		if(userData != null)
			text = userData.getLabel(this);
		if(text == null)
			text = getLabel();
		return text;
	}
	
	/**
	 * Returns the FB's display name.
	 */
	public String toString() {
		return toStringName();
	}
	
	/**
	 * Returns String listing name, label and description.
	 */
	public String describe() {
		// Produces three lines: the display name from toString(), the name@index label, and the
		// type description.
		StringBuffer buf = new StringBuffer();
		buf.append(this);
		buf.append("\n");
		buf.append(getLabel());
		buf.append("\n");
		buf.append(type.description);
		return buf.toString();
	}
	
	/**
	 * Returns parameter object of this FB at (x, y).
	 * @param p point in coordinate system relative to upper left of FB body.
	 * @return Parameter hit at that point or null.
	 */
	protected Parameter findParameter(Point2D p) {
		return findParameterAt(p.getX(), p.getY());
	}
	
	/**
	 * Returns parameter object of this FB at (x, y).
	 * @param x in coordinate system relative to upper left of FB body.
	 * @param y in coordinate system relative to upper left of FB body.
	 * @return Parameter hit at that point or null.
	 */
	protected Parameter findParameterAt(double x, double y) {
		ParameterSource ps = type.getParameterSource();
		while(ps.isReady()) {
			ConnectionTemplate ct = ps.getConfig();
			if(ct.tag != Parameter.HIDDEN && ! isExcluded(ct)) {
				// The template's lowLimit and highLimit serve as the glyph's x and y in symbol
				// coordinates; subtracting the bounds origin makes them body-relative. For
				// example, a glyph at (50, 30), a bounds origin of (10, 10) and a point at (38,
				// 22) give dx = 2 and dy = -2, so 8 < 100 counts as a hit. The first template hit
				// wins; hidden and excluded ones are skipped.
				double dx = ct.lowLimit - type.bounds.getX() - x;
				double dy = ct.highLimit - type.bounds.getY() - y;
				
				// squared distance against a radius of 10, which saves a sqrt() call
				if(dx * dx + dy * dy < 100)
					return ps.getParameter(this);
			}
		}
		return null;
	}
	
	/**
	 * Returns parameter of this FB at absolute index i.
	 * @param i must be >= index and < index + type.parameterCount.
	 * @return Parameter object.
	 */
	public Parameter getParameter(int i) {
		// The assertion only runs when assertions are enabled. For example, with index 200, i =
		// 203 becomes offset 3.
		assert(i >= index && i < index + type.parameterCount);
		return createParameter(i - index);
	}
	
	/**
	 * Returns i'th parameter of this FB, creating a new one if necessary.
	 * @param i is the offset of the parameter within this FB.
	 * @return Parameter object.
	 */
	private Parameter createParameter(int i) {
		// A fresh template is built on every call; the device resolves the absolute index to its
		// Parameter object, which it may create.
		ConnectionTemplate ct = ParameterFactory.create(type.code, i, page);
		return getDevice().getParameterFrom(index + i, this, ct);
	}
	
	/**
	 * Returns true if parameter described by ConnectionTemplate should not be considered present.
	 */
	public boolean isExcluded(ConnectionTemplate ct) {
		// Template 7 of type 0x139 exists only on device types listed in
		// DeviceType.dualSelectorTypes. Arrays.binarySearch gives a defined answer only if that
		// array is sorted ascending.
		if(type.code == 0x139 && ct.code == 7)
			return Arrays.binarySearch(DeviceType.dualSelectorTypes, getDevice().getType()) < 0;
		return false;
	}
	
	public DeviceUrlContext[] getFileTargets(Parameter parameter, boolean isPrimary) {
		try {
			UserData userData = getDevice().getUserData();
			// Two targets are returned only for a non-primary request on a supported device whose
			// user data has persisted either this block or the parameter; in that case "sfd.dvg"
			// comes first and the type's resource second.
			if(! isPrimary && AppSettings.isSupported(getDevice()) & userData != null
					&& (userData.isPersisted(this) || userData.isPersisted(parameter)))
				return new DeviceUrlContext[] { new DeviceUrlContext(this, "sfd.dvg"),
						new DeviceUrlContext(this, type.resource) };
			return new DeviceUrlContext[] { new DeviceUrlContext(this, type.resource) };
		} catch(Exception ex) {
			// Callers receive null rather than an exception when building the targets fails.
			Toolbox.reportError(ex);
			return null;
		}
	}
	
	public boolean containsIndex(int i) {
		// Converts i to an offset first. For example, with index 100 and 8 parameters, 107 is
		// contained, but 108 and 99 are not.
		i -= index;
		return i >= 0 && i < type.parameterCount;
	}
	
	/**
	 * Adds copy of each parameter of this FB.
	 */
	public void saveParameters(ParameterStore store) {
		for(int i = 0; i < type.parameterCount; i ++) {
			ConnectionTemplate ct = ParameterFactory.create(type.code, i, page);
			int index2 = index + i;
			// A locked parameter is stored every time, overwriting any earlier backup, while an
			// unlocked one is stored only if the store has no entry for that index yet.
			if(ct.protection.isLocked() || ! store.contains(index2))
				store.put(index2, ct.mode.read(this, ct));
		}
	}
	
	/**
	 * Removes backup copy of each parameter of this FB.
	 */
	public void discardParameters(ParameterStore store) {
		// Removes every index in this block's range, whether or not saveParameters() stored it.
		for(int i = 0; i < type.parameterCount; i ++)
			store.remove(index + i);
	}
	
	protected boolean isAccessible(Parameter parameter) {
		// The descriptor's own check comes first; the root block additionally requires the page to
		// accept the parameter.
		if(! parameter.descriptor.isAllowed(parameter))
			return false;
		if(isRoot())
			return page.accepts(parameter);
		return true;
	}
	
	public void refreshParameters() throws IOException {
		// Reads parameters in offset order, so an IOException from one stops the reads of all
		// later ones.
		for(int i = 0; i < type.parameterCount; i ++) {
			Parameter parameter = getParameter(index + i);
			parameter.readValue();
		}
	}
	
	public void copyTo(Device device, Folder folder) throws IOException, InterruptedException {
		// Equality with this block's device decides whether user data and parameters are copied as
		// same-device or cross-device.
		boolean sameDevice = device.equals(getDevice());
		BlockList page2 = device.getFbe();
		UserData fromUserData = getDevice().getUserData();
		// Reserves a free range as large as this type's parameter count on the target device's
		// page; the new block gets the same type at that index.
		int index2 = page2.allocateIndex(type.parameterCount);
		// make new FB
		FunctionBlock fb2 = new FunctionBlock(page2, type, index2);
		// The copy is added to the page before its user data and parameter values are copied into
		// it.
		page2.add(fb2);
		fromUserData.copyTo(this, fb2, folder, sameDevice);
		copyParametersTo(fb2, fromUserData, sameDevice);
	}
	
	public void copyParametersTo(FunctionBlock fb2, UserData fromUserData, boolean sameDevice) throws IOException {
		for(int i = 0; i < type.parameterCount; i ++) {
			Parameter from = getParameter(index + i);
			Parameter to = fb2.getParameter(fb2.index + i);
			
			// The raw device value is written only when the target parameter allows dragging,
			// while user data is copied for every offset. Because copyTo() gives fb2 the same
			// type, offsets line up one to one.
			if(to.canStartDrag())
				to.writeRaw(from.readFromDevice());
			fromUserData.copyParameter(from, to, null, sameDevice);
		}
	}
	
	/**
	 * Returns corresponding Parameter in another FB copy.
	 * @param parameter an address in this FB.
	 * @param fb2 copy (on same or other Device).
	 */
	public Parameter mapParameterTo(Parameter parameter, FunctionBlock fb2) {
		if(parameter == null || ! parameter.isDeviceDependent() || fb2 == null)
			return null;
		// Keeps the parameter's offset within the block. For example, this index 100, fb2 index
		// 300 and parameter id 105 map to id 305. Null comes back for a null input, a null fb2, or
		// a parameter that is not device dependent.
		return fb2.getParameter(fb2.index - index + parameter.id);
	}
	
	public void onHover(Point2D p, MouseEvent event, Attributes attributes) {
		// hitRegion() must run first, because it sets the hitParameter that getHoverString() and
		// buildHoverShape() read for region 3.
		int mode = hitRegion(p, event);
		attributes.setHoverText(getHoverString(mode));
		attributes.setHoverShape(buildHoverShape(mode, attributes));
		attributes.setCursor(getHoverCursor(mode));
	}
	
	public void clearHover(Attributes attributes) {
		attributes.setHoverText("");
		attributes.setCursor((Cursor)null);
		attributes.setHoverShape((Drawable)null);
	}
	
	public void onRelease(Point2D point, MouseEvent event, Attributes attributes) {
		Rectangle2D.Double area;
		// hitRegion() recomputes the region and hitParameter from this event; codes other than 1,
		// 2, 3, 17, 18 and 19 throw.
		switch(hitRegion(point, event)) {
		case 1:	// anywhere on FB
			Colors.resolveTargetWithFile(event, type.resource, new DeviceContext(this));
			break;
		case 2:	// anywhere on FB
			if(PopupTrigger.isTrigger(event) && event.isShiftDown()) {
				ActionHelper.showDetails(attributes);
			} else {
				Colors.resolveTargetWithFile(event, type.resource, new DeviceContext(this));
			}
			break;
		case 3:	// over on a Parameter glyph
			// invoke Parameter behaviour
			area = new Rectangle2D.Double(hitParameter.descriptor.lowLimit + attributes.getX() - type.bounds.getX(),
					hitParameter.descriptor.highLimit + attributes.getY() - type.bounds.getY(),
					1, 1);
			hitParameter.handleClick(event, attributes, new Area(area), hitParameter.descriptor.direction);
			break;
		case 17:	// hovering over FB
		case 18:	// hovering over FB
		case 19:	// over on a Parameter glyph
			// show popup menu
			showPopup(point, event);
			break;
		default:
			throw new RuntimeException("invalid region in FunctionBlock.mouseClicked()");
		}
	}
	
	public void showPopup(Point2D point, MouseEvent event) {
		JPopupMenu popup;
		// Calls hitRegion() again, so the menu matches this event's point even when called from
		// onRelease().
		switch(hitRegion(point, event)) {
		case 1:	// anywhere on FB
		case 2:	// anywhere on FB
		case 17:	// hovering over FB
		case 18:	// hovering over FB
			popup = new JPopupMenu();
			popup.add(new ShowPropertiesAction(this));
			// Without advanced mode, the block menu contains only the properties entry.
			if(AppSettings.isAdvanced()) {
				popup.addSeparator();
				popup.add(new ShowFrameAction(this, Colors.getFrame(event), page.getHost()));
				if(AppSettings.isSupported(page.getDevice())) {
					popup.add(new ClearSfdInfoAction(this, event.getComponent(), page.getHost()));
					popup.add(new DeviceLinkAction(this, this, event.getComponent(), page.getHost()));
					ActionHelper.addItems(popup, this, (AbstractFrame)Colors.getFrame(event), page.getHost());
				}
				if(type.flags.isSet()) {
					popup.addSeparator();
					popup.add(new ToggleCommitAction(this, page.getHost()));
				}
				if(isRoot()) {
					popup.addSeparator();
					popup.add(new SetTimebaseAction(page, Colors.getFrame(event), page.getHost()));
					popup.add(new RemoveBlockAction(page, page.getHost()));
					popup.add(new DeviceClearAction(getDevice(), Colors.getFrame(event), false, page.getHost()));
				}
				// A parameterIndex of -1 means the type names no main parameter; otherwise that
				// offset gets the parameter item plus whichever read, write, copy and reset items
				// its mode supplies.
				if(type.parameterIndex != -1) {
					Parameter p = getParameter(index + type.parameterIndex);
					if(p != null) {
						popup.addSeparator();
						popup.add(new ParameterMenuItem(p, event, page.getHost()));
						JMenuItem readItem = p.descriptor.mode.createReadItem(p, event, page.getHost());
						if(readItem != null)
							popup.add(readItem);
						JMenuItem writeItem = p.descriptor.mode.createWriteItem(p, event, page.getHost());
						if(writeItem != null)
							popup.add(writeItem);
						JMenuItem copyItem = p.descriptor.mode.createCopyItem(p, event, page.getHost());
						if(copyItem != null)
							popup.add(copyItem);
						JMenuItem resetItem = p.descriptor.mode.createResetItem(p, event, page.getHost());
						if(resetItem != null)
							popup.add(resetItem);
					}
				}
			}
			break;
		case 3:
		case 19:
			popup = hitParameter.createPopup(event);
			break;
		default:
			throw new RuntimeException("invalid region in FunctionBlock.popupTriggered()");
		}
		Colors.showPopup(popup, event);
	}
	
	/**
	 * Returns integer constant encoding which component of model is indicated by (point, event).
	 * @param point in coordinate system of body of this element
	 * @param event a mouse event
	 * @return integer: 0-15 specify basic functionality for default mouse buttons, 16-31 for same functions while hovering
	 */
	public int hitRegion(Point2D point, MouseEvent event) {
		int cmd;
		// Parameters are looked up only for popup-trigger events, so region 3 is reachable only by
		// a popup trigger; other events clear hitParameter.
		if(PopupTrigger.isTrigger(event)) {
			cmd = 2;	// anywhere on FB
			hitParameter = findParameter(point);
		} else {
			cmd = 1;	// anywhere on FB
			hitParameter = null;
		}
		// A parameter hit replaces the code with 3, since 2 | 1 would equal 3 anyway.
		if(hitParameter != null)
			cmd = 3;			// over a Parameter
		// Adds 16 when the point lies inside the most recent menu button. For example, a popup
		// trigger over a glyph that is also inside the button yields 3 | 16 = 19.
		if(hoverShape != null && point != null && hoverShape.getPath().contains(point))
			cmd |= 16;
		return cmd;
	}
	
	private Drawable buildHoverShape(int mode, Attributes offset) {
		ArrayList list = new ArrayList();
		Rectangle b = null;
		Shape s = null;
		// These offsets place the menu button near the bottom-right corner of the highlighted
		// content; parameter glyphs use -11.5 instead of -15.
		double dx = -15;
		double dy = -15;
		switch(mode) {
		case 1:	// anywhere on FB
		case 17:	// hovering over FB
			b = PathShape.ANCHOR_SHAPE.getPath().getBounds();
			list.add(PathShape.ANCHOR_SHAPE);
			break;
		case 2:	// anywhere on FB
		case 18:	// hovering over FB
			s = buildBodyShape(offset.getRenderContext());
			b = s.getBounds();
			list.add(new PathShape(s, PaintStyle.HIGHLIGHT));
			break;
		case 3:	// over a Parameter
		case 19:	// over a Parameter
			dx = dy = -11.5;
			PathShape ps = shapeFor(hitParameter, dotPath);
			b = ps.getPath().getBounds();
			list.add(ps);
			break;
		default:
			throw new RuntimeException("invalid region in FunctionBlock.getHoverShape()");
		}
		// The button's origin is the bounds' far corner plus the offset. For example, bounds x = 0
		// and width = 40 give x = 25. The button is stored in hoverShape for the next hitRegion()
		// call and is drawn in FOCUS style when the region already includes 16.
		if(b != null) {
			double x = b.x + b.width + dx;
			double y = b.y + b.height + dy;
			hoverShape = new PathShape("O 0 0 10", (mode & 16) != 0 ? PaintStyle.FOCUS : PaintStyle.HOVER, x, y);
			list.add(hoverShape);
            list.add(new PathShape("M 2.5 3.5 L 7.5 3.5 L 5 7.5 Z", PaintStyle.HOVER_ARROW, x, y));
		}
		return new Attributes(0.0, 0.0, new ShapeGroup(list), ContentStyle.DEFAULT);
	}
	
	private Cursor getHoverCursor(int mode) {
		switch(mode) {
		case 1:	// anywhere on FB
		case 2:	// anywhere on FB
			return Colors.FINGER_CURSOR;
		case 3:	// over a Parameter
			// A null cursor over a parameter glyph leaves the cursor choice to whoever applies the
			// attributes.
			return null;
        case 17:	// hovering over FB
        case 18:	// hovering over FB
        case 19:	// over a Parameter
			return Colors.DEFAULT_CURSOR;
		default:
			throw new RuntimeException("invalid region in FunctionBlock.getHoverCursor()");
		}
	}
	
	public String getHoverText() {
		// Region 1 returns the block's display name.
		return getHoverString(1);
	}
	
	private String getHoverString(int mode) {
		switch(mode) {
		case 1:	// anywhere on FB
		case 2:	// anywhere on FB
			return toStringName();
		case 3:	// over a Parameter
			return hitParameter.getQualifiedName();
        case 17:	// hovering over FB
        case 18:	// hovering over FB
        case 19:	// over a Parameter
			return Toolbox.getText("LABEL_MENU");
		default:
			throw new RuntimeException("invalid region in FunctionBlock.getHoverString()");
		}
	}
	
	public CanvasElement hitTest(double x, double y) {
		// The parameter found here is kept in hoverParameter; createDropShape() compares the
		// dragged parameter against it to decide whether the drag started on this block.
		hoverParameter = findParameterAt(x, y);
		if(hoverParameter == null)
			return this;
		return hoverParameter;
	}
	
	public int getCursorMode() {
		// Cursor mode 0 is used while the device is locked, 2 otherwise.
		return getDevice().isLocked() ? 0 : 2;
	}
	
	public Transferable getTransferable() {
		return this;
	}
	
	public void onDragMotion(DragSourceDragEvent event, Attributes attributes) {
		// Each drag-source callback rebuilds the drag shape from the current drag and hover state;
		// a null attributes argument means nothing is drawn.
		if(attributes != null)
			attributes.setDragShape(createDropShape());
	}
	
	public void onDragSourceEvent(DragSourceEvent event, Attributes attributes) {
		if(attributes != null)
			attributes.setDragShape(createDropShape());
	}
	
	public void onDragDropped(DragSourceDropEvent event, Attributes attributes) {
		if(attributes != null)
			attributes.setDragShape(createDropShape());
	}
	
	public CanvasElement hitDropTarget(double x, double y) {
		Parameter p = findParameterAt(x, y);
		if(p == null)
			return null;
		return p;
	}
	
	public boolean acceptDragOver(double x, double y, DropTargetDragEvent event, Attributes attributes) {
		// Only dragged Parameters are considered. The helper's hover is updated only when the
		// glyph under the point changes, and dropTarget records it for createDropShape().
		boolean result = false;
		hitParameter = null;
		CanvasElement dragged = DragDropHelper.getDragged();
		if(dragged instanceof Parameter) {
			hitParameter = findParameterAt(x, y);
			if(hitParameter != dropTarget) {
				DragDropHelper.setHover(hitParameter);
				dropTarget = hitParameter;
			}
			if(hitParameter != null)
				result = hitParameter.acceptDragOver(Double.NaN, Double.NaN, event, null);
		}
		if(attributes != null) {
			attributes.setDragShape(createDropShape());
			attributes.setHoverText(hitParameter == null ? "" : getHoverString(3));
		}
		return result;
	}
	
	public void onDragExit(DropTargetEvent event, Attributes attributes) {
		if(attributes != null) {
			attributes.setDragShape(createDropShape());
			attributes.setHoverText("");
		}
	}
	
	public boolean acceptDrop(double x, double y, DropTargetDropEvent event) {
		boolean result = false;
		// The drop goes to the parameter glyph under (x, y); a drop beside the glyphs is refused.
		hitParameter = findParameterAt(x, y);
		if(hitParameter != null)
			result = hitParameter.acceptDrop(Double.NaN, Double.NaN, event);
		return result;
	}
	
	private PathShape createDropShape() {
		Parameter draggedParameter = null;
		CanvasElement dragged = DragDropHelper.getDragged();
		if(dragged instanceof Parameter)
			draggedParameter = (Parameter)dragged;
		// The dragged parameter counts as "home" when it is the parameter under the last hitTest()
		// on this block, and the hover counts as the drop when it equals this block's recorded
		// dropTarget.
		boolean draggedIsHome = draggedParameter != null && draggedParameter == hoverParameter;
		Parameter hoveredParameter = null;
		CanvasElement hover = DragDropHelper.getHover();
		if(hover instanceof Parameter)
			hoveredParameter = (Parameter)hover;
		boolean hoverIsDrop = hoveredParameter != null && hoveredParameter == dropTarget;
		boolean canDrop = Parameter.canDropOnto();
		// Home without drop permission shows a dot; home with permission shows an arrow; a drop
		// target alone shows a chevron; both together show arrow and chevron in one path. Any
		// other combination returns null.
		if(draggedIsHome && ! canDrop)
			return shapeFor(draggedParameter, dotPath);
		else if(draggedIsHome && ! hoverIsDrop && canDrop)
			return shapeFor(draggedParameter, triangleArrowPath);
		else if(! draggedIsHome && hoverIsDrop && canDrop)
			return shapeFor(hoveredParameter, chevronPath);
		else if(draggedIsHome && hoverIsDrop && canDrop)
			return combinedShape(draggedParameter, triangleArrowPath, hoveredParameter, chevronPath);
		return null;			
	}
	
	private static AffineTransform rotationFor(Parameter parameter) {
		// An INWARD glyph faces opposite to its direction: RIGHT with INWARD uses the -x matrix,
		// and LEFT with INWARD uses identity. Unknown directions fall back to identity.
		if(parameter.descriptor.direction == Parameter.RIGHT) {
			if(parameter.descriptor.tag == Parameter.INWARD)
				return rotate180Transform;
			else
				return identityTransform;
		} else if(parameter.descriptor.direction == Parameter.UP) {
			if(parameter.descriptor.tag == Parameter.INWARD)
				return rotate90Transform;
			else
				return rotate270Transform;
		} else if(parameter.descriptor.direction == Parameter.LEFT) {
			if(parameter.descriptor.tag == Parameter.INWARD)
				return identityTransform;
			else
				return rotate180Transform;
		} else if(parameter.descriptor.direction == Parameter.DOWN) {
			if(parameter.descriptor.tag == Parameter.INWARD)
				return rotate270Transform;
			else
				return rotate90Transform;
		}
		return identityTransform;			
	}
	
	private GeneralPath transformPath(Parameter parameter, GeneralPath path) {
		// Orients the copied path about its origin first and then moves it to the glyph position
		// relative to the body; reversing the two steps would rotate the offset as well.
		GeneralPath p = new GeneralPath(path);
		p.transform(rotationFor(parameter));
		p.transform(AffineTransform.getTranslateInstance(parameter.descriptor.lowLimit - type.bounds.getX(),
				parameter.descriptor.highLimit - type.bounds.getY()));
		return p;
	}
	
	private PathShape shapeFor(Parameter parameter, GeneralPath path) {
		return new PathShape(transformPath(parameter, path), PaintStyle.HIGHLIGHT);
	}
	
	private PathShape combinedShape(Parameter parameter1, GeneralPath path1, Parameter parameter2, GeneralPath path2) {
		GeneralPath p1 = transformPath(parameter1, path1);
		GeneralPath p2 = transformPath(parameter2, path2);
		// Passing false keeps the second glyph a separate subpath instead of joining it to the
		// first with a line.
		p1.append(p2, false);
		return new PathShape(p1, PaintStyle.HIGHLIGHT);
	}
	
	public int getZOrder() {
		return 300;
	}
	
	public boolean addListener(ModelListener listener) {
		return dragHelper.addListener(listener);
	}
	
	public boolean removeListener(ModelListener listener) {
		return dragHelper.removeListener(listener);
	}
	
	public void fireEvent(DeviceEvent e) {
		dragHelper.fireEvent(e);
	}
	
	public void flush() {
	}
	
	public ShapeGroup getDrawable(RenderContext renderContext) {
		// Preview contexts get a scaled thumbnail with a title; any other context gets the full
		// canvas drawing.
		if(renderContext instanceof PreviewContext)
			return buildPreview(renderContext);
		return buildFullDrawable(renderContext);
	}
	
	private ShapeGroup buildPreview(final RenderContext renderContext) {
		ArrayList list = new ArrayList();
		list.add(Attributes.EMPTY);
		list.add(new TextItem(renderContext, 158f, 10f, 130f, TextStyle.TITLE, 2, getComment()));
		// Fits the symbol into a 141.8 x 80 box at (10, 10) with one uniform scale and centres it
		// on the axis with slack. For example, bounds of 200 x 50 at the origin give kx = 0.709
		// and ky = 1.6, so ks = 0.709 and y0 = 10 + (80 - 35.45) / 2 = 32.275.
		double kx = 141.8 / type.bounds.getWidth();
		double ky = 80.0 / type.bounds.getHeight();
		double ks = Math.min(kx, ky);
		double x0 = 10.0 - ks * type.bounds.getX();
		double y0 = 10.0 - ks * type.bounds.getY();
		if(kx > ky)
			x0 += (141.8 - ks * type.bounds.getWidth()) / 2;
		else
			y0 += (80.0 - ks * type.bounds.getHeight()) / 2;
		AffineTransform m = AffineTransform.getScaleInstance(ks, ks);
		ContentStyle s = new ContentStyle(m, null, AlphaComposite.SrcOver);
		list.add(new Attributes(x0, y0, getRenderState(renderContext), s));
		if(isRoot()) {
			list.add(new Attributes(x0, y0, buildParameterLabels(renderContext), ContentStyle.DEFAULT));
		}
		return new ShapeGroup(list);
	}
	
	private ShapeGroup buildFullDrawable(final RenderContext renderContext) {
		ArrayList list = new ArrayList();
		// Items are listed back to front: the optional highlight outline, the body, the name
		// label, then the symbol moved by minus the bounds origin so that it lines up with the
		// body coordinates, and finally the root labels.
		if(ActionHelper.isHighlighted(this)) {
			Shape outlineShape = buildOutlineShape(renderContext);
			PathShape outlinePath = new PathShape(outlineShape, PaintStyle.OUTLINE);
			list.add(new Attributes(0, 0, new ShapeGroup(outlinePath), ContentStyle.DEFAULT));
		}
		Shape bodyShape = buildBodyShape(renderContext);
		PathShape bodyPath = new PathShape(bodyShape, getHoverStyle());
		list.add(new Attributes(0.0, 0.0, new ShapeGroup(bodyPath), ContentStyle.DEFAULT));
		list.add(new TextItem(renderContext, 0f, getLabelOffset(renderContext), (float)type.bounds.getWidth(), buildLabelStyle(renderContext), 0, toStringName()));
		list.add(new Attributes(-type.bounds.getX(), -type.bounds.getY(), getRenderState(renderContext), ContentStyle.DEFAULT));
		if(isRoot())
			list.add(new Attributes(0.0, 0.0, buildParameterLabels(renderContext), ContentStyle.DEFAULT));
		return new ShapeGroup(list);
	}
	
	protected PaintStyle getHoverStyle() {
		// Chooses the fill from isUnconnected(): DROP_ACCEPT when it returns true, DROP_REJECT
		// otherwise.
		return isUnconnected() ? PaintStyle.DROP_ACCEPT : PaintStyle.DROP_REJECT;
	}
	
	private TextStyle buildLabelStyle(RenderContext renderContext) {
        // Font size scales with the context and is rounded, so 12 at scale 1 and 18 at scale 1.5.
        int pointSize = Math.round(12f * getScale(renderContext));
        return new TextStyle(getLabelColor(), new Font("sansserif", Font.BOLD, pointSize));
	}
	
	/**
	 * Returns color of label under icon.
	 * Override in a subclass to change color.
	 */
	protected Color getLabelColor() {
		return Colors.COLOR_TEXT_DARK;
	}
	
	private Shape buildBodyShape(RenderContext renderContext) {
		// The body reaches 10 units past the symbol on every side, plus a band of 20 * scale on
		// top for the label. For example, width 100, height 60 and scale 1 give the rectangle
		// (-10, -30, 120, 100).
		double rtop = 20 * getScale(renderContext);
		return new RoundRectangle2D.Double(-10, -10 - rtop, type.bounds.getWidth() + 20, 
				type.bounds.getHeight() + 20 + rtop, 10, 10);
	}
	
	public Rectangle2D getBodyBounds(RenderContext renderContext) {
		double rtop = 20 * getScale(renderContext);
		// Must match the rectangle in buildBodyShape(), without the rounded corners.
		return new Rectangle2D.Double(-10, -10 - rtop, type.bounds.getWidth() + 20,
				type.bounds.getHeight() + 20 + rtop);
	}
	
	public Point2D getLabelPoint(RenderContext renderContext) {
		double rtop = 20 * getScale(renderContext);
		// The label point is the body's top-left mirrored: (10, 10 + rtop) against (-10, -10 -
		// rtop).
		return new Point2D.Double(10, 10 + rtop);
	}
	
	private Shape buildOutlineShape(RenderContext renderContext) {
		double rtop = 20 * getScale(renderContext);
		// The outline is 5 units larger than the body on every side, so it shows as a rim behind
		// it.
		return new RoundRectangle2D.Double(-15, -15 - rtop, type.bounds.getWidth() + 30, 
				type.bounds.getHeight() + 30 + rtop, 15, 15);
	}
	
	private float getLabelOffset(RenderContext renderContext) {
		// At scale 1 this is -14, inside the top band, which runs from -30 to -10.
		return (float)(-10.0 - 4f * getScale(renderContext));
	}
	
	/**
	 * Returns this FB's symbol art.
	 */
	public ShapeGroup getRenderState(RenderContext renderContext) {
		// Symbol art is built from the type's symbol text with this block passed as context, in
		// symbol coordinates rather than body-relative ones.
		return ShapeGroup.create(type.getSymbol(), renderContext, this);
	}
	
	private ShapeGroup buildParameterLabels(RenderContext renderContext) {
		assert isRoot();
		ArrayList list = new ArrayList();
		// 0x1001, 0x1005 and 0x1004 are absolute indices, so the root block's range must contain
		// them for getParameter()'s assertion to hold. Each label carries its parameter together
		// with the formatted value.
		Parameter p = getParameter(0x1001);
		list.add(new TextItem(renderContext, 65f, 43f, 0f, TextStyle.CAPTION, 0, p, p.getFormattedValue()));
		p = getParameter(0x1005);
		list.add(new TextItem(renderContext, 65f, 55f, 75f, TextStyle.CAPTION, 0, p, p.getFormattedValue()));
		p = getParameter(0x1004);
		list.add(new TextItem(renderContext, 65f, 67f, 0f, TextStyle.CAPTION, 0, p, p.getFormattedValue()));
		return new ShapeGroup(list);
	}
	
	/**
	 * Returns body art.
	 */
	public ShapeGroup buildBody(RenderContext renderContext) {
		Shape bodyShape = buildBodyShape(renderContext);
		// Unlike the full drawing, this body uses the fixed BODY style with no hover or connection
		// state.
		PathShape bodyPath = new PathShape(bodyShape, PaintStyle.BODY);
		return new ShapeGroup(bodyPath);
	}
	
	private float getScale(RenderContext renderContext) {
		float scale = 1f;
		// Only contexts that also implement PopupTrigger supply a scale; all others draw at 1.
		if(renderContext instanceof PopupTrigger)
			scale = ((PopupTrigger)renderContext).getScale();
		return scale;
	}
	
	public Folder getData() {
		UserData userData = getDevice().getUserData();
		// Both getters return null when the device has no user data.
		return userData != null ? userData.getFolder(this) : null;
	}
	
	public DataType getDataType() {
		UserData userData = getDevice().getUserData();
		return userData != null ? userData.getDataType(this) : null;
	}
	
	public void setData(Folder folder, DataType dataType) {
		try {
			UserData userData = getDevice().getUserData();
			if(userData != null) {
				// The user data is saved right after every change.
				userData.setData(this, folder, dataType);
				userData.save();
			} else {
				// A missing UserData, like any failure inside save(), reaches the caller unchanged
				// through sneakyThrow() as an unchecked throw.
				throw new Exception("UserData not available");
			}
	    } catch(Throwable t) {
            throw sneakyThrow(t);
	    }
	}
	
	public int getValueState() {
		Folder folder = getData();
		// Returns 0 when no folder is assigned, otherwise the folder's code.
		return folder == null ? 0 : folder.code;
	}
	
	/**
	 * DataFlavor for dragging a FB.
	 */
	public static DataFlavor flavor;
	static {
		// The flavor's representation class is FunctionBlock itself, so getTransferData() can hand
		// out this block directly.
		flavor = new DataFlavor(FunctionBlock.class, null);
		flavor.setHumanPresentableName(Toolbox.getText("FUNCTION_BLOCK_FLAVOR"));
	}
	
	/**
	 * Listed in order of preference: the block itself, then describe() as a String, then
	 * describe() as a plain Unicode stream.
	 */
	private static DataFlavor[] flavors = new DataFlavor[] { flavor,
		DataFlavor.stringFlavor, DataFlavor.getTextPlainUnicodeFlavor() };
	
	/**
	 * Returns Transferable capabilities of this FB.
	 */
	public final DataFlavor[] getTransferDataFlavors() {
		return flavors;
	}
	
	/**
	 * Returns true if parameter is an accepted Transferable flavor.
	 */
	public final boolean isDataFlavorSupported(DataFlavor flavor) {
		// Accepts exactly the three flavors in the flavors array.
		if(flavor.equals(FunctionBlock.flavor))
			return true;
		else if(flavor.equals(DataFlavor.stringFlavor))
			return true;
		else if(flavor.equals(DataFlavor.getTextPlainUnicodeFlavor()))
			return true;
		return false;
	}
	
	/**
	 * Returns Transferable object corresponding to flavor.
	 */
	public final Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
		if(flavor.equals(FunctionBlock.flavor))
			return this;
		else if(flavor.equals(DataFlavor.stringFlavor))
			return describe();
		else if(flavor.equals(DataFlavor.getTextPlainUnicodeFlavor())) {
			try {
				// Java's "Unicode" charset writes UTF-16 with a byte-order mark.
				return new ByteArrayInputStream(describe().getBytes("Unicode"));
			} catch(Exception ex) {
				// should not happen
				Toolbox.reportError(ex);
				throw new UnsupportedFlavorException(flavor);
			}
		} else {
			throw new UnsupportedFlavorException(flavor);
		}
	}
	
	/**
	 * Shared protection levels, created once when the class loads.
	 */
	public static final ProtectionLevel NORMAL = new NormalProtection();
	public static final ProtectionLevel SYSTEM = new SystemProtection();
	public static final ProtectionLevel DEVICE = new DeviceProtection();
	
	/**
	 * Library of FB types loaded from FBs.txt.
	 */
	public static SizeReport library = Resources.load("com/briririx/savvy/data/FBs.txt");
	
	/**
	 * Returns true if index denotes a parameter in type identified by type.
	 */
	public static boolean isValidIndex(int type, int index, BlockList page) {
		// An unknown type falls back to library item 0. An index is valid when it lies in [0,
		// parameterCount), so it is an offset, not an absolute index.
		DeviceRecord f = lookupType(type, page);
		if(f == null) {
			f = library.getItem(0);
		}
		return index >= 0 && index < f.parameterCount;
	}
	
	/**
	 * Returns DeviceRecord that describes function block type.
	 * @param type is function block type code; 1 is interpreted as the page's system block type.
	 * @param page is any BlockList acceptible to type of FB.
	 * @return a DeviceRecord object.
	 */
	public static DeviceRecord lookupType(int type, BlockList page) {
		// Code 1 is replaced by the page firmware's mode before the lookup.
		if(type == 0x1)		// special root block ID
			type = getSymbolIndex(page);
		return library.getItem(type);
	}
	
	/**
	 * Returns Drawable of function block image.
	 * @param symbol a symbol name.
	 * @param extra can be used to inject optional data.
	 * @return ShapeGroup parsed from symbol text.
	 */
	public static ShapeGroup buildSymbolDrawable(String symbol, RenderContext renderContext, DeviceContext extra) {
		try {
			if(symbol != null) {
				// The symbol name "system" resolves through the device's firmware mode instead of
				// matching a library symbol name.
				if(symbol.equals("system")) {
					int code = getSymbolIndexFor(extra);
					DeviceRecord item = library.getItem(code);
					return ShapeGroup.create(item.getSymbol(), renderContext, extra);
				}
				// Linear search in library order; the first type whose symbol equals the name is
				// used.
				for(DeviceRecord item : (Collection<DeviceRecord>)library.getItems()) {
					if(symbol.equals(item.symbol))
						return ShapeGroup.create(item.getSymbol(), renderContext, extra);
				}
			}
			// A null or unmatched symbol ends here, and the exception reaches the caller unchecked
			// through sneakyThrow().
			throw new Exception(Toolbox.getText("ERR_FB_SYM_NOT_FOUND") + symbol);
		} catch(Throwable t) {
			throw sneakyThrow(t);
		}
	}
	
	/**
	 * Returns type code of firmware system implementation.
	 * @return type code of firmware function block.
	 */
	public static int getSymbolIndexFor(DeviceContext extra) {
		// Follows context, then device, then firmware; a null link anywhere yields -4.
		if(extra != null) {
			Device device = extra.getDevice();
			if(device != null) {
				Firmware schematic = device.getFirmware();
				return getSymbolIndexOf(schematic);
			}
		}
		return -4;
	}
	
	/**
	 * Returns type code of firmware system implementation.
	 * @return type code of firmware function block.
	 */
	public static int getSymbolIndex(BlockList page) {
		// Same chain as getSymbolIndexFor(), starting from a page instead of a context.
		if(page != null)
			return FunctionBlock.getSymbolIndexOf(page.getFirmware());
		return -4;
	}
	
	/**
	 * Returns type code of firmware schematic system implementation.
	 * @return type code of firmware function block.
	 */
	public static int getSymbolIndexOf(Firmware schematic) {
		// The firmware's mode is the type code of the page's root block.
		if(schematic != null)
			return schematic.getMode();
		return -4;
	}
	
	/**
	 * Returns list of FB categories, each with its members sorted, optionally including a category
	 * of all types. Used by palette.
	 */
	public static CategoryList buildCategories(BlockList page, boolean showAll) {
		CategoryList categories = new CategoryList();
		DeviceRecordList all = null;
		// The "all" category is created before the loop, but its final position is set by the
		// Category.ORDER sort at the end.
		if(showAll) {
			all = new DeviceRecordList();
			categories.add(new Category(Toolbox.getText("FB_CATEGORY_ALL"), all));
		}
		for(DeviceRecord type : (Collection<DeviceRecord>)library.getItems()) {
			if(page != null && ! page.accepts(type))
				continue;
			if(showAll)
				all.add(type);
			
			boolean added = false;
			// Categories are created lazily, one per distinct category name, on the first type
			// that names it; each type scans the categories found so far.
			for(Category cat : (Iterable<Category>)categories) {
				if(cat.name.equals(type.category)) {
					cat.members.add(type);
					added = true;
					break;
				}
			}
			if(! added) {
				DeviceRecordList members = new DeviceRecordList();
				members.add(type);
				categories.add(new Category(type.category, members));
			}
		}
		// Sorts each category's members by DeviceRecord.ORDER and trims the spare capacity.
		for(Category cat : (Iterable<Category>)categories) {
			Collections.sort(cat.members, DeviceRecord.ORDER);
			cat.members.trimToSize();
		}
		Collections.sort(categories, Category.ORDER);
		categories.trimToSize();
		return categories;
	}
	
	/**
	 * Groups the given types without page filtering and without an "all" category, and does not
	 * trim the lists.
	 */
	public static CategoryList buildCategories(ArrayList blockTypes) {
		CategoryList categories = new CategoryList();
		for(DeviceRecord type : (ArrayList<DeviceRecord>)blockTypes) {
			boolean added = false;
			for(Category cat : (Iterable<Category>)categories) {
				if(cat.name.equals(type.category)) {
					cat.members.add(type);
					added = true;
					break;
				}
			}
			if(! added) {
				DeviceRecordList members = new DeviceRecordList();
				members.add(type);
				categories.add(new Category(type.category, members));
			}
		}
		for(Category cat : (Iterable<Category>)categories) {
			Collections.sort(cat.members, DeviceRecord.ORDER);
		}
		Collections.sort(categories, Category.ORDER);
		return categories;
	}
	
	/**
	 * Rethrows any Throwable without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		// The cast to the type variable is unchecked and erased, so the original throwable
		// propagates unwrapped. The declared return type lets callers write "throw sneakyThrow(t)"
		// to end a method that must otherwise return a value.
		throw (T)t;
	}
}
