/*
 * A timed Connection between two parameters of one BlockContainer, held as parameter indices
 * rather than objects. getSource and getTarget look the indices up each time they are called, so
 * they follow whatever parameter the model holds at those indices now. performExecute first
 * records a ConnKey in the device's user data, when the device has any, and then applies the link
 * through the model's setRange. equals compares the model and both indices.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;

import java.io.PrintWriter;

public class ConnectLink extends Connection
{
    BlockContainer model;
    int sourceIndex;
    int targetIndex;

    public ConnectLink(BlockContainer model, int sourceIndex, int targetIndex)
    {
        this.model = model;
        this.sourceIndex = sourceIndex;
        this.targetIndex = targetIndex;
    }    


    @Override
    public double getDelay()
    {
        // The delay is the model's scale, so every link in one model reports the same delay.
        return model.getScale();
    }


    @Override
    public Parameter getSource()
    {
        return model.getParameter(sourceIndex);
    }


    @Override
    public Parameter getTarget()
    {
        return model.getParameter(targetIndex);
    }


    @Override
    public boolean equals(Object o)
    {
        if (!(o instanceof ConnectLink))
        {
            return false;
        }
        ConnectLink other = (ConnectLink)o;
        if (!other.model.equals(model))
        {
            return false;
        }
        if (other.sourceIndex != sourceIndex)
        {
            return false;
        }
        if (other.targetIndex != targetIndex)
        {
            return false;
        }
        return true;
    }


    @Override
    public void performExecute()
    {
        Device device = model.getDevice();
        if (device.hasUserData())
        {
            // The key is recorded before setRange runs, and only when the device reports user
            // data.
            device.getUserData().addConnKey(new ConnKey(this));
        }
        model.setRange(sourceIndex, targetIndex);
    }


    @Override
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append(getSource());
        sb.append(" -> ");
        sb.append(getTarget());
        // The localized connection label follows the arrow directly, with no separator.
        sb.append(Toolbox.getString("FBE_CONN"));
        return sb.toString();
    }


    @Override
    public boolean isTimed()
    {
        return true;
    }


    @Override
    public void dump(Device d, PrintWriter pw)
    {
    }
}
