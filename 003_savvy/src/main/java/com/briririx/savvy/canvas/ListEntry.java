package com.briririx.savvy.canvas;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.ui.DragActions;
import com.briririx.savvy.ui.ViewUtils;

import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.InvalidDnDOperationException;
import java.awt.event.MouseEvent;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.border.LineBorder;

/**
* A generic entry in a device list. Subclasses supply the Item they show
* and override the mouse and drag behaviour as needed.
*/

class ListEntry extends JPanel
{
    /**
     * These borders are shared by every entry. The selected border is 5 pixels wide, the normal
     * one 1 pixel.
     */
    private static LineBorder selectedBorder = new LineBorder(ViewUtils.SELECTED_BORDER_COLOR,5);
    private static LineBorder normalBorder = new LineBorder(ViewUtils.BORDER_COLOR,1);
    
    protected DeviceListBase list;
    protected boolean pressed = false;
    protected boolean highlighted = false;

    ListEntry(DeviceListBase list)
    {
        this.list = list;
        setOpaque(true);
        setLayout(new BoxLayout(this,BoxLayout.X_AXIS));
    }

    @Override
    public Insets getInsets() 
    {
        // Fixed insets replace the border's own insets, so switching between the 1- and 5-pixel
        // borders does not move the content.
        return DeviceListView.ENTRY_INSETS;
    }
            
    public void onPress( MouseEvent event )
    {
        // While the entry is pressed, the status line shows its drag text. onRelease clears it.
        pressed = true;
        updateStyle();
        list.showStatus(dragText(event));
    }
    
    public void onRelease( MouseEvent event )
    {
        pressed = false;
        updateStyle();
        list.showStatus("");
    }
    
    public void showPopup( MouseEvent event )
    {
    }
    
    public void activate( MouseEvent event )
    {
    }
    
    public String dragText( MouseEvent event )
    {
        return "";
    }
    
    /**
     * The default is null, so such an entry never draws as the drag item.
     */
    public Item getItem()
    {
        return null;
    }
    
    protected void updateStyle()
    {
        Item i = getItem();
        // The drag item's style takes priority over the pressed and highlighted states.
        if ( i != null && i == list.getDragItem() )
        {
            setBorder(selectedBorder);
            setBackground(ViewUtils.PANEL_BG);
        }
        else
        {
            setBorder(normalBorder);
            // There are four backgrounds: pressed and highlighted, pressed only, highlighted only,
            // and neither.
            setBackground( pressed ? ( highlighted ?
                      ViewUtils.PRESSED_HIGHLIGHT_COLOR : ViewUtils.PRESSED_COLOR ) : ( highlighted ?
                                             ViewUtils.HIGHLIGHT_COLOR : ViewUtils.PANEL_BG ) );
        }
    }
    
    public boolean beginDrag( DragGestureEvent event )
    {
        return false;
    }
                        
    protected boolean startDrag( DragGestureEvent event, String icon,
                                  Point offset, Transferable t )
    {
        try
        {
        	Image img = null;
        	
        	// If the drag image fails to load, the error is logged and the drag goes ahead with no
        	// image.
        	try
        	{
            	img = Toolbox.getImage(icon);
        	}
        	catch ( Exception ex )
        	{
        		Toolbox.logException(ex);
        	}
            
            event.startDrag( DragActions.DRAG_CURSOR, img, offset, t, list );

            // This is reached only if startDrag did not throw, so the drag item is recorded only
            // for a drag that actually started. It also undoes the pressed state and status text
            // set by onPress.
            DragActions.setDraggedItem(getItem());
            list.setDragItem(getItem());
            pressed = false;
            list.showStatus("");
            updateStyle();
            return true;
        }
        catch ( InvalidDnDOperationException ex )
        {
            // A drag that fails to start leaves the drag item and the pressed state unchanged.
            Toolbox.logException(ex);
            return false;
        }
    }
    
    /**
    * Returns true if this ListEntry can be dragged from its panel, 
    * false otherwise. The default implementation returns false.
    */
    
    public boolean isDraggable()
    {
        return false;
    }
    
    /**
    * Returns true if this entry can be selected, false otherwise.
    * The default implementation returns true.  
    */
    
    public boolean isSelectable()
    {
        return true;
    }
    
    /**
    * Returns true if the this entry is drawn; false if it is invisible.
    * The default implementation returns true.
    */
    
    public boolean isVisibleInList()
    {
        return true;
    }

    /**
    * Returns true if the entry presents itself as an active component; false
    * otherwise. The default implementation returns true.
    */

    public boolean isEnabledEntry()
    {
        return true;
    }
}
