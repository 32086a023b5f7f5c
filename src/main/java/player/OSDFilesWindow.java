package player;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import javax.imageio.ImageIO;

import lanbeto.LanbeTo;

import player.osdlib.OSDItem;
import player.osdlib.OSDListWindow;
import player.osdlib.OSDText;
import player.osdlib.items.OSDButtonedListItem;
import player.osdlib.items.OSDListItem;

/**
 * Media folder browser of files mode: "..", the folders, then the files of one folder, each file
 * with its played progress. Choosing ".." or a folder opens it; the title shows the folder, and its
 * arrows (or the left and right keys) go to the parent folder and into the selected folder.
 * Without a folder the file system roots are listed.
 */
public class OSDFilesWindow extends OSDListWindow {
	private static Color FILES_WINDOW_TITLE_COLOR = Color.white;
	private static Color FILES_WINDOW_TITLE_BG_COLOR = new Color(128,128,128,80);
	private static Color FILES_WINDOW_ITEM_COLOR = Color.white;

	/**
	 * The shown folder, ending with a separator; null while the roots are listed.
	 */
	private String folder = null;
	/**
	 * The folder last given to setFolder, so repeating it keeps the place the user browsed to.
	 */
	private String lastSetFolder = null;
	private boolean folderSet = false;

	private BufferedImage biFolder = null;
	private BufferedImage biCinemaFrame = null;
	private BufferedImage biWatchedCinemaFrame = null;
	private OSDButtonedListItem iTitle = null;

	/**
	 * @see OSDListWindow#OSDListWindow
	 */
	public OSDFilesWindow(OSDScreen osdScreen, double windowLeftPos, double windowTopPos, double windowWidth, double windowHeight) {
		super(osdScreen, windowLeftPos, windowTopPos, windowWidth, windowHeight);

		try {
			biFolder = ImageIO.read(this.getClass().getResource("/images/folder.png"));
			biCinemaFrame = ImageIO.read(this.getClass().getResource("/images/cinemaFrame.png"));
			biWatchedCinemaFrame = ImageIO.read(this.getClass().getResource("/images/watchedCinemaFrame.png"));
		} catch (IOException e) {
			System.err.println("Can't load files window images");
		}

		iTitle = new OSDButtonedListItem();
		iTitle.nameColor = FILES_WINDOW_TITLE_COLOR;
		iTitle.bgColor = FILES_WINDOW_TITLE_BG_COLOR;
		iTitle.nameAlignment = OSDText.CENTER_ALIGNMENT;
		iTitle.setNameScrollable(true, 4000, 2000);
	}

	/**
	 * Shows the given folder; null or an empty name lists the roots. The same folder as the last
	 * call leaves the window as it is.
	 */
	public void setFolder(String folder) {
		if (folderSet && (folder == null ? lastSetFolder == null : folder.equals(lastSetFolder))) {
			return;
		}
		folderSet = true;
		lastSetFolder = folder;
		showFolder((folder == null || folder.length() == 0) ? null : new File(folder), null);
	}

	/**
	 * @return the shown folder ending with a separator, or null while the roots are listed
	 */
	public String getFolder() {
		return folder;
	}

