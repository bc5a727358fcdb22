package com.briririx.savvy;

import com.briririx.savvy.ui.AbstractFrame;
import com.briririx.savvy.ui.WindowManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;

/**
 * Implements a method by which only one instance of the app may be running
 * at at time.
 */
public class SingleLaunchSentinel extends Thread {
    /**
     * A fixed loopback port is the lock. Any process already bound to it makes this launch act as
     * a secondary.
     */
    private static final InetSocketAddress LOOPBACK_ADDRESS =
            new InetSocketAddress(InetAddress.getLoopbackAddress(), 48556);
    private static ServerSocket serverSocket = null;
    private static SingleLaunchSentinel instance = null;

    /**
     * Attempts to make this launch the primary instance, which listens for
     * later launches.  If another instance already holds the socket, forwards
     * the provided arguments to that already-running instance.
     *
     * @param args application startup arguments
     * @return true if this launch became the primary instance
     */
    public static boolean tryBecomePrimary(String[] args) {
        try {
            if (serverSocket != null || instance != null) {
                throw new Exception("SingleLaunchSentinel socket already in use");
            }

            serverSocket = new ServerSocket();
            serverSocket.bind(LOOPBACK_ADDRESS);
            instance = new SingleLaunchSentinel();
            instance.start();
            return true;
        } catch (BindException e) {
            Toolbox.logMessage("Duplicate launch of acme.ctl savvy detected.  Passing args to already-running instance.");
            forwardArgs(args);
            return false;
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Stop listening for later launches
     */
    public static void release() throws IOException {
        instance = null;
        // Clearing instance first tells run that the SocketException from the now-closed accept is
        // expected.
        serverSocket.close();
    }

    private static void forwardArgs(String[] args) {
        try {
            String dataFile = "";

            // Only a single argument is forwarded; anything else sends an empty line.
            if (args.length == 1) {
                dataFile = args[0];
            }

            Socket s = new Socket();
            // Waits up to 2000 ms to connect to the primary.
            s.connect(LOOPBACK_ADDRESS, 2000);

            // write the arg and an eol as a string.
            PrintStream out = new PrintStream(s.getOutputStream());
            out.println(dataFile);
            out.close();
        } catch (Exception e) {
            if (Capabilities.isDebugEnabled()) {
                e.printStackTrace();
            }
        }
    }

    private SingleLaunchSentinel() {
        this.setName("Single Launch Sentinel");
        this.setDaemon(true);
    }

    public void run() {
        while (instance != null) {
            try {
                Socket s = serverSocket.accept();

                // force window to front
                AbstractFrame frame = WindowManager.get().getFrontFrame();
                if (frame != null) {
                    frame.toFront();
                }

                // interpret arriving string as naked file name and load it
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
                // Null if the peer closes without sending a line; this is passed on to
                // openDataFile as is.
                String filename = in.readLine();
                in.close();
                Toolbox.openDocumentPath(filename);
            } catch (SocketException e) {
                if (instance != null) {
                    if (Capabilities.isDebugEnabled()) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                if (Capabilities.isDebugEnabled()) {
                    e.printStackTrace();
                }
            }
        }
        serverSocket = null;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
