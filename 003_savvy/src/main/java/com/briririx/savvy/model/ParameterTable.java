package com.briririx.savvy.model;

import com.briririx.savvy.Capabilities;
import com.briririx.savvy.Toolbox;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

/**
 *  A <code>ParameterTable</code> holds the <code>Parameter</code>
 *   objects for a single device.
 *
 */
public final class ParameterTable {

    private final DeviceLayout dp;

    /**
     *     The backpointer to the device associated with this Parameter table.
     */
    private final Device device;

    /**
     *     The <code>Parameter</code> objects, by id.
     */
    private final Map parameters;


    /**
     *  <code>ParameterTable</code> constructor.  Constructs a
     * table associated with the supplied <code>Device</code>,
     * based on the supplied (shared) parameter layout.
     *
     */
    public ParameterTable( DeviceLayout model, Device device ) {
        this.dp = model;

        this.device = device;
        int n = model.getParameterCount();

        // A concurrent map, so the lookups and lazy inserts below can run while other threads
        // iterate.
        parameters = new ConcurrentHashMap( n );
        Collection c = model.getDefinitions();
        for( Iterator i = c.iterator(); i.hasNext(); ) {
            final ParameterDef id = (ParameterDef)i.next();
            final Parameter p = new Parameter( id, device );
            // Ids are boxed as Integer keys, and a later definition with the same id replaces an
            // earlier one.
            parameters.put( id.id, p );
        }
    }
    // End ctor


    /**
     *  Return the parameter associated with this Id -- or null if there is none.
     */
    public Parameter getParameter( int id ) {
        return (Parameter)parameters.get( id );
    }


    /**
     *  Return the parameter associated with this Id.
     *  If none is defined, create one for the function block fb.
     */
    public Parameter getOrCreate( int id, FunctionBlock fb, ParameterDef pt ) {
        // The check and the put are not atomic, so two concurrent callers may each create a
        // Parameter for the same id.
        final Parameter p = (Parameter)parameters.get( id );
        if( p != null ) return p;
        final Parameter p2 = new Parameter( pt, fb, id );
        parameters.put( id, p2 );
        return p2;
    }


    /**
     * Called when a function block has been
     *   added.  Currently does nothing.
     *
     */
    public void onDeviceAdded( FunctionBlock m ) {
        return;
    }


    /**
     * Removes all parameters of the function block from the table.
     *
     */
    public void removeParameters( FunctionBlock fb ) {
        for( int j=0; j<fb.getParameterCount(); j++ ) {
            // Assumes a function block's parameter ids are contiguous, starting at its first id.
            final Integer id = fb.getFirstParameterId() + j;
            parameters.remove( id );
        }
    }


    /**
     *  Refreshes all function blocks of the device's project.
     */
    private void refreshAll() {
        final Project mf = device.getProject();
        if( mf != null ) {
            for( Iterator c = mf.getFunctionBlocks().iterator(); c.hasNext(); ) {
                final FunctionBlock fb = (FunctionBlock)c.next();
                fb.refresh();
            }
        }
    }




    /**
     *  Return the sorted parameters associated with this device.
     * We call refreshAll before returning the parameters.
     */
    public SortedSet getSorted() {
        refreshAll();
        return new TreeSet( parameters.values() );
    }



    /**
     *  Puts the values of all parameters of the layout into the map.
     * The device's board parameters are loaded first.  No parameter is
     * loaded twice.
     *
     */
    public void loadAll( IntDoubleMap m, Device dev ) {
        // Board parameters are removed from this map as they load, which is what prevents the loop
        // below from loading them twice.
        final HashMap changed = dp.getDefinitionMap();
        final int[] boardParams = dev.getBoardParameterIds();

        if( boardParams != null ) {
            for( int i=0; i<boardParams.length; i++ ) {
                // A board id missing from the map yields null, which loadOne ignores.
                final ParameterDef p = (ParameterDef)changed.remove( boardParams[i] );
                loadOne( p, m );
            }
        }

        for( Iterator i=changed.values().iterator(); i.hasNext(); ) {
            final ParameterDef p = (ParameterDef)i.next();
            loadOne( p, m );
        }

    }


