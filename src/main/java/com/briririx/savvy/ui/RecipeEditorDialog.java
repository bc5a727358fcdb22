/*
 * Modal editor for the recipe table stored in one device parameter. RecipeTableModel holds the
 * data: each row is a used parameter and each column after column 0 is one recipe, so model column
 * c maps to recipe c-1. actionPerformed routes button clicks to helpers and to the two child
 * dialogs, which change the model, while selection events re-enable buttons through
 * refreshButtons. OK writes the encoded recipes back with writeRaw and stores the recipe names on
 * the parameter five ids lower. The static helpers decode the raw layout: a count byte, that many
 * 16-bit parameter ids, then fixed-size recipe records.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.CsvFileFilter;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.BlockContainer;
import com.briririx.savvy.model.FunctionBlock;
import com.briririx.savvy.model.Parameter;
import com.briririx.savvy.model.FbeParameters;
import com.briririx.savvy.model.ParameterInfo;
import com.briririx.savvy.model.UnknownParameter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.LineBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class RecipeEditorDialog extends JDialog implements ActionListener, ListSelectionListener {
  /**
   * One static border shared by all instances, used on the table's scroll pane.
   */
  private static LineBorder grayBorder = new LineBorder(Color.GRAY, 1);

  private JButton cancelButton, okButton;
  private JButton addParameterButton, deleteParameterButton, addRecipeButton, deleteRecipeButton, renameRecipeButton, 
                  exportCsvButton, importCsvButton;

  /**
   * The recipe-data parameter being edited; the child dialogs also read it through this
   * package-private field.
   */
  Parameter parameter;
  RecipeTable table;
  /**
   * Shared with the child dialogs, which add parameters and recipes directly to this model.
   */
  RecipeTableModel model;

  /**
   * Minimum dialog size; pack can only grow past it.
   */
  private static final Dimension defaultSize = new Dimension(800, 600);

  /**
   * Checks whether parameter appears in the id list of a block's recipe data, read live from the
   * device. The recipe-data parameter is block base id + 5, described by FbeParameters entry 5 for
   * the block's type and registered in the device's parameter map before the read. Returns false
   * when the device returns no bytes or no header id matches.
   */
  public static boolean containsParameter(Parameter parameter, BlockContainer container, FunctionBlock block) throws IOException {
    ParameterInfo recipeEntryInfo = FbeParameters.getParameterInfo(block.blockType.id, 5, container);
    byte[] data = container.getDevice().getParameterMap().addParameter(block.getBaseId()+5, block, recipeEntryInfo).readFromDevice();
    if (data.length > 0) {
      // Byte 0 is the unsigned count of parameter ids that follow.
      int entries = data[0] & 0xff;
      for (int i=0; i < entries; i++) {
        // Precedence groups this as (0x1000 + low byte) | (high byte << 8): low 0x05, high 0x00
        // gives 0x1005; low 0x05, high 0x01 gives 0x1005 | 0x100 = 0x1105.
        int id = 0x1000 + (data[2*i+1] & 0xff) | ((data[2*i+2] & 0xff) << 8);
        if (id == parameter.id) {
          return true;
        }
      }
    }
    return false;
  }
  
  // ************************************************************************
  // * Dialog construction                                                  *
  // ************************************************************************
  public RecipeEditorDialog(AbstractFrame owner, Parameter parameter) throws IOException {
    // Modal on the owner frame, so the constructor returns only after the dialog has been
    // disposed.
    super(owner, true);
    this.parameter = parameter;

    setTitle(Toolbox.getString("TITLE_RECIPE_EDITOR"));
    setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    setBackground(ViewUtils.BG_DEFAULT_5);

    // ************************************************************************
    // * Table which contains the data                                        *
    // ************************************************************************
    model = new RecipeTableModel(this);
    table = new RecipeTable(model);
    table.setGridColor(ViewUtils.PANEL_BG);
    // Cell selection with AUTO_RESIZE_OFF and packColumns keeps each column at its packed width
    // and scrolls horizontally once the recipes exceed the view.
    table.setRowSelectionAllowed(false);
    table.setColumnSelectionAllowed(false);
    table.setCellSelectionEnabled(true);
    table.setCellFocusHighlight(true);
    table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    table.packColumns();

    ListSelectionModel selectionModel = table.getSelectionModel();
    // Single selection: the delete and rename actions act on exactly one row or column.
    selectionModel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    selectionModel.addListSelectionListener(this);
    // The column model has its own selection model; listening to both refreshes the buttons when
    // the cursor moves across columns as well as rows.
    table.getColumnModel().getSelectionModel().addListSelectionListener(this);

    JScrollPane scrollPane = new JScrollPane(table, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, 
                                                    JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    scrollPane.setBorder(grayBorder);

    // ************************************************************************
    // * Create the buttons and button panel                                  *
    // ************************************************************************
    addParameterButton = new JButton(Toolbox.getString("BUTTON_ADD_PARAMETER"));
    addParameterButton.addActionListener(this);
    deleteParameterButton = new JButton(Toolbox.getString("BUTTON_DELETE_PARAMETER"));
    deleteParameterButton.addActionListener(this);

    addRecipeButton = new JButton(Toolbox.getString("BUTTON_ADD_RECIPE"));
    addRecipeButton.addActionListener(this);
    deleteRecipeButton = new JButton(Toolbox.getString("BUTTON_DELETE_RECIPE"));
    deleteRecipeButton.addActionListener(this);
    renameRecipeButton = new JButton(Toolbox.getString("BUTTON_RENAME_RECIPE"));
    renameRecipeButton.addActionListener(this);

    exportCsvButton = new JButton(Toolbox.getString("BUTTON_EXPORT_TO_CSV"));
    exportCsvButton.addActionListener(this);
    importCsvButton = new JButton(Toolbox.getString("BUTTON_IMPORT_FROM_CSV"));
    importCsvButton.addActionListener(this);

    cancelButton = new JButton(Toolbox.getString("BUTTON_CANCEL"));
    cancelButton.addActionListener(this);
    okButton = new JButton(Toolbox.getString("BUTTON_OK"));
    okButton.addActionListener(this);
    // Enter runs OK, which writes to the device.
    getRootPane().setDefaultButton(okButton);

    Box addRemoveBox = new Box(BoxLayout.X_AXIS);
    addRemoveBox.add(addParameterButton);
    addRemoveBox.add(deleteParameterButton);
    addRemoveBox.add(Box.createRigidArea(new Dimension(10, 0)));
    // Glue separates the parameter buttons on the left from the recipe buttons on the right.
    addRemoveBox.add(Box.createHorizontalGlue());
    addRemoveBox.add(addRecipeButton);
    addRemoveBox.add(deleteRecipeButton);
    addRemoveBox.add(renameRecipeButton);
    addRemoveBox.setBorder(BorderFactory.createEmptyBorder(2,10,2,10));

    Box ioBox = new Box(BoxLayout.X_AXIS);
    ioBox.add(exportCsvButton);
    ioBox.add(Box.createRigidArea(new Dimension(10, 0)));
    ioBox.add(importCsvButton);
    // Glue pushes Cancel and OK to the right edge.
    ioBox.add(Box.createHorizontalGlue()); 
    ioBox.add(cancelButton);
    ioBox.add(Box.createRigidArea(new Dimension(10, 0)));
    ioBox.add(okButton);
    ioBox.setBorder(BorderFactory.createEmptyBorder(2,10,2,10));

    // ************************************************************************
    // * Assemble the dialog                                                  *
    // ************************************************************************
    Box editorBox = new Box(BoxLayout.Y_AXIS);
    editorBox.add(scrollPane);
    editorBox.add(Box.createRigidArea(new Dimension(0, 10)));
    editorBox.add(addRemoveBox);
    editorBox.add(Box.createRigidArea(new Dimension(0, 10)));
    editorBox.add(ioBox);
    editorBox.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
    add(editorBox);

    // Must run after every button exists, since it enables or disables all the action buttons.
    refreshButtons();
    setMinimumSize(defaultSize);
    pack();
    ViewUtils.centerOn(this, owner);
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
      // The dialog stays open when applyChanges fails, so edits are not lost.
      if (applyChanges())
        dispose();
    } else if (source == addParameterButton) {
      // The child dialog is modal, so refreshButtons runs only after it closes, with the new
      // parameter count.
      new AddParametersDialog(this, this);
      refreshButtons();
    } else if (source == deleteParameterButton) {
      deleteSelectedParameter();
    } else if (source == addRecipeButton) {
      new AddRecipeDialog(this, this);
      // Refresh afterwards, since adding a recipe may change canAddRecipe.
      refreshButtons();
    } else if (source == deleteRecipeButton) {
      deleteSelectedRecipe();
    } else if (source == renameRecipeButton) {
      renameRecipe();
    } else if (source == exportCsvButton) {
      exportCsv();
    } else if (source == importCsvButton) {
      importCsv();
    }
  }
  
  // ************************************************************************
  // * Selection change handler                                             *
  // ************************************************************************
  public void valueChanged(ListSelectionEvent event) {
    // Fires for both row and column selection changes, including intermediate adjusting events.
    refreshButtons();
  }
  // ************************************************************************
  // * Refresh buttons based on selection                                   *
  // ************************************************************************
  private void refreshButtons() {
    int selectedRow = table.getSelectedRow();
    // getSelectedRow gives -1 with no selection.
    deleteParameterButton.setEnabled(selectedRow != -1);

    int selectedColumn = table.getSelectedColumn();
    // Column 0 is not a recipe, so recipe actions need a column index of at least 1; the check
    // uses the view index.
    deleteRecipeButton.setEnabled(selectedColumn > 0);
    renameRecipeButton.setEnabled(selectedColumn > 0);

    addRecipeButton.setEnabled(model.canAddRecipe());
    addParameterButton.setEnabled(model.canAddParameter());
  }
  // ************************************************************************
  // * Apply All Changes                                                    *
  // ************************************************************************
  private boolean applyChanges() {
    // Any exception from either step is shown to the user and yields false. The raw recipe bytes
    // are written first, so a failure while storing names leaves the new data written.
    try {
      parameter.writeRaw(model.encodeRecipes());
      // id+0x0-0x5 is id-5, the same parameter describeValue uses to name recipes; for example
      // source id 0x2105 gives 0x2100.
      Parameter recipeDest = parameter.device.getParameter(parameter.id+0x0-0x5);
      recipeDest.device.getUserData().setOptions(recipeDest, model.getRecipeNames());
      return true;
    } catch (Exception e) {
      Toolbox.showError(e);
    }
    return false;
  }
  // ************************************************************************
  // * Delete the currently selected parameter                              *
  // ************************************************************************
  private void deleteSelectedParameter() {
    int row = table.getSelectedRow();
    // Passes the view row index straight to the model, unlike the recipe actions, which convert
    // columns.
    model.deleteParameter(row);
  }
  // ************************************************************************
  // * Delete the currently selected recipe                                 *
  // ************************************************************************
  private void deleteSelectedRecipe() {
    int screenColumn = table.getSelectedColumn();
    // Columns can be reordered in the view, so the view index is mapped to the model; model column
    // 3 is recipe 2.
    int modelColumn = table.convertColumnIndexToModel(screenColumn);
    int recipeNum = modelColumn-1;
    model.deleteRecipe(recipeNum);
  }
  // ************************************************************************
  // * Rename recipe                                                        *
  // ************************************************************************
  private void renameRecipe() {
    int screenColumn = table.getSelectedColumn();
    int modelColumn = table.convertColumnIndexToModel(screenColumn);
    int recipeNum = modelColumn-1;

    // Returns null when the user cancels, and the typed text otherwise, which may be empty.
    String name = (String) JOptionPane.showInputDialog(this,
                                                       Toolbox.getString("DIALOG_MSG_RECIPE_RENAME"),
                                                       Toolbox.getString("DIALOG_TITLE_RECIPE_RENAME"), 
                                                       JOptionPane.QUESTION_MESSAGE,
                                                       Toolbox.loadIcon("wrenchQuery.jpg"),
                                                       null, null);
    if (name != null)
      model.renameRecipe(recipeNum, name);
  }
  // ************************************************************************
  // * Export CSV                                                           *
  // ************************************************************************
  private void exportCsv() {
    // prepare file chooser
    File exportFile = null;
    // Starts in the last CSV directory, stored under a preference key shared with import.
    JFileChooser fileDialog = new JFileChooser(Toolbox.prefs.get("Export-csv-dir", ""));
    fileDialog.setDialogTitle(Toolbox.getString("TITLE_CHOOSE_EXPORT_FILE"));
    fileDialog.setFileFilter(new CsvFileFilter());

    if (fileDialog.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
      // The directory is saved even if the overwrite prompt is then refused.
      Toolbox.prefs.put("Export-csv-dir", fileDialog.getCurrentDirectory().getAbsolutePath());
      exportFile = Toolbox.getChosenFile(fileDialog);
      // see if it exists: if so, prompt for confirmation
      if (exportFile.exists()) {
        int response = JOptionPane.showConfirmDialog(this,
                                                     Toolbox.getString("DIALOG_OVERWRITE"),
                                                     Toolbox.getString("DIALOG_OVERWRITE_TITLE"),
                                                     JOptionPane.OK_CANCEL_OPTION,
                                                     JOptionPane.WARNING_MESSAGE,
                                                     Toolbox.loadIcon("wrenchWarn.jpg"));
        // 0 is OK_OPTION; Cancel (2) or closing the prompt (-1) drops the export.
        if (response != 0) exportFile = null; // cancel export
      }
    }
    
    if (exportFile != null) {
      // Reached only after approval and, for an existing file, confirmation.
      model.exportCsv(exportFile);
    }
  }
  // ************************************************************************
  // * Import CSV                                                           *
  // ************************************************************************
  private void importCsv() {
    File importFile = null;

    // prepare file chooser
    JFileChooser fileDialog = new JFileChooser(Toolbox.prefs.get("Export-csv-dir", ""));
    fileDialog.setDialogTitle(Toolbox.getString("TITLE_CHOOSE_IMPORT_FILE"));
    fileDialog.setFileFilter(new CsvFileFilter());

    if (fileDialog.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
      Toolbox.prefs.put("Export-csv-dir", fileDialog.getCurrentDirectory().getAbsolutePath());
      // Unlike export, the selected file is used as is, with no existence check here.
      importFile = fileDialog.getSelectedFile();
    }
    
    if (importFile != null) {
      // Passes the table as well, as addRecipe and addParameter do.
      model.importCsv(importFile, table);
    }
  }
  /**
   * Minimum size of AddParametersDialog.
   */
  static final Dimension parameterDialogSize = new Dimension(400, 600);
  /**
   * Fixed sizes for AddRecipeDialog's name field and, on the next line, its number spinner.
   */
  static final Dimension nameFieldSize = new Dimension(200, 30);
  static final Dimension smallFieldSize = new Dimension(50, 30);
  // ************************************************************************
  // ************************************************************************
  // ************************************************************************
  // * QUICK UTILITIES                                                      *
  // ************************************************************************
  // ************************************************************************
  // ************************************************************************
  static void readRecipes(Parameter sourceParameter, ArrayList usedParameters, ArrayList recipeData)
                          throws IOException {
    // Fills usedParameters with one Parameter per header id and recipeData with one RecipeEntry
    // per record; both lists are appended to, not cleared, so callers pass fresh lists.
    byte[] data = sourceParameter.readFromDevice();
    if (data.length > 0) {
      // Layout for n entries: byte 0 = n, then n ids of two bytes, then records of 1 + 2n bytes
      // (recipe number, then one two-byte value per parameter). With n = 2 the header is bytes
      // 0..4 and records start at 5, 10, 15.
      int entries = data[0] & 0xff;

      // find out which parameters we're operating on
      for (int i=0; i < entries; i++) {
        // Same id arithmetic as containsParameter.
        int id = 0x1000 + (data[2*i+1] & 0xff) | ((data[2*i+2] & 0xff) << 8);
        Parameter p = sourceParameter.device.getParameter(id);
        // Ids the device does not know still get a placeholder, so value positions stay aligned
        // with the header.
        if (p == null)
          p = new UnknownParameter(sourceParameter.device.getAddress(), id);
        usedParameters.add(p);
      }
      // And now read the actual recipe entries
      // we know how many parameter values to grab: entries
      for (int i=2*entries+1; i < data.length; i+=2*entries+1) {
        // Each record is decoded by RecipeEntry from its start offset; the loop continues while
        // that offset is inside the array.
        recipeData.add(new RecipeEntry(sourceParameter, i, entries, data, usedParameters));
      }
    }
  }
  // ************************************************************************
  // * Display a value in a nice way (ie no high precision decimals)        *
  // ************************************************************************
  static String describeValue(int value, Parameter sourceParameter) {
    // Recipe numbers are formatted by the parameter five ids below the source; without it the
    // plain decimal number is shown.
    Parameter p = sourceParameter.device.getParameter(sourceParameter.id+0x0-0x5);
    if (p != null)
      return p.formatValue(value);
    else
      return Integer.toString(value);
  }
  // ************************************************************************
  // * Get a textual summary of recipes                                     *
  // ************************************************************************
    public static String buildRecipeText(Parameter sourceParameter) throws IOException {
      ArrayList parameters = new ArrayList();
      ArrayList contents = new ArrayList();
      // Parameters and recipe values are read fresh from the device here.
      readRecipes(sourceParameter, parameters, contents);
      int index;
      RecipeEntry entry;

      StringBuffer text = new StringBuffer();
      Iterator recipes = contents.iterator();
      while (recipes.hasNext()) {
        entry = (RecipeEntry) recipes.next();
        // Output per recipe: a "Recipe N) name" line, one tab-indented "parameter = value" line
        // per parameter, then a blank line.
        text.append("Recipe " + Integer.toString(entry.number) + ") " + entry.name + "\n");
        // Values in each entry are positional, matching the order of parameters, so index restarts
        // at 0 for every recipe.
        index = 0;
        Iterator p = parameters.iterator();
        while (p.hasNext()) {
          Parameter parameter = (Parameter) p.next();
          text.append("\t" + parameter + " = " + 
                        parameter.formatValue(((Double)entry.values.get(index++)).doubleValue()) + "\n");
        }
        text.append("\n");
      }
      return text.toString();
    }
}
