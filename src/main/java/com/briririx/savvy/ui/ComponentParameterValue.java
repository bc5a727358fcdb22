package com.briririx.savvy.ui;

import com.briririx.savvy.model.Parameter;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Parameter value that reads its parameter from another on-screen component
 * and refreshes whenever that component changes.
 */

class ComponentParameterValue extends ParameterBase implements ChangeListener {

    private final AddressField source;

    /**
     * Registers before loading the buffer, so later changes from the source trigger a refresh.
     */
    ComponentParameterValue( AddressField source, byte[] cmbBuf ) {
        this.source = source;
        source.addChangeListener( this );
        loadBuffer( cmbBuf );
    }

    /**
     * The parameter is fetched from the source every time, so it follows whatever the source
     * currently selects.
     */
    @Override
    public Parameter getParameter() {
        return source.getParameter();
    }

    public void stateChanged( ChangeEvent e ) {
        refresh();
    }

}
