/*
 * Side panel of the operator panel editor: it holds a PanelSideCanvas for the owning DrawTool
 * inside a scroll pane that scrolls vertically only. Its sizes come from DrawTool's minimum and
 * preferred dimensions, and dispose forwards to the canvas, which DrawTool refreshes through the
 * package-visible field.
 */
package com.briririx.savvy.connections;

import com.briririx.savvy.ui.ViewUtils;
import com.briririx.savvy.ui.ViewUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

class EditorScrollPane extends JPanel {
    
    private JScrollPane scrollPane = null;
    PanelSideCanvas canvas;
    private DrawTool editor;
    final DrawTool owner;
    
    /**
     * DrawTool passes itself as both arguments; only owner is handed to the canvas.
     */
    EditorScrollPane(DrawTool owner, DrawTool aEditor) {
        super(new BorderLayout());
        this.owner = owner;
        editor = aEditor;
        setOpaque(true);        
        canvas = new PanelSideCanvas(owner, this);
        scrollPane = new JScrollPane(canvas, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.setBackground(ViewUtils.WHITE);
        add(scrollPane, BorderLayout.CENTER);
    }
    
    public void dispose() {
        canvas.dispose();
    }
   
    @Override
    public Dimension getMinimumSize() {
    	return DrawTool.minimumSize;
    }
    
    @Override
    public Dimension getPreferredSize() {
    	return DrawTool.preferredSize;
    }

}
