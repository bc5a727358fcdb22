package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;

/**
 * The FBE2000 capability dialog: adds function-block libraries and extra options to the device,
 * after the program's dependency check (getParamName) has passed them. Owned ones stay ticked.
 */
class UpgradeValidator {

  /** Extra-option bits of the capability word's upper half, as in the upgrade dialog. */
  private static final int[] EXTRA_BITS = { 0x2000, 0x4000, 0x8000 };
  private static final String[] EXTRA_KEYS = { "SHOPPING_CART_OP_PANEL", "SHOPPING_CART_EIP_SERVER",
      "SHOPPING_CART_MODBUS_TCP" };

  private final Fbe1000Program program;

  UpgradeValidator(Fbe1000Program program) {
    this.program = program;
  }

  /** @return true where the capabilities were written */
  boolean showDialog() {
    int caps = program.getCapabilityBits();
    int extra = program.getExtraBits() >>> 16;
    Box box = Box.createVerticalBox();
    JCheckBox[] libs = new JCheckBox[15];
    for (int i = 0; i < libs.length; i++) {
      libs[i] = check(FbCapabilities.describeFbLib(i), (caps & (1 << i)) != 0);
      box.add(libs[i]);
    }
    JCheckBox[] opts = new JCheckBox[EXTRA_BITS.length];
    for (int i = 0; i < opts.length; i++) {
      opts[i] = check(Toolbox.getString(EXTRA_KEYS[i]), (extra & EXTRA_BITS[i]) != 0);
      box.add(opts[i]);
    }
    int result = JOptionPane.showConfirmDialog(null, box, Toolbox.getString("TITLE_SELECT_UPGRADES"),
        JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, Toolbox.getIcon("wrenchQuery.jpg"));
    if (result != JOptionPane.OK_OPTION) return false;

    int addCaps = 0;
    for (int i = 0; i < libs.length; i++)
      if (libs[i].isEnabled() && libs[i].isSelected()) addCaps |= 1 << i;
    int addExtra = 0;
    for (int i = 0; i < opts.length; i++)
      if (opts[i].isEnabled() && opts[i].isSelected()) addExtra |= EXTRA_BITS[i];
    String error = program.getParamName(addExtra << 16);
    if (error != null) {
      Toolbox.showError(error);
      return false;
    }
    program.setCapabilities(addCaps, addExtra);
    return true;
  }

  private static JCheckBox check(String label, boolean owned) {
    JCheckBox b = new JCheckBox(label, owned);
    b.setEnabled(!owned);
    return b;
  }
}
