/*
 * Describes a parameter holding an 8-byte token stored big-endian in its raw value. format2
 * decodes those bytes into a long and shows it through toBase30, or a localized unassigned label
 * when the token is zero. edit opens a set-up dialog seeded with the current token. If the dialog
 * returns a non-zero token, edit encodes it back into 8 bytes in the same order.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.ui.CloudNotifyDialog;

import java.awt.event.MouseEvent;

public class CloudTokenType extends ParamType {

    CloudTokenType() {
        super("TYPE_CLOUD_TOKEN");
    }

    @Override
    public com.briririx.savvy.connections.DObject getValueType() {
        return com.briririx.savvy.connections.DObject.TOKEN;
    }

    @Override
    public boolean isAnalog() {
        return false;
    }

    @Override
    public boolean isWritable() {
        return false;
    }

    @Override
    public boolean isDisplayable() {
        return false;
    }

    @Override
    public String format2(Parameter p, double v, boolean showUnit, boolean specialValuesAllowed) {
        // The value v is ignored; the text always comes from the stored bytes.
        long token = readLong(p);
        if (token == 0)
            return Toolbox.getString("UNASSIGNED");
        else
            return toBase30(token);
    }

    // the token is stored as 8 big-endian bytes
    private long readLong(Parameter p) {
        byte[] data = p.getRawValue();
        assert data.length == 8;
        // Each byte is masked with 0xFF before shifting so that a negative byte does not
        // sign-extend over higher bits; bytes 00 00 00 00 00 00 01 2C decode to 300.
        return (data[0] & 0xFFL) << 56 | (data[1] & 0xFFL) << 48 |
                (data[2] & 0xFFL) << 40 | (data[3] & 0xFFL) << 32 |
                (data[4] & 0xFFL) << 24 | (data[5] & 0xFFL) << 16 |
                (data[6] & 0xFFL) << 8 | data[7] & 0xFFL;
    }

    @Override
    public boolean isNumeric(Parameter p) {
        return false;
    }

    @Override
    public double parse2(Parameter p, String s) {
        return Double.NaN;
    }

    @Override
    public boolean isEditable() {
        return true;
    }

    @Override
    public void edit(MouseEvent e, Parameter p) {
        try {
            long token = CloudNotifyDialog.showCloudSetUp(e.getComponent(), p, readLong(p));
            // A zero result leaves the stored token unchanged, so this path cannot clear it.
            if (token != 0) {
                byte[] data = new byte[8];
                // The top byte needs no mask because the unsigned shift leaves only 8 bits; the
                // layout mirrors readLong, so 300 encodes as 00 00 00 00 00 00 01 2C.
                data[0] = (byte)(token >>> 56);
                data[1] = (byte)((token >>> 48) & 0xFFL);
                data[2] = (byte)((token >>> 40) & 0xFFL);
                data[3] = (byte)((token >>> 32) & 0xFFL);
                data[4] = (byte)((token >>> 24) & 0xFFL);
                data[5] = (byte)((token >>> 16) & 0xFFL);
                data[6] = (byte)((token >>> 8) & 0xFFL);
                data[7] = (byte)(token & 0xFFL);

                p.setBytes(data);
            }
        } catch (Exception err) {
            Toolbox.showError(err);
        }
    }
}
