/*
 * Modal dialog that asks for a new recipe's number and name. The number comes from a read-only
 * spinner over editor.model.availableRecipeNumbers(), so only listed values can be chosen; the
 * name is free text. As with the parameter picker, the constructor blocks in setVisible until the
 * dialog is disposed. OK passes the chosen number, the name and the editor's table to the model's
 * addRecipe before closing.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JSpinner.DefaultEditor;
import javax.swing.JTextField;
import javax.swing.SpinnerListModel;

class AddRecipeDialog extends JDialog implements ActionListener {
  private SpinnerListModel spinnerModel;
  private JTextField nameField;
  private JButton cancelButton, okButton;

  final RecipeEditorDialog editor;

  AddRecipeDialog(RecipeEditorDialog editor, Dialog dialog) {
    super(dialog, true);
    this.editor = editor;
    setTitle(Toolbox.getString("TITLE_ADD_RECIPE"));
    setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    setBackground(ViewUtils.BG_DEFAULT_5);

    JLabel numberLabel = new JLabel(Toolbox.getString("LABEL_RECIPE_NUMBER"));

    // SpinnerListModel rejects an empty list with IllegalArgumentException, so this needs at least
    // one available number.
    spinnerModel = new SpinnerListModel(editor.model.availableRecipeNumbers());
    JSpinner spinner = new JSpinner(spinnerModel);
    spinner.setMaximumSize(RecipeEditorDialog.smallFieldSize);
    spinner.setPreferredSize(RecipeEditorDialog.smallFieldSize);
    // Setting minimum, preferred and maximum to one size keeps BoxLayout from stretching the
    // spinner across the row; the next line makes its text editor non-editable, so the arrows are
    // the only way to change the value.
    spinner.setMinimumSize(RecipeEditorDialog.smallFieldSize);
    ((DefaultEditor)spinner.getEditor()).getTextField().setEditable(false);

    JLabel nameLabel = new JLabel(Toolbox.getString("LABEL_RECIPE_NAME"));
    nameField = new JTextField();
    nameField.setMaximumSize(RecipeEditorDialog.nameFieldSize);
    nameField.setPreferredSize(RecipeEditorDialog.nameFieldSize);
    // Same fixed sizing for the name field.
    nameField.setMinimumSize(RecipeEditorDialog.nameFieldSize);

    cancelButton = new JButton(Toolbox.getString("BUTTON_CANCEL"));
    cancelButton.addActionListener(this);
    okButton = new JButton(Toolbox.getString("BUTTON_OK"));
    okButton.addActionListener(this);
    getRootPane().setDefaultButton(okButton);

    Box numberBox = new Box(BoxLayout.X_AXIS);
    numberBox.add(numberLabel);
    numberBox.add(Box.createRigidArea(new Dimension(10, 0)));
    numberBox.add(spinner);
    // Glue after each field pushes label and field to the left edge.
    numberBox.add(Box.createHorizontalGlue());

    Box nameBox = new Box(BoxLayout.X_AXIS);
    nameBox.add(nameLabel);
    nameBox.add(Box.createRigidArea(new Dimension(10, 0)));
    nameBox.add(nameField);
    nameBox.add(Box.createHorizontalGlue());

    Box buttonBox = new Box(BoxLayout.X_AXIS);
    buttonBox.add(Box.createHorizontalGlue());
    buttonBox.add(cancelButton);
    buttonBox.add(Box.createRigidArea(new Dimension(10, 0)));
    buttonBox.add(okButton);
    buttonBox.setBorder(BorderFactory.createEmptyBorder(10,10,5,5));

    Box dialogBox = new Box(BoxLayout.Y_AXIS);
    dialogBox.add(numberBox);
    dialogBox.add(nameBox);
    dialogBox.add(Box.createRigidArea(new Dimension(0, 10)));
    dialogBox.add(buttonBox);
    dialogBox.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
    add(dialogBox);

    pack();
    ViewUtils.centerOn(this, dialog);
    setVisible(true);
  }
  // ************************************************************************
  // * Button handler                                                       *
  // ************************************************************************
  public void actionPerformed(ActionEvent e) {
    Object source = e.getSource();

    if (source == cancelButton) { 
      dispose();
    } else if (source == okButton) {
      // The spinner's list elements must be Integer, otherwise this cast throws
      // ClassCastException.
      int number = ((Integer) spinnerModel.getValue()).intValue();
      // The name is passed as typed, so an empty field gives an empty name.
      editor.model.addRecipe(number, nameField.getText(), editor.table);
      dispose();
    }
  }

}
