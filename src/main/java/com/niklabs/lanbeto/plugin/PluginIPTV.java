package com.niklabs.lanbeto.plugin;

/**
 * An IPTV plug-in: knows the stream addresses of a provider that change between loads (session
 * parts, tokens) and gives their constant form, which is what channels are matched on. Plug-in
 * jars implement it and list the class in META-INF/services/com.niklabs.lanbeto.plugin.PluginIPTV.
 */
public interface PluginIPTV {

	/**
	 * @param streamUrl a stream address from a playlist
	 * @return its constant form, or streamUrl itself when the plug-in does not know it
	 */
	String getConstantURL(String streamUrl);
}
