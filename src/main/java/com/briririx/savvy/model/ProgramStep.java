package com.briririx.savvy.model;

import java.io.PrintWriter;
import java.net.InetAddress;
import java.util.List;

import org.w3c.dom.Element;

import com.briririx.savvy.XmlUtil;

/**
 * An instruction in a function block engine program.
 */
public class ProgramStep {

    /*
     * Step types.
     */
    private static final int END_TYPE = 0;
    /**
     * Type codes occupy the top three bits of a packed step, so every value here must stay within
     * 0 to 7.
     */
    private static final int EXE = 1;
    private static final int CONNECT = 2;
    private static final int OUTGOING = 3;
    private static final int SETUP_INCOMING = 4;
    private static final int OUTGOING_SETUP_1 = 5;
    private static final int OUTGOING_SETUP_2 = 6;
    private static final int SET = 7;

    /*
     * Offsets between the stored operands and the addresses or indices they stand for.
     */
    private static final int FUNCTION_BLOCK_BASE_ADDRESS = 0x1000;
    /**
     * Outgoing connection indices are stored minus this base, so index 32 is held as operand 0.
     */
    private static final int OUTGOING_CONNECTION_BASE_ADDRESS = 32;

    /**
     * These shared instances are mutable through setPeriod and setParameterValue, so callers must
     * not change them.
     */
    public static final ProgramStep EXECUTE_ZERO = new ProgramStep(EXE, 1, 0);
    public static final ProgramStep SET_LOOP = new ProgramStep(SET, 1, 30);
    public static final ProgramStep SET_FIVE = new ProgramStep(SET, 1, 5);
    public static final ProgramStep SET_FIVE_ALT = new ProgramStep(SET, 1, 5);
    public static final ProgramStep END = new ProgramStep(END_TYPE, 0, 0);

    /*
     * The step type.
     */
    private int type;

    /**
     * The first and second operands of all step types; their meaning
     * depends on the step type.
     */
    protected int firstOperand, secondOperand;

    /**
     * Execute flags, only used on EXE steps.
     */
    protected ExecuteFlags flags = ExecuteFlags.NONE;

    /**
     * Operands are stored exactly as given, with no base subtracted; callers pass values already
     * offset.
     */
    protected ProgramStep(int t, int o1, int o2)
    {
        type = t;
        firstOperand = o1;
        secondOperand = o2;
    }

    /**
     * Create a EXE Step referencing a function block.
     */
    public ProgramStep(final FunctionBlock f)
    {
        type = EXE;
        firstOperand = f.getTypeCode();
        // A block at base id 0x1005 is stored as operand 5.
        secondOperand = f.getBaseId() - FUNCTION_BLOCK_BASE_ADDRESS;
    }

    /**
     * Construct a step from 4 bytes stored in a byte array.
     */
    public ProgramStep(byte bb[], int i) {
        // Byte layout: the top three bits of the first byte are the type, and the next 13 bits are
        // the first operand.
        type = (bb[i] & 0xE0) >>> 5;
        firstOperand = ((bb[i] & 0x1F) << 8) | (bb[i + 1] & 0xFF);
        if (type == EXE) {
            // For EXE the second operand has only 13 bits, because the top three bits of the third
            // byte hold the execute flags.
            secondOperand = ((bb[i + 2] & 0x1F) << 8) | (bb[i + 3] & 0xFF);
            flags = BlockContainer.findByCode((bb[i + 2] & 0xE0) >>> 5);
        } else {
            // Other step types use all 16 bits of the last two bytes for the second operand.
            secondOperand = ((bb[i + 2] & 0xFF) << 8) | (bb[i + 3] & 0xFF);
        }
    }

    /**
     * Static factories.  These create new ProgramStep objects.
     */

    public static ProgramStep executeStep(int fnblock, int address) {
        return new ProgramStep(EXE, fnblock, address - FUNCTION_BLOCK_BASE_ADDRESS);
    }

    /**
     * For a macro the first operand holds the length and the second holds the macro id, the
     * reverse of a plain execute step.
     */
    public static ProgramStep macroStep(int macroId, int length, ExecuteFlags f) {
        assert f.isMacro();
        ProgramStep p = new ProgramStep(EXE, length, macroId);
        p.flags = f;
        return p;
    }

    public static ProgramStep setStep(int address, int value) {
        return new ProgramStep(SET, address - FUNCTION_BLOCK_BASE_ADDRESS, value);
    }

    public static ProgramStep connectStep(int first, int second) {
        return new ProgramStep(CONNECT,
                               first - FUNCTION_BLOCK_BASE_ADDRESS,
                               second - FUNCTION_BLOCK_BASE_ADDRESS);
    }

