package xmltv;

import java.util.Calendar;

/**
 * One programme of an EPG channel. Start and stop hold absolute instants (the XMLTV offsets are
 * applied); the display code adds the channel's tvgShift itself. Any field may be null.
 */
public class EPGProgramme {

	public String	title		= null;
	public String	category	= null;
	public String	description	= null;
	public Calendar	start		= null;
	public Calendar	stop		= null;

}
