/*
 * A placeholder device that limits traffic to function-block addresses. Reads elsewhere return
 * null, writes elsewhere throw, and only device-resident parameters are refreshed or selected. For
 * non-resident parameters it watches bit 0x20 of a status byte in each reply. Once that bit is
 * clear, it releases itself, leaves the history view and constructs a new Device$Factory for the
 * same address.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.ResourceLoader;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.graphics.ImageSelection;
import com.briririx.savvy.canvas.Selection;
import com.briririx.savvy.ui.WindowManager;

public class DeviceYaskawaF7$Unresolved extends DeviceYaskawaF7
{
  /**
   * The factory supplies the address and, through getType2, the option passed to
   * Action.createDefault; configureState runs after the parameters are initialised.
   */
  DeviceYaskawaF7$Unresolved(Device$Factory sponge)
  {
    super(sponge.getAddress(), Device$Model.UNKNOWN, Device$SoftwareVersion.UNRESOLVED);
    setParameterTable(ResourceLoader.loadParameters("com/briririx/savvy/data/type08.txt", version, Parameter.nameComparator));
    setAction(Action.createDefault(this, sponge.getType2(), Device$Model.UNKNOWN));
    initParameters();
    configureState(false, null);
  }

  @Override
  protected Selection getSelection()
  {
  	if (unknownImage == null)
  	{
    	try
    	{
  			unknownImage = new ImageSelection(0.0, 0.0, 1.0, Toolbox.getImage("type08/yF7-unknown.jpg"));
    	}
    	catch (Exception e)
    	{
    		unknownImage = super.getSelection();
    	}
  	}
  	return unknownImage;
   }

  @Override
  public byte[] readValue(int index, TransferType type)
  {
		if (FbeUtil.isFunctionBlockAddress(index))
		{
    	return super.readValue(index, type);
		}
		else
		{
			return null;
		}
	}

  @Override
  public void writeValue(int index, TransferType type, byte[] data)
  {
		try
		{
			if (FbeUtil.isFunctionBlockAddress(index))
			{
	    	super.writeValue(index, type, data);
			}
			else
			{
				// The checked Exception is raised through sneakyThrow, so callers receive it
				// although writeValue declares nothing. Failures from super.writeValue pass
				// through unchanged.
				throw new Exception(Toolbox.getString("UNRESOLVED_DEVICE"));
			}
		}
		catch (Throwable thrown)
		{
			throw sneakyThrow(thrown);
		}
  }

  @Override
  public void refreshParameter(Parameter current)
  {
    if (current.isDeviceResident()) super.refreshParameter(current);
  }

  @Override
  public void selectParameter(Parameter current)
  {
    // A null or non-resident parameter clears the selection rather than keeping the previous one.
    if (current != null && current.isDeviceResident())
    {
      super.selectParameter(current);
    }
    else
    {
      super.selectParameter(null);
    }
  }


	@Override
	protected int[] getHiddenIndexes() { return null; }

	@Override
	protected boolean supportsUnresolved() { return true; }
	@Override
	protected Parameter getTitleParameter() { return findTitleParameter(); }

	@Override
	protected void onValueReceived(Parameter pm, byte[] data)
	{
		if (!pm.isDeviceResident())
		{
	  	// Byte 5 of the reply is read, so data must hold at least six bytes. For example 0x24 has
	  	// bit 0x20 set and nothing happens, while 0x04 has it clear and the device is torn down.
	  	int status = data[5] & 0xff;
	 		if ((status & 0x20) == 0x00)
	 		{
			   //Remove the unresolved device from the network view and throw it away.
				try
				{
					release();
					WindowManager.get().updateHistoryDelete(this);

					// The new factory's reference is not kept, so whatever it does comes from its
					// constructor.
					new Device$Factory(address);
				}
				catch (Exception e)
				{
					Toolbox.logException(e);
				}
			}
		}
		else
		{
			super.onValueReceived(pm, data);
		}
	}

	// Rethrows a checked exception without declaring it.
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
