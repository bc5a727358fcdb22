/*
 * Opens a window that shows each byte read from the given session as two-digit hex followed by a
 * space, with no line breaks added, so word wrapping lays the bytes out. The constructor starts a
 * daemon thread whose run opens the port, reads into a 16-byte buffer in a loop and disconnects
 * once windowClosing has cleared the thread field or a read has thrown. The shortcut-K key runs
 * actionPerformed on the event thread to empty the log, while the reader thread appends to the
 * same text area.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.ModbusDebugSession;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;
import javax.swing.text.Document;

public class SerialDebugFrame extends JFrame implements ActionListener, WindowListener, Runnable
{
    /**
     * Supplied by the caller; only run opens and disconnects it, both on the reader thread.
     */
    private ModbusDebugSession port;

    private JTextArea outputArea;

    /**
     * Stop flag shared with windowClosing; the loop checks it only between reads, so stopping
     * waits for the current read to return.
     */
    private Thread thread = null;

    /**
     * @param port the serial port to listen on
     */
    public SerialDebugFrame (ModbusDebugSession port)
    {
	super ("Serial \"Sniffer\"");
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
         // Wrapping by word breaks the unbroken hex stream at the spaces between bytes, so "0a"
         // and "ff" are never split mid-byte.
         outputArea.setLineWrap(true);
         outputArea.setWrapStyleWord(true);
         outputArea.append("# cmd-K to clear\n");

         JScrollPane s = new JScrollPane(outputArea);

 	 JComponent pane = (JComponent)getContentPane();

  	// cmd-K clears the log
 	pane.registerKeyboardAction(this,
				   "clear",
				    KeyStroke.getKeyStroke(KeyEvent.VK_K, AbstractFrame.shortcutMask),
				    JComponent.WHEN_IN_FOCUSED_WINDOW);

 	// Absolute bounds suit the fixed, non-resizable 800 by 600 frame.
 	pane.setLayout(null);

        s.setBounds(5,5,790,570);
        pane.add(s);

	// Started before setVisible, so reading may begin before the window appears.
	thread = new Thread (this);
	thread.setName("Serial Debugger runner");
	thread.setDaemon(true);
	thread.start();
        setVisible(true);
    }

    /**
     * Logs every received byte in hex until the window is closed or a read fails.
     */
    @Override
    public void run()
    {
	try
	{
            byte[] ring = new byte[16]; // read buffer
            int count;
            port.openPort(100);

            while (this.thread != null)
	    {
		try
		{
                    count = port.read(ring);
                    // A zero count appends nothing and the loop simply reads again.
                    if (count != 0)
                    {
                        StringBuffer sb = new StringBuffer();
                        for (int i=0; i<count; i++)
                        {
                            // Masking with 0xff turns the signed byte into 0 to 255, so byte -1
                            // prints as "ff" rather than "ffffffff"; one-digit results such as "a"
                            // get a leading zero to give "0a".
                            String text = Integer.toHexString((int)ring[i] & 0xff);
                            if (text.length() == 1) sb.append("0");
                            sb.append(text);
                            sb.append(" ");
                        }
                        // No newline is added, so successive reads continue on the same line.
                        outputArea.append(sb.toString());
                    }
		}
		catch (Exception e1)
		{
		    // A read error is shown once and ends the loop, so the port is closed below.
		    Toolbox.showError(e1);
		    break;
		}
            }
            // Reached both after a normal close and after the break on a read error.
            port.disconnect();
        }
        catch (Exception e2)
	{
	    // Failures outside the loop, such as from openPort, are only logged and skip the
	    // disconnect.
	    Toolbox.logException(e2);
	}
    }

    /**
     * Clears the log.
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
		// Removes the whole text, including the "# cmd-K to clear" header.
		document.remove(0, document.getLength());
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

} // SerialDebugFrame
