/*
 * Parameter type for a recipe program held as raw bytes. It is edited in a RecipeEditorDialog, and
 * its menu items show an NC listing, export and import. Its text export carries the raw program,
 * then the recipe number parameter, whose id is five less than the program's; the result is
 * compressed and checksummed, and import reads both back in that order. It also builds a menu of
 * affected parameters and fills a map, both through ParamAccessFilter.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.DObject;
import com.briririx.savvy.ui.ExportProgramMenuItem;
import com.briririx.savvy.ui.ImportProgramMenuItem;
import com.briririx.savvy.ui.RecipeEditorDialog;
import com.briririx.savvy.ui.Palette;
import com.briririx.savvy.ui.ParamAccessFilter;
import com.briririx.savvy.ui.ShowParameterNcListingMenuItem;

import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.util.HashMap;

import javax.swing.JMenuItem;

public class RecipeProgramType
    extends ParamType
{
    RecipeProgramType()
    {
        super("TYPE_RECIPE_PROGRAM");
    }


    @Override
    public DObject getValueType()
    {
        return DObject.PROGRAM;
    }


    @Override
    public boolean isAnalog()
    {
        return false;
    }


    @Override
    public boolean isWritable()
    {
        return false;
    }


    @Override
    public boolean isDisplayable()
    {
        return false;
    }


    @Override
    public String format2(Parameter param, double value, boolean tableView, boolean tableUnits)
    {
        // The label is fixed and ignores the value.
        return Toolbox.getString("TYPE_RECIPE_PROGRAM");
    }


    @Override
    public boolean isNumeric(Parameter parameter)
    {
        return false;
    }


    @Override
    public double parse2(Parameter parameter, String valueString)
    {
        // Returns NaN for any input, so typed text never sets the program.
        return Double.NaN;
    }


    @Override
    public boolean isEditable()
    {
        return true;
    }


    @Override
    public void edit(MouseEvent event, Parameter thiz)
    {
        // The cast holds because MouseEvent is a ComponentEvent. A failure while building the
        // dialog is passed to Toolbox.showError and not rethrown.
        try
        {
            new RecipeEditorDialog(Palette.getHostWindow((ComponentEvent) event), thiz);
        }
        catch (Exception x)
        {
            Toolbox.showError(x);
        }
    }


    @Override
    public JMenuItem createMenuItem(final Parameter parameter, final MouseEvent event, boolean tableView)
    {
        return new ShowParameterNcListingMenuItem(parameter, tableView);
    }


    @Override
    public JMenuItem createEditMenuItem(final Parameter parameter, final MouseEvent event, boolean tableView)
    {
        return new ExportProgramMenuItem(this, parameter, event, tableView);
    }


    @Override
    public JMenuItem createActionMenuItem(final Parameter parameter, final MouseEvent event, boolean tableView)
    {
        return new ImportProgramMenuItem(this, parameter, event, tableView);
    }


    /**
     * Exports the recipe program and its recipe number parameter
     * as a checksummed block of text.
     */

    @Override
    public String getText(Parameter parameter)
    {
        try
        {
            UserData userData = parameter.device.getUserData();
            // Without the device's user data, the method fails before writing anything.
            if (userData == null)
            {
                throw new Exception("user data is null for " + parameter);
            }
            ExportBuffer buffer = new ExportBuffer(16384);

            // Save program

            buffer.writeByteArray(parameter.getRawValue());

            // Save recipe number

            Parameter index = parameter.device.getParameter(parameter.id - 5);
            // Example: a program with id 120 pairs with recipe number id 115. If no such parameter
            // exists, the export fails as a whole.
            if (index == null)
            {
                throw new Exception("could not find recipe number parameter for " + parameter);
            }
            buffer.writeParameter(index, userData);

            // Compression follows both writes. The checksum key must match the one in setText.
            buffer.compress();
            return Toolbox.formatChecksummedBlock(buffer.bytes, 0x8820cc67);
        }
        catch (Throwable x)
        {
            // Any Throwable is rethrown unchanged through sneakyThrow, so callers may see checked
            // exceptions that are not declared.
            throw sneakyThrow(x);
        }
    }


    /**
     * Loads the recipe program and its recipe number parameter
     * from a checksummed block of text.
     */

    @Override
    public void setText(Parameter parameter, String text)
    {
        try
        {
            UserData userData = parameter.device.getUserData();
            if (userData == null)
            {
                throw new Exception("user data is null for " + parameter);
            }
            // Uses the same key as getText, and a different key from the other program types.
            byte[] bytes = Toolbox.parseChecksummedBlock(text, 0x8820cc67);
            ExportBuffer buffer = new ExportBuffer(bytes);
            // The program is read before the recipe number, matching the write order. If the
            // lookup below fails, the program has already been replaced.
            parameter.setRawValue(buffer.readByteArray());

            // Must use the same offset of five as getText, or the recipe number would load into
            // the wrong parameter.
            Parameter index = parameter.device.getParameter(parameter.id - 5);
            if (index == null)
            {
                throw new Exception("could not find recipe number parameter for " + parameter);
            }
            buffer.readParameter(index, userData);
        }
        catch (Throwable x)
        {
            throw sneakyThrow(x);
        }
    }


    @Override
    public JMenuItem createMenuItem(Parameter thiz)
    {
        // Stays null when building the menu fails. The exception is only logged, so callers get no
        // menu instead of an error.
        JMenuItem result = null;
        try
        {
            result = createAffectedMenu(thiz.device, ParamAccessFilter.getAffectedParameters(thiz));
        }
        catch (Exception x)
        {
            Toolbox.logException(x);
        }
        return result;
    }


    @Override
    public void populate(Parameter thiz, HashMap result)
    {
        // Filling the map is delegated to ParamAccessFilter.applyBlockMap.
        ParamAccessFilter.applyBlockMap(thiz, result);
    }


    // Rethrows any exception unchanged, checked or not.

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // The erased cast to T makes the compiler treat the throw as unchecked. The declared
        // return exists only so callers can write "throw sneakyThrow(x)".
        throw (T) thrown;
    }
}
