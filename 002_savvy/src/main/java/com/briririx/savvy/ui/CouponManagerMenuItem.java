/*
 * Menu entry, labelled from the localized COUPON_MANAGER_WINDOW key, that opens the coupon manager
 * through CouponManager.show.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

public class CouponManagerMenuItem extends AbstractActionMenuItem {
  public CouponManagerMenuItem() {
    super(Toolbox.localize("COUPON_MANAGER_WINDOW"));
  }
  @Override
  void performAction() {
    CouponManager.show();
  }
}
