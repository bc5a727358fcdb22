/*
 * Decodes fixed character positions of a drive model identifier into voltage, phase count, units
 * and rated power, and can test the identifier against a packed 16-bit code. Each getter reads one
 * character of name by zero-based index, so name needs at least 14 characters or charAt throws.
 * getPowerValue combines the digits at indexes 8 to 10 with the digit at index 6 to look up a
 * rating, and matchesCode compares that rating with the table in getReferencePower. Unknown fields
 * come back as -1, or as NaN from the reference table.
 */
package com.briririx.savvy.model;

/**
 * This class represents a friendly view of a drive model identifier.
 *
 * The fields in this identifier used here are:
 *
 *    Char #6          Size code               (2-8)
 *    Char #7          Voltage Code            (2 = 230 V, 4 = 460 V)
 *    Char #8,9,10     Rated Power
 *    Char #12         Phase Count             (1 or 3)
 *    Char #13         Units                   (H for Horsepower, K for Kilowatts)
 */
public class DriveModel extends ModelDescriptor {

   /**
    * Returns the digit at index 6 when it is 2 through 8, and -1 for any other character.
    * getPowerValue uses this value to pick its rating table, and the constructor passes it to
    * ModelDescriptor.
    */
   private static int parsePhaseCode(String s)
   {
      switch (s.charAt(6)) {
         case '0': return -1;
         case '1': return -1;
         case '2': return 2;
         case '3': return 3;
         case '4': return 4;
         case '5': return 5;
         case '6': return 6;
         case '7': return 7;
         case '8': return 8;
         case '9': return -1;
         case 'A': return -1;
         case 'B': return -1;
         case 'C': return -1;
         case 'D': return -1;
         default:
            return -1;
      }
   }

   /**
    * Creates the model for the given identifier string.
    */
   DriveModel(int id, String name) {
      // The argument to super cannot use instance methods, so parsePhaseCode is static and reads
      // the name directly.
      super(id, name, parsePhaseCode(name));
   }

   /**
    * Returns 230, 460, or -1 if unknown, from the voltage
    * character of the identifier:
    *
    * <ul>
    * <li>2 = 230V
    * <li>4 = 460V
    * </ul>
    */
   private int getVoltageCode()
   {
      // Only '2' and '4' are recognised, so is230V and is460V are both false for any other
      // character at index 7.
      switch (name.charAt(7)) {
         case '2':
            return 230;
         case '4':
            return 460;
         default:
            return -1;
      }
   }

   public boolean is230V()
   {
      return getVoltageCode() == 230;
   }

   public boolean is460V()
   {
      return getVoltageCode() == 460;
   }

   /**
    * Returns 3 or 1 depending on how many phases this
    * model is supposed to be connected to, or -1 if unknown.
    */
   private int getPhaseCode()
   {
      // A -1 result here makes matchesCode skip its phase test, and it keeps describePower from
      // halving.
      switch (name.charAt(12)) {
         case '3':
            return 3;
         case '1':
            return 1;
         default:
            return -1;
      }
   }

   public boolean isSupported()
   {
      // Returns true for every identifier, whatever its fields hold.
      return true;
   }

   public boolean isSinglePhaseCapable()
   {
      // True for '3' and for any unrecognised character; only a '1' at index 12 makes this false.
      return getPhaseCode() != 1;
   }

   private int getUnitCode()
   {
      // Any character other than 'K' or 'H' gives -1, which isHorsepower treats as not horsepower,
      // so getPowerValue then uses the kilowatt tables.
      switch (name.charAt(13)) {
         case 'K':
            return 1;
         case 'H':
            return 2;
         default:
            return -1;
      }
   }

   public boolean isHorsepower()
   {
      return getUnitCode() == 2;
   }

