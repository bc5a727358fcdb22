package com.briririx.savvy.ui;

import com.briririx.savvy.TimestampFormat;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;
import javax.swing.text.AbstractDocument;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

public class ModbusTcpDebugger extends JFrame implements ActionListener, ItemListener, WindowListener, Runnable {

    private static final Dimension PANEL_SIZE = new Dimension(980, 70);

    private InetSocketAddress address;
    private Socket socket;

    private int unitId = 1;    // slave device id

    private JComboBox functionCodeBox;
    private JTextField dataField;
    private JButton sendButton;
    private JButton clearButton;
    private JCheckBox decodeBox;
    private JComboBox formatBox;
    private JCheckBox continuousBox;
    private JTextField intervalField;
    private JTextField decodedField;
    private JTextArea logArea;

    private boolean running = false;
    private volatile Thread runner = null;

    public ModbusTcpDebugger(InetSocketAddress address, String node) throws IOException, BadLocationException {
        super("Debug ModbusTCP (new) " + node);
        this.address = address;
        // The socket is opened before the window is built, so a failed connect throws from the
        // constructor and no window is shown.
        socket = new Socket(address.getAddress(), address.getPort());
        socket.setTcpNoDelay(true);
        // Every reply read waits at most 5 seconds; the same timeout is set again on reconnect in
        // sendFrame.
        socket.setSoTimeout(5000);
        setLocation(20, 30);
        setSize(1000, 700);
        setBackground(Palette.WHITE);
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        addWindowListener(this);

        // construct components

        functionCodeBox = new JComboBox(new String[]{"01 Read Coils", "02 Read Input Discretes", "03 Read Holding Registers", "04 Read Input Registers",
                "05 Write Coil", "06 Write Single Register", "15 Force Multiple Coils", "16 Preset Multiple Registers"});
        // Index 2 selects FC 03, which matches the FC=03 hint written to the log at the end of the
        // constructor.
        functionCodeBox.setSelectedIndex(2);
        functionCodeBox.setActionCommand("fc");
        functionCodeBox.addActionListener(this);

        JLabel datapr = new JLabel("Data:", JLabel.RIGHT);
        dataField = new JTextField("", 30);
        dataField.setActionCommand("send");
        dataField.addActionListener(this);

        sendButton = new JButton("Send");
        getRootPane().setDefaultButton(sendButton);
        sendButton.setActionCommand("send");
        sendButton.addActionListener(this);

        clearButton = new JButton("Clear");
        clearButton.setActionCommand("clear");
        clearButton.addActionListener(this);

        continuousBox = new JCheckBox("Continuous");
        continuousBox.addItemListener(this);

        intervalField = new JTextField("100", 3);
        JLabel ms = new JLabel("ms");

        decodeBox = new JCheckBox("Decode", true);
        formatBox = new JComboBox(new String[]{"unsigned", "signed", "hex"});
        JLabel result = new JLabel("Result:", JLabel.RIGHT);
        decodedField = new JTextField();
        decodedField.setEditable(false);

        logArea = new JTextArea();
        logArea.setFont(new Font("monospaced", Font.PLAIN, 13));
        logArea.setEditable(false);
        JScrollPane logScroll = new JScrollPane(logArea);

        // control panel, top
        JPanel panel = new JPanel();
        panel.setMinimumSize(PANEL_SIZE);
        panel.setPreferredSize(PANEL_SIZE);
        // The null layout places components by absolute pixel bounds, which are sized to fit the
        // 980x70 PANEL_SIZE.
        panel.setLayout(null);
        functionCodeBox.setBounds(5, 5, 220, 28);
        panel.add(functionCodeBox);
        datapr.setBounds(230, 5, 40, 28);
        panel.add(datapr);
        dataField.setBounds(280, 5, 390, 28);
        panel.add(dataField);
        sendButton.setBounds(680, 5, 80, 28);
        panel.add(sendButton);
        continuousBox.setBounds(770, 5, 110, 28);
        panel.add(continuousBox);
        intervalField.setBounds(890, 5, 60, 28);
        panel.add(intervalField);
        ms.setBounds(960, 5, 20, 28);
        panel.add(ms);
        result.setBounds(5, 40, 60, 28);
        panel.add(result);
        decodedField.setBounds(70, 40, 580, 28);
        panel.add(decodedField);
        decodeBox.setBounds(660, 40, 80, 28);
        panel.add(decodeBox);
        formatBox.setBounds(750, 40, 140, 28);
        panel.add(formatBox);
        clearButton.setBounds(900, 40, 80, 28);
        panel.add(clearButton);

        // Add a 'clear' keyboard shortcut
        Container c = getContentPane();
        ((JComponent) c).registerKeyboardAction(this, "clear", KeyStroke.getKeyStroke(KeyEvent.VK_K, AbstractFrame.shortcutMask), JComponent.WHEN_IN_FOCUSED_WINDOW);

        c.setLayout(new GridBagLayout());
        GridBagConstraints con = new GridBagConstraints();
        con.anchor = GridBagConstraints.NORTHWEST;

        // top panel
        con.gridy = 0;
        c.add(panel, con);

        con.insets = new Insets(2, 2, 2, 2);
        con.fill = GridBagConstraints.BOTH;
        con.gridy = 1;
        con.weightx = 1;
        con.weighty = 1;
        c.add(logScroll, con);

        // finish up
        appendLog("# FC : function code\n# <ah> <al> : address high / low\n# <ch> <cl> : count high / low\n# <sa> : slave address / unit identifier\n" +
                "# <bc> : byte count\n# <d> <dh> <dl> : data, data high / low\n\n");
        appendLog("# ModbusTCP wrapper: <tidh> <tidl> <pidh> <pidl> <lenh> <lenl> <modbus data...>\n# <tidh> <tidl> : transaction identifier high / low\n" +
                "# <pidh> <pidl> : protocol identifier high / low\n# <lenh> <lenl> : length high / low\n\n");
        appendLog("# FC=03 data: <ah> <al> <ch> <cl>\n# -> <sa> <03> <ah> <al> <ch> <cl>\n# <- <sa> <03> <bc> <dh> <dl> ... \n");

        setVisible(true);
    }

