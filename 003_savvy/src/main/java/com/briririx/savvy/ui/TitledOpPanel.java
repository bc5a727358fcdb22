package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * Horizontal row for one startup entry with a title label and a delete button. Subclasses write
 * their entry through encode.
 */
abstract class TitledOpPanel extends Box implements ActionListener
{
  protected JLabel label;
  protected JButton deleteButton;

  TitledOpPanel(String labelText)
  {
    super(BoxLayout.X_AXIS);
    setBorder(BorderFactory.createEtchedBorder());
    label = new JLabel(labelText);
    label.setSize(200, label.getWidth());
    deleteButton = new JButton();
    deleteButton.addActionListener(this);
    deleteButton.setMargin(ViewUtils.NO_INSETS);
    deleteButton.setIcon(Toolbox.getIcon("canMaster/Delete.gif"));
  }

  // A wide maximum with the preferred height lets the row stretch across a vertical box without
  // growing taller; the height is taken when laid out, after the subclass has added its contents.
  public Dimension getMaximumSize()
  {
    return new Dimension(4000, getPreferredSize().height);
  }

  public abstract int encode(byte[] objectData, int offset);

  public void actionPerformed(final ActionEvent e)
  {
    // Assumes the panel sits inside a StartupListPanel; otherwise editor is null and the call
    // below throws.
    StartupListPanel editor = (StartupListPanel)SwingUtilities
      .getAncestorOfClass(StartupListPanel.class, this);
    editor.removeEntry(this);
  }
}
