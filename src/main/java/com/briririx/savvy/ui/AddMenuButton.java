/*
 * A toolbar button that pops up a menu of block kinds to add to a BlockList. The menu is built
 * once, in the constructor. Each entry is an AddBlockMenuItem tied to the same editor and list and
 * named by one of the ParameterEditorDialog name constants. Clicking the button hands that menu to
 * Palette.showPopup.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPopupMenu;

public class AddMenuButton extends JButton implements ActionListener {

    /**
     * Filled in the constructor and reused on every click, never rebuilt.
     */
    private JPopupMenu menu;
    final ParameterEditorDialog editor;

    public AddMenuButton(ParameterEditorDialog editor, BlockList list, boolean useNewFeatures) {
        super();
        this.editor = editor;
        addActionListener(this);
        setMargin(Palette.NO_INSETS);
        setIcon(Toolbox.getIcon("MbTm/Add.gif"));
        menu = new ScrollablePopupMenu();
        // With useNewFeatures the three setup entries lead the menu, followed by a separator;
        // without it they are left out.
        if (useNewFeatures) {
            menu.add(new AddBlockMenuItem(editor, list, ParameterEditorDialog.setupHregName));
            menu.add(new AddBlockMenuItem(editor, list, ParameterEditorDialog.setupCoilName));
            menu.add(new AddBlockMenuItem(editor, list, ParameterEditorDialog.setupFloatName));
            menu.addSeparator();
        }
        // Separators split the entries into groups, in display order: holding and input registers,
        // then coils and discrete inputs, then floats.
        menu.add(new AddBlockMenuItem(editor, list, ParameterEditorDialog.readHregsName));
        menu.add(new AddBlockMenuItem(editor, list, ParameterEditorDialog.writeHregName));
        menu.add(new AddBlockMenuItem(editor, list, ParameterEditorDialog.writeHregsName));
        menu.add(new AddBlockMenuItem(editor, list, ParameterEditorDialog.readIregsName));
        menu.addSeparator();
        menu.add(new AddBlockMenuItem(editor, list, ParameterEditorDialog.readCoilsName));
        menu.add(new AddBlockMenuItem(editor, list, ParameterEditorDialog.writeCoilName));
        menu.add(new AddBlockMenuItem(editor, list, ParameterEditorDialog.writeCoilsName));
        menu.add(new AddBlockMenuItem(editor, list, ParameterEditorDialog.readDiscreteName));
        menu.addSeparator();
        menu.add(new AddBlockMenuItem(editor, list, ParameterEditorDialog.readFloatName));
        menu.add(new AddBlockMenuItem(editor, list, ParameterEditorDialog.writeFloatName));
        // Read once, when the button is built. Later clicks show the menu as it was built then.
        final int major = editor.parameter.device.getFirmware2().getMajorVersion();
        // 32-bit integer conversion entries are offered only from this version on
        if (major >= 8486) {
            menu.addSeparator();
            menu.add(new AddBlockMenuItem(editor, list, ParameterEditorDialog.readS32AsFloatName));
            menu.add(new AddBlockMenuItem(editor, list, ParameterEditorDialog.writeFloatAsS32Name));
            menu.addSeparator();
            menu.add(new AddBlockMenuItem(editor, list, ParameterEditorDialog.readU32AsFloatName));
            menu.add(new AddBlockMenuItem(editor, list, ParameterEditorDialog.writeFloatAsU32Name));
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Palette.showPopup(menu, e);
    }

}
