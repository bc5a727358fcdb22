/*
 * Stands in for an ODP that could not be fully identified. It borrows the 3.10 parameter registry
 * and lets only ids known to ParameterFactory reach the device. Focus is limited to
 * device-dependent parameters. When an asynchronous error arrives for any other parameter with bit
 * 0x20 of byte 5 clear, it stops itself and starts a new Factory probe for the same address.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.Drawable;
import com.briririx.savvy.connections.ImageShape;
import com.briririx.savvy.ui.WindowManager;

import java.io.IOException;

/**
 * Used in place of {@link DeviceODP$V310} when an ODP is not fully identified
 * via the {@link Factory}.
 * 
 */
public class DeviceODP$Unresolved extends DeviceODP
{
    DeviceODP$Unresolved (Factory factory)
    {
        super (factory.getAddress(), Model.UNKNOWN, SoftwareVersion.UNRESOLVED);
        initParameters (DeviceODP$V310.params);
        attachFirmware (Firmware.createFirmwareByVersion
                (this, factory.getChannel(), Model.UNKNOWN));
        resetAll();
        fireParameterChanged (false, null);
    }

    @Override
    protected Drawable getHoverRegion()
    {
        if (unknownPicture == null)
        {
            try 
            {
                unknownPicture = new ImageShape 
                    (0.0, 0.0, 1.0, Toolbox.getResourceUrl ("type07/odp-unknown.jpg"));
            }
            catch (Exception err)
            {
                unknownPicture = super.getHoverRegion();
            }
        }
        return unknownPicture;
    }
    
    @Override
    public byte[] readBytes (int idr, DataTransfer xfer)
        throws IOException
    {
        // Ids unknown to ParameterFactory are never read from the device, and null comes back
        // instead, so callers must accept a null result.
        if (ParameterFactory.isKnownId (idr))
        {
            return super.readBytes (idr, xfer);
        }
        return null; //dummy
    }

    @Override
    public void writeBytes (int idr, DataTransfer xfer, byte[] bytes)
    {
        try
        {
            if (ParameterFactory.isKnownId (idr))
            {
                super.writeBytes (idr, xfer, bytes);
            }
            else
            {
                // Unknown ids fail with a localized message. The catch below rethrows this
                // message, and any failure from the superclass write, unchanged, even though the
                // method declares no checked exception.
                throw new Exception 
                    (Toolbox.getString ("UNRESOLVED_DEVICE"));
            }
        }
        catch (Throwable err)
        {
            throw sneakyThrow (err);
        }
    }

    @Override
    public void registerFocus (Parameter param)
    {
        if (param.isDeviceDependent())
        {
            super.registerFocus (param);
        }
    }

    @Override
    public void setFocus (Parameter param)
    {
        // Unlike registerFocus, which simply ignores other parameters, a null or
        // non-device-dependent parameter here clears the current focus.
        if ((param != null) && (param.isDeviceDependent()))
        {
            super.setFocus (param);
        }
        else
        {
            super.setFocus ((Parameter)null);
        }
    }

    @Override
    protected Parameter getPriorityParam()
    {
        return getDefaultParam();
    }

    @Override
    protected int[] getPollIdList()
    {
        return null;
    }

    @Override
    protected boolean hasFocusOnly()   
    { 
        return true; 
    }

    @Override
    protected void handleAsyncError (Parameter param, byte[] data)
    {
        if (param.isDeviceDependent())
        {
            super.handleAsyncError (param, data);
        }
        else 
        {
            // Stop this placeholder and probe the device again.
            if ((data[5] & 0x20) == 0)
            {
                // data must hold at least six bytes. The placeholder is stopped and passed to the
                // window manager before a new Factory is built for the same address. A failure in
                // any of these steps is reported, not thrown.
                try 
                {
                    stopAndReport();
                    WindowManager.getInstance().propagateDevice (this);
                    new Factory (address);
                }
                catch (Exception err)
                {
                    Toolbox.report (err);
                }
            }
        }
    }

    // Rethrows any throwable, checked or not, without declaring it.
    @SuppressWarnings ("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow (Throwable thrown)
        throws T
    {
        // The cast targets a type variable, so it is erased and never checked at run time. The
        // RuntimeException return type only lets callers write throw sneakyThrow(...) so the
        // compiler sees the path end.
        throw (T) thrown;
    }
}
