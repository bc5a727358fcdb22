package com.briririx.savvy.model;

/**
 * An LTP-B model: its MC LTP-B part number and the ODP-2 drive inside it, whose part number gives
 * the supply voltage, phases, power and frame size; matched by the drive id the drive reports.
 */
public class DeviceModel extends Device$Model {

    /** The drive id read from the drive (parameter 91). */
    public final int driveId;
    /** The frame size of the drive; it picks the device picture. */
    public final int group;
    private final ODP2Model drive;

    public DeviceModel(int id, String name, String driveName, int driveId) {
        super(id, name);
        this.driveId = driveId;
        // "ODP-2-22075-1KF42" is the ODP2 part number "P2-22075-1KF42"
        this.drive = new ODP2Model(id, "P2-" + driveName.substring(6), driveId);
        this.group = drive.frameSize;
    }

    public boolean isSinglePhase() { return drive.isSinglePhase(); }
    public boolean isThreePhase() { return drive.isThreePhase(); }
    public boolean is230V() { return drive.is230V(); }
    public boolean is460V() { return drive.is460V(); }
    public boolean is525V() { return drive.is525V(); }
    public boolean is600V() { return drive.is600V(); }

    /** The part number and the drive's power (halved for a three-phase drive on one phase). */
    public String getLabel(boolean singlePhase) {
        return name + "  " + drive.getDisplayName(singlePhase);
    }
}
