/*
 * Keeps the application to one running process through a loopback server socket on a fixed port.
 * The first launch binds the port and starts a daemon thread. For each connection, that thread
 * brings the front window forward and opens the document path read from it. A later launch fails
 * to bind, sends its argument to that socket and learns from the false result that it should not
 * continue.
 */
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

public class LaunchSentinel extends Thread {

    /**
     * Shared by every launch, so whichever process binds it first becomes the primary one.
     */
    private static final InetSocketAddress address = new InetSocketAddress( InetAddress.getLoopbackAddress() , 48556);

    private static ServerSocket serverSocket = null;
    
    private static LaunchSentinel instance = null;
    
    /**
     * Returns true when this process bound the port and started the listener, and false when the
     * port was taken and the arguments were forwarded. A second call before release ends in the
     * already-in-use exception, rethrown unchecked.
     */
    public static boolean acquire(String[] args)
    {
        try {
            if (serverSocket != null || instance != null)
                throw new Exception("SingleLaunchSentinel socket already in use");
            
            serverSocket = new ServerSocket();
            // If another process already holds the port, this throws BindException, which is
            // handled below.
            serverSocket.bind(address); 
            instance = new LaunchSentinel();
            instance.start();
            return true;
            
        } catch (BindException e) {
            Toolbox.logFine("Duplicate launch of Example Console detected.  Passing args to already-running instance.");
            forwardArgs(args);
            return false;
        } catch (Throwable t) {
            // Rethrows checked exceptions without declaring them.
            throw LaunchSentinel.<RuntimeException>sneakyThrow(t);
        }
    }
    
    /**
     * Needs a prior successful acquire, because serverSocket is null otherwise. Clearing instance
     * before closing ends the loop: the blocked accept throws SocketException, and the loop then
     * sees instance as null.
     */
    public static void release() throws IOException {
        instance = null;
        serverSocket.close();
    }
    
    private static void forwardArgs(String[] args)
    {
        try {
            // Only a lone argument is forwarded; with none or several, an empty line is sent
            // instead.
            String doc = "";
            if (args.length == 1)
                doc = args[0];
            Socket s = new Socket();
            // Waits at most 2000 ms for the running process to accept. Any failure is dropped and
            // printed only in debug mode.
            s.connect(address, 2000);
            PrintStream ps = new PrintStream(s.getOutputStream());
            ps.println(doc);
            ps.close();
        } catch (Exception e) {
            if (Capabilities.isDebugEnabled()) {
                e.printStackTrace();
            }
        }
    }

    private LaunchSentinel()
    {
        setName("Single Launch Sentinel");
        // As a daemon thread, it does not keep the JVM alive.
        setDaemon(true);
    }

    public void run()
    {
        while(instance != null)
        {
            try {
                // Blocks until another launch connects.
                Socket s = serverSocket.accept();
                
                AbstractFrame f;
                if ((f = WindowManager.get().getFrontFrame()) != null)
                    f.toFront();
                
                BufferedReader bs = new BufferedReader(
                    new InputStreamReader(
                        s.getInputStream()
                    )
                );
                
                // One line per connection: the path that forwardArgs sent.
                String doc = bs.readLine();
                bs.close();
                
                Toolbox.openDocumentPath(doc);
                
            } catch (SocketException e) {
                // Closing the socket is how the server loop is shut down.
                if (instance != null && Capabilities.isDebugEnabled())
                    e.printStackTrace();
            } catch (Exception e) {
                if (Capabilities.isDebugEnabled())
                    e.printStackTrace();
            }
        }
        // Cleared on exit, so a later acquire passes its in-use check and can bind again.
        serverSocket = null;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
