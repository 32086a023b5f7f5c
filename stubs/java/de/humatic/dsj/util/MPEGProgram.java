/*
 * Stand-in for the DirectShow-for-Java (dsj) renderer library, a Windows library that no registry
 * serves, written from this program's calls. A program of an MPEG transport stream.
 */
package de.humatic.dsj.util;

public interface MPEGProgram {

	/**
	 * {stream ids, stream types}, or null.
	 */
	int[][] getStreams();

	/**
	 * {descriptor tags, descriptor values} of a stream, or null.
	 */
	int[][] getDescriptors(int streamId);
}
