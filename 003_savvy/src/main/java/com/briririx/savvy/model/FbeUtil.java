/*
 * Static helpers for function-block programs: range checks on addresses and connection indexes,
 * lookup of parameter definitions in a table loaded once from a bundled resource, parsing a steps
 * XML element into a list of program steps, and moving an address from an old block to its new
 * block. loadSteps walks the child elements in document order and pairs each setup-outgoing-1
 * element with the setup-outgoing-2 element after it. It expands macro elements through
 * MacroManager and turns every other element into a ProgramStep. It reports blocks the destination
 * device does not support to an optional listener.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.MacroManager;
import com.briririx.savvy.ResourceLoader;
import com.briririx.savvy.ui.ProgressListener;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FbeUtil {

  
  /**
   * Built once when the class is initialised and shared by all lookups; keys combine a block type
   * code and a parameter index as built in getParameterInfo.
   */
  private static final DeviceLayout PARAMETER_INFO = 
	      ResourceLoader.loadParameters("com/briririx/savvy/data/FBE.txt",
	        Device$SoftwareVersion.UNKNOWN, true);

  
	public static boolean isFunctionBlockAddress(int addr) {
	  return addr >= 3584 && addr < 8192;
	}
  
	public static boolean isIncomingIndex(int index) {
	  return index >= 32 && index < 96;
	}

	/**
	 * @param type
	 *            function block type code
	 * @param versionInfo
	 *            only used in the diagnostic message
	 */
	public static ParameterDef getParameterInfo(int type, int index, Project versionInfo) {
	  // The type goes in the upper 16 bits and the index is added below it, so type 3 with index 5
	  // gives key 196613; a missing definition is logged and null is returned to the caller.
	  ParameterDef pInfo = PARAMETER_INFO.lookup((type << 16) + index);
	  if (pInfo == null) {
	    System.out.println("getParameterInfo was null for: " + type + ", " + index + ", " + versionInfo);
	  }
	  return pInfo;
	}

	public static boolean isConnectType(int index) {
	  return (index == 2);
	}
	
	public static ArrayList loadSteps(Project parent, Element stepsElement,
			ProgressListener err)
			throws InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {
		ArrayList steps = new ArrayList();
		NodeList nl = stepsElement.getChildNodes();
		int stepsLen = nl.getLength();
		// Holds the most recent setup-outgoing-1 element until the setup-outgoing-2 element that
		// follows it arrives; both are then decoded together.
		Element awaitingPartner = null;
		ProgramStep step;
		for (int i = 0; i < stepsLen; i++) {
			Node node = nl.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				Element elem = (Element) node;
				if (elem.getNodeName().equals("setup-outgoing-1")) {
					awaitingPartner = elem;
				} else if (elem.getNodeName().equals("setup-outgoing-2")) {
					ProgramStep.readSetupOutgoing(awaitingPartner, elem, steps,
							parent.getDevice());
					awaitingPartner = null;
				} else if (elem.getNodeName().equals("macro")) {
					ArrayList expanded = MacroManager.decodeTokens(elem.getAttribute(
							"data"));
					steps.addAll(expanded);
				} else {
					step = new ProgramStep(elem);
					FunctionBlock2 fb = step.getFunctionBlock(parent);
					if (fb != null) {
					  // Support is checked only when the block's family differs from the project's
					  // device family; an unsupported block is reported but its step is still
					  // added.
					  if (fb.family != FunctionBlock.familyOf(parent.getDeviceType())) {
					    if (!parent.supports(fb, 
					        false)) {
					      if (err != null) {
					        err.appendMessage(fb + " is not available in destination device\n");
					      }
					    }
					  }
					}
					steps.add(step);
				}
			}
		}
		// Only checked when assertions are enabled: every setup-outgoing-1 element must have been
		// followed by its partner.
		assert (awaitingPartner == null);
		return steps;
	}
	
	/**
	 * Keys are old blocks and values the blocks that replace them; the address keeps its offset
	 * from the block start. For example, old base 4096, new base 4200 and addr 4100 give 4204.
	 * Macro keys are skipped, -1 means no key block contains addr, and if several do, the one
	 * iterated last wins.
	 */
	public static int findMatchingAddress(HashMap oldAddresses, int addr) {
		int result = -1;
		Iterator it = oldAddresses.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry)it.next();
			FunctionBlock betweenFB = (FunctionBlock)entry.getKey();
			if ((betweenFB instanceof Macro)
					|| (!betweenFB.containsAddress(addr))) {
				;
			} else {
				result = addr + (((FunctionBlock)entry.getValue()).baseAddress
						- betweenFB.baseAddress);
			}
		}
		return result;
	}


}
