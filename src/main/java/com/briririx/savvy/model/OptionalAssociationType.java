package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;

/**
 * Association type whose choices include an explicit "none" entry.
 */
public class OptionalAssociationType
    extends AssociationType
{
    OptionalAssociationType()
    {
        super("TYPE_OPTIONAL_ASSOCIATION");
    }


    @Override
    public String getNoneLabel()
    {
        // Label for the "none" option of an optional association
        return Toolbox.getString("OPT_ASSOC_NONE");
    }
}
