package lanbeto;

import java.awt.image.BufferedImage;

/**
 * One channel of a playlist, as read from a provider or from settings.xml. Copies are made for the
 * display and the signal check, so two objects are the same channel when name and line2 (the
 * stream) are equal: copies get another groupTitle and a loaded biLogo, and the player changes
 * deintMode, aspectRatio, zoom and audioTrack on its copy before it asks for the original
 * (updateChannelInfoAndSaveSettings).
 */
public class ChannelInfo {

	public String	name		= null;
	public String	xbmcName	= null;
	public String	line1		= null;
	public String	line2		= null;
	public String	tvgId		= null;
	public String	tvgName		= null;
	public String	tvgLogo		= null;
	public int		tvgShift	= 0;
	public String	groupTitle	= null;
	public boolean	radio		= false;
	public boolean	hide		= false;
	public boolean	lost		= false;
	public boolean	noSignal	= false;
	public String	provider	= null;
	public String	addDate		= null;
	public String	deintMode	= null;
	public String	aspectRatio	= null;
	public String	zoom		= null;
	public int		audioTrack	= 0;
	public String	logoURL		= null;
	public String	xspfId		= null;
	public BufferedImage biLogo	= null;

	public ChannelInfo() {
	}

	public ChannelInfo(ChannelInfo channelInfo) {
		name		= channelInfo.name;
		xbmcName	= channelInfo.xbmcName;
		line1		= channelInfo.line1;
		line2		= channelInfo.line2;
		tvgId		= channelInfo.tvgId;
		tvgName		= channelInfo.tvgName;
		tvgLogo		= channelInfo.tvgLogo;
		tvgShift	= channelInfo.tvgShift;
		groupTitle	= channelInfo.groupTitle;
		radio		= channelInfo.radio;
		hide		= channelInfo.hide;
		lost		= channelInfo.lost;
		noSignal	= channelInfo.noSignal;
		provider	= channelInfo.provider;
		addDate		= channelInfo.addDate;
		deintMode	= channelInfo.deintMode;
		aspectRatio	= channelInfo.aspectRatio;
		zoom		= channelInfo.zoom;
		audioTrack	= channelInfo.audioTrack;
		logoURL		= channelInfo.logoURL;
		xspfId		= channelInfo.xspfId;
		biLogo		= channelInfo.biLogo;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (!(obj instanceof ChannelInfo)) return false;
		ChannelInfo channelInfo = (ChannelInfo) obj;
		return (name == null ? channelInfo.name == null : name.equals(channelInfo.name))
				&& (line2 == null ? channelInfo.line2 == null : line2.equals(channelInfo.line2));
	}

	@Override
	public int hashCode() {
		return (name == null ? 0 : name.hashCode()) * 31 + (line2 == null ? 0 : line2.hashCode());
	}
}
