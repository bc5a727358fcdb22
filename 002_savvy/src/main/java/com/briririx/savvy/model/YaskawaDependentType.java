/*
 * Resolves a parameter's limits, default, format and scale from a table of dependency rows, chosen
 * by the current values of other parameters, and picks an editor and display type by variant. The
 * dimension codes in indices line up position by position with param.dependentValues. findBestRow
 * and findValue both refresh those values, then scan descriptor.dependencyRows and prefer the
 * matching row with the fewest wildcard columns. Min, max and default come from findValue over
 * per-row arrays, while format and scale use the row index that findBestRow returns.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.OperatingSystem;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.Attributes;
import com.briririx.savvy.ui.BooleanRadioPanel;
import com.briririx.savvy.ui.EnumComboBox;
import com.briririx.savvy.ui.EnumerationPanel;
import com.briririx.savvy.ui.NumericEntryPanel;
import com.briririx.savvy.ui.ParameterPanel;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;
import java.text.ParseException;

import javax.swing.JOptionPane;

public class YaskawaDependentType
    extends ParameterKind
{
    YaskawaDependentType(int[] d, int v)
    {
        super("TYPE_YASKAWA_DEPENDENT");
        indices = d;
        variant = v;
    }

    @Override
    public ParameterPanel createEditor(Parameter param)
    {
	// Variant 1 gets a Boolean radio editor, 2 gets an enumeration panel and any other value gets
	// a numeric entry panel; getDisplayType follows the same split.
	switch (variant)
        {
        case 1: // Boolean
            return new BooleanRadioPanel(param);
        case 2: // enumeration
            return new EnumerationPanel(param, false);
        default: // numeric
            return new NumericEntryPanel(param);
        }
    }

    @Override
    public boolean isEnabled()
    {
        return (2 == variant)
            && OperatingSystem.isWindows();
    }

    @Override
    public void showEditDialog(MouseEvent mev, Parameter param)
    {
        // oldValue stays NaN when the parameter cannot be read. Since NaN never equals anything,
        // any confirmed selection is then written.
        double oldValue = Double.NaN;
	EnumComboBox combo  = new EnumComboBox(param);
        if (param.descriptor.access.isReadable())
	{
            oldValue = param.getValue();
	    LabeledValue[] enums = param.getEnumerations();
	    int selected = 0;
	    // Linear search, by exact double equality, for the enumeration that matches the current
	    // value.
	    while (selected < enums.length
                   && oldValue != enums[selected].getValue())
            {
		    selected++;
            }
	    // When nothing matched, an editable combo gets an extra item for the current value and
	    // selected stays at enums.length; a non-editable combo falls back to the first entry.
	    if (selected == enums.length)
            {
		if (combo.isEditable())
		{
		    combo.addItem(new LabeledValue(oldValue, param.formatValue(oldValue)));
		}
		else
		{
		    selected = 0;
		}
            }
	    combo.setSelectedIndex(selected);
        }

	Component comboParent = mev.getComponent();
	int confirm = JOptionPane.showConfirmDialog(comboParent, combo,
                                                    Toolbox.localize("TITLE_SETTER"),
                                                    JOptionPane.OK_CANCEL_OPTION,
						    JOptionPane.QUESTION_MESSAGE,
                                                    Toolbox.getIcon("wrenchQuery.jpg"));
        if (JOptionPane.OK_OPTION == confirm)
	{
	    try
	    {
                double newValue = oldValue;
                Object selectedItem = combo.getSelectedItem();
	    
                if (selectedItem instanceof LabeledValue)
                {
                    newValue = ((LabeledValue)selectedItem).getValue();
                }
                else
                {
                    // A selection that is not a LabeledValue is logged, and newValue keeps
                    // oldValue, so nothing is written.
                    Toolbox.logError("unexpected class in EnumerationPanel.actionPerformed "
                              + selectedItem.getClass()
                              + " : " + selectedItem);
                }

		if (newValue != oldValue)
		{
		    try
		    {
			// The wait cursor covers the setValue call, and the finally block restores the default
			// cursor even if setValue throws; that exception then reaches the outer catch and is
			// reported.
			comboParent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			param.setValue(newValue);
		    }
		    finally
		    {
			comboParent.setCursor(Cursor.getDefaultCursor());
		    }
		}
	    }
	    catch (Exception exception)
	    {
		Toolbox.reportException(exception);
	    }
	}
    } // showEditDialog

    @Override
    public Attributes getDisplayType()
    {
        Attributes attr = Attributes.NUMERIC;
        switch (variant)
        {
        case 1: // Boolean
            attr = Attributes.BOOLEAN;
            break;
        case 2: // enumeration
            attr = Attributes.ENUMERATION;
            break;
        default: // numeric
            attr = Attributes.NUMERIC;
            break;
        }
        return attr;
    } // getDisplayType

    @Override
    public double parseValue(Parameter param, String text)
	throws ParseException
    {
	// The base-class parse is tried first. Only when it yields NaN is the text parsed with the
	// parameter's number format and divided by its multiplier, so "12.5" with a multiplier of 10
	// becomes 1.25.
	double value = super.parseValue(param, text);
	if (Double.isNaN(value))
        {
            value = param.getNumberFormat().parse(text).doubleValue()
		    / param.getMultiplier();
        }
	return value;
    }

    @Override
    public int[] getDimensions(Parameter param)
    {
        // The array's order defines which dependentValues entry each code is compared against.
        return indices;
    }

    @Override
    public double getMinValue(Parameter param)
    {
        return findValue(param, param.descriptor.minValues);
    }

    @Override
    public double getMaxValue(Parameter param)
    {
        return findValue(param, param.descriptor.maxValues);
    }

    @Override
    public double getDefaultValue(Parameter param)
    {
        return findValue(param, param.descriptor.defaultValues);
    }

    @Override
    public DecimalFormat getFormat(Parameter param)
    {
        // Format and scale are indexed by the row findBestRow picks, which is row 0 when no row
        // matches.
        return param.descriptor.formats[findBestRow(param)];
    }

    @Override
    public double getScale(Parameter param)
    {
        return param.descriptor.scales[findBestRow(param)];
    }

    // Scoring is done to distinguish between two matching rows.
    //
    // One criterion that we must imply is that there can only be one
    // dependent that has values in a spread, or a bit will be missed
    // in the representation of a dependent value.
    private int findBestRow(Parameter param)
    {
        // Refreshes the dependent values, then scans every row. A row is abandoned at its first
        // mismatching column. An Integer.MIN_VALUE column matches anything but adds one to the
        // score; the lowest score wins, and the strict comparison keeps the earliest row on ties.
        // Example with indices {1282, 1288, 1293} and dependents {5, 150, 7}: row {5, 100, 200,
        // MIN} matches, because 150 lies in 100..200, and scores 1. Row {5, 100, 200, 7} scores 0
        // and is chosen.
        param.refreshDependents();
        int bestRow = 0;
        int bestScore = Integer.MAX_VALUE;
        int n = param.descriptor.dependencyRows.length;
     ROW:
        for (int row = 0; row < n; row++)
        {
            int[] rowData = param.descriptor.dependencyRows[row];
            int score = 0;
            int dataOffset = 0;
            for (int iDim = 0; iDim < indices.length; iDim++)
            {
                int dimCode = indices[iDim];
                // Dependents are truncated to int before comparison, so 2.9 is compared as 2.
                int currentValue = (int)param.dependentValues[iDim];
                // Code 1288 consumes two columns as an inclusive range, so every later dimension
                // reads one column further along. dataOffset is reset at the start of each row.
                if (1288 == dimCode) // range given by two columns
                {
                    if (currentValue >= rowData[iDim]
                        && currentValue <= rowData[iDim + 1])
                    {
                        dataOffset = 1;
                    }
                    else
                    {
                        continue ROW;
                    }
                }
                else if (rowData[iDim + dataOffset] == Integer.MIN_VALUE)
                { // wildcard entry
                    score++;
                }
                else
                {
                    if (currentValue != rowData[iDim + dataOffset])
                    {
                        continue ROW;
                    }
                }
            }
            if (score < bestScore)
            {
                bestScore = score;
                bestRow = row;
            }
            
        } // for
        return bestRow;
    } // findBestRow

    /**
     * Uses the same matching and scoring as findBestRow but returns the data entry for the winning
     * row. Rows whose entry is NaN are skipped, so a row with more wildcards can supply the value
     * instead. If no matching row has a number, descriptor.defaultValues[0] is returned; for
     * getDefaultValue, that is the first entry of the same array.
     */
    private double findValue(Parameter param, double[] data)
    {
        param.refreshDependents();
        double value = Double.NaN;
        int bestScore = Integer.MAX_VALUE;
        int n = param.descriptor.dependencyRows.length;
     ROW:
        for (int row = 0; row < n; row++)
        {
            int[] rowData = param.descriptor.dependencyRows[row];
            int score = 0;
            int dataOffset = 0;
            for (int iDim = 0; iDim < indices.length; iDim++)
            {
                int dimCode = indices[iDim];
                int currentValue = (int)param.dependentValues[iDim];
                if (1288 == dimCode) // range given by two columns
                {
                    if (currentValue >= rowData[iDim]
                        && currentValue <= rowData[iDim + 1])
                    {
                        dataOffset = 1;
                    }
                    else
                    {
                        continue ROW;
                    }
                }
                else if (rowData[iDim + dataOffset] == Integer.MIN_VALUE)
                { // wildcard entry
                    score++;
                }
                else
                {
                    if (currentValue != rowData[iDim + dataOffset])
                    {
                        continue ROW;
                    }
                }
            }
            if (score < bestScore && !Double.isNaN(data[row]))
            {
                bestScore = score;
                value = data[row];
            }
            
        } // for

        if (Double.isNaN(value))
        {
            value = param.descriptor.defaultValues[0];
        }
        return value;
    }


    /**
     * Dimension codes. A 1288 code makes each dependency row one column wider than indices.
     */
    private final int[] indices;
    private final int variant; // 0 == Double, 1 == Boolean, 2 == Enumeration

} // YaskawaDependentType
