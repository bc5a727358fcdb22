package com.briririx.savvy;

/**
 * A vendor that the program may be personalized for: its personalization code, name, logo,
 * contact text and the ways of payment its shop takes.
 */
public class PaymentOptions {

    /** The personalization code; 0 is the program's own vendor. */
    public final int id;
    public final String name;
    public final String logoIconPath;
    public final String contact;
    public final boolean cardsAllowed;
    public final boolean couponsAllowed;

    public PaymentOptions(int id, String name, String logoIconPath, String contact,
            boolean cardsAllowed, boolean couponsAllowed) {
        this.id = id;
        this.name = name;
        this.logoIconPath = logoIconPath;
        this.contact = contact;
        this.cardsAllowed = cardsAllowed;
        this.couponsAllowed = couponsAllowed;
    }

    @Override
    public String toString() {
        return name;
    }
}
