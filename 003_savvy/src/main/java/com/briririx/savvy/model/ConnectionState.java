/*
 * Supplies the default behavior for every parameter type: turning raw values into display text and
 * back, step sizes, per-model limits and defaults, and editor and menu hooks. It also holds static
 * helpers for colors, base-30 codes, alarm text and character removal. Subclasses override only
 * what differs, and each is created once as one of the static TYPE constants, so one instance
 * serves every parameter of its type; the base class stores only its localization key. Per-model
 * lookups share one pattern: the device model's id indexes an array in the parameter's
 * ParameterInfo, falling back to element 0 when there is no device or model, or the id is out of
 * range.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.canvas.Painter;
import com.briririx.savvy.canvas.PortTarget;
import com.briririx.savvy.ui.DMenuItem;
import com.briririx.savvy.ui.JumpMenuItem;
import com.briririx.savvy.ui.ParameterEditor;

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

/** This abstract base class defines parameter connection type
 * behavior. Concrete implementations are the singleton objects
 * held in the constants below. */

public abstract class ConnectionState {

    /**
     * Localization key, resolved by toString on every call rather than cached.
     */
    private final String key;

    ConnectionState(String key) {
        this.key = key;
    }

    @Override
    public String toString() {
        return Toolbox.localize(key);
    }

    public boolean isMultiValue() {
        return false;
    }

    /**
     * Default click handling does nothing; types with a dialog editor, such as the ASCII string
     * type, override it.
     */
    public void edit(MouseEvent evt, Parameter param) {
        return;
    }

    /** Creates and returns a parameter editor panel; returns null
     * if no suitable editor exists. */

    public ParameterEditor createEditor(Parameter parameter) {
        return null;		// default
    }

    /**
     * Each concrete type must name the canvas category used to paint it.
     */
    public abstract Painter getCategory();

    /** Returns a string representing a provided value, with units if
     * requested. Decides how to represent NaN values. */

    public String format2(Parameter param, double value, boolean includeUnits, boolean nameIfPossible) {
        // NaN shows as the text NaN only when the range is floating point; integer-range
        // parameters show an empty string instead.
        if (Double.isNaN(value))
            return (param.info.range.isFloatingPoint()) ? "NaN" : "";
        String meaning;
        // When nameIfPossible is set, a named meaning for the raw, unscaled value takes priority
        // over any number.
        if (nameIfPossible && (meaning = param.getValueMeaning(value)) != null)
            return meaning;
        // Scale is applied only for display, after the meaning lookup. For example, raw 1234 with
        // scale 0.1 formats as 123.4.
        value *= param.getScale();
        // Floating-point magnitudes above about one billion switch to EXPONENT_FORMAT. Its pattern
        // keeps exponents in multiples of three, so 1.5E10 prints as 15E9. When requested, units
        // follow after a space.
        if (param.info.range.isFloatingPoint() && Math.abs(value) > 9.99999999E8)
            return EXPONENT_FORMAT.format(value) + (includeUnits ? (" " + param.getUnit()) : "");
        else
            return param.getFormat().format(value) + (includeUnits ? (" " + param.getUnit()) : "");
    }
    
    /** Returns a floating-point value obtained by applying formatting parameters
     * to a provided string. Supports scientific notation. */

    public double parse2(Parameter parameter, String string) throws ParseException {
        double result;
        // parseValue gets the first chance, and only a NaN result falls through to number parsing.
        // That parsing divides by the scale to undo format2, so "123.4" with scale 0.1 gives 1234.
        // An E or e in the text uses EXPONENT_FORMAT only if the parameter's own pattern has no
        // exponent. DecimalFormat.parse throws ParseException when no number can be read.
        if (!Double.isNaN((result = parameter.parseValue(string))))
            return result;
        else if (string.toUpperCase().contains("E") && !parameter.getFormat().toPattern().contains("E"))
            return EXPONENT_FORMAT.parse(string).doubleValue() / parameter.getScale();
        return parameter.getFormat().parse(string).doubleValue() / parameter.getScale();
    }

    public void refresh(Parameter parameter) throws InterruptedException {
        return;
    }

