package com.briririx.savvy.model;

/**
 * One PL/PLX DC drive model (DevicePL's model table): its ratings at the four supply voltages the
 * model dialog offers (240, 460, 500 and 750 V; null where the model has no rating at that
 * voltage), whether it is a regenerative (PLX) model, whether it is offered at all, and whether it
 * is one of the D variants, which carry no ratings.
 */
public class PLModel extends Device$Model {

    /** The supply voltages, in the order of the rating arguments. */
    private static final int[] VOLTAGES = {240, 460, 500, 750};

    private final String[] ratings;
    private final boolean regenerative;
    private final boolean active;
    private final boolean dVariant;

    /** A model with ratings at 240, 460 and 500 V only. */
    public PLModel(int id, String name, String r240, String r460, String r500,
                   boolean regenerative, boolean active) {
        this(id, name, new String[] {r240, r460, r500, null}, regenerative, active, false);
    }

    /** A model with ratings at 240, 460, 500 and 750 V. */
    public PLModel(int id, String name, String r240, String r460, String r500, String r750,
                   boolean regenerative, boolean active) {
        this(id, name, new String[] {r240, r460, r500, r750}, regenerative, active, false);
    }

    /** A D variant (its ratings are all null in the table). */
    public PLModel(int id, String name, String r240, String r460, String r500, String r750,
                   boolean regenerative, boolean active, boolean dVariant) {
        this(id, name, new String[] {r240, r460, r500, r750}, regenerative, active, dVariant);
    }

    private PLModel(int id, String name, String[] ratings, boolean regenerative, boolean active,
                    boolean dVariant) {
        super(id, name);
        this.ratings = ratings;
        this.regenerative = regenerative;
        this.active = active;
        this.dVariant = dVariant;
    }

    /** True for the PLX (regenerative) models, false for the PL models. */
    public boolean isRegenerative() {
        return regenerative;
    }

    /** True if the model is offered in the model dialog. */
    public boolean isActive() {
        return active;
    }

    public boolean isDVariant() {
        return dVariant;
    }

    /** The rating at the given supply voltage, or null if the model has none there. */
    public String getRating(int voltage) {
        for (int i = 0; i < VOLTAGES.length; i++) {
            if (VOLTAGES[i] == voltage) {
                return ratings[i];
            }
        }
        return null;
    }

    public boolean is240V() {
        return ratings[0] != null;
    }

    public boolean is460V() {
        return ratings[1] != null;
    }

    public boolean is500V() {
        return ratings[2] != null;
    }

    public boolean is750V() {
        return ratings[3] != null;
    }

    /**
     * The list label for the selected supply voltage: the name, followed by the rating at that
     * voltage where the model has one, e.g. "PLX 5 (7.5 @ 500V)".
     */
    public String getDisplayName(int voltage) {
        String rating = getRating(voltage);
        return rating == null ? getName() : getName() + " (" + rating + " @ " + voltage + "V)";
    }
}
