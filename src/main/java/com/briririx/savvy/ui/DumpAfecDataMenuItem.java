/*
 * A debug dump that finds the aiBuffer symbol in a firmware map file and reads 64 samples of ten
 * 32-bit words each from the device. Each word is printed in hex beside its label. The symbol
 * lookup reads the map file named by the "debug-map-file" preference, and any failure is rethrown
 * from the action unchanged.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.StringTokenizer;

public class DumpAfecDataMenuItem extends DMenuItem {

	private Device device;

	public DumpAfecDataMenuItem(Device device) {
		super("Dump AFEC data");
		setIcon(Toolbox.getIcon("debug.gif"));
		this.device = device;
	}

	@Override
	void performAction() {
		int symbol = getSymbolAddress("aiBuffer");
		// The address is not reset between samples, so the samples are read back to back, each 40
		// bytes past the last; with a symbol at 0x1000, sample 0 reads 0x1000 to 0x1024 and sample
		// 1 starts at 0x1028.
		for (int t = 0; t < 64; t++) {
			System.out.println("Sample " + t);
			int[] addresses = new int[10];
			// Each word is 4 bytes, so symbol advances by 4 for each of the 10 addresses.
			for (int j = 0; j < addresses.length; j++, symbol += 4) {
				addresses[j] = symbol;
			}
			int[] diagnostics = device.getFirmware2().readMultipleRegisters(addresses);
			for (int j = 0; j < diagnostics.length; j++) {
				// Index j pairs each value with its requested address and with the label at the
				// same position in labels.
				System.out.println("\t" + Device.formatHexWord(addresses[j])
						+ " = " + Device.formatHexWord(diagnostics[j])
						+ " // " + labels[j]);
			}
			System.out.println("");
		}

	}
	
	/**
	 * Looks up a symbol in the firmware map file named by the
	 * "debug-map-file" preference.
	 * 
	 * The return value is the address of the symbol.
	 * 
	 * @param symbol
	 * @return
	 */
	private int getSymbolAddress(String symbol) {
		try {
			String pathname = Toolbox.prefs.get("debug-map-file", "");
			File map = new File(pathname);
			// A missing or unreadable file, including the default empty path, ends the lookup with
			// this exception.
			if (! map.exists() || ! map.canRead()) {
				throw new Exception("unable to load map file");
			}
			// State 0 skips lines until the first one starting with " COMMON"; state 1 scans the
			// lines that follow for the symbol.
			int state = 0;
			BufferedReader in = null;
			try {
				in = new BufferedReader(new FileReader(map));
				String line = null;
				while ((line = in.readLine()) != null) {
					switch (state) {
					case 0:
						if (line.startsWith(" COMMON")) {
							state++;
						}
						// Inside the switch, continue moves on to the next line of the loop.
						continue;
					case 1:
						// A line starting with "OUTPUT" ends the search with no match.
						if (line.startsWith("OUTPUT")) {
							throw new Exception("unable to find symbol");
						}
						if (line.startsWith(" COMMON")) {
							continue;
						}
						if (line.startsWith(" *fill*")) {
							continue;
						}
						if (line.startsWith(".")) {
							continue;
						}
						// A line such as "0x20001000 aiBuffer" gives the address token and then
						// the name; lines with fewer than two tokens are skipped.
						StringTokenizer st = new StringTokenizer(line, " ");
						if (st.countTokens() > 1) {
							String address = st.nextToken();
							String name = st.nextToken();
							if (name.equals(symbol)) {
								// Integer.decode reads the address as hex because of its 0x
								// prefix; a value above 0x7FFFFFFF throws NumberFormatException,
								// which is rethrown like any other failure.
								return Integer.decode(address);						
							}
						}
						continue;
					default:
						throw new Exception("DumpAfecData.getSymbolAddress() invalid state " + state);
					}
				}
				// Reached only when the file ends before a match and before any "OUTPUT" line.
				throw new Exception("malformed map file?");
			} finally {
				if (in != null) {
					in.close();
				}
			}
		} catch (Throwable t) {
			// The throw lets the compiler see that the method never falls through, even though
			// sneakyThrow always throws first.
			throw sneakyThrow(t);
		}
	}

	// rethrows any throwable unchanged, without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
	
	/**
	 * Ten labels, one for each word of a sample, in the order in which the words are read.
	 */
	private static final String[] labels = new String[] {
		"NDA   Next Descriptor Address member",
		"UBC   Microblock Control member",
		"TA    Transfer Address member",
		"ai[1] . ai[0]",
		"ai[3] . ai[2]",
		"ai[5] . ai[4]",
		"ai[7] . ai[6]",
		"ai[9] . ai[8]",
		"BIAS  0000.[biasChange].[biasState]",
		"PDA   Previous Descriptor Address",
	};
	
}
