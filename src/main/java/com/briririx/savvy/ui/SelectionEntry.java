/*
 * Wraps one selected diagram item (an Interactor) with its x, y and page, and dispatches each
 * operation on the item's concrete type: function blocks, macros, parameters, notes or connection
 * graphics. Entries are built from a stored point or from a rendered DObject, are compared by item
 * and exact position, and supply bounds, outlines and program steps. moveTo, copyUserData and
 * delete write into the device's UserData or program. setPosition changes only the entry, and
 * relocate then pushes that stored position to the item. The isSame* predicates decide whether two
 * entries share a device, page or target.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.DObject;
import com.briririx.savvy.connections.DShape;
import com.briririx.savvy.connections.Interactor;
import com.briririx.savvy.connections.RenderContext;
import com.briririx.savvy.connections.Symbol;
import com.briririx.savvy.model.Connection;
import com.briririx.savvy.model.ConnectionGraphic;
import com.briririx.savvy.model.ConnectionInfo;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.DeviceFunctionBlock;
import com.briririx.savvy.model.ExecuteFlags;
import com.briririx.savvy.model.FunctionBlock;
import com.briririx.savvy.model.Macro;
import com.briririx.savvy.model.Parameter;
import com.briririx.savvy.model.ProgramStep;
import com.briririx.savvy.model.TextGraphic;
import com.briririx.savvy.model.UserData;
import com.briririx.savvy.model.UserGraphicPoint;
import com.briririx.savvy.model.UserNote2;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/*
 * One entry of a selection: an Interactor together with its position and page.
 *
 */

public class SelectionEntry {

    /**
     * The selected item; moveTo may replace it with the activeRSE instance when the two are equal.
     */
    Interactor item;
    /**
     * Position in user space within the page; getBounds offsets the item's local bounds by it.
     */
    double x, y;
    /**
     * Page index; copyUserData accepts a shifted page only within 0 to 255.
     */
    int page;

    
    public SelectionEntry(Interactor item, UserGraphicPoint point) {
    	this.item = item;
        this.x = point.x;
        this.y = point.y;
        this.page = point.page;
    }
    
    
    /**
     * x and y come from the DObject, while the item is the DObject's source and the page is read
     * from that item.
     */
    public SelectionEntry(DObject obj) {
    	this.item = obj.getSource();
    	this.x = obj.getX();
    	this.y = obj.getY();
    	this.page = item.getPage();
    }
    

    public String toString() {
        return "{ SelectionManager.Entry: " + this.item + " @ " + this.page + " (" + this.x + ", " + this.y + ") in " + this.item.getDevice() + "}";
    }
		
		
    /**
     * Equal only for an equal item at exactly the same x, y and page; the doubles are compared
     * with no tolerance.
     */
    public boolean equals(Object o) {
        if (!(o instanceof SelectionEntry))
    		return false;
		SelectionEntry rsc = (SelectionEntry)o;
		if (!this.item.equals(rsc.item))
			return false;
		if (this.x != rsc.x)
			return false;
		if (this.y != rsc.y)
			return false;
		if (this.page != rsc.page)
			return false;
		return true;
    }

		
    /**
     * Adds 37*(629+h) for the hashes of the item, x and y, then adds the page, so it uses the same
     * fields as equals.
     */
    public int hashCode() {
    	int code = 37*(629 + this.item.hashCode());
    	code += 37*(629 + Double.valueOf(this.x).hashCode());
    	code += 37*(629 + Double.valueOf(this.y).hashCode());
    	code += this.page;
    	return code;
    }


    /** 
     * Returns the bounds for the item, within its page, in user space; for connections, returns null 
     */
	
