/*
 * Reads and writes big-endian numbers, strings, byte arrays and IPv4 addresses in a byte array,
 * moving one shared cursor, pos. A buffer built from bytes is gunzipped first if it starts with a
 * gzip header; a buffer built from a capacity is filled and can then be gzipped with compress.
 * Reads must come in the same order and with the same types as the writes. writeParameter and
 * readParameter are a matching pair for a parameter's user data, led by a flags byte.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * ByteBuffer-like class that allows big-endian access to populate
 * an export file.
 */ 
 
public class ExportBuffer {
	
	/**
	 * Both are public; pos is the next index for every read and write. Running past the end throws
	 * ArrayIndexOutOfBoundsException, and the array never grows.
	 */
	public byte[] bytes;
	public int pos = 0;
	
	/**
	 * Set by decompressIfNeeded: true for plain data or a successful gunzip, false only when
	 * gunzipping failed.
	 */
	private boolean decoded = false;
	
	public ExportBuffer(byte[] bytes) {
		this.bytes = bytes;
		// This replaces bytes with the decompressed data when needed and leaves pos at 0.
		decompressIfNeeded();
	}
	
	public ExportBuffer(int capacity) {
		this.bytes = new byte[capacity];
	}

	/**
	 * Unlike readUByte, this leaves pos where it is.
	 */
	public int peekUByte() {
		return bytes[pos] & 0xFF;
	}

	public int readUByte() {
		return bytes[pos++] & 0xFF;
	}
	
	public void writeUByte(int value)
	{
		// Out-of-range values are clamped, not wrapped: 300 is written as 255 and -5 as 0.
		if (value < 0)
			value = 0;
		else if (value > 0xFF)
			value = 0xFF;
		bytes[pos++] = (byte) value;
	}
	
	public int readUShort() {
		// Java evaluates operands left to right, so the first byte read is the high byte: 0x12
		// then 0x34 gives 0x1234, which is 4660.
		return ((bytes[pos++] & 0xFF) << 8) | (bytes[pos++] & 0xFF);
	}
	
	public void writeUShort(int value)
	{
		if (value < 0)
			value = 0;
		else if (value > 0xFFFF)
			value = 0xFFFF;
		bytes[pos++] = (byte) (value >> 8);
		bytes[pos++] = (byte) value;
	}
	
	public int readUInt24() {
		return ((bytes[pos++] & 0xFF) << 16) | ((bytes[pos++] & 0xFF) << 8) | (bytes[pos++] & 0xFF);
	}
	
	/**
	 * No clamping: only the low 24 bits are kept, and readUInt24 reads them back unsigned, so -1
	 * comes back as 16777215.
	 */
	public void writeInt24(int value)
	{
		bytes[pos++] = (byte) (value >> 16);
		bytes[pos++] = (byte) (value >> 8);
		bytes[pos++] = (byte) value;
	}

	public int readInt() {
		return ((bytes[pos++] & 0xFF) << 24) | ((bytes[pos++] & 0xFF) << 16) | 
			((bytes[pos++] & 0xFF) << 8) | (bytes[pos++] & 0xFF);
	}

	public void writeInt(int value)
	{
		bytes[pos++] = (byte) (value >> 24);
		bytes[pos++] = (byte) (value >> 16);
		bytes[pos++] = (byte) (value >> 8);
		bytes[pos++] = (byte) value;
	}
	
	/**
	 * Unsigned, unlike readShort: bytes FF FF give 65535.0 here but -1.0 from readShort.
	 */
	public double readShortAsDouble() {
		return ((bytes[pos++] & 0xFF) << 8) | (bytes[pos++] & 0xFF);
	}
	
	public double readShort() {
		int ui = ((bytes[pos++] & 0xFF) << 8) | (bytes[pos++] & 0xFF);
		// Values above 32767 are two's-complement negatives: 65535 - 65536 gives -1.
		if (ui > 32767)
			return (double) (ui - 65536);
		return (double) ui;
	}
	
	public void writeDoubleAsUShort(double value)
	{
		// The value is rounded first and then clamped: 70000.4 is written as 65535 and -3.0 as 0.
		int i = (int) Math.round(value);
		if (i < 0)
			i = 0;
		else if (i > 0xFFFF)
			i = 0xFFFF;
		bytes[pos++] = (byte) (i >> 8);
		bytes[pos++] = (byte) i;
	}
	
