/*
 * Shows a plugin's item list in an on-screen window, with an extra info window beside it for the
 * selected item. setPlugin resets state, and refreshList builds the list from the plugin's
 * parallel name, URL and type arrays. Every selection change pushes the name, description and
 * thumbnail into the extra info window. Folder selections and page changes go through the plugin,
 * and a stack of URLs lets setPreviousPage reselect the item that was entered. drawWindow paints a
 * background that widens over the extra info area when info is selected, then delegates to the
 * base class and acts on its result codes.
 */
package player;

import com.niklabs.lanbeto.plugin.Plugin;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.VolatileImage;
import java.io.IOException;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import player.osdlib.OSDItem;
import player.osdlib.OSDText;
import player.osdlib.OSDWindow;
import player.osdlib.items.OSDButtonedListItem;
import player.osdlib.items.OSDListItem;

/**
 * Provide window for plugins
 */
public class OSDPluginWindow extends OSDWindow {
	private static Color PLUGIN_WINDOW_TITLE_COLOR = Color.white;
	private static Color PLUGIN_WINDOW_TITLE_BG_COLOR = new Color(128,128,128,80);
	
	private static Color PLUGIN_WINDOW_ITEM_COLOR = Color.white;
	private static Color PLUGIN_WINDOW_BG_COLOR = null;
	private static Color PLUGIN_WINDOW_SELECTED_LINK_BG_COLOR = new Color(0, 200, 220,200);
	private static Color PLUGIN_WINDOW_MOUSE_ROLLOVER_LINK_BG_COLOR = new Color(0, 200, 220,50);
	
	/**
	 * Reused buffer that refreshList clears and rebuilds, so items from an earlier refresh never
	 * accumulate.
	 */
	private ArrayList<OSDListItem> alItems = new ArrayList<OSDListItem>();
	
	private OSDPluginExtraInfoWindow osdPluginExtraInfoWindow = null;
	private BufferedImage biFolder = null;
	private BufferedImage biCinemaFrame = null;
	private BufferedImage biWatchedCinemaFrame = null;
	
	private Plugin plugin = null;
	private OSDButtonedListItem pluginTitle = null;
	
	/**
	 * Mirrors the title's additional-button selection. When true, drawWindow widens the background
	 * and also draws the extra info window.
	 */
	private boolean infoSelected = false;

	//this rectangle object is used in draw methods to prevent creation
	private Rectangle2D.Double rect2dWindow = new Rectangle2D.Double();
	
	/**
	 * Stack of URLs, possibly null, pushed on successful folder selection or nextPage and popped
	 * once per successful previousPage. setPlugin clears it.
	 */
	private ArrayList<String> alHistoryURLs = new ArrayList<String>();
	

	/**
	 * @see OSDWindow.OSDWindow
	 */
	public OSDPluginWindow(OSDScreen osdScreen, double windowLeftPos, double windowTopPos, double windowWidth, double windowHeight) {
		super(osdScreen, windowLeftPos, windowTopPos, windowWidth, windowHeight,PLUGIN_WINDOW_BG_COLOR,
				PLUGIN_WINDOW_SELECTED_LINK_BG_COLOR,PLUGIN_WINDOW_MOUSE_ROLLOVER_LINK_BG_COLOR);

		// The extra info window starts at this window's right edge and reaches the screen's right
		// edge, so with left 0.1 and width 0.4 it spans 0.5 to 1.0.
		osdPluginExtraInfoWindow = new OSDPluginExtraInfoWindow(osdScreen, windowLeftPos+windowWidth, windowTopPos, 1.0-windowLeftPos-windowWidth, windowHeight);
		
		// A failed read skips the images after it, leaving those fields null, so items get null
		// icons.
		try {
			biFolder = ImageIO.read(this.getClass().getResource("/images/folder.png"));
			biCinemaFrame = ImageIO.read(this.getClass().getResource("/images/cinemaFrame.png"));
			biWatchedCinemaFrame = ImageIO.read(this.getClass().getResource("/images/watchedCinemaFrame.png"));
		} catch (IOException e) {
			System.err.println("Can't load files window images");
		}
	}
	
