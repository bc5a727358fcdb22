/*
 * Models a parameter known only by a device address and an index that the driver does not define.
 * It never reads or writes a value and draws the missing symbol. Every click, drag, drop and
 * listener request is ignored or refused, while mouse-over shows the address and index as status
 * text. resolveTarget repeats the directory lookup on each call, so the live parameter is returned
 * once a device exposes that index. Equality and hashing use only the address and index.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.connections.SceneEvent;
import com.briririx.savvy.connections.DObject;
import com.briririx.savvy.connections.DShape;
import com.briririx.savvy.connections.Interactor;
import com.briririx.savvy.connections.RenderContext;
import com.briririx.savvy.connections.Shape2;
import com.briririx.savvy.connections.Symbol;

import java.awt.datatransfer.Transferable;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.List;

/**
 * Represents a Parameter that is not defined for the driver
 * it is getting attached to.
 */
public class UnknownParameter extends Parameter implements FactoryListener {
    private DeviceAddress address;
    private int index;
    
    /**
     * The address must be non-null because equals and hashCode dereference it.
     */
    public UnknownParameter(DeviceAddress da, int index) {
        this.address = da;
        this.index = index;
    }
    
    /**
     * Yields null while the directory has no device for the address; otherwise it returns whatever
     * that device gives for the index.
     */
    @Override
    public Interactor resolveTarget() {
        Device device = Directory.getDevice(address);
        Parameter realParm = null;
        if (device != null) {
            realParm = device.getParameter(index);
        }
        return realParm;
    }
    
    /**
     * A plain Parameter at the same address and index is never equal, because an UnknownParameter
     * is required.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof UnknownParameter)) return false;
        UnknownParameter up = (UnknownParameter) obj;
        if (!this.address.equals(up.address)) return false;
        if (this.index != up.index) return false;
        return true;
    }
    
    /**
     * Folds in the index, then the address hash; e.g. index 5 gives 37*17+5 = 634, then 634*37
     * plus the address hash.
     */
    @Override
    public int hashCode() {
        int result = 17;
        result = 37 * result + index;
        result = 37 * result + address.hashCode();
        return result;
    }


    /**
     * Unknown parameter values can never be read.
     */
    @Override
    public boolean isReadable() { return false; }

    /**
     * Unknown parameter values can never be changed.
     */
    @Override
    public boolean isWritable() { return false; }
    
    @Override
    public Symbol buildSymbol(RenderContext pc) {
        return Symbol.MISSING;
    }
  
    /** Override superclass; used for user-friendly debugging only. */
    @Override
    public final String toString() {
        // Final so that describe and the mouse-over status text, which reuse it, always show the
        // same address and index text.
        return "Unknown " + address + " / " + index;
    }
    
    @Override
    public String describe() {
        return toString();
    }

    /** Double-to-text formatter for Unknown parameter */
    @Override
    public String formatValue(
        double value,
        boolean tagValue,
        boolean applyConversion)
        
    {
        // tagValue and applyConversion are ignored; e.g. 2.5 yields "Unknown (2.5)".
        return "Unknown (" + Double.toString(value) + ")";
    }

    public DeviceAddress getAddress() {
        return address;
    }
    
    public int getIndex() {
        return index;
    }
    
    @Override
    public byte[] getRawValue() {
        return null;
    }
    
    @Override
    public void release() {
    }

    @Override
    public void attach(SceneEvent e) {}
    
    @Override
    public void onDrag(
        Point2D pickPoint,
        MouseEvent e,
        DObject subject)
    {
        // drags not allowed
    }
    
    @Override
    public void onClick (Point2D pickPoint, MouseEvent e) {}
    @Override
    public void onMouseOver (Point2D p, MouseEvent e, DObject o) {
        // onMouseExit clears both the status and the overlay set here.
        o.setStatus(toString());
        o.setOverlay(DShape.ROUNDED_BOX_AL);
    }
    @Override
    public void onMouseExit(DObject o) {
        o.setStatus("");
        o.setOverlay((Shape2) null);
    }
    @Override
    public List getDependencies() {
        // Returns null rather than an empty list, so a caller must check for null before use.
        return null;
    }
    @Override
    public List getDependents() {
        return null;
    }
    @Override
    public Interactor hitTest(double x, double y) {
        return null;
    }
    @Override
    public int getFlags() {
        return 0;
    }
    @Override
    public Transferable createTransferable() {
        return null;
    }
    @Override
    public void onDragSourceDrag(DragSourceDragEvent dsde,
        DObject selectedBy)
    {
    }
    @Override
    public void onDragSource(DragSourceEvent dse, DObject selectedBy) {
    }
    @Override
    public void onDragSourceDrop(DragSourceDropEvent dsde, 
        DObject selectedBy)
    {
    }
    @Override
    public Interactor findTarget(double x, double y) {
        return null;
    }
    @Override
    public boolean acceptDragOver(double x, double y, 
        DropTargetDragEvent dtde, DObject selectedBy)
    {
        return false;
    }
    @Override
    public void onDropTargetExit(
        DropTargetEvent dte,
        DObject selectedBy)
    {
    }
    @Override
    public boolean acceptDrop(
         double x,
         double y,
        DropTargetDropEvent dtde)
    {
        return false;
    }
    @Override
    public boolean addListener(Listener l) {
        return false;
    }
    @Override
    public boolean removeListener(Listener l) {
        return false;
    }

    @Override
    public void fireEvent(DeviceEvent e) {
    }
}