   /**
    * Returns the power, in horsepower or kilowatts depending
    * on the value returned by {@link #isHorsepower()}, or -1
    * if the power code or the size code is unknown.
    */
   private double getPowerValue()
   {
      int power = -1;
      try {
         // Indexes 8 to 10 are parsed as a decimal integer, so "075" gives 75. A non-numeric or
         // too-short substring throws into the empty catch and leaves power at -1, which matches
         // no case below and ends in -1.
         power = Integer.parseInt(name.substring(8,11));
      }
      catch (Exception e) {};

      // Each table is picked by the index-6 digit and maps the three-digit code to horsepower. For
      // example, digit 3 with "075" returns 7.5, while a code missing from its table breaks out
      // and returns -1.
      if (isHorsepower()) {
         switch (parsePhaseCode(name)) {
            case 2:
               switch (power) {
                  case  10: return 1;
                  case  20: return 2;
                  case  30: return 3;
                  case  50: return 5;
                  default:
               }
               break;
            case 3:
               switch (power) {
                  case  50: return 5;
                  case  75: return 7.5;
                  case 100: return 10;
                  case 150: return 15;
                  default:
               }
               break;
            case 4:
               switch (power) {
                  case  75: return 7.5;
                  case 100: return 10;
                  case 150: return 15;
                  case 200: return 20;
                  case 250: return 25;
                  case 300: return 30;
                  default:
               }
               break;
            case 5:
               switch (power) {
                  case  20: return 20;
                  case  25: return 25;
                  case  30: return 30;
                  case  40: return 40;
                  case  50: return 50;
                  case  60: return 60;
                  default:
               }
               break;
            case 6:
               switch (power) {
                  case  40: return 40;
                  case  50: return 50;
                  case  60: return 60;
                  case  75: return 75;
                  case 120: return 120;
                  case 150: return 150;
                  case 175: return 175;
                  default:
               }
               break;
            case 7:
               switch (power) {
                  case 100: return 100;
                  case 200: return 200;
                  case 250: return 250;
                  default:
               }
               break;
            case 8:
               switch (power) {
                  case 300: return 300;
                  case 350: return 350;
                  default:
               }
               break;
            default:
         }
         return -1;
      }
      else {
         // Kilowatt tables, reached when the unit is 'K' or unknown. For example, digit 2 with
         // "220" returns 2.2, and digit 5 with "150" returns 15.
         switch (parsePhaseCode(name)) {
            case 2:
               switch (power) {
                  case  75: return .75;
                  case 150: return 1.5;
                  case 220: return 2.2;
                  case 400: return 4.0;
                  default:
               }
               break;
            case 3:
               switch (power) {
                  case  40: return 4;
                  case  55: return 5.5;
                  case  75: return 7.5;
                  case 110: return 11;
                  default:
               }
               break;
            case 4:
               switch (power) {
                  case  55: return 5.5;
                  case  75: return 7.5;
                  case 110: return 11;
                  case 150: return 15;
                  case 185: return 18.5;
                  case 220: return 22;
                  default:
               }
               break;
            case 5:
               switch (power) {
                  case  45: return 45;
                  case 150: return 15;
                  case 185: return 18.5;
                  case 220: return 22;
                  case 300: return 30;
                  case 370: return 37;
                  default:
               }
               break;
            case 6:
               switch (power) {
                  case  30: return 30;
                  case  37: return 37;
                  case  45: return 45;
                  case  55: return 55;
                  case  75: return 75;
                  case  90: return 90;
                  case 110: return 110;
                  default:
               }
               break;
            case 7:
               switch (power) {
                  case  75: return 75;
                  case 132: return 132;
                  case 160: return 160;
                  default:
               }
               break;
            case 8:
               switch (power) {
                  case 200: return 200;
                  case 250: return 250;
                  default:
               }
               break;
            default:
         }
      }
      return -1;

   }

   /**
    * Returns the nominal power of the modelled drive.
    * If derated is true and the model is a 3-phase one,
    * the rating is halved.
    */
   public String describePower(boolean derated)
   {
      StringBuffer result = new StringBuffer();
      double power = getPowerValue();
      // Halving applies only when index 12 is '3'. A 7.5 hp three-phase model with derated true
      // gives "3.75 hp".
      if  (derated && getPhaseCode() == 3)
         power /= 2;
      // StringBuffer appends the double as Java prints it, so a 10 kW rating shows as "10.0 kW"
      // and an unknown power as "-1.0" plus the unit.
      result.append(power);
      result.append(isHorsepower() ? " hp": " kW");
      return result.toString();
   }

