package com.briririx.savvy.panel;

import com.briririx.savvy.Toolbox;

/**
 * One link renderer offered by the link renderer dialog: its code, name and description, and
 * whether the dialog's link type and the chosen category admit it.
 */
public class RendererOption {

    private final int type;

    RendererOption(int renderer) {
        this.type = renderer;
    }

    public int getType() { return type; }

    public int getRenderer() { return type; }

    /**
     * The link type filters come first, then the category.
     */
    public boolean fits(LinkType linkType, MenuGroup category) {
        if (!linkType.allowSpecial && PanelLinkTile.isSpecial(type)) return false;
        if (!linkType.allowDevOps && PanelLinkTile.isDevOps(type)) return false;
        return category.accepts(this);
    }

    /**
     * A tile without tile data, to preview the renderer on the given page.
     */
    public PanelTile createPreview(int page) {
        if (PanelLinkTile.isSpecial(type)) {
            return new SpecialLinkTile(null);
        }
        return new PanelLinkTile(null, type, page);
    }

    @Override
    public String toString() {
        return Toolbox.getString("PANEL_LINK_TILE_NAME_" + type);
    }

    public String getDescription() {
        return Toolbox.getString("PANEL_LINK_TILE_DESC_" + type);
    }
}