	/**
	 * Lists the folder (null for the roots) and selects the item of the given name, else the
	 * first one.
	 */
	private void showFolder(File dir, String selectName) {
		File[] files = (dir == null) ? File.listRoots() : dir.listFiles();
		if (dir != null && files == null) {
			// An unreadable or missing folder shows the roots instead.
			showFolder(null, null);
			return;
		}
		folder = null;
		if (dir != null) {
			String path = dir.getAbsolutePath();
			folder = path.endsWith(File.separator) ? path : path + File.separator;
		}

		ArrayList<OSDListItem> alFolders = new ArrayList<OSDListItem>();
		ArrayList<OSDListItem> alFiles = new ArrayList<OSDListItem>();
		if (dir != null) {
			alFolders.add(createItem("..", OSDListItem.FOLDER_BACK, biFolder));
		}
		Arrays.sort(files, new Comparator<File>() {
			public int compare(File f1, File f2) {
				return f1.getName().compareToIgnoreCase(f2.getName());
			}
		});
		for (File file : files) {
			if (dir == null) {
				// Roots have no name of their own; their path is shown and opened.
				alFolders.add(createItem(file.getPath(), OSDListItem.FOLDER, biFolder));
			} else if (file.isHidden()) {
				continue;
			} else if (file.isDirectory()) {
				alFolders.add(createItem(file.getName(), OSDListItem.FOLDER, biFolder));
			} else {
				alFiles.add(createItem(file.getName(), OSDListItem.FILE, biCinemaFrame));
			}
		}
		alFolders.addAll(alFiles);

		iTitle.name = (folder != null) ? folder : LanbeTo.getMessage("osd.sourcesWindow.files");
		setTitle(iTitle);
		setItems(alFolders.toArray(new OSDItem[0]));
		refreshPlayedURLsProgress();

		if (selectName != null) {
			for (int i = 0; i < alFolders.size(); i++) {
				if (selectName.equals(alFolders.get(i).name)) {
					setSelectedItemNum(i);
					break;
				}
			}
		}
	}

	private OSDListItem createItem(String name, int itemType, BufferedImage icon) {
		OSDListItem item = new OSDListItem();
		item.name = name;
		item.nameColor = FILES_WINDOW_ITEM_COLOR;
		item.nameAlignment = OSDText.LEFT_ALIGNMENT;
		item.itemType = itemType;
		item.icon = icon;
		return item;
	}

	/**
	 * A selected file is returned; a selected ".." or folder is opened instead and null is
	 * returned.
	 * @see OSDListWindow#getSelectedItem
	 */
	@Override
	public OSDItem getSelectedItem() {
		OSDListItem selItem = (OSDListItem) super.getSelectedItem();
		if (selItem == null) {
			return null;
		}
		if (selItem.itemType == OSDListItem.FILE) {
			return selItem;
		}
		if (selItem.itemType == OSDListItem.FOLDER_BACK) {
			setPreviousFolder();
		} else {
			setNextFolder();
		}
		return null;
	}

	/**
	 * Opens the parent folder (the roots above a root) and selects the folder left.
	 */
	public void setPreviousFolder() {
		if (folder == null) {
			return;
		}
		File dir = new File(folder);
		File parent = dir.getParentFile();
		showFolder(parent, (parent == null) ? dir.getPath() : dir.getName());
	}

	/**
	 * Opens the selected folder; nothing happens when a file is selected.
	 */
	public void setNextFolder() {
		OSDListItem selItem = (OSDListItem) super.getSelectedItem();
		if (selItem == null || selItem.itemType != OSDListItem.FOLDER) {
			return;
		}
		showFolder((folder == null) ? new File(selItem.name) : new File(folder + selItem.name), null);
	}

	/**
	 * Sets the progress and the watched icon of the files from the played files memory. The key is
	 * the hash code of the full file name.
	 */
	public void refreshPlayedURLsProgress() {
		if (osdItems == null || folder == null) {
			return;
		}
		for (OSDItem osdItem : osdItems) {
			OSDListItem item = (OSDListItem) osdItem;
			if (item.itemType != OSDListItem.FILE) {
				continue;
			}
			float progress = 0;
			String[] val = osdScreen.hmPlayedURLs.get("" + (folder + item.name).hashCode());
			if (val != null) {
				try {
					progress = Float.parseFloat(val[1]);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
			item.progress = progress;
			item.setIcon(progress > 0.95f ? biWatchedCinemaFrame : biCinemaFrame);
		}
	}

	/**
	 * @see OSDButtonedListItem#setShowButtonsTimeout
	 */
	public void setShowTitleButtonsTimeout(int timeout) {
		iTitle.setShowButtonsTimeout(timeout);
	}
}
