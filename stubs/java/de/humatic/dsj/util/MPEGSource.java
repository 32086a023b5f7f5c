/*
 * Stand-in for the DirectShow-for-Java (dsj) renderer library, a Windows library that no registry
 * serves, written from this program's calls. A source of an MPEG transport stream.
 */
package de.humatic.dsj.util;

public interface MPEGSource {

	/**
	 * The programs of the stream, or null when none are known.
	 */
	MPEGProgram[] getPrograms();
}
