package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.canvas.ImageSelection;
import com.briririx.savvy.canvas.Selection;
import com.briririx.savvy.ui.WindowManager;

/**
 * A DeviceODV2 whose model and software version are not yet resolved.
 */
public class DeviceODV2$Unresolved extends DeviceODV2
{
    DeviceODV2$Unresolved(Device$Factory factory)
    {
    	super(factory.type(), Device$Model.UNKNOWN, Device$SoftwareVersion.UNRESOLVED);
    	
        // Unlike the ODP version, this uses the default table rather than a borrowed versioned
        // one.
        setParameterTable(defaultParameterTable());

        setAction(Action.create(this, factory.getType2(), Device$Model.UNKNOWN));
        
        finishInit();
        // Configured passively with no settings, since nothing is known about the real drive yet.
        configure(false, null);
    }

    @Override
    protected Selection createSelection()
    {
        // Shared image for unknown devices, falling back to the default selection if it can't be loaded.
        if (unknownImage == null)
        {
            try { unknownImage = new ImageSelection(0.0, 0.0, 1.0, Toolbox.getImage("type0E/odv2-unknown.jpg")); }
            catch (Exception e) { unknownImage = super.createSelection(); }
        }
        return unknownImage;
    }

    @Override
    public byte[] readRaw(int i, TransferType t)
    {
        // Only function block addresses reach the drive; any other address reads as null.
        return FbeUtil.isFunctionBlockAddress(i) ? super.readRaw(i, t) : null;
    }

    @Override
    public void writeRaw(int i, TransferType t, byte[] data)
    {
        try
        {
            if (FbeUtil.isFunctionBlockAddress(i)) super.writeRaw(i, t, data);
            else throw new Exception(Toolbox.getString("UNRESOLVED_DEVICE"));
        }
        catch (Exception e) { sneakyThrow(e); }
    }

    @Override
    public boolean supportsHistory()
    {
        // History is off for this device, though onParameterData still calls updateHistoryDelete.
        return false;
    }

    @Override
    public void onParameterChanged(Parameter p)
    {
        // Only device-resident parameters are passed on.
        if (p.isDeviceResident()) super.onParameterChanged(p);
    }

    @Override
    public void setActiveParameter(Parameter p)
    {
        // Only device-resident parameters can become active.
        if ((p != null) && p.isDeviceResident()) super.setActiveParameter(p);
        else super.setActiveParameter(null);
    }

    @Override
    protected int[] getHiddenIds()
    {
        return null;
    }

    @Override
    protected boolean isPassive()
    {
        // Passive, so the station does not drive this device until it has been resolved.
        return true;
    }

    @Override
    protected Parameter getRootParameter()
    {
        return findRootParameter();
    }

    @Override
    protected void onParameterData(Parameter p, byte[] value)
    {
        // Data for a non-resident parameter is a probe reply and is not passed on to the
        // superclass.
        if (!p.isDeviceResident())
        {
            // With bit 0x20 of byte 5 clear, drop this device and start a new factory at its address.
            if ((value[5] & 0x20) == 0)
            {
                try
                {
                    // Detach first so the replacement factory at the same address does not clash
                    // with this device.
                    detach();
                    WindowManager.get().updateHistoryDelete(this);
                    new Device$Factory(address);
                }
                catch (Exception e) { Toolbox.logException(e); }
            }
        }
        else super.onParameterData(p, value);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }

}
