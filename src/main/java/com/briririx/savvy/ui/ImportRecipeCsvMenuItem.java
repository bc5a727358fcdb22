/*
 * Menu item that imports recipes from a CSV file into the devices chosen in a recipe selector
 * shown beside the file chooser.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Platform;
import com.briririx.savvy.Toolbox;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JComponent;
import javax.swing.JFileChooser;

public class ImportRecipeCsvMenuItem extends DMenuItem
{
  public ImportRecipeCsvMenuItem(boolean enable)
  {
    super(Toolbox.getString("MENU_IMPORT_RECIPE_FROM_CSV_ALL"));
    this.setEnabled(enable);
  }

  /**
   * Import the selected recipes from a .csv file.
   * 
   * @throws IOException
   * @throws NoSuchMethodException
   * @throws InstantiationException
   * @throws IllegalAccessException
   * @throws InvocationTargetException
   */
  @Override
  void performAction() throws IOException, IllegalAccessException, InstantiationException,
      NoSuchMethodException, InvocationTargetException
  {
    GroupOperation go = new GroupOperation(new RecipeSelector());
    // The selector view is created at 250 by 300 and shown as the chooser's accessory, so devices
    // and file are picked in one dialog.
    JComponent toolbar = go.createView(250, 300);

    File f = null;
    // The chooser starts in the directory saved under Export-csv-dir, or the home path if none is
    // saved. Approving writes the directory back, so the next chooser opens where this one ended.
    JFileChooser jfc = new JFileChooser(Toolbox.prefs.get("Export-csv-dir", Platform
        .getHomePath()));
    jfc.setAccessory(toolbar);
    jfc.setDialogTitle(Toolbox.getString("TITLE_CHOOSE_IMPORT_FILE"));
    // The CSV filter limits which files the chooser shows.
    jfc.setFileFilter(new com.briririx.savvy.CsvFileFilter());
    if (jfc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
    {
      Toolbox.prefs.put("Export-csv-dir", jfc.getCurrentDirectory().getAbsolutePath());
      f = jfc.getSelectedFile();
    }
    // f stays null when the chooser is cancelled, so nothing is imported. Otherwise the devices
    // selected in the accessory are read after the dialog closes and passed with the file to the
    // importer.
    if (f != null)
    {
      CsvRecipeImporter.importFile(f, go.getSelectedDevices());
    }
  }

}
