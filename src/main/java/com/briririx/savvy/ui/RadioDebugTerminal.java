package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Dwm7Device;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

/**
 * Terminal on the radio module of a dwM7: the radio is put in pass-through mode while the window
 * is open; typed lines are sent to it and what it sends back is shown.
 */
public class RadioDebugTerminal extends JFrame implements ActionListener, Runnable
{
    private final Dwm7Device device;
    private final JTextField inputField = new JTextField("", 30);
    private final JTextArea outputArea = new JTextArea();
    private volatile Thread thread = null;

    public RadioDebugTerminal(Dwm7Device device)
    {
        super("Radio Debug Terminal");
        this.device = device;
        setLocation(20, 30);
        setSize(800, 600);
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                // the reader stops, and the radio goes back to normal mode
                thread = null;
            }
        });

        inputField.setActionCommand("send");
        inputField.addActionListener(this);
        outputArea.setFont(new Font("monospaced", Font.PLAIN, 14));
        outputArea.setEditable(false);
        outputArea.setLineWrap(true);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(inputField, BorderLayout.NORTH);
        getContentPane().add(new JScrollPane(outputArea), BorderLayout.CENTER);

        thread = new Thread(this);
        thread.setName("Radio terminal runner");
        thread.setDaemon(true);
        thread.start();
        setVisible(true);
    }

    @Override
    public void run()
    {
        try
        {
            device.setRadioMode(2);
            try
            {
                while (thread != null)
                {
                    byte[] data = device.readRadioData(200);
                    if (data.length != 0)
                        appendText(new String(data, "UTF-8"));
                }
            }
            finally
            {
                device.setRadioMode(1);
            }
        }
        catch (Exception e)
        {
            Toolbox.showError(e);
        }
    }

    private void appendText(String s)
    {
        outputArea.setCaretPosition(outputArea.getDocument().getLength());
        outputArea.replaceSelection(s);
    }

    @Override
    public void actionPerformed(ActionEvent ae)
    {
        try
        {
            // Each line is sent with a trailing newline; the field keeps its text if sending fails.
            byte[] line = (inputField.getText() + "\n").getBytes("UTF-8");
            device.writeRadioData(line.length, line);
            inputField.setText("");
        }
        catch (Exception e)
        {
            Toolbox.showError(e);
        }
    }
}
