package com.briririx.savvy.ui;

import javax.swing.SpinnerNumberModel;

/**
 * LimitedSpinner is an IntSpinnerBase with a minimum value of 1
 * and a maximum value of 125.
 */
class LimitedSpinner extends IntSpinnerBase 
{

    LimitedSpinner( int initialValue )
    {
        // The initial value must lie within 1 to 125, or SpinnerNumberModel throws
        // IllegalArgumentException.
        super ( new SpinnerNumberModel( initialValue, 1, 125, 1 ) );
    }

    @Override
    public int getIntValue()
    {
        return ( (Number) getValue() ).intValue();
    }

}
