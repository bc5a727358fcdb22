/*
 * Menu item representing one renderer kind for a panel tile. Its label and icon come from
 * PanelLinkTile for that kind. When run, it passes the tile's label, row, column, span and the
 * kind to TileEditor.changeRenderer.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.panel.PanelLinkTile;
import com.briririx.savvy.panel.TileEditor;

public class PanelTileAction extends DMenuItem
    {
        private String label;
        private int row;
        private int column;
        private int span;
        private int kind;

        public PanelTileAction(String label, int row, int column, int span, int kind)
            {
                // The menu text and preview icon depend only on kind, so each renderer kind gets
                // its own item.
                super(PanelLinkTile.getRendererName(kind),
                      PanelLinkTile.getPreviewIcon(kind));
                this.label=label;
                this.row=row;
                this.column=column;
                this.span=span;
                this.kind=kind;
            }

        @Override
        void performAction()
            {
                TileEditor.changeRenderer(label,row,column,span,kind);
            }
    }
