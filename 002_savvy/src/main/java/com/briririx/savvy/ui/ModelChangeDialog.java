/*
 * Shows a modal dialog for choosing a new model for a device. The selector comes from the device's
 * type and starts on the current model. Because the dialog is modal, the constructor blocks at
 * setVisible until OK or Cancel disposes it. OK starts a background thread running
 * ModelChangeTask, which reads this dialog's selector and device fields.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.InvocationTargetException;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.WindowConstants;

public class ModelChangeDialog extends JDialog 
implements ActionListener {

    public ModelChangeDialog(Frame parent, Device device) 
	throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException
	{
	// With modal set to true, the setVisible call at the end of the constructor does not return
	// until the dialog is disposed.
	super(parent,true);
	this.device=device;
	
	setResizable(false);
	setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
	setTitle(Toolbox.getString("DIALOG_CHANGE_MODEL"));

	// Any reflective exception from building the selector propagates out of the constructor before
	// the dialog is shown.
	selector=device.getType().createModelSelector(this);
	selector.setSelectedModel(device.getModel());

	cancelButton=new JButton(Toolbox.getString("BUTTON_CANCEL"));
	cancelButton.setActionCommand("cancel");
	cancelButton.addActionListener(this);
	okButton=new JButton(Toolbox.getString("BUTTON_OK"));
	okButton.setActionCommand("ok");
	okButton.addActionListener(this);
	// Pressing Enter anywhere in the dialog triggers OK.
	getRootPane().setDefaultButton(okButton);

	Box buttonBox=new Box(BoxLayout.X_AXIS);
	buttonBox.add(Box.createHorizontalGlue());
	buttonBox.add(cancelButton);
	buttonBox.add(Box.createHorizontalStrut(5));
	buttonBox.add(okButton);
	buttonBox.add(Box.createHorizontalStrut(5));
        
        // layout dialog
        Container pane=getContentPane();
        pane.setLayout(new GridBagLayout());
        GridBagConstraints c=new GridBagConstraints();
        c.fill=GridBagConstraints.HORIZONTAL;
        c.insets=new Insets(20,10,10,10);
	c.anchor=GridBagConstraints.CENTER;
        c.gridx=0;
        c.gridy=0;
        pane.add(selector,c);

	c.gridy=1;
	c.insets=new Insets(2,2,10,2);
	c.anchor=GridBagConstraints.SOUTHEAST;
	pane.add(buttonBox,c);

	packAndCenter();

	Rectangle centeringBounds=
	    GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
	// The location is computed for a fixed 800 by 400 box, not the packed size. Example: an
	// available width of 1920 gives x=560, while a width of 700 gives -50, which is clamped to 10.
	int w=800;
	int h=400;

	int x=(centeringBounds.width-w)/2;
	if (x<10) {
	    x=10;
	}
	int y=(centeringBounds.height-h)/2;
	if (y<20) {
	    y=20;
	}
	// The offsets are relative to the usable screen area, so the origin of the bounds is added
	// back.
	setLocation(centeringBounds.x+x, centeringBounds.y+y);

	setVisible(true);
    }

    private void packAndCenter() {
	getContentPane().invalidate();
	pack();
	WindowManager.keepOnScreen(this);
    }

    public void actionPerformed (ActionEvent e) {
	String cmd=e.getActionCommand();
	if (cmd.equals("ok")) {
	    // return from modal dialog
	    dispose();

	    // The dialog is disposed first so the modal call returns. The model change then runs off
	    // the event thread, under the name modelChanger.
	    ModelChangeTask changer=new ModelChangeTask(this);
	    Thread thread=new Thread(changer);
	    thread.setName("modelChanger");
	    thread.start();
	} else if (cmd.equals("cancel")) {
	    dispose();
	} else {
	    // Only the two commands set above are expected, so any other command is rejected.
	    throw new RuntimeException ("unexpected action command " + cmd);
	}
    }

    final ModelSelector selector;
    final Device device;
    private JButton okButton,cancelButton;

}
