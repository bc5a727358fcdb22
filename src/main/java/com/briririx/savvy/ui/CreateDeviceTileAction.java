package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.panel.PanelLinkTile;
import com.briririx.savvy.panel.LinkRendererDialog;

/**
 * Opens the tile editor for a new device tile at grid position x, y, using the given grid size.
 */
public class CreateDeviceTileAction extends DMenuItem
    {
        private AbstractFrame parentComponent;
        private String name;
        private int x;
        private int y;
        private int gridSize;

        public CreateDeviceTileAction(AbstractFrame parentComponent, String name, int x, int y, int gridSize)
            {
                super(Toolbox.getString("MENU_CREATE_DEV_TILE"));
                this.parentComponent = parentComponent;
                this.name=name;
                this.x=x;
                this.y=y;
                this.gridSize=gridSize;
            }

        @Override
        void performAction()
            {
                new LinkRendererDialog(parentComponent,name,x,y,gridSize,PanelLinkTile.deviceRendererOptions);
            }
    }
