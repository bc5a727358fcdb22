package com.briririx.savvy.ui;

import com.briririx.savvy.model.EthernetDaemon;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.DeviceAddress;
import com.briririx.savvy.model.IpDeviceAddress;
import com.briririx.savvy.model.PacketAgent;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.InetAddress;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

/**
 * Debug window that reads and presets a single parameter of the
 * device at the entered IP address, and shows the replies.
 */
public class DebugParameterFrame extends JFrame implements PacketAgent, ActionListener
{
    private JTextField ipField;
    private JTextField paramIdField;
    private JTextField dataField;
    private JButton getButton;
    private JButton setButton;

    public DebugParameterFrame()
    {
	super ("Debug Parameter");

        setLocation(20,30);
        setSize(300,190);
	setBackground(Palette.WHITE);
	setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
	setResizable(false);

        JLabel i = new JLabel ("IP Address:", SwingConstants.RIGHT);
        ipField = new JTextField("", 20);

        JLabel p = new JLabel ("Param ID:", SwingConstants.RIGHT);
        paramIdField = new JTextField("", 30);
        paramIdField.setActionCommand("get");
        paramIdField.addActionListener(this);

        JLabel d = new JLabel ("Data:", SwingConstants.RIGHT);
        dataField = new JTextField("", 30);
        dataField.setActionCommand("set");
        dataField.addActionListener(this);

	// create action buttons
	getButton = new JButton ("Get");
	getRootPane().setDefaultButton(getButton);
	getButton.setActionCommand("get");
	getButton.addActionListener(this);

	setButton = new JButton ("Set");
	setButton.setActionCommand("set");
	setButton.addActionListener(this);

        // layout UI controls
	Container pane = getContentPane();
	pane.setLayout(null);

        i.setBounds(5,5,80,28);
        pane.add(i);
        ipField.setBounds(90,5,200,28);
        pane.add(ipField);

        p.setBounds(5,45,80,28);
        pane.add(p);
        paramIdField.setBounds(90,45,200,28);
        pane.add(paramIdField);

        d.setBounds(5,85,80,28);
        pane.add(d);
        dataField.setBounds(90,85,200,28);
        pane.add(dataField);

        setButton.setBounds(100, 125, 90, 28);
        pane.add(setButton);
  	getButton.setBounds(200, 125, 90, 28);
        pane.add(getButton);

        setVisible(true);
    }