    public double getStepSize(Parameter param, double currentValue) {
        // One step is one unit of the last displayed fraction digit, in raw units: two fraction
        // digits and scale 0.1 give 0.01 / 0.1 = 0.1. Types that return choice codes also divide
        // by the first dependent value, after updateDependencies refreshes it.
        double step = Math.pow(10, -param.getFormat().getMaximumFractionDigits()) / param.getScale();
        if (getChoiceCodes(param) != null) {
            param.updateDependencies();
            step /= param.dependentValues[0];
        }
        return step;
    }

    public boolean isReadable() {
        return true;
    }

    public boolean isImportAllowed(Parameter parameter) {
        // Without a device, or when the device can't import, the exportable flag decides;
        // otherwise the importable flag does.
        if (parameter.device == null || !parameter.device.isImportCapable())
            return parameter.info.exportable;
        return parameter.info.importable;
    }

    /**
     * Reads thresholds by the device model's id. For example, id 2 with three entries returns
     * thresholds[2], while id 5, a negative id, or a missing device or model returns
     * thresholds[0].
     */
    public double getMin(Parameter parameter) {
        if (parameter.device != null) {
            Device$Model model = parameter.device.getModel();
            if (model != null) {
                int modelIndex = model.getId();
                if (modelIndex >= 0 && modelIndex < parameter.info.thresholds.length)
                    return parameter.info.thresholds[modelIndex];
            }
        }
        return parameter.info.thresholds[0];
    }

    /**
     * Same per-model lookup as getMin, but over the steps array.
     */
    public double getMax(Parameter parameter) {
        if (parameter.device != null) {
            Device$Model model = parameter.device.getModel();
            if (model != null) {
                int modelIndex = model.getId();
                if (modelIndex >= 0 && modelIndex < parameter.info.steps.length)
                    return parameter.info.steps[modelIndex];
            }
        }
        return parameter.info.steps[0];
    }

    public boolean isLocked(Parameter parameter) {
        return false;
    }

    public double getDefaultFor(Parameter parameter) {
        // The default comes from the ranges array through the per-model lookup in getValueFor.
        return getValueFor(parameter.device, parameter.info);
    }

    /** Returns the value of a parameter corresponding to a given program block.
     * Asks a program block for its device. */

    public double getValueFor(ProgramBlock dest, ParameterInfo def) {
        // Goes through the block's device; if the block gives no device, the lookup below returns
        // ranges[0].
        return getValueFor(dest.getDevice(), def);
    }

    /** Returns the value listed in a ParameterInfo object for the device's
     * model, or the first one if the model is not known. */

    protected double getValueFor(Device device, ParameterInfo def) {
        // The bounds check covers ranges arrays shorter than the model id, falling back to element
        // 0 as getMin and getMax do.
        if (device != null) {
            Device$Model model = device.getModel();
            if (model != null) {
                int modelIndex = model.getId();
                if (modelIndex >= 0 && modelIndex < def.ranges.length)
                    return def.ranges[modelIndex];
            }
        }
        return def.ranges[0];
    }

    /** Returns the default format object for this type. */

    public DecimalFormat getFormat(Parameter parameter) {
        // Always the first format, with no per-model choice, unlike the limit and default lookups.
        return parameter.info.formats[0];
    }

    public double getFirstValue(Parameter parameter) {
        return parameter.info.values[0];
    }

    /**
     * Delegates to getFirstValue, so overriding that also changes the base value unless this
     * method is overridden as well.
     */
    public double getBaseValue(Parameter parameter) {
        return getFirstValue(parameter);
    }

    public String getName(Parameter parameter) {
        return parameter.info.name;
    }

    public boolean hasFixedValue(Parameter parameter) {
        return false;
    }

    public String getValueName(Parameter parameter) {
        return parameter.info.valueNames[0];
    }

    public boolean isTextual(Parameter parameter) {
        return false;
    }

    /**
     * Defaults allow a user-set value; the ASCII string and association types return false here.
     */
    public boolean isValueAllowed(Parameter parameter) {
        return true;
    }

    public boolean isInteger(Parameter parameter) {
        return false;
    }

    public void prepare(Parameter parameter) {
        return;
    }

