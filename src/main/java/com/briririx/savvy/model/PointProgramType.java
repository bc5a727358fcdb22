/*
 * Parameter type for a position-point program held as raw bytes. It is not analog, numeric,
 * writable or displayable, it always formats as a fixed label, and it parses any text to NaN.
 * Editing opens a PositionPointDialog, and the menu items show a listing, export and import.
 * getText writes the raw program, then the parameter whose id is one less, into a compressed
 * checksummed text block. setText reads the same items back in the same order, so the two methods
 * must change together.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.DObject;
import com.briririx.savvy.ui.ExportProgramMenuItem;
import com.briririx.savvy.ui.ImportProgramMenuItem;
import com.briririx.savvy.ui.PositionPointDialog;
import com.briririx.savvy.ui.Palette;
import com.briririx.savvy.ui.ShowParameterMLListingMenuItem;

import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;

public class PointProgramType
    extends ParamType
{
    PointProgramType()
    {
        super("TYPE_POS_PT_PROGRAM");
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
    public String format2(Parameter param, double value, boolean tableView, boolean format)
    {
        // The label never depends on the value.
        return Toolbox.getString("TYPE_POS_PT_PROGRAM");
    }


    @Override
    public boolean isNumeric(Parameter parameter)
    {
        return false;
    }


    @Override
    public double parse2(Parameter parameter, String valueString)
    {
        // Returns NaN for any input, so typed text never yields a value.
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
        // The cast holds because MouseEvent is a ComponentEvent. An exception from building the
        // dialog goes to Toolbox.showError instead of propagating.
        try
        {
            new PositionPointDialog(Palette.getHostWindow((ComponentEvent) event), thiz);
        }
        catch (Exception x)
        {
            Toolbox.showError(x);
        }
    }


    @Override
    public JMenuItem createMenuItem(final Parameter parameter, final MouseEvent event, boolean tableView)
    {
        return new ShowParameterMLListingMenuItem(parameter, tableView);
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


    @Override
    public String getText(Parameter parameter)
    {
        try
        {
            UserData userData = parameter.device.getUserData();
            // Export needs the device's user data. Without it, the method fails before anything is
            // written.
            if (userData == null)
            {
                throw new Exception("user data is null for " + parameter);
            }
            ExportBuffer buffer = new ExportBuffer(4096);

            // Save program
            buffer.writeByteArray(parameter.getRawValue());

            // Save program index
            Parameter index = parameter.device.getParameter(parameter.id - 1);
            // The index parameter sits at this parameter's id minus one; for example, a program
            // with id 40 pairs with id 39. If it is missing, the whole export fails.
            if (index == null)
            {
                throw new Exception("could not find index parameter for " + parameter);
            }
            buffer.writeParameter(index, userData);

            // Compression runs only after both items are written. The checksum key must match the
            // one in setText.
            buffer.compress();
            return Toolbox.formatChecksummedBlock(buffer.bytes, 0x74b98df9);
        }
        catch (Throwable x)
        {
            // Any failure, checked or not, is rethrown unchanged, so the overridden signature
            // needs no throws clause.
            throw sneakyThrow(x);
        }
    }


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
            // Uses the same key as getText. RecipeProgramType and SeqListProgramType use different
            // keys.
            byte[] bytes = Toolbox.parseChecksummedBlock(text, 0x74b98df9);
            ExportBuffer buffer = new ExportBuffer(bytes);
            // The program is read first and the index second, mirroring the write order. If the
            // index lookup then fails, the new program has already been applied.
            parameter.setRawValue(buffer.readByteArray());

            Parameter index = parameter.device.getParameter(parameter.id - 1);
            if (index == null)
            {
                throw new Exception("could not find index parameter for " + parameter);
            }
            buffer.readParameter(index, userData);
        }
        catch (Throwable x)
        {
            throw sneakyThrow(x);
        }
    }


    // Rethrows any exception unchanged, checked or not.

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // The cast to T is erased, so the compiler treats the throw as unchecked. The
        // RuntimeException return type lets callers write "throw sneakyThrow(x)", although the
        // method never returns.
        throw (T) thrown;
    }
}
