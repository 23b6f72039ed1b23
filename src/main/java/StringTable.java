import java.nio.charset.StandardCharsets;

public class StringTable {
	private short[] codes = null;
	private int count;
	private String[] entries = null;

	/**
	 * Field i of spec, split on ':', becomes code i; "3:7:12" with count 3 gives codes 3, 7 and
	 * 12. A count of 0 or less leaves both arrays null.
	 */
	public StringTable(int count, String spec) {
		this.count = count;
		if (this.count > 0) {
			this.codes = new short[this.count];
			this.entries = new String[this.count];
			for (int i = 0; i < this.count; i++) {
				// A missing or empty field makes parseInt throw NumberFormatException. The cast
				// truncates values beyond the short range.
				this.codes[i] = (short) Integer.parseInt(nthField(spec, i, ':'));
				this.entries[i] = null;
			}
		}
	}

	// Each entry is stored as: index, code, 16-bit length, then the value bytes.
	public void setEntry(int index, String value) {
		// Out-of-range indexes and null values are ignored without error.
		if (index <= count - 1 && index >= 0) {
			if (value != null) {
				byte[] valueBytes = value.getBytes();
				int length = valueBytes.length;
				byte[] bytes = new byte[length + 4];
				int pos = 0;
				bytes[pos++] = (byte) (index & 0xff);
				bytes[pos++] = (byte) (codes[index] & 0xff);
				// The length takes two bytes, high byte first, so 300 is stored as 1 then 44.
				bytes[pos++] = (byte) ((length & 0xff00) >> 8);
				bytes[pos++] = (byte) (length & 0xff);
				System.arraycopy(valueBytes, 0, bytes, pos, length);
				entries[index] = new String(bytes, StandardCharsets.ISO_8859_1);
			}
		}
	}

	/**
	 * This uses the same layout as above, but the caller's token replaces the code from the
	 * constructor.
	 */
	public void setEntry(int index, byte token, String value) {
		if (index <= count - 1 && index >= 0) {
			if (value != null) {
				byte[] valueBytes = value.getBytes();
				int length = valueBytes.length;
				byte[] bytes = new byte[length + 4];
				int pos = 0;
				bytes[pos++] = (byte) (index & 0xff);
				bytes[pos++] = (byte) (token & 0xff);
				bytes[pos++] = (byte) ((length & 0xff00) >> 8);
				bytes[pos++] = (byte) (length & 0xff);
				System.arraycopy(valueBytes, 0, bytes, pos, length);
				entries[index] = new String(bytes, StandardCharsets.ISO_8859_1);
			}
		}
	}

	// Joins the stored entries behind a leading count byte; returns null when nothing is set.
	public String pack() {
		int total = 0;
		for (int k = 0; k < count; k++) {
			if (entries[k] != null) {
				total += entries[k].length();
			}
		}
		if (total == 0)
			return null;
		byte[] bytes = new byte[total + 1];
		int pos = 1;
		// n drops for unset entries and for entries stored as empty strings. Only its low eight
		// bits are kept.
		int n = count;
		for (int k = 0; k < count; k++) {
			if (entries[k] != null) {
				int length = entries[k].length();
				if (length == 0) {
					n--;
				} else {
					System.arraycopy(entries[k].getBytes(StandardCharsets.ISO_8859_1), 0, bytes, pos, length);
					pos += length;
				}
			} else {
				n--;
			}
		}
		bytes[0] = (byte) (n & 0xff);
		return new String(bytes, StandardCharsets.ISO_8859_1);
	}

	// Returns the separator-delimited field at the given index, or null if there is none.
	private String nthField(String string, int index, char separator) {
		int fieldStart = 0;
		int fieldEnd = string.indexOf(separator, fieldStart + 1);
		int zeroCount = index;
		// Once no separator remains, fieldStart becomes -1 and null is returned. For "12:34",
		// index 1 gives "34" and index 2 gives null.
		for (; index > 0; index--) {
			if (fieldStart == -1)
				return null;
			fieldStart = fieldEnd;
			fieldEnd = string.indexOf(separator, fieldStart + 1);
		}
		if (fieldStart == -1)
			return null;
		if (fieldEnd == -1) {
			fieldEnd = string.length();
		}
		int fieldStart0 = fieldStart;
		fieldStart = fieldZCheck(fieldStart0, fieldEnd, zeroCount);
		// For "1::3", index 1 gives "" because the field between the two separators is empty.
		switch (fieldStart) {
		case -2:
			return "";
		case -3:
			return null;
		default:
			try {
				char[] field = new char[fieldEnd - fieldStart];
				string.getChars(fieldStart, fieldEnd, field, 0);
				return new String(field);
			} catch (IndexOutOfBoundsException ioobe) {
				return null;
			}
		}
	}

	// Skips the separator for all fields but the first; -2 marks an empty field, -3 an invalid range.
	private int fieldZCheck(int fieldStart, int fieldEnd, int zCount) {
		if (zCount > 0) {
			fieldStart++;
		}
		if (fieldStart == fieldEnd) {
			return -2;
		}
		if (fieldStart > fieldEnd)
			return -3;
		return fieldStart;
	}
}
