package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.Parameter;
import com.briririx.savvy.model.UnknownParameter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

/**
 * The recipe table of the recipe editor: one row per used parameter, column 0 the parameter and
 * one column per recipe (RecipeEntry, values in row order). The table is read from the recipe
 * program when the editor opens and written back by encodeRecipes.
 */
class RecipeTableModel extends AbstractTableModel {
  final RecipeEditorDialog editor;
  ArrayList usedParameters = new ArrayList();
  ArrayList recipes = new ArrayList();

  RecipeTableModel(RecipeEditorDialog editor) throws IOException {
    this.editor = editor;
    RecipeEditorDialog.readRecipes(editor.parameter, usedParameters, recipes);
  }

  // ************************************************************************
  // * TableModel                                                           *
  // ************************************************************************
  public int getRowCount() {
    return usedParameters.size();
  }

  public int getColumnCount() {
    return recipes.size() + 1;
  }

  @Override
  public String getColumnName(int column) {
    if (column == 0)
      return Toolbox.getString("LABEL_PARAMETER");
    RecipeEntry entry = (RecipeEntry) recipes.get(column - 1);
    return entry.number + ") " + entry.name;
  }

  @Override
  public Class getColumnClass(int column) {
    return column == 0 ? Object.class : Double.class;
  }

  @Override
  public boolean isCellEditable(int row, int column) {
    return column > 0;
  }

  public Object getValueAt(int row, int column) {
    if (column == 0)
      return usedParameters.get(row);
    return ((RecipeEntry) recipes.get(column - 1)).values.get(row);
  }

  @Override
  public void setValueAt(Object value, int row, int column) {
    // The Double editor hands a Double; null (an emptied cell) keeps the old value.
    if (column > 0 && value instanceof Number) {
      ((RecipeEntry) recipes.get(column - 1)).values.set(row, Double.valueOf(((Number) value).doubleValue()));
      fireTableCellUpdated(row, column);
    }
  }

  // ************************************************************************
  // * Editing                                                              *
  // ************************************************************************
  /** The record keeps the parameter count in one byte. */
  boolean canAddParameter() {
    return usedParameters.size() < 255;
  }

  boolean canAddRecipe() {
    return !availableRecipeNumbers().isEmpty();
  }

  /** The recipe numbers (one byte) that no recipe uses yet, as Integer. */
  List availableRecipeNumbers() {
    ArrayList numbers = new ArrayList();
    for (int n = 0; n < 256; n++)
      numbers.add(Integer.valueOf(n));
    for (Iterator i = recipes.iterator(); i.hasNext();)
      numbers.remove(Integer.valueOf(((RecipeEntry) i.next()).number));
    return numbers;
  }

  /** A new parameter row starts at the parameter's current value in every recipe. */
  void addParameter(Parameter p, RecipeTable table) {
    if (usedParameters.contains(p))
      return;
    usedParameters.add(p);
    for (Iterator i = recipes.iterator(); i.hasNext();)
      ((RecipeEntry) i.next()).addValue(currentValue(p));
    fireTableRowsInserted(usedParameters.size() - 1, usedParameters.size() - 1);
    table.packColumns();
  }

  /** A new recipe starts at the parameters' current values. */
  void addRecipe(int number, String name, RecipeTable table) {
    RecipeEntry entry = new RecipeEntry(number, name);
    for (Iterator i = usedParameters.iterator(); i.hasNext();)
      entry.addValue(currentValue((Parameter) i.next()));
    recipes.add(entry);
    fireTableStructureChanged();
    table.packColumns();
  }

  void deleteParameter(int row) {
    if (row < 0 || row >= usedParameters.size())
      return;
    usedParameters.remove(row);
    for (Iterator i = recipes.iterator(); i.hasNext();)
      ((RecipeEntry) i.next()).values.remove(row);
    fireTableRowsDeleted(row, row);
  }

  void deleteRecipe(int recipeNum) {
    if (recipeNum < 0 || recipeNum >= recipes.size())
      return;
    recipes.remove(recipeNum);
    fireTableStructureChanged();
  }