   /**
    * Looks up in a table and returns the reference power
    * in hp or kW, depending on the second argument,
    * for a given family code and size index, or NaN
    * if the combination is unknown.
    */
   private double getReferencePower(
      int family,
      boolean is_horsepower,
      int motor_size_index
   ) {
      // Only families 0x02 and 0x03 have tables, and every inner case returns, so no case falls
      // through into the next family. NaN never equals anything, so an unknown combination always
      // fails the power test in matchesCode.
      switch (family) {
         case 0x02:
            if (is_horsepower) {
               switch (motor_size_index) {
                  case 0: return 1;
                  case 1: return 1;
                  case 2: return 2;
                  case 3: return 3;
                  case 4: return 1;
                  case 5: return 2;
                  case 6: return 3;
                  case 7: return 5;
                  default: return Double.NaN;
               }
            }
            else {
               switch (motor_size_index) {
                  case 0: return 1;
                  case 1: return .75;
                  case 2: return 1.5;
                  case 3: return 2.2;
                  case 4: return .75;
                  case 5: return 1.5;
                  case 6: return 2.2;
                  case 7: return 4;
                  default: return Double.NaN;
               }
            }
         case 0x03:
            if (is_horsepower) {
               switch (motor_size_index) {
                  case 0: return 5;
                  case 1: return 7.5;
                  case 2: return 10;
                  case 3: return 15;
                  case 4: return 5;
                  default: return Double.NaN;
               }
            }
            else {
               switch (motor_size_index) {
                  case 0: return 4;
                  case 1: return 5.5;
                  case 2: return 7.5;
                  case 3: return 11;
                  case 4: return 4;
                  default: return Double.NaN;
               }
            }
         default:
            return Double.NaN;
      }
   }

   /**
    * Returns true if this model matches the given packed code
    * (family, input voltage, units, phase count and size index).
    */
   private boolean matchesCode(int code) {

      // Bits 12-15 hold the family, bits 8-11 the input voltage, bit 4 horsepower, bit 6 low power
      // and bits 0-3 the size index; bits 5 and 7 are not read. For example, 0x2312 gives family
      // 2, voltage 3, horsepower, not low power, and index 2.
      int motor_family =     (code & 0xF000) >> 12;
      int input_voltage =    (code & 0x0F00) >> 8;
      boolean is_hp =        (code & 0x0010) != 0;
      boolean is_low_power = (code & 0x0040) != 0;
      int motor_size_index = (code & 0x000F);

      if (motor_family != getFamily())
         return false;

      // getVoltageCode only yields 230, 460 or -1, so voltage codes 1, 5 and 6 always reject, and
      // codes 3 and 4 both require the '4' voltage character.
      switch (input_voltage) {
         case 1: if (getVoltageCode() != 115) return false; break;
         case 2: if (getVoltageCode() != 230) return false; break;
         case 3: if (getVoltageCode() != 460) return false; break;
         case 4: if (getVoltageCode() != 460) return false; break;
         case 5: if (getVoltageCode() != 525) return false; break;
         case 6: if (getVoltageCode() != 575) return false; break;
         default: return false;
      }

      int motor_phases = getPhaseCode();
      // An unknown phase count skips this test. Otherwise a set low-power bit needs one phase, and
      // a clear bit needs three.
      if (motor_phases != -1) {
         if (is_low_power) {
            if (motor_phases != 1)
               return false;
         }
         else {
            if (motor_phases != 3)
               return false;
         }
      }

      if (is_hp != isHorsepower())
         return false;

      // Both sides are built from the same decimal literals, so exact double comparison matches.
      // Tracing 0x2312: family 2, horsepower, index 2 gives 2, so only a model with getFamily() of
      // 2, voltage '4', three or unknown phases, unit 'H', index-6 digit 2 and power "020" returns
      // true.
      if (getPowerValue() != getReferencePower(
         motor_family,
         is_hp,
         motor_size_index
      ))
         return false;

      return true;

   }

}
