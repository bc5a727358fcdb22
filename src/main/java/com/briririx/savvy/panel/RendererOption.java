package com.briririx.savvy.panel;

import com.briririx.savvy.Toolbox;

/**
 * Minimal object just to store a code integer for a link renderer. Includes
 * methods for accessing other characteristics such as the name and
 * description of the renderer.
 *  
 * @see com.briririx.savvy.panel.LinkRendererDialog
 * @see com.briririx.savvy.ui.PanelTileAction
 */
public class RendererOption
{
    private int type;
    
    /**
     * Create the entry to describe a renderer whose code is the integer
     * given.
     */
    RendererOption(int renderer) {
      this.type = renderer;
    }
    
    /**
     * Get the renderer value.
     */
    public int getType() { return type; }
    
    /**
     * Check that this renderer is allowed by the options and is in the
     * category indicated.
     */
    public boolean fits(LinkType opts, MenuGroup tc) {
      // The option filters are applied before the category test. Either one can exclude an entry.
      if (!opts.allowSpecial) {
        if (PanelLinkTile.isSpecial(type)) return false;
      }
      if (!opts.allowDevOps) {
        if (PanelLinkTile.isDevOps(type)) return false;
      }
      return tc.accepts(this);
    }

    /**
     * Create a panel tile as a preview of the renderer. A temporary page
     * number is needed for the preview.
     */
    public PanelTile createPreview(int page) {
    	// 55 is the time-and-date tile
    	if (type == 55) {
    		// The clock tile does not use the page. Every other type gets a link tile with no tile
    		// data.
    		return new SpecialLinkTile(null);
    	} else {
    		return new PanelLinkTile(null, type, page);
    	}
    }
    
    /**
     * Name of this renderer from the resource bundle.
     */
    public String toString() {
      // The resource key is built from the code. For example, type 12 looks up
      // PANEL_LINK_TILE_NAME_12, and the description uses PANEL_LINK_TILE_DESC_12.
      return Toolbox.localize("PANEL_LINK_TILE_NAME_" + type);
    }
    
    /**
     * Description of this renderer from the resource bundle.
     */
    public String getDescription() {
      return Toolbox.localize("PANEL_LINK_TILE_DESC_" + type);
    }
}