    public static ProgramStep setupIncomingStep(int outgoingIndex, int address) {
        return new ProgramStep(SETUP_INCOMING,
                               outgoingIndex,
                               address - FUNCTION_BLOCK_BASE_ADDRESS);
    }

    public static ProgramStep outgoingStep(int address, int outgoingIndex) {
        return new ProgramStep(OUTGOING,
                               address - FUNCTION_BLOCK_BASE_ADDRESS,
                               outgoingIndex);
    }

    /**
     * Create a step holding the period, outgoing index, and first two
     * octets of an IP address to an as-yet-unspecified destination.
     *
     * @param address      an array of 4 bytes representing the destination IP
     *                     address.
     */
    public static ProgramStep setupOutgoingStepFromBytes(int periodMillis,
                                                         int outgoingIndex,
                                                         byte address[]) {
        // The first operand packs a 7-bit period above a 6-bit index; period 10 with index 3 gives
        // (10 << 6) | 3 = 643.
        int packed = ((periodMillis & 0x7F) << 6) |
                     (outgoingIndex & 0x3F);
        assert (address.length == 4);
        int a0 = ((int)address[0] & 0xFF) << 8;
        int a1 = (int)address[1] & 0xFF;
        return new ProgramStep(OUTGOING_SETUP_1,
                               packed, a0|a1);
    }

    /**
     * Create a step holding the last two octets of an IP address to an as-yet-unspecified destination.
     *
     * @param address      an array of 4 bytes representing the destination IP address.
     */
    public static ProgramStep completeOutgoingStepFromBytes(int destinationIndex,
                                                            byte address[]) {
        assert (address.length == 4);
        int a2 = ((int)address[2] & 0xFF) << 8;
        int a3 = (int)address[3] & 0xFF;
        return new ProgramStep(OUTGOING_SETUP_2, destinationIndex, a2|a3);
    }

    /**
     * Construct a step from a program element, chosen by element name.
     */
    public ProgramStep(Element step)
        throws Exception
    {
        String elementName = step.getNodeName();

        if (elementName.equals("end"))
        {
            type = END_TYPE;
            firstOperand = 0;
            secondOperand = 0;
        }
        else if (elementName.equals("execute"))
        {
            type = EXE;
            firstOperand = Integer.parseInt(step.getAttribute("function-block"));
            flags = BlockContainer.findByName(step.getAttribute("flags"));
            if (flags.isMacro())
            {
                // Macro addresses are stored relative to 0x3000 rather than the function block
                // base.
                secondOperand = Integer.parseInt(step.getAttribute("address")) - 0x3000;
            }
            else
            {
                secondOperand = Integer.parseInt(step.getAttribute("address")) -
                                FUNCTION_BLOCK_BASE_ADDRESS;
            }
        }
        else if (elementName.equals("connect"))
        {
            firstOperand = Integer.parseInt(step.getAttribute("source")) -
                           FUNCTION_BLOCK_BASE_ADDRESS;
            secondOperand = Integer.parseInt(step.getAttribute("destination")) -
                            FUNCTION_BLOCK_BASE_ADDRESS;
            type = CONNECT;
        }
        else if (elementName.equals("outgoing"))
        {
            firstOperand = Integer.parseInt(step.getAttribute("source")) -
                           FUNCTION_BLOCK_BASE_ADDRESS;
            secondOperand = Integer.parseInt(step.getAttribute("index")) -
                            OUTGOING_CONNECTION_BASE_ADDRESS;
            type = OUTGOING;
        }
        else if (elementName.equals("setup-incoming"))
        {
            firstOperand = Integer.parseInt(step.getAttribute("index")) -
                           OUTGOING_CONNECTION_BASE_ADDRESS;
            secondOperand = Integer.parseInt(step.getAttribute("destination")) -
                            FUNCTION_BLOCK_BASE_ADDRESS;
            type = SETUP_INCOMING;
        }
        else if (elementName.equals("set"))
        {
            firstOperand = Integer.parseInt(step.getAttribute("address")) -
                           FUNCTION_BLOCK_BASE_ADDRESS;
            secondOperand = Integer.parseInt(step.getAttribute("value"));
            type = SET;
        }
        else
        {
            throw new Exception("Unrecognized program step: " + elementName);
        }
    }


