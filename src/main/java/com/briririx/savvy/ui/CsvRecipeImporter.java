package com.briririx.savvy.ui;

import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.Parameter;
import com.briririx.savvy.model.RecipeProgramType;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Loads recipes from a .csv file into the recipe programs of devices. The first row names the
 * parameters (a label, then one parameter id per column); each further row is one recipe: its
 * number, then one value per parameter. The program keeps the layout the recipe editor reads:
 * the parameter count, the ids (less 0x1000, low byte first), then per recipe its number byte and
 * one 16-bit value per parameter, low byte first.
 */
public class CsvRecipeImporter
{
  /** The recipe program parameters of a device, in id order. */
  static List findRecipePrograms(Device d)
  {
    List list = new ArrayList();
    for (Iterator it = d.getParameterMap().getSortedParameters().iterator(); it.hasNext();)
    {
      Parameter p = (Parameter) it.next();
      if (p.info != null && p.info.kind instanceof RecipeProgramType)
        list.add(p);
    }
    return list;
  }

  /** Writes the recipes of the file into every recipe program of the given devices. */
  public static void importFile(File f, List devices) throws IOException
  {
    List rows = readRows(f);
    if (rows.size() < 1)
      throw new IOException("no header row in " + f);
    String[] header = (String[]) rows.get(0);
    int[] ids = new int[header.length - 1];
    for (int i = 0; i < ids.length; i++)
      ids[i] = Integer.parseInt(header[i + 1].trim());
    for (Iterator d = devices.iterator(); d.hasNext();)
    {
      Device device = (Device) d.next();
      for (Iterator it = findRecipePrograms(device).iterator(); it.hasNext();)
      {
        Parameter program = (Parameter) it.next();
        program.setRawValue(encode(device, ids, rows.subList(1, rows.size())));
        try
        {
          device.sendParameter(program.id);
        }
        catch (InterruptedException ex)
        {
          Thread.currentThread().interrupt();
          return;
        }
      }
    }
  }

  /** The program bytes for the parameter ids and recipe rows. */
  static byte[] encode(Device device, int[] ids, List recipes) throws IOException
  {
    int n = ids.length;
    byte[] data = new byte[1 + 2 * n + recipes.size() * (2 * n + 1)];
    data[0] = (byte) n;
    for (int i = 0; i < n; i++)
    {
      int v = ids[i] - 0x1000;
      data[2 * i + 1] = (byte) v;
      data[2 * i + 2] = (byte) (v >> 8);
    }
    int index = 2 * n + 1;
    for (Iterator r = recipes.iterator(); r.hasNext(); index += 2 * n + 1)
    {
      String[] row = (String[]) r.next();
      if (row.length != n + 1)
        throw new IOException("recipe row needs " + (n + 1) + " columns: " + String.join(",", row));
      data[index] = (byte) Integer.parseInt(row[0].trim());
      for (int i = 0; i < n; i++)
      {
        double value = Double.parseDouble(row[i + 1].trim());
        Parameter p = device.getParameter(ids[i]);
        int word;
        if (p != null && p.info != null && p.info.range.getSize() == 2)
        {
          // The coder gives the high byte first; the record keeps the low byte first.
          byte[] b = p.info.range.encodeValue(value);
          word = ((b[0] & 0xff) << 8) | (b[1] & 0xff);
        }
        else
          word = (int) value;
        data[index + 2 * i + 1] = (byte) word;
        data[index + 2 * i + 2] = (byte) (word >> 8);
      }
    }
    return data;
  }

  static List readRows(File f) throws IOException
  {
    List rows = new ArrayList();
    BufferedReader in = new BufferedReader(new FileReader(f));
    try
    {
      String line;
      while ((line = in.readLine()) != null)
      {
        if (line.trim().length() > 0)
          rows.add(line.split(","));
      }
    }
    finally
    {
      in.close();
    }
    return rows;
  }
}