    /**
     * Clears running so a continuous loop stops, then closes the socket. A read blocked on the
     * closed socket throws, and run() reports that and exits.
     */
    private void disconnect() {
        try {
            running = false;
            runner = null;
            if (socket != null) {
                socket.close();
            }
        } catch (Exception e) {
            Toolbox.logException(e);
        }
    }

    public void appendLog(String s) throws BadLocationException {
        // keep the log area to a reasonable size
        AbstractDocument doc = (AbstractDocument) logArea.getDocument();
        int size = doc.getLength();
        // Caps the log near 50000 characters by cutting the oldest text. With 62000 characters,
        // 12000 are removed from the start, leaving 50000 before the append.
        if (size > 50000) {
            size -= 50000;
            doc.replace(0, size, null, null);
            size = doc.getLength();
        }
        // Each call appends s plus a newline; the caret moves to where the new text starts, so the
        // view scrolls to it.
        doc.replace(size, 0, s + "\n", null);    // insert at end
        logArea.setCaretPosition(size);
    }

    public void actionPerformed(ActionEvent e) {
        // handle button presses, menu commands, etc.
        try {
            String command = e.getActionCommand();
            if (command.equals("send")) {
                int mod = e.getModifiers();
                // Bit 1 of the modifiers is the Shift mask, so Shift while sending asks transact
                // to send a second copy of the request.
                boolean repeat = (mod & ActionEvent.SHIFT_MASK) == ActionEvent.SHIFT_MASK; // if shift key
                byte[] data = Device.parseHexBytes(dataField.getText());
                // The function code is read from the first two characters of the combo item, so
                // every item must start with a two-digit decimal code such as "03" or "16".
                int fc = Integer.parseInt(functionCodeBox.getSelectedItem().toString().substring(0, 2));
                // transact will:  send it, await a reply, log everything to the main window
                try {
                    appendLog(transact(fc, data, repeat));
                } catch (Exception ex) {
                    Toolbox.reportException(ex);
                }
            } else if (command.equals("fc")) {
                // an item was selected
                int fc = Integer.parseInt(functionCodeBox.getSelectedItem().toString().substring(0, 2));
                switch (fc) {
                    case 1:
                        appendLog("# FC=01 data: <ah> <al> <ch> <cl>\n# -> <sa> <01> <ah> <al> <ch> <cl>\n# <- <sa> <01> <bc> <d> ... \n");
                        break;
                    case 2:
                        appendLog("# FC=02 data: <ah> <al> <ch> <cl>\n# -> <sa> <02> <ah> <al> <ch> <cl>\n# <- <sa> <02> <bc> <d> ... \n");
                        break;
                    case 3:
                        appendLog("# FC=03 data: <ah> <al> <ch> <cl>\n# -> <sa> <03> <ah> <al> <ch> <cl>\n# <- <sa> <03> <bc> <dh> <dl> ... \n");
                        break;
                    case 4:
                        appendLog("# FC=04 data: <ah> <al> <ch> <cl>\n# -> <sa> <04> <ah> <al> <ch> <cl>\n# <- <sa> <04> <bc> <dh> <dl> ... \n");
                        break;
                    case 5:
                        appendLog("# FC=05 data: <ah> <al> <d> <00>\n# -> <sa> <05> <ah> <al> <d> <00>\n# <- <sa> <05> <ah> <al> <d> <00>\n\n");
                        break;
                    case 6:
                        appendLog("# FC=06 data: <ah> <al> <dh> <dl>\n# -> <sa> <06> <ah> <al> <dh> <dl>\n# <- <sa> <06> <ah> <al> <dh> <dl>\n\n");
                        break;
                    case 15:
                        appendLog("# FC=15 data: <ah> <al> <ch> <cl> <bc> <d> ...\n# -> <sa> <0F> <ah> <al> <ch> <cl> <bc> <d> ...\n# <- <sa> <0F> <ah> <al> <ch> <cl>\n");
                        break;
                    case 16:
                        appendLog("# FC=16 data: <ah> <al> <ch> <cl> <bc> <dh> <dl> ...\n# -> <sa> <10> <ah> <al> <ch> <cl> <bc> <dh> <dl> ...\n# <- <sa> <10> <ah> <al> <ch> <cl>\n");
                        break;
                }
            } else if (command.equals("clear")) {
                clearLog();
            } else {
                // Only "send", "fc" and "clear" are registered as action commands; any other
                // command is reported through the catch below.
                throw new RuntimeException("unhandled Action command in DebugModbusTCP2: " + command);
            }
        } catch (Exception ex) {
            Toolbox.reportException(ex);
        }
    }

