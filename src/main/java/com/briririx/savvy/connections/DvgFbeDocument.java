/*
 * Shows the function blocks of a device's program as a grid of clickable symbols under the
 * device's name. It also supplies a menu for adding blocks, either by category or through a
 * dialog. The constructor subscribes to the program, builds the menu once from a category
 * snapshot, and lays out the grid; later program events 7, 8 and 19 redo the layout. Each time the
 * menu opens, its items are enabled or disabled from the user's capability level and the device's
 * lock, so menu state follows those changes without a rebuild. dispose unsubscribes before the
 * base class releases the graphic.
 */
package com.briririx.savvy.connections;

import com.briririx.savvy.Capabilities;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.BlockContainer;
import com.briririx.savvy.model.ComboBoxListModel;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.DeviceEvent;
import com.briririx.savvy.model.EventType2;
import com.briririx.savvy.model.FunctionBlock;
import com.briririx.savvy.model.FunctionBlockInfo;
import com.briririx.savvy.model.Listener;
import com.briririx.savvy.model.NamedOption;
import com.briririx.savvy.ui.AddFunctionBlockMenuItem;
import com.briririx.savvy.ui.ClearDeviceMenuItem;
import com.briririx.savvy.ui.FunctionBlockDialog;
import com.briririx.savvy.ui.SetTimebaseMenuItem;
import com.briririx.savvy.ui.ShowProgramMenuItem;
import com.briririx.savvy.ui.ZoomPanel;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.RoundRectangle2D;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import org.w3c.dom.Document;

/*
 * Displays all available function blocks in a device's program.
 * Allows the user to add available functionblocks.
 */
public class DvgFbeDocument extends RenderContext implements Listener, ActionListener, MenuListener {  
    /**
     * Menu that getMenu returns; dispose sets it to null.
     */
    private JMenu fbeMenu;
    private JMenuItem newFunctionBlockItem;
    private JMenuItem addSfdItem;
    private JMenuItem pasteItem;
    private JMenuItem cutItem;
    /**
     * One submenu per category of the snapshot, in snapshot order; menuSelected enables or
     * disables them all together.
     */
    private JMenu[] categoryMenus;
    /**
     * Holds only the add-block items whose info was enabled when the menu was built; menuSelected
     * asks each of them to update its own enabled state.
     */
    private ArrayList blockItems = new ArrayList();

    /**
     * The device's program; when null the menu gets no program items and the grid is laid out
     * empty.
     */
    private BlockContainer library;
    
    /**
     * The program listener is registered before the layout is built; because rebuildLayout already
     * sets rootSymbol, the later readDocument keeps this grid instead of looking up the document's
     * root symbol.
     */
    DvgFbeDocument(Document document, DeviceContext context, URL url, ZoomPanel view) {
        super(document, context, url, view);
     
        library = context.getDevice().getProgram();
 		if (library != null)
            library.addListener(this);
        buildMenu();
        rebuildLayout();
    }
 
 
    @Override
    public void dispose() {
        if (library != null)
            library.removeListener(this);
        fbeMenu = null;
        super.dispose();    
    }

    // ******************************************
    //      Menu construction
    // ******************************************
    
    private boolean isFbeEditable() {
        // Requires both an engineer-or-above capability and an unlocked device.
        return Capabilities.isEngineerOrAbove() && !context.getDevice().isLocked();      
    }

    private void buildMenu() {
        fbeMenu = new JMenu(Toolbox.getString("FBE_MENU_TITLE"));
        fbeMenu.addMenuListener(this);
    	// The switch-to-SFD item and its separator appear only for devices the capabilities allow.
    	if (Capabilities.isDeviceAllowed(context.getDevice())) {
    		JMenuItem v = new JMenuItem(Toolbox.getString("MENU_SWITCH_SFD"));
    		v.setActionCommand("switch-sfd");
            v.addActionListener(this);
            fbeMenu.add(v);
            fbeMenu.addSeparator();
    	};
        if (library != null) {
            pasteItem = new SetTimebaseMenuItem(library,getFrame(),true);
            fbeMenu.add(pasteItem);
            
            newFunctionBlockItem = new ShowProgramMenuItem(null, library, true);
            fbeMenu.add(newFunctionBlockItem);
    
            cutItem = new ClearDeviceMenuItem(library.getDevice(), getFrame(), false, true);
            fbeMenu.add(cutItem);
           
            fbeMenu.addSeparator();
            
            addSfdItem = new JMenuItem(Toolbox.getString("MENU_NEW_FUNCTION_BLOCK"));
            addSfdItem.setActionCommand("add-fb");
            addSfdItem.addActionListener(this);
            fbeMenu.add(addSfdItem);

            // One submenu per category
            ComboBoxListModel model = library.createSnapshot(false);
            // The array length follows the snapshot size, so an empty snapshot yields no category
            // submenus.
            categoryMenus = new JMenu[model.size()];
            for (int i = 0; i < categoryMenus.length; i++) {
                NamedOption item = (NamedOption) model.get(i);
                categoryMenus[i] = new JMenu(item.name);         
                fbeMenu.add(categoryMenus[i]);
                addCategory(categoryMenus[i], item);
            }
            // Runs after every category has added its items, since the list does not grow after
            // this point.
            blockItems.trimToSize();
        
        } 
    }    
    
