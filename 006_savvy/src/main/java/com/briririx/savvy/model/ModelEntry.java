package com.briririx.savvy.model;

/**
 * An ODE3 drive model: its part number "E3-FVPPPP-N..." (frame size, voltage code, phases), the
 * type and id the drive reports (parameters 17 and 12), its kW and hp ratings, and whether it is
 * the hp-rated variant. Also an entry of a drive rating table (code, frame size, kW/hp pair,
 * voltage variant), as the 001 copy of this class holds them.
 */
public class ModelEntry extends Device$Model {

    /** The product type (parameter 17). */
    final int type;
    /** The product id (parameter 12). */
    final int deviceId;
    final double kw;
    final double hp;
    private final int hpRated;
    /** The frame size, from the part number (or the rating entry's FrameSize). */
    int frameSize;

    ModelEntry(int id, String name, int type, int deviceId, double kw, double hp, int hpRated) {
        super(id, name);
        this.type = type;
        this.deviceId = deviceId;
        this.kw = kw;
        this.hp = hp;
        this.hpRated = hpRated;
        this.frameSize = name == null ? 0 : name.charAt(3) - '0';
    }

    /** The kW/hp pair and voltage variant of a rating-table entry (DeviceODP2.driveRatings). */
    PowerRatingPair powerRating;
    Voltage variant;

    /** A rating-table entry: a model code with its frame size, kW/hp rating and voltage variant. */
    ModelEntry(int code, FrameSize size, PowerRatingPair powerRating, Voltage variant) {
        this(code, null, -1, -1, 0, 0, 0);
        this.powerRating = powerRating;
        this.variant = variant;
        this.frameSize = size.ordinal() + 2;
    }

    public boolean isRatedInHp() { return hpRated == 1; }

    private char voltageCode() { return name.charAt(4); }

    public boolean is115V() { return voltageCode() == '1'; }
    public boolean is230V() { return voltageCode() == '2'; }
    public boolean is460V() { return voltageCode() == '4'; }

    /** Phase code 'x' or '0' marks a model for either supply. */
    public boolean isSinglePhase() { return name.charAt(10) != '3'; }
    public boolean isThreePhase() { return name.charAt(10) != '1'; }

    /**
     * The part number and rating in hp or kW; a three-phase model on a single-phase supply gets
     * half its rating.
     */
    public String getDisplayName(boolean singlePhase, boolean inHp) {
        double rating = inHp ? hp : kw;
        if (singlePhase && name.charAt(10) == '3') rating /= 2;
        return name + "  " + Math.round(rating * 100) / 100.0 + (inHp ? " hp" : " kW");
    }
}
