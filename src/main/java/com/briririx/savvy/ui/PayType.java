package com.briririx.savvy.ui;

/**
 * A way to pay for the shopping cart: its label, shown in the payment combo, and the index
 * stored under the "ShoppingCart-payment-type" preference.
 */
class PayType {
    final String label;
    final int index;

    PayType(String label, int index) {
        this.label = label;
        this.index = index;
    }

    public String toString() {
        return label;
    }
}