    private void loadOne( ParameterDef param, IntDoubleMap m ) {
        if( param != null ) {
            final Parameter p = device.getParameter( param.id );
            // Lets the transfer type decide how many map entries the value needs.
            param.transfer.sendValue( p,m );

            if( Capabilities.isDebugEnabled() ) {
                if( !( p.info.range instanceof
                    com.briririx.savvy.model.NoneTransferType ) ) {
                    // In debug mode, warns when the two default values differ by more than 0.001
                    // after sending.
                    double delta = Math.abs( p.getDefaultValue() -
                            p.getDefaultValue2() );
                    if( delta > 0.001 ) {
                        System.out.println( "WARNING: " + p
                            + " failed to set up correctly "
                            + p.getDefaultValue2() + " != " + p.getDefaultValue()
                            + "; xferType is " + param.transfer );
                    }
                }
            }
        }
    }
    // End loadOne


    /**
     *  Returns an array of Parameter objects in the table whose label,
     * canonical name or displayed name contains a given search string,
     * regardless of case.
     * <p>
     *  If the search string is parseable as a parameter number, the
     * parameter having this number is included as well, provided the number
     * is valid or the search is privileged.  Parameters whose label is that
     * number are also included.
     * <p>
     *  If nothing matches, a zero-length array is returned.
     *
     * @param   str            The string to compare on, at least 3 characters
     *                         long (except for a number match).
     * @param   isPrivileged   Whether to skip the parameter number check.
     * @return   The matching parameters
     */
    public Parameter[] search( final String str, boolean isPrivileged ) {
        try {
            // Starts from the device's parameter order, so the result's sort order follows that
            // set.
            Set set = new TreeSet( device.getParameterOrder() );

            refreshAll();
            // A string under 3 characters is rejected unless it parses as a number.
            final boolean tooShort = ( str.length()<3 );

            int param = -1; // Number parsed from the search string, or -1
            try {
                param = Integer.parseInt( str );
            } catch( NumberFormatException nfe ) {}

            // -1 doubles as "not a number", so a literal search for "-1" is treated as
            // non-numeric.
            if( param!=-1 && ( isPrivileged ||
                    ParameterNumbers.isValid( param ) ) ) {
                final Parameter mpar = getParameter( param );

                if( mpar != null && mpar.info.condition.isSearchable()  )
                    set.add( mpar );
            }


            // Checked after the number lookup, so a short numeric string such as "12" still
            // searches.
            if(  param==-1 && tooShort ) throw new
                    Exception(  Toolbox.getString( "ERROR_SEARCH_STRING_TOO_SHORT" ) );

            // For matching strings like "ramp", we must be case-insensitive
            String sl = str.toLowerCase();

            for( Iterator i=parameters.values().iterator(); i.hasNext(); ) {
                final Parameter config = (Parameter)i.next();

                if( config.info.condition.isSearchable() ) {

                    // Labels that are not integers keep the value -1 and never match by number.
                    int lnumber = -1;
                    try {
                        lnumber = Integer.parseInt(
                            config.info.name );
                    } catch( NumberFormatException nfe ) {}

                    if(  param!=-1 && lnumber!=-1 &&
                            param==lnumber ) {
                        set.add( config );
                    } else {

                        // A short numeric search matches only by number, never by text.
                        if( !tooShort ) {

                            // This tests the label
                            String name =
                                config.info.name.toLowerCase();
                            if( name.indexOf( sl ) != -1  )
                                set.add( config );
                            else {

                                // This tests the default name
                                name = config.getCanonicalName().toLowerCase();
                                if(  name.indexOf( sl )!=-1 ) set.add( config );
                                else {

                                    // Ditto for the current name
                                    name = config.getUserName().toLowerCase();
                                    if(  name.indexOf( sl ) != -1  )
                                        set.add( config );
                                    else {

                                        // Match on value names
                                        if( config.info.range.hasNamedValues( config ) &&
                                                config.info.range.containsName(
                                            sl ) ) {
                                            set.add( config );
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return (Parameter[])set.toArray( new Parameter[set.size()] );
        } catch( Throwable err ) {
            // Rethrows checked exceptions, such as the too-short error, without declaring them.
            throw sneakyThrow( err );
        }
    }
    // End search


    /**
     *  Return a collection of all the parameter IDs used in this
     *  parameter table.
     * @return     A set of integer values
     */
    public Set getKeys() {
        refreshAll();
        return new TreeSet( parameters.keySet() );
    }
    // End getKeys


    /**
     *   Return a sorted list of all parameters in this device.
     */
    public ParameterListModel getAllSorted() {
        refreshAll();
        ParameterListModel  ll = new ParameterListModel();

        for( Iterator i = parameters.values().iterator(); i.hasNext(); ) {
            ll.add( i.next() );
        }
        // Sorted with the layout's comparator, not by natural order.
        Collections.sort( ll, dp.getComparator() );
        return ll;
    }
    // End getAllSorted


    /**
     *   Return a sorted list of all parameters for this
     *   device which are destination-connectable.
     */
    public ParameterListModel getPersisted() {
        refreshAll();

        final ParameterListModel pl = new ParameterListModel();

        for( Iterator j = parameters.values().iterator(); j.hasNext(); ) {
            Parameter p = (Parameter)j.next();
            if( p.isDestinationConnectable() ) pl.add( p );
        }

        Collections.sort( pl, dp.getComparator() );

        return pl;
    }
    // End getPersisted


    /**
     *   Return a sorted list of all parameters for this
     *   device which are source-connectable.
     */
    public ParameterListModel getAdjustable() {
        refreshAll();
        ParameterListModel pl = new ParameterListModel();

        for( Iterator j = parameters.values().iterator(); j.hasNext(); ) {
            Parameter p = (Parameter)j.next();
            if( p.isSourceConnectable() ) pl.add( p );
        }

        Collections.sort( pl, dp.getComparator() );
        return pl;
    }
    // End getAdjustable


    /**
     *   Return a list of all parameters in this device that have a
     *   linked value type.
     */
    public ParameterListModel getLinked() {
        refreshAll();
        ParameterListModel ll = new ParameterListModel();

        for( Iterator i = parameters.values().iterator(); i.hasNext(); ) {
            Parameter p = (Parameter)i.next();
            if( p.info.range instanceof
                    com.briririx.savvy.model.LinkedValueType  ) ll.add( p );
        }
        return ll;
    }
    // End getLinked


    /**
     *   Return a sorted list of all device-resident, supported, draggable
     *   parameters in this device that are not special and are not
     *   contained in the supplied list.
     */
    public ParameterListModel getUnusedParameters( ArrayList allConns ) {
        refreshAll();
        ParameterListModel ll = new ParameterListModel();
        for( Iterator i = parameters.values().iterator(); i.hasNext(); ) {
            Parameter p = (Parameter)i.next();

            // Excludes the special ids and any parameter already in allConns.
            if( p.isDeviceResident() &&
                    p.info.range.isSupported() &&
                    p.isDraggable() &&
                    !isSpecialId( p ) &&
                    !allConns.contains( p ) ) ll.add( p );
        }

        Collections.sort( ll, dp.getComparator() );
        return ll;
    }
    // End getUnused


    /**
     *   Returns true if the parameter has one of the special ids 4123 or 4124.
     */
    public boolean isSpecialId( Parameter p ) {
        return p.id==4123 ||
        p.id==4124;
    }


    /**
     *  Returns a reference to the shared parameter info.
     */
    public DeviceLayout getInfo() {
        return dp;
    }
    // End getInfo


    @SuppressWarnings( "unchecked" )
    private static <T extends Throwable> RuntimeException sneakyThrow( Throwable thrown ) throws T {
        // The unchecked cast lets a checked Throwable escape without a throws clause; the return
        // type only allows "throw sneakyThrow(...)" to compile.
        throw (T)thrown;
    }
}
// End class ParameterTable
