/*
 * Applies the attributes of one saved XML element to a device's Action, and does nothing unless
 * the task was built with enabled set. Each attribute it knows (name, password, aux-image, group,
 * panel-name, panel-key) is read only if present. Apart from password, a value is passed to the
 * Action only when it differs from the current one. A malformed number sends a warning to the
 * callback and the import goes on. Any other exception stops the remaining attributes and goes to
 * onError, and a null callback silences both warnings and errors.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Environment;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.ui.ErrorListener;

import org.w3c.dom.Element;

class AttributeImportTask implements Runnable
{
	final boolean enabled;
  final Element element;
  final Action action;
  final ErrorListener callback;
	final Device device;

  AttributeImportTask(Device device, boolean enabled, Element element, Action action, ErrorListener callback)
  {
    this.enabled = enabled;
    this.element = element;
    this.action = action;
    this.callback = callback;
		this.device = device;
  }

  @Override
  public void run()
  {
  	try
  	{
	    if (enabled)
	  	{
	      if (element.hasAttribute("name"))
	      {
	        String name = element.getAttribute("name");
	        if (!name.equals(device.getName()))
	        {
	          action.setName(name);
	        }
	      }

	      if (element.hasAttribute("password"))
	      {
	        // Only a password-mode of exactly "access" sets the flag; a missing mode or any other
	        // value passes false.
	        boolean ok = false;

	        if (element.hasAttribute("password-mode"))
	        {
	        	ok = element.getAttribute("password-mode").equals("access");
	        }

	        // If decryption throws, the outer catch reports it, and the aux-image, group and panel
	        // attributes are then not applied.
	        String password = Environment.decrypt(element.getAttribute("password"));
	        action.setPassword(password, ok);
	      }

	      if (device.hasAuxImage() && element.hasAttribute("aux-image"))
	      {
	        String img = element.getAttribute("aux-image");
	        try
	        {
	          // No range check is made here, so any integer, negatives included, is accepted.
	          int index = Integer.parseInt(img);
	          if (index != action.getAuxImage())
	          {
	            action.setAuxImage(index);
	          }
	        }
	        catch (NumberFormatException e)
	        {
	          if (callback != null)
	          {
	            callback.warn(Toolbox.getString("WARN_IMPORT_AUX_IMAGE"));
	          }
	        }
	      }

	      if (element.hasAttribute("group"))
	      {
	        String group = element.getAttribute("group");

	        // When the group is not external it must parse as an integer from 0 to 255. For
	        // example "12" is accepted, while "300", "-1" and "abc" each give the same warning and
	        // leave the group unchanged.
	        if (!action.isGroupExternal())
	        {
	          // Validate saved external group numbers
	          try
	          {
	            int num = Integer.parseInt(group);
	            if (num >= 0 && num <= 255)
	            {
	              // The text, not the parsed number, is compared, so "012" against a stored "12"
	              // still calls setGroup.
	              if (!group.equals(action.getGroup()))
	              {
	                action.setGroup(group);
	              }
	            }
	            else
	            {
	              if (callback != null)
	              {
	                callback.warn(Toolbox.getString("WARN_IMPORT_EXT_GROUP"));
	              }
	            }
	          }
	          catch (NumberFormatException e)
	          {
	            if (callback != null)
	            {
	              callback.warn(Toolbox.getString("WARN_IMPORT_EXT_GROUP"));
	            }
	          }
	        }
	        else
	        {
	          if (!group.equals(action.getGroup()))
	          {
	            action.setGroup(group);
	          }
	        }
	      }

				if (action.hasPanel())
		  		{
					if (element.hasAttribute("panel-name"))
					{
		        String name = element.getAttribute("panel-name");
		        if (!name.equals(action.getPanelName()))
		        {
		          action.setPanelName(name);
		        }
		      }

					if (element.hasAttribute("panel-key"))
					{
		        String key = element.getAttribute("panel-key");
		        // An empty panel-key value is skipped, which leaves the current key in place.
		        if (key != null && !key.equals(""))
		        {
			        key = Environment.decrypt(element.getAttribute("panel-key"));
			        if (!key.equals(action.getPanelKey()))
			        {
			          action.setPanelKey(key);
			        }
			      }
		      }
	      }
	    }
    }
    catch (Exception e)
    {
      if (callback != null)
      {
        callback.onError(e);
      }
    }
  }
}
