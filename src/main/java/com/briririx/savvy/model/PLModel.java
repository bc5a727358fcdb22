package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;

import java.text.DecimalFormat;

/**
 * Holds the power ratings shown for a drive code.
 *
 * The ratings are:
 *
 *    240V rating   shown in hp
 *    460V rating   shown in kW
 *    500V rating   shown in hp
 *    750V rating   shown in hp
 *    flag          reported by isRegenerative()
 *    stack         shows an "ext stack" message instead of a rating
 */
public class PLModel extends DriveModelBase {

   private final String hp240;
   private final String kw460;
   private final String hp500;
   private final String hp750;

   /**
    * Reported by {@link #isRegenerative()}.
    */
   private final boolean flagged;

   /**
    * If set, the "ext stack" message is shown instead of a rating.
    */
   private final boolean extStack;

   /**
    * Reported by {@link #isActive()}.
    */
   private final boolean optional;

   /**
    * This format is not used by any method shown here.
    */
   private final static DecimalFormat HP_FORMAT = new DecimalFormat("#0.00");

   PLModel(
      int code,
      String name,
      String hp_240,
      String kw_460,
      String hp_500,
      boolean flagged,
      boolean optional
   ) {
      // This constructor passes no 750V rating and sets ext_stack to false.
      this(code, name, hp_240, kw_460, hp_500, null, flagged, false, optional);
   }

   /**
    * Creates a new power label.
    *
    * @param code      the code that identifies the drive model
    * @param name      its name
    * @param hp_240    its 240V rating, or null
    * @param kw_460    its 460V rating, or null
    * @param hp_500    its 500V rating, or null
    * @param hp_750    its 750V rating, or null
    * @param flagged
    * @param optional
    */
   PLModel(
      int code,
      String name,
      String hp_240,
      String kw_460,
      String hp_500,
      String hp_750,
      boolean flagged,
      boolean optional
   ) {
      // ext_stack is always false here; the flagged and optional values are passed through
      // unchanged.
      this(code, name, hp_240, kw_460, hp_500, hp_750, flagged, false, optional);
   }

   /**
    * Creates a new power label.
    *
    * @param code      the code that identifies the drive model
    * @param name      its name
    * @param hp_240    its 240V rating, or null
    * @param kw_460    its 460V rating, or null
    * @param hp_500    its 500V rating, or null
    * @param hp_750    its 750V rating, or null
    * @param ext_stack true to show an "Ext Stack" message instead of ratings
    * @param optional
    */
   PLModel(
      int code,
      String name,
      String hp_240,
      String kw_460,
      String hp_500,
      String hp_750,
      boolean flagged,
      boolean ext_stack,
      boolean optional
   ) {

      super(code, name);

      this.hp240 = hp_240;
      this.kw460 = kw_460;
      this.hp500 = hp_500;
      this.hp750 = hp_750;

      this.flagged = flagged;
      this.extStack = ext_stack;
      this.optional = optional;

   }

   public boolean isRegenerative() {
      return flagged;
   }

   public boolean is240V() {
      return hp240 != null;
   }

   public boolean is750V() {
      return hp750 != null;
   }

   public boolean isActive() {
      return optional;
   }

   /**
    * Returns the label for the given voltage, or "?" if none.
    */
   public String getDisplayName(int voltage) {
      // When extStack is set, the stack message is returned whatever the voltage and ratings are.
      if (extStack)
         return Toolbox.getString("STRING_EXT_STACK");
      // Only the exact values 240, 460, 500 and 750 match. Any other voltage, or a null rating,
      // gives "?".
      if (voltage == 240 && hp240 != null)
         return hp240 + " hp";
      else if (voltage == 460 && kw460 != null)
         return kw460 + " kW";
      else if (voltage == 500 && hp500 != null)
         return hp500 + " hp";
      else if (voltage == 750 && hp750 != null)
         return hp750 + " hp";
      else
         return "?";
   }

}
