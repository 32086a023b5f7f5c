package com.niklabs.lanbeto.plugin;

import java.awt.Image;

/**
 * A video source plug-in, browsed in the OSD's plug-in window: a page of items, each a folder or a
 * playable address. Plug-in jars implement it and list the class in
 * META-INF/services/com.niklabs.lanbeto.plugin.Plugin.
 */
public interface Plugin {

	String getPluginName();

	/**
	 * @return the icon in the source list, a BufferedImage, or null
	 */
	Image getPluginIcon();

	/**
	 * @return true when the items have descriptions and thumbnails (getDescription, getThumbs)
	 */
	boolean isProvideExtraData();

	/**
	 * Reloads the current page.
	 */
	void refresh();

	/**
	 * The items of the current page; getURLs, getTypes and getThumbs are index-aligned with it.
	 */
	String[] getNames();

	String[] getURLs();

	/**
	 * @return image URLs of the items, or null
	 */
	String[] getThumbs();

	/**
	 * @return per item: 1 playable, 2 folder
	 */
	int[] getTypes();

	/**
	 * Opens the item (a folder) as the current page.
	 *
	 * @return true when the page changed
	 */
	boolean selectItem(int index);

	String getDescription(int index);

	/**
	 * @return true when the page changed
	 */
	boolean nextPage();

	/**
	 * Goes back to the page before.
	 *
	 * @return true when the page changed
	 */
	boolean previousPage();
}
