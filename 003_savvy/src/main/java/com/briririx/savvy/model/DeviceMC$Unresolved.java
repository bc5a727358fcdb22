/*
 * Represents a drive whose software version register could not be read. It keeps only
 * device-resident parameters and lets reads and writes through only for function block addresses.
 * It polls the software version parameter over and over. Once such a read has bit 0x20 of its
 * sixth byte clear, it disposes itself and starts detection again with a new factory for the same
 * address.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.canvas.ImageBackground;
import com.briririx.savvy.canvas.Selection;
import com.briririx.savvy.ui.WindowManager;

import lombok.SneakyThrows;

public class DeviceMC$Unresolved extends DeviceMC
{
    DeviceMC$Unresolved(final Device$Factory f)
    {
        super(f.getAddress(), Device$Model.UNKNOWN, Device$SoftwareVersion.UNRESOLVED);
        this.setParameterTable(getDefaultParameters());
        this.setAction(Action.create(this, f.getType2(), Device$Model.UNKNOWN));
        this.initialize();
        // The busy flag is cleared after initialize, with no owner passed.
        setBusyFlag(false,null);
    }

    @Override
    protected Selection createBackground()
    {
        if (this.background == null)
        {
            try
            {
                this.background = new ImageBackground(0, 0, 1, Toolbox.getImage("type16/unknown.jpg"));
            }
            catch (Exception e)
            {
                this.background = super.createBackground();
            }
        }
        return this.background;
    }

    @Override
    public byte[] readBytes(final int id, final TransferType tt)
    {
        if (FbeUtil.isFunctionBlockAddress(id))
        {
            return super.readBytes(id, tt);
        }
        else
        {
            // Reads of any other address return null without touching the device.
            return null;
        }
    }

    @Override
    @SneakyThrows
    public void writeBytes(final int id, final TransferType tt, final byte[] bytes)
    {
        if (FbeUtil.isFunctionBlockAddress(id))
        {
            super.writeBytes(id, tt, bytes);
        }
        else
        {
            // @SneakyThrows lets this checked Exception escape although writeBytes declares none.
            throw new Exception(Toolbox.getString("UNRESOLVED_DEVICE"));
        }
    }

    @Override
    public boolean supportsLayers()
    {
        return false;
    }

    @Override
    public void onParameterAdded(final Parameter p)
    {
        if (p.isDeviceResident())
        {
            super.onParameterAdded(p);
        }
    }

    @Override
    public void onParameterRemoved(final Parameter p)
    {
        if (p != null && p.isDeviceResident())
        {
            super.onParameterRemoved(p);
        }
        else
        {
            // Null or non-resident parameters still reach the base handler, but with null in place
            // of the parameter.
            super.onParameterRemoved(null);
        }
    }

    @Override
    protected int[] getEmptyIds()
    {
        return null;
    }

    @Override
    protected boolean usesCyclicPolling()
    {
        return true;
    }

    @Override
    protected Parameter nextCyclicParameter()
    {
        // Always returns the same parameter, id 2560, so each poll reads the version register
        // again.
        return getParameter(DeviceMC.getSoftwareVersionParameterId());
    }

    @Override
    protected void onParameterRead(final Parameter parameter, final byte[] bytes)
    {
        if (parameter.isDeviceResident())
        {
            super.onParameterRead(parameter, bytes);
        }
        else if ((bytes[5] & 0x20) == 0)
        {
            try
            {
                this.dispose();
                WindowManager.get().updateHistoryDelete(this);
                new Device$Factory(address);
            }
            catch (final Exception ex)
            {
                Toolbox.logException(ex);
            }
        }
    }
}
