package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.SerialPortChannel;
import com.briririx.savvy.model.SerialDebugSession;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;
import javax.swing.text.Document;

public class ModbusSnifferFrame extends JFrame implements ActionListener, WindowListener, Runnable
{
    private SerialDebugSession port;

    private JTextArea outputArea;

    private Thread thread = null;

    private long startTime = 0;

    /**
     * @param port the ModbusRTU port to listen on
     */
    public ModbusSnifferFrame (SerialDebugSession port)
    {
	super ("ModbusRTU \"Sniffer\"");
        this.port = port;

        setLocation(20,30);
        setSize(800,600);
	setBackground(Palette.WHITE);
	setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        addWindowListener(this);
	 setResizable(false);

         outputArea = new JTextArea();
         outputArea.setFont(new Font("monospaced",Font.PLAIN,14));
         outputArea.setEditable(false);
         outputArea.append("# cmd-K to clear\n\n");

         JScrollPane s = new JScrollPane(outputArea);

 	 JComponent pane = (JComponent)getContentPane();

  	// cmd-K clears the log
 	pane.registerKeyboardAction(this,
				   "clear",
				    KeyStroke.getKeyStroke(KeyEvent.VK_K, AbstractFrame.shortcutMask),
				    JComponent.WHEN_IN_FOCUSED_WINDOW);

 	pane.setLayout(null);

        s.setBounds(5,5,790,570);
        pane.add(s);

	// The reader thread is started before the window is shown; run() polls the thread field, which
	// windowClosing sets to null to stop it.
	thread = new Thread (this);
	thread.setName("ModbusRTU Sniffer runner");
	thread.setDaemon(true);
	thread.start();
        setVisible(true);
    }

    /**
     * Reads frames from the port and logs them until the window is closed or a read fails.
     */
    @Override
    public void run()
    {
	try
	{
            // Every frame handled below fits in 8 bytes, so 16 leaves room.
            byte[] message = new byte[16]; // max packet size is no more than this
            // Opened on the reader thread, so an open failure goes to the outer catch and is only
            // logged.
            port.openPort(20);
            // Timestamps in the log are milliseconds since this point, or since the last clear.
            startTime = System.currentTimeMillis();

            // Stops once windowClosing has nulled the thread field or an error was shown, then
            // falls through to close the port.
            scan : while (this.thread != null)
	    {
		try
		{
                    // A first byte that is not the slave address is dropped and the scan resyncs
                    // one byte later; a zero-length read also restarts the scan.
                    if ((port.read(message, 0, 1) == 0) ||
                        (((int)message[0] & 0x000000ff) != port.slaveAddress) ||
                        (port.read(message, 1, 1) == 0)) // do we have slave address + command code yet?
                        continue scan;

                    // Byte 1 is masked so function codes 0x83 and 0x86 compare as positive ints.
                    switch ((int)message[1] & 0xff)
                    {
                    case 3: // short read request or response
                        logFrame(message);
                        break;
                        
                    // Requests and their echoed responses are identical, so each logs as a PRESET
                    // line.
                    case 6: // preset request (responses echo)
                        logPresetRequest(message);
                        break;
                        
                    // 0x83 and 0x86 are the exception forms of functions 3 and 6 (high bit set).
                    case 0x83:
                    case 0x86:
                        logException(message);
                        break;

                    default:
                        // ignore anything else
                        break;
                    }
		}
		catch (Exception e1)
		{
		    // An error is shown once and ends the scan, so the port is closed below.
		    Toolbox.showError(e1);
		    break;
		}
            }
            port.disconnect();
        }
        catch (Exception e2)
	{
	    Toolbox.logException(e2);
	}
    }

    /**
     *  by the time execution gets here we are certain we have at
     *  least a slave address + function byte (in that order)
     */
    private void logFrame (byte[] ring) throws IOException
    {
        // Byte 2 tells a read request (0) from a read response (2); any other value drops the
        // frame without logging.
        if (port.read(ring, 2, 1) != 0)
        {
            // now we know the function
            if (((int)ring[2] & 0xff) == 0)
                logReadRequest(ring);
            else if (((int)ring[2] & 0xff) == 2)
                logReadResponse(ring);
        }
    }

    /**
     *  by the time execution gets here we are certain we have at
     *  least a slave address + function byte (to
     *  branch code on) + 1 byte; 5 more bytes complete the frame
     */
    private void logReadRequest (byte[] ring) throws IOException
    {
        // Reads bytes 3..7, giving an 8 byte frame including the two CRC bytes.
        if (port.read(ring, 3, 5) != 0)
        {
            StringBuffer sb = new StringBuffer();
            sb.append(System.currentTimeMillis() - startTime);
            // right justify to eight spaces
            int j = 8 - sb.length();
            for (int k=0; k<j; k++) sb.insert(0,' ');

            if (SerialPortChannel.checkCrc(ring, 8))
            {
                sb.append(" READ REQ ");
                // Byte 3 is logged plus one, so 0x00 shows as 1.
                sb.append((((int)ring[3] & 0x000000ff)+1));
                sb.append(" : ");
            }
            else
                sb.append(" CRC ERR! ");

            // Hex bytes are still dumped when the CRC fails, so bad frames can be inspected.
            for (int k=0; k<8; k++)
            {
                String text = Integer.toHexString((int)ring[k] & 0xff);
                if (text.length() == 1) sb.append("0");
                sb.append(text);
                sb.append(" ");
            }
            sb.append("\n");
            outputArea.append(sb.toString());
        }
    }