    private void clearLog() throws BadLocationException {
        Document doc = logArea.getDocument();
        doc.remove(0, doc.getLength());
        decodedField.setText("");
    }

    public void itemStateChanged(ItemEvent e) {
        setContinuous(continuousBox.isSelected());
    }

    /**
     * Does nothing when the state does not change, so the ItemEvent fired by setSelected inside
     * this method does not start a second thread. In continuous mode the request controls are
     * disabled so the frame cannot be changed from the UI.
     */
    public void setContinuous(boolean b) {
        if (b != running) {
            running = b;
            continuousBox.setSelected(running);
            functionCodeBox.setEnabled(!running);
            dataField.setEnabled(!running);
            sendButton.setEnabled(!running);
            if (running) {
                runner = new Thread(this);
                runner.setName("ModbusTCP runner");
                runner.setDaemon(true);
                runner.start();
            } else {
                // Stopping only clears the flag; the runner still finishes its current transact
                // and sleep before it sees running is false.
                runner = null;
            }
        }
    }

    /**
     * Runs on the daemon thread started by setContinuous and loops while running is true. It calls
     * appendLog and transact off the event thread, so the log and decodedField are touched from
     * two threads.
     */
    public void run() {
        // for Continuous communication
        while (running && runner == Thread.currentThread()) {
            try {
                byte[] data = Device.parseHexBytes(dataField.getText());
                // The frame is rebuilt from the text fields on every pass, so edits made while
                // running take effect on the next request.
                int fc = Integer.parseInt(functionCodeBox.getSelectedItem().toString().substring(0, 2));
                synchronized (this) {
                    if (runner != Thread.currentThread())
                        break;
                    appendLog(transact(fc, data));
                }
                // The pause is read from intervalField on every pass; a non-numeric or negative
                // value throws here and ends continuous mode through the catch below.
                Thread.sleep(Long.parseLong(intervalField.getText()));
            } catch (Exception e) {
                Toolbox.reportException(e);
                continuousBox.setSelected(false);
                return;
            }
        }
    }

    public void windowActivated(WindowEvent e) {
    }

    public void windowClosing(WindowEvent e) {
        disconnect();
    }

    public void windowDeactivated(WindowEvent e) {
    }

    public void windowDeiconified(WindowEvent e) {
    }

    public void windowIconified(WindowEvent e) {
    }

    public void windowOpened(WindowEvent e) {
    }

    public void windowClosed(WindowEvent e) {
    }

    private String transact(int fc, byte[] data) throws Exception {
        // do what is necessary to transact data with the device. return results formatted for appending to logArea
        return transact(fc, data, false);
    }