	/**
	 * Sets bounds of this window and of the extra info window beside it
	 * @see OSDWindow.setBounds 
	 */
	@Override
	public boolean setBounds(double windowLeftPos, double windowTopPos, double windowWidth, double windowHeight) {
		boolean changed = super.setBounds(windowLeftPos, windowTopPos, windowWidth, windowHeight);
		// Uses the same right-hand geometry as the constructor, so the two windows stay adjacent
		// after a resize.
		osdPluginExtraInfoWindow.setBounds(windowLeftPos+windowWidth, windowTopPos, 1.0-windowLeftPos-windowWidth, windowHeight);
		
		return changed;
	}

	/**
	 * set plugin, which must be shown in window
	 * @param plugin
	 */
	public void setPlugin(Plugin plugin) {
		this.plugin = plugin;
		alHistoryURLs.clear();
		
		// The title item is created once and reused; only its name and button mode change per
		// plugin.
		if (pluginTitle == null) {
			pluginTitle = new OSDButtonedListItem();
			pluginTitle.nameColor = PLUGIN_WINDOW_TITLE_COLOR;
			pluginTitle.bgColor = PLUGIN_WINDOW_TITLE_BG_COLOR;
			pluginTitle.nameAlignment = OSDText.CENTER_ALIGNMENT;
		}
		if (plugin != null) {
			pluginTitle.name = plugin.getPluginName();
		} else {
			pluginTitle.name = null;
		}
		// Button mode 2 is used when the plugin provides extra data, and 0 otherwise, including
		// for a null plugin.
		pluginTitle.setAdditionalButtonMode((plugin!=null && plugin.isProvideExtraData()?
				2:
				0));
		this.setTitle(pluginTitle);
		// Read back from the title so infoSelected matches the button state carried over from the
		// reused title item.
		infoSelected = ((OSDButtonedListItem)osdTitle).isAdditionalSelected();
		
		// The old items and extra info are cleared first, so nothing from the previous plugin
		// stays visible if refreshList returns early.
		this.setItems(null);
		osdPluginExtraInfoWindow.setExtraInfo(null,null,null);
		
		if (plugin != null) plugin.refresh();
		refreshList();
	}
	
	/**
	 * refresh list of items
	 */
	public void refreshList() {
		if (plugin == null) return;
		alItems.clear();
		
		// The arrays are parallel by item index. The loop runs over names.length, so urls and
		// types must be at least that long.
		String[] names = plugin.getNames();
		String[] urls = plugin.getURLs();
		int[] types = plugin.getTypes();
		if (names == null || urls == null || types == null) {
			this.setItems(null);
			return;
		}
		
		for (int i = 0; i < names.length; i++) {
			OSDListItem item = new OSDListItem();
			item.name = names[i];
			item.nameColor = PLUGIN_WINDOW_ITEM_COLOR;
			item.nameAlignment = OSDText.LEFT_ALIGNMENT;
			item.value = urls[i];
			// Type 1 becomes a FILE with the cinema frame icon, and 2 a FOLDER. Any other value
			// keeps the OSDListItem defaults.
			if (types[i] == 1) {
				item.itemType = OSDListItem.FILE;
				item.icon = biCinemaFrame;
			} else if (types[i] == 2) {
				item.itemType = OSDListItem.FOLDER;
				item.icon = biFolder;
			}
			alItems.add(item);
		}
		
		this.setItems(alItems.toArray(new OSDItem[0]));
		// New items start without progress, so played progress and watched icons are reapplied
		// after every rebuild.
		refreshPlayedURLsProgress();
	}


	/**
	 * @see OSDWindow.getSelectedItem
	 */
	@Override
	public OSDItem getSelectedItem() {
		OSDItem selItem = super.getSelectedItem();
		if (selItem == null) return null;
		
		// FILE items go back to the caller. Any other item is passed to the plugin and
		// the list is rebuilt, and null is returned.
		if (((OSDListItem)selItem).itemType == OSDListItem.FILE) {
			return selItem;
		} else {
			// The plugin gets the index. Only a true result records the URL for going back, but
			// the list is rebuilt either way.
			if (plugin.selectItem(this.getSelectedItemNum())) {
				alHistoryURLs.add(((OSDListItem)selItem).value);
			}
			refreshList();
		}
		return null;
	}
	
