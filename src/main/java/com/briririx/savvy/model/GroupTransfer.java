/*
 * Word transfer under the XFER_GROUP key, with all behaviour inherited from AbstractWordTransfer.
 */
package com.briririx.savvy.model;

public class GroupTransfer
    extends AbstractWordTransfer
{
    GroupTransfer()
    {
        super("XFER_GROUP");
    }

}