    private String transact(int fc, byte[] data, boolean repeat) throws Exception {
        // do what is necessary to transact data with the device. return results formatted for appending to logArea
        // if repeat, also send a copy of the request with a different transaction id
        StringBuffer sb = new StringBuffer();
        StringBuffer sbDecoded = new StringBuffer();
        byte[] request;

        switch (fc) {
            case 1:
                request = buildReadCoils(data, sb);
                break;
            case 2:
                request = buildReadDiscretes(data, sb);
                break;
            case 3:
                request = buildReadHoldingRegisters(data, sb);
                break;
            case 4:
                request = buildReadInputRegisters(data, sb);
                break;
            case 5:
                request = buildWriteCoil(data, sb);
                break;
            case 6:
                request = buildWriteRegister(data, sb);
                break;
            case 15:
                request = buildWriteCoils(data, sb);
                break;
            case 16:
                request = buildWriteRegisters(data, sb);
                break;
            default:
                throw new Exception("unknown function code " + fc);
        }

        sendFrame(request, sb, sbDecoded, repeat);
        decodedField.setText(sbDecoded.toString());

        return sb.toString();
    }

    private byte[] buildReadCoils(byte[] data, StringBuffer sb) throws Exception {
        // bits
        // start with representative data
        //  0     1      2     3     4     5      6   7    8    9    A     B     C     D     E
        // 00    00     00    00    00    06    <sa> 01  <ah> <al> <ch> <cl>
        // 00    00     00    00    00    06    <sa> 01 <bc> <b1> ...

        if (data.length < 4) {
            throw new Exception("not enough data (4 bytes required)");
        } else if (data.length > 4) {
            sb.append("WARNING: ignoring extra data\n");
        }

        // The count is computed but not used; the read request sends the caller's bytes unchanged.
        int count = ((int) data[2] & 0xFF) * 256 + ((int) data[3] & 0xFF);
        // These read requests are always 12 bytes: a 7-byte MBAP header with length 6, then
        // function code, address and count. The transaction and protocol ids are always zero.
        byte req[] = new byte[12];
        req[0] = 0x0;
        req[1] = 0x0;
        req[2] = 0x0;
        req[3] = 0x0;
        req[4] = 0x0;
        req[5] = 6;
        req[6] = (byte) unitId;
        req[7] = 1;
        req[8] = data[0];
        req[9] = data[1];
        req[10] = data[2];
        req[11] = data[3];
        return req;
    }

    private byte[] buildReadDiscretes(byte[] data, StringBuffer sb) throws Exception {
        // start with representative data
        //  0     1      2     3     4     5      6   7    8    9    A     B     C     D     E
        // 00    00     00    00    00    06    <sa> 02  <ah> <al> <ch> <cl>
        // 00    00     00    00    00    06    <sa> 02 <bc> <d1> ...

        if (data.length < 4) {
            throw new Exception("not enough data (4 bytes required)");
        } else if (data.length > 4) {
            sb.append("WARNING: ignoring extra data\n");
        }

        int count = ((int) data[2] & 0xFF) * 256 + ((int) data[3] & 0xFF);
        byte req[] = new byte[12];
        req[0] = 0x0;
        req[1] = 0x0;
        req[2] = 0x0;
        req[3] = 0x0;
        req[4] = 0x0;
        req[5] = 6;
        req[6] = (byte) unitId;
        req[7] = 2;
        req[8] = data[0];
        req[9] = data[1];
        req[10] = data[2];
        req[11] = data[3];
        return req;
    }

    private byte[] buildReadHoldingRegisters(byte[] data, StringBuffer sb) throws Exception {
        // start with representative data
        //  0     1      2     3     4     5      6   7    8    9    A     B     C     D     E
        // 00    00     00    00    00    06    <sa> 03 <ah> <al> <ch> <cl>
        // 00    00     00    00    00    06    <sa> 03 <bc> <dh> <dl> ... 

        if (data.length < 4) {
            throw new Exception("not enough data (4 bytes required)");
        } else if (data.length > 4) {
            sb.append("WARNING: ignoring extra data\n");
        }

        int count = ((int) data[2] & 0xFF) * 256 + ((int) data[3] & 0xFF);
        byte req[] = new byte[12];
        req[0] = 0x0;
        req[1] = 0x0;
        req[2] = 0x0;
        req[3] = 0x0;
        req[4] = 0x0;
        req[5] = 6;
        req[6] = (byte) unitId;
        req[7] = 3;
        req[8] = data[0];
        req[9] = data[1];
        req[10] = data[2];
        req[11] = data[3];
        return req;
    }

