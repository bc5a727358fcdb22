/*
 * One step of a function-block program, held as a kind code (0 end, 1 execute, 2 connect, 3
 * outgoing, 4 setup-incoming, 5 and 6 the two halves of a setup-outgoing pair, 7 set parameter),
 * two integer arguments and flags. Steps are built from XML elements, from a four-byte encoded
 * buffer or from factory methods. Addresses are stored with 4096 subtracted (12288 for macro
 * executes) and connection indexes with 32 subtracted, and the accessors add these back. Steps are
 * written back as XML or as readable text. assignAddresses and toBytes renumber a macro's steps
 * into compact offsets and pack them into bytes.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.XmlUtil;

import java.io.PrintWriter;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

import lombok.SneakyThrows;

import org.w3c.dom.Element;

public class ProgramStep {

	/**
	 * Selects how firstArg and secondArg are interpreted; every accessor checks it and returns -1,
	 * null or false for the wrong kind.
	 */
	private int kind;
	protected StepFlags flags = StepFlags.NONE;
	
	/**
	 * Both arguments are stored with the offsets described for each kind removed, so 4100 is held
	 * as 4.
	 */
	protected int firstArg;
	protected int secondArg;

	/**
	 * These instances are shared, so mutators such as setParameterValue called on one of them
	 * change it for every user.
	 */
	public static final ProgramStep EXECUTE_FIRST = new ProgramStep(1, 1, 0);
	public static final ProgramStep SET_FIRST_30 = new ProgramStep(7, 1, 30);
	public static final ProgramStep SET_FIRST_5 = new ProgramStep(7, 1, 5);
	public static final ProgramStep SET_SECOND_5 = new ProgramStep(7, 1, 5);
	public static final ProgramStep END_STEP = new ProgramStep(0, 0, 0);
	
	
	/**
	 * Used by assignAddresses to sort the translated steps of a macro.
	 */
	public static final Comparator STEP_ORDER = new StepComparator();
	
	protected ProgramStep(int kind, int firstArg, int secondArg) {
		this.kind = kind;
		this.firstArg = firstArg;
		this.secondArg = secondArg;
	}

	/**
	 * Copies flags too, unlike the FunctionBlock constructor, which leaves them at NONE.
	 */
	public ProgramStep(ProgramStep that) {
		kind = that.kind;
		firstArg = that.firstArg;
		secondArg = that.secondArg;
		flags = that.flags;
	}
	
	public ProgramStep(FunctionBlock fb2) {
	    kind = 1;
	    firstArg = fb2.getTypeCode();
	    secondArg = fb2.getAddress() - 4096;
	}
	
	/**
	 * Reads four bytes big-endian: the top 3 bits of the first byte are the kind, and its low 5
	 * bits plus the next byte form firstArg. For example, bytes 0x20 0x05 0x00 0x10 give kind 1,
	 * firstArg 5, flags code 0 and secondArg 16.
	 */
	public ProgramStep(byte[] buf, int offset) {
		kind = (buf[offset] & 0xe0) >>> 5;
		firstArg = ((buf[offset] & 0x1f) << 8)
				| (buf[offset + 1] & 0xff);
		// Only execute steps carry flags, in the top 3 bits of the third byte, which leaves a
		// 13-bit secondArg; other kinds use all 16 bits.
		if (kind == 1) {
			secondArg = ((buf[offset + 2] & 0x1f) << 8)
					| (buf[offset + 3] & 0xff);
			flags = Project.flagsOf((buf[offset + 2] & 0xe0) >>> 5);
		} else {
			secondArg = ((buf[offset + 2] & 0xff) << 8)
					| (buf[offset + 3] & 0xff);
		}

	}
	
	public static ProgramStep executeAt(int typeCode, int address) {
		return new ProgramStep(1, typeCode, address - 4096);
	}
	
	/**
	 * The address is stored exactly as given, with no offset subtracted, unlike executeAt.
	 */
	public static ProgramStep executeWithFlags(int address, int typeCode, StepFlags flags) {
		assert flags.isMacro();
		ProgramStep ret = new ProgramStep(1, typeCode, address);
		ret.flags = flags;
		return ret;
	}
	
  public static ProgramStep setParameter(int address, int value) {
    return new ProgramStep(7, address - 4096, value);
  }

   public static ProgramStep connect(int fbAddress, int outputOffset) {
    return new ProgramStep(2, fbAddress - 4096, outputOffset - 4096);
  }

   public static ProgramStep outgoing(int fbAddress, int connIndex) {
    return new ProgramStep(3, fbAddress - 4096, connIndex);
  }

   public static ProgramStep setupIncoming(int connIndex, int fbAddress) {
    return new ProgramStep(4, connIndex, fbAddress - 4096);
  }

   public static ProgramStep setupOutgoing1(int rate, int connIndex, byte[] ipBytes) {
     // The rate goes in 7 bits above a 6-bit index, so rate 10 with index 3 gives 643; the first
     // two address octets form the second argument.
     int firstVal = ((rate & 0x7f) << 6) | (connIndex & 0x3f);
     assert ipBytes.length == 4;
     int secondVal = ((ipBytes[0] & 0xff) << 8) | (ipBytes[1] & 0xff);
     return new ProgramStep(5, firstVal, secondVal);
  }

   public static ProgramStep setupOutgoing2(int destIndex, byte[] ipBytes) {
     assert ipBytes.length == 4;
     // Completes the pair started by setupOutgoing1 with the last two octets; the destination
     // index is stored without any offset.
     int secondVal = ((ipBytes[2] & 0xff) << 8) | (ipBytes[3] & 0xff);
     return new ProgramStep(6, destIndex, secondVal);
  }

	
	/**
	 * SneakyThrows lets the checked Exception for an unknown element name escape without a throws
	 * clause; a malformed number throws NumberFormatException from parseInt.
	 */
	@SneakyThrows
	public ProgramStep(Element elem) {
		String nodeName = elem.getNodeName();
		if (nodeName.equals("end")) {
			firstArg = 0;
			secondArg = 0;
			kind = 0;
			
		} else if (nodeName.equals("execute")) {
			
			kind = 1;
			firstArg = Integer.parseInt(elem.getAttribute("function-block"));
			flags = Project.parseFlags(elem.getAttribute("flags"));
			if (flags.isMacro()) {
				// Macro executes use a 12288 offset instead of 4096, and isAt, resolveTarget and
				// writeXml undo it the same way.
				secondArg = Integer.parseInt(elem.getAttribute("address")) - 12288;
			} else {
				secondArg = Integer.parseInt(elem.getAttribute("address")) - 4096;
			}
			
		} else if (nodeName.equals("connect")) {
			
			firstArg = Integer.parseInt(elem.getAttribute("source")) - 4096;
			secondArg = Integer.parseInt(elem.getAttribute("destination")) - 4096;
			kind = 2;
			
		} else if (nodeName.equals("outgoing")) {
			
			firstArg = Integer.parseInt(elem.getAttribute("source")) - 4096;
			secondArg = Integer.parseInt(elem.getAttribute("index")) - 32;
			kind = 3;
			
		} else if (nodeName.equals("setup-incoming")) {
			
			firstArg = Integer.parseInt(elem.getAttribute("index")) - 32;
			secondArg = Integer.parseInt(elem.getAttribute("destination")) - 4096;
			kind = 4;
			
		} else if (nodeName.equals("set")) {
			
			firstArg = Integer.parseInt(elem.getAttribute("address")) - 4096;
			secondArg = Integer.parseInt(elem.getAttribute("value"));
			kind = 7;
			
		} else {
			throw new Exception("Unrecognized program step: " + nodeName);
		}

	}
	
	/**
	 * Appends exactly two steps, kinds 5 and 6, to steps. The connection index is stored minus 32
	 * in 6 bits and the period in 7 bits above it, so index 35 with period 2 gives 131.
	 */
	public static void readSetupOutgoing(Element isAntecedent, Element isConsequent,
			List steps, Device targetDevice) {
		
		assert isAntecedent.getNodeName().equals("setup-outgoing-1");
		assert isConsequent.getNodeName().equals("setup-outgoing-2");
		
		// Only the first-octet attribute is checked for "$local"; when it matches, all four octets
		// come from the loopback address for a local connection, or otherwise from the target
		// device's network address.
		if (isAntecedent.getAttribute("ip-first-octet").equals("$local")) {
		  byte[] bytes;
		  if (targetDevice.getConnection().isLocal()) {
		    // use the loopback address
        bytes = new byte[4];
		    bytes[0] = 127;
		    bytes[1] = 0;
		    bytes[2] = 0;
		    bytes[3] = 1;
      } else {
			  bytes = targetDevice.getNetworkInfo().getInetAddress().getAddress();
      }
			steps.add(new ProgramStep(5,
					(Integer.parseInt(isAntecedent.getAttribute("index")) - 32) & 0x3f
							| ((Integer.parseInt(isAntecedent.getAttribute("period")) & 0x7f) << 6),
					((bytes[0] & 0xff) << 8) | (bytes[1] & 0xff)));
			steps.add(new ProgramStep(6,
					Integer
							.parseInt(isConsequent.getAttribute("destination-index")),
					((bytes[2] & 0xff) << 8) | (bytes[3] & 0xff)));
		} else {
			steps.add(new ProgramStep(5,
					(Integer.parseInt(isAntecedent.getAttribute("index")) - 32) & 0x3f
							| ((Integer.parseInt(isAntecedent.getAttribute("period")) & 0x7f) << 6),
					((Integer.parseInt(isAntecedent
							.getAttribute("ip-first-octet")) & 0xff) << 8)
							| (Integer.parseInt(isAntecedent
									.getAttribute("ip-second-octet")) & 0xff)));
			steps.add(new ProgramStep(6,
					Integer
							.parseInt(isConsequent.getAttribute("destination-index")),
					((Integer.parseInt(isConsequent
							.getAttribute("ip-third-octet")) & 0xff) << 8)
							| (Integer.parseInt(isConsequent
									.getAttribute("ip-fourth-octet")) & 0xff)));
		}
	}

	
	/**
	 * Flags are compared by reference, and hashCode stays consistent because equal steps have
	 * equal fields and so equal packed keys.
	 */
	public boolean equals(Object that) {
	  if (that instanceof ProgramStep) {
	    ProgramStep step2 = (ProgramStep)that;
      return kind == step2.kind 
        && firstArg == step2.firstArg 
        && secondArg == step2.secondArg && step2.flags == flags;
    }
    return false;
	}
	
	public int hashCode() {
		return packedKey();
	}
	
	public boolean isEnd() {
	  return kind == 0;
	}
	
	public boolean isExecute() {
	  return kind == 1;
	}
	
	public boolean isConnect() {
	  return kind == 2;
	}

	public boolean isSetupIncoming() {
	  return kind == 4;
	}
	
	public boolean isOutgoing() {
	  return kind == 3;
	}

	public boolean isSetupOutgoing1() {
	  return kind == 5;
	}

	public boolean isSetupOutgoing2() {
	  return kind == 6;
	}
	
	public boolean isSetParameter() {
	  return kind == 7;
	}
	
	public boolean isMacro() {
	  return flags.isMacro();
	}
	
	public boolean isFlagged() {
		return flags.isFlagged();
	}
	
	public boolean matchesConnectDestination(int address) {
	  return (kind == 2) && (secondArg + 4096 == address);
	}

	public boolean matchesIncomingDestination(int address) {
	  return (kind == 4) && (secondArg + 4096 == address);
	}

	public boolean matchesIncomingIndex(int index) {
	  return (kind == 4) && (firstArg + 32 == index);
	}

	public boolean matchesConnectSource(int address) {
	  return (kind == 2) && (firstArg + 4096 == address);
	}

	public boolean matchesOutgoingSource(int address) {
	  return (kind == 3) && (firstArg + 4096 == address);
	}

	public boolean matchesFunctionBlock(int major) {
      return (kind == 1) && (firstArg == major);
	}
	
	public boolean matchesConnect(int source, int destination) {
		if (kind == 2) {
			return (source == firstArg + 4096)
			    && (destination == secondArg + 4096);
		} else {
			return false;
		}
	}
	
	// packs kind, first argument, second argument and flag bits into one int
	public int packedKey() {
		// For example, kind 1, firstArg 5, secondArg 16 and flag bits 0 give 537198608.
		return ((kind & 7) << 29)
				| ((firstArg & 8191) << 16)
				| (secondArg & 65535)
				| (flags.bits() << 13);
	}
	
	public int executeAddress() {
	  if (kind == 1) {
	    return secondArg + 4096;
	  } else {
	    return -1;
	  }
	}
	
	/**
	 * A macro execute keeps its length in firstArg; a plain execute counts as one, and any other
	 * kind returns -1.
	 */
	public int macroLength() {
	  if (kind == 1) {
		if (flags.isMacro()) {
		  return firstArg;
		} else {
		  return 1;
		}
	  } else {
	    return -1;
	  }
	}
	
	public int macroOffset() {
	  if ((kind == 1) && flags.isMacro()) {
	    return secondArg;
	  } else {
	    return -1;
	  }
	}
	
	public boolean executesAt(int address, Project project) {
	  if (kind == 1) {
		// This is the offset of address from the block start; with secondArg 4 and address 4103 it
		// is 3, and FunctionBlock.hasOffset decides whether the type has that offset.
		int stepIndex = address - 4096 - secondArg;
	    if (stepIndex >= 0) {
	      return FunctionBlock.hasOffset(firstArg, stepIndex, project);
	    }
	  }
	  return false;
	}
	
	public boolean matchesConnection(Project macro, Connection conn) {
		if ((kind == 2) && (conn instanceof LinkImpl)) {
			LinkImpl link1 = (LinkImpl)conn;
			// The link must belong to the very same project object, not only an equal one.
			return (macro == link1.project) && this.matchesConnect(link1.source, link1.destination);
		} else {
			return false;
		}
	}
	
	public int connectSource() {
	  if (kind == 2) {
	    return firstArg + 4096;
	  } else {
	    return -1;
	  }
	}
	
	public int connectDestination() {
	  if (kind == 2) {
	    return secondArg + 4096;
	  } else {
	    return -1;
	  }
	}
	
	public int incomingIndex() {
	  if (kind == 4) {
	    return firstArg + 32;
	  } else {
	    return -1;
	  }
	}
	
	public int incomingDestination() {
	  if (kind == 4) {
	    return secondArg + 4096;
	  } else {
	    return -1;
	  }
	}
	
	public ParameterLink incomingConnection(Device targetDevice) {
	  if (kind == 4) {
	    return new ParameterLink(targetDevice, firstArg + 32, 
	        secondArg + 4096);
	  } else {
	    return null;
	  }
	}
	
	public int outgoingIndex() {
	  if (kind == 3) {
	    return secondArg + 32;
	  } else {
	    return -1;
	  }
	}
	
	public int outgoingSource() {
	  if (kind == 3) {
	    return firstArg + 4096;
	  } else {
	    return -1;
	  }
	}
	
	public void setRate(int rate) {
		if (kind == 5) {
			// Replaces the rate bits and keeps the 6-bit index, so firstArg 643 with rate 2
			// becomes 131; other kinds are left unchanged.
			firstArg = ((rate & 0x7f) << 6)
					| (firstArg & 0x3f);
		}
	}
	
	public RemoteNode createOutgoingConnection(
			Device sourceDevice,
			ProgramStep setup1, ProgramStep setup2,
			InetAddress remoteDeviceAddress,
			int broadcasterIndex
			) {
		// This step must be the outgoing step, and setup1 and setup2 must be its kind 5 and kind 6
		// partners; otherwise null is returned.
		if ((kind == 3)
				&& (setup1.kind == 5)
				&& (setup2.kind == 6)) {
			assert secondArg == (setup1.firstArg & 0x3f);
			
			int destIndex = setup2.firstArg;
			InetAddress targetAddress = Device.toInetAddress(setup1.secondArg, setup2.secondArg);
			// A loopback target means the source device itself, so its own address is used before
			// the comparison with remoteDeviceAddress.
			if (targetAddress.isLoopbackAddress()) {
			  targetAddress = sourceDevice.getNetworkInfo().getInetAddress();
			} 
			if ((destIndex == broadcasterIndex)
					&& remoteDeviceAddress.equals(targetAddress)) {
				// The rate is the integer in the upper bits of setup1's first argument, converted
				// to double.
				double rate = setup1.firstArg >>> 6;
				return new RemoteNode(sourceDevice, secondArg + 32, 
						firstArg + 4096, rate, destIndex, targetAddress);
			} else {
				return null;
			}
		} else {
			return null;
		}
	}
	
	/**
	 * Same decoding as the filtering overload, but the RemoteNode is returned whatever the
	 * destination index and address are.
	 */
	public RemoteNode createOutgoingConnection(Device parentDevice,
			ProgramStep setup1, ProgramStep setup2
			) {
		if ((kind == 3)
				&& (setup1.kind == 5)
				&& (setup2.kind == 6)) {
			assert secondArg == (setup1.firstArg & 0x3f);
			
			int destIndex = setup2.firstArg;
			double rate = setup1.firstArg >>> 6;
			InetAddress address = Device.toInetAddress(setup1.secondArg, setup2.secondArg);
			if (address.isLoopbackAddress()) {
			  address = parentDevice.getNetworkInfo().getInetAddress();
			} 
			return new RemoteNode(parentDevice, secondArg + 32,
					firstArg + 4096, rate, destIndex, address);
		} else {
			return null;
		}
	}

	public Connection createConnection(Project macro) {
		if (kind == 2) {
			return new LinkImpl(macro, firstArg + 4096,
					secondArg + 4096);
		} else {
			return null;
		}
	}
	
	public boolean referencesBlock(FunctionBlock fb) {
		if (kind == 2) {
			return fb.containsAddress(firstArg + 4096)
					|| fb.containsAddress(secondArg + 4096);
		} else {
			return false;
		}
	}
	
	public boolean referencesSourceBlock(FunctionBlock fb) {
		if (kind == 3) {
			return fb.containsAddress(firstArg + 4096);
		} else {
			return false;
		}
	}
	
	public boolean referencesIncomingBlock(FunctionBlock fb) {
		if (kind == 4) {
			return fb.containsAddress(secondArg + 4096);
		} else {
			return false;
		}
	}
	
	public boolean isAt(FunctionBlock fb) {
		// A macro step matches on address alone; a plain execute must match both type code and
		// address.
		if (this.isMacro()) {
		  return (fb.getAddress() == secondArg + 12288);
		} else if (kind == 1) {
			return (fb.getTypeCode() == firstArg)
					&& (fb.getAddress() == secondArg + 4096);
		} else {
			return false;
		}
	}

	public FunctionBlock2 getFunctionBlock(Project device) {
    if (kind == 1) {
      return FunctionBlock.lookupType(firstArg, device);
    } else {
      return null;
    }						
  }

  public FunctionBlock resolveTarget(Project device) {
    if (isMacro()) {
      return device.findBlock(firstArg, secondArg + 12288);
    } else if (kind == 1) {
      return device.findBlock(firstArg, secondArg + 4096);						
    } else {
      return null;						
    }
  }
  
  public Macro resolveMacro(Project device) {
    if (isMacro()) {
      return (Macro)device.findBlock(firstArg, secondArg + 12288);						
    } else {
      return null;						
    }
  }
  
  public FunctionBlock resolveForSource(Project device, int source) {
    // source is compared with the stored firstArg, and resolveTarget returns null for kinds other
    // than execute.
    if (firstArg == source) {
      return resolveTarget(device);
    } else {
      return null;						
    }
  }

  public FunctionBlock resolveForDestination(Project device, int dest) {
    if (isMacro() && (secondArg + 12288 == dest)) {
      return resolveTarget(device);						
    } else if (secondArg + 4096 == dest) {
      return resolveTarget(device);						
    } else {
      return null;						
    }
  }

	public boolean matchesParameter(int address) {
		if (kind == 7) {
			return address == firstArg + 4096;
		} else {
			return false;
		}
	}
	
	public int parameterIndex() {
	  assert kind == 7;
	  return firstArg + 4096;
	}
	
	public int parameterValue() {
	  assert kind == 7;
	  return secondArg;
	}
	
  /**
   * Assigns a new value to the parameter.
   * 
   * @param newVal
   *            new parameter value -- bounds not checked
   */
  @SneakyThrows
  public void setParameterValue(int newVal) {
    if (kind == 7) {
      secondArg = newVal;
    } else {
      throw new Exception("cannot setValue() on Step type " + kind);
    }
  }

	/**
	 * The range is half-open: an address equal to start plus length is outside.
	 */
	public boolean parameterWithin(FunctionBlock fb) {
	  if (kind == 7) {
	    int index = parameterIndex();
		int startAddr = fb.getAddress();
		int endAddr = startAddr + fb.getLength();
		return index >= startAddr && index < endAddr;
	  } else {
	    return false;
	  }
	}

	
	public void writeXml(PrintWriter out, Project parentDevice) {
		// Kinds 5 and 6 reach the default and throw; setup-outgoing pairs must be written through
		// writeSetupOutgoing instead.
		switch (kind) {
		case 1: {
			out.print("\t\t\t<execute function-block=\"");
			out.print(firstArg);
			if (this.isMacro()) {
				out.print("\" function-block-name=\"macro");
				out.print("\" address=\"");
				out.print(secondArg + 12288);
			} else {
				FunctionBlock2 match = FunctionBlock.lookupType(firstArg, parentDevice);
				if (match != null) {
					out.print("\" function-block-name=\"");
					XmlUtil.printEscaped(out, match.name);
				}
				out.print("\" address=\"");
				out.print(secondArg + 4096);
			}
			// The flags attribute is written only when flags are not NONE, and the Element
			// constructor reads it back through Project.parseFlags.
			if (flags != StepFlags.NONE) {
				out.print("\" flags=\"");
				out.print(flags);				
			}
			out.print("\"/>");
			break;
		}
		case 2:
			out.print("\t\t\t<connect source=\"");
			out.print(firstArg + 4096);
			out.print("\" destination=\"");
			out.print(secondArg + 4096);
			out.print("\"/>");
			break;

		case 3:
			out.print("\t\t\t<outgoing source=\"");
			out.print(firstArg + 4096);
			out.print("\" index=\"");
			out.print(secondArg + 32);
			out.print("\"/>");
			break;

		case 4:
			out.print("\t\t\t<setup-incoming index=\"");
			out.print(firstArg + 32);
			out.print("\" destination=\"");
			out.print(secondArg + 4096);
			out.print("\"/>");
			break;

		case 0:
			out.print("\t\t\t<end/>");
			break;
		case 7: {
			out.print("\t\t\t<set address=\"");
			out.print(firstArg + 4096);
			out.print("\" value=\"");
			out.print(secondArg);
			out.print("\"/>");
			break;
		}
		default:
			throw new RuntimeException("unexpected FBE.Step type " + kind);
		}
	}
	
	
	/**
	 * Writes this setup-outgoing-1 step and its setup-outgoing-2 partner as XML;
	 * the address is written as "$local" when it is the parent device's own.
	 */
	public void writeSetupOutgoing(PrintWriter out, ProgramStep setup2, Device parent) {
		assert kind == 5;
		assert setup2.kind == 6;

		// Only the first four bytes of the parent's address are compared with the two packed
		// halves stored in this step and setup2.
		byte[] myAddress = parent.getNetworkInfo().getInetAddress().getAddress();
		int firstTwoParts = ((myAddress[0] & 0xff) << 8) | (myAddress[1] & 0xff);
		int secondTwoParts = ((myAddress[2] & 0xff) << 8) | (myAddress[3] & 0xff);
		
		if ((firstTwoParts == secondArg)
		&& (secondTwoParts == setup2.secondArg)) {

				out.print("\t\t\t<setup-outgoing-1 index=\"");
				// The index is restored by adding 32 to the low 6 bits, and the period comes from
				// the bits above them, so firstArg 131 writes index 35 and period 2.
				out.print((firstArg & 0x3f) + 32);
				out.print("\" period=\"");
				out.print(firstArg >>> 6);
				out.print("\" ip-first-octet=\"$local\" ip-second-octet=\"$local\"/>");
				out.print("\r\n");
				out.print("\t\t\t<setup-outgoing-2 destination-index=\"");
				out.print(setup2.firstArg);
				out.print("\" ip-third-octet=\"$local\" ip-fourth-octet=\"$local\"/>");
			
		} else {
				out.print("\t\t\t<setup-outgoing-1 index=\"");
				out.print((firstArg & 0x3f) + 32);
				out.print("\" period=\"");
				out.print(firstArg >>> 6);
				out.print("\" ip-first-octet=\"");
				out.print(secondArg >>> 8); 
				out.print("\" ip-second-octet=\"");
				out.print(secondArg & 0xff); 
				out.print("\"/>");
				out.print("\r\n");
				out.print("\t\t\t<setup-outgoing-2 destination-index=\"");
				out.print(setup2.firstArg);
				out.print("\" ip-third-octet=\"");
				out.print(setup2.secondArg >>> 8); 
				out.print("\" ip-fourth-octet=\"");
				out.print(setup2.secondArg & 0xff); 
				out.print("\"/>");
		}
	}

	public String toString() {
		return describe((Project)null);
	}
	
	public String describe(Project macro) {
		StringBuffer desc = new StringBuffer();
		switch (kind) {
			case 1: {
				if (this.isMacro()) {
					desc.append("macro#");
					desc.append(secondArg);
					desc.append(" length ");
					desc.append(firstArg);
				} else {
					desc.append("execute function block ");
					FunctionBlock2 match = FunctionBlock.lookupType(firstArg, macro);
					if (match != null) {
						desc.append(match.name);
					} else {
						desc.append(firstArg);
					}
					desc.append("@");
					desc.append(secondArg + 4096);
				}
				break;
	
			}
			case 2:
				desc.append("connect from ");
				desc.append(firstArg + 4096);
				desc.append(" to ");
				desc.append(secondArg + 4096);
				break;
	
			case 3:
				desc.append("send outgoing connection from ");
				desc.append(firstArg + 4096);
				desc.append(" via index ");
				desc.append(secondArg + 32);
				break;
	
			case 4:
				desc.append("setup incoming connection index ");
				desc.append(firstArg + 32);
				desc.append(" to ");
				desc.append(secondArg + 4096);
				break;
	
			case 0:
				desc.append("end");
				break;
					
			// A kind 5 step holds only the first two octets, and a kind 6 step holds only the last
			// two, so each prints the missing half as x.
			case 5:
				desc.append("setup outgoing connection index ");
				desc.append((firstArg & 0x3f) + 32);
				desc.append(" with rate ");
				desc.append(firstArg >>> 6); 
				desc.append(" at IP address ");
				desc.append(secondArg >>> 8); 
				desc.append(".");
				desc.append(secondArg & 0xff); 
				desc.append(".x.x");
				break;
				
			case 6:
				desc.append("complete setup of outgoing connection to index ");
				desc.append(firstArg);
				desc.append(" at IP address x.x.");
				desc.append(secondArg >>> 8); 
				desc.append(".");
				desc.append(secondArg & 0xff); 
				break;
				
			case 7:
				desc.append("set parameter ");
				desc.append(firstArg + 4096);
				desc.append(" to value ");
				desc.append(secondArg);
				break;
				
			default:
				break;
	
		}
		return desc.toString();
	}
	

	
	/**
	 * Two passes over copies of the macro's steps, leaving the originals untouched. The first pass
	 * gives each plain execute a compact offset starting at 0 and growing by its block size, and
	 * records the old-to-new start in fbDataMap. It keeps bits 0x1e00 of each macro execute and
	 * replaces the low bits with a running index. The second pass remaps connect and set addresses
	 * through that map. Kinds other than 1, 2 and 7 throw.
	 */
	@SneakyThrows
	public static ArrayList assignAddresses(Macro fb, NavigableMap fbDataMap) {
		ArrayList translated = new ArrayList();
		int nextAddress = 0;
		int nextMacroIndex = 0;
		Iterator it = fb.getSteps(true).iterator();
		while (it.hasNext()) {
			ProgramStep origStep = (ProgramStep) it.next();
			ProgramStep newStep = new ProgramStep(origStep);
			switch (origStep.kind) {
			case 1:
				if (origStep.isMacro()) {
					// keep the high bits and renumber the macro index
					newStep.secondArg &= 0x1e00;
					newStep.secondArg |= nextMacroIndex++;
				} else {
					FunctionBlock2 innerFB = origStep.getFunctionBlock(fb.project);
					// For example, blocks stored at 10 (size 4) and 50 (size 6) become 0 and 4,
					// with map entries 10 to 0 and 50 to 4.
					newStep.secondArg = nextAddress;
					nextAddress += innerFB.size;
					fbDataMap.put(origStep.secondArg, newStep.secondArg);
				}
				break;
			case 2:
			// These wait for the second pass because their addresses can only be remapped once
			// every execute has its new offset.
			case 7:
				// handled in next step
				break;
			default: 
				throw new Exception("unexpected program step " + origStep);
			}
			translated.add(newStep);
		}
		it = translated.iterator();
		while (it.hasNext()) {
			ProgramStep newStep = (ProgramStep) it.next();
			switch (newStep.kind) {
			case 1:
				break;
			case 7:
				// This remaps the first argument of set steps, which parameterIndex treats as the
				// address; the value is kept.
				newStep.firstArg = remapAddress(newStep.firstArg, fbDataMap);
				break;
			case 2:
				newStep.secondArg = remapAddress(newStep.secondArg, fbDataMap);
				newStep.firstArg = remapAddress(newStep.firstArg, fbDataMap);
				break;
			default: 
				throw new Exception("unexpected program step " + newStep);
			}
		}
		// Sorting happens only after all addresses are final, so the order uses the remapped
		// values.
		Collections.sort(translated, STEP_ORDER);
		return translated;
	}

	/**
	 * Returns the macro as four bytes per step: the second argument, then the
	 * first argument, each low byte first.
	 */
	public static byte[] toBytes(Macro macro) {
		// A fresh map keeps each macro's address translation separate.
		NavigableMap newAddresses = new TreeMap();
		ArrayList steps = ProgramStep.assignAddresses(macro, newAddresses);
		byte[] macroBytes = new byte[4 * steps.size()];
		int offset = 0;
		Iterator it2 = steps.iterator();
		while (it2.hasNext()) {
			ProgramStep step = (ProgramStep) it2.next();
			// Only the low 16 bits of each argument are written; kind and flags are not stored, so
			// secondArg 0x0102 becomes bytes 0x02 and 0x01.
			macroBytes[offset++] = (byte)step.secondArg;
			macroBytes[offset++] = (byte)(step.secondArg >>> 8);
			macroBytes[offset++] = (byte)step.firstArg;
			macroBytes[offset++] = (byte)(step.firstArg >>> 8);
		}
		return macroBytes;
	}

	public static int remapAddress(int address, NavigableMap fbDataMap) {
		// Takes the nearest block start at or below address and keeps the offset inside it, so
		// with entries 10 to 0 and 50 to 4, address 12 maps to 2 and 52 maps to 6. An address
		// below every key gives a null entry and a NullPointerException.
		Map.Entry startOfInnerBlockEntry = fbDataMap.floorEntry(address);
		int offsetInBlock 
			= address - ((Integer)startOfInnerBlockEntry.getKey()).intValue();
		return ((Integer)startOfInnerBlockEntry.getValue()).intValue() + offsetInBlock;
	}
}