    public Rectangle2D getBounds(RenderContext context) {

    	Rectangle2D bounds;

    	if (this.item instanceof FunctionBlock) {
    		bounds = ((FunctionBlock)this.item).getBodyBounds(context);
    	}
    	else if (this.item instanceof Parameter) {
            bounds = DShape.ROUNDED_BOX_M.getBounds2().getBounds2D();
    	}
        else if (this.item instanceof UserNote2) {
            bounds = ((UserNote2)this.item).getTextBounds();
        }
    	else {
    		bounds = null;
    	}
    	
    	// Moves local bounds onto the page: body bounds (-10, -5, 40 x 20) for an entry at (100,
    	// 50) become (90, 45, 40 x 20); setRect updates the rectangle object the item returned.
    	if (bounds != null)
            bounds.setRect(bounds.getX()+this.x, bounds.getY()+this.y, bounds.getWidth(), bounds.getHeight());
    	return bounds;
	}


    /** returns the position of the item within the page */

	public Point2D getPoint(RenderContext context) {

    	// Non-block items report the origin (0, 0), not their stored x and y.
    	if (this.item instanceof FunctionBlock) 
    		return ((FunctionBlock)this.item).getLabelAnchor(context);
    	else  
            return new Point2D.Double(0.0,0.0);
	}


    /** returns the outline of the item (drawn where the selection is dragged) */

	public Symbol getOutline(RenderContext context) {

    	// Null for unknown item types, so callers must handle a missing outline.
    	if (this.item instanceof FunctionBlock) { 
    		return ((FunctionBlock)this.item).getOutlineGraphic(context);
    	}
    	else if (this.item instanceof Parameter) { 
            return Symbol.ROUNDED_BOX_M_SYMBOL;
    	}
        else if (this.item instanceof UserNote2) {
            return ((UserNote2)this.item).buildSelectionLayout(context);
        }
        else if (this.item instanceof ConnectionGraphic) {
            return ((ConnectionGraphic)this.item).getExportShapes(context);
        }
    	else {
    		return null;
    	}
	}


    /** moves the item to the given position and page */

	public void moveTo(Interactor activeRSE, UserData userData, double px, double py, int pageInt) {

    	// Blocks and parameters are moved through UserData rather than on the item itself.
    	if (this.item instanceof FunctionBlock) { 
            userData.moveBlock((FunctionBlock)this.item, px, py, pageInt);
    	} 
    	else if (this.item instanceof Parameter) { 
            userData.moveParameter((Parameter)this.item, px, py, pageInt);
    	} 
        else if (this.item instanceof UserNote2) {
            // When the note equals activeRSE, the entry switches to that instance so setPosition
            // is called on activeRSE itself.
            if (this.item.equals(activeRSE))
                this.item = activeRSE;
            ((UserNote2)this.item).setPosition(px, py, pageInt);
            
        }
        else if (this.item instanceof ConnectionGraphic) {
        	// connection graphics are not moved here
        }
    	else {
            // Unknown types are only logged to standard output.
            System.out.println("skipped move of " + this.item);
    	}
	}

	
    /**
     * Copies the user data for this item into devUD (the destination device's UserData object), offset by the
     * given movement and page offset. The hash map, which maps origin references to destination references, is
     * used to attach the new user data to the correct items in the destination device. Problems are appended
     * to the given buffer.
		*/

