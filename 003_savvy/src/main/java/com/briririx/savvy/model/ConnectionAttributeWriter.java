/*
 * Writes a device's connection attributes as XML attribute text, so the writer must already be
 * inside an open, quoted attribute value. Each item prints a closing quote, the next attribute
 * name and an opening quote, which leaves the last value open for the caller to close. Absent
 * values are omitted: null strings, an aux-image of 0, and panel fields when there is no panel.
 * Exceptions are only logged, so the output may be partial.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Capabilities;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.XmlUtil;

import java.io.PrintWriter;

class ConnectionAttributeWriter implements Runnable
{
  final PrintWriter writer;
	final Device device;

  ConnectionAttributeWriter(Device device, PrintWriter writer)
  {
    this.writer = writer;
  	this.device = device;
  }

  @Override
  public void run()
  {
  	try
  	{
	  	String name = device.attributes.getName();
	  	if (name != null)
	  	{
	      writer.print("\" name=\"");
	      XmlUtil.printEscaped(writer, name);
	    }

			String password = device.attributes.getPassword();
			if (password != null)
			{
        writer.print("\" password=\"");
        // Passwords and panel keys are written through Capabilities.encodePassword, and
        // AttributeImportTask reads the same attribute names back through Environment.decrypt.
        XmlUtil.printEscaped(writer, Capabilities.encodePassword(password));
  			if (device.attributes.isPasswordAccess())
  			{
	        writer.print("\" password-mode=\"");
  	      XmlUtil.printEscaped(writer, "access");
  			}
      }

	  	int auxImage = device.attributes.getAuxImage();
	  	if (auxImage != 0)
	  	{
	      writer.print("\" aux-image=\"");
	      XmlUtil.printEscaped(writer, Integer.toString(auxImage));
	    }

	  	String group = device.attributes.getGroup();
	  	if (group != null)
	  	{
	      writer.print("\" group=\"");
	      XmlUtil.printEscaped(writer, group);
	    }

	   	if (device.attributes.hasPanel())
	   	{
  			if (device.attributes.getPanelName() != null)
  			{
  				writer.print("\" panel-name=\"");
  	      XmlUtil.printEscaped(writer, device.attributes.getPanelName());
  			}

  			String panelKey = device.attributes.getPanelKey();
  			if (panelKey != null)
  			{
  	  		writer.print("\" panel-key=\"");
  				XmlUtil.printEscaped(writer, Capabilities.encodePassword(panelKey));
  			}
  		}
    }
    catch (Exception e)
    {
    	Toolbox.logException(e);
    }
  }
}
