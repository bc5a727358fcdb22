/*
 * Option-pane dialog for setting up a cloud e-mail notification tied to a numeric token.
 * showCloudSetUp builds it; with a non-zero token the constructor first fetches the stored
 * subject, body and recipient by a query POST, otherwise the new-token box is forced on. While the
 * user types, document listeners colour fields that fail their checks. On OK, submit posts a
 * create or update form and returns the token if the reply starts with OK, while Cancel yields 0.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Capabilities;
import com.briririx.savvy.ECommerce;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Parameter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.net.ssl.HttpsURLConnection;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

public class CloudNotifyDialog extends JOptionPane 
    implements ActionListener, DocumentListener 
{
	private Parameter parameter;
    /**
     * Notification token, where 0 means none yet; submit replaces it with a random value when the
     * new-token box is checked, and returns it on success.
     */
    private long token;
    private JTextField recipientField;
    private JTextField subjectField;
    private JTextArea bodyArea;
    private JCheckBox newTokenCheckBox;
    private JButton dataButton;
        
	/**
	 * Shows the dialog modally and returns the token to keep: 0 when the user cancels or closes
	 * it, otherwise the value from submit. Errors from submit, including checked ones rethrown
	 * through sneakyThrow, reach the caller unchanged.
	 */
	public static long showCloudSetUp(Component parent, Parameter param, long token) 
	throws IOException 
	{
        CloudNotifyDialog dialog = new CloudNotifyDialog(param, token);
        JDialog d = dialog.createDialog(
                parent, Toolbox.getString("TITLE_SET_UP_MSG"));
        d.setVisible(true);
        
        long fetchToken = 0;
        Object selectedValue = dialog.getValue();
        // Only the OK button leaves a value equal to the boxed OK_OPTION; Cancel and closing the
        // window fall through with fetchToken still 0.
        if (selectedValue != null && selectedValue.equals(JOptionPane.OK_OPTION))
            fetchToken = dialog.submit();
        return fetchToken;
    }
    
    /**
     * Builds and stacks the fields, checkbox and data button, then pre-fills them from the server
     * when a token is given; the IOException comes from that fetch.
     */
    private CloudNotifyDialog(Parameter p, long token) throws IOException {
        super();
        
        parameter = p;
        this.token = token;
        
        // create field components
        JLabel toLabel = new JLabel(Toolbox.getString("LABEL_CLOUD_TO"));
        recipientField = new JTextField();
        recipientField.getDocument().addDocumentListener(this);
        
        JLabel subjLabel = new JLabel(Toolbox.getString("LABEL_CLOUD_SUBJ"));
        subjectField = new JTextField();
        subjectField.getDocument().addDocumentListener(this);
        
        bodyArea = new JTextArea();
        bodyArea.setLineWrap(true);
        bodyArea.setWrapStyleWord(true);
        bodyArea.getDocument().addDocumentListener(this);
        JScrollPane scroller = new JScrollPane(bodyArea);
        scroller.setPreferredSize(new Dimension(500, 200));
        
        newTokenCheckBox = new JCheckBox(Toolbox.getString("LABEL_CLOUD_NEW_TKN"));
        dataButton = new JButton(Toolbox.getString("LABEL_CLOUD_DATA"));
        dataButton.setToolTipText(Toolbox.getString("TTT_CLOUD_DATA"));
        dataButton.addActionListener(this);
        
        // layout the panel

        Box toBox = new Box(BoxLayout.X_AXIS);
        toBox.add(toLabel);
        toBox.add(Box.createHorizontalStrut(10));
        toBox.add(recipientField);
        toBox.add(Box.createHorizontalGlue());
        
        Box subjBox = new Box(BoxLayout.X_AXIS);
        subjBox.add(subjLabel);
        subjBox.add(Box.createHorizontalStrut(10));
        subjBox.add(subjectField);
        subjBox.add(Box.createHorizontalGlue());
        
        Box buttonBox = new Box(BoxLayout.X_AXIS);
        buttonBox.add(newTokenCheckBox);
        buttonBox.add(Box.createHorizontalGlue());
        buttonBox.add(dataButton);
        
        Box panel = new Box(BoxLayout.Y_AXIS);
        panel.add(toBox);
        panel.add(Box.createVerticalStrut(10));
        panel.add(subjBox);
        panel.add(Box.createVerticalStrut(10));
        panel.add(scroller);
        panel.add(Box.createVerticalStrut(10));
        panel.add(buttonBox);
        panel.add(Box.createVerticalGlue());
        
        // initialize the components
        if (token != 0) {
	        // A reply starting with ERROR, or one that does not split into exactly three
	        // tab-separated fields, leaves all fields empty.
	        String values = fetchRecord(token);
	        if (!values.startsWith("ERROR")) {
		        String[] fields = values.split("\t");
		        if (fields.length == 3) {
			        // The reply order is subject, body, recipient. The listeners are already
			        // attached, so each setText runs validateField and colours the loaded value.
			        subjectField.setText(fields[0]);
			        bodyArea.setText(fields[1]);
			        recipientField.setText(fields[2]);
		        }
	        }
        } else {
	        // compose a new e-mail
	        newTokenCheckBox.setSelected(true);
	        // With no token there is nothing to update, so the box is checked and locked, which
	        // forces submit to create a new token.
	        newTokenCheckBox.setEnabled(false);
        }
        
        // configure the dialog
        setMessage(panel);
        setMessageType(QUESTION_MESSAGE);
        setOptionType(OK_CANCEL_OPTION);
        setIcon(Toolbox.getIcon("wrenchQuery.jpg"));
    }
    
    /**
     * Only the data button is handled: it inserts at the caret a macro tag for the parameter two
     * ids below this one on the same device. For a source parameter with id 40, a format with at
     * most 2 fraction digits and the name Temp, the tag is _[40, 2] Temp.
     */
    public void actionPerformed(ActionEvent e) {
	    if (e.getSource() == dataButton) {
	    	// look up the parameter whose value the macro tag refers to
	    	Parameter src = parameter.device.getParameter(parameter.id - 2);
	    	String macroTag = "_[" + src.id + ", " + 
	    		src.getFormat().getMaximumFractionDigits() + "] " + src.getName();
	    	
	    	// insert it at the caret
	    	int caretPos = bodyArea.getCaretPosition();
	    	bodyArea.insert(macroTag, caretPos);
	    }
    }
    
    // implementation of DocumentListener
    
    public void changedUpdate(DocumentEvent e) {
        validateField(e.getDocument());
    }
    
    public void insertUpdate(DocumentEvent e) {
        validateField(e.getDocument());
    }
    
    public void removeUpdate(DocumentEvent e) {
        validateField(e.getDocument());
    }
    
    /**
     * Colours only the field whose document changed: white when valid, Palette.ORANGE otherwise,
     * so a 65-character subject turns orange. It never blocks OK; submit repeats the address check
     * and truncates instead.
     */
    private void validateField(Document document) {
    	if (document == recipientField.getDocument()) {
	        // Parse and validate the address as an E-mail
	        boolean valid = true;
	        try {
	            InternetAddress addr = new InternetAddress(recipientField.getText());
	            addr.validate();
	        } catch (AddressException e) {
	            valid = false;
	        }
	        recipientField.setBackground(
	                valid? Color.WHITE : Palette.ORANGE);
    	} else if (document == subjectField.getDocument()) {
    		// Check that the string doesn't exceed length
    		boolean valid = subjectField.getText().length() <= 64;
    		subjectField.setBackground(
                    valid? Color.WHITE : Palette.ORANGE);
    	} else if (document == bodyArea.getDocument()) {
    		// Check that the string doesn't exceed length
    		boolean valid = bodyArea.getText().length() <= 1024;
    		bodyArea.setBackground(
                    valid? Color.WHITE : Palette.ORANGE);
    	}
    }
    
    /**
     * Sends the form and returns the token now stored on the server. Any failure is caught as a
     * Throwable and rethrown unchanged through sneakyThrow, so checked exceptions leave a method
     * that declares none. That covers a bad address, an encoding or network error, or a reply not
     * starting with OK.
     */
    private long submit() {
        try {
    	String operation;
    	if (newTokenCheckBox.isSelected()) {
    		// generate a new notify token
    		token = new SecureRandom().nextLong();
    		operation = "create";
    	} else {
    		operation = "update";
    	}
    	// update the remote e-mail
    	String notifyToken = Long.toString(token);
    	String recipient = recipientField.getText();
    	String subject = subjectField.getText();
    	String body = bodyArea.getText();
    	
    	// validate the input
    	try {
	        InternetAddress addr = new InternetAddress(recipient);
	        addr.validate();
        } catch (AddressException e) {
            throw
                new Exception(Toolbox.getString("ERR_CLOUD_EMAIL_ADDR") + 
                        " (" + e.getMessage() + ")");
        }
        
        // Insure that subj and body don't violate limits
		subject = subject.replace("\t", " ");
        // Tabs become spaces because the constructor splits a query reply on tabs. Truncation
        // enforces the limits validateField shows, so a 70-character subject is cut to its first
        // 64.
        if (subject.length() > 64)
        	subject = subject.substring(0, 64);
        body = body.replace("\t", " ");
        if (body.length() > 1024)
        	body = body.substring(0, 1024);
    	
        // Construct the POST
        StringBuffer posterData = new StringBuffer();
        // Field values are URL-encoded as UTF-8; the operation name and the agent id are appended
        // as they are.
        posterData.append("operation=");
        posterData.append(operation);
        posterData.append("&agent=");
        posterData.append(Capabilities.getSavvyId());
        posterData.append("&token=");
        posterData.append(
                URLEncoder.encode(notifyToken, "UTF-8"));
        posterData.append("&subject=");
        posterData.append(
                URLEncoder.encode(subject, "UTF-8"));
        posterData.append("&body=");
        posterData.append(
                URLEncoder.encode(body, "UTF-8"));
        posterData.append("&to=");
        posterData.append(
                URLEncoder.encode(recipient, "UTF-8"));
        String posterDataStr = posterData.toString();

	    URL url = new URL(
	            "https://notify.example/cloud.php");
	    HttpsURLConnection conn = (HttpsURLConnection)url.openConnection();
	    conn.setUseCaches (false);
	    conn.setDefaultUseCaches (false);
	    conn.setDoInput(true);
	    conn.setDoOutput(true);
	    conn.setRequestMethod("POST");
	    conn.setRequestProperty ( 
	        "Content-Type", "application/x-www-form-urlencoded" );
	    conn.setRequestProperty("Authorization", ECommerce.authHeader());
	    conn.connect();
	    OutputStream out = conn.getOutputStream();
	    out.write(posterDataStr.getBytes());
	    out.flush();
	    out.close();
	    
	    String inStr;
	    InputStream responseIn = null;
	    ByteArrayOutputStream inputBytes = null;
	    byte[]  buffer = new byte[1];
	    // The body runs at most once because of the break: it reads the whole reply one byte at a
	    // time until read returns -1, then closes the stream.
	    while ((responseIn = conn.getInputStream()) != null) {
	        inputBytes = new ByteArrayOutputStream();
	        while (responseIn.read(buffer, 0, 1) != -1)
	            inputBytes.write(buffer, 0, 1);
	        inputBytes.flush();
	        responseIn.close();
	        break;
	    };
	    conn.disconnect();
	    // Anything not starting with OK becomes the exception message, so the server's text
	    // reaches the caller.
	    inStr = new String(inputBytes.toByteArray(), "UTF-8");
	    
	    if (inStr.startsWith("OK"))
	       return token;
	    else
	       throw new Exception(inStr);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }
    
    /**
     * Posts a query for the token with the same agent id and headers as submit and returns the raw
     * UTF-8 reply; the constructor treats a reply starting with ERROR as no record.
     */
    private String fetchRecord(long token) throws IOException {
        StringBuffer posterData = new StringBuffer();
        posterData.append("operation=query");
        posterData.append("&agent=");
        posterData.append(Capabilities.getSavvyId());
        posterData.append("&token=");
        posterData.append(
                URLEncoder.encode(Long.toString(token), "UTF-8"));
        String posterDataStr = posterData.toString();

	    URL url = new URL(
	            "https://notify.example/cloud.php");
	    HttpsURLConnection conn = (HttpsURLConnection)url.openConnection();
	    conn.setUseCaches (false);
	    conn.setDefaultUseCaches (false);
	    conn.setDoInput(true);
	    conn.setDoOutput(true);
	    conn.setRequestMethod("POST");
	    conn.setRequestProperty ( 
	        "Content-Type", "application/x-www-form-urlencoded" );
	    conn.setRequestProperty("Authorization", ECommerce.authHeader());
	    conn.connect();
	    OutputStream out = conn.getOutputStream();
	    out.write(posterDataStr.getBytes());
	    out.flush();
	    out.close();
	    
	    String inStr;
	    InputStream responseIn = null;
	    ByteArrayOutputStream inputBytes = null;
	    byte[]  buffer = new byte[1];
	    while ((responseIn = conn.getInputStream()) != null) {
	        inputBytes = new ByteArrayOutputStream();
	        while (responseIn.read(buffer, 0, 1) != -1)
	            inputBytes.write(buffer, 0, 1);
	        inputBytes.flush();
	        responseIn.close();
	        break;
	    };
	    conn.disconnect();
	    inStr = new String(inputBytes.toByteArray(), "UTF-8");
	    return inStr;
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable is thrown as is; at the
        // call site T is inferred as RuntimeException, so callers need no throws clause.
        throw (T) thrown;
    }
}