    private byte[] buildReadInputRegisters(byte[] data, StringBuffer sb) throws Exception {
        // start with representative data
        //  0     1      2     3     4     5      6   7    8    9    A     B     C     D     E
        // 00    00     00    00    00    06    <sa> 04 <ah> <al> <ch> <cl>
        // 00    00     00    00    00    06    <sa> 04 <bc> <dh> <dl> ...

        if (data.length < 4) {
            throw new Exception("not enough data (4 bytes required)");
        } else if (data.length > 4) {
            sb.append("WARNING: ignoring extra data\n");
        }

        int count = ((int) data[2] & 0xFF) * 256 + ((int) data[3] & 0xFF);
        byte req[] = new byte[12];
        req[0] = 0x0;
        req[1] = 0x0;
        req[2] = 0x0;
        req[3] = 0x0;
        req[4] = 0x0;
        req[5] = 6;
        req[6] = (byte) unitId;
        req[7] = 4;
        req[8] = data[0];
        req[9] = data[1];
        req[10] = data[2];
        req[11] = data[3];
        return req;
    }

    private byte[] buildWriteCoil(byte[] data, StringBuffer sb) throws Exception {
        // start with representative data
        //  0     1      2     3     4     5      6   7    8    9    A     B     C     D     E
        // 00    00     00    00    00    06    <sa> 05 <ah> <al> <d>  00
        // 00    00     00    00    00    06    <sa> 05 <ah> <al> <d>  00  (echo)

        if (data.length < 4) {
            throw new Exception("not enough data (4 bytes required)");
        } else if (data.length > 4) {
            sb.append("WARNING: ignoring extra data\n");
        }

        // Bytes are signed in Java, so FF 00 shows up here as data[2] == -1. Other values are only
        // warned about and are still sent.
        if (data[3] != 0x0 || (data[2] != 0 && data[2] != -1)) {
            sb.append("WARNING: invalid data (should be 00 00 or FF 00)\n");
        }

        byte req[] = new byte[12];
        req[0] = 0x0;
        req[1] = 0x0;
        req[2] = 0x0;
        req[3] = 0x0;
        req[4] = 0x0;
        req[5] = 6;
        req[6] = (byte) unitId;
        req[7] = 5;
        req[8] = data[0];
        req[9] = data[1];
        req[10] = data[2];
        req[11] = data[3];
        return req;
    }

    private byte[] buildWriteRegister(byte[] data, StringBuffer sb) throws Exception {
        // start with representative data
        //  0     1      2     3     4     5      6   7    8    9    A     B     C     D     E
        // 00    00     00    00    00    06    <sa> 06 <ah> <al> <dh> <dl>
        // 00    00     00    00    00    06    <sa> 06 <ah> <al> <dh> <dl>  (echo)

        if (data.length < 4) {
            throw new Exception("not enough data (4 bytes required)");
        } else if (data.length > 4) {
            sb.append("WARNING: ignoring extra data\n");
        }

        byte req[] = new byte[12];
        req[0] = 0x0;
        req[1] = 0x0;
        req[2] = 0x0;
        req[3] = 0x0;
        req[4] = 0x0;
        req[5] = 6;
        req[6] = (byte) unitId;
        req[7] = 6;
        req[8] = data[0];
        req[9] = data[1];
        req[10] = data[2];
        req[11] = data[3];
        return req;

    }

    private byte[] buildWriteCoils(byte[] data, StringBuffer sb) throws Exception {
        // start with representative data
        //  0     1      2     3     4     5      6   7    8    9    A     B     C     D     E
        // 00    00     00    00    00   <len>  <sa> 0F  <ah> <al> <bh> <bl> <bc> <b1> ...
        // 00    00     00    00    00    06    <sa> 0F  <ah> <al> <ch> <cl>

        if (data.length < 6) {
            throw new Exception("not enough data (6 bytes minimum)");
        }

        int bitcount = ((int) data[2] & 0xFF) * 256 + ((int) data[3] & 0xFF);
        int bytecount = (int) data[4] & 0xFF;

        // Coils are packed eight per byte, rounded up; 10 coils need (10+7)/8 = 2 bytes.
        if ((bitcount + 7) / 8 != bytecount) {
            throw new Exception("byte count does not match parameter count specified");
        }

        if (data.length < 5 + bytecount) {
            throw new Exception("not enough data for parameter count specified");
        } else if (data.length > 5 + bytecount) {
            sb.append("WARNING: ignoring extra data\n");
        }

        byte req[] = new byte[13 + bytecount];
        req[0] = 0x0;
        req[1] = 0x0;
        req[2] = 0x0;
        req[3] = 0x0;
        req[4] = 0x0;
        // The MBAP length counts unit id, function code, address, count and byte count (7 bytes)
        // plus the data. Only the low length byte is set, so this relies on bytecount being at
        // most 248 to fit in one byte.
        req[5] = (byte) (7 + bytecount);
        req[6] = (byte) unitId;
        req[7] = 15;
        req[8] = data[0];
        req[9] = data[1];
        req[10] = data[2];
        req[11] = data[3];
        req[12] = data[4];
        System.arraycopy(data, 5, req, 13, bytecount);
        return req;
    }

