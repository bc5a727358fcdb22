/*
 * Provides a single, eagerly built coupon window whose static methods all act on that one
 * instance. The user pastes coupon text and adds it, applies the stored coupons, or opens a help
 * page. The list panel is rebuilt whenever the frame is told to rebuild or receives model event
 * codes 4, 5 or 6. Window position and coupon data go to the preferences in saveState, and the
 * constructor reads the position back.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.AuthHeader;
import com.briririx.savvy.BrowserLauncher;
import com.briririx.savvy.model.ConnectionListener;
import com.briririx.savvy.model.EventType;
import com.briririx.savvy.model.ModelEvent;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public class CouponManagerFrame extends JFrame implements ConnectionListener, ActionListener
{
/**
 * Built when the class is first loaded, so any static call constructs the whole frame.
 */
private static CouponManagerFrame instance = new CouponManagerFrame();

/**
 * Blocks the caller until the task has run on the event thread; failures are only logged.
 */
public static void showSafely()
{	try
	{	SwingUtilities.invokeAndWait(new EventThreadTask());
	}
	catch(Exception e)
	{	Toolbox.logException(e);
	}
}

public static void saveState()
{	instance.savePosition();
	Toolbox.prefs.putByteArray("CouponManager-contents", AuthHeader.getCouponData());
}

public static void display()
{	instance.setVisible(true);
}

public static void refreshCoupons()
{	instance.rebuildCouponList();
}

private JTextArea		couponTextArea;
private JScrollPane		couponTextScroll;
private JButton			addButton;
private	CouponListPanel	couponList;
private JScrollPane		couponListScroll;
private JTextArea		warningText;
private JButton			applyButton;
private JButton			infoButton;

private CouponManagerFrame()
{	super(Toolbox.getString("TITLE_COUPON_MANAGER"));
	
	// Defaults of 50 and 80 are used when no position has been saved yet.
	int x = Toolbox.prefs.getInt("CouponManager-x", 50);
	int y = Toolbox.prefs.getInt("CouponManager-y", 80);
	setLocation(x,y);

	// fixed size -- ignore prefs
	setSize(720, 380);
	// Runs after setSize so the on-screen check uses the real window size.
	WindowManager.ensureOnScreen(this);
	setResizable(false);
	setBackground(Theme.panelBackground);
	setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	Toolbox.setWindowIcon(this);
	
	// Registration is deferred to a later turn of the event thread, not done inside the
	// constructor.
	SwingUtilities.invokeLater(new FrameRegistrationTask(this));
	
	infoButton = new JButton(Toolbox.getIcon("info.png"));
	infoButton.setPressedIcon(Toolbox.getIcon("infoPressed.png"));
	infoButton.setToolTipText(Toolbox.getString("TOOLTIP_INFO_PAGE"));
	infoButton.setBorderPainted(false);
	infoButton.setContentAreaFilled(false);
	infoButton.setActionCommand("info");
	infoButton.addActionListener(this);
	
	couponTextArea = new JTextArea();
	couponTextArea.setLineWrap(true);
	couponTextArea.setWrapStyleWord(true);
	couponTextScroll = new JScrollPane(couponTextArea);
	addButton = new JButton(Toolbox.getString("BUTTON_ADD"));
	addButton.setActionCommand("add");
	addButton.addActionListener(this);
	
	couponList = new CouponListPanel(this);
	couponListScroll = new JScrollPane(couponList);
	warningText = new JTextArea(Toolbox.getString("WARNING_COUPON_APPLY"));
	warningText.setLineWrap(true);
	warningText.setWrapStyleWord(true);
	warningText.setEditable(false);
	warningText.setBorder(new PanelBorder());
	
	applyButton = new JButton(Toolbox.getString("BUTTON_APPLY"));
	applyButton.setActionCommand("apply");
	applyButton.addActionListener(this);
	
	JPanel c = (JPanel) getContentPane();
	// With no layout manager, every child needs explicit bounds; the list viewport matches the
	// list panel's fixed preferred size of 700 by 180.
	c.setLayout(null);
	
	infoButton.setBounds(668, 10, 32, 32);
	c.add(infoButton);
	
	couponTextScroll.setBounds(10, 10, 610, 90);
	addButton.setBounds(630, 72, 80, 28);
	c.add(couponTextScroll);
	c.add(addButton);
	couponListScroll.setBounds(10, 110, 700, 180);
	c.add(couponListScroll);
	warningText.setBounds(10, 300, 610, 40);
	c.add(warningText);
	applyButton.setBounds(630, 312, 80, 28);
	c.add(applyButton);
}

public void rebuildCouponList()
{	couponList.rebuildItems();
	// The panel replaces its children, so it must be laid out again to show them.
	couponList.revalidate();
}

public void savePosition()
{	Toolbox.prefs.putInt("CouponManager-x", instance.getX());
	Toolbox.prefs.putInt("CouponManager-y", instance.getY());
}

public void actionPerformed(ActionEvent e)
{	String cmd = e.getActionCommand();
	// The text is cleared only if adding succeeds, so rejected input stays in the area.
	if (cmd.equals("add"))
	{	try
		{	AuthHeader.addCoupon(couponTextArea.getText());
			couponTextArea.setText("");
		}
		catch(Exception ex)
		{	Toolbox.handleException(ex, this);
		}
	}
	else if (cmd.equals("apply"))
	{	instance.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		AuthHeader.applyCoupons();
		// The wait cursor covers the whole applyCoupons call on this thread.
		instance.setCursor(Cursor.getDefaultCursor());
	}
	else if (cmd.equals("info"))
	{	try
		{	BrowserLauncher.openPage("start_savvy#upgrades");
		}
		catch(Exception ex)
		{	Toolbox.handleException(ex, this);
		}
	}
	else throw new RuntimeException("unexpected action command "+cmd);
}

@Override
public EventType getEventType()
{	return ModelEvent.EVENT_TYPE;
}

@Override
public boolean handleEvent(ModelEvent e)
{	switch(e.getCode())
	{case 4:
	 case 5:
	 case 6:
		rebuildCouponList();
		return true;
	}
	// Other codes are left for other listeners.
	return false;
}
}
