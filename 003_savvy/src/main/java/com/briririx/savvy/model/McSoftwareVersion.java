/*
 * MC software version whose getCode returns the build number from DeviceMC.versionToNumber, not
 * the raw code given to the superclass.
 */
package com.briririx.savvy.model;

public class McSoftwareVersion extends Device$SoftwareVersion {

    private final int buildNumber;

    protected McSoftwareVersion(int code) {
        super(code, DeviceMC.formatVersion(code));
        buildNumber = DeviceMC.versionToNumber(code);
    }

    @Override
    public int getCode() {
        return buildNumber;
    }

}