    private byte[] buildWriteRegisters(byte[] data, StringBuffer sb) throws Exception {
        // start with representative data
        //  0     1      2     3     4     5      6   7    8    9    A     B     C     D     E
        // 00    00     00    00    00   <len>  <sa> 10  <ah> <al> <ch> <cl> <bc> <b1> ...
        // 00    00     00    00    00    06    <sa> 10  <ah> <al> <ch> <cl>

        if (data.length < 7) {
            throw new Exception("not enough data (7 bytes minimum)");
        }

        int wordcount = ((int) data[2] & 0xFF) * 256 + ((int) data[3] & 0xFF);
        int bytecount = (int) data[4] & 0xFF;

        // Each register is two bytes; 3 registers need byte count 6.
        if (2 * wordcount != bytecount) {
            throw new Exception("byte count does not match parameter count specified");
        }

        if (data.length < 5 + bytecount) {
            throw new Exception("not enough data for parameter count specified");
        } else if (data.length > 5 + bytecount) {
            sb.append("WARNING: ignoring extra data\n");
        }

        byte req[] = new byte[13 + bytecount];
        req[0] = 0x0;
        req[1] = 0x0;
        req[2] = 0x0;
        req[3] = 0x0;
        req[4] = 0x0;
        req[5] = (byte) (7 + bytecount);
        req[6] = (byte) unitId;
        req[7] = 16;
        req[8] = data[0];
        req[9] = data[1];
        req[10] = data[2];
        req[11] = data[3];
        req[12] = data[4];
        System.arraycopy(data, 5, req, 13, bytecount);
        return req;
    }

    private byte[] sendFrame(byte[] request, StringBuffer sb, StringBuffer sbDecoded, boolean repeat) throws IOException {
        try {
            if (repeat) {
                // send the request, then a copy with a different transaction id
                byte extra[] = request.clone();
                // The copy differs only in the low byte of the transaction id, 0 for the first
                // frame and 1 for the copy, so the two replies can be told apart. Only the first
                // reply is read below, so the reply to the copy stays unread in the stream.
                extra[1] = 1;
                socket.getOutputStream().write(request);
                socket.getOutputStream().write(extra);
            } else {
                socket.getOutputStream().write(request);
            }
        } catch (SocketException e) {
            sb.append(e.getMessage());
            sb.append(" ... connection closed by remote server? ... reconnecting\n\n");
            socket.close();
            socket = new Socket(address.getAddress(), address.getPort());
            socket.setTcpNoDelay(true);
            socket.setSoTimeout(5000);
            socket.getOutputStream().write(request);
        }
        sb.append(TimestampFormat.currentTimeString());
        sb.append(" -> ");
        sb.append(Device.hexDump(request));
        sb.append("\n");
        if (decodeBox.isSelected()) {
            describeFrame(request, request.length, sb, sbDecoded, false);
        }
        // A single read of up to 256 bytes is taken as the whole reply. A reply split across TCP
        // segments is logged and decoded only in part, and a longer reply is cut short.
        byte[] reply = new byte[256];
        // Blocks for at most the 5000 ms set by setSoTimeout, then throws SocketTimeoutException
        // to the caller.
        int len = socket.getInputStream().read(reply);
        // At end of stream the socket is closed but kept, so the next send fails with a
        // SocketException and takes the reconnect path above.
        if (len == -1) {
            socket.close();
            sb.append("End of Stream");
        } else {
            sb.append(TimestampFormat.currentTimeString());
            sb.append(" <- ");
            sb.append(Device.hexDump(reply, len));
            sb.append("\n");
            if (decodeBox.isSelected()) {
                describeFrame(reply, len, sb, sbDecoded, true);
            }
        }
        // The full 256-byte buffer is returned without len; bytes past len are zeros. Callers in
        // this class ignore the result.
        return reply;
    }

