package com.briririx.savvy.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SpringLayout;

/**
 A renderer for ParameterEditorDialog2 Sequence Lists.
 */
public class SequenceListCellRenderer implements HandlerCellRenderer {

    private ParameterEditorDialog2 source;
    protected ReorderableList selection;
    protected boolean active = false;
    protected boolean selected = false;
    protected boolean hasFocus = false;

    /** Create a renderer for the given dialog */
    public SequenceListCellRenderer (ParameterEditorDialog2 ped) {
        source = ped;
    }

    /**
     A trivial setter method conveys handler that renderer can query.
     */
    @Override
    public void setHandler (ReorderableList source) {
        selection = source;
    }

    /**
     Compute and return the Component that will be used to paint the object 'value'.
     We do not borrow or pool Components, we build a new container every time.
     */
    @Override
    public Component getListCellRendererComponent (JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        SequenceDescriptor entry = (SequenceDescriptor) value;

        // the handler tells us whether the mouse is hovering over this cell
        active = selection.isHovered (value);
        // Selection highlighting is suppressed while any cell is hovered, so the drop target is
        // not confused with the selection.
        selected = isSelected & selection.hasNoHover();
        hasFocus = cellHasFocus;


        // set up some parameters we'll use for each item renderered: foreground/background color
        final Color fg = selected ? list.getSelectionForeground() : list.getForeground();
        final Color bg = selected ? list.getSelectionBackground() : Palette.PANEL_BACKGROUND;

        SpringLayout contents = new SpringLayout();
        JPanel renderComponent = new JPanel (contents);
        // The fixed height leaves room for the three stacked labels at offsets 7, 36 and 60 from
        // the top.
        renderComponent.setPreferredSize (new Dimension (320, 90));
        renderComponent.setBackground (bg);
        renderComponent.setForeground (fg);
        // The border reads active, selected and hasFocus from this renderer when painting, so
        // those fields must be set before the component is painted.
        renderComponent.setBorder (new SelectionBorder (this));

        JLabel ix = new JLabel (Integer.toString (index));
        ix.setFont (new Font ("sansserif", Font.PLAIN, 16));
        ix.setBackground (bg);
        ix.setForeground (fg);
        renderComponent.add (ix);
        contents.putConstraint (SpringLayout.WEST, ix, 7, SpringLayout.WEST, renderComponent);
        contents.putConstraint (SpringLayout.NORTH, ix, 7, SpringLayout.NORTH, renderComponent);

        JLabel nm = new JLabel (entry.getName());
        nm.setFont (new Font ("sansserif", Font.PLAIN, 12));
        nm.setBackground (bg);
        nm.setForeground (fg);
        renderComponent.add (nm);
        contents.putConstraint (SpringLayout.WEST, nm, 7, SpringLayout.WEST, renderComponent);
        contents.putConstraint (SpringLayout.NORTH, nm, 36, SpringLayout.NORTH, renderComponent);

        JLabel qua = new JLabel (entry.getCaption());
        qua.setFont (new Font ("sansserif", Font.BOLD | Font.ITALIC, 14));
        qua.setBackground (bg);
        qua.setForeground (fg);
        renderComponent.add (qua);
        contents.putConstraint (SpringLayout.WEST, qua, 7, SpringLayout.WEST, renderComponent);
        contents.putConstraint (SpringLayout.NORTH, qua, 60, SpringLayout.NORTH, renderComponent);

        JTextArea desc = new JTextArea();
        desc.setFont (new Font ("sansserif", Font.PLAIN, 10));
        desc.setText (entry.getDescription());
        desc.setBackground (bg);
        desc.setForeground (fg);
        renderComponent.add (desc);
        contents.putConstraint (SpringLayout.WEST, desc, 100, SpringLayout.WEST, renderComponent);
        contents.putConstraint (SpringLayout.NORTH, desc, 7, SpringLayout.NORTH, renderComponent);
        // The description starts 100 pixels from the left and stretches down to 5 pixels above the
        // caption label.
        contents.putConstraint (SpringLayout.SOUTH, desc, -5, SpringLayout.NORTH, qua);

        return renderComponent;
    }

}
