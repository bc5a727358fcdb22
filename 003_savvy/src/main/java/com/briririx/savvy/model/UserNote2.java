/*
 * Canvas item that shows one Note from a UserData inside a DiagramContent and lets the user
 * interact with it. It renders the note text, draws a hover layer with an outline, a link arrow
 * and an options button, and handles clicks: it follows the note's link, toggles its clone mark or
 * opens a popup menu. Moving the note swaps its Placement through data.relabel and notifies
 * listeners. For the clipboard it offers the note as itself, as a String or as a plain-text
 * Unicode stream. The hoverShape field links buildHoverLayer and hitRegion: the options button can
 * be hit only once a hover layer has been built.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Environment;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.canvas.BackgroundPreview;
import com.briririx.savvy.canvas.BackgroundStyle;
import com.briririx.savvy.canvas.BackgroundTarget;
import com.briririx.savvy.canvas.ContentStyle;
import com.briririx.savvy.canvas.DeviceListView;
import com.briririx.savvy.canvas.DiagramContent;
import com.briririx.savvy.canvas.Item;
import com.briririx.savvy.canvas.Painter;
import com.briririx.savvy.canvas.PlotStyle;
import com.briririx.savvy.canvas.Selection;
import com.briririx.savvy.canvas.TextLabel;
import com.briririx.savvy.canvas.TextStyle;
import com.briririx.savvy.ui.CloneMaintainer;
import com.briririx.savvy.ui.CopyMenuItem;
import com.briririx.savvy.ui.DeleteNoteMenuItem;
import com.briririx.savvy.ui.MainWindow;
import com.briririx.savvy.ui.NoteEditMenuItem;
import com.briririx.savvy.ui.NoteFormatMenuItem;
import com.briririx.savvy.ui.NoteViewMenuItem;
import com.briririx.savvy.ui.Theme;

import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import javax.swing.JPopupMenu;

public class UserNote2 extends Item
    implements Hoverable, ClipboardOwner, Transferable
{
    private DiagramContent parent;
    private UserData data;
    /**
     * Reassigned in setPlacement to the Note that data.relabel returns, so getNote may return
     * different objects over time.
     */
    private Note note;

	public static DataFlavor noteFlavor = new DataFlavor(UserNote2.class, null);
	static{
		// Runs once when the class loads, so every note shares one presentable flavor name taken
		// from the string resources.
		noteFlavor.setHumanPresentableName(Toolbox.getString("USERNOTE_FLAVOR"));
	}
	/**
	 * The order is the note object, then String, then plain Unicode text; getTransferDataFlavors
	 * hands out this shared array itself.
	 */
	protected static DataFlavor[] flavors = {noteFlavor, DataFlavor.stringFlavor, DataFlavor.getTextPlainUnicodeFlavor()};
	
    public UserNote2(DiagramContent parent, UserData data, Note note){
        // Checked only when assertions are enabled; a null note otherwise fails later, in toString
        // or the rendering code.
        assert note != null;
        this.parent = parent;
        this.data = data;
        this.note = note;
    }

    /**
     * Two notes are equal if they share the same parent, data and note objects.
     */
    
    @Override
	public boolean equals(Object other){
    	// All three parts are compared by reference, so two wrappers of the same parent, data and
    	// note objects are equal even when they are distinct items.
    	if (!(other instanceof UserNote2)) return false;
    	UserNote2 note2 = (UserNote2)other;
        return parent == note2.parent
            && note2.data == data
            && note == note2.note;
    }

    @Override
	public int hashCode(){
        // Needs parent, data and note to be non-null. Because equals compares by reference, equal
        // items hash alike.
        return parent.hashCode() // == my container object
               + 37 * (629 + data.hashCode())
               + 37 * (629 + note.hashCode());
    }

    @Override
    public Device getDevice(){
        return data.getDevice();
    }

    @Override
    public String toString(){
        return note.getText();
    }
    
    @Override
    public void onMouseDrag(Point2D point, MouseEvent event, Painter dst){
        // The region comes from the button of the previous hover layer, the one on screen, before
        // buildHoverLayer replaces hoverShape.
        int region = hitRegion(point, dst);
        dst.setHoverText(getHoverString(region));
        dst.setHoverLayer(buildHoverLayer(region, dst));
        dst.setHoverCursor(getHoverCursor(region));
    }

    @Override
    public void onSelect(Painter dst){
        // Clears all three hover outputs that onMouseDrag sets.
        dst.setHoverText("");
        dst.setHoverCursor((Cursor) null);
        dst.setHoverLayer((Selection) null);
    }

    @Override
    public void onMouseRelease(Point2D point, MouseEvent event, Painter dst){
        // hitRegion returns only NOTE_AREA (1) or OPTIONS_BUTTON (2), so the default branch guards
        // against future regions.
        switch(hitRegion(point, dst)){
            case 1:
                // mouse inside the note area
                if (DeviceListView.isSelectionClick(event)&&event.isShiftDown()){
                    CloneMaintainer.toggleMark(dst);
                }else if (note.hasLink()){
                    // The link opens only if the panel found for the event holds a
                    // BackgroundTarget, and it opens at the location of the device's node.
                    DiagramContent content = Theme.findPanel(event, "panel.dvg").getContent();
                    if (content instanceof BackgroundTarget){
                        ((BackgroundTarget)content).openLink(data.getDevice().getNode().getLocation(), note.getLink());
                    }
                }
                break;
            case 2:
                // mouse inside option indicator button;
                onMouseClick(point, event);
                break;
            default:
                throw new RuntimeException("invalid region in UserNote.mouseClicked()");
        }
    }
    
    @Override
    public void onMouseClick(Point2D point, MouseEvent event){
        // The view item is always present; the items that edit, delete, format, copy or clone
        // appear only when editing is enabled.
        JPopupMenu menu = new JPopupMenu();
        menu.add(new NoteViewMenuItem(this));
        if (Environment.isEditingEnabled()){
            menu.add(new NoteEditMenuItem(this));
            menu.add(new DeleteNoteMenuItem(this));
            menu.add(new NoteFormatMenuItem(event.getComponent(), data, note, this));
            menu.add(new CopyMenuItem(this, this, event.getComponent(), true));
            // Casts the window found for the event to MainWindow, so the event must come from a
            // component inside one.
            CloneMaintainer.addMenuItems(event, menu, this, (MainWindow)Theme.findWindow((ComponentEvent)event), true);
        }
        Theme.showPopup(menu, event);
    }

    /**
     * Single-line text becomes one TextLabel at the origin. Multi-line text becomes one label per
     * line, stacked in a Painter. For "a\nb\nc" the labels sit at y = 0, s and 2s, where s is the
     * font size. split drops trailing empty strings, so "abc\n" and "" both take the single-label
     * path.
     */
    public Selection buildTextLayout(){
        TextStyle style = new TextStyle(note.getFormat().locked, note.getColor());
        String txt = note.getText();
        String[] lines = txt.split("\n");
        if (lines.length < 2) return new TextLabel(0f, 0f, style, 0, txt);
        else{
            int y = 0;
            // Uses the font size as the line step, so lines get no extra leading.
            int gap = style.getFont().getSize();
            ArrayList labels = new ArrayList();
            for(String line : lines){
                labels.add(new TextLabel(0f, y, style, 0, line));
                y += gap;
            }
            return new Painter(0.0, 0.0, new BackgroundPreview(labels), ContentStyle.DEFAULT);
        }
    }

    /** Builds the note's text, with a highlight outline behind it when the note is marked in a device list view.
     */

    @Override
    public BackgroundPreview createView(DiagramContent view){
        ArrayList layers = new ArrayList();
        Selection text = buildTextLayout();
        // The highlight is added to the layer list before the text, and only for marked notes
        // shown in a DeviceListView.
        if (view instanceof DeviceListView && CloneMaintainer.isMarked(this)){
            PlotStyle hilite = PlotStyle.MARKED;
            Painter wrapper = new Painter(0.0, 0.0, new BackgroundPreview(new BackgroundStyle(roundedBounds(text), hilite)), ContentStyle.DEFAULT);
            layers.add(wrapper);
        }
        layers.add(text);
        return new BackgroundPreview(layers);
    }
    
    /**
     * Builds a one-line label only to measure it; the result holds just the rounded border, not
     * the text.
     */
    public BackgroundPreview buildTextBox(DiagramContent content){
        TextStyle style = new TextStyle(note.getFormat().locked, note.getColor());
        TextLabel text = new TextLabel(0f, 0f, style, 0, note.getText());
        BackgroundStyle border = new BackgroundStyle(roundedBounds(text), PlotStyle.BORDER);
        return new BackgroundPreview(border);
    }

    /**
     * Pads the integer bounds by 5 on each side and rounds the corners with arcs of 5. Bounds at
     * (0,0) of 100x20 become (-5,-5) of 110x30.
     */
    private Shape roundedBounds(Selection label){
        Rectangle bounds = label.getOutline().getBounds();
        bounds.grow(5, 5);
        return new RoundRectangle2D.Float(bounds.x, bounds.y, bounds.width, bounds.height, 5, 5);
    }

    /**
     * Rebuilds the layout on each call and returns its unpadded bounds.
     */
    public Rectangle2D getBoundsRect(){
        Selection label = buildTextLayout();
        return label.getOutline().getBounds2D();
    }

    @Override
    public int getPriority(){
        return 200;
    }

    public Note getNote(){
        return note;
    }

    @Override
    public int getCount(){
        // A note with no placement counts as region 0.
        Placement p = getPlacement();
        return p == null ? 0 : p.region;
    }

    /////////////////////  Model manipulation methods  /////////////////////
    
    /** Stores the note in the user data and notifies listeners.
     */
    
    public void saveAndNotify(){
        // The note is stored and data reset before listeners hear about it, so they see the
        // updated labels; the event's source is the data.
        data.addLabel(note);
        data.reset();
        data.notifyListeners(new ModelEvent(data, 8));
    }

    public boolean matchesRegion(int region){
        // Region 255 matches every note, whatever its placement.
        return region == 255 || note.getPlacement().region == region;
    }

    @Override
    public Placement getPlacement(){
        return note.getPlacement();
    }

    @Override
    public AnnotationType getPlacementKind(){
        return UserData.NOTE_KIND;
    }

    @Override
    public void setPlacement(Placement p, AnnotationType kind){
        // An unchanged placement neither relabels nor fires an event; a change fires with this
        // item as the source.
        if (!p.equals(note.getPlacement())){
            note = data.relabel(note, p);
            data.notifyListeners(new ModelEvent(this, 8));
        }
    }
    
    /////////////////// implement Transferable ////////////////////

    @Override
    public final DataFlavor[] getTransferDataFlavors(){
        return flavors;
    }

    @Override
    public final boolean isDataFlavorSupported(DataFlavor flavor){
        // Accepts exactly the three flavors listed in the flavors array.
        if (flavor.equals(noteFlavor)) return true;
        if (flavor.equals(DataFlavor.stringFlavor)) return true;
        if (flavor.equals(DataFlavor.getTextPlainUnicodeFlavor())) return true;
        return false;
    }

    @Override
    public final Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException{
        // The note flavor returns this item itself, so the receiver gets the live item rather than
        // a copy.
        if (flavor.equals(noteFlavor)) return this;
        else if (flavor.equals(DataFlavor.stringFlavor)) return toString();
        else if (flavor.equals(DataFlavor.getTextPlainUnicodeFlavor())){
            try{
                // Encodes with the JVM charset named Unicode; any encoding failure is logged and
                // reported as an unsupported flavor.
                return new ByteArrayInputStream(toString().getBytes("Unicode"));
            }catch(Exception utfx){
                Toolbox.logException(utfx);
                throw new UnsupportedFlavorException(flavor);
            }
        }else throw new UnsupportedFlavorException(flavor);
    }

    /////////////////// implement ClipboardOwner ////////////////////

    @Override
    public void lostOwnership(Clipboard clipboard, Transferable contents){
        // NOOP
    }

    // hit regions of a note
    private static final int NOTE_AREA = 1;
    /**
     * hitRegion yields these two values and nothing else; onMouseRelease, getHoverCursor and
     * getHoverString switch on them.
     */
    private static final int OPTIONS_BUTTON = 2;

    // options button shape from the last built hover layer
    private BackgroundStyle hoverShape = null;
    
    /**
     * Determine the hit region.
     */
    
    public int hitRegion(Point2D point, Painter dst){
        // NOTE_AREA is returned before any hover layer exists, when the point is null, or when the
        // point lies outside the last button shape.
        int region = NOTE_AREA;
        if (hoverShape != null && point != null && hoverShape.getShape().contains(point)) region = OPTIONS_BUTTON;
        return region;
    }
    
    /**
     * Builds the hover layer: an outline around the note, an arrow when the note has a link,
     * and the options button, highlighted when the mouse is over it.
     */

    private Selection buildHoverLayer(int region, Painter dst){
        ArrayList list = new ArrayList();
        // The outline follows the painter's target shape, grown by 4 on each side, with corner
        // arcs of 7.
        Rectangle bounds = dst.getTargetShape().getBounds();
        bounds.grow(4, 4);
        // note shape
        list.add(new BackgroundStyle(
            new RoundRectangle2D.Float(bounds.x, bounds.y, bounds.width, bounds.height, 7, 7),
            PlotStyle.HOVER_OUTLINE));
        // arrow if the note has a link
        if (note.hasLink()){
            // The arrow is anchored at the top-right corner of the grown bounds.
            list.add(new BackgroundStyle("M -15 -5 L 5 5 L -15 15 Z", PlotStyle.LINK_ARROW, bounds.x + bounds.width, bounds.y));
        }
        // option indicator button
        double x = bounds.x + bounds.width - 15;
        // Places the button 15 in from the bottom-right corner: for grown bounds at x = 0 with
        // width 100, x is 85.
        double y = bounds.y + bounds.height - 15;
        // Kept in hoverShape so that the next hitRegion call tests against this button; hover
        // styling applies when the pointer is already over it.
        hoverShape = new BackgroundStyle("O 0 0 10", region == OPTIONS_BUTTON ? PlotStyle.BUTTON_HOVER : PlotStyle.BUTTON, x, y);
        list.add(hoverShape);
        // option indicator triangle
        list.add(new BackgroundStyle("M 2.5 3.5 L 7.5 3.5 L 5 7.5 Z", PlotStyle.BUTTON_ARROW, x, y));
        // The layers draw in list order: outline, optional arrow, button, then triangle.
        return new Painter(0.0, 0.0, new BackgroundPreview(list), ContentStyle.DEFAULT);
    }

    private Cursor getHoverCursor(int region){
        switch(region){
            case NOTE_AREA:
                // The note area shows the link cursor only when the note has a link; otherwise the
                // cursor is null.
                return note.hasLink() ? Theme.LINK_CURSOR :  null;
            case OPTIONS_BUTTON:
                return Theme.MENU_CURSOR;
            default:
                throw new RuntimeException("invalid region in UserNote.getHoverCursor()");
        }
    }

    private String getHoverString(int region){
        switch(region){
            case NOTE_AREA:
                // use first line of note
                int eol = note.getText().indexOf('\n');
                // Shows only the first line plus " ...". For "Pump\nCheck" this gives "Pump ...".
                // Text with no newline, or with a newline at index 0, is shown whole.
                if (eol > 0) return note.getText().substring(0, eol) + " ...";
                else return note.getText();
            case OPTIONS_BUTTON:
                return Toolbox.getString("LABEL_MENU");
            default:
                throw new RuntimeException("invalid region in UserNote.getHoverString()");
        }
    }
    
    @Override
    public Item findAt(double x, double y){
        // Returns this item for any coordinates, so containment must be decided before this call.
        return this;
    }

    @Override
    public int getIndex(){
        // Read-only devices get index 0 and all others 2.
        return getDevice().isReadOnly() ? 0 : 2;
    }

    @Override
    public Transferable createTransferable(){
        // Offers only the plain text, unlike this item's own Transferable implementation, which
        // also offers the note object.
        return new StringSelection(note.getText());
    }
        
    public void moveTo(double x, double y, int dropRegion){
        Placement newSpot = new Placement(x, y, dropRegion);
        try {
            // Any exception from relabelling is logged and swallowed, so a failed move leaves the
            // old placement and fires no event.
            setPlacement(newSpot, UserData.NOTE_KIND);
        } catch (Exception e) { Toolbox.logException(e); }
    }

    public void moveToModel(double x, double y, int dropRegion){
        // Both coordinates are converted with data.scale before the move.
        moveTo(data.scale(x),data.scale(y), dropRegion);
    }

}