  void renameRecipe(int recipeNum, String name) {
    if (recipeNum < 0 || recipeNum >= recipes.size())
      return;
    ((RecipeEntry) recipes.get(recipeNum)).name = name;
    fireTableStructureChanged();
  }

  private static double currentValue(Parameter p) {
    double v = p.getValue();
    return Double.isNaN(v) ? 0.0 : v;
  }

  // ************************************************************************
  // * Program bytes and names                                              *
  // ************************************************************************
  /** The recipe program in the layout readRecipes reads (CsvRecipeImporter.encode writes it). */
  byte[] encodeRecipes() throws IOException {
    return CsvRecipeImporter.encode(editor.parameter.device, getIds(), getRows());
  }

  /** Recipe number (Double) to name: the value names of the recipe number parameter. */
  Map getRecipeNames() {
    Map names = new HashMap();
    for (Iterator i = recipes.iterator(); i.hasNext();) {
      RecipeEntry entry = (RecipeEntry) i.next();
      names.put(Double.valueOf(entry.number), entry.name);
    }
    return names;
  }

  private int[] getIds() {
    int[] ids = new int[usedParameters.size()];
    for (int i = 0; i < ids.length; i++) {
      Parameter p = (Parameter) usedParameters.get(i);
      // an id the device does not know stays in its slot
      ids[i] = p instanceof UnknownParameter ? ((UnknownParameter) p).getIndex() : p.id;
    }
    return ids;
  }

  /** One row per recipe: its number, then its values, as CsvRecipeImporter reads them. */
  private List getRows() {
    ArrayList rows = new ArrayList();
    for (Iterator i = recipes.iterator(); i.hasNext();) {
      RecipeEntry entry = (RecipeEntry) i.next();
      String[] row = new String[entry.values.size() + 1];
      row[0] = Integer.toString(entry.number);
      for (int v = 0; v < entry.values.size(); v++)
        row[v + 1] = entry.values.get(v).toString();
      rows.add(row);
    }
    return rows;
  }

  // ************************************************************************
  // * CSV: header 'recipe,id,id,...', then 'number,value,...' per recipe    *
  // ************************************************************************
  void exportCsv(File file) {
    try {
      PrintWriter out = new PrintWriter(new FileWriter(file));
      try {
        StringBuffer header = new StringBuffer("recipe");
        int[] ids = getIds();
        for (int i = 0; i < ids.length; i++)
          header.append(',').append(ids[i]);
        out.println(header);
        for (Iterator r = getRows().iterator(); r.hasNext();)
          out.println(String.join(",", (String[]) r.next()));
      } finally {
        out.close();
      }
    } catch (IOException e) {
      Toolbox.showError(e);
    }
  }

  /** Replaces the table with the file's recipes; names come from the recipe number parameter. */
  void importCsv(File file, RecipeTable table) {
    try {
      List rows = CsvRecipeImporter.readRows(file);
      if (rows.size() < 1)
        throw new IOException("no header row in " + file);
      Device device = editor.parameter.device;
      String[] header = (String[]) rows.get(0);
      ArrayList parameters = new ArrayList();
      for (int i = 1; i < header.length; i++) {
        int id = Integer.parseInt(header[i].trim());
        Parameter p = device.getParameter(id);
        parameters.add(p != null ? p : new UnknownParameter(device.getAddress(), id));
      }
      ArrayList entries = new ArrayList();
      for (int r = 1; r < rows.size(); r++) {
        String[] row = (String[]) rows.get(r);
        if (row.length != parameters.size() + 1)
          throw new IOException("recipe row needs " + (parameters.size() + 1) + " columns: " + String.join(",", row));
        int number = Integer.parseInt(row[0].trim());
        RecipeEntry entry = new RecipeEntry(number, RecipeEditorDialog.describeValue(number, editor.parameter));
        for (int v = 1; v < row.length; v++)
          entry.addValue(Double.parseDouble(row[v].trim()));
        entries.add(entry);
      }
      usedParameters = parameters;
      recipes = entries;
      fireTableStructureChanged();
      table.packColumns();
    } catch (Exception e) {
      Toolbox.showError(e);
    }
  }
}