    /**
     *  by the time execution gets here we are certain we have at
     *  least a slave address + function byte (to
     *  branch code on) + 1 byte; 4 more bytes complete the frame
     */
    private void logReadResponse (byte[] ring) throws IOException
    {
        // Bytes 3..6 complete a 7 byte response: 2 data bytes and 2 CRC bytes.
        if (port.read(ring, 3, 4) != 0)
        {
            StringBuffer sb = new StringBuffer();
            sb.append(System.currentTimeMillis() - startTime);
            // right justify to eight spaces
            int j = 8 - sb.length();
            for (int k=0; k<j; k++) sb.insert(0,' ');

            if (SerialPortChannel.checkCrc(ring, 7))
            {
                sb.append(" READ RSP ");
                // Big-endian value: bytes 0x01, 0x2c log as 300.
                sb.append(((int)ring[3] & 0x000000ff) << 8 | ((int)ring[4] & 0x000000ff));
                sb.append(" : ");
            }
            else
                sb.append(" CRC ERR! ");

            for (int k=0; k<7; k++)
            {
                String text = Integer.toHexString((int)ring[k] & 0xff);
                if (text.length() == 1) sb.append("0");
                sb.append(text);
                sb.append(" ");
            }
            sb.append("\n");
            outputArea.append(sb.toString());
        }
    }

    /**
     *  by the time execution gets here we are certain we have at
     *  least a slave address + function byte (to
     *  branch code on); 6 more bytes complete the frame
     */
    private void logPresetRequest (byte[] ring) throws IOException
    {
        // Reads from byte 2 because no sub-function byte was read for function 6, giving 8 bytes
        // in all.
        if (port.read(ring, 2, 6) != 0)
        {
            StringBuffer sb = new StringBuffer();
            sb.append(System.currentTimeMillis() - startTime);
            // right justify to eight spaces
            int j = 8 - sb.length();
            for (int k=0; k<j; k++) sb.insert(0,' ');

            if (SerialPortChannel.checkCrc(ring, 8))
            {
                sb.append(" PRESET ");
                // Same plus-one display as the read request; the value is bytes 4..5 big-endian.
                sb.append((((int)ring[3] & 0x000000ff)+1));
                sb.append(" to ");
                sb.append(((int)ring[4] & 0x000000ff) << 8 | ((int)ring[5] & 0x000000ff));
                sb.append(" : ");
            }
            else
                sb.append(" CRC ERR! ");

            for (int k=0; k<8; k++)
            {
                String text = Integer.toHexString((int)ring[k] & 0xff);
                if (text.length() == 1) sb.append("0");
                sb.append(text);
                sb.append(" ");
            }
            sb.append("\n");
            outputArea.append(sb.toString());
        }
    }

    /**
     *  by the time execution gets here we are certain we have at
     *  least a slave address + function byte (to
     *  branch code on); 3 more bytes are read and a 5 byte frame is CRC checked
     */
    private void logException (byte[] ring) throws IOException
    {
        // Bytes 2..4 make up the 5 byte exception frame, the last two being CRC.
        if (port.read(ring, 2, 3) != 0)
        {
            // Unlike the other frames, an exception with a bad CRC is not logged at all.
            if (SerialPortChannel.checkCrc(ring, 5))
            {
                StringBuffer sb = new StringBuffer();
                sb.append(System.currentTimeMillis() - startTime);
                // right justify to eight spaces
                int j = 8 - sb.length();
                for (int k=0; k<j; k++) sb.insert(0,' ');

                sb.append(" EXCEPTION ");

                for (int k=0; k<5; k++)
                {
                    String text = Integer.toHexString((int)ring[k] & 0xff);
                    if (text.length() == 1) sb.append("0");
                    sb.append(text);
                    sb.append(" ");
                }
                sb.append("\n");
                outputArea.append(sb.toString());
            }
        }
    }
 
    /**
     * Clears the log and restarts the time base.
     */
    @Override
    public void actionPerformed (ActionEvent ae)
    {
	try
	{
	    String action = ae.getActionCommand();

	    if (action.equals("clear"))
	    {
		Document document = outputArea.getDocument();
		// Removes all text, including the "# cmd-K to clear" header.
		document.remove(0, document.getLength());

                // Restarts timing so later entries are relative to the clear.
                startTime = System.currentTimeMillis();
	    }
            else
                throw new RuntimeException("unhandled Action command in DebugSerial: " + action);
	}
	catch (Exception e)
	{
	    Toolbox.showError(e);
	}
    }

    /**
     * implement WindowListener
     */
    @Override
    public void windowActivated(WindowEvent e) {}
    @Override
    public void windowClosing(WindowEvent e) { this.thread = null; }
    @Override
    public void windowDeactivated(WindowEvent e) {}
    @Override
    public void windowDeiconified(WindowEvent e) {}
    @Override
    public void windowIconified(WindowEvent e) {}
    @Override
    public void windowOpened(WindowEvent e) {}
    @Override
    public void windowClosed(WindowEvent e) {} 

} // ModbusSnifferFrame
