/*
 * Parameter-reference type whose values carry the GET_FROM value type; display comes from
 * ParamReferenceType.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.connections.DObject;

public class GetFromType
    extends ParamReferenceType
{
    GetFromType()
    {
        super("TYPE_PL_GETFROM");
    }


    @Override
    public DObject getValueType()
    {
        return DObject.GET_FROM;
    }
}
