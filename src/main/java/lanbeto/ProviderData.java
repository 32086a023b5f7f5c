/*
 * Plain record of one playlist source; format takes TYPE_M3U or TYPE_XSPF.
 */
package lanbeto;

public class ProviderData {
	
	public static final int TYPE_M3U = 1;
	public static final int TYPE_XSPF = 2;

	String	name	= null;
	String	url	= null;
	String	encoding= null;
	int		format	= TYPE_M3U;
	String	epgName = null;
	boolean	enabled  = true;
	
}
