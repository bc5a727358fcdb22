package com.briririx.savvy;

import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.DeviceRecord;
import com.briririx.savvy.model.FunctionBlock;
import com.briririx.savvy.ui.ProgressMonitor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.SwingUtilities;

/**
 * Background task that unpacks the online manual and generates its Function Block
 * pages. Page generation is posted synchronously to the EDT.
 */
final class ManualBuildTask implements Runnable {

    /**
     * Manual build progress dialog is shown iff showProgress is true.
     */
    final boolean showProgress;

    ManualBuildTask(boolean showProgress) {
        this.showProgress = showProgress;
    }

    //****  Build Methods  ************************************************************

    public void run() {
        // All failures, including cancellation paths, are reported through Toolbox.reportError.
        // The finally block below always clears the build state first.
        try {
            // This writer is never assigned here; writeIndex opens and closes its own.
            PrintWriter index = null;
            // The dialog is published through a static field so ManualOpenTask can reveal it. It
            // starts in mode -1, and its visibility depends on showProgress.
            ManualBuilder.progressDialog = new ProgressMonitor(-1,
                    Toolbox.getString("TITLE_MANUAL_CREATE"),
                    showProgress);
            try {
                ManualBuilder.progressDialog.setNote(Toolbox.getString("MANUAL_PROG_STAGE_1"));

                // Unpack the static manual files
                ManualBuilder.manualDir.mkdir();
                InputStream manIn = Toolbox.class.getClassLoader().getResourceAsStream(
                        "com/briririx/savvy/data/manual.zip");
                ZipInputStream manZip = new ZipInputStream(manIn);
                ArrayList locales = new ArrayList();
                byte[] buf = new byte[1024];
                ZipEntry ze;
                // Each zip entry is extracted flat into the manual folder, overwriting any
                // existing file. An entry name with a directory part fails unless that folder
                // exists.
                while ((ze = manZip.getNextEntry()) != null) {
                    String filename = ze.getName();
                    locales.add(filename);
                    File newFile = new File(ManualBuilder.manualDir, filename);
                    FileOutputStream fOut = new FileOutputStream(newFile);
                    int nBytes;
                    // Copying uses a 1024-byte buffer, and read returns 0 or -1 at the end of the
                    // entry, which ends the loop.
                    while ((nBytes = manZip.read(buf)) > 0) {
                        fOut.write(buf, 0, nBytes);
                    }
                    fOut.close();
                }
                manZip.close();

                // Generate a page per Function Block type, rendered with a phantom
                // device.
                ManualBuilder.progressDialog.setNote(Toolbox.getString("MANUAL_PROG_STAGE_2"));
                // Mode 1 shows measured progress while pages are generated, and mode -1 below
                // switches back.
                ManualBuilder.progressDialog.setMode(1);
                final Device[] devices = new Device[1];
                // The phantom device is created on the event dispatch thread. The one-element
                // array carries the result back to this thread.
                SwingUtilities.invokeAndWait(new PhantomDeviceTask(this, devices));
                // If creating the phantom failed, the device is null and the page tasks then fail
                // individually.
                Device device = devices[0];

                int i = 0;
                Iterator it = FunctionBlock.library.getAll().iterator();
                DeviceRecord fbe;
                topicLoop: while (it.hasNext()) {
                    // The step index i counts every library entry, including skipped ones, so
                    // progress reaches the full library size.
                    if (ManualBuilder.progressDialog.updateProgress(i++,
                                                                 FunctionBlock.library.
                                                                 getAll().size())) {
                        // User cancelled
                        ManualBuilder.manualDir = null;
                        // Clearing manualDir makes the next call to getManualUrl resolve it again.
                        // The finally block still clears the dialog and the thread reference, but
                        // built stays false, so no page is opened.
                        return;
                    }

                    fbe = (DeviceRecord) it.next();

                    // Only try to write manual entries for the currently available
                    // library
                    if (fbe.availability.isAvailable()) {
                        // Only entries with access level 0 get a page
                        if (fbe.accessLevel != 0) {
                            // Entries with a non-zero access level get no page. writeIndex still
                            // lists every library member, so such entries can have index links
                            // with no page behind them.
                            continue topicLoop;
                        }

                        // Each page is written on the event dispatch thread, and the loop waits
                        // for it, so one page at a time uses the shared device.
                        SwingUtilities.invokeAndWait(new PageBuildTask(this, fbe, device));
                    }
                }

                // Release the phantom
                device.release();
                ManualBuilder.progressDialog.setNote("");
                ManualBuilder.progressDialog.setMode(-1);
                // The index is written only after all pages exist. It lists entries by library
                // membership, independent of availability.
                ManualBuilder.writeIndex();

                // Remember that we built it
                ManualBuilder.writeVersion();
                // This flag is set only on a complete run. ManualOpenTask waiting on the thread
                // relies on it to decide whether to open a page.
                ManualBuilder.built = true;
            }
            // Reset the Progress dialog to indicate that there is no build in process
            // anymore
            finally {
                // If ProgressMonitor construction threw, progressDialog is null here, and close
                // throws NullPointerException.
                ManualBuilder.progressDialog.close();
                ManualBuilder.progressDialog = null;
                // Reset Thread reference to say we've completed the build
                ManualBuilder.buildThread = null;
                if (index != null) {
                    index.close();
                }
            }
        }
        catch (Exception e) {
            Toolbox.reportError(e);
        }
    }

}
