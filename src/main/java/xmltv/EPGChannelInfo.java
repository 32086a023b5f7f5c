package xmltv;

import java.util.ArrayList;

/**
 * One channel of an EPG source. The id is what ChannelInfo.tvgId connects to.
 */
public class EPGChannelInfo {

	public String	id			= null;
	/** First display-name of the channel, else its id; never null. */
	public String	name		= null;
	/** Short name of the EPG source the channel comes from. */
	public String	source		= null;
	/** Programmes sorted by start; empty when the channel's programmes were not asked for. */
	public ArrayList<EPGProgramme> alProgrammes = new ArrayList<EPGProgramme>();

}
