package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;

import java.io.PrintWriter;

/**
 *  The <code>FixedConnection</code> class represents a fixed connection
 *  between two parameters.  It cannot have its delay set, does nothing
 *  when executed and is never active.
 */
public class FixedConnection extends Connection {


    private Parameter source;
    private Parameter target;


    public FixedConnection( Parameter src, Parameter trg ) {
        source = src;
        target = trg;
    }


    @Override
    public Parameter getSourceParameter() {
        return source;
    }


    @Override
    public Parameter getTargetParameter() {
        return target;
    }


    /**
     *   Return the connection delay of the source device.
     */
    @Override
    public double getDelay() {
        // Uses the source device's delay, since this connection's own delay cannot be set.
        return source.device.getConnectionDelay();
    }


    /**
     *   Return <code>false</code> for a FixedConnection.
     */
    @Override
    public boolean supportsScaling() {
        return false;
    }
    // End supportsScaling



    @Override
    public void setDelay( double newDelay ) {
        // Fixed connections have no settable delay.
        throw new UnsupportedOperationException();
    }


    /**
     *  Does nothing.
     */
    @Override
    public void executeImpl() {
    }


    /**
     *  Checks whether this connection "conflicts" with
     *  the argument connection.
     * @return  true only for a fixed connection with the same source
     *             and target
     */
    @Override
    public boolean conflictsWith( Connection con ) {
        if( con instanceof FixedConnection ) {
            final FixedConnection fc = (FixedConnection)con;
            // Compares by identity, not equals, so only the same Parameter objects conflict.
            return fc.source==source &&
                    fc.target==target;
        }
        return false;
    }
    // End conflictsWith


    /**
     *  Returns the string for display.
     * @return    string for display in tables
     */
    @Override
    public String toString() {
        StringBuffer result = new StringBuffer();
        result.append( source.getFullName() );
        result.append( " -> " );

        // The target may be null and is shown as "?"; the source is assumed to be non-null.
        if( target==null ) result.append( " ?" );
        else result.append( target.getNameFor( source.device ) );

        result.append( Toolbox.getString( "FIXED_CONN" ) );

        return  result.toString();
    }
    // End toString


    @Override
    public void writeDetails( Device device, PrintWriter p ) {
        return;
    }



    @Override
    public boolean isActive() {
        return false;
    }


}
