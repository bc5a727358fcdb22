package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.DeviceAddress;

import java.lang.reflect.InvocationTargetException;
import java.net.UnknownHostException;

import org.w3c.dom.Element;

class ImportAction 
{
    ImportAction(Device device, Element element, boolean overwrite)
    {
	this.device = device;
	this.element = element;
	this.overwrite = overwrite;
    }

    public String describe()
    {
	String name = element.getAttribute("name");
	String address = element.getAttribute("ip-address");
	StringBuffer buffer = new StringBuffer();
	// DOM getAttribute returns an empty string for an absent attribute, so only the address is
	// shown then.
	if (!name.equals("")) buffer.append(name).append(" ");
	buffer.append(DeviceAddress.toDisplayString(address));
	return buffer.toString();
    }

    public boolean isOverwrite() 
    {
	return overwrite;
    }

    public boolean isValid()
    {
	// This class always reports itself valid.
	return true;
    }

    public void importInto(ProgressListener progress) 
    throws 
	IllegalAccessException, 
	InterruptedException, 
	NoSuchMethodException, 
	InvocationTargetException,
	UnknownHostException
    {
	// With a null device the status shows only the import label and nothing is imported.
	progress.setStatus(Toolbox.getString("LABEL_IMPORT") + 
			   (device == null ? "" : device.address.toString()));
	if (device != null)
	    device.importFromXml(element, progress, applied);
    }

    @Override
    public String toString()
    {
	return "ImportAction " + device.address + ", " + overwrite;
    }

    protected Device device;
    protected final Element element;
    protected final boolean overwrite;
    protected boolean applied = false;
  
    /**
     * DEFAULT is one shared NullImportAction instance created when the class loads.
     */
    public static final ImportAction DEFAULT = new NullImportAction();
}
