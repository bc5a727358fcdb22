/*
 * Exposes parameter 225 on devices whose software version code is 300 or more, and a constant 0
 * otherwise. The version is checked once, in the constructor; on older devices no parameter is
 * fetched or listened to. The null field is what both detach and computeValue test.
 */
package com.briririx.savvy.model;

/**
 * The OdpEncoderEnableSynthetic reports parameter 225 on software
 * version 300 and later, and 0 before that.
 */

public class OdpEncoderEnableSynthetic
    extends SyntheticData
{

    OdpEncoderEnableSynthetic(Device newDevice)
    {
	super();
        if (newDevice.getSoftwareVersion().code >= 300)
        {
            encoderEnableParameter = newDevice.getParameter(225);
            encoderEnableParameter.addListener(this);
        }
    } // OdpEncoderEnableSynthetic

    @Override
    protected void detach()
    {
        if (null != encoderEnableParameter)
        {
            encoderEnableParameter.removeListener(this);
        }
    }

    @Override
    protected double computeValue()
    {
        if (null == encoderEnableParameter) // versions before 300
        {
            return 0;
        }
        else
        {
            return encoderEnableParameter.getValue();
        }
    } // computeValue

    @Override
    public String toString()
    {
	return "ODP Encoder Enable Synthetic Data Object";
    }

    private Parameter encoderEnableParameter = null;

} // OdpEncoderEnableSynthetic
