/*
 * Menu action that sets one parameter of a PhantomFirmware by hand. It shows a dialog with two
 * unlabelled text fields, reads the first as an integer id and the second as a double value, and
 * passes both to setParameter when the user confirms.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.PhantomFirmware;

import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class ForceParameterAction extends DMenuItem {

  private PhantomFirmware target;

  public ForceParameterAction(PhantomFirmware target) {
    super("Force Parameter Value");
    setIcon(Toolbox.getIcon("debug.gif"));  
    this.target = target;
  }

  @Override
  void performAction() {
    JTextField idf = new JTextField();
    JTextField valf = new JTextField();
    // Field order matters: idf is shown first and holds the id, and valf holds the value.
    Object[] message = new Object[] {idf, valf};
    int answer = JOptionPane.showOptionDialog(null, message, "Force Parameter", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, Toolbox
        .getIcon("wrenchQuery.jpg"), null, null);
    if (answer == JOptionPane.OK_OPTION) {
      // If either field holds text that is not a number, including empty text, parseInt or
      // parseDouble throws NumberFormatException before setParameter is reached.
      int id = Integer.parseInt(idf.getText());
      double value = Double.parseDouble(valf.getText());
      target.setParameter(id, value);
    }
    
  }
}
