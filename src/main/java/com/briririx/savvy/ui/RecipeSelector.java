package com.briririx.savvy.ui;

import com.briririx.savvy.model.Device;

/**
 * Offers the devices that hold a recipe program.
 */
public class RecipeSelector extends DeviceFilter
{
  @Override
  public boolean accepts(Device d)
  {
    return !CsvRecipeImporter.findRecipePrograms(d).isEmpty();
  }
}
