/*
 * Modal picker, opened from the recipe editor, that lists the exportable parameters of the edited
 * parameter's device, computed against the model's usedParameters, and lets the user select
 * several at once. The constructor builds, sizes, centers and shows the dialog; because it is
 * modal, setVisible blocks until dispose, so the caller's constructor call returns only after the
 * user has finished. OK hands every non-null selection to the editor's model together with its
 * table; Cancel or closing the window changes nothing.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Parameter;
import com.briririx.savvy.model.ParameterList;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

class AddParametersDialog extends JDialog implements ActionListener {
  private JList parameterList;
  private JButton cancelButton, okButton;

  final RecipeEditorDialog editor;

  AddParametersDialog(RecipeEditorDialog editor, Dialog dialog) {
    // Modal on the parent dialog, so the editor's refreshButtons call after construction already
    // sees the added parameters.
    super(dialog, true);
    this.editor = editor;

    setTitle(Toolbox.getString("TITLE_ADD_PARAMETERS"));
    setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    setBackground(ViewUtils.BG_DEFAULT_5);

    ParameterList model = editor.parameter.device.getParameterMap().getExportableParameters(editor.model.usedParameters);
    parameterList = new JList(model);
    // Multiple interval selection lets Ctrl and Shift clicks pick scattered parameters in one
    // pass.
    parameterList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    parameterList.setCellRenderer(new ParameterCellRenderer());
    JScrollPane scrollPane = new JScrollPane(parameterList);

    cancelButton = new JButton(Toolbox.getString("BUTTON_CANCEL"));
    cancelButton.addActionListener(this);
    okButton = new JButton(Toolbox.getString("BUTTON_OK"));
    okButton.addActionListener(this);
    // Default button, so Enter confirms the selection.
    getRootPane().setDefaultButton(okButton);

    Box buttonBox = new Box(BoxLayout.X_AXIS);
    buttonBox.add(Box.createHorizontalGlue());
    buttonBox.add(cancelButton);
    buttonBox.add(Box.createRigidArea(new Dimension(10, 0)));
    buttonBox.add(okButton);
    buttonBox.setBorder(BorderFactory.createEmptyBorder(10,10,5,5));

    Box dialogBox = new Box(BoxLayout.Y_AXIS);
    dialogBox.add(scrollPane);
    dialogBox.add(Box.createRigidArea(new Dimension(0, 10)));
    dialogBox.add(buttonBox);
    dialogBox.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
    add(dialogBox);

    setMinimumSize(RecipeEditorDialog.parameterDialogSize);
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
      // add the new parameters to the data model
      Object selected[] = parameterList.getSelectedValuesList().toArray();
      // Selections are added in list order, one addParameter call each, before the dialog closes.
      for (int i=0; i < selected.length; i++) {
        Parameter p = (Parameter) selected[i];
        if (p != null)
          editor.model.addParameter(p, editor.table);
      }
      dispose();
    }
  }

}
