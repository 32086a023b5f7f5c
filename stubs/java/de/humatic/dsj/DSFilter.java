/*
 * Stand-in for the DirectShow-for-Java (dsj) renderer library, a Windows library that no registry
 * serves, written from this program's calls. A named filter of a graph; its pins connect nothing.
 */
package de.humatic.dsj;

public class DSFilter {

	final String name;

	DSFilter(String name) {
		this.name = name;
	}

	public DSPin getPin(int direction, int index) {
		return new DSPin();
	}

	public DSPin getPin(int direction, int majorType, boolean connected, int index) {
		return new DSPin();
	}

	public void connectDownstream(DSPin output, DSPin input, boolean direct) {
	}

	public static class DSPin {
	}
}
