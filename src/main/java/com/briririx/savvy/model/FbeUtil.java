package com.briririx.savvy.model;

import com.briririx.savvy.MacroManager;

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

/**
 * Program step helpers for macros (loadSteps and findMatchingAddress on the program classes).
 */
public class FbeUtil {

	/**
	 * Reads the steps of a stored program; a "macro" element expands to its encoded steps.
	 */
	public static ArrayList loadSteps(BlockContainer parent, Element stepsElement)
			throws InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {
		ArrayList steps = new ArrayList();
		NodeList nl = stepsElement.getChildNodes();
		// A setup-outgoing-1 element is held until its setup-outgoing-2 partner arrives, so the
		// two must be adjacent in order with no other pair between them.
		Element awaitingPartner = null;
		for (int i = 0; i < nl.getLength(); i++) {
			Node node = nl.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				Element elem = (Element) node;
				if (elem.getNodeName().equals("setup-outgoing-1")) {
					awaitingPartner = elem;
				} else if (elem.getNodeName().equals("setup-outgoing-2")) {
					ProgramStep.readOutgoingSetup(awaitingPartner, elem, steps, parent.getDevice());
					awaitingPartner = null;
				} else if (elem.getNodeName().equals("macro")) {
					steps.addAll(MacroManager.decodeTokens(elem.getAttribute("data")));
				} else {
					try {
						steps.add(new ProgramStep(elem));
					} catch (Exception e) {
						throw new IllegalArgumentException("bad program step " + elem.getNodeName(), e);
					}
				}
			}
		}
		assert (awaitingPartner == null);
		return steps;
	}

	/**
	 * Shifts addr into the new block that matches the old non-macro block containing it. Returns
	 * -1 when none does; if several contain it, the last one found wins.
	 */
	public static int findMatchingAddress(HashMap oldAddresses, int addr) {
		int result = -1;
		Iterator it = oldAddresses.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			FunctionBlock betweenFB = (FunctionBlock) entry.getKey();
			if (!(betweenFB instanceof Macro) && betweenFB.ownsId(addr)) {
				result = addr + (((FunctionBlock) entry.getValue()).baseId - betweenFB.baseId);
			}
		}
		return result;
	}
}