	/**
	 * @see OSDButtonedListItem.setShowButtonsTimeout
	 */
	public void setShowTitleButtonsTimeout(int timeout) {
		// Does nothing unless the title is a buttoned item.
		if (osdTitle == null || !(osdTitle instanceof OSDButtonedListItem)) return;
		((OSDButtonedListItem)osdTitle).setShowButtonsTimeout(timeout);
	}
	
	/**
	 * Does nothing when the plugin gives no extra data or the index is negative, so the previous
	 * info stays shown. Names and thumbs are fetched fresh and indexed by the current selection.
	 */
	private void updateExtraInfo() {
		int selNum = this.getSelectedItemNum();
		if (plugin!= null && plugin.isProvideExtraData() && selNum>=0 ) {
			osdPluginExtraInfoWindow.setExtraInfo(
					(plugin.getNames()!=null)?plugin.getNames()[this.getSelectedItemNum()]: null,
					plugin.getDescription(this.getSelectedItemNum()),
					(plugin.getThumbs()!=null)?plugin.getThumbs()[this.getSelectedItemNum()]:null);
		}
	}
	
	/**
	 * @see OSDWindow.setSelectedItemNum
	 */
	@Override
	public void setSelectedItemNum(int selectedItem) {
		// Each selection override here ends in updateExtraInfo, so the side window follows
		// keyboard and mouse selection alike.
		super.setSelectedItemNum(selectedItem);

		updateExtraInfo();
	}

	/**
	 * @see OSDWindow.selectNextItem
	 */
	@Override
	public void selectNextItem() {
		super.selectNextItem();
		
		updateExtraInfo();
	}
	
	/**
	 * @see OSDWindow.selectPreviousItem
	 */
	@Override
	public void selectPreviousItem() {
		super.selectPreviousItem();
		
		updateExtraInfo();
	}
	
	public void setNextPage() {
		if (plugin==null) return;
		
		// The URL (null when nothing is selected) is pushed before nextPage and popped again if
		// the page does not change, so history grows only on success.
		alHistoryURLs.add(super.getSelectedItem() == null ? null : ((OSDListItem)super.getSelectedItem()).value);
		if (plugin.nextPage()) {
			refreshList();
		} else {
			// The page did not change, so the URL pushed just above is removed again.
			alHistoryURLs.remove(alHistoryURLs.size()-1);
		}
	}
	
	public void setPreviousPage() {
		if (plugin==null) return;

		// History is used only after a successful page change, so a failed previousPage leaves the
		// stack intact.
		if (plugin.previousPage()) {
			refreshList();
			
			if (alHistoryURLs.size() > 0) {
				String prevURL = alHistoryURLs.get(alHistoryURLs.size()-1);
				// Searches the new list for the item whose value equals the last pushed URL and
				// selects it. Example: entering folder "a" pushes "a", and going back reselects
				// "a". A null or unmatched URL leaves the selection as refreshList set it, and the
				// entry is popped either way.
				if (prevURL != null && osdItems!=null) {
					for (int i = 0; i < osdItems.length; i++) {
						if (prevURL.equals(((OSDListItem)osdItems[i]).value)) {
							this.setSelectedItemNum(i);
							break;
						}
					}
				}
				alHistoryURLs.remove(alHistoryURLs.size()-1);
			}
		}
	}

	/**
	 * @see Plugin.isProvideExtraData
	 */
	public boolean isProvideExtraData() {
		if (plugin!= null && plugin.isProvideExtraData())
			return true;
		else
			return false;
	}
	
	/**
	 * toggle infoSelected state
	 */
	public void cycleInfoSelected() {
		// The cast relies on the title being the OSDButtonedListItem that setPlugin installs.
		if (osdTitle == null) return;
		
		infoSelected = !infoSelected;
		((OSDButtonedListItem)osdTitle).setAdditionalSelected(infoSelected);
	}
	
	/**
	 * set infoSelected state with param
	 * @param infoSelected
	 */
	public void setInfoSelected(boolean infoSelected) {
		// Same guard and cast as cycleInfoSelected, but the state is set directly instead of
		// toggled.
		if (osdTitle == null) return;
		
		this.infoSelected = infoSelected;
		((OSDButtonedListItem)osdTitle).setAdditionalSelected(infoSelected);
	}

	
	/**
	 * @return BufferedImage of selected item
	 */
	public BufferedImage getThumb() {
		return osdPluginExtraInfoWindow.getThumb();
	}
	