    /**
     * Sends a short read ("get") or short preset ("set") request for
     * the entered parameter ID to the entered IP address.
     */    
    @Override
    public void actionPerformed(ActionEvent ae)
    {
	try
	{
	    String action = ae.getActionCommand();

            //#######################################################
            // READ
            //#######################################################
	    if (action.equals("get"))
	    {
                // Integer.decode accepts decimal, "0x"/"#" hex and leading-zero octal, so
                // "0x0100", "#100" and "256" all give ID 256; empty or non-numeric text throws
                // NumberFormatException, which the catch below reports.
                Integer i = Integer.decode(paramIdField.getText());
                int paramId = i.intValue();

                // The ID is sent as two bytes, so only 0..0xffff fits; a negative or larger value
                // would be silently truncated by the byte casts.
                if ((paramId < 0) || (paramId > 0xffff))
                    throw new Exception("ID range error: " + i);

                // Create a short read request, give it to Addresses
                // for sending
                byte[] datagram = new byte[16]; // ample room for any reply type
                // Only the first 8 bytes are filled; the rest stay zero.
                int loc = 0;

                // this sets the transaction id
                datagram[loc++] = (byte)0x00; // always zero
                datagram[loc++] = (byte)0x00; // always zero
                datagram[loc++] = (byte)0x00; // always zero
                // onResponse accepts only replies whose byte 3 equals this 0x81, so both must
                // change together.
                datagram[loc++] = (byte)0x81; // id

                // this sets the modbustcp frame
                datagram[loc++] = (byte)0x04; // length
                datagram[loc++] = (byte)0x84; // function
                // Big-endian: ID 0x1234 goes out as 0x12 then 0x34.
                datagram[loc++] = (byte)(paramId >> 8); // parameter ID high byte
                datagram[loc++] = (byte)(paramId); // parameter ID low byte

		// The IP text is resolved only at send time, so a bad host name fails here and is
		// reported, with nothing sent.
		EthernetDaemon.sendToAgent(datagram,
                            new IpDeviceAddress(InetAddress.getByName(ipField.getText())),
                            this);
            }
            //#######################################################
            // PRESET
            //#######################################################
            else if (action.equals("set"))
	    {
                Integer i = Integer.decode(paramIdField.getText());
                int paramId = i.intValue();

                if ((paramId < 0) || (paramId > 0xffff))
                    throw new Exception("ID range error: " + i);

                // Data values may be entered as signed or unsigned
                // 16 bit integers, so to preset to all ones either -1
                // or 0xffff (65535) may be typed
                Integer j = Integer.decode(dataField.getText());
                // Maps a signed entry onto its unsigned 16 bit pattern: -1 becomes 65535 and
                // -32768 becomes 32768.
                int paramData = j.intValue();
                if (paramData < 0)
                    paramData += 65536;

                // Still rejects anything outside 16 bits, such as 70000 or -70000 (which stays
                // negative after adding 65536).
                if ((paramData < 0) || (paramData > 0xffff))
                    throw new Exception("data range error: " + j);

                // Create a short write request, give it to Addresses for sending
                byte[] datagram = new byte[16]; // this is ample room for any reply type
                int loc = 0;

                // this sets the transaction id
                datagram[loc++] = (byte)0x00; // always zero
                datagram[loc++] = (byte)0x00; // always zero
                datagram[loc++] = (byte)0x00; // always zero
                // Same 0x81 marker as the read request, so preset replies pass the same source
                // check in onResponse.
                datagram[loc++] = (byte)0x81; // id

                // this sets the modbustcp frame
                datagram[loc++] = (byte)0x06; // length
                datagram[loc++] = (byte)0x86; // function
                datagram[loc++] = (byte)(paramId >> 8); // parameter ID high byte
                datagram[loc++] = (byte)(paramId); // parameter ID low byte
                // Data also big-endian: 65535 goes out as 0xff, 0xff.
                datagram[loc++] = (byte)(paramData >> 8); // data high byte
                datagram[loc++] = (byte)(paramData); // data low byte

		EthernetDaemon.sendToAgent(datagram,
                            new IpDeviceAddress(InetAddress.getByName(ipField.getText())),
                            this);
	    }

            //#######################################################
            // ERROR
            //#######################################################
            else
                throw new Exception("unhandled Action command in DebugParameter: " + action);
	}
	catch (Exception e)
	{
	    Toolbox.showError(e);
	}
    }
    
    /**
     * Handles replies to the requests sent above.
     */
    @Override
    public void receive (DeviceAddress sourceAddress, int length, byte[] datagram)
    {
 	try
	{
            // The expected source is taken from the IP field as it is now, so editing that field
            // after sending makes earlier replies be ignored.
            IpDeviceAddress expected = new IpDeviceAddress(InetAddress.getByName(ipField.getText()));
            // throws if the ID field no longer holds a number
            Integer.decode(paramIdField.getText()).intValue();

            // bounce if it's not from the expected source or if it's not modbustcp
            if (sourceAddress.equals(expected) &&
                (datagram[3] == (byte)0x81))
            {
                // SHORT READ response:
                if (datagram[5] == (byte)0x85)
                {
                    // simply extract the data field from offset 6 and send to text field
                    int data = ((0x00FF & (int)datagram[6]) << 8 | (0x00FF & (int)datagram[7]));
                    // Sign-extends the 16 bit value so it shows as entered in signed form: 0xffff
                    // shows as -1, 0x8000 as -32768.
                    if (data > 0x7fff)
                        data += 0xffff0000; // int must be all ones except for low 16 bits

                    // The reply overwrites the Data field, so a following Set sends the value just
                    // read unless it is edited.
                    dataField.setText(Integer.toString(data));   
                }
                // error responses:
                else if ((datagram[5] == (byte)0xA5) ||
                    (datagram[5] == (byte)0xA7))
                {
                    // simply extract the error code at offset 6 and send to text field
                    dataField.setText("error " + datagram[6]);
                }
            }
        }
        catch (Exception e)
	{
	    Toolbox.showError(e);
	}
    } // onResponse
}