    /**
     * Reads a pair of setup-outgoing elements and adds the two
     * corresponding steps to the list.  An IP address of "$local"
     * stands for the device's own address.
     */
    static public void readOutgoingSetup(Element osetup1, Element osetup2,
                                         List<ProgramStep> outgoingSetups, Device dev)
    {
        assert osetup1.getNodeName().equals("setup-outgoing-1");
        assert osetup2.getNodeName().equals("setup-outgoing-2");

        if (osetup1.getAttribute("ip-first-octet").equals("$local"))
        {
            byte bb[];
            // A device reached through localhost gets the loopback address, since its own
            // interface address would not route back to it.
            if (dev.getAddress().getInetAddress().isLoopbackAddress())
            {
                bb = new byte[4];
                bb[0] = 127;
                bb[1] = 0;
                bb[2] = 0;
                bb[3] = 1;
            }
            else
            {
                bb = dev.getAddress().getInetAddress().getAddress();
            }
            ProgramStep ps = new ProgramStep(OUTGOING_SETUP_1,
                (Integer.parseInt(osetup1.getAttribute("index"))-OUTGOING_CONNECTION_BASE_ADDRESS & 0x3F) |
                ((Integer.parseInt(osetup1.getAttribute("period")) & 0x7F) << 6),
                ((bb[0] & 0xFF) << 8) | (bb[1] & 0xFF));
            outgoingSetups.add(ps);
            ps = new ProgramStep(OUTGOING_SETUP_2, Integer.parseInt(osetup2.getAttribute("destination-index")),
                ((bb[2] & 0xFF) << 8) | (bb[3] & 0xFF));
            outgoingSetups.add(ps);
        }
        else
        {
            ProgramStep ps = new ProgramStep(OUTGOING_SETUP_1,
                (Integer.parseInt(osetup1.getAttribute("index"))-OUTGOING_CONNECTION_BASE_ADDRESS & 0x3F) |
                ((Integer.parseInt(osetup1.getAttribute("period")) & 0x7F) << 6),
                ((Integer.parseInt(osetup1.getAttribute("ip-first-octet")) & 0xFF) << 8) |
                (Integer.parseInt(osetup1.getAttribute("ip-second-octet")) & 0xFF));
            outgoingSetups.add(ps);
            ps = new ProgramStep(OUTGOING_SETUP_2, Integer.parseInt(osetup2.getAttribute("destination-index")),
                ((Integer.parseInt(osetup2.getAttribute("ip-third-octet")) & 0xFF) << 8) |
                             (Integer.parseInt(osetup2.getAttribute("ip-fourth-octet")) & 0xFF));
            outgoingSetups.add(ps);
        }
    }



    public boolean equals(Object o) {
        if (o instanceof ProgramStep) {
            ProgramStep p = (ProgramStep)o;
            return (type == p.type &&
                    firstOperand == p.firstOperand &&
                    secondOperand == p.secondOperand &&
                    p.flags == flags);
        } else {
            return false;
        }
    }

    //
    // Consistency with equals()
    //
    public int hashCode() {
        // The hash is the packed form, so steps that are equal always share a hash code; unequal
        // steps may collide because encode masks the operands.
        return encode();
    }

    public boolean isEnd() {
        return (type == END_TYPE);
    }

    public boolean isExecute() {
        return (type == EXE);
    }

    public boolean isConnect() {
        return (type == CONNECT);
    }

    public boolean isSetupIncoming() {
        return (type == SETUP_INCOMING);
    }

    public boolean isOutgoing() {
        return (type == OUTGOING);
    }

    public boolean isSetupOutgoing1() {
        return (type == OUTGOING_SETUP_1);
    }

    public boolean isSetupOutgoing2() {
        return (type == OUTGOING_SETUP_2);
    }

    public boolean isSet() {
        return (type == SET);
    }

    public boolean isMacro() {
        return flags.isMacro();
    }

    /**
     * @return true if this is a Connection to destination.
     */
    public boolean connectsToDestination(int destination) {
        return (type == CONNECT &&
                secondOperand + FUNCTION_BLOCK_BASE_ADDRESS == destination);
    }

    /**
     * Test if this ProgramStep is a setup-incoming step for the
     * indicated destination.
     * @return true if this is a setup-incoming step for destination.
     */
    public boolean setupIncomingToDestination(int destination) {
        return (type == SETUP_INCOMING &&
                secondOperand + FUNCTION_BLOCK_BASE_ADDRESS == destination);
    }

    /**
     * Test if this ProgramStep is a setup-incoming step at
     * the indicated outgoing IP connection index.
     * @return true if this is a setup-incoming step of outgoingIndex.
     */
    public boolean setupIncomingAtIndex(int outgoingIndex) {
        return (type == SETUP_INCOMING &&
                firstOperand + OUTGOING_CONNECTION_BASE_ADDRESS == outgoingIndex);
    }