    private void addCategory(JMenu menu, NamedOption item)  {
        // The option's value must be an Iterable of FunctionBlockInfo; any other element type
        // fails the cast.
        Iterator i = ((Iterable) item.value).iterator();

        while (i.hasNext()) {
            FunctionBlockInfo info = (FunctionBlockInfo) i.next();
            // Allow menu to collect *all* function blocks
                AddFunctionBlockMenuItem it = new AddFunctionBlockMenuItem(info, library);
                menu.add(it);
                // Every info gets a menu item, but only those enabled now are tracked; the others
                // are never updated by menuSelected.
                if (info.isEnabled())
                    blockItems.add(it);
        }
    }
    
    @Override
    public JMenu getMenu() {
        return fbeMenu;
    }
    
    // ****************************************
    //          EventListener implementation
    // **************************************** 
    
    @Override
    public void actionPerformed(ActionEvent e) {
        // Commands other than add-fb and switch-sfd throw a RuntimeException, so any new item
        // wired to this listener needs its own branch here.
        String cmd = e.getActionCommand();
        if (cmd.equals("add-fb")) {
            Point p = getFrame().getLocation();
            // The dialog opens 10 units right of and 30 below the frame's top-left corner; no
            // reference to it is kept.
            new FunctionBlockDialog(library, p.x+10, p.y+30, getFrame());
        }
        else if (cmd.equals("switch-sfd"))
        	openNamedFile("sfd.dvg"); 
        else 
            throw new RuntimeException("unhandled Action command in DFBE: " + cmd);
    }
    @Override
    public void menuCanceled(MenuEvent e) {
    }
    @Override
    public void menuDeselected(MenuEvent e) {}
    
    @Override
    public void menuSelected(MenuEvent e) {
        // Without a program the menu holds no editable items
        if (library == null)
            return;
        // Capability and lock are checked on every opening rather than at build time, so the menu
        // follows role or lock changes.
        addSfdItem.setEnabled(isFbeEditable());
        pasteItem.setEnabled(isFbeEditable());
        cutItem.setEnabled(isFbeEditable());
        for (int i = 0; i < categoryMenus.length; i++)
            categoryMenus[i].setEnabled(isFbeEditable());
		for (Iterator i = blockItems.iterator(); i.hasNext();) {
			AddFunctionBlockMenuItem mi = (AddFunctionBlockMenuItem) i.next();
		    mi.updateEnabled();
		}
    }
   
 	@Override
 	public boolean handleEvent(DeviceEvent e) {
        switch (e.getType()) {
        // Event types 7, 8 and 19 rebuild the whole grid and repaint; all other types go to the
        // base class handling.
        case 7:
        case 8:
                case 19:
			rebuildLayout();
			repaintView();
			return true;
            default:
            	return super.handleEvent(e);
        }
	}  
    @Override
    public EventType2 getEventType() {return DeviceEvent.dispatcher;}
 
	// ****************************************
	//              Layout
	// ****************************************  
    private void rebuildLayout() {
    	// Old targets are cleared first, so blocks no longer in the program stop answering hit
    	// tests.
    	clearTargets();
    	
		// The previous grid symbol is released before a new one replaces it.
		if (rootSymbol != null)
			rootSymbol.release();
		List ls = library == null ? new ArrayList() : library.getFunctionBlocks(); 
		int count = ls.size();
		// Grid a little wider than square: columns from the square root of the count scaled by 1.3
		int cols = (int) Math.ceil(Math.sqrt(count * 1.3));
		// For 10 blocks, sqrt(13) is about 3.61, which gives 4 columns and ceil(10/4) = 3 rows;
		// with no blocks the root is 0, so the floor of 2 columns and 1 row still draws a box.
		if (cols < 2)
			cols = 2;
		int rows = (int) Math.ceil((double) count / cols);
		if (rows < 1)
			rows = 1;
		ArrayList shapes = new ArrayList();  
		Device here = context.getDevice();
		DObject dev;
	
		// The device icon is added as a target so it can be clicked; the name and label strings
		// and the frame box are not targets.
		dev = new DObject(this, -10.0, -62.0, here, RenderRule.scaleTwelfth);
		shapes.add(dev);
		addTarget(dev);
    
		shapes.add(new DString(this, 30.0f, -46.0f, 200.0f, FontStyle.boldTitleAlt24, 0, here, here.getDisplayName()));
		shapes.add(new DString(30.0f, -26.0f, FontStyle.boldTitleAlt24, 0, Toolbox.getString("LABEL_FBE")));
		// The box starts 20 units above and left of the first cell and spans each column at 191.8
		// and each row at 130; with 4 columns and 3 rows it measures 777.2 by 400.
		DShape boxKid =  new DShape(new RoundRectangle2D.Double(
	                            -20.0, -20.0,
	                            cols * 191.8 + 10.0,
	                            rows * 130.0 + 10.0, 
	                            10.0, 10.0),
	                            PaintStyle.BLACK_SOLID2_E);
		shapes.add(new DObject(0, 0, new Symbol(boxKid), RenderRule.identityRule));
	
	    int x = 0, y = 0;
		for (Iterator i = ls.iterator(); i.hasNext();) {
			FunctionBlock block = (FunctionBlock) i.next();
			DObject kid = new DObject(this, x * 191.8, y * 130.0, block, RenderRule.identityRule);
			shapes.add(kid);
			addTarget(kid);
			// Cells fill left to right; after cols entries the column counter wraps to 0 and the
			// row advances.
			if (++x >= cols) {
				x = 0;
				y++;
			}
		}
		

		
		rootSymbol =  new  Symbol(shapes);
		// The new grid is applied with forRoot true, the same way a root symbol read from a
		// document is applied.
		rootSymbol.applyTo(this, true);
	}
}
