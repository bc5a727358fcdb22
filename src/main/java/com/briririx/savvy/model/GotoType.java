/*
 * Parameter-reference type whose values carry the GOTO value type; display comes from
 * ParamReferenceType.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.connections.DObject;

public class GotoType
    extends ParamReferenceType
{
    GotoType()
    {
        super("TYPE_PL_GOTO");
    }


    @Override
    public DObject getValueType()
    {
        return DObject.GOTO;
    }
}
