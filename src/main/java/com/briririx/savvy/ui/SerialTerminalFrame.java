/*
 * Provides a text terminal on the given session: each typed line is sent as UTF-8 with a newline
 * appended, and a daemon reader thread decodes incoming bytes as UTF-8 and appends them to the
 * output area. The shortcut-R key lets the user pick a tab-separated register spec file, and each
 * of its lines is passed through processSpecLine, with writeRegister sending one write command per
 * hex value and pausing 50 ms. Sends and file processing run on the event thread while reads run
 * on the reader thread, which stops once windowClosing clears the thread field and then
 * disconnects the port.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.ModbusDebugSession;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;
import javax.swing.text.Document;

public class SerialTerminalFrame extends JFrame implements ActionListener, WindowListener, Runnable
{
    private ModbusDebugSession port;

    private JTextField inputField;
    private JTextArea outputArea;

    /**
     * Stop flag set by the constructor and cleared by windowClosing; run tests it once per read.
     */
    private Thread thread = null;

    /**
     * @param port the serial port to talk to
     */
    public SerialTerminalFrame (ModbusDebugSession port)
    {
	super ("Serial Terminal");
        this.port = port;

        setLocation(20,30);
        setSize(1500,1000);
	setBackground(Palette.WHITE);
	setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        addWindowListener(this);

        inputField = new JTextField("", 30);
        inputField.setActionCommand("send");
        // Pressing Enter in the field fires "send".
        inputField.addActionListener(this);

        outputArea = new JTextArea();
        outputArea.setFont(new Font("monospaced",Font.PLAIN,14));
        outputArea.setEditable(false);
        outputArea.setLineWrap(true);
        outputArea.setWrapStyleWord(true);

        JScrollPane s = new JScrollPane(outputArea);

 	JComponent pane = (JComponent)getContentPane();

  	// cmd-K clears the output, cmd-R sends a register spec file
 	pane.registerKeyboardAction(this,
				   "clear",
				    KeyStroke.getKeyStroke(KeyEvent.VK_K, AbstractFrame.shortcutMask),
				    JComponent.WHEN_IN_FOCUSED_WINDOW);
 	pane.registerKeyboardAction(this,
				   "readRegisters",
				    KeyStroke.getKeyStroke(KeyEvent.VK_R, AbstractFrame.shortcutMask),
				    JComponent.WHEN_IN_FOCUSED_WINDOW);

 	// With BorderLayout and no fixed size limit, the input line stays on top and the output fills
 	// the rest when the frame is resized.
 	pane.setLayout(new BorderLayout());

        pane.add(inputField, BorderLayout.NORTH);
        pane.add(s, BorderLayout.CENTER);

	thread = new Thread (this);
	thread.setName("Serial Terminal runner");
	thread.setDaemon(true);
	thread.start();
        setVisible(true);
    }

    /**
     * Shows received text until the window is closed.
     */
    @Override
    public void run()
    {
	try
	{
            byte[] buffer = new byte[256];
            int count;
            port.openPort(100);

            while (this.thread != null)
	    {
		try
		{
                    count = port.read(buffer);
                    if (count != 0)
                    {
                        // Only the first count bytes are decoded, so stale bytes from earlier,
                        // longer reads are never shown.
                        appendText(new String(buffer, 0, count, "UTF-8"));
                    }
		}
		catch (Exception e1)
		{
		    // The error is shown and the loop keeps reading; only closing the window ends it.
		    Toolbox.showError(e1);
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
     * Appends text at the end of the output area.
     */
    public void appendText(String s)
    {
	Document document = outputArea.getDocument();
	// Putting the caret at the end makes replaceSelection insert there, even if the user had
	// clicked or selected elsewhere in the output.
	outputArea.setCaretPosition(document.getLength());
	outputArea.replaceSelection(s);
    }


    /**
     * Sends the input line, clears the output or sends a register spec file.
     */
    @Override
    public void actionPerformed (ActionEvent ae)
    {
	try
	{
	    String action = ae.getActionCommand();

	    if (action.equals("send"))
	    {
                try
                {
                    // For example "r10" is sent as the four bytes of "r10\n".
                    String command = inputField.getText() + "\n";
                    port.write(command.getBytes("UTF-8"));
                    // don't erase field until contents are successfully written
                    inputField.setText("");
                }
                catch (Exception e)
		{
		    Toolbox.showError(e);
		}
            }
	    else if (action.equals("clear"))
	    {
		Document document = outputArea.getDocument();
		document.remove(0, document.getLength());
	    }
	    else if (action.equals("readRegisters"))
	    {
                try
                {
                    File file = chooseRegisterFile();
                    // Null means the dialog was cancelled, so nothing is sent.
                    if (file != null)
                    {
                        loadRegisterSpec(file);
                    }
                }
                catch (Exception e)
		{
		    Toolbox.showError(e);
		}
            }
            else
                throw new RuntimeException("unhandled Action command in DebugSerialTerminal: " + action);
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

    /**
     * @return the File or null if cancelled
     */
    private File chooseRegisterFile()
    {
        File file = null;
	// Opens in the directory last saved under "debug-dir", with an empty string as the default.
	JFileChooser fileChooser = new JFileChooser(Toolbox.prefs.get("debug-dir", ""));
	fileChooser.setDialogTitle("Select Register Spec File");
	if (fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
	{
	    // The directory is remembered only when a file is approved.
	    Toolbox.prefs.put("debug-dir", fileChooser.getCurrentDirectory().getAbsolutePath());
	    file = fileChooser.getSelectedFile();
	}
        return file;
    }

    /**
     * Processes the register spec file line by line.
     */
    private void loadRegisterSpec(File file) throws IOException, InterruptedException
    {
        BufferedReader reader = new BufferedReader(new FileReader(file));        
        String line = null;
	// Lines are handled in file order as they are read, and each register line sleeps 50 ms on the
	// event thread, so a file of 20 register lines holds the window for at least one second.
	while ((line = reader.readLine()) != null) // throws IOException
        {
            processSpecLine(line);
        }
        if (reader != null)
            reader.close();
    }

    /**
     * Echoes "##" comment lines, skips "#" lines and sends the value
     * of lines whose second tab separated column starts with "0x".
     */
    private void processSpecLine(String line) throws IOException, InterruptedException
    {
        // echo "##" comments (with trailing \n)
        if (line.startsWith("##"))
            appendText(line.substring(2) + "\n");

        // skip other "#" comments
        else if (!line.startsWith("#"))
        {
            // For example "10\t0x00FF\tgain" splits into "10", "0x00FF" and "gain"; further
            // columns are ignored.
            String[] column = line.split("\t");
            // Single-column lines and values without a lowercase "0x" prefix, such as "0X00FF" or
            // a blank line, are skipped.
            if ((column.length > 1) && (column[1].startsWith("0x")))
            {
                // The "0x" prefix is stripped, so "0x00FF" passes "00FF".
                writeRegister(column[0], column[1].substring(2));
            }
        }
    }

    /**
     * Shows the register address and sends the write command for the value.
     */
    private void writeRegister(String regAddr, String regValue) throws IOException, InterruptedException
    {
	// The address label is appended before the write, so any text received afterwards lands after
	// it on the same line.
	appendText("\t" + regAddr + ":\t");

        // send write command sequence, then pause before the next one
        String command = "w" + regValue + ",#";
        // For value "00FF" the bytes of "w00FF,#" are sent.
        port.write(command.getBytes("UTF-8"));
        // The next spec line is not processed until this pause ends.
        Thread.sleep(50);
    }
} // SerialTerminalFrame
