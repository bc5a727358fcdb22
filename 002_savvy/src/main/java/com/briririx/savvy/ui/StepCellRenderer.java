/*
 * Renders each step of a ReorderableList as a freshly built 320x90 panel showing the index, name,
 * caption and description of a SequenceDescriptor. Each render call stores hover, selection and
 * focus flags in fields, and the StepCellBorder attached to the panel reads them when painting.
 * setHandler must run before the first render call, because rendering calls methods on stepList.
 */
package com.briririx.savvy.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SpringLayout;

public class StepCellRenderer implements HandlerCellRenderer
{ 

protected ReorderableList stepList;
private ParameterEditorDialog2 dialog;
/**
 * These flags are overwritten on every render call, so the border reflects the cell rendered most
 * recently.
 */
protected boolean activeStep = false;
protected boolean selectedRow = false;
protected boolean focusedRow = false;

  public StepCellRenderer(ParameterEditorDialog2 dialog)
  {
  	this.dialog = dialog;
  }
  
  @Override
  public void setHandler(ReorderableList list)  {
  	stepList = list;
  }
 
  @Override
  public Component getListCellRendererComponent(JList list, Object value, int step, boolean isSelected, boolean cellHasFocus)
  {
    // The list must hold SequenceDescriptor values; any other type throws ClassCastException here.
    SequenceDescriptor operation = (SequenceDescriptor)value;
    this.activeStep = stepList.isHovered(value);
    // Selection colors are dropped while the list reports a hover, so during a hover no row shows
    // as selected.
    this.selectedRow = isSelected & stepList.hasNoHover();
    this.focusedRow = cellHasFocus;
    Color fg = selectedRow? list.getSelectionForeground(): list.getForeground();
    // Unselected rows use ViewUtils.PANEL_BG rather than the list's own background.
    Color bg = selectedRow? list.getSelectionBackground(): ViewUtils.PANEL_BG;
    
	SpringLayout layout = new SpringLayout();
    // A new panel and new child components are built on every call; nothing is reused between
    // cells.
    JPanel renderer = new JPanel(layout);
    renderer.setPreferredSize(new Dimension(320, 90));
    renderer.setBackground(bg);
    renderer.setForeground(fg);
    
    renderer.setBorder(new StepCellBorder(this));
    
    // Step index label
    String s = Integer.toString(step);
    JLabel indexLabel = new JLabel(s);
    indexLabel.setFont(new Font("sansserif", Font.PLAIN, 16));
    indexLabel.setBackground(bg);
    indexLabel.setForeground(fg);
    renderer.add(indexLabel);
    layout.putConstraint(SpringLayout.WEST, indexLabel, 7, SpringLayout.WEST, renderer);
    layout.putConstraint(SpringLayout.NORTH, indexLabel, 7, SpringLayout.NORTH, renderer);
    
    // Step label
    JLabel labelLabel = new JLabel(operation.getName());
    labelLabel.setFont(new Font("sansserif", Font.PLAIN, 12));
    labelLabel.setBackground(bg);
    labelLabel.setForeground(fg);
    renderer.add(labelLabel);
    layout.putConstraint(SpringLayout.WEST, labelLabel, 7, SpringLayout.WEST, renderer);
    // The offsets 7, 36 and 60 stack the index, name and caption down the left side of the
    // 90-pixel cell.
    layout.putConstraint(SpringLayout.NORTH, labelLabel, 36, SpringLayout.NORTH, renderer);
    
    // Inline summary label
    JLabel inlineSummary = new JLabel(operation.getCaption());
    inlineSummary.setFont(new Font("sansserif", Font.BOLD | Font.ITALIC, 14));
    inlineSummary.setBackground(bg);
    inlineSummary.setForeground(fg);
    renderer.add(inlineSummary);
    layout.putConstraint(SpringLayout.WEST, inlineSummary, 7, SpringLayout.WEST, renderer);
    layout.putConstraint(SpringLayout.NORTH, inlineSummary, 60, SpringLayout.NORTH, renderer);
    
    // Text area for description
    JTextArea descriptionText = new JTextArea();
    descriptionText.setFont(new Font("sansserif", Font.PLAIN, 10));
    descriptionText.setText(operation.getDescription());
    descriptionText.setBackground(bg);
    descriptionText.setForeground(fg);
    renderer.add(descriptionText);
    // The description starts 100 pixels from the left and 7 pixels from the top, and its bottom
    // sits 5 pixels above the caption's top, so moving the caption changes its height.
    layout.putConstraint(SpringLayout.WEST, descriptionText, 100, SpringLayout.WEST, renderer);
    layout.putConstraint(SpringLayout.NORTH, descriptionText, 7, SpringLayout.NORTH, renderer);
    layout.putConstraint(SpringLayout.SOUTH, descriptionText, -5, SpringLayout.NORTH, inlineSummary);
    return(renderer);
    }
}
