/*
 * Models ODP devices at version SW_V220 and maps readings from a device to a known model. modelFor
 * reads parameter 0xB6 and, for most values, splits on whether 0x87 exceeds 250, and for some
 * values also on whether 0x89 exceeds 55. It then looks the chosen id up in MODELS. The
 * constructor installs a parameter table shared by all instances, binds firmware for the version
 * number and resets the device.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.ParameterFileLoader;
import com.briririx.savvy.Toolbox;

public class DeviceODP$V220 extends DeviceODP {

    /**
     * Returns the known model matching the values read from the given device.
     */
    static Device$Model modelFor(Device deviceImage) {
        // Each case assigns model and breaks. A reading with no case gives UNKNOWN, and so does an
        // id that MODELS lacks, through modelById.
        Device$Model model = null;
        // The 16-bit reading is cast to int and must equal a listed value exactly. For example, 75
        // gives id 8 when 0x87 reads 300, and id 2 when 0x87 reads 200.
        switch ((int) deviceImage.readValue(0x00b6, TransferType.UINT16_TYPE)) {
            case 37:
                model = modelById(0);
                break;
            case 50:
                model = modelById(1);
                break;
            case 75:
                model = hasLargeFrame(deviceImage)
                    ? modelById(8)
                    : modelById(2);
                break;
            case 100:
                model = hasLargeFrame(deviceImage)
                    ? modelById(9)
                    : modelById(3);
                break;
            case 150:
                model = hasLargeFrame(deviceImage)
                    ? modelById(10)
                    : modelById(4);
                break;
            case 200:
                model = hasLargeFrame(deviceImage)
                    ? modelById(11)
                    : modelById(5) ;
                break;
            case 220:
                model = hasLargeFrame(deviceImage)
                    ? modelById(12)
                    : modelById(6);
                break;
            case 300:
				// For 300 the current test comes first. A 0x89 reading above 55 then picks by
				// frame (13 or 7); otherwise the result is id 16 whatever the frame.
				if (isHighCurrent(deviceImage)) {
					model = hasLargeFrame(deviceImage)
						? modelById(13)
						: modelById(7);
				} else {
					model = modelById(16);
				}
            	break;
            case 400:
				// For 400 the split is reversed compared with 300: a high 0x89 gives id 17 with no
				// frame test, and only the low case splits by frame into 14 or 18.
				if (isHighCurrent(deviceImage)) {
					model = modelById(17);
				} else {
					model = hasLargeFrame(deviceImage)
						? modelById(14)
						: modelById(18);
				}
            	break;
            case 500:
				model = hasLargeFrame(deviceImage)
				    ? modelById(15)
				    : modelById(19);
            	break;
            case 550:
                model = hasLargeFrame(deviceImage)
                    ? modelById(24)
                    : modelById(20);
                break;
            case 750:
				// 750 splits on both tests, giving four ids: 25 or 21 when 0x89 exceeds 55, and 26
				// or 22 otherwise, with the large frame named first in each pair.
				if (isHighCurrent(deviceImage)) {
					model = hasLargeFrame(deviceImage)
						? modelById(25)
						: modelById(21);
				} else {
					model = hasLargeFrame(deviceImage)
						? modelById(26)
						: modelById(22);
				}
                break;
            case 1000:
                model = hasLargeFrame(deviceImage) 
                    ? modelById(27)
                    : modelById(33);
                break;
            case 1100:
                model = hasLargeFrame(deviceImage) 
                    ? modelById(28)
                    : modelById(34);
                break;
            case 1500:
				if (isHighCurrent(deviceImage)) {
					model = hasLargeFrame(deviceImage) 
						? modelById(29)
						: modelById(35);
				} else {
					model = hasLargeFrame(deviceImage) 
						? modelById(30)
						: modelById(36);
				}
                break;
            case 1850:
            	model = hasLargeFrame(deviceImage)
            	?modelById(40)
            	:modelById(38);
            	break;
            case 2000:
				model = hasLargeFrame(deviceImage) 
					? modelById(31)
					: modelById(37);
                break;
            case 2200:
                model = hasLargeFrame(deviceImage)
                    ? modelById(42)
                    : modelById(48);
                break;
            case 2500:
                model = hasLargeFrame(deviceImage)
                    ? modelById(41)
                    : modelById(39);
                break;
            case 3000:
				if (isHighCurrent(deviceImage)) {
					model = hasLargeFrame(deviceImage) 
						? modelById(43)
						: modelById(49);
				} else {
					model = hasLargeFrame(deviceImage) 
						? modelById(44)
						: modelById(50);
				}
                break;
            case 3700:
				model = hasLargeFrame(deviceImage) 
					? modelById(46)
					: modelById(52);
                break;
            case 4000:
                model = hasLargeFrame(deviceImage)
                    ? modelById(45)
                    : modelById(51);
                break;
            case 4500:
                model = hasLargeFrame(deviceImage)
                    ? modelById(56)
                    : modelById(54);
                break;
            case 5000:
                model = hasLargeFrame(deviceImage)
                    ? modelById(47)
                    : modelById(53);
                break;
            case 5500:
                model = hasLargeFrame(deviceImage)
                    ? modelById(58)
                    : modelById(64);
                break;
            case 6000:
                model = hasLargeFrame(deviceImage)
                    ? modelById(57)
                    : modelById(55);
                break;
            case 7500:
				if (isHighCurrent(deviceImage)) {
					model = hasLargeFrame(deviceImage)
						? modelById(59)
						: modelById(65);
				} else {
					model = hasLargeFrame(deviceImage)
						? modelById(60)
						: modelById(66);
				}
                break;
            case 9000:
				model = hasLargeFrame(deviceImage) 
					? modelById(62)
					: modelById(68);
				break;
            case 10000:
				model = hasLargeFrame(deviceImage)
					? modelById(61)
					: modelById(67);
                break;
            // From here on, several readings map to one id without reading 0x87 or 0x89. 16000
            // reads only 0x89.
            case 11000:
                model = modelById(70);
                break;
            case 12000:
                model = modelById(69);
                break;
            case 13200:
                model = modelById(72);
                break;
            case 15000:
                model = hasLargeFrame(deviceImage) 
                    ? modelById(63) 
                    : modelById(69);
                break;
            case 16000:
				model = isHighCurrent(deviceImage)
					? modelById(71)
					: modelById(74);
                break;
            case 20000:
                model = modelById(73);
                break;
            case 25000:
                model = modelById(75);
                break;
            // Any reading not listed above ends as UNKNOWN.
            default:
                model = Device$Model.UNKNOWN;
        }
        return model;
    }
    
	/**
	 * @return The model for the device with the given numeric id.
	 */
	private static Device$Model modelById(int id) {
		// Linear search that stops at the first entry with the requested id. If nothing matches,
		// the UNKNOWN default is returned.
		Device$Model match = Device$Model.UNKNOWN;
		for ( int i = 0; i < MODELS.length; i++ ) {
			if (MODELS[i].getId() == id) {
				match = MODELS[i];
				break;
			}
		}
		return match;
	}
	
    /**
     * Returns true if parameter 0x87 of the given device exceeds 250.
     */
    private static boolean hasLargeFrame(final Device deviceImage) {
        // The comparison is strictly greater, so a reading of exactly 250 makes this return false.
        return (int) deviceImage.readValue(0x0087, TransferType.UINT16_TYPE) > 250;
    }   
	
	/**
	 * @return True if parameter 0x89 of the given device exceeds 55.
	 */
	private static boolean isHighCurrent(final Device deviceImage) {
		// The comparison is strictly greater, so exactly 55 counts as not high current.
		return (int) deviceImage.readValue(0x0089, TransferType.UINT16_TYPE) > 55;
	}
    
    
    
    /**
     * Loaded once when the class initializes and shared by every V220 instance. It reads the v221
     * file, with SW_V220 passed as the version.
     */
    private static ParameterTable registry = ParameterFileLoader.loadParameterFileSorted(
            "com/briririx/savvy/data/type07v221.txt", DeviceODP.SW_V220, DeviceODP.PARAMETER_ORDER);
        
    
    /**
     * The steps run in order: base setup, then the shared table, then firmware created from this
     * device and bound, then a reset with both in place.
     */
    DeviceODP$V220(DeviceAddress deviceAddress, int versionNumber, Device$Model model) {
        super(deviceAddress, model, DeviceODP.SW_V220);
        initParameterTable(registry);
        Firmware fw = Firmware.createForVersion(this, versionNumber, model);
        bindFirmware(fw); 
        resetDevice();
    }
    
	/**
	 * Returns the localized model notes.
	 */
    @Override
    public String getModelDescription() {
        return Toolbox.getString("ODP_MODEL_NOTES");
    }
	
    /**
     * Returns true if parameter 0x89 exceeds 55.
     */
	@Override
	public boolean isHorsepower() {
		// Uses the same threshold as isHighCurrent, but reads this device's own parameter 0x89
		// instead of a device image.
		return (int) getParameter(0x89).getValue() > 55;
	}
    
}
