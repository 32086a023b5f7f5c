/*
 * Stand-in for the DirectShow-for-Java (dsj) renderer library, a Windows library that no registry
 * serves, written from this program's calls. Helpers.
 */
package de.humatic.dsj;

public class DSJUtils {

	/**
	 * The four bytes of the value as characters, high byte first (0x656E6700 gives "eng\0").
	 */
	public static String toFCC_BE(int value) {
		return new String(new char[] {(char) (value >>> 24), (char) (value >>> 16 & 0xFF), (char) (value >>> 8 & 0xFF), (char) (value & 0xFF)});
	}
}
