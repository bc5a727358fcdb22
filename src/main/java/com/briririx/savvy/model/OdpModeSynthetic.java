/*
 * Maps the values of parameters 140 (mode), 143 (function) and 177 (subtype) to a single code
 * through nested switches, listening on all three until detach. Mode 3 gives 2000 plus ten times
 * selected functions, and mode 4 gives 3000 plus ten times selected functions. Modes 1 and 2 give
 * 1000 plus ten times a function group plus the subtype, with mode 2 shifted up by 4 in some
 * groups. Any mode outside 1 to 4 returns ten times the function.
 */
package com.briririx.savvy.model;

/**
 * The ODP Mode Synthetic is a regrouping of the Mode, Function, and
 * Subtype parameters.
 */

public class OdpModeSynthetic
    extends SyntheticData
{

    OdpModeSynthetic(Device newDevice)
    {
	super();
	modeParameter = newDevice.getParameter(140);
	functionParameter = newDevice.getParameter(143);
	// The subtype is listened to in every mode, although only modes 1 and 2 read it.
	subtypeParameter = newDevice.getParameter(177);
	modeParameter.addListener(this);
	functionParameter.addListener(this);
	subtypeParameter.addListener(this);
    } // OdpModeSynthetic

    @Override
    protected void detach()
    {
	modeParameter.removeListener(this);
	functionParameter.removeListener(this);
	subtypeParameter.removeListener(this);
    }

    @Override
    protected double computeValue()
    {
        // Both values are truncated to int.
        int mode = (int)modeParameter.getValue();
        int function = (int)functionParameter.getValue();

	switch (mode)
	{
	// Any mode other than 1 to 4, including 0 and negatives, returns 10 * function; for example,
	// mode 0 with function 7 gives 70.
	default:
	    return 10*function;

	case 1:
	case 2:
	{
            // Every inner switch ends in a default that returns, so this block never falls through
            // into case 3.
            int subtype = (int)subtypeParameter.getValue();
	    switch (function)
	    {
            case 1:
                switch (subtype)
                {
                case 1: return 1011;
                case 2: return 1012;
                case 3: return 1013;
                default: return 1010;
                }
            // In groups with a mode split, subtypes 2 and 3 give the same code in both modes,
            // while subtype 1 and the default differ by 4. Mode 1 with subtype 1 gives 1021 and
            // mode 2 gives 1025; an unlisted subtype such as 0 gives 1020 or 1024.
            case 2:
                switch (subtype)
                {
                case 1: return (mode == 1) ? 1021 : 1025;
                case 2: return 1022;
                case 3: return 1023;
                default: return (mode == 1) ? 1020 : 1024;
                }
            // These ten functions share one group code, so functions 9 and 16 both give codes from
            // 1030 to 1035.
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 13:
            case 14:
            case 16:
                switch (subtype)
                {
                case 1: return (mode == 1) ? 1031 : 1035;
                case 2: return 1032;
                case 3: return 1033;
                default: return (mode == 1) ? 1030 : 1034;
                }
            // Like function 1, this group and those for 15, 17, 18 and 19 give the same code in
            // both modes; only the subtype changes the last digit.
            case 10:
                switch (subtype)
                {
                case 1: return 1101;
                case 2: return 1102;
                case 3: return 1103;
                default: return 1100;
                }
            case 11:
                switch (subtype)
                {
                case 1: return (mode == 1) ? 1111 : 1115;
                case 2: return 1112;
                case 3: return 1113;
                default: return (mode == 1) ? 1110 : 1114;
                }
            case 12:
                switch (subtype)
                {
                case 1: return (mode == 1) ? 1121 : 1125;
                case 2: return 1122;
                case 3: return 1123;
                default: return (mode == 1) ? 1120 : 1124;
                }
            case 15:
                switch (subtype)
                {
                case 1: return 1151;
                case 2: return 1152;
                case 3: return 1153;
                default: return 1150;
                }
            case 17:
                switch (subtype)
                {
                case 1: return 1171;
                case 2: return 1172;
                case 3: return 1173;
                default: return 1170;
                }
            case 18:
                switch (subtype)
                {
                case 1: return 1181;
                case 2: return 1182;
                case 3: return 1183;
                default: return 1180;
                }
            case 19:
                switch (subtype)
                {
                case 1: return 1191;
                case 2: return 1192;
                case 3: return 1193;
                default: return 1190;
                }
            case 20:
            case 21:
                switch (subtype)
                {
                case 1: return (mode == 1) ? 1201 : 1205;
                case 2: return 1202;
                case 3: return 1203;
                default: return (mode == 1) ? 1200 : 1204;
                }
            case 22:
                switch (subtype)
                {
                case 1: return (mode == 1) ? 1221 : 1225;
                case 2: return 1222;
                case 3: return 1223;
                default: return (mode == 1) ? 1220 : 1224;
                }
            // Any other function, such as 0 or 23, uses the 1000 base with the subtype as the last
            // digit.
            default:
                switch (subtype)
                {
                case 1: return 1001;
                case 2: return 1002;
                case 3: return 1003;
                default: return 1000;
                }
            }
	}

	// Mode 3 ignores the subtype. Unlisted functions give 2000, and functions 20 to 22 collapse to
	// 2200.
	case 3:
	    switch (function)
	    {
	    case 11: return 2110;
	    case 12: return 2120;
	    case 17: return 2170;
	    case 19: return 2190;
	    case 20:
	    case 21:
	    case 22: return 2200;
	    default: return 2000;
	    }

	// Mode 4 also lists functions 3, 5 and 10, and keeps 22 apart at 3220 while 20 and 21 share
	// 3200.
	case 4:
	    switch (function)
	    {
	    case 3: return 3030;
	    case 5: return 3050;
	    case 10: return 3100;
	    case 11: return 3110;
	    case 12: return 3120;
	    case 17: return 3170;
	    case 19: return 3190;
	    case 20:
	    case 21: return 3200;
	    case 22: return 3220;
	    default: return 3000;
	    }
	} // switch on mode
    } // computeValue

    @Override
    public String toString()
    {
	return "ODP Mode Synthetic Data Object";
    }

    private Parameter
	modeParameter,
	functionParameter,
	subtypeParameter;

} // OdpModeSynthetic