    public int[] getChoiceCodes(Parameter parameter) {
        return null;
    }

    public boolean isSpecial(Parameter parameter) {
        return false;
    }

    public boolean isClamped(Parameter parameter) {
        return false;
    }

    public boolean isWrapping(Parameter parameter) {
        return false;
    }

    public boolean isNumeric() {
        return false;
    }

    public boolean isFlagged(Parameter p) {
        return false;
    }

    public double getRange(Parameter parameter) {
        // Wrapping types count maximum + 1 values, so 0..359 gives 360. Otherwise the range is the
        // larger magnitude of the two limits, so -50..20 gives 50.
        if (isWrapping(parameter))
            return parameter.getMaximum() + 1;
        return Math.max(Math.abs(parameter.getLowLimit()), Math.abs(parameter.getMaximum()));
    }

    /**
     * Defaults are settable and resizable; the ASCII string type turns both off.
     */
    public boolean isSettable() {
        return true;
    }

    public boolean isResizable() {
        return true;
    }

    public String getIconName() {
        return null;
    }

    /**
     * This and the three hooks below return null by default, meaning the type adds no item to the
     * corresponding menu.
     */
    public JMenuItem getIncomingItem(Parameter parameter, MouseEvent evt, boolean preview) {
        return null;
    }

    public JMenuItem getOutgoingItem(Parameter parameter, MouseEvent evt, boolean preview) {
        return null;
    }

    public JMenuItem getDragItem(Parameter parameter, MouseEvent evt, boolean preview) {
        return null;
    }

    public JMenuItem getPopupItem(Parameter parameter, MouseEvent evt, boolean preview) {
        return null;
    }

    public String readText(Parameter parameter) {
        // Text access is unsupported by default; text-holding types must override readText and
        // writeText together.
        throw new UnsupportedOperationException();
    }

    public void writeText(Parameter parameter, String string) {
        throw new UnsupportedOperationException();
    }

    /** Returns null iff no menu is available. */

    public JMenuItem getMenuItem(Parameter parameter) {
        return null;
    }

    public void mapParameter(Parameter param, HashMap process) {
        return;
    }

    /** Builds the "affected parameters" menu from the ports of the
     * parameters with the given numbers. */

    public JMenuItem buildAffectedMenu(Device device, ArrayList ids) {
        // The ids are resolved to parameters first, in list order, and each element must be an
        // Integer parameter number.
        Parameter[] affected = new Parameter[ids.size()];
        int i = 0;
        for (Iterator it = ids.iterator(); it.hasNext(); i++)
            affected[i] = device.getParameter(((Integer)(it.next())).intValue());
        JMenu result = new JMenu(Toolbox.localize("MENU_AFFECTED_PARAMETERS"));
        for (i = 0; i < affected.length; i++) {
            Parameter example = affected[i];
            PortTarget[] ports = Toolbox.findPortTargets(example);
            // Parameters with no port target are skipped, so the menu can end up empty. One target
            // gives a direct jump item; several give a submenu with an item per port.
            if (ports == null || ports.length < 1)
                continue;
            if (ports.length == 1)
                result.add(new JumpMenuItem(example.describe(), example, ports[0]));
            else {
                JMenu ports2 = new JMenu(example.describe());
                for (int j = 0; j < ports.length; j++)
                    ports2.add(DMenuItem.create(example, ports[j]));
                result.add(ports2);
            }
        }
        return result;
    }

