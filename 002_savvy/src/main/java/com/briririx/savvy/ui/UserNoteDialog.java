/*
 * Builds and shows a modal OK/Cancel dialog for a note's font family, size, bold and italic flags,
 * color, text and optional panel link, all inside the constructor, which blocks until the dialog
 * closes. A null note is replaced by one built from the saved preference defaults, which seeds the
 * controls; on OK a new note is added for the folder, or else the existing note is updated. After
 * either change the user data is marked modified and a DeviceEvent with code 8 is fired. The reset
 * button and the link checkbox reach actionPerformed, which reads the same controls through the
 * small getter methods.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.DeviceEvent;
import com.briririx.savvy.model.UserGraphicPoint;
import com.briririx.savvy.model.PanelData;
import com.briririx.savvy.model.PanelLinkItem;
import com.briririx.savvy.model.UserData;
import com.briririx.savvy.model.UserNote;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;

public class UserNoteDialog implements ActionListener {
  private static final Font defaultFont = new Font("sansserif", Font.PLAIN, 16);

  private JButton resetButton;
  private JComboBox fontNameCombo;
  private SpinnerModel sizeModel;
  private JCheckBox boldBox;
  private JCheckBox italicBox;
  private JComboBox colorCombo;

  private JCheckBox panelLinkBox;
  private JComboBox panelCombo;

  public UserNoteDialog(Component parent, UserData userData, UserNote note, UserGraphicPoint folder) {
    // isNew is taken before note is reassigned, because later steps must still know whether to add
    // or update.
    boolean isNew = note == null;
    if (isNew) {
      // The panel number -1 means no link, the same value the OK branch uses when the link box is
      // unchecked.
      note = userData.createNote(folder, "",
                          new Font(Toolbox.prefs.get("usernote-fontname", "sansserif"),
                                   Toolbox.prefs.getInt("usernote-fontface", Font.PLAIN),
                                   Toolbox.prefs.getInt("usernote-fontsize", 16)),
                          ColorChoice.fromRgb(Toolbox.prefs.getInt("usernote-fontcolor", ColorChoice.DEFAULT_COLOR.rgb)),
                          -1);
    }

    resetButton = new JButton(Toolbox.getString("LABEL_SET_DEFAULT"));
    resetButton.addActionListener(this);

    Font font = note.getFont();
    String fontName = font.getName();
    fontNameCombo =
        new JComboBox(new String[]{
          Toolbox.getString("SANSSERIF"),
          Toolbox.getString("SERIF"),
          Toolbox.getString("MONOSPACED")
        });
    // This name-to-index mapping must match getFontName, or reopening a note would show a
    // different family.
    if (fontName.equals("serif")) {
      fontNameCombo.setSelectedIndex(1);
    }
    else if (fontName.equals("monospaced")) {
      fontNameCombo.setSelectedIndex(2);
    }
    else { // Whatever it is, default to sansserif
      fontNameCombo.setSelectedIndex(0);
    }
    // The spinner allows sizes from 1 to 256 in steps of 1, starting from the note's current size.
    sizeModel = new SpinnerNumberModel(font.getSize(), 1, 256, 1);
    JSpinner sizeCombo = new JSpinner(sizeModel);

    boldBox = new JCheckBox(Toolbox.getString("BOLD"), font.isBold());
    italicBox = new JCheckBox(Toolbox.getString("ITALIC"), font.isItalic());

    colorCombo = new JComboBox(ColorChoice.ALL);
    // Selection depends on the note's color comparing equal to one of the entries in
    // ColorChoice.ALL.
    colorCombo.setSelectedItem(note.getColor());

    JTextField noteText = new JTextField();
    noteText.setText(note.getText());

    panelLinkBox = new JCheckBox(Toolbox.getString("PANEL_LINK"), note.hasPanelLink());
    panelLinkBox.addActionListener(this);
    panelCombo = new JComboBox(PanelData.toItems(userData.getOwner().getPanelList().getNames()));
    if (note.hasPanelLink()) {
      // A probe item that carries only the panel number and a null name is passed, so the
      // selection depends on how PanelLinkItem compares items.
      panelCombo.setSelectedItem(new PanelLinkItem(note.getPanelNumber(), null));
    }
    // The combo is enabled only while the link box is ticked, and actionPerformed keeps the two in
    // step.
    panelCombo.setEnabled(panelLinkBox.isSelected());

    // Create labeled boxes
    Box styleBox = new Box(BoxLayout.X_AXIS);
    styleBox.add(fontNameCombo);
    styleBox.add(Box.createHorizontalStrut(10));
    styleBox.add(sizeCombo);
    styleBox.add(Box.createHorizontalStrut(10));
    styleBox.add(colorCombo);
    styleBox.add(Box.createHorizontalGlue());

    Box styleBox2 = new Box(BoxLayout.X_AXIS);
    styleBox2.add(boldBox);
    styleBox2.add(Box.createHorizontalStrut(10));
    styleBox2.add(italicBox);
    styleBox2.add(Box.createHorizontalGlue());
    styleBox2.add(resetButton);

    Box styleBox3 = new Box(BoxLayout.Y_AXIS);
    styleBox3.add(styleBox);
    styleBox3.add(Box.createVerticalStrut(10));
    styleBox3.add(styleBox2);
    styleBox3.setBorder(BorderFactory.createCompoundBorder(
        BorderFactory.createTitledBorder(Toolbox.getString("LABEL_STYLE")),
        BorderFactory.createEmptyBorder(5, 5, 5, 5)));

    Box textBox = new Box(BoxLayout.X_AXIS);
    textBox.add(noteText);
    textBox.setBorder(BorderFactory.createCompoundBorder(
        BorderFactory.createTitledBorder(Toolbox.getString("LABEL_TEXT")),
        BorderFactory.createEmptyBorder(5, 5, 5, 5)));

    Box panelBox = new Box(BoxLayout.X_AXIS);
    panelBox.add(panelLinkBox);
    panelBox.add(Box.createHorizontalStrut(10));
    panelBox.add(panelCombo);
    panelBox.add(Box.createHorizontalGlue());
    panelBox.setBorder(BorderFactory.createCompoundBorder(
        BorderFactory.createTitledBorder(Toolbox.getString("LABEL_PANEL_LINK")),
        BorderFactory.createEmptyBorder(5, 5, 5, 5)));

    // Put input boxes together
    Box contentBox = new Box(BoxLayout.Y_AXIS);
    contentBox.add(styleBox3);
    contentBox.add(Box.createVerticalStrut(10));
    contentBox.add(textBox);
    contentBox.add(Box.createVerticalStrut(10));
    contentBox.add(panelBox);
    contentBox.add(Box.createVerticalGlue());

    // Show the dialog
    int choice =
        JOptionPane.showOptionDialog(parent, contentBox,
                                     Toolbox.getString("DIALOG_USER_NOTE_TITLE"),
                                     JOptionPane.OK_CANCEL_OPTION,
                                     JOptionPane.QUESTION_MESSAGE,
                                     Toolbox.getIcon("wrenchQuery.jpg"),
                                     null,
                                     null);

    if (choice == JOptionPane.OK_OPTION) {
      String text = noteText.getText();
      userData.setLastText(text);
      // The font is rebuilt from the controls, so the note's original font object is not reused.
      Font font1 = new Font(getFontName(), getFontStyle(), getFontSize());
      ColorChoice color = (ColorChoice) colorCombo.getSelectedItem();
      // The value stays -1 when the link box is unchecked or no panel is selected.
      int panelNum = -1;
      if (panelLinkBox.isSelected()) {
        PanelLinkItem pli = (PanelLinkItem) panelCombo.getSelectedItem();
        if (pli != null) {
          panelNum = pli.getPanelNumber();
        }
      }
      if (isNew) {
        userData.addNote(folder, text, font1, color, panelNum);
      }
      else {
        userData.updateNote(note, text, font1, color, panelNum);
      }
      userData.setModified();
      userData.fireEvent(new DeviceEvent(userData, 8));
    }

  }

  /**
   * The cast holds because the model was built from int values and stores Integers.
   */
  private int getFontSize() { return (Integer) sizeModel.getValue(); }
  /**
   * PLAIN is 0, BOLD is 1 and ITALIC is 2, so ticking both boxes gives 3, which is BOLD | ITALIC.
   */
  private int getFontStyle() {
    int style = Font.PLAIN;
    if (boldBox.isSelected()) {
      style++;
    }
    if (italicBox.isSelected()) {
      style += 2;
    }
    return style;
  }
  private String getFontName() {
    // This is the inverse of the mapping in the constructor, and any other index, including -1 for
    // no selection, gives sansserif.
    int i = fontNameCombo.getSelectedIndex();
    if (i == 1) {
      return "serif";
    }
    else if (i == 2) {
      return "monospaced";
    }
    else {
      return "sansserif";
    }
  }
  private ColorChoice getSelectedColor() { return (ColorChoice) colorCombo.getSelectedItem(); }
  public void actionPerformed(ActionEvent event) {
    // Reset stores the current style as the default for the next new note; the note being edited
    // is left unchanged.
    if (event.getSource() == resetButton) {
      Toolbox.prefs.put("usernote-fontname", getFontName());
      Toolbox.prefs.putInt("usernote-fontface", getFontStyle());
      Toolbox.prefs.putInt("usernote-fontsize", getFontSize());
      Toolbox.prefs.putInt("usernote-fontcolor", getSelectedColor().rgb);
    }
    else if (event.getSource() == panelLinkBox) {
      panelCombo.setEnabled(panelLinkBox.isSelected());
    }
  }
}
