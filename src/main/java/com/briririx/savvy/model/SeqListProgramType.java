/*
 * Parameter type for a sequence-list program held as raw bytes. Editing is delegated to
 * ParamAccessFilter, and the menu items show a program listing, export and import. Its text export
 * holds the raw program, then the state parameter (id minus six), then the new state parameter (id
 * minus two), compressed and checksummed. setText reads them back in that order while device
 * polling is paused. It also builds a menu of affected parameters and fills a map through
 * ParamAccessFilter.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.DObject;
import com.briririx.savvy.ui.ExportProgramMenuItem;
import com.briririx.savvy.ui.ImportProgramMenuItem;
import com.briririx.savvy.ui.ParamAccessFilter;
import com.briririx.savvy.ui.ShowProgramListingMenuItem;

import java.awt.event.MouseEvent;
import java.util.HashMap;

import javax.swing.JMenuItem;

public class SeqListProgramType
    extends ParamType
{
    SeqListProgramType()
    {
        super("TYPE_SEQ_LIST_PROGRAM");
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
    public String format2(Parameter param, double value, boolean tableViewViewable, boolean format)
    {
        // The label is fixed and ignores the value.
        return Toolbox.getString("TYPE_SEQ_LIST_PROGRAM");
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
    public void edit(MouseEvent event, Parameter parameter)
    {
        // Unlike the other program types, no dialog is built here; the event and parameter go to
        // ParamAccessFilter.edit.
        ParamAccessFilter.edit(event, parameter);
    }


    @Override
    public JMenuItem createMenuItem(final Parameter parameter, final MouseEvent event, boolean tableView)
    {
        return new ShowProgramListingMenuItem(parameter, tableView);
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
            // Without the device's user data, the method fails before writing anything.
            if (userData == null)
            {
                throw new Exception("user data is null for " + parameter);
            }
            ExportBuffer buffer = new ExportBuffer(16384);

            // Save program

            buffer.writeByteArray(parameter.getRawValue());

            // Save the state and new state parameters too

            Parameter index = parameter.device.getParameter(parameter.id - 6);
            // Example: a program with id 200 exports parameters 194 and 198. If either is missing,
            // the whole export fails.
            if (index == null)
            {
                throw new Exception("could not find state parameter for " + parameter);
            }
            buffer.writeParameter(index, userData);

            index = parameter.device.getParameter(parameter.id - 2);
            if (index == null)
            {
                throw new Exception("could not find new state parameter for " + parameter);
            }
            buffer.writeParameter(index, userData);

            // Compression follows all three writes. The checksum key must match the one in
            // setText.
            buffer.compress();
            return Toolbox.formatChecksummedBlock(buffer.bytes, 0x3a70fd92);
        }
        catch (Throwable x)
        {
            // Any Throwable is rethrown unchanged, checked or not.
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

            // Uses the same key as getText, and a different key from the other program types.
            byte[] bytes = Toolbox.parseChecksummedBlock(text, 0x3a70fd92);
            ExportBuffer buffer = new ExportBuffer(bytes);
            // The raw program is applied before polling is paused, and before the state lookups
            // that may fail.
            parameter.setRawValue(buffer.readByteArray());

            // Pause the poller while the state parameters are loaded.
            boolean paused = false;
            try
            {
                // Polling is refreshed in the finally block only when pausePoller returned true.
                // An exception during the state loads therefore still reaches refreshPollSets. If
                // pausePoller itself throws, paused stays false and nothing is refreshed.
                paused = parameter.device.pausePoller();

                // The offsets of six and two, and their order, must match getText, or the values
                // would load into the wrong parameters.
                Parameter index = parameter.device.getParameter(parameter.id - 6);
                if (index == null)
                {
                    throw new Exception("could not find state parameter for " + parameter);
                }
                buffer.readParameter(index, userData);

                index = parameter.device.getParameter(parameter.id - 2);
                if (index == null)
                {
                    throw new Exception("could not find new state parameter for " + parameter);
                }
                buffer.readParameter(index, userData);
            }
            finally
            {
                if (paused)
                {
                    // Refreshes through the device reached from the user data, not through
                    // parameter.device.
                    userData.getDevice().refreshPollSets();
                }
            }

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
        // The erased cast to T lets a checked exception pass as unchecked. The RuntimeException
        // return type exists only for the "throw sneakyThrow(x)" call form.
        throw (T) thrown;
    }
}
