/*
 * Base behaviour for parameter kinds, plus a set of shared kind instances created when the class
 * loads. Each instance carries a name key that toString resolves through Toolbox, and its methods
 * answer questions about a Parameter: how to format and parse its value, its limits, default,
 * scale, unit and editor, and whether it can be read, written or edited. Defaults here read entry
 * 0 of the parameter's info arrays or an entry picked by the device model's id. Static helpers
 * cover a colour dialog, base-30 text and character removal.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.DObject;
import com.briririx.savvy.connections.UrlDeviceContext;
import com.briririx.savvy.ui.DMenuItem;
import com.briririx.savvy.ui.FrameOpenMenuItem;
import com.briririx.savvy.ui.ParameterEditorPanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

public abstract class ParamType {

    /**
     * Shared instances that parameters refer to, created in this order when the class loads. Some
     * are separate objects of one class, such as AUTO_RESET_MOMENTARY and
     * AUTO_RESET_MOMENTARY_ALT, or the YaskawaDependentType entries that differ only in
     * constructor arguments.
     */
    public static final ParamType
	BOOLEAN 				= new BooleanType(),
	FLOAT 					= new EnumeratedType(),
	ENUM 					= new ComboType(),
	LIST_EDITOR				= new ListEditorType(),
	ANALOG 					= new AnalogType(),
	COLOR 					= new ColorType(),
	PARAM_EDITOR 			= new ParamEditorType(),
	HEXADECIMAL 			= new HexadecimalType(),
	PADDED_HEXADECIMAL 		= new PaddedHexadecimalType(),
	BINARY 					= new BinaryType(),
	MOMENTARY 				= new MomentaryType(),
	AUTO_RESET_MOMENTARY	= new AutoResetMomentaryType(),
	ASSOCIATION 			= new AssociationType(),
	OPTIONAL_ASSOCIATION	= new OptionalAssociationType(),
	DUMMY 					= new DummyDataType(),
	BOOLEAN_WRITE_ONLY		= new BooleanWriteOnlyType(),
	BOOLEAN_TOGGLE 			= new WriteOnlyEnumeratedType(),
	ANALOG_WRITE_ONLY		= new AnalogWriteOnlyType(),
	ANALOG_DEFAULT 			= new AnalogDefaultType(),
	TIME_OR_RATE 			= new TimeOrRateType(),
	MINUTES_SECONDS			= new MinutesSecondsType(),
	SCALED_ENUMERATED 		= new ScaledEnumeratedType(),
	ASCII_STRING 			= new AsciiStringType(),
	EMAIL_ADDRESS			= new EmailAddressType(),
	MOORE_MACHINE_16 		= new MooreMachineProgramType(16, 16),
	MOORE_MACHINE_8 		= new MooreMachineProgramType(8, 8),
	CALCULATOR_PROGRAM 		= new CalculatorProgramType(),
	COMBO_LOGIC_PROGRAM 	= new ComboLogicProgramType(),
	SETPOINT_PROGRAM		= new SetpointProgramType(),
	RECIPE_PROGRAM			= new RecipeProgramType(),
	SEQ_LIST_PROGRAM		= new SeqListProgramType(),
	CAM_PWL_PROGRAM			= new CamPwlProgramType(),
	INACTIVABLE_IP_ADDRESS	= new InactivableIpAddressType(),
	IP_ADDRESS_OCTET		= new IpAddressOctetType(),
	SN_ADDRESS				= new SnAddressType(),
	CAN_MASTER_PROGRAM		= new CanMasterProgramType(),
	MBUS_TCP_MASTER_PROGRAM	= new MbusTcpMasterProgramType(),
	GENERAL_PROG_PROGRAM	= new GeneralProgProgramType(),
	POINT_PROGRAM			= new PointProgramType(),
	FP_CALCULATOR_PROGRAM	= new FpCalculatorProgramType(),
	CLOUD_TOKEN				= new CloudTokenType(),
	SCALED_DEPENDENCY_40002	= new ScaledDependencyType(40002),
	SCALED_DEPENDENCY_40003	= new ScaledDependencyType(40003),
	SCALED_DEPENDENCY_40004	= new ScaledDependencyType(40004),
	SCALED_DEPENDENCY_40009	= new ScaledDependencyType(40009),
	SCALED_DEPENDENCY_40231	= new ScaledDependencyType(40231),
	BITFIELD2_4				= new BitfieldType2(4),
	BITFIELD2_8				= new BitfieldType2(8),
	BITFIELD2_16			= new BitfieldType2(16),
	BITFIELD_4				= new BitfieldType(4),
	BITFIELD_5				= new BitfieldType(5),
	BITFIELD_8				= new BitfieldType(8),
	BITFIELD_16				= new BitfieldType(16),
	GOTO 					= new GotoType(),
	GET_FROM 				= new GetFromType(),
	ARMATURE_CURRENT 		= new ArmatureCurrentType(),
	FIELD_CURRENT			= new FieldCurrentType(),
	ODP_SPEED				= new OdpSpeedType(),
	ODP_POWER_RATING		= new OdpPowerRatingType(),
	AUTO_RESET_MOMENTARY_ALT= new AutoResetMomentaryType(),
	SPECIAL_VALUE_ENUMERATED= new SpecialValueEnumeratedType(5),
	ODP_RAMP				= new OdpRampType(),
	ODP2_SPEED				= new Odp2SpeedType(),
	MODEL_WINDOW			= new ModelWindowParameter(),
	MODEL_ZERO_LIMIT		= new ModelZeroLimitParameter(),
	MODEL_SEVEN				= new ModelSevenParameter(),
	MODEL_ZERO_MAX			= new ModelZeroMaxParameter(),
	XIO_STATUS				= new XioStatusType(),
	YASKAWA_258_0			= new YaskawaDependentType(new int[]{258}, 0),
	YASKAWA_258_1			= new YaskawaDependentType(new int[]{258}, 1),
	YASKAWA_258_2			= new YaskawaDependentType(new int[]{258}, 2),
	YASKAWA_258_1288_0		= new YaskawaDependentType(new int[]{258, 1288}, 0),
	YASKAWA_521_0			= new YaskawaDependentType(new int[]{521}, 0),
	YASKAWA_521_2			= new YaskawaDependentType(new int[]{521}, 2),
	YASKAWA_547_0			= new YaskawaDependentType(new int[]{547}, 0),
	YASKAWA_547_1			= new YaskawaDependentType(new int[]{547}, 1),
	YASKAWA_547_548_0		= new YaskawaDependentType(new int[]{547, 548}, 0),
	YASKAWA_547_548_2		= new YaskawaDependentType(new int[]{547, 548}, 2),
	YASKAWA_793_0			= new YaskawaDependentType(new int[]{793}, 0),
	YASKAWA_SPEED			= new YaskawaSpeedType(),
	YASKAWA_SPEED_ALT		= new YaskawaSpeedAltType(),
	YASKAWA_1288_0			= new YaskawaDependentType(new int[]{1288}, 0),
	YASKAWA_1288_2			= new YaskawaDependentType(new int[]{1288}, 2),
	YASKAWA_1288_547_2		= new YaskawaDependentType(new int[]{1288, 547}, 2),
	YASKAWA_1288_1293_0		= new YaskawaDependentType(new int[]{1288, 1293}, 0),
	YASKAWA_1288_1293_258_0	= new YaskawaDependentType(new int[]{1288, 1293, 258}, 0),
	YASKAWA_1288_1293_770_258_0		= new YaskawaDependentType(new int[]{1288, 1293, 770, 258}, 0),
	YASKAWA_1288_1293_770_258_547_0	= new YaskawaDependentType(new int[]{1288, 1293, 770, 258, 547}, 0),
	YASKAWA_1288_1293_793_0	= new YaskawaDependentType(new int[]{1288, 1293, 793}, 0),
	YASKAWA_1293_0			= new YaskawaDependentType(new int[]{1293}, 0),
	YASKAWA_1293_1			= new YaskawaDependentType(new int[]{1293}, 1),
	YASKAWA_1293_2			= new YaskawaDependentType(new int[]{1293}, 2),
	YASKAWA_U103			= new YaskawaU103Type();

	/**
	 * Kinds that panel tiles, connections and device blocks test for; no parameter-file type names
	 * them, so no parameter has them yet and those tests answer false.
	 */
	public static final ParamType
	READ_ONLY				= new AnalogType(),
	INTEGER					= new AnalogType(),
	DISCRETE				= new ComboType(),
	ONE_SHOT				= new MomentaryType(),
	FLAG					= new BooleanType();
	
	/**
	 * The ##0 integer part keeps the exponent to a multiple of three. format2 uses it for signed
	 * values beyond 999999999 after scaling, and parse2 for input containing E when the
	 * parameter's own format has no exponent.
	 */
	public static final DecimalFormat SCIENTIFIC_FORMAT = new DecimalFormat("##0.###E0");
	
    /**
     * Resource key passed to Toolbox.getString by toString; subclasses pass their own key through
     * the constructor.
     */
    private final String typeName;
    
    ParamType(String typeName) {
        this.typeName = typeName;
    }
    
    public String toString() {
        return Toolbox.getString(typeName);
    }
    
    /**
     * Each kind reports which DObject value category its parameters carry.
     */
    public abstract DObject getValueType();
    
    /** Formats the given value, using units and value label if indicated.
     */
    public String format2(Parameter param, double value, boolean withUnit, boolean withLabels) {
    	// A missing value prints as "NaN" for signed parameters and as empty text for unsigned
    	// ones.
    	if (Double.isNaN(value))
    		return (param.info.range.isSigned()) ? "NaN" : "";
    	
        String result = null;

        // A matching value label, when requested, replaces the number, scale and unit entirely.
        if (withLabels) {
        	String label = param.labelFor(value);
	        if (label != null) {
	        	return label;
	        }
        }
        
        // Scaling comes first, so with scale 0.1 a raw 1234 formats as 123.4.
        double scaledValue = param.getScale() * value;
        // Only signed parameters switch to scientific form: a scaled 1234567890 prints as 1.235E9,
        // while an unsigned one goes through the normal format.
        if (param.info.range.isSigned() && Math.abs(scaledValue) > 999999999d) {
        	result = SCIENTIFIC_FORMAT.format(scaledValue);
        	if (withUnit) result += " " + param.getUnit();
        	return result;
        }

        // Standard scaled value, with the unit appended if requested
    	result = param.getFormat().format(scaledValue);
		if (withUnit) result += " " + param.getUnit();

    	return result;
    }
    
    /**
     * Reverses format2: a value label wins, otherwise the text is parsed as a number and unscaled.
     * A ParseException from DecimalFormat propagates when the text does not start with a number.
     */
    public double parse2(Parameter parameter, String value) throws ParseException {
    	double result = Double.NaN;
    	
        double d = parameter.parseValue(value);
        if (!Double.isNaN(d)) return d;

        // Input such as "1.5E3" is read with SCIENTIFIC_FORMAT when the parameter's pattern has no
        // exponent, giving 1500 before unscaling; a pattern with E parses it itself.
        if (value.toUpperCase().contains("E") && !parameter.getFormat().toPattern().contains("E")) {
        	d = SCIENTIFIC_FORMAT.parse(value).doubleValue();
        } else {
        	d = parameter.getFormat().parse(value).doubleValue();
        }
        
        // Dividing by the scale undoes format2, so with scale 0.1 "123.4" gives 1234.
        return d / parameter.getScale();
    }
    
    /**
     * No-op here; AssociationType overrides it to resync with the device.
     */
    public void refresh(Parameter param) throws InterruptedException {
    	; // Noop unless overridden by subclass
    }
    
    /** Determines the minimum change in parameter value that can be shown
     * with the current scaling method.
     * @param param A reference to the model object to be queried.
     * @return The minimum value increment that can be shown with a numeric string,
     * for the current value scaling method.
     */
    public double getResolution(Parameter param, double unused) {
        // With two fraction digits and scale 0.1 the step is 0.01 / 0.1 = 0.1 in raw units; the
        // second argument is ignored.
        double raw = Math.pow(10, -param.getFormat().getMaximumFractionDigits()) / param.getScale();
        // getOptions is null here, so this branch runs only for kinds that override it; initialize
        // is called before factors[0] is read as the divisor.
        if (getOptions(param) != null) {
        	param.initialize();
        	raw /= param.factors[0];
        }
        return raw; 
    }
    
    /**
     * false here pairs with the empty edit; AsciiStringType and BitfieldType override both.
     */
    public boolean isEditable() {
        return false;
    }
    
    public void edit(MouseEvent e, Parameter param) {
    	;
    }
    
    public boolean isReadable() {
        return true;
    }

    /**
     * Devices reached through a serial address use availableOnModel; all others, and parameters
     * without a device, use available.
     */
    public boolean isAvailable(Parameter param) {
    	if (param.device != null && param.device.isSerialAddress())
    		return param.info.availableOnModel;
    	else
    		return param.info.available;
    }
    
    /**
     * The device model's index selects an entry of minimums; an unknown model or an out-of-range
     * index falls back to entry 0, so that array must never be empty.
     */
    public double getMinimum(Parameter param) {
    	if (param.device != null) {
	    	Device$Model model = param.device.getModel();
	    	if (model != null) {
	    		int index = model.getId();
	    		// A model whose id is 3 with only two minimums falls back to minimums[0], as does
	    		// a negative id.
	    		if (index >= 0 && index < param.info.minimums.length)
	    			return param.info.minimums[index];
	    	}
    	}
    	return param.info.minimums[0];
    }
    /**
     * Same per-model lookup as getMinimum, applied to maximums.
     */
    public double getMaximum(Parameter param) {
    	if (param.device != null) {
	    	Device$Model model = param.device.getModel();
	    	if (model != null) {
	    		int index = model.getId();
	    		if (index >= 0 && index < param.info.maximums.length)
	    			return param.info.maximums[index];
	    	}
    	}
    	return param.info.maximums[0];
    }

    public boolean isToggle(Parameter param) {
        return false;
    }

    /** Whether raising the value moves it toward the minimum (ui/ValueSpinnerPanel); no kind here does. */
    public boolean isInverted(Parameter param) {
        return false;
    }
    
    /**
     * Returns the default value for this parameter, chosen by the index of the
     * device's model, or the first entry if the model is unknown.
     * @param param Model object for which to determine the default value.
     */
    public double getDefaultValue(Parameter param) {
        return getAdjustedValue(param.device, param.info);
    }
     
    /**
     * Resolves the block's device and applies the same per-model choice, reading from info.steps.
     */
    public double getAdjustedValue(FunctionBlock fb, ParameterInfo info) {
    	return getAdjustedValue(fb.getDevice(), info);
    }
    
    protected double getAdjustedValue(Device dev, ParameterInfo info) {
    	if (dev != null) {
	    	Device$Model model = dev.getModel();
	    	if (model != null) {
	    		int index = model.getId();
	    		// The same per-model lookup as getMinimum, here over steps: a model id of 1 with
	    		// three steps returns steps[1].
	    		if (index >= 0 && index < info.steps.length)
	    			return info.steps[index];
	    	}
    	}
    	return info.steps[0];
    }
 
    /**
     * Format, scale and unit label always come from entry 0 of their arrays, with no per-model
     * choice as in getMinimum.
     */
    public DecimalFormat getFormat(Parameter param) {
        return param.info.formats[0];
    }
    
    public double getScale(Parameter param) {
        return param.info.values[0];
    }
        
    /**
     * The unit text is the info's title field.
     */
    public String getUnit(Parameter param) {
        return param.info.title;
    }

    public boolean isSigned() {
        return false;
    }
    
    public String getUnitLabel(Parameter param) {
        return param.info.labels[0];
    }

    public boolean isIndexed(Parameter param) {
        return false;
    }
    
    public boolean isNumeric(Parameter unused) {
        return true;
    }
    
    public boolean isLocked(Parameter param) {
        return false;
    }
    
    public void initialize(Parameter unused) {
    	;	// Noop unless overridden by subclass
    }

    public int[] getOptions(Parameter unused) {
		return null;
    }
    
    public boolean isMultiChoice(Parameter param) {
        return false;
    }
    
    public boolean isBitwise(Parameter param) {
        return false;
    }
    
    public boolean isBooleanLike(Parameter param) {
        return false;
    }

    public boolean isAnalog() {
        return false;
    }
    
    public boolean isReadOnly(Parameter param) {
        return false;
    }
    
    /**
     * Boolean-like kinds count states, so a maximum of 1 gives 2; others take the larger
     * magnitude, so minimum -50 and maximum 20 give 50. BooleanType overrides this with a fixed 2.
     */
    public double getRange(Parameter param) {
        if (isBooleanLike(param))
            return param.getMaximum() + 1;
        else
            return Math.max(Math.abs(param.getMinimum()), Math.abs(param.getMaximum()));
    }
    
	public boolean isWritable() {
		return true;
	}

	/** Indicates whether this parameter type is meaningful to show to the user.
	*/
	public boolean isDisplayable() {
		return true;
	}

    /**
     * No-op unless overridden; the table is left untouched.
     */
    public void populate(Parameter param, HashMap table) {
    	;
    }

    /**
     * These menu factories return null by default; kinds that contribute an entry override the
     * matching one.
     */
    public JMenuItem createMenuItem(Parameter parameter,
    						    	MouseEvent e,
    						    	boolean isTable) {
    	return null;
    }
    
    public JMenuItem createConfigMenuItem(Parameter parameter,
    						    		  MouseEvent e,
    						    		  boolean isTable) {
    	return null;
    }
    
    public JMenuItem createEditMenuItem(Parameter parameter,
    						    		  MouseEvent e,
    						    		  boolean isTable) {
    	return null;
    }
    
    public JMenuItem createActionMenuItem(Parameter parameter,
										  MouseEvent e,
										  boolean isTable) {
    	return null;
    }

	public ParameterEditorPanel createEditor(Parameter param) {
    	return null;
	}

	/**
	 * Text access is unsupported unless a subclass overrides these two methods.
	 */
	public String getText(Parameter unused) throws Exception {
		throw new UnsupportedOperationException();
	}

	public void setText(Parameter unused, String text) throws Exception {
		throw new UnsupportedOperationException();
	}

	public JMenuItem createMenuItem(Parameter param) {
		return null;
	}

	/**
	 * Creates a menu of the affected parameters, with a sub-menu for each
	 * parameter that has more than one file.
	 */
	public JMenuItem createAffectedMenu(Device dev, ArrayList addresses) {
		// Each element of addresses is cast to Integer and looked up on the device, keeping the
		// list's order in the menu.
		Parameter[] affected = new Parameter[addresses.size()];
		int i = 0;
		Integer address;
		for (Iterator items = addresses.iterator(); items.hasNext(); i++) {
			address = (Integer) items.next();
			affected[i] = dev.getParameter(address.intValue());
		}
		JMenu menu = new JMenu(Toolbox.getString("MENU_AFFECTED_PARAMETERS"));

		UrlDeviceContext[] files;
		for (int f = 0; f < affected.length; f++) {
			Parameter parameter = affected[f];
			files = Toolbox.getDvgFiles(parameter);
			// Parameters with no files add nothing, one file gives a direct open item, and several
			// files give a sub-menu with one item per file.
			if (files == null || files.length <= 0) {
			    continue;
			} else if (files.length == 1) {
				menu.add(new FrameOpenMenuItem(parameter.getName(), parameter, files[0]));
			} else {
				JMenu subMenu = new JMenu(parameter.getName());
				for (int g = 0; g < files.length; g++)
					subMenu.add(DMenuItem.createParameterItem(parameter, files[g]));
				menu.add(subMenu);
			}
		}
		return menu;
	}

	/**
	 * Shows a modal colour chooser whose preview area is replaced by an empty panel, and returns
	 * the chosen colour or null.
	 */
	public static Color chooseColor(Component parent, String label, Color initial) {
		// Color chooser without a preview panel
		final JColorChooser tcc = new JColorChooser(initial);
		tcc.setPreviewPanel(new JPanel());
		// The modal dialog blocks until closed. The colour is taken only when OK is pressed, so on
		// cancel null is returned.
		final Color[] chosen = new Color[1];
		// The one-element array gives the anonymous listener a slot it can write, since it may
		// capture only final locals.
		final JDialog dialog = JColorChooser.createDialog(parent, label, true, tcc, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				chosen[0] = tcc.getColor();
			}
		}, null);
		dialog.setVisible(true);
		Color newColor = chosen[0];
		// The dialog is disposed only after its result has been read.
		dialog.dispose();
		return newColor;
	}

	/**
	 * Long.toString with radix 30 uses 0-9 and A-T after upper-casing, so the replacement letters
	 * V to Z never occur in it and each swap can be undone. For example 30 becomes "10" then "WV",
	 * and -1 becomes "-1" then "ZW".
	 */
	public static String toBase30(long value) {
		char[] source = Long.toString(value, 30).toUpperCase().toCharArray();

		// Replace problematic characters:
		for (int i = 0; i < source.length; i++)
			if (source[i] == '0')
				source[i] = 'V';
			else if (source[i] == '1')
				source[i] = 'W';
			else if (source[i] == 'O')
				source[i] = 'X';
			else if (source[i] == 'I')
				source[i] = 'Y';
			else if (source[i] == '-')
				source[i] = 'Z';
		return new String(source);
	}

	/**
	 * Keeps the other characters in order, so removeChar("1010.0101", '.') gives "10100101" as
	 * BitfieldType.parse2 needs.
	 */
	public static String removeChar(String original, char filter) {
		char[] chars = original.toCharArray();
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < chars.length; i++)
			if (chars[i] != filter) buf.append(chars[i]);
		return buf.toString();
	}
}