    /**
     * Test if this ProgramStep is a Connection from source.
     * @return true if this is a Connection from source.
     */
    public boolean connectsFromSource(int source) {
        return (type == CONNECT &&
                firstOperand + FUNCTION_BLOCK_BASE_ADDRESS == source);
    }

    /**
     * Test if this ProgramStep is an OUTGOING with block as a source.
     * @return true if outgoing from source.
     */
    public boolean outgoingFromSource(int source) {
        return (type == OUTGOING &&
                firstOperand + FUNCTION_BLOCK_BASE_ADDRESS == source);
    }

    /**
     * Test if this is an EXE step of the given function block type.
     * @return true if this step is type EXE for fblock.
     */
    public boolean executesBlock(int fblock) {
        return (type == EXE &&
                firstOperand == fblock);
    }

    /**
     * @return an integer that packs this ProgramStep.
     */
    public int encode() {
        // Flags share bits 13 to 15 with the top of the first operand, so for EXE steps the first
        // operand must fit in 13 bits.
        return ((type & 7) << 29) |
               ((firstOperand & 0x1FFF) << 16) |
               (secondOperand & 0xFFFF) |
			   (flags.getCode() << 13);
    }

    /**
     * @return the address of the block this step executes, or -1.
     */
    public int getExecuteAddress() {
        if (type == EXE) {
            return secondOperand + FUNCTION_BLOCK_BASE_ADDRESS;
        } else {
            return -1;
        }
    }

    public int getExecuteSize() {
        if (type == EXE)
        {
            if (flags.isMacro())
            {
                return firstOperand;
            }
            else
            {
                return 1;
            }
        }
        else
        {
            return -1;
        }
    }

    public int getMacroAddress() {
        if (type == EXE && flags.isMacro()) {
            return secondOperand;
        } else {
            return -1;
        }
    }

    /**
     * Test if the block executed by this step covers address.
     */
    public boolean coversAddress(int addr, BlockContainer dev)
    {
        if (type == EXE) {
            // The offset of addr within the executed block; negative offsets lie before the block
            // and never match.
            int idx = addr - FUNCTION_BLOCK_BASE_ADDRESS - secondOperand;
            if (idx >= 0)
                return FunctionBlock.isValidIndex(firstOperand, idx, dev);
        }
        return false;
    }

    /**
     * @return true if this step is a CONNECT from from to to.
     */
    public boolean connectsBetween(int from, int to)
    {
        if (type == CONNECT) {
            return (from == firstOperand + FUNCTION_BLOCK_BASE_ADDRESS &&
                    to == secondOperand + FUNCTION_BLOCK_BASE_ADDRESS );
        }
        else
            return false;
    }

    /**
     * Test if the object is represented by this ProgramStep.
     * @return true if this is a CONNECT that would set the Link as represented.
     */
    public boolean matchesLink(BlockContainer dev, Connection conn)
    {

        if (type == CONNECT &&
            conn instanceof ConnectLink) {
            ConnectLink l = (ConnectLink) conn;


            return (dev == l.model && connectsBetween(l.sourceIndex, l.targetIndex));
        } else
            return false;
    }

    /**
     * @return the source of the Connection this step represents, or -1.
     */
    public int getConnectSource() {
        if (type == CONNECT) {
            return firstOperand + FUNCTION_BLOCK_BASE_ADDRESS;
        } else {
            return -1;
        }
    }

    /**
     * @return the destination of the Connection this step represents, or -1.
     */
    public int getConnectDestination() {
        if (type == CONNECT) {
            return secondOperand + FUNCTION_BLOCK_BASE_ADDRESS;
        } else {
            return -1;
        }
    }

    /**
     * @return the index of the DestinationConnection this step represents,
     * or -1 if it's the wrong type
     */
    public int getSetupIndex() {
        if (type == SETUP_INCOMING) {
            return firstOperand + OUTGOING_CONNECTION_BASE_ADDRESS;
        } else {
            return -1;
        }
    }

    /**
     * @return the destination address of the DestinationConnection this step represents,
     * or -1 if it's the wrong type
     */
    public int getSetupDestination() {
        if (type == SETUP_INCOMING) {
            return secondOperand + FUNCTION_BLOCK_BASE_ADDRESS;
        } else {
            return -1;
        }
    }

    /**
     * @param dev the Device that owns our destination.
     * @return a DestinationConnection connected to our index, or null if we're
     * the wrong type.
     */
    public DestinationConnection toIncomingSetup(Device dev) {
        if (type == SETUP_INCOMING) {
            return new DestinationConnection(dev, firstOperand + OUTGOING_CONNECTION_BASE_ADDRESS,
                    secondOperand + FUNCTION_BLOCK_BASE_ADDRESS);
        } else {
            return null;
        }
    }

