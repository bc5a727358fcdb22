package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.awt.Font;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * <p>Shows State entry times and state names, polled by a background tracer thread.</p>
 * The tracer stops when the thread variable is nulled. Its run() method builds the
 * text, and the event thread puts it in the text area.
 */
class StateTracerArea extends JTextArea implements Runnable {

    /**
     * The thread field is both the handle and the stop flag: run() loops until it becomes null.
     */
    private Thread thread = null;
    private TreeMap samples = new TreeMap();
    final GeneralProgrammerEditor editor;

    StateTracerArea( GeneralProgrammerEditor editor ) {
        super();
        this.editor = editor;
        setFont( new Font( "monospaced", Font.PLAIN, 14 ) );
        setEditable( false );
    }

    private void refreshText() {
        StringBuffer sb = new StringBuffer();
        Iterator it = samples.entrySet().iterator();
        // TreeMap is already sorted by these keys
        while( it.hasNext() ) {
            Map.Entry entry = (Map.Entry)it.next();
            long conUnitTime = ((Long)entry.getKey()).longValue();
            int stateIndex = ((Integer)entry.getValue()).intValue();
            // The keys are in nanoseconds, so dividing by 1,000,000 gives milliseconds for
            // formatting.
            sb.append( Toolbox.formatTime( conUnitTime/1000000 ));
            sb.append( "\t" );
            sb.append( GeneralProgrammerEditor.lookupStateName( editor.p, stateIndex ));
            sb.append( "\n" );
        }
        // Replaces the whole text, then moves the caret to the end so the newest entry stays in
        // view; the text area is changed on the event thread only.
        final String text = sb.toString();
        SwingUtilities.invokeLater( () -> {
            selectAll();                // wipe old lines
            replaceSelection( text );
            setCaretPosition( getDocument().getLength() );
        } );
    }

    /**
     * Turning tracing on while it is already running does nothing; turning it off only clears the
     * field, and the loop exits after its current pass.
     */
    final void setTracing( boolean enable ) {
        if( enable ) {
            if( thread == null ) {
                thread = new Thread(this);
                thread.setName( editor.p + " tracer" );
                thread.setPriority( Thread.MIN_PRIORITY + 2 );
                thread.setDaemon( true );
                thread.start();
            }

        }
        else {
            thread = null;
        }
    }

    public void run() {
        while( thread != null ) {
            boolean hasNewSampleTimes = false;
            try {
                byte[] streamBuf = editor.p.device.getFirmware2().readTraceBuffer( editor.p.id );

                // Header byte 0 is the ring index of the oldest record; byte 4 is the record
                // count.
                int streamSrc = streamBuf[0] & 0xFF;    // index of first sample record
                int streamLen = streamBuf[4] & 0xFF;
                for( int i = 0; i < streamLen; i++ ) {
                    // records form a ring of 42 entries of 12 bytes each, after an 8-byte header
                    int sampleSrc = streamSrc + i;
                    if( sampleSrc >= 42 )
                        sampleSrc -= 42;
                    // For example, with streamSrc 40 and i 3, sampleSrc wraps to 1 and the offset
                    // is 8 + 12 = 20.
                    int sampleOfs = 8 + sampleSrc * 12;

                    // Each field is a 32-bit little-endian integer: seconds, nanoseconds, and then
                    // the state index.
                    int conUnitTime = ((streamBuf[sampleOfs+3] & 0xFF) << 24) |
                            ((streamBuf[sampleOfs+2] & 0xFF) << 16) |
                            ((streamBuf[sampleOfs+1] & 0xFF) << 8)  |
                            ((streamBuf[sampleOfs] & 0xFF));
                    int nanoseconds =  ((streamBuf[sampleOfs+7] & 0xFF) << 24) |
                            ((streamBuf[sampleOfs+6] & 0xFF) << 16) |
                            ((streamBuf[sampleOfs+5] & 0xFF) << 8) |
                            ((streamBuf[sampleOfs+4] & 0xFF));
                    int stateIndex = ((streamBuf[sampleOfs+11] & 0xFF) << 24) |
                            ((streamBuf[sampleOfs+10] & 0xFF) << 16) |
                            ((streamBuf[sampleOfs+9] & 0xFF) << 8) |
                            ((streamBuf[sampleOfs+8] & 0xFF));

                    // Combining seconds and nanoseconds into one key orders the TreeMap by time.
                    // Because the same records are read again on every poll, the put only reports
                    // new times.
                    long key = (1000000000L * (long)conUnitTime) + (long)nanoseconds;
                    Object old = samples.put( new Long( key ), new Integer( stateIndex ));
                    if( old == null )
                        hasNewSampleTimes = true;
                }
                
                if( hasNewSampleTimes )
                    refreshText();

                Thread.sleep( 300L );     // sleepy time 1/3 sec
            } catch( Exception e ) {
                Toolbox.logException( e );
                try { Thread.sleep( 300L ); } catch( InterruptedException ie ) { }
            }
        }
        thread = null;
        // On stop the trace is cleared, and refreshText is called again to blank the area.
        samples.clear();
        refreshText();
    }


}