    /**
     * Reads fixed offsets up to 11 (12 for write requests) from data without checking len, so a
     * short reply can throw ArrayIndexOutOfBoundsException. Bytes 0-5 are the MBAP header, 6 the
     * unit id, 7 the function code.
     */
    private void describeFrame(byte[] data, int len, StringBuffer sb, StringBuffer sbDecoded, boolean isresponse) {
        sb.append(isresponse ? " Response" : " Request");

        sb.append(": transaction-id = ");
        sb.append(((int) data[0] & 0xFF) * 256 + ((int) data[1] & 0xFF));
        sb.append(", protocol = ");
        sb.append(((int) data[2] & 0xFF) * 256 + ((int) data[3] & 0xFF));
        sb.append(", length = ");
        sb.append(((int) data[4] & 0xFF) * 256 + ((int) data[5] & 0xFF));
        sb.append("\n");

        sb.append("  unit id = ");
        sb.append((int) data[6] & 0xFF);

        sb.append(", FC = ");
        int fc = (int) data[7] & 0xFF;

        // An exception response has the high bit of the function code set, so for example 0x83 is
        // 131 for FC 3. The exception code is in byte 8, and only codes 1-3 are written to the
        // Result field.
        if (isresponse && fc > 128) {
            sb.append("EXCEPTION: ");
            int exceptionCode = (int) data[8] & 0xFF;
            switch (exceptionCode) {
                case 1:
                    sb.append("ILLEGAL FUNCTION");
                    sbDecoded.append("ILLEGAL FUNCTION");
                    break;
                case 2:
                    sb.append("ILLEGAL DATA ADDRESS");
                    sbDecoded.append("ILLEGAL DATA ADDRESS");
                    break;
                case 3:
                    sb.append("ILLEGAL DATA VALUE");
                    sbDecoded.append("ILLEGAL DATA VALUE");
                    break;
                default:
                    sb.append(exceptionCode);
                    sb.append(" (Not Decoded)");
                    break;
            }
        } else {
            switch (fc) {
                case 1:
                    // Read Coils
                    sb.append("1");
                    if (isresponse) {
                        sb.append(", byte count = ");
                        int bytecount = (int) data[8] & 0xFF;
                        sb.append(bytecount);
                        sb.append(", values: ");
                        // The byte count comes from the reply itself, so a byte count larger than
                        // the bytes actually read reads past len in the buffer or past its end.
                        appendBits(data, 9, bytecount, sb);
                        appendBits(data, 9, bytecount, sbDecoded);
                    } else {
                        sb.append(", ref = ");
                        sb.append(((int) data[8] & 0xFF) * 256 + ((int) data[9] & 0xFF));
                        sb.append(", bit count = ");
                        sb.append(((int) data[10] & 0xFF) * 256 + ((int) data[11] & 0xFF));
                    }
                    break;
                case 2:
                    // Read Discretes (Input Status)
                    sb.append("2");
                    if (isresponse) {
                        sb.append(", byte count = ");
                        int bytecount = (int) data[8] & 0xFF;
                        sb.append(bytecount);
                        sb.append(", values: ");
                        appendBits(data, 9, bytecount, sb);
                        appendBits(data, 9, bytecount, sbDecoded);
                    } else {
                        sb.append(", ref = ");
                        sb.append(((int) data[8] & 0xFF) * 256 + ((int) data[9] & 0xFF));
                        sb.append(", bit count = ");
                        sb.append(((int) data[10] & 0xFF) * 256 + ((int) data[11] & 0xFF));
                    }
                    break;
                case 3:
                    // Read Holding Registers
                    sb.append("3");
                    if (isresponse) {
                        sb.append(", byte count = ");
                        int bytecount = (int) data[8] & 0xFF;
                        sb.append(bytecount);
                        sb.append(", values: ");
                        appendWords(data, 9, bytecount, sb);
                        appendWords(data, 9, bytecount, sbDecoded);
                    } else {
                        sb.append(", ref = ");
                        sb.append(((int) data[8] & 0xFF) * 256 + ((int) data[9] & 0xFF));
                        sb.append(", count = ");
                        sb.append(((int) data[10] & 0xFF) * 256 + ((int) data[11] & 0xFF));
                    }
                    break;
                case 4:
                    // Read Input Registers
                    sb.append("4");
                    if (isresponse) {
                        sb.append(", byte count = ");
                        int bytecount = (int) data[8] & 0xFF;
                        sb.append(bytecount);
                        sb.append(", values: ");
                        appendWords(data, 9, bytecount, sb);
                        appendWords(data, 9, bytecount, sbDecoded);
                    } else {
                        sb.append(", ref = ");
                        sb.append(((int) data[8] & 0xFF) * 256 + ((int) data[9] & 0xFF));
                        sb.append(", count = ");
                        sb.append(((int) data[10] & 0xFF) * 256 + ((int) data[11] & 0xFF));
                    }
                    break;
                case 5:
                    // Write Coil
                    sb.append("5");
                    sb.append(", ref = ");
                    sb.append(((int) data[8] & 0xFF) * 256 + ((int) data[9] & 0xFF));
                    sb.append(", value: ");
                    // decode ...
                    int value = ((int) data[10] & 0xFF) * 256 + ((int) data[11] & 0xFF);
                    // The standard Write Coil values are FF 00 for on and 00 00 for off; anything
                    // else is shown as "?".
                    if (value == 0x0) {
                        sb.append("0");
                    } else if (value == 0xFF00) {
                        sb.append("1");
                    } else {
                        sb.append("?");
                    }
                    break;
                case 6:
                    // Write Single Register
                    sb.append("6");
                    sb.append(", ref = ");
                    sb.append(((int) data[8] & 0xFF) * 256 + ((int) data[9] & 0xFF));
                    sb.append(", value: ");
                    // Passing 2 as the byte count prints exactly one word, the register value in
                    // bytes 10-11.
                    appendWords(data, 10, 2, sb);
                    break;
                case 15:
                    // Write Multiple Coils
                    sb.append("15");
                    if (isresponse) {
                        sb.append(", ref = ");
                        sb.append(((int) data[8] & 0xFF) * 256 + ((int) data[9] & 0xFF));
                        sb.append(", bit count = ");
                        sb.append(((int) data[10] & 0xFF) * 256 + ((int) data[11] & 0xFF));
                    } else {
                        sb.append(", ref = ");
                        sb.append(((int) data[8] & 0xFF) * 256 + ((int) data[9] & 0xFF));
                        sb.append(", bit count = ");
                        sb.append(((int) data[10] & 0xFF) * 256 + ((int) data[11] & 0xFF));
                        sb.append(", byte count = ");
                        int bytecount = (int) data[12] & 0xFF;
                        sb.append(bytecount);
                        sb.append(", values: ");
                        appendBits(data, 13, bytecount, sb);
                    }
                    break;
                case 16:
                    // Write Multiple Registers
                    sb.append("16");
                    if (isresponse) {
                        sb.append(", ref = ");
                        sb.append(((int) data[8] & 0xFF) * 256 + ((int) data[9] & 0xFF));
                        sb.append(", count = ");
                        sb.append(((int) data[10] & 0xFF) * 256 + ((int) data[11] & 0xFF));
                    } else {
                        sb.append(", ref = ");
                        sb.append(((int) data[8] & 0xFF) * 256 + ((int) data[9] & 0xFF));
                        sb.append(", word count = ");
                        sb.append(((int) data[10] & 0xFF) * 256 + ((int) data[11] & 0xFF));
                        sb.append(", byte count = ");
                        int bytecount = (int) data[12] & 0xFF;
                        sb.append(bytecount);
                        sb.append(", values: ");
                        appendWords(data, 13, bytecount, sb);
                    }
                    break;
                default:
                    sb.append(fc);
                    sb.append(" (Not Decoded)");
                    break;
            }
        }
        sb.append("\n");
    }