    /**
     * @return the index of the outgoing connection, or -1 if we're the wrong type.
     */
    public int getOutgoingIndex() {
        if (type == OUTGOING) {
            // For OUTGOING steps the index is in the second operand, while SETUP_INCOMING keeps it
            // in the first.
            return secondOperand + OUTGOING_CONNECTION_BASE_ADDRESS;
        } else {
            return -1;
        }
    }

    /**
     * @return the source address of the outgoing connection, or -1 if we're the
     * wrong type.
     */
    public int getOutgoingSource() {
        if (type == OUTGOING) {
            return firstOperand + FUNCTION_BLOCK_BASE_ADDRESS;
        } else {
            return -1;
        }
    }

    /**
     * Overrides the value of the period for a SetupOutgoing step.
     *
     * @param period      the period
     */
    public void setPeriod(int period) {
        if (type == OUTGOING_SETUP_1) {
            // Only the period bits are replaced; the low six index bits are kept.
            firstOperand = (firstOperand & 0x3F) | ((period & 0x7F) << 6);
        }
    }

    /**
     * @param osetup1 must have the same index as this ProgramStep.
     * @param osetup2 the step completing the outgoing setup.
     * @return an IpSourceConnection if the destination matches ipAddress and port,
     * otherwise null
     */
    public IpSourceConnection toOutgoingConnection(Device wd, ProgramStep osetup1,
                                                   ProgramStep osetup2,
                                                   InetAddress ipAddress, int port) {
        if (type == OUTGOING &&
            osetup1.type == OUTGOING_SETUP_1 &&
            osetup2.type == OUTGOING_SETUP_2) {
            assert secondOperand == (osetup1.firstOperand & 0x3F);
            int destIndex = osetup2.firstOperand;

            InetAddress ip = Device.packedToInet(osetup1.secondOperand, osetup2.secondOperand);
            // A loopback address stands for the device itself, so it is swapped for the local
            // interface address before it is compared or used.
            if (ip.isLoopbackAddress())
                ip = wd.getAddress().getInetAddress();

            if (destIndex == port &&
                ipAddress.equals(ip)) {
                // The period is the top seven bits of the packed operand, above the six index
                // bits.
                double periodScale = osetup1.firstOperand >>> 6;
                return new IpSourceConnection(wd, secondOperand + OUTGOING_CONNECTION_BASE_ADDRESS,
                                              firstOperand + FUNCTION_BLOCK_BASE_ADDRESS,
                                              periodScale,
                                              destIndex, ip);

            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * @param osetup1 must have the same index as this ProgramStep.
     * @param osetup2 the step completing the outgoing setup.
     * @return an IpSourceConnection packing up this step and the adjacent setup steps
     */
    public IpSourceConnection toOutgoingConnection(Device wd, ProgramStep osetup1,
                                                   ProgramStep osetup2) {
        if (type == OUTGOING &&
            osetup1.type == OUTGOING_SETUP_1 &&
            osetup2.type == OUTGOING_SETUP_2) {
            assert secondOperand == (osetup1.firstOperand & 0x3F);
            int destIndex = osetup2.firstOperand;
            double periodScale = osetup1.firstOperand >>> 6;

            InetAddress ip = Device.packedToInet(osetup1.secondOperand, osetup2.secondOperand);
            if (ip.isLoopbackAddress())
                ip = wd.getAddress().getInetAddress();

            return new IpSourceConnection(wd, secondOperand + OUTGOING_CONNECTION_BASE_ADDRESS,
                                              firstOperand + FUNCTION_BLOCK_BASE_ADDRESS,
                                              periodScale,
                                              destIndex, ip);

        } else {
            return null;
        }
    }

    /**
     * Constructs a Connection from this Step.
     * @return a Connection representing this step.
     */
    public Connection toLink(BlockContainer device) {
        if (type == CONNECT) {
            return new ConnectLink(device, firstOperand + FUNCTION_BLOCK_BASE_ADDRESS,
                    secondOperand + FUNCTION_BLOCK_BASE_ADDRESS);
        } else {
            return null;
        }
    }

    /**
     * @return true if this is a CONNECT from or to fblock.
     */
    public boolean usesBlock(FunctionBlock fblock) {
        if (type == CONNECT) {
            return fblock.ownsId(firstOperand + FUNCTION_BLOCK_BASE_ADDRESS) ||
                    fblock.ownsId(secondOperand + FUNCTION_BLOCK_BASE_ADDRESS);
        } else {
            return false;
        }
    }

    public boolean usesSource(FunctionBlock fblock) {
        if (type == OUTGOING) {
            return fblock.ownsId(firstOperand + FUNCTION_BLOCK_BASE_ADDRESS);
        } else {
            return false;
        }
    }

    public boolean usesDestination(FunctionBlock fblock) {
        if (type == SETUP_INCOMING) {
            return fblock.ownsId(secondOperand + FUNCTION_BLOCK_BASE_ADDRESS);
        } else {
            return false;
        }
    }

    /**
     * Test if this step executes fblock.
     * @return true if this step executes fblock.
     */
    public boolean matchesDataBlock(FunctionBlock fblock) {
        if (isMacro()) {
            return fblock.getBaseId() == (secondOperand + 0x3000);
        } else if (type == EXE) {
            return (fblock.getTypeCode() == firstOperand &&
                    fblock.getBaseId() == (secondOperand + FUNCTION_BLOCK_BASE_ADDRESS));
        } else {
            return false;
        }
    }

    /**
     * Test if the parameter being set by this step is within the indicated block.
     * @return true if this step sets among the parameters of fb.
     */
    public boolean setsWithin(FunctionBlock fb) {
        if (type == SET) {
            int param = getParameterNumber();
            int first = fb.getBaseId();
            // last is exclusive, so a block with base 0x1000 and 4 parameters covers 0x1000 to
            // 0x1003.
            int last = fb.getBaseId() + fb.getParameterCount();
            return (param >= first && param < last);
        } else {
            return false;
        }
    }

    /**
     * Writes this step as an XML element.
     */
    public void writeXml(final PrintWriter pw, final BlockContainer device)
    {
        switch (type) {
            case END_TYPE:
                pw.print("\t\t\t<end/>");
                break;
            case EXE:
                pw.print("\t\t\t<execute function-block=\"");
                pw.print(firstOperand);
                if (isMacro())
                {
                    pw.print("\" function-block-name=\"");
                    pw.print("macro");
                    pw.print("\" address=\"");
                    pw.print(secondOperand + 0x3000);
                }
                else
                {
                    FunctionBlockInfo seedFB = FunctionBlock.getBlockType(firstOperand, device);
                    if (seedFB != null)
                    {
                        pw.print("\" function-block-name=\"");
                        XmlUtil.printEscaped(pw, seedFB.label);
                    }
                    pw.print("\" address=\"");
                    pw.print(secondOperand + FUNCTION_BLOCK_BASE_ADDRESS);
                }
                if (flags != ExecuteFlags.NONE)
                {
                    pw.print("\" flags=\"");
                    pw.print(flags);
                }
                pw.print("\"/>");
                break;
            case CONNECT:
                pw.print("\t\t\t<connect source=\"");
                pw.print(firstOperand + FUNCTION_BLOCK_BASE_ADDRESS);
                pw.print("\" destination=\"");
                pw.print(secondOperand + FUNCTION_BLOCK_BASE_ADDRESS);
                pw.print("\"/>");
                break;
            case OUTGOING:
                pw.print("\t\t\t<outgoing source=\"");
                pw.print(firstOperand + FUNCTION_BLOCK_BASE_ADDRESS);
                pw.print("\" index=\"");
                pw.print(secondOperand + OUTGOING_CONNECTION_BASE_ADDRESS);
                pw.print("\"/>");
                break;
            case SETUP_INCOMING:
                pw.print("\t\t\t<setup-incoming index=\"");
                pw.print(firstOperand + OUTGOING_CONNECTION_BASE_ADDRESS);
                pw.print("\" destination=\"");
                pw.print(secondOperand + FUNCTION_BLOCK_BASE_ADDRESS);
                pw.print("\"/>");
                break;
            case SET:
                pw.print("\t\t\t<set address=\"");
                pw.print(firstOperand + FUNCTION_BLOCK_BASE_ADDRESS);
                pw.print("\" value=\"");
                pw.print(secondOperand);
                pw.print("\"/>");
                break;
            default:
                throw new RuntimeException("unexpected FBE.Step type " + type);
        }
    }

    public void writeOutgoingSetupXml(PrintWriter pw, ProgramStep step2, Device device)
    {
        assert type == OUTGOING_SETUP_1;
        assert step2.type == OUTGOING_SETUP_2;
        // When the stored address equals the device's own address it is written as "$local", so
        // the file can be read back on another host.
        byte bb[] = device.getAddress().getInetAddress().getAddress();
        int local1 = ((bb[0] & 0xFF) << 8) | (bb[1] & 0xFF);
        int local2 = ((bb[2] & 0xFF) << 8) | (bb[3] & 0xFF);
        if (local1 != secondOperand || local2 != step2.secondOperand)
        {
            pw.print("\t\t\t<setup-outgoing-1 index=\"");
            pw.print((firstOperand & 0x3f) + OUTGOING_CONNECTION_BASE_ADDRESS);
            pw.print("\" period=\"");
            pw.print(firstOperand >>> 6);
            pw.print("\" ip-first-octet=\"");
            pw.print(secondOperand >>> 8);
            pw.print("\" ip-second-octet=\"");
            pw.print(secondOperand & 0xFF);
            pw.print("\"/>");
            pw.print("\r\n");
            pw.print("\t\t\t<setup-outgoing-2 destination-index=\"");
            pw.print(step2.firstOperand);
            pw.print("\" ip-third-octet=\"");
            pw.print(step2.secondOperand >>> 8);
            pw.print("\" ip-fourth-octet=\"");
            pw.print(step2.secondOperand & 0xFF);
            pw.print("\"/>");
        }
        else
        {
            pw.print("\t\t\t<setup-outgoing-1 index=\"");
            pw.print((firstOperand & 0x3f) + OUTGOING_CONNECTION_BASE_ADDRESS);
            pw.print("\" period=\"");
            pw.print(firstOperand >>> 6);
            pw.print("\" ip-first-octet=\"$local\" ip-second-octet=\"$local\"/>");
            pw.print("\r\n");
            pw.print("\t\t\t<setup-outgoing-2 destination-index=\"");
            pw.print(step2.firstOperand);
            pw.print("\" ip-third-octet=\"$local\" ip-fourth-octet=\"$local\"/>");
        }
    }



    /**
     * @return a string describing this step.
     */
    public String toString() {
        return describe(null);
    }


    public String describe(BlockContainer c) {

        StringBuffer sb = new StringBuffer();
        switch (type) {

            case END_TYPE:
                sb.append("end");
                break;

            case EXE:
                if (isMacro())
                {
                    sb.append("macro#");
                    sb.append(secondOperand);
                    sb.append(" length ");
                    sb.append(firstOperand);
                }
                else
                {
                    sb.append("execute function block ");
                    FunctionBlockInfo seedFB = FunctionBlock.getBlockType(firstOperand, c);
                    if (seedFB != null)
                    {
                        sb.append(seedFB.label);
                    }
                    else
                    {
                        sb.append(firstOperand);
                    }
                    sb.append("@");
                    sb.append(secondOperand + FUNCTION_BLOCK_BASE_ADDRESS);
                }
                break;

            case CONNECT:
                sb.append("connect from ");
                sb.append(firstOperand + FUNCTION_BLOCK_BASE_ADDRESS);
                sb.append(" to ");
                sb.append(secondOperand + FUNCTION_BLOCK_BASE_ADDRESS);
                break;

            case OUTGOING:
                sb.append("send outgoing connection from ");
                sb.append(firstOperand + FUNCTION_BLOCK_BASE_ADDRESS);
                sb.append(" via index ");
                sb.append(secondOperand + OUTGOING_CONNECTION_BASE_ADDRESS);
                break;

            case SETUP_INCOMING:
                sb.append("setup incoming connection index ");
                sb.append(firstOperand + OUTGOING_CONNECTION_BASE_ADDRESS);
                sb.append(" to ");
                sb.append(secondOperand + FUNCTION_BLOCK_BASE_ADDRESS);
                break;

            case OUTGOING_SETUP_1:
                sb.append("setup outgoing connection index ");
                sb.append((firstOperand&0x3f) + OUTGOING_CONNECTION_BASE_ADDRESS);
                sb.append(" with rate ");
                sb.append(firstOperand >>> 6);
                sb.append(" at IP address ");
                sb.append(secondOperand >>> 8);
                sb.append(".");
                sb.append(secondOperand & 0xFF);
                sb.append(".x.x");
                break;

            case OUTGOING_SETUP_2:
                sb.append("complete setup of outgoing connection to index ");
                sb.append(firstOperand);
                sb.append(" at IP address x.x.");
                sb.append(secondOperand >>> 8);
                sb.append(".");
                sb.append(secondOperand & 0xFF);
                break;

            case SET:
                sb.append("set parameter ");
                sb.append(firstOperand + FUNCTION_BLOCK_BASE_ADDRESS);
                sb.append(" to value ");
                sb.append(secondOperand);
                break;

            default:
                break;
        }

        return sb.toString();
    }


    /**
     * Writes this step as 4 bytes.
     *
     * @param bytes the buffer to write into.
     * @param ii the index to start writing in bytes.
     * @return the index following the written step.
     */
    public int writeBytes(byte bytes[], int ii, int addressBase)
        throws Exception
    {

        int AA;
        // Operands are already relative to 0x1000; this turns addressBase into a matching offset
        // so that AA is relative to addressBase.
        addressBase -= 0x2000;


        switch (type) {
            case EXE:
            {
                if (isMacro())
                {
                    // Macro steps are written with the length in place of an address; the third
                    // and fourth bytes carry the length and the type.
                    bytes[ii++] = (byte)0;
                    bytes[ii++] = (byte)0x80;
                    bytes[ii++] = (byte)firstOperand;
                    bytes[ii++] = (byte)((type << 5) | (firstOperand >>> 8));
                }
                else
                {
                    AA = secondOperand - addressBase;
                    // Bytes are written least significant first, the reverse of the order the
                    // byte-array constructor reads.
                    bytes[ii++] = (byte) (AA);
                    bytes[ii++] = (byte) (AA >>> 8);
                    bytes[ii++] = (byte) (firstOperand);
                    bytes[ii++] = (byte) ((type << 5) | (firstOperand >>> 8));
                }
                break;
            }

            case CONNECT:
            {
                AA = secondOperand - addressBase;
                bytes[ii++] = (byte) (AA);
                bytes[ii++] = (byte) (AA >>> 8);

                AA = firstOperand - addressBase;
                bytes[ii++] = (byte) (AA);
                bytes[ii++] = (byte) ((type << 5) | (AA >>> 8));
                break;
            }

            case SET: {
                bytes[ii++] = (byte) (secondOperand);
                bytes[ii++] = (byte) (secondOperand >>> 8);

                AA = firstOperand - addressBase;
                bytes[ii++] = (byte) (AA);
                bytes[ii++] = (byte) ((type << 5) | (AA >>> 8));
                break;
            }

            case END_TYPE:
            case SETUP_INCOMING:
            case OUTGOING:
            case OUTGOING_SETUP_1:
            case OUTGOING_SETUP_2:
            default: {
                // Only EXE, CONNECT and SET steps can be written as bytes; any other type throws.
                throw new Exception("unexpected program step " + this);
            }
        }

        return ii;
    }



    /**
     * @return the type information of the block this EXE step executes, or null.
     */
    public FunctionBlockInfo getBlockInfo(BlockContainer c)
    {
        if (type == EXE)
        {
            return FunctionBlock.getBlockType(firstOperand, c);
        }
        else
        {
            return null;
        }
    }



    public Macro getMacroBlock(BlockContainer c)
    {
        if (isMacro())
        {
            // Macro blocks are looked up at the 0x3000-based address, using the length as the
            // first key.
            return (Macro)c.getBlock(firstOperand, secondOperand + 0x3000);
        }
        else
        {
            return null;
        }
    }

    public FunctionBlock getDataBlock(BlockContainer c)
    {
        if (isMacro())
        {
            return c.getBlock(firstOperand, secondOperand + 0x3000);
        }
        else if (type == EXE)
        {
            return c.getBlock(firstOperand, secondOperand + FUNCTION_BLOCK_BASE_ADDRESS);
        }
        else
            return null;
    }

    /**
     * @return the block of this step if its first operand equals index, otherwise null.
     */
    public FunctionBlock getDataBlockAtIndex(BlockContainer c, int index)
    {
        if (index == firstOperand)
            return getDataBlock(c);
        else
            return null;
    }


    /**
     * @return the block of this step if it lives at address, otherwise null.
     */
    public FunctionBlock getDataBlockForAddress(BlockContainer c, int address)
    {
        if (isMacro() && secondOperand + 0x3000 == address)
        {
            return getDataBlock(c);
        }
        else if (secondOperand + FUNCTION_BLOCK_BASE_ADDRESS == address)
        {
            return getDataBlock(c);
        }
        else
            return null;
    }


    /**
     * @return the address of the parameter being set by this SET step.
     */
    public int getParameterNumber() {
        assert (type == SET);
        return firstOperand + FUNCTION_BLOCK_BASE_ADDRESS;
    }

    /**
     * @return the value being set at this step.
     */
    public int getParameterValue() {
        assert (type == SET);
        return secondOperand;
    }


    /**
     * Changes the value of a SET step.
     * @param v the new value
     */
    public void setParameterValue(int v) throws Exception
    {
        if (type == SET) {
            secondOperand = v;
        } else {
            throw new Exception("cannot setValue() on Step type " + type);
        }
    }


    /**
     * @return true if this is a SET step for the given parameter address.
     */
    public boolean setsParameter(int parameter) {
        return (type == SET && parameter == firstOperand + FUNCTION_BLOCK_BASE_ADDRESS);
    }
}
