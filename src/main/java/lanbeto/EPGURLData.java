/*
 * Holds the settings of one EPG source; only enabled entries are processed.
 */
package lanbeto;

public class EPGURLData {

	String shortName = null;
	String url = null;
	boolean jtv = false;
	String fileEncoding = null;
	String dataEncoding = null;
	boolean enabled = true;

}
