/*
 * Base document view that reads a DOM graphic document into styles, fonts, rules and symbols. It
 * installs one root symbol under a root transform rule, then paints, measures and hit-tests it for
 * a zoom panel. create picks a subclass from the document element's model attribute and then runs
 * a full read, while loadSymbol and loadDvg read only the root symbol. The symbol name map,
 * element list and set of clickable targets are shared state that reload and dispose release and
 * replace. Device events re-resolve factory sources, rebind parameters or reload the file, and
 * most editing, drag, save and navigation hooks are defaults for subclasses to override.
 */
package com.briririx.savvy.connections;

import com.briririx.savvy.Capabilities;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.XmlUtil;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.DeviceEvent;
import com.briririx.savvy.model.Directory;
import com.briririx.savvy.model.EventType2;
import com.briririx.savvy.model.FactoryListener;
import com.briririx.savvy.model.FunctionBlock;
import com.briririx.savvy.model.Listener;
import com.briririx.savvy.model.Parameter;
import com.briririx.savvy.panel.PanelTile;
import com.briririx.savvy.ui.DragController;
import com.briririx.savvy.ui.HistoryRecord;
import com.briririx.savvy.ui.AbstractFrame;
import com.briririx.savvy.ui.StartZoomMarqueeMenuItem;
import com.briririx.savvy.ui.StatusBar;
import com.briririx.savvy.ui.ViewUtils;
import com.briririx.savvy.ui.ZoomPanel;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class RenderContext extends Shape2 implements Listener {
    
    /**
     * Source of the document; reload parses it again and getUrl returns it.
     */
    URL documentUrl = null;
    protected Document document;
    /**
     * Graphic that this view paints and measures; readDocument looks it up by name only while it
     * is still null, so a subclass can install its own first.
     */
    protected Symbol rootSymbol = null;
    private RenderRule rootRule = null;         // Outermost transform for document. Replaced through setRule.
    private String title = "DDocument";
    DeviceContext context = null;
    private String container;
    /**
     * Maps names to symbols, rules and styles for getSymbol; reload replaces it with an empty map
     * before rereading.
     */
    private Map symbolsByName = new HashMap();
    private List elements;                      // elements read from the document
    /**
     * DObjects searched by the hit tests; being a set, adding one twice keeps a single entry, and
     * iteration order is not defined.
     */
    private HashSet graphicTargets = new HashSet();

    protected ZoomPanel view = null;            // For painting 
    /**
     * Raw auxmodel attribute set by create; an absent attribute reads as the empty string, as DOM
     * getAttribute returns.
     */
    protected String auxModel = null;
    
    
    // Reads the document's model attribute and creates an instance of a RenderContext of the matching type.

    public static RenderContext create(Document document, DeviceContext context, URL url, ZoomPanel view) {
        try {
        	// An absent model attribute reads as the empty string and yields the generic class.
        	String model = document.getDocumentElement().getAttribute("model");
        	RenderContext result;
        	if (model.equals(""))
                result = new RenderContext(document, context, url, view);				// Generic version
        	else if (model.equals("D")) 
                result = new DeviceDirectoryView(document, url, view);			
            else if (model.equals("C"))
                result = new DConnections(document, context, url, view);		
            else if (model.equals("FBE")) {
            	// FBE opens the SFD editor only for an allowed and configured device and otherwise
            	// the function block grid; FBX always opens the grid.
            	if (Capabilities.isDeviceAllowed(context.getDevice()) && context.getDevice().isConfigured())
                   result = new SfdEditor(document, context, url, view);
                else
                   result = new DvgFbeDocument(document, context, url, view);
            }
            else if (model.equals("FBX"))
                result = new DvgFbeDocument(document, context, url, view);
            else if (model.equals("SFD"))  
                result = new SfdEditor(document, context, url, view);	
            else if (model.equals("FB")) 
                result = new RenderContext(document, context, url, view);		
            else if (((model.equals("U")) || (model.startsWith("T"))))
                result = new TraceChart(document, url, model, view);
            else if (model.equals("PNL")) 
                result = new OperatorPanel(document, url, view);
            else 
                throw new Exception("invalid model: " + model );
            // Set only after construction, so subclass constructors do not see auxModel yet; the
            // full read that follows takes the title, the container and the root rule.
            result.auxModel  =  document.getDocumentElement().getAttribute("auxmodel");
            result.readDocument(true);  // From outside, we proceed to full read
            return result;                   
        } catch (Throwable t) {
            // Any failure, checked or not and including an invalid model, reaches the caller
            // unchanged even though create declares no checked exceptions.
            throw sneakyThrow(t);
        }
    }

    // Loads a complete graphic and returns its root symbol.

    public static Symbol loadSymbol(Document document,DeviceContext context) throws PathSyntaxException,
            java.net.MalformedURLException, java.net.URISyntaxException, java.net.UnknownHostException {
        // Built without a view or URL and not registered with Directory; forRoot false skips the
        // title, the container and the root rule.
        RenderContext result = new RenderContext(document, context);
        result.readDocument(false);
        return result.getRootSymbol();
    }

    /** Loads the graphic of a .dvg file (parsed once, then cached) and returns its root symbol. */
    public static Symbol loadDvg(URL url, DeviceContext context) {
        try {
            return loadSymbol(XmlUtil.loadDocument(url, false), context);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Registers this view with Directory; dispose removes it again.
     */
    RenderContext( Document document, DeviceContext context, URL url, ZoomPanel view) {
        super(null, null);
        this.document = document;
        this.context = context;
        this.documentUrl = url;
        this.view = view;
        Directory.addListener(this);
    }

    /**
     * Wraps an existing symbol and rule with no document or context.
     */
    public RenderContext(Symbol symbol, RenderRule rule) {
        super(null, null);
        rootSymbol = symbol;
        rootRule = rule;
    }    
  
    RenderContext( Document document, DeviceContext context) {
        super(null, null);
        this.document = document;
        this.context = context;
    }

    @Override
    public RenderContext getRenderContext() {
        return this;
    }
   
    
    //             ****************************************
    //                         >    Frame interface  <
	// ****************************************
	
	public void onContextChanged(DeviceContext ctx) {}	
	/**
	 * Builds the entry only to test it for null; the same exceptions as createContainerEntry pass
	 * through.
	 */
	public boolean hasContainerEntry() throws java.net.MalformedURLException, java.net.URISyntaxException {
		return createContainerEntry() != null;
	}
	public DeviceContext getContext() {return context;}
	
	public Device getDevice() {
		if (context != null)
			return context.getDevice();
		else
			return null;
	}
	
	public AbstractFrame getFrame() {
		if (view == null)
			return null;
		else
			return view.getPanelFrame();
	}
	public boolean isEditable() {return false;};
   

	
	/**
	 * Releases the current rule before taking the new one, so a caller must not keep using the old
	 * rule afterwards.
	 */
	public void setRule(RenderRule rule) {
		rootRule.release();
		rootRule = rule;
	}
	
	//                ===============================
    //                           General  
	// ===============================

	public BufferedImage renderImage() {
		// Passing the bounds plus one as the limits makes both ratios exceed 1, which is capped,
		// so the image is drawn at full size.
		Rectangle r = getBounds2().getBounds();
		return renderImage(1 + r.width, 1 + r.height);		
	}
	
	public BufferedImage renderImage(int maxWidth, int maxHeight) {
		Rectangle bounds = this.getBounds2().getBounds();
		// The factor is the tighter of the two ratios and never above 1, so images are only
		// shrunk; bounds of 400 by 200 into a 200 by 200 limit give 0.5.
		double shrinkage = Math.min(
            Math.min((double) maxWidth / bounds.width, (double) maxHeight / bounds.height),
            1.0);
		AffineTransform scale = AffineTransform.getScaleInstance(shrinkage, shrinkage);
		// Moves the bounds' top-left corner to the origin before scaling, so drawing starts at
		// pixel 0,0.
		scale.translate(-bounds.x, -bounds.y);
		// The root rule is swapped only for this render; setRule then releases the temporary
		// scaling rule and puts the original back.
		RenderRule originalRule = rootRule;
		rootRule = new RenderRule(scale);
		BufferedImage offscreen =
			new BufferedImage(
				scaledSize(bounds.width, shrinkage),
				scaledSize(bounds.height, shrinkage),
				BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2D = (Graphics2D) offscreen.getGraphics();
		g2D.setRenderingHints(ZoomPanel.QUALITY_HINTS);
		paint(g2D, false);
		g2D.dispose();
		setRule(originalRule);
		return offscreen;		
	};
	
	private static int scaledSize(int size, double shrinkage) {
		// Adds one to the size before scaling and rounds up: 400 at 0.5 becomes ceil(200.5) = 201
		// pixels.
		return (int) Math.round(Math.ceil((size + 1) * shrinkage));
	}

	// ****************************************
	//          Open and initialize
	// ****************************************
    void openNamedFile(String filename) {
    	try {
			// Errors are shown to the user rather than thrown to the caller.
			getFrame().openNamedFile(filename,context);
		} catch (Exception ex) {Toolbox.showError(ex);}
    }
    
    public void reload() throws PathSyntaxException,IOException,URISyntaxException,ParserConfigurationException,SAXException {
    	// The new document is parsed before anything is released, so a load failure leaves the
    	// current graphic in place.
    	Document newDocument = XmlUtil.loadDocument(documentUrl, false);
    	rootSymbol.release();
    	rootRule.release();
		for (Iterator i = elements.iterator(); i.hasNext();) {
			SymbolBase sn = (SymbolBase) i.next();
			sn.release();
		}
		// Both roots are cleared so readDocument looks them up again in the new document.
		rootSymbol = null;
		rootRule = null;
    	symbolsByName = new HashMap();
    	graphicTargets = new HashSet();
    	document = newDocument;
    	readDocument(true);
    	repaintView();
    }
    
    // forRoot is false when the document is only read for its root symbol
    void readDocument(boolean forRoot) throws PathSyntaxException, java.net.MalformedURLException, java.net.URISyntaxException, java.net.UnknownHostException {
        Document doc = document;       
        Element docElement = doc.getDocumentElement();

        
        // Title and container come only from a full read; a root-only read leaves them as they
        // were.
        if (forRoot)
    		title = Toolbox.selectLocalizedValue(docElement.getAttribute("title"));
        if (forRoot)
    		container = docElement.getAttribute("container");		
        NodeList children = docElement.getChildNodes();
        int len = children.getLength();
        elements = new ArrayList(len);
        for (int i = 0; i < len; i++) {
            Node childNode = children.item(i);
            // Text, comment and other non-element children are skipped; only style, font, rule and
            // symbol elements are accepted, and any other name aborts the read.
            if (childNode.getNodeType() != Node.ELEMENT_NODE)
            	continue;
            Element el = (Element)childNode;
            String name = el.getNodeName();
            if (name.equals("style"))
                elements.add(new PaintStyle(el, this));
            else if (name.equals("font"))
                elements.add(new FontStyle(el, this));
            else if (name.equals("rule"))
                elements.add(new RenderRule(el, this));
            else if (name.equals("symbol"))
                elements.add(new Symbol(el, this));
            else
                throw new PathSyntaxException(Toolbox.getString("DVG_INVALID_CHILD") + name);
        }
        // The root symbol comes from the element's symbol attribute through the name map, and only
        // when none is installed yet.
        if (rootSymbol == null)
        	rootSymbol = (Symbol) getSymbol(doc.getDocumentElement().getAttribute("symbol"));
        // The root rule is set only on a full read and only when none is set, so an installed rule
        // survives every reread except reload.
        if (forRoot && (rootRule == null))
        	rootRule = (RenderRule) getSymbol(doc.getDocumentElement().getAttribute("rule"));
        rootSymbol.applyTo(this, forRoot);
    }

    void putSymbol(String name, SymbolBase symbol) {
        symbolsByName.put(name, symbol);
    }

    SymbolBase getSymbol(String name) {
        return (SymbolBase)symbolsByName.get(name);
    }


    // ****************************************
    //          Clickable targets
    // ****************************************
    public void clearTargets() {
        graphicTargets.clear();
    }

    public void addTarget(DObject dObject) {
        graphicTargets.add(dObject);
    }

    public void removeTarget(DObject dObject) {
        graphicTargets.remove(dObject);
    }
	public void onTargetEvent(String id, DObject target, double x, double y){}
	public void onInteract(Interactor source, DObject target, double x, double y){}
	
    /* Debugging function */
    public String describeTargets() {
		// Works on a copy of the target set, so targets added or removed while describing do not
		// disturb the loop.
		ArrayList copy = new ArrayList(graphicTargets);
        StringBuffer buf = new StringBuffer();
        buf.append("Graphic targets for ");
        buf.append(toString());
        buf.append(" [");
        buf.append(copy.size());
        buf.append("]\n");
		for (Iterator i = copy.iterator(); i.hasNext();) {
			DObject obj = (DObject) i.next();
            Rectangle bounds = obj.getBounds2().getBounds();
            buf.append("(");
            buf.append(bounds.x);
            buf.append(", ");
            buf.append(bounds.y);
            buf.append(", ");
            buf.append(bounds.width);
            buf.append("x");
            buf.append(bounds.height);
            buf.append(")\t");
            buf.append(obj.toString());
            buf.append("\n");
            
        } 
        return buf.toString();
    }

    
    // ****************************************
    //          Handy standard operations
    // ****************************************

    @Override
    public void dispose() {
    	// Releases the root symbol, the root rule and every read element, then unregisters from
    	// Directory; the map and list become null, so the object must not be reread or looked up
    	// afterwards.
    	rootSymbol.release();
    	rootRule.release();
		if (elements != null)
			for (Iterator i = elements.iterator(); i.hasNext();) {
				SymbolBase sn = (SymbolBase) i.next();
				sn.release();				
			}
		Directory.removeListener(this);
		symbolsByName = null;
		elements = null;
		graphicTargets.clear();
		view = null;
		super.dispose();
    }

    // A view that leaves its panel is done: dispose (whose own detach finds no view left)
    @Override
    public void detach() {
        if (view != null)
            dispose();
    }
    
    public void setView(ZoomPanel view) {
    	this.view = view;
        // The panel is asked to keep the content visible as soon as it is attached.
        view.keepContentVisible();
      
    }
    
    public ZoomPanel getView() {
        return view;
    }
    
    public StatusBar getNavBar() {
    	AbstractFrame frame  = getFrame();
        if (frame == null)
            return null;
        return frame.getNavBar(); 
    }

    // ****************************************
    //             Nav Bar actions
    // ****************************************
    
    public void setNavText(String val) {
    	AbstractFrame frame = getFrame();
        if (frame != null) 
        	frame.setNavText(val);           
    }
    

    
    // ****************************************
    //              PanelClient implementation
    // ****************************************
    public void onDeviceChanged(Device newDevice) {
    }
    public void onModelChanged(FunctionBlock m) {
    }
    public void repaintView() {
    	// Not necessary on certain view-less instances
        if (view != null)
    		view.repaint();
    }
    
    // Redraws the rebuilt content, refitting it only when none of it is left in the view
    public void refreshView() {
    	ZoomPanel v = getView();
        if (v != null) {
            v.keepContentVisible();
            v.repaint();
        }
    }
    
    public void onLoaded() {}

    public void disableEscape() {
        StatusBar n = getNavBar();
        if (n != null)
    	    n.setEscapeEnabled(false);
    }

    public void repaintShape(Shape2 shape) {
		// A shape without bounds falls back to repainting the whole view; a null shape repaints
		// nothing.
		if (shape != null) {
			Area dirty = shape.getBounds2();
			if (dirty != null) {
				repaintArea(shape, dirty);
			} else
			repaintView();
		}
    }
    
    public void repaintArea(Shape2 shape, Area dirty) {
    	// Without a view there is nothing to repaint.
    	if (view == null) {
    		return;
    	}
		// Works on a copy so the caller's area is not transformed.
		Area copy = new Area(dirty);
		// A child's bounds are mapped through its parent's transform; a shape with no parent
		// triggers a full repaint, and with no shape the root rule's transform is used.
		if (shape != null) {
			Shape2 parent = shape.getParentShape();
			if (parent == null) {
				repaintView();
			} else
				copy.transform(parent.getTransform());
		} else
			copy.transform(rootRule.getTransform());
		Rectangle2D r = copy.getBounds2D();

   		if (r != null) {
   			// Twelve units of margin on each side: a 20 by 10 area at 100,50 repaints 44 by 34
   			// starting at 88,38.
   			final int REV = 12;
   			view.repaintRegion(r.getX() - REV, r.getY() - REV, r.getWidth() + 2 * REV, r.getHeight() + 2 * REV);
   		}
	}
    
 
    public void onTileChanged(PanelTile tile) {
    	repaintView();
    }

    
    // ****************************************
    //              Hit testing
    // ****************************************
	public double getHitTolerance() {
		return 30;
	}   
    public ArrayList findTargets(double x, double y) {
        return findTargets(new Point2D.Double(x, y));
    }
    /**
     * Returns every target whose containsPoint accepts the point, in the set's unspecified order.
     */
    public ArrayList findTargets(Point2D p) {
        ArrayList res = new ArrayList();
        for (Iterator i = (new ArrayList(graphicTargets)).iterator(); i.hasNext();) {
			DObject target = (DObject)i.next();
        	if (target.containsPoint(p))
        		res.add(target);
        }
        return res;
    }
    public DObject findTarget(double x, double y) {
    	return findTarget(new Point2D.Double(x, y));
    }
    
    /**
     * Among the hits, the target whose source has the highest cursor value above 0 wins, and a
     * target without a source is taken only while nothing else has been chosen. Hits A without a
     * source, B with cursor 3 and C with cursor 5, in that order, give A, then B, then C. A target
     * whose source's cursor is 0 or less is never chosen.
     */
    public DObject findTarget(Point2D p) {
        ArrayList targets = findTargets(p);
        DObject result = null;
        int max = 0;
        for (Iterator i = targets.iterator(); i.hasNext();) {
        	DObject target = (DObject) i.next();
            Interactor source = target.getSource();
        	if (source != null) {
        		if (source.getCursor() > max) {
        			result = target;
        			max = source.getCursor();
        		}
        	} else if (result == null)
        		result = target;
        }
        return result;
    }
    
    /**
     * Matches targets that intersect the rectangle, not only those lying fully inside it.
     */
    public ArrayList findTargets(java.awt.geom.Rectangle2D area) {
    	ArrayList result = new ArrayList();
        for (Iterator i = (new ArrayList(graphicTargets)).iterator(); i.hasNext();) {
			DObject target = (DObject)i.next();
    	    if (target.intersects(area))
    	        result.add(target);
        }
    	return result;
    }
    /**
     * Returns the first target in iteration order whose source is the very same object; when
     * several match, which one comes back is unspecified.
     */
    public DObject findTargetFor(Interactor source) {
    	// Async changes to the target pool could mess up enumeration here. Keep a local copy
        ArrayList c = new ArrayList(graphicTargets);
    	for (Iterator i = c.iterator(); i.hasNext();) {
			DObject target = (DObject)i.next();
    		if (target.getSource() == source)
    			return target;
        }
        return null;
    }

    /**
     * Zooms the view onto the target's parent area; does nothing without a view or a matching
     * target.
     */
    public void fitToTarget(Interactor source) {
        DObject target = findTargetFor(source);
    	if (target != null && view != null)
    		view.fitShape(target.getParentArea());
    }
    
    // ****************************************
    //              Editable implementation
    // ****************************************
	public boolean acceptsDrop() {return true;}
    public void onDoubleClick() {
    	disableEscape();
    }
 
    public boolean isSelectable() {return false;}
    public boolean isSelected() {return false;}
    public void onSelectionChanged(MouseEvent e, Rectangle2D bounds) {};
    public boolean isDraggable() {return false;}
    
    public boolean isLocked() {return false;};
    public void onDragStart(double x, double y, MouseEvent it) {}
    public void onDragCancel(EventObject it) {}
    public void onDragEnd(double x, double y, MouseEvent it) {}
    public void onMove(double x, double y) {}
    /** Deepest zoom the view allows for this document. */
    public double getMaxScale() {return 30.0;}
    /** True if a popup may open here even when the view's frame is not the front one. */
    public boolean allowsPopup() {return false;}
    /** Selects the items inside the marquee rectangle (model coordinates). Plain documents select nothing. */
    public void selectInRect(MouseEvent evt, Rectangle2D rect) {}
    /** Delete key: documents without a selection have nothing to delete. */
    public void deleteSelection() {Toolkit.getDefaultToolkit().beep();}
    /** Paste key: documents that take pasted items override this. */
    public void paste() {}
    public void onDragOver(double x, double y, DropTargetDragEvent it) {
		// Plain documents refuse every drag, showing the no-drop cursor and repainting.
		it.rejectDrag();
		DragController.setDragCursor(DragController.moveNoDropCursor);
		repaintView();
    }
    public void onDragEnter(double x, double y, DropTargetDragEvent it) {}
    public void onDragExit(DropTargetEvent it) {repaintView();}
    public void onDrop(double x, double y, DropTargetDropEvent it) {
    	it.rejectDrop();    	
    }
    
    public void beepOnDrag() {
        Toolkit.getDefaultToolkit().beep();        
    }   
    public void beepOnDrop() {
        Toolkit.getDefaultToolkit().beep();        
    }   
 
    public void doNothing() {}
    public void showPopupMenu(Point2D point, MouseEvent it) {
        // The popup holds only the zoom-marquee item.
        JPopupMenu menu = new JPopupMenu();
        menu.add(new StartZoomMarqueeMenuItem(getView(), it));
        ViewUtils.showPopup(menu, it);
    }

    public JComponent getComponent() {return null;}
    public JMenu getMenu() {return null;}

  
    // ****************************************
    //          Layer implementation
    // ****************************************

    
	public boolean isVisible() {return true;};
	public boolean isGrouped() {return false;}
	/**
	 * Maps the container attribute to a graphic. $dev goes to directory.dvg for an allowed,
	 * configured device and otherwise to the device's command name. $fbe goes to fbe.dvg with a
	 * fresh context on the same device when that device is allowed or selectable, and otherwise to
	 * the command name, or to directory.dvg when there is no device. Any other value is used as a
	 * file name as it stands.
	 */
	public HistoryRecord createContainerEntry() throws java.net.MalformedURLException, java.net.URISyntaxException {
		String name = container;
		DeviceContext ctx = context;
		if (container != null && context != null && context.hasDevice()) {
			Device d = context.getDevice();
			if (container.equals("$dev")) {
                if (Capabilities.isDeviceAllowed(d) && d.isConfigured())
					name = "directory.dvg";
				else
					name = d.getCommandName();
			
			}
			else if (container.equals("$fbe")) {              
                if (Capabilities.isDeviceAllowed(d) || ViewUtils.isDeviceSelectable(ctx)) {
                   name = "fbe.dvg";
                   ctx = new DeviceContext(ctx.getDevice());
                } else if (d != null)
					name = d.getCommandName();
				else
					name = "directory.dvg";
			}
		}
		// The directory graphic is always opened without a device context.
		if ("directory.dvg".equals(name))
			ctx = null;
		// An empty name, such as an absent container attribute gives, means there is no container
		// entry.
		if (name.equals(""))
			return null;
		return new HistoryRecord(Toolbox.graphicsUrl(name), ctx);
	}
	 
	public boolean isHidden() {return false;};
	public void paintOverlay(Graphics2D g2D, boolean quick) {
	  
			
	}
    @Override
    public void paint(Graphics2D g2D, boolean quick) {
       
      if (! visible)
            return;
        
        // The root rule's transform, clip and composite change the given graphics object itself,
        // so a caller that reuses it afterwards should pass a copy.
        g2D.transform(rootRule.getTransform());
        
        Shape clip = rootRule.getClip();
        if (clip != null)
        	g2D.clip(clip);
        g2D.setComposite(rootRule.getComposite());
        
        // The overlay is drawn first, so the symbol's shapes are painted over it.
        paintOverlay(g2D, quick);
        
        for (Iterator i = rootSymbol.iterator(); i.hasNext();) {
            Shape2 s = (Shape2)(i.next());
            s.paint(g2D, quick);
        }  
    }
    
    @Override
    public Area getBounds2() {
    	// Unites the bounds of every child, skipping children without bounds, then maps the result
    	// into view coordinates through the root rule.
    	Area aa = new Area();
    	for (Iterator i = rootSymbol.iterator(); i.hasNext();) {
    	    Shape2 s =  ((Shape2)i.next());
    	    Area a = s.getBounds2();
    	    if (a != null)
    	    	aa.add(a);
    	}
        aa.transform(rootRule.getTransform()); 
    	return aa;
    }
    @Override
    public AffineTransform getTransform() {
    	// Returns a copy so callers can modify it, or the identity when no root rule is set.
    	if (rootRule != null)
    		return new AffineTransform(rootRule.getTransform());
	    else
	        return new AffineTransform();
    }
    
    public int getZOrder() {return 1;}
    public int getIndex() {return 0;}
    /**
     * Only an index of 0 or below is accepted; any positive index throws.
     */
    public void setIndex(int ndx) {
    	if (ndx > 0)
    	    throw new IndexOutOfBoundsException();
    }
    
    public double getZoomFor(DObject  child) {
        return 1;
    }
	public PanelState saveState() {
		return null;
	}
	public void restoreState(PanelState state) {
		
	}
    // ****************************************
    //          Properties implementation
    // ****************************************
    
    public String getTitle() {
        return title;
    }

    // ******************************************
    //              Installed root symbol
    // ******************************************

    public  Symbol getRootSymbol() {return rootSymbol;}
    public  boolean isRoot() {return false;}
    /** True while the view shows an alarm that the status bar should flash. */
    public boolean hasAlarm() {return false;}

    // ****************************************
    //      Frame navigation, escape and save
    // ****************************************

    // The frame's status bar shows cursor coordinates for editable views
    public boolean showsCoordinates() {return isEditable();}
    // Up leads within the view, or to the document named by the container attribute
    public boolean isUpEnabled() {return canGoUp() || (container != null && !container.equals(""));}
    public boolean canGoUp() {return false;}
    public void goUp() {}
    public void escape() {}
    // Plain views have nothing to save; editors override these
    public boolean canSave() {return false;}
    public boolean canSaveAs() {return false;}
    public void save() {}
    public void saveAs() {}
    public void deviceRemoved(Device device) {}
    public void functionBlockRemoved(FunctionBlock block) {}
    // Printing goes page by page; a plain view is one page
    public int getPageCount() {return 1;}
    public int getPageIndex() {return 0;}
    public void setPageIndex(int pageIndex) {}
    

    // ****************************************
    //              Misc 
    // ****************************************
     
    public URL getUrl(){return documentUrl;}
    @Override
    public String toString() {return title + "(" + getClass() + " @" + Integer.toHexString(hashCode()) + ")";}
    @Override
    public void dump(StringBuffer buf, int nesting) {
        // Writes one tab per nesting level, and the root symbol is dumped one level deeper.
        for (int i = 0; i < nesting; i++)
            buf.append("\t");
        buf.append(this.toString());
        buf.append("\n");
        if (rootSymbol != null)
            rootSymbol.dump(buf, nesting + 1);
    }
   
    // ****************************************
    //          EventListener implementation
    // ****************************************
    @Override
    public boolean handleEvent(DeviceEvent e) {
         switch (e.getType()) {
            // Types 4 and 5 replace the FactoryListener sources of top-level DObjects with the
            // target each resolves to, skipping null results and repainting each replaced shape;
            // nested symbols are not visited.
            case 4:
            case 5:
                if (rootSymbol != null) {
            	    for (Iterator i = rootSymbol.iterator(); i.hasNext();) {
    	                Shape2 s =  ((Shape2)i.next());
    	                if (s instanceof DObject) {
    	                	DObject d = (DObject) s;
    	                	Interactor target = d.getSource();
    	                	if (target instanceof FactoryListener) {
    	                		target = ((FactoryListener) target).resolveTarget();
    	                		if (target != null) {
    	                		    d.setSource(target);
    	                		    repaintShape(d);
    	                		}
    	                	}
    	                		
    	                }
            	    }   
                }
                return true;
            // Type 29 rebinds parameter-bound objects throughout the tree, then repaints.
            case 29:
            	rebindChildren(rootSymbol);
            	repaintView();
                return true;
            // Type 25 reloads the file and only logs a failure, so the event still counts as
            // handled.
            case 25:
            	try {
            		reload();
            	} catch (Exception ex ) {
            		Toolbox.logException(ex);
            	}
                return true;
            // Unhandled types return false, which lets a subclass tell handled events from
            // unhandled ones.
            default:
                return false; 
        }
    }
	@Override
	public EventType2 getEventType() {return DeviceEvent.dispatcher;}
    
    /**
     * Walks the symbol tree: a DObject whose source is a Parameter is rebound and not descended
     * into, any other DObject's own symbol graphic is searched, and plain shapes are skipped; a
     * null symbol ends the recursion.
     */
    private void rebindChildren(Symbol s) {
    	if (s == null)
    		return;
    	for (Iterator i = s.iterator(); i.hasNext();) {
    		Shape2 target =  ((Shape2)i.next());
    		if (target instanceof DObject) {
    			DObject d = (DObject) target;
    			if (d.getSource() instanceof Parameter)
    				d.rebind();
    			else
    		        rebindChildren(d.getSymbolGraphic());
    		}
    	}
		
	};

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable is rethrown as it is;
        // the RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}