	public void writeDoubleAsShort(double value)
	{
		int i = (int) Math.round(value);
		if (i < -32768)
			i = -32768;
		else if (i > 32767)
			i = 32767;
		// Negatives become their 16-bit two's-complement form, so -1 becomes 65535 and is written
		// as FF FF, which readShort reads back as -1.0.
		if (i < 0)
			i += 65536;
		bytes[pos++] = (byte) (i >> 8);
		bytes[pos++] = (byte) i;
	}
	
	public float readFloat() {
		return Float.intBitsToFloat(
				((bytes[pos++] & 0xFF) << 24) | ((bytes[pos++] & 0xFF) << 16) | 
				((bytes[pos++] & 0xFF) << 8) | (bytes[pos++] & 0xFF));
	}
	
	public void writeFloat(float value)
	{
		// The raw IEEE 754 bits are written high byte first, so readFloat restores the exact
		// value, NaN included.
		int i = Float.floatToIntBits(value);
		bytes[pos++] = (byte) (i >> 24);
		bytes[pos++] = (byte) (i >> 16);
		bytes[pos++] = (byte) (i >> 8);
		bytes[pos++] = (byte) i;
	}
	
	/** @return null if a null string was written */
	public String readString() {
		try {
			// The length byte counts UTF-8 bytes, not characters. The value 255 is kept as the
			// null flag, so real strings are 0 to 254 bytes long.
			int length = readUByte();
			if (length == 255)	// null String flag (save some space)
				return null;
			String s = new String(bytes, pos, length, "UTF-8");
			pos += length;
			return s;
		} catch (final RuntimeException x) {
			throw x;
		} catch (final Throwable t) {
			throw sneakyThrow(t);
		}
	}
	
	public void writeString(String string)
	{
		try {
			if (string == null)
				bytes[pos++] = (byte) 255;	// (save space by using 0xFF to signal null String)
			else {
				byte[] sbytes = string.getBytes("UTF-8");
				// The limit applies to encoded bytes, so 100 three-byte characters (300 bytes) are
				// refused. The checked exception leaves unchecked through sneakyThrow.
				if (sbytes.length > 254)	// leave room for null String flag
					throw new Exception("String too long to export "
							+ sbytes.length + " is greater than 254");
				bytes[pos++] = (byte) sbytes.length;
				System.arraycopy(sbytes, 0, bytes, pos, sbytes.length);
				pos += sbytes.length;
			}
		} catch (final RuntimeException x) {
			throw x;
		} catch (final Throwable t) {
			throw sneakyThrow(t);
		}
	}
	
	public byte[] readByteArray() {
		// There is a two-byte length prefix, so at most 65535 bytes. A null array is written as
		// empty and reads back as an empty array, not null.
		int length = readUShort();
		byte[] result = new byte[length];		
		System.arraycopy(bytes, pos, result, 0, length);
		pos += length;
		return result;
	}
	
	public void writeByteArray(byte[] array)
	{
		try {
			if (array == null)
				array = new byte[0];
			int length = array.length;
			if (length > 65535)
				throw new Exception("byte array too long to export " + array.length + " is greater than 65535");
			writeUShort(length);
			System.arraycopy(array, 0, bytes, pos, length);
			pos += length;
		} catch (final RuntimeException x) {
			throw x;
		} catch (final Throwable t) {
			throw sneakyThrow(t);
		}
	}
	
	public InetAddress readInetAddress() {
		// Always consumes four bytes, matching writeInetAddress.
		InetAddress result = Device.bytesToIpAt(bytes, pos);
		pos += 4;
		return result;
	}
	
	public void writeInetAddress(InetAddress host)
	{
		try {
			byte[] address = host.getAddress();
			// Only four-byte IPv4 addresses are accepted; a 16-byte IPv6 address throws.
			if (address.length != 4)	// paranoia
				throw new Exception("InetAddress wrong length " + address.length);
			System.arraycopy(address, 0, bytes, pos, address.length);
			pos += address.length;
		} catch (final RuntimeException x) {
			throw x;
		} catch (final Throwable t) {
			throw sneakyThrow(t);
		}
	}
	
	/**
	 * Sets bits in a byte that was already written without moving pos; writeParameter uses it to
	 * fill in its flags byte afterwards.
	 */
	public void orByteAt(int position, int bits)
	{
		int current = bytes[position] & 0xFF;
		current = current | bits;
		bytes[position] = (byte) current;			
	}
	
	public void setByteAt(int position, int value)
	{
		bytes[position] = (byte) value;			
	}
	
