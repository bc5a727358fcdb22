package com.briririx.savvy.ui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.briririx.savvy.ProgramFixture;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.ExportBuffer;
import com.briririx.savvy.model.FunctionBlock;
import com.briririx.savvy.model.Parameter;
import com.briririx.savvy.model.UserData;

import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * A click on a phantom Smarty 3 opens the block explorer of its program; FBE menu > a block of the
 * library (data/FBs.txt) adds it, and the block's popup item Show program editor opens the editor of its program
 * parameter (the block's configuration slot), whose OK writes the program to the device; Export program on one block's
 * popup and Import program on another's writes it to the other's.
 */
class FbProgramEditorTest {
    /** Adds the block of that label to the program shown and chooses Show program editor in its popup; returns the block. */
    private static FunctionBlock openEditor(WindowFrame w, Device d, String label) throws Exception {
        FunctionBlock block = addBlock(w, d, label);
        showEditor(w, block);
        return block;
    }

    /** Adds the block of that label to the program shown (Program > the block); returns it once it is drawn. */
    private static FunctionBlock addBlock(WindowFrame w, Device d, String label) throws Exception {
        MenuDriver.click(MenuDriver.item(w, x -> x instanceof AddFunctionBlockMenuItem && label.equals(x.getText())));
        FunctionBlock b = null;
        for (Object o : d.getProgram().getFunctionBlocks())
            if (label.equals(((FunctionBlock) o).blockType.label)) b = (FunctionBlock) o;
        assertNotNull(b, label + " block added");
        FunctionBlock block = b;
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end
                && MenuDriver.ui(() -> w.getMainPanel().getModel().findTargetFor(block)) == null; ) Thread.sleep(100);
        return block;
    }

    /** A right click on the block, then Show program editor in its popup; returns the popup. */
    private static JPopupMenu showEditor(WindowFrame w, FunctionBlock block) throws Exception {
        return choose(w, block, ShowProgramEditorMenuItem.class);
    }

    /** A right click on the block, then the item of that class in its popup; returns the popup. */
    private static JPopupMenu choose(WindowFrame w, FunctionBlock block, Class<?> type) throws Exception {
        PopupDriver.click(w, block, new Point2D.Double(75, 50), MouseEvent.BUTTON3);
        JMenuItem item = null;
        JPopupMenu popup = null;
        for (long end = System.currentTimeMillis() + 5000; item == null && System.currentTimeMillis() < end; Thread.sleep(50))
            for (java.awt.Window win : java.awt.Window.getWindows())
                for (JPopupMenu m : ProgramFixture.components(win, JPopupMenu.class))
                    if (m.isShowing())
                        for (JMenuItem i : ProgramFixture.menuItems(m, type::isInstance)) { item = i; popup = m; }
        assertNotNull(item, type.getSimpleName() + " in the block's popup");
        JPopupMenu shown = popup;
        MenuDriver.ui(() -> { shown.setVisible(false); return null; });
        MenuDriver.clickLater(item);
        return shown;
    }

    private static JDialog editor(Class<?> type) throws Exception {
        JDialog dialog = ProgramFixture.waitForDialog(5000);
        assertTrue(type.isInstance(dialog), String.valueOf(dialog));
        return dialog;
    }

    private static void press(JDialog dialog, String key) throws Exception {
        MenuDriver.ui(() -> {
            for (JButton b : ProgramFixture.components(dialog, JButton.class))
                if (Toolbox.getString(key).equals(b.getText())) { b.doClick(); return null; }
            throw new AssertionError("no button " + key);
        });
    }

    /**
     * The CAN master editor starts with its default program (the parameter is not read yet) and stops where the PDOs of
     * that program name the device's own parameters 1-168 (121 first), which a Smarty 3 has none of.
     */
    /** A program's export buffer carries a parameter rescaled without a number format and reads it back. */
    @Test
    void rescaleWithoutFormatIsReadBack() throws Exception {
        Device d = MenuDriver.phantom(ProgramFixture.window(), "127.0.0.137");
        Parameter p = ((FunctionBlock) d.getProgram().getFunctionBlocks().get(0)).loadParameterAt(19);
        UserData data = d.getUserData();
        MenuDriver.ui(() -> { data.setFormatted(p, "rpm", 2.0, null); return null; });
        ExportBuffer buffer = new ExportBuffer(256);
        buffer.writeParameter(p, data);
        buffer.pos = 0;
        MenuDriver.ui(() -> { buffer.readParameter(p, data); return null; });
        assertEquals("rpm", data.getUnits(p));
    }

    @Test
    void canMasterEditorOpensFromTheCanMasterBlock() throws Exception {
        WindowFrame w = ProgramFixture.window();
        ProgramFixture.closeDialogs();
        Device d = MenuDriver.phantom(w, "127.0.0.133");
        PopupDriver.mouse(w, d, false, MouseEvent.BUTTON1);
        openEditor(w, d, "CAN master");
        JOptionPane error = ProgramFixture.inDialog(JOptionPane.class, 5000);
        assertNotNull(error, "the editor's refusal");
        assertEquals("parameter invalid 121", MenuDriver.answer(JOptionPane.OK_OPTION).toString());
        MenuDriver.directory(w);
    }

    @Test
    void recipeAndSequenceListEditorsOpenFromTheirBlocks() throws Exception {
        WindowFrame w = ProgramFixture.window();
        ProgramFixture.closeDialogs();
        Device d = MenuDriver.phantom(w, "127.0.0.134");
        PopupDriver.mouse(w, d, false, MouseEvent.BUTTON1);
        addBlock(w, d, "Autotune");
        FunctionBlock recipe = openEditor(w, d, "Recipe");
        JDialog recipes = editor(RecipeEditorDialog.class);
        ProgramFixture.press(recipes, Toolbox.getString("BUTTON_ADD_RECIPE"));
        JDialog add = ProgramFixture.nextDialog(recipes, 5000);
        MenuDriver.ui(() -> { ProgramFixture.components(add, JTextField.class).stream().filter(JTextField::isEditable).findFirst().get().setText("Slow"); return null; });
        press(add, "BUTTON_OK");
        ProgramFixture.press(recipes, Toolbox.getString("BUTTON_ADD_PARAMETER"));
        JDialog pick = ProgramFixture.nextDialog(recipes, 5000);
        MenuDriver.ui(() -> {
            JList<?> list = ProgramFixture.components(pick, JList.class).get(0);
            for (int i = 0; i < list.getModel().getSize(); i++)
                if ("Gain sign".equals(((Parameter) list.getModel().getElementAt(i)).getName())) list.setSelectedIndex(i);
            return null;
        });
        press(pick, "BUTTON_OK");
        JTable table = ProgramFixture.components(recipes, JTable.class).get(0);
        MenuDriver.ui(() -> {
            table.editCellAt(0, 1);
            ((JTextField) table.getEditorComponent()).setText("1");
            return table.getCellEditor().stopCellEditing();
        });
        press(recipes, "BUTTON_OK");
        showEditor(w, recipe);
        JTable again = ProgramFixture.components(editor(RecipeEditorDialog.class), JTable.class).get(0);
        assertEquals("1 recipe, 1 parameter", MenuDriver.ui(() -> again.getColumnCount() - 1 + " recipe, " + again.getRowCount() + " parameter"),
            "the recipe read back from the device");
        assertEquals("Gain sign = 1.0", MenuDriver.ui(() -> ((Parameter) again.getValueAt(0, 0)).getName() + " = " + again.getValueAt(0, 1)));
        assertEquals("0) Slow", MenuDriver.ui(() -> again.getColumnName(1)), "the recipe's name from the user data");
        press((JDialog) SwingUtilities.getWindowAncestor(again), "BUTTON_CANCEL");
        FunctionBlock list = openEditor(w, d, "Sequence list");
        JDialog states = editor(ParamAccessFilter.class);
        press(states, "BUTTON_ADD");
        press(states, "BUTTON_OK");
        assertEquals(2, list.getParameterById(list.baseId + 6).getRawValue().length, "one state, no inputs");
        FunctionBlock master = addBlock(w, d, "Modbus TCP master");
        assertEquals(1, ProgramFixture.menuItems(showEditor(w, master),
            x -> Toolbox.getString("MENU_AFFECTED_PARAMETERS").equals(x.getText())).size(), "its registers listed before its program is read");
        JDialog registers = null;
        for (long end = System.currentTimeMillis() + 5000; registers == null && System.currentTimeMillis() < end; Thread.sleep(100))
            for (java.awt.Window win : java.awt.Window.getWindows())
                if (win instanceof ParameterEditorDialog && win.isShowing()) registers = (JDialog) win;
        assertNotNull(registers, "Modbus TCP master editor");
        // A row added from the list's add menu keeps its full height in a tall editor.
        JDialog editorShown = registers;
        MenuDriver.ui(() -> { ProgramFixture.components(editorShown, AddMenuButton.class).get(0).doClick(); return null; });
        JMenuItem readRegisters = null;
        for (java.awt.Window win : java.awt.Window.getWindows())
            for (JPopupMenu m : ProgramFixture.components(win, JPopupMenu.class))
                if (m.isShowing()) readRegisters = ProgramFixture.menuItems(m, AddBlockMenuItem.class::isInstance).get(0);
        MenuDriver.click(readRegisters);
        InstructionBlock row = MenuDriver.ui(() -> ProgramFixture.components(editorShown, InstructionBlock.class).get(0));
        MenuDriver.ui(() -> { editorShown.setSize(editorShown.getWidth(), 3000); editorShown.validate(); return null; });
        assertEquals(MenuDriver.ui(() -> row.getPreferredSize().height), MenuDriver.ui(row::getHeight), "an added row at its full height");
        MenuDriver.ui(() -> { row.deleteButton.doClick(); return null; });
        press(registers, "BUTTON_OK");
        assertEquals(0x31, master.getParameterById(master.baseId + 12).getRawValue()[1] & 0xFF, "the default program kept");
        choose(w, master, ExportProgramMenuItem.class);
        JTextArea shown = ProgramFixture.inDialog(JTextArea.class, 5000);
        String exported = MenuDriver.ui(shown::getText);
        MenuDriver.answer(JOptionPane.OK_OPTION);
        FunctionBlock copy = addBlock(w, d, "Modbus TCP master");
        assertTrue(copy != master, "a second Modbus TCP master");
        choose(w, copy, ImportProgramMenuItem.class);
        JTextArea pasted = ProgramFixture.inDialog(JTextArea.class, 5000);
        MenuDriver.ui(() -> { pasted.setText(exported); return null; });
        MenuDriver.answer(JOptionPane.OK_OPTION);
        Parameter program = copy.getParameterById(copy.baseId + 12);
        for (long end = System.currentTimeMillis() + 5000; program.getRawValue() == null && System.currentTimeMillis() < end; ) Thread.sleep(50);
        assertArrayEquals(master.getParameterById(master.baseId + 12).getRawValue(), program.readFromDevice(), "the imported program on the device");
        MenuDriver.directory(w);
    }
}
