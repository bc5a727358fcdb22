/*
 * Menu item that remembers a parent frame, a tile name, a page and a grid cell. When run, it opens
 * a LinkRendererDialog with those values and the link renderer options from PanelLinkTile. The
 * dialog is constructed and not kept.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.panel.PanelLinkTile;
import com.briririx.savvy.panel.LinkRendererDialog;

/**
 * Opens the tile editor for a new link tile on the given page, at grid cell col, row.
 */
public class CreateLinkTileAction extends DMenuItem
    {
        private AbstractFrame parentComponent;
        private String name;
        private int page;
        private int col;
        private int row;

        /**
         * The values are stored unchanged and checked nowhere here; the dialog receives them
         * exactly as given.
         */
        public CreateLinkTileAction(AbstractFrame parentComponent, String name, int page, int col, int row)
            {
                super(Toolbox.getString("MENU_CREATE_LINK_TILE"));
                this.parentComponent = parentComponent;
                this.name=name;
                this.page=page;
                this.col=col;
                this.row=row;
            }

        @Override
        void performAction()
            {
                new LinkRendererDialog(parentComponent,name,page,col,row,PanelLinkTile.linkRendererOptions);
            }
    }