	public void copyUserData(HashMap map, UserData devUD, double movx, double movy, int pageOffset, StringBuffer problems) {

		try {		
            
            // Connection graphics are handled first and return early, so their copy ignores the
            // movement, grid snapping and page check below; the map turns source references into
            // destination ones.
            if (this.item instanceof ConnectionGraphic) {
                ConnectionInfo oldInfo = ((ConnectionGraphic)this.item).getConnection();
                ConnectionInfo newInfo = devUD.copyConnectionInfo(oldInfo, map);
                if (newInfo != null)
                    devUD.addConnectionInfo(newInfo);
                else
                    problems.append("Unable to clone connection graphic data (for " + oldInfo + ")\n");
                return;
            }
            
            
			// Snapping happens after the movement is added: an entry at x 10 moved by 3.7 is
			// snapped as 13.7.
			double newDX = devUD.snapToGrid(this.x + movx);
			double newDY = devUD.snapToGrid(this.y + movy);
			int newPage = this.page + pageOffset;
            UserGraphicPoint newPoint = new UserGraphicPoint(newDX, newDY, newPage);
			
			// Pages outside 0 to 255 are dropped with a one-based message: page 254 with offset 3
			// gives 257, reported as page 258.
			if (newPage < 0 || newPage > 255) {
				problems.append(this.item + " was dragged outside the available page range (to page " + (newPage+1) + ") and so its graphic data was discarded\n");
				return;
			}
			else if (this.item instanceof Macro) {
				// Macros are handled ahead of the FunctionBlock branch and also pass along the
				// block options read from the source sheet's user data.
				Macro origMacro = (Macro)this.item;
                FunctionBlock destBlock = (FunctionBlock)map.get(origMacro);
				if (destBlock == null) 
					problems.append("Unable to find matching function block (for " + origMacro + ") in destination device\n");
				else {
                    Map notes = origMacro.sheet.getUserData().getBlockOptions(origMacro);
                    // Label suppression is taken from the destination block, not the source.
                    boolean external = destBlock.isLabelSuppressed();
					devUD.setBlockPlacement(destBlock, newPoint, external, UserData.DEFAULT_ORIENTATION, notes);
				}			
			}
			else if (this.item instanceof FunctionBlock) {
                FunctionBlock oldBlock = (FunctionBlock)this.item;
                // Non-selectable blocks are skipped without a problem entry.
                boolean visible = oldBlock.isSelectable();
                if (visible) {
    				FunctionBlock newBlock = (FunctionBlock)map.get(oldBlock);                    
					if (newBlock == null) 
						problems.append("Unable to find matching function block (for " + oldBlock + ") in destination device\n");
					else {
                        boolean external = newBlock.isLabelSuppressed();
						devUD.setBlockPlacement(newBlock, newPoint, external, UserData.DEFAULT_ORIENTATION);
                    }
				}
			}
			else if (this.item instanceof Parameter) {
				Parameter oldParam = (Parameter)this.item;
                // The destination block is found in the map through the parameter's group, and
                // mapParameter then finds the matching parameter in it.
                Parameter newParam = oldParam.group.mapParameter(oldParam, (FunctionBlock)map.get(oldParam.group));
                if (newParam != null)
                    devUD.setPlacement(newParam, newPoint, UserData.DEFAULT_ORIENTATION);
				else				
					problems.append("Unable to find matching parameter (for " + oldParam + ") in destination device\n");
			}
            else if (this.item instanceof UserNote2) {
                UserNote2 note = (UserNote2)this.item;
                TextGraphic graphic = note.getNote();
                // Notes need no mapping: a new text goes at the shifted point with the source's
                // text, font, style and size.
                devUD.addText(newPoint, graphic.getName2(), graphic.getFont(), graphic.getStyle(), graphic.getSize());
            }
            else if (this.item instanceof ConnectionGraphic) {
                ConnectionInfo oldInfo = ((ConnectionGraphic)this.item).getConnection();
                ConnectionInfo newInfo = devUD.copyConnectionInfo(oldInfo, map);
                if (newInfo != null)
                    devUD.addConnectionInfo(newInfo);
                else
                    problems.append("Unable to clone connection graphic data (for " + oldInfo + ")\n");
            }
			else {
	        	// Any other item type is reported as a warning, not copied.
	        	problems.append("WARNING: unable to copy user data for " + this.item + "\n");
			}
		}
		
		catch (Exception e) {
			// Exceptions are logged and reported through problems instead of propagating to the
			// caller.
			Toolbox.logException(e);
			problems.append("WARNING: exception when setting user data for " + this.item + " : " + e.getMessage() + "\n");
		}
	}





    /**
     * Adds program steps for the item to result; other item types add nothing.
     */
    public void collectProgramSteps(ArrayList result) {
    
    	Macro macro = null;
    	FunctionBlock fb = null;

    	if (this.item instanceof Macro) {
    		macro = (Macro)this.item;
            ArrayList macroSteps = macro.getSteps();
            // A macro adds a header step with its type code and step count, followed by its steps,
            // so a macro with three steps adds four entries.
            ProgramStep mps = ProgramStep.macroStep(macro.getTypeCode(), macroSteps.size(), ExecuteFlags.LOCAL);		
   			result.add(mps);
   			result.addAll(macroSteps);
    	}
    	else if (this.item instanceof FunctionBlock) {
    		fb = (FunctionBlock)this.item;
    		// Only selectable blocks contribute a step.
    		if (fb.isSelectable()) {
    			result.add(new ProgramStep(fb));
    		}
    	}
        else if (this.item instanceof ConnectionGraphic) {
    		((ConnectionGraphic)this.item).collectShapes(result);
        }
    }