	/**
	 * Only bytes 0 to pos-1 are compressed. Afterwards bytes holds exactly the gzip output and pos
	 * is 0, so the whole array is the result.
	 */
	public void compress()
	throws IOException
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		GZIPOutputStream zipOut = new GZIPOutputStream(baos);
		zipOut.write(bytes, 0, pos);
		zipOut.close();
		bytes = baos.toByteArray();
		pos = 0;
	}
	
	private void decompressIfNeeded() {
		if (isGzipped()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
			try {
				GZIPInputStream gzin = new GZIPInputStream(bais);
				byte[] b = new byte[256];
				int i;
				while ((i = gzin.read(b, 0, b.length)) != -1)
					out.write(b, 0, i);
				gzin.close();
				out.close();
				bytes = out.toByteArray();
				decoded = true;
			} catch (Exception x) {
				Toolbox.logException(x);
				// On failure bytes still holds the compressed input, and reads will see gzip data.
				decoded = false;
			}
		} else {
			decoded = true;
		}
		pos = 0;
	}

	public boolean isGzipped()
	{
		// Tests the gzip magic bytes 1f 8b and the deflate method byte 08. It needs at least three
		// bytes or it throws.
		return ((bytes[0] == (byte) 0x1f) && (bytes[1] == (byte) 0x8b) && (bytes[2] == (byte) 0x08));
	}
	
	public boolean isDecoded() {
		return decoded;
	}
	
	/**
	 * Writes a parameter's user data, preceded by a flags byte that tells
	 * which parts follow.
	 * @param parameter
	 * @param data
	 * @throws RuntimeException if there are more than 255 user enumerations
	 */

	public void writeParameter(Parameter parameter, UserData data)
	{
		int startPosition = this.pos;
		// Flag bits: 1 means a label follows, 2 a scaler with units and format, 4 enumerations, 8
		// raw bytes. A parameter with only a label and raw bytes gets 1 | 8 = 9.
		writeUByte(0);	// place-holder for the flags

		String label = data.getLabel(parameter);
		if (label != null) {
			writeString(label);
			orByteAt(startPosition, 1);
		}
			
		// NaN means no scaling, so nothing from this section is written. The scaler is narrowed to
		// float, so it may not read back exactly.
		double k = data.getScaler(parameter);
		if (!Double.isNaN(k)) {
			writeFloat((float) k);
			writeString(data.getUnits(parameter));
			DecimalFormat format = data.getFormat(parameter);
			writeString(format == null ? null : format.toPattern());
			orByteAt(startPosition, 2);
		}

		Map<Double, String> enumerations = data.getOptions(parameter);
		if (enumerations != null && !enumerations.isEmpty()) {
			int length = enumerations.size();
			if (length > 255)
				throw new RuntimeException("too many user enumerations for " + parameter);
			writeUByte(length);
			Iterator<Map.Entry<Double, String>> de = enumerations.entrySet().iterator();
			while (de.hasNext()) {
				Map.Entry<Double, String> entry = de.next();
				// Keys are written as ints, so a fractional key such as 2.7 is stored as 2.
				// Entries are written in the map's iteration order.
				writeInt(entry.getKey().intValue());
				writeString(entry.getValue());
			}
			orByteAt(startPosition, 4);
		}
		
		byte[] expression = data.getRawBytes(parameter);
		if (expression != null && expression.length != 0) {
			writeByteArray(expression);
			orByteAt(startPosition, 8);
		}
	}
	
	public void readParameter(Parameter parameter, UserData data)
	{
		// Each section is read only if its bit is set, in the same order writeParameter wrote
		// them; a different order would misread every field after it.
		int flags = readUByte();
		
		if ((flags & 1) != 0)
			data.setLabel(parameter, readString());

		if ((flags & 2) != 0) {
			double k = (double) readFloat();
			// Units are read before the format pattern, matching the write order.
			String units = readString();
			String pattern = readString();
			data.setFormatted(parameter, units, k, pattern == null ? null : new DecimalFormat(pattern));
		}

		if ((flags & 4) != 0) {
			Map<Double, String> enumerations = new HashMap<Double, String>();
			int length = readUByte();
			for (int i = 0; i < length; i++) {
				Integer index = Integer.valueOf(readInt());
				String text = readString();
				// Keys come back as whole-number doubles built from the stored ints.
				enumerations.put((double) index.intValue(), text);
			}
			data.setOptions(parameter, enumerations);
		}
		
		if ((flags & 8) != 0) {
			data.setRawBytes(parameter, readByteArray());
		}
	}

	/** Rethrows the given throwable unchanged, checked or not. */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		// Because of erasure the cast is not checked, so a checked throwable is thrown without
		// being declared. Callers write throw sneakyThrow(t) so the compiler sees the method end
		// there.
		throw (T) t;
	}

}
