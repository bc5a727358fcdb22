package com.briririx.savvy.ui;

import com.briririx.savvy.AboutInfo;
import com.briririx.savvy.Toolbox;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

public class AboutDialog
    extends JDialog
    implements ActionListener
{
	/**
	 * Clicking this borderless icon closes the about box and then opens a separate credits message
	 * dialog.
	 */
	private JButton iconButton;
	private JButton okButton;
	
	public AboutDialog()
	{
		super();
		
		setModal(true);
		setTitle(Toolbox.getString("ABOUT_TITLE"));
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		
		iconButton = new JButton();
		iconButton.setIcon(Toolbox.getIcon("wrenchSavvy.gif"));
		iconButton.setBorderPainted(false);
		iconButton.setContentAreaFilled(false);
		iconButton.setFocusPainted(false);
		iconButton.setMargin(UiTheme.buttonMargin);
		iconButton.addActionListener(this);
		// The 30-pixel empty border replaces the button's usual border and pads the icon away from
		// the dialog edges.
		iconButton.setBorder(BorderFactory.createEmptyBorder(30, 30, 30, 30));
		
		JLabel versioninfo = new JLabel(Toolbox.getString("ABOUT_VERSION") +
			Toolbox.getVersionInfo().version +
			Toolbox.getString("ABOUT_BUILD") +
			Toolbox.getVersionInfo().getBuild());
		
		JLabel copyrightstmt = new JLabel(Toolbox.getVersionInfo().copyright);
		
		JLabel databaseIDlabel = new JLabel("ID:");
		// The database ID is shown in upper-case hexadecimal in a non-editable field, so it can be
		// selected but not changed; for example 48879 shows as BEEF, and a negative ID such as -1
		// shows as its 32-bit two's complement FFFFFFFF.
		JTextField i = new JTextField(Integer.toHexString(AboutInfo.getDatabaseId()).toUpperCase(), 10);
		i.setEditable(false);
		
		JPanel licenseArea = new JPanel();
		licenseArea.add(AboutInfo.getLicenseComponent());
		licenseArea.setBorder(BorderFactory.createEmptyBorder(20, 10, 10, 10));
		
		JCheckBox cb;
		
		cb = new JCheckBox("Signal Flow Diagram", AboutInfo.hasSignalFlowDiagram());
		// The checkbox only reports whether the feature is present; disabling it stops the user
		// from toggling it.
		cb.setEnabled(false);
		
		okButton = new JButton(Toolbox.getString("BUTTON_OK"));
		okButton.addActionListener(this);
		okButton.addAncestorListener(new AncestorFocusListener());
		
		// Making OK the root pane's default button lets the Enter key close the dialog.
		getRootPane().setDefaultButton(okButton);
		
		// Glue on both sides of the label centres it horizontally in its row.
		Box versionbox = new Box(BoxLayout.X_AXIS);
		versionbox.add(Box.createHorizontalGlue());
		versionbox.add(versioninfo);
		versionbox.add(Box.createHorizontalGlue());
		
		Box copyrightbox = new Box(BoxLayout.X_AXIS);
		copyrightbox.add(Box.createHorizontalGlue());
		copyrightbox.add(copyrightstmt);
		copyrightbox.add(Box.createHorizontalGlue());
		
		Box b;
		
		b = new Box(BoxLayout.X_AXIS);
		b.add(Box.createHorizontalGlue());
		b.add(databaseIDlabel);
		b.add(Box.createHorizontalStrut(5));
		b.add(i);
		b.add(Box.createHorizontalGlue());
		
		JPanel dbidpanel = new JPanel();
		dbidpanel.add(b);
		
		Box editionbox = new Box(BoxLayout.X_AXIS);
		editionbox.add(cb);
		editionbox.add(Box.createHorizontalGlue());
		
		// Vertical glue at the top and bottom keeps the block centred when the dialog is taller
		// than its content, while the struts fix the gaps between rows.
		Box centerbox = new Box(BoxLayout.Y_AXIS);
		centerbox.add(Box.createVerticalGlue());
		centerbox.add(Box.createVerticalStrut(10));
		centerbox.add(versionbox);
		centerbox.add(Box.createVerticalStrut(5));
		centerbox.add(copyrightbox);
		centerbox.add(Box.createVerticalStrut(5));
		centerbox.add(dbidpanel);
		centerbox.add(Box.createVerticalStrut(5));
		centerbox.add(Toolbox.createInfoComponent());
		centerbox.add(Box.createVerticalStrut(5));
		centerbox.add(editionbox);
		centerbox.add(Box.createVerticalGlue());
		
		
		Box bottombox = new Box(BoxLayout.X_AXIS);
		bottombox.add(Box.createHorizontalGlue());
		bottombox.add(okButton);
		bottombox.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		
		Container content = getContentPane();
		content.setLayout(new BorderLayout());
		content.add(iconButton, BorderLayout.WEST);
		content.add(centerbox, BorderLayout.CENTER);
		content.add(licenseArea, BorderLayout.EAST);
		content.add(bottombox, BorderLayout.SOUTH);
		
		// pack must run after every component has been added so that the size fits them; centring
		// and making the dialog visible come last.
		pack();
		setLocationRelativeTo(null);
		setVisible(true);
	}
	
	
	/* ===================================================
	 * 
	 *  Event Handling
	 * 
	 * =================================================== */
	
	@Override
	public void actionPerformed(ActionEvent e)
	{
		Object src = e.getSource();
		if (src == iconButton)
		{
			// Disposing first closes the about box before the message dialog appears.
			dispose();
			JOptionPane.showMessageDialog (null, new Object [] {"created by", "Jane Doe"}, "About drive.web", JOptionPane.INFORMATION_MESSAGE, 
					Toolbox.getIcon("creator-180.png"));
		}
		else if (src == okButton)
		{
			dispose();
		}
	}
}