	public Device getDevice() {
		return this.item.getDevice();
	}
	
	
	public void setPosition(double px, double py, int pageInt) {
		this.x = px;
		this.y = py;
		this.page = pageInt;
	}


	/**
	 * Reapplies the entry's stored position and page to the item, for example after setPosition.
	 */
	public void relocate(Interactor activeRSE, UserData devUD) {
		this.moveTo(activeRSE, devUD, this.x, this.y, this.page);
	}


    public void delete() throws InterruptedException {
    
    	// Device blocks and parameters only leave the diagram (their user data); other blocks are
    	// removed from the program.
    	if (this.item instanceof DeviceFunctionBlock) {
			this.item.getDevice().getUserData().removeBlock((FunctionBlock)this.item);
    	}
    	else if (this.item instanceof FunctionBlock) {
    		this.item.getDevice().getProgram().removeBlock((FunctionBlock)this.item);
    	} 
        else if (this.item instanceof Parameter) { 
    		this.item.getDevice().getUserData().setPlacement((Parameter)this.item, null, null);
    	} 
        else if (this.item instanceof UserNote2) {
            UserNote2 note = (UserNote2)this.item;
            note.delete();
        } 
        else if (this.item instanceof ConnectionGraphic) {
            ConnectionGraphic graphic = (ConnectionGraphic)this.item;
            // For a connection graphic, delete runs its connector's execute and does nothing when
            // there is no connector.
            Connection connection = graphic.getConnector();
            if (connection != null)
                connection.execute();
        } 
        else {
            System.out.println("skipped delete of " + this.item);
    	}
    }


    /**
     * True for the same device and, except for connection graphics, which ignore the page, the
     * same page. next must be non-null, and a null device never matches.
     */
    public boolean isSamePlace(SelectionEntry next) {
        if (this.getDevice() == null || !this.getDevice().equals(next.getDevice()))
            return false;
        if (!(this.item instanceof ConnectionGraphic)) {
    		if (this.page != next.page)
    			return false;
        }
        return true;
	}


    /**
     * Needs the same device, and a connection graphic also needs a timed connector; pages are not
     * compared.
     */
    public boolean isSameOwnerEnabled(SelectionEntry next) {
        if (this.getDevice() == null || !this.getDevice().equals(next.getDevice()))
            return false;
        if (this.item instanceof ConnectionGraphic) {
            Connection conn = ((ConnectionGraphic)this.item).getConnector();
            if (conn == null || !conn.isTimed()) 
                return false;
        }
        return true;
    }


    /**
     * A connection graphic matches when it has a layer on next's page and lies on next's device;
     * other items fall back to isSamePlace.
     */
    public boolean isSameTarget(SelectionEntry next) {
        if (this.item instanceof ConnectionGraphic) {
            ConnectionGraphic conn = (ConnectionGraphic)this.item;
            return conn.hasLayer(next.page) && conn.isOnDevice(next.getDevice()); 
        }
        else
            return isSamePlace(next);
    }


    /**
     * Unlike isSamePlace, connection graphics never match and a null next returns false.
     */
    public boolean isSameLocation(SelectionEntry next) {
        if (this.item instanceof ConnectionGraphic) 
            return false;
        if (next == null || this.getDevice() == null || !this.getDevice().equals(next.getDevice()))
            return false;
        if (this.page != next.page)
            return false;
        return true;
	}    


    /**
     * Same checks as isSameLocation, but only function-block entries can match.
     */
    public boolean isSameBlockLocation(SelectionEntry next) {
        if (!(this.item instanceof FunctionBlock))
            return false;
        if (next == null || this.getDevice() == null || !this.getDevice().equals(next.getDevice()))
            return false;
        if (this.page != next.page)
            return false;
        return true;
	}    
    
}