    /**
     * Blocks until the modal dialog closes. The color is taken from the chooser only when OK is
     * pressed, so a cancelled dialog returns the previous color.
     */
    public static Color chooseColor(Component parent, String title, Color previous) {
        final JColorChooser chooser = new JColorChooser(previous);
        // A one-element array lets the anonymous OK listener pass the color out, since it can only
        // capture final locals.
        final Color[] picked = new Color[1];
        // An empty panel replaces the chooser's default preview area.
        chooser.setPreviewPanel(new JPanel());
        JDialog dialog = JColorChooser.createDialog(parent, title, true, chooser, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                picked[0] = chooser.getColor();
            }
        }, null);
        // The dialog is modal, so this call returns only after it closes; picked[0] stays null
        // unless OK ran the listener.
        dialog.setVisible(true);
        Color result = (picked[0] != null) ? picked[0] : previous;
        // Disposed after the result is read, releasing the dialog's window resources.
        dialog.dispose();
        return result;
    }

    /** Encodes a number in base 30, replacing the symbols 0, 1, O, I and '-'. */

    public static String encodeBase30(long num) {
        // Long.toString in radix 30 uses 0-9 and a-t, upper-cased here. The replacements V to Z
        // all lie past T, so no replaced symbol clashes with a real digit. Example: 30 is "10" in
        // base 30 and becomes "WV", and a negative number's '-' becomes 'Z'.
        char[] symbols = Long.toString(num, 30).toUpperCase().toCharArray();
        for (int i = 0; i < symbols.length; i++) {
            if (symbols[i] == '0')
                symbols[i] = 'V';
            else if (symbols[i] == '1')
                symbols[i] = 'W';
            else if (symbols[i] == 'O')
                symbols[i] = 'X';
            else if (symbols[i] == 'I')
                symbols[i] = 'Y';
            else if (symbols[i] == '-')
                symbols[i] = 'Z';
        }
        return new String(symbols);
    }

    /** Creates a description of alarm magnitude in a user-friendly format. */

    public static String describeAlarms(int mag) {
        // Only bits 0-15 are examined and counted. No set bits give OK, exactly one gives a full
        // name, and more give short tags in bit order; for example, 0x11 gives [OT][CRC]. The
        // switch compares the whole of mag, so one low bit together with any bit above 15, as in
        // 0x10001, reaches the unknown label.
        boolean[] set = new boolean[16];	// a sequence of booleans b0-b15
        int count = 0;				// how many bits are set?
        for (int i = 0; i < set.length; i++)
            if ((set[i] = (mag & (1 << i)) != 0))
                count++;
        if (count == 0)
            return "OK";
        else if (count == 1)
            switch (mag) {
                case (1<<0):
                    return "Over-Temperature";
                case (1<<1):
                    return "Unexpected BTID";
                case (1<<2):
                    return "XIO Type Error";
                case (1<<3):
                    return "Comms Timeout";
                case (1<<4):
                    return "CRC Error";
                case (1<<5):
                    return "UART Overrun";
                case (1<<6):
                    return "UART Framing Error";
                case (1<<7):
                    return "Over-Current";
                case (1<<8):
                    return "Sensor Break";
                case (1<<9):
                    return "Sequence Error";
                case (1<<10):
                    return "XIO Firmware Version";
                case (1<<11):
                    return "Supply Undervoltage";
                case (1<<12):
                    return "Connection Timeout";
                case (1<<13):
                    return "External Fault";
                case (1<<14):
                    return "[bit 14]";
                case (1<<15):
                    return "XIO Firmware Error";
                default:
                    return "unknown 0x" + Integer.toHexString(mag).toUpperCase();
            }
        else {
            StringBuffer result = new StringBuffer();
            if (set[0])
                result.append("[OT]");
            if (set[1])
                result.append("[BT]");
            if (set[2])
                result.append("[TYP]");
            if (set[3])
                result.append("[TMO]");
            if (set[4])
                result.append("[CRC]");
            if (set[5])
                result.append("[OVR]");
            if (set[6])
                result.append("[FRM]");
            if (set[7])
                result.append("[OC]");
            if (set[8])
                result.append("[BRK]");
            if (set[9])
                result.append("[SEQ]");
            if (set[10])
                result.append("[FWV]");
            if (set[11])
                result.append("[UV]");
            if (set[12])
                result.append("[CON]");
            if (set[13])
                result.append("[EXT]");
            if (set[14])
                result.append("[b14]");
            if (set[15])
                result.append("[FWE]");
            return result.toString();
        }
    }
    
    /** Removes all instances of a char from a string.*/

    public static String removeChar(String str, char c) {
        // Copies every char except c. For example, removing ',' from "1,234" gives "1234", and a
        // string without c comes back with the same content.
        char[] chars = str.toCharArray();
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < chars.length; i++)
            if (chars[i] != c)
                result.append(chars[i]);
        return result.toString();
    }

    /** Format for numbers in scientific notation. */
    public static final DecimalFormat EXPONENT_FORMAT = new DecimalFormat("##0.###E0");

    /**
     * Each type is one shared instance built when this class initializes. Several classes appear
     * more than once with different constructor arguments, and TYPE_12 and TYPE_61 are two
     * distinct AddressType objects, so identity comparison tells them apart.
     */
    public static final ConnectionState TYPE_1 = new BooleanType();
    public static final ConnectionState TYPE_2 = new EnumType();
    public static final ConnectionState TYPE_3 = new CounterType();
    public static final ConnectionState TYPE_4 = new TimeType();
    public static final ConnectionState TYPE_5 = new DisplayType();
    public static final ConnectionState TYPE_6 = new DateType();
    public static final ConnectionState TYPE_7 = new TextType();
    public static final ConnectionState TYPE_8 = new PercentType();
    public static final ConnectionState TYPE_9 = new RatioType();
    public static final ConnectionState TYPE_10 = new ByteType();
    public static final ConnectionState TYPE_11 = new ModeType();
    public static final ConnectionState TYPE_12 = new AddressType();
    public static final ConnectionState TYPE_13 = new AssociationType();
    public static final ConnectionState TYPE_14 = new StatusType();
    public static final ConnectionState TYPE_15 = new CommandType();
    public static final ConnectionState TYPE_16 = new ButtonType();
    public static final ConnectionState TYPE_17 = new IndexType();
    public static final ConnectionState TYPE_18 = new AnalogWriteOnlyType();
    public static final ConnectionState TYPE_19 = new ZeroOffsetAnalogType();
    public static final ConnectionState TYPE_20 = new VersionType();
    public static final ConnectionState TYPE_21 = new LinkType();
    public static final ConnectionState TYPE_22 = new IntegerType();
    public static final ConnectionState TYPE_23 = new AsciiStringType();
    public static final ConnectionState TYPE_24 = new DigitalType();
    public static final ConnectionState TYPE_25 = new GridType(16, 16);
    public static final ConnectionState TYPE_26 = new GridType(8, 8);
    public static final ConnectionState TYPE_27 = new ChannelType();
    public static final ConnectionState TYPE_28 = new ClockType();
    public static final ConnectionState TYPE_29 = new TriggerType();
    public static final ConnectionState TYPE_30 = new TableType();
    public static final ConnectionState TYPE_31 = new ToggleType();
    public static final ConnectionState TYPE_32 = new CurveType();
    public static final ConnectionState TYPE_33 = new PointerType();
    public static final ConnectionState TYPE_34 = new PortType();
    public static final ConnectionState TYPE_35 = new TokenType();
    public static final ConnectionState TYPE_36 = new DelayType();
    public static final ConnectionState TYPE_37 = new MessageType();
    public static final ConnectionState TYPE_38 = new NumberType();
    public static final ConnectionState TYPE_39 = new StringListType();
    public static final ConnectionState TYPE_40 = new NetworkAddressType();
    public static final ConnectionState TYPE_41 = new ColorType();
    public static final ConnectionState TYPE_42 = new RegisterType(40002);
    public static final ConnectionState TYPE_43 = new RegisterType(40003);
    public static final ConnectionState TYPE_44 = new RegisterType(40004);
    public static final ConnectionState TYPE_45 = new RegisterType(40009);
    public static final ConnectionState TYPE_46 = new RegisterType(40231);
    public static final ConnectionState TYPE_47 = new FixedWidthType(4);
    public static final ConnectionState TYPE_48 = new FixedWidthType(8);
    public static final ConnectionState TYPE_49 = new FixedWidthType(16);
    public static final ConnectionState TYPE_50 = new BitfieldType(4);
    public static final ConnectionState TYPE_51 = new BitfieldType(5);
    public static final ConnectionState TYPE_52 = new BitfieldType(8);
    public static final ConnectionState TYPE_53 = new BitfieldType(16);
    public static final ConnectionState TYPE_54 = new AlarmBitfieldType(8);
    public static final ConnectionState TYPE_55 = new SerialType();
    public static final ConnectionState TYPE_56 = new SelectorType();
    public static final ConnectionState TYPE_57 = new SignedType();
    public static final ConnectionState TYPE_58 = new ScaledType();
    public static final ConnectionState TYPE_59 = new RateType();
    public static final ConnectionState TYPE_60 = new PasswordType();
    public static final ConnectionState TYPE_61 = new AddressType();
    public static final ConnectionState TYPE_62 = new PrecisionType(5);
    public static final ConnectionState TYPE_63 = new NetworkType();
    public static final ConnectionState TYPE_64 = new NodeType();
    public static final ConnectionState TYPE_65 = new LabelType();
    public static final ConnectionState TYPE_66 = new KeyType();
    public static final ConnectionState TYPE_67 = new ListType();
    public static final ConnectionState TYPE_68 = new LevelType();
    public static final ConnectionState TYPE_69 = new WordType();
    public static final ConnectionState TYPE_70 = new ValueType();
    public static final ConnectionState TYPE_71 = new SetpointType();
    public static final ConnectionState TYPE_72 = new GainType();
    public static final ConnectionState TYPE_73 = new GroupType();
    public static final ConnectionState TYPE_74 = new HexType();
    public static final ConnectionState TYPE_75 = new FlagType();
    public static final ConnectionState TYPE_76 = new FileType();
    public static final ConnectionState TYPE_77 = new FaultType();
    public static final ConnectionState TYPE_78 = new CodeType(0x3011);
    public static final ConnectionState TYPE_79 = new CodeType(0x540BB6);
    /**
     * These ModelListType constants differ only in their int array and trailing int argument.
     */
    public static final ConnectionState TYPE_80 = new ModelListType(new int[]{0x102}, 0);
    public static final ConnectionState TYPE_81 = new ModelListType(new int[]{0x102}, 1);
    public static final ConnectionState TYPE_82 = new ModelListType(new int[]{0x102}, 2);
    public static final ConnectionState TYPE_83 = new ModelListType(new int[]{0x102, 0x508}, 0);
    public static final ConnectionState TYPE_84 = new ModelListType(new int[]{0x209}, 0);
    public static final ConnectionState TYPE_85 = new ModelListType(new int[]{0x209}, 2);
    public static final ConnectionState TYPE_86 = new ModelListType(new int[]{0x223}, 0);
    public static final ConnectionState TYPE_87 = new ModelListType(new int[]{0x223}, 1);
    public static final ConnectionState TYPE_88 = new ModelListType(new int[]{0x223, 0x224}, 0);
    public static final ConnectionState TYPE_89 = new ModelListType(new int[]{0x223, 0x224}, 2);
    public static final ConnectionState TYPE_90 = new ModelListType(new int[]{0x319}, 0);
    public static final ConnectionState TYPE_91 = new UnitType();
    public static final ConnectionState TYPE_92 = new UnsignedType();
    public static final ConnectionState TYPE_93 = new ModelListType(new int[]{0x508}, 0);
    public static final ConnectionState TYPE_94 = new ModelListType(new int[]{0x508}, 2);
    public static final ConnectionState TYPE_95 = new ModelListType(new int[]{0x508, 0x223}, 2);
    public static final ConnectionState TYPE_96 = new ModelListType(new int[]{0x508, 0x50D}, 0);
    public static final ConnectionState TYPE_97 = new ModelListType(new int[]{0x508, 0x50D, 0x102}, 0);
    public static final ConnectionState TYPE_98 = new ModelListType(new int[]{0x508, 0x50D, 0x302, 0x102}, 0);
    public static final ConnectionState TYPE_99 = new ModelListType(new int[]{0x508, 0x50D, 0x302, 0x102, 0x223}, 0);
    public static final ConnectionState TYPE_100 = new ModelListType(new int[]{0x508, 0x50D, 0x319}, 0);
    public static final ConnectionState TYPE_101 = new ModelListType(new int[]{0x50D}, 0);
    public static final ConnectionState TYPE_102 = new ModelListType(new int[]{0x50D}, 1);
    public static final ConnectionState TYPE_103 = new ModelListType(new int[]{0x50D}, 2);
    public static final ConnectionState TYPE_104 = new OptionType();
}
