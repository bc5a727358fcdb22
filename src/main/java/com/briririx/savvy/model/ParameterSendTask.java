/*
 * Runnable that passes the response bytes to the device, then stores the payload its range
 * extracts as the raw value when non-null; any exception is shown as an error.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;

class ParameterSendTask implements Runnable
{
    final Parameter p;

    final byte[] bytes;

    ParameterSendTask(Parameter p, byte[] bytes)
    {
        this.p = p;
        this.bytes = bytes;
    }

    public void run()
    {
        try {
            p.device.handleAsyncResponse(p, bytes);
            byte[] payload = p.info.range.extractPayload(bytes);
            if (payload != null) {
                p.setRawValue(payload);
            }
        } catch (Exception e) {
            Toolbox.showError(e);
        }
    }
}
