package com.briririx.savvy.model;

/**
 * Lookup of function block engine parameter information. The table
 * is loaded statically from the FBE parameter file.
 */
public class FbeParameters
{

    /**
     * The table is loaded once, when the class is first used; a load failure surfaces as a class
     * initialization error.
     */
    private static final ParameterTable parameterTable = com.briririx.savvy.ParameterFileLoader.loadParameterFileFlagged(
        "com/briririx/savvy/data/FBE.txt", Device$SoftwareVersion.UNKNOWN, true);

    /**
     * Check if the address is a Function Block.
     * @return true if address is a Function Block address.
     */
    public static boolean isFunctionBlockAddress(int address)
    {
        // The range starts at 0xE00, below the 0x1000 base used by ProgramStep, and stops before
        // 0x2000.
        return address >= 0xE00 && address < 0x2000;
    }

    public static boolean isOutgoingIndex(int address)
    {
        // Outgoing indices run from 32 to 95, which gives 64 slots and matches the 6-bit index
        // field.
        return address >= 32 && address < 96;
    }


    /**
     * Looks up the parameter information for a block and parameter.
     * Prints a message and returns null when it is not known.
     */
    public static ParameterInfo getParameterInfo(int blockId, int parameterId, BlockContainer device)
    {
        // The key puts the block id in the high 16 bits, so parameter ids must be below 0x10000 to
        // avoid overlapping the next block.
        ParameterInfo info = parameterTable.get((blockId << 16) + parameterId);

        if (info == null)
        {
            System.out.println("getParameterInfo was null for: " + blockId + ", " + parameterId + ", " + device);
        }
        return info;
    }

    /**
     * Test if a type is a ProgramStep CONNECT.
     * @param type
     * @return true if type corresponds to CONNECT.
     */
    public static boolean isConnectType(int type)
    {
        // The value 2 must match the CONNECT type code in ProgramStep.
        return type == 2;
    }
}