    /**
     * Prints bits least significant first within each byte, so 0x05 prints as "1 0 1 0 0 0 0 0".
     * Every bit of every byte is printed, including padding past the requested count.
     */
    private void appendBits(byte[] data, int start, int bytecount, StringBuffer sb) {
        // for bits
        for (int i = 0; i < bytecount; i++) {
            int b = (int) data[start + i] & 0xFF;
            for (int j = 0; j < 8; j++) {
                if ((b & 1 << j) != 0) {
                    sb.append("1");
                } else {
                    sb.append("0");
                }
                sb.append(" ");
            }
        }
    }

    /**
     * An odd byte count drops the last byte. The signed format maps values above 32767 down by
     * 65536, so 0xFFFE prints as -2, and the hex format prints without leading zeros.
     */
    private void appendWords(byte[] data, int start, int bytecount, StringBuffer sb) {
        // for words
        for (int i = 0; i < bytecount / 2; i++) {
            int w = ((int) data[start + 2 * i] & 0xFF) * 256 + ((int) data[start + 2 * i + 1] & 0xFF);
            // The index follows formatBox order: 0 unsigned, 1 signed, 2 hex. Any other index
            // falls to the unsigned default.
            switch (formatBox.getSelectedIndex()) {
                default:  // unsigned
                    sb.append(w);
                    break;
                case 1: // signed
                    if (w > Short.MAX_VALUE) {
                        w -= 65536;
                    }
                    sb.append(w);
                    break;
                case 2: // hex
                    sb.append(Integer.toHexString(w));
                    break;
            }
            sb.append(" ");
        }
    }

}