	/**
	 * Refresh progress and watched icons of cinema frame items 
	 */
	public void refreshPlayedURLsProgress() {
		if (osdItems == null) 
			return;
		
		for (OSDItem osdItem : osdItems) {
			boolean watched = false;
			// Played entries are keyed by the decimal string of the item name's hashCode, and
			// element 1 holds progress as text. Example: "0.97" marks the item watched and "0.5"
			// does not. A parse failure keeps the old progress and leaves watched false.
			String id = ""+(((OSDListItem)osdItem).name.hashCode());
			if (osdScreen.hmPlayedURLs.containsKey(id)) {
				try {
					float progress = Float.parseFloat(osdScreen.hmPlayedURLs.get(id)[1]);
					((OSDListItem)osdItem).progress = progress;
					if (progress > 0.95)
						watched = true;
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			} else {
				((OSDListItem)osdItem).progress = 0;
			}
				
			// Only FILE items switch between the watched and unwatched frame icons.
			if (((OSDListItem)osdItem).itemType == OSDListItem.FILE) {
				 if (watched) {
					((OSDListItem)osdItem).setIcon(biWatchedCinemaFrame);
				} else {
					((OSDListItem)osdItem).setIcon(biCinemaFrame);
				}
			}
		}
	}
	
	/**
	 * @see OSDWindow.drawWindow
	 */
	@Override
	public int[] drawWindow(VolatileImage viScreen) {
		if (this.isNeedToShow()) {
			Graphics2D g = viScreen.createGraphics();
			if (OSDScreen.renderPriorityQuality) {
				g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON); 
				g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
				g.setRenderingHint(RenderingHints.KEY_RENDERING,RenderingHints.VALUE_RENDER_QUALITY);
			} else {
				g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_OFF); 
				g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
				g.setRenderingHint(RenderingHints.KEY_RENDERING,RenderingHints.VALUE_RENDER_SPEED);
			} 			
			// With alpha below 1 the background blends over what is already on screen.
			if (alpha < 1.0f) {
				AlphaComposite ac = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha);
				g.setComposite(ac);
			}
			
			// When info is selected the background reaches the screen's right edge and covers the
			// extra info area. With left 0.1 and width 0.4 it spans 0.1 to 1.0 instead of 0.1 to
			// 0.5.
			if (!infoSelected) {
				rect2dWindow.setRect(windowLeftPos*viScreen.getWidth(), windowTopPos*viScreen.getHeight(), 
						windowWidth*viScreen.getWidth(), windowHeight*viScreen.getHeight());
			} else {
				rect2dWindow.setRect(windowLeftPos*viScreen.getWidth(), windowTopPos*viScreen.getHeight(), 
						(1.0-windowLeftPos)*viScreen.getWidth(), windowHeight*viScreen.getHeight());
			}
			g.setColor(OSDScreen.WINDOW_BG_COLOR);
			g.fill(rect2dWindow);
		
			g.dispose();
		}

		// The base class draws the items over the background painted above; the extra info window
		// is drawn after them.
		int[] res = super.drawWindow(viScreen);
		
		if (infoSelected && this.isNeedToShow()) {
			osdPluginExtraInfoWindow.drawWindow(viScreen);
		}
		
		// res[0] and res[1] are item indices, where negative means none, and res[1] also notifies
		// osdScreen.itemSelected. res[2] is tested from the highest range down, so 350 counts only
		// as the title button.
		if (res != null) {
			if (res[0] >= 0) 
				this.setSelectedItemNum(res[0]);
			

			if (res[1] >= 0) {
				this.setSelectedItemNum(res[1]);
				osdScreen.itemSelected();
			}
			
			if (res[2] > 300) {//title button selected
				infoSelected = ((OSDButtonedListItem)osdTitle).isAdditionalSelected();
			} else if (res[2] > 200) {//right side clicked
				osdScreen.rightSelected();
			} else if (res[2] > 100) {//left side clicked
				osdScreen.leftSelected();
			}
		}
		
		return res;
	}

	
}
