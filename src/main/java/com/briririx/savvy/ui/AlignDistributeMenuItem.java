/*
 * Menu item that asks how to align or distribute the selected entries around a picked interactor,
 * then applies the choice. The constructor enables it only when the device allows user data
 * changes and SelectionManager says the pick can be aligned. performAction builds a dialog with
 * two radio groups, one per axis, and a snap checkbox whose starting state comes from the
 * preferences. On OK it turns each group's choice into a numeric code and has
 * SelectionManager.alignEntries move the entries in the owner's current view. It then commits the
 * device's user data and stores the snap choice for next time.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.UserData;
import com.briririx.savvy.connections.Interactor;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;

/**
 * Open a dialog to align or distribute selected fb's
 */
public class AlignDistributeMenuItem extends DMenuItem
{
    /** The leader fb */
    private Interactor target;
    
    /** The frame that owns this */
    private AbstractFrame owner;

    public AlignDistributeMenuItem(Interactor picked, AbstractFrame theOwner,
									boolean devCanSetUserData)
    {
        super(Toolbox.getString("MENU_ALIGN_OR_DISTRIBUTE"));
        target = picked;
        owner = theOwner;
        // Both conditions must hold: user data may be set, and SelectionManager accepts this pick
        // as something that can be aligned.
        setEnabled(devCanSetUserData && SelectionManager.canAlignEntries(picked));
    }

	@Override
	 void performAction() 
	 {
		//  Assemble a dialog with options
		 ButtonGroup hgroup = new ButtonGroup();
		 JRadioButton hnc = new JRadioButton(Toolbox.getString("NO_CHANGE"));
		 hgroup.add(hnc);
		 JRadioButton left = new JRadioButton(Toolbox.getString("ALIGN_LEFT"));
		 hgroup.add(left);
		 JRadioButton hcenter = new JRadioButton(Toolbox.getString("ALIGN_CENTER"));
		 hgroup.add(hcenter);
		 JRadioButton right = new JRadioButton(Toolbox.getString("ALIGN_RIGHT"));
		 hgroup.add(right);
		 JRadioButton dist = new JRadioButton(Toolbox.getString("DISTRIBUTE"));
		 hgroup.add(dist);
		 // Each group starts on its no-change button, so an axis the user does not touch gives a
		 // code of 0 below.
		 hnc.setSelected(true);
		// The checkbox starts from the saved "align-distribute-snap" preference, or checked if
		// none has been saved.
		final JCheckBox snap = new JCheckBox(Toolbox.getString("SNAP_TO_GRID"), 
				Toolbox.prefs.getBoolean("align-distribute-snap", true));
		ButtonGroup vgroup = new ButtonGroup();
		 JRadioButton vnc = new JRadioButton(Toolbox.getString("NO_CHANGE"));
		 vgroup.add(vnc);
		 JRadioButton top = new JRadioButton(Toolbox.getString("ALIGN_TOP"));
		 vgroup.add(top);
		 JRadioButton vcenter = new JRadioButton(Toolbox.getString("ALIGN_CENTER"));
		 vgroup.add(vcenter);
		 JRadioButton bottom = new JRadioButton(Toolbox.getString("ALIGN_BOTTOM"));
		 vgroup.add(bottom);
		 JRadioButton vdist = new JRadioButton(Toolbox.getString("DISTRIBUTE"));
		 vgroup.add(vdist);
		 vnc.setSelected(true);
		// Lay it out
		Box hcol = new Box(BoxLayout.Y_AXIS);
		hcol.add(hnc);
		hcol.add(Box.createVerticalStrut(5));
		hcol.add(left);
		hcol.add(Box.createVerticalStrut(5));
		hcol.add(hcenter);
		hcol.add(Box.createVerticalStrut(5));
		hcol.add(right);
		hcol.add(Box.createVerticalStrut(5));
		hcol.add(dist);
        hcol.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder(Toolbox.getString("HORIZONTAL")), 
				BorderFactory.createEmptyBorder(5, 5, 5, 5)));
		Box vcol = new Box(BoxLayout.Y_AXIS);
		vcol.add(vnc);
		vcol.add(Box.createVerticalStrut(5));
		vcol.add(top);
		vcol.add(Box.createVerticalStrut(5));
		vcol.add(vcenter);
		vcol.add(Box.createVerticalStrut(5));
		vcol.add(bottom);
		vcol.add(Box.createVerticalStrut(5));
		vcol.add(vdist);
        vcol.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder(Toolbox.getString("VERTICAL")), 
				BorderFactory.createEmptyBorder(5, 5, 5, 5)));
        Box cols = new Box(BoxLayout.X_AXIS);
        cols.add(hcol);
        cols.add(Box.createHorizontalStrut(5));
        cols.add(vcol);
        Box mainContent= new Box(BoxLayout.X_AXIS);
        mainContent.add(snap);
        // The glue takes up the spare width, which keeps the snap checkbox at the left edge under
        // the columns.
        mainContent.add(Box.createHorizontalGlue());
		Box content = new Box(BoxLayout.Y_AXIS);
        content.add(cols);
        content.add(Box.createVerticalStrut(5));
        content.add(mainContent);
        // Passing null options gives the standard OK and Cancel buttons, and owner is the dialog's
        // parent.
        int confirm = JOptionPane.showOptionDialog(owner, content,
				Toolbox.getString("ALIGN_OR_DISTRIBUTE"),    
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE,
				Toolbox.getIcon("wrenchQuery.jpg"), null, null);
		// OK_OPTION and YES_OPTION are both 0, so this is the OK button; Cancel or closing the
		// dialog changes nothing.
		if (confirm == JOptionPane.YES_OPTION) {
			// Alignment codes passed to SelectionManager.alignEntries
			int horizontal = 0;
			// A ButtonGroup holds one selection, so at most one addition runs per axis. For
			// example, Right plus Top gives horizontal 33 and vertical 1, and No change gives 0.
			if (left.isSelected())
				horizontal += 1;
			if (hcenter.isSelected())
				horizontal += 17;
			if (right.isSelected())
				horizontal += 33;
			if (dist.isSelected())
				horizontal += 2;
			int vertical = 0;
			if (top.isSelected())
				vertical += 1;
			if (vcenter.isSelected())
				vertical += 17;
			if (bottom.isSelected())
				vertical += 33;
			if (vdist.isSelected())
				vertical += 2;
			UserData userData;
			// The user data of the picked interactor's device is what alignEntries edits and what
			// gets committed afterwards.
			userData = target.getDevice().getUserData();
			SelectionManager.alignEntries(owner.getCurrentView(), target,
					userData, horizontal, vertical, snap.isSelected());
			// The commit comes after the alignment so that every entry moved by alignEntries is
			// saved together.
			userData.commit();
			// The snap preference is saved only when the user confirms; cancelling keeps the
			// earlier value.
			Toolbox.prefs.putBoolean("align-distribute-snap", snap.isSelected());
			}
    }

}
