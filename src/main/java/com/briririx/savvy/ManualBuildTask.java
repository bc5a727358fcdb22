/*
 * Builds the HTML manual on a background thread: it unpacks the bundled manual.zip into
 * ManualGenerator.manualDir, creates a phantom device on the Swing event thread, writes one page
 * per readable block with no outputs, then writes the index page and the version file, and only
 * then sets ManualGenerator.ready. Progress and cancellation go through the shared static
 * ManualGenerator.progressDialog. The finally block clears that dialog and
 * ManualGenerator.buildThread, which openPage checks to decide whether a build is still running.
 * Any exception ends the build and is shown with Toolbox.showError.
 */
package com.briririx.savvy;

import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.Device$Model;
import com.briririx.savvy.model.Device$SoftwareVersion;
import com.briririx.savvy.model.DeviceM5S;
import com.briririx.savvy.model.FbCapabilities;
import com.briririx.savvy.model.Firmware;
import com.briririx.savvy.model.FunctionBlock;
import com.briririx.savvy.model.FunctionBlockInfo;
import com.briririx.savvy.model.StringDeviceAddress;
import com.briririx.savvy.ui.ProgressDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.SwingUtilities;

class ManualBuildTask implements Runnable {

    /**
     * Passed on to the ProgressDialog constructor; openPage in ManualGenerator starts its builds
     * with true.
     */
    final boolean interactive;

    ManualBuildTask( boolean interactive ) {
        this.interactive = interactive;
    }

    //----------------------------------------------------------------------
    // Threaded build process
    //----------------------------------------------------------------------

    @Override
    public void run()
    {
        try {
            PrintWriter out = null;
            ManualGenerator.progressDialog = new ProgressDialog( -1, Toolbox.getString("TITLE_MANUAL_CREATE"), interactive );
            try {
                // STEP ONE: extract contents from JAR to { AppDir }/manual.tmp
                ManualGenerator.progressDialog.setStatus( Toolbox.getString("MANUAL_PROG_STAGE_1") );
                // mkdir creates only the last directory level, and its false result when the
                // directory already exists is ignored; the extraction below overwrites files of
                // the same name.
                ManualGenerator.manualDir.mkdir();

                // locate manual.zip
                ZipInputStream zin = new ZipInputStream( Toolbox.class.getClassLoader().getResourceAsStream( "com/briririx/savvy/data/manual.zip" ) );
                ArrayList<String> entries = new ArrayList<String>();
                ZipEntry entry = null;
                byte[] buffer = new byte[1024];
                int n = 0;

                // Each entry is written directly under manualDir by its entry name; the inner loop
                // copies up to 1024 bytes at a time until read reports the end of the current
                // entry.
                while ( (entry = zin.getNextEntry()) != null ) {
                    String name = entry.getName();
                    entries.add( name );

                    File pageFile = new File( ManualGenerator.manualDir, name );
                    FileOutputStream fout = new FileOutputStream( pageFile );
                    while( (n = zin.read( buffer )) > 0 )
                        fout.write( buffer, 0, n );
                    fout.close();
                }
                zin.close();

                // STEP TWO: open empty device
                ManualGenerator.progressDialog.setStatus( Toolbox.getString("MANUAL_PROG_STAGE_2") );
                ManualGenerator.progressDialog.setMaximum( 1 );

                final Device[] emptyDevice = new Device[] { null };
                // The device (a phantom M5S at the default firmware, whose model's full capabilities
                // give it a program for the blocks) is created on the Swing event thread, and the
                // build waits for it.
                SwingUtilities.invokeAndWait( new Runnable() {
                    @Override
                    public void run() {
                        emptyDevice[ 0 ] = DeviceM5S.createPhantom( new StringDeviceAddress( "" ), new Device$Model( 0, null, FbCapabilities.FULL_CAPABILITIES ),
                                Device$SoftwareVersion.UNKNOWN, Firmware.getDefaultVersion() );
                    }
                });
                // invokeAndWait returns only after the event-thread runnable has finished, so the
                // array slot is filled here; if createPhantom throws, invokeAndWait throws instead
                // and the outer catch reports it.
                Device dev = emptyDevice[ 0 ];
                // The poller stays paused for the whole page loop, and reconnect is called only
                // after every block has been visited.
                dev.pausePoller();

                // STEP THREE: write a page for each block
                int counter = 0;
                for ( FunctionBlockInfo fbi : (Collection<FunctionBlockInfo>) FunctionBlock.blockLibrary.values() )
                {
                    // counter is the zero-based index of the block about to be handled, out of the
                    // library size. A true result ends the build early with ready still false and
                    // version.txt not rewritten, so the next openPage goes through
                    // startManualBuild again.
                    if ( ManualGenerator.progressDialog.updateProgress( counter++, FunctionBlock.blockLibrary.values().size() ) )
                    {
                        // remember not to copy incomplete results
                        ManualGenerator.manualDir = null;
                        return;
                    }

                    // Blocks that fail this test only advance the progress count. Each page is
                    // written on the event thread, and a page that throws is reported without
                    // stopping the loop.
                    if ( fbi.protection.isReadable() && fbi.outputCount == 0 )
                        SwingUtilities.invokeAndWait( new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    ManualGenerator.writeBlockPage( fbi, dev );
                                }
                                catch( Exception exc ) {
                                    Toolbox.showError( exc );
                                }
                            }
                        } );
                }
                dev.reconnect();

                // STEP FOUR: write out overall format
                ManualGenerator.progressDialog.setStatus( "" );
                // Goes back to the -1 maximum the dialog was created with, for the index and
                // version steps.
                ManualGenerator.progressDialog.setMaximum( -1 );
                ManualGenerator.writeIndexPage();

                // STEP FIVE: write version
                ManualGenerator.writeVersionFile();

                // STEP SIX: mark the manual as ready
                ManualGenerator.ready = true;
            } 
            finally 
            {
                // clean up
                ManualGenerator.progressDialog.finish();
                // Clearing buildThread marks the build as over for openPage, whether it finished,
                // was cancelled or failed.
                ManualGenerator.progressDialog = null;
                ManualGenerator.buildThread = null;

                if ( out != null ) 
                    out.close();
            }
        }
        catch( Exception exc ) {
            Toolbox.showError( exc );
        }
    }
}
