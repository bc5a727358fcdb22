package com.briririx.savvy.model;

/**
 * An ODP2 drive model, rated by its part number "P2-FVPPP-NEF.." (frame size, voltage code,
 * power digits, phase count, K = kW or H = hp) and matched by the model id the drive reports.
 */
public class ODP2Model extends Device$Model {

    /** The model id read from the drive (parameter 91). */
    final int modelId;
    /** The frame size, 1 to 8, from the part number. */
    final int frameSize;

    ODP2Model(int index, String name, int modelId) {
        super(index, name);
        this.modelId = modelId;
        this.frameSize = name.charAt(3) - '0';
    }

    private int getVoltage() {
        switch (name.charAt(4)) {
        case '2': return 230;
        case '4': return 460;
        case '5': return 525;
        case '6': return 600;
        default: return -1;
        }
    }

    public boolean is230V() { return getVoltage() == 230; }
    public boolean is460V() { return getVoltage() == 460; }
    public boolean is525V() { return getVoltage() == 525; }
    public boolean is600V() { return getVoltage() == 600; }

    public boolean isSinglePhase() { return name.charAt(9) == '1'; }
    public boolean isThreePhase() { return name.charAt(9) == '3'; }

    /** Rated in hp (H) rather than kW (K). */
    public boolean isRatedInHp() { return name.charAt(10) == 'H'; }

    /** The power digits, with the decimal point placed by frame size (frame 2 "075" is 0.75 kW). */
    private double getPower() {
        int digits;
        try {
            digits = Integer.parseInt(name.substring(5, 8));
        } catch (NumberFormatException ex) {
            return -1.0;
        }
        if (isRatedInHp()) {
            return frameSize <= 4 ? digits * 0.1 : digits;
        }
        switch (frameSize) {
        case 2: return digits * 0.01;
        case 3:
        case 4:
        case 5: return digits * 0.1;
        default: return digits;
        }
    }

    /**
     * The part number and power; a three-phase model shown for a single-phase supply gets half
     * its power.
     */
    public String getDisplayName(boolean singlePhase) {
        double power = getPower();
        if (singlePhase && isThreePhase()) power /= 2;
        return name + "  " + Math.round(power * 100) / 100.0 + (isRatedInHp() ? " hp" : " kW");
    }
}
