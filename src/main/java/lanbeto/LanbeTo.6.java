package lanbeto;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.ResourceBundle;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.DefaultTableModel;
import utils.UDPXY;

import xmltv.EPGChannelInfo;

public class LanbeTo
{
	public static String appDataDir = "." + File.separator;
	
public JFrame jfMainWin;
	
	//Таблица результирующего плейлиста
	public JTable jtResultTable;
	
	//Список данных из таблицы плейлиста результата
	public ArrayList<ChannelInfo> alResultChannels = new ArrayList<ChannelInfo>();
	
	//Список информации о телеканалах в EPG
	ArrayList<EPGChannelInfo> alEPGChannelInfo = null;
	
	//Таблица списка провайдеров с URL
	JTable jtProvidersURLs;
	//Список провайдеров с URL
	ArrayList<ProviderData> alProviders = new ArrayList<ProviderData>();
	//Список URL внешнего EPG
	ArrayList<EPGURLData> alEPGURLs = new ArrayList<EPGURLData>();
	//Таблица со списком URL внешнего EPG
	JTable jtEPGURLs;
	
	public Properties props = new Properties();
	
	private int guiMode = 1;
	
	private Settings settings;
		
	private static ResourceBundle messages = null;
	
	//имя файла последнего добавленного плейлиста, передается в диалог добавления провайдера
	private String lastAddedPlaylistFilename = null;
	
	/**
	 * Функция добавления нового URL плейлиста провайдера <br>
	 */
	private void addNewProviderURL()
	{
		ProviderURLDialog providerURLDialog = new ProviderURLDialog(jfMainWin, lastAddedPlaylistFilename);
		providerURLDialog.setEPGNames(alEPGURLs);
		providerURLDialog.setVisible(true);
		
		// The last playlist filename is read back even when the dialog is cancelled, so the next
		// dialog starts from it.
		lastAddedPlaylistFilename = providerURLDialog.getLastAddedPlaylistFilename();
		
		ProviderData providerData = providerURLDialog.getProviderData();						
		providerURLDialog.dispose();
		
		if (providerData == null || providerData.url == null || providerData.url.length() == 0)
			return;
		
		//запрещаем два провайдера с одинаковыми именами
		for (int i = 0; i<alProviders.size(); i++)
		{
			// Names are compared ignoring case, so "TV" and "tv" count as duplicates.
			if (alProviders.get(i).name.equalsIgnoreCase(providerData.name))
			{
				JOptionPane.showMessageDialog(jfMainWin,
					messages.getString("messageDialog.provNameMustBeUnique"),
					messages.getString("messageDialog.info"), JOptionPane.INFORMATION_MESSAGE);
				return;
			}
		}
				
		// The list and the table model get the entry in the same order, which keeps list indices
		// equal to table row numbers.
		alProviders.add(providerData);
		DefaultTableModel dtmProvURLs = (DefaultTableModel) jtProvidersURLs.getModel();
		
		// The EPG flag and EPG name are filled only for format 2. For any other format the column
		// is empty.
		Object[] row = {providerData.name, providerData.url, providerData.encoding,
			new Boolean(providerData.format == 2),
			providerData.format == 2 ? providerData.epgName : "",
			"",
			new Boolean(providerData.enabled)};
		
		dtmProvURLs.addRow(row);
		dtmProvURLs.fireTableDataChanged();
	}

	private void moveSelectedPlaylistUp()
	{	
		int selRow = jtProvidersURLs.getSelectedRow();
		// This covers both no selection (-1) and the top row.
		if (selRow <= 0)
			return;
		
		Collections.swap(alProviders, selRow, selRow - 1); 
		
		settings.guiUpdate();

		settings.saveSettings("moved up selected playlist");
		
		// The selection is added rather than replaced. It follows the moved playlist to its new
		// row.
		jtProvidersURLs.getSelectionModel().addSelectionInterval(selRow - 1, selRow - 1);
		jtProvidersURLs.scrollRectToVisible(new Rectangle(jtProvidersURLs.getCellRect(selRow - 1, 0, true)));
	}
	
	private void moveSelectedPlaylistDown()
	{
		int selRow = jtProvidersURLs.getSelectedRow();
		// Nothing moves when no row is selected or the last row is selected.
		if (selRow == -1 || selRow >= jtProvidersURLs.getRowCount() - 1)
			return;
		
		Collections.swap(alProviders, selRow, selRow + 1);
		
		settings.guiUpdate();

		settings.saveSettings("moved down selected playlist");
		
		jtProvidersURLs.getSelectionModel().addSelectionInterval(selRow + 1, selRow + 1);
		jtProvidersURLs.scrollRectToVisible(new Rectangle(jtProvidersURLs.getCellRect(selRow + 1, 0, true)));
	}
	
	/**
	 * Функция удаления URL плейлиста <br>
	 */
	private void removeProviderURL()
	{	
		int selRow = jtProvidersURLs.getSelectedRow();
		if (selRow == -1)
			return;
		
		// The list entry and the table row are removed at the same index to keep the two aligned.
		alProviders.remove(selRow);
	
		DefaultTableModel dtmProvURLs = (DefaultTableModel)jtProvidersURLs.getModel();
		dtmProvURLs.removeRow(selRow);
		dtmProvURLs.fireTableDataChanged();
		
		reloadAllData();
	}
	
	/**
	 * функция добавления нового EPG URL<br>
	 */
	private void addNewEPGURL()
	{
		EPGURLDialog epgURLDialog = new EPGURLDialog(jfMainWin);
		epgURLDialog.setVisible(true);
		EPGURLData epgURLData = epgURLDialog.getEPGURLData();						
		epgURLDialog.dispose();
		
		// An EPG source needs both a URL and a short name. Without either, nothing is added.
		if (epgURLData == null || epgURLData.url == null || epgURLData.url.length() == 0)
			return;
		
		if (epgURLData.shortName == null || epgURLData.shortName.length() == 0)
			return;

		//запрещаем ввод двух EPG URL с одинаковыми именами
		for (int i = 0; i<alEPGURLs.size(); i++)
		{
			// Short names must be unique ignoring case, because providers refer to an EPG source
			// by this name.
			if (alEPGURLs.get(i).shortName.equalsIgnoreCase(epgURLData.shortName))
			{
				JOptionPane.showMessageDialog(jfMainWin,
					messages.getString("messageDialog.epgNameMustBeUnique"),
					messages.getString("messageDialog.info"), JOptionPane.INFORMATION_MESSAGE);
				return;
			}
		}
				
		alEPGURLs.add(epgURLData);
		
		DefaultTableModel dtmEPGURLs = (DefaultTableModel) jtEPGURLs.getModel();
		
		Object[] row = {epgURLData.shortName, epgURLData.url, new Boolean(epgURLData.jtv), epgURLData.fileEncoding, epgURLData.dataEncoding, "", new Boolean(epgURLData.enabled)};
		dtmEPGURLs.addRow(row);
		dtmEPGURLs.fireTableDataChanged();
	}
	
	private void moveSelectedEpgUrlUp()
	{
		int selRow = jtEPGURLs.getSelectedRow();
		if (selRow <= 0)
			return;
		
		Collections.swap(alEPGURLs, selRow, selRow - 1);
		
		settings.guiUpdate();

		settings.saveSettings("moved up selected EPG URL");
		
		jtEPGURLs.getSelectionModel().addSelectionInterval(selRow - 1, selRow - 1);
		jtEPGURLs.scrollRectToVisible(new Rectangle(jtEPGURLs.getCellRect(selRow - 1, 0, true)));
	}
	
	private void moveSelectedEpgUrlDown()
	{	
		int selRow = jtEPGURLs.getSelectedRow();
		if (selRow == -1 || selRow >= jtEPGURLs.getRowCount() - 1)
			return;
		
		Collections.swap(alEPGURLs, selRow, selRow + 1);		
		
		settings.guiUpdate();

		settings.saveSettings("moved down selected EPG URL");
		
		jtEPGURLs.getSelectionModel().addSelectionInterval(selRow + 1, selRow + 1);
		jtEPGURLs.scrollRectToVisible(new Rectangle(jtEPGURLs.getCellRect(selRow + 1, 0, true)));
	}
	
	
	/**
	 * Функция удаления EPG URL <br>
	 */
	private void removeEPGURL()
	{
		int selRow = jtEPGURLs.getSelectedRow();
		if (selRow == -1)
			return;
		
		// As with providers, the list and the table row are removed together so their indices stay
		// matched.
		alEPGURLs.remove(selRow);
		
		DefaultTableModel dtmEPGURLs = (DefaultTableModel) jtEPGURLs.getModel();
		dtmEPGURLs.removeRow(selRow);
		dtmEPGURLs.fireTableDataChanged();
		
		reloadAllData();
	}

	/**
	 * Функция перемещения выбранных строк результирующего плейлиста вверх
	 */
	private void moveSelectedChannelsUp()
	{
		int selRow = jtResultTable.getSelectedRow();
		if (selRow <= 0)
			return;
		
		int[] resultSelRows = jtResultTable.getSelectedRows();
				
		// Selected indices ascend, so each row moves into the slot just above it before the next
		// one moves. For example, rows 2 and 3 become 1 and 2, and their relative order is kept.
		// The guard above only checks the lowest selected row, which is enough because every other
		// selected row lies below it.
		for (int i = 0; i<resultSelRows.length; i++)
		{
			selRow = resultSelRows[i];
			
			ChannelInfo channelInfo = alResultChannels.get(selRow);
			
			alResultChannels.remove(selRow);
	    	selRow--;
	    	alResultChannels.add(selRow, channelInfo);
			
			resultSelRows[i] = selRow;
		}
		
		settings.saveSettings("moved up selected channels");		
		saveResultPlaylist(false);
		updateResultTable();
		
		jtResultTable.clearSelection();
		
		for (int i = 0; i<resultSelRows.length; i++)
			jtResultTable.getSelectionModel().addSelectionInterval(resultSelRows[i], resultSelRows[i]);
		
		jtResultTable.scrollRectToVisible(new Rectangle(jtResultTable.getCellRect(resultSelRows[0], 0, true)));
	}
	
	/**
	 * Функция перемещения выбранных строк результирующего плейлиста вниз
	 */
	private void moveSelectedChannelsDown()
	{
		int selRow = jtResultTable.getSelectedRow();
		if (selRow == -1)
			return;
		
		int[] resultSelRows = jtResultTable.getSelectedRows();
		
		//защита от выхода за нижнюю границу при попытке смещения вниз
		if (resultSelRows[resultSelRows.length - 1] == jtResultTable.getRowCount() - 1)
			return;
		
		//при перемещении выделенных строк вниз идем с конца
		for (int i = resultSelRows.length - 1; i>=0; i--)
		{
			selRow = resultSelRows[i];
			
			ChannelInfo channelInfo = alResultChannels.get(selRow);
			
			alResultChannels.remove(selRow);
	    	selRow++;
	    	alResultChannels.add(selRow, channelInfo);
			
			resultSelRows[i] = selRow;
		}
		
		settings.saveSettings("moved down selected channels");		
		saveResultPlaylist(false);
		updateResultTable();
		
		jtResultTable.clearSelection();
		
		for (int i = 0; i<resultSelRows.length; i++)
			jtResultTable.getSelectionModel().addSelectionInterval(resultSelRows[i], resultSelRows[i]);
		
		jtResultTable.scrollRectToVisible(new Rectangle(jtResultTable.getCellRect(resultSelRows[resultSelRows.length - 1], 0, true)));
	}
	
	/**
	 * Функция проверки, что выбран только один канал в таблице результирующего плейлиста<br>
	 * 
	 * @return true - выбрано не больше одного канала; false - выбрано больше одного канала
	 */
	private boolean checkOnlyOneRowSelectedInResultTable()
	{
        // This also returns true when no row is selected.
        if (jtResultTable.getSelectedRowCount() > 1)
        {
        	JOptionPane.showMessageDialog(jfMainWin,
                    messages.getString("messageDialog.selectOnlyOneChannel"),
                    messages.getString("messageDialog.info"), JOptionPane.INFORMATION_MESSAGE);

            return false;
        }
        
        return true;
	}
	
	/**
	 * Функция формирования tooltip-а таблицы списка каналов <br>
	 * 
	 * @param e - <i>события мыши</i>
	 */	
	private void setResultTableTooltip(MouseEvent e)
	{
	    // The row under the pointer is taken as the pointer's Y divided by the fixed row height,
	    // e.g. y=95 with 20-pixel rows gives row 4. That index is then used directly in
	    // alResultChannels, so table rows are expected to follow list order.
	    final int pntRow = (int) (e.getY() / jtResultTable.getRowHeight());
	    
		// Below the last row the method returns early, and whatever tooltip was set before stays
		// in place.
		if (pntRow > alResultChannels.size() - 1)
			return;
		
		String tooltip = "<html><B>" + messages.getString("table.result.tooltip.channel") + ": </B>" + alResultChannels.get(pntRow).name;
		
		if (alResultChannels.get(pntRow).xbmcName != null)
			tooltip += "<P><B>" + messages.getString("table.result.tooltip.renamed") + ": </B>" + alResultChannels.get(pntRow).xbmcName;
		
		//формируем ссылку с учетом udpxy-сервера
		String line2Formatted = UDPXY.formatURL(alResultChannels.get(pntRow).line2, props.udpxyServer);

		tooltip += "<P><B>URL: </B>" + alResultChannels.get(pntRow).line2 +
			(line2Formatted != null && !line2Formatted.equals(alResultChannels.get(pntRow).line2) ? " → " + line2Formatted : "");
		
		if (alResultChannels.get(pntRow).provider != null)
			tooltip += "<P><B>" + messages.getString("table.result.tooltip.provider") + ": </B>" + alResultChannels.get(pntRow).provider;

		if (alResultChannels.get(pntRow).addDate != null)
			tooltip += "<P><B>" + messages.getString("table.result.tooltip.addDate") + ": </B>" + alResultChannels.get(pntRow).addDate;
		
		String status = null;
		
		if (alResultChannels.get(pntRow).lost)
			status = messages.getString("table.result.tooltip.lost");
		
		if (alResultChannels.get(pntRow).hide)
		{
			if (status != null)
				status += ", " + messages.getString("table.result.tooltip.hidden");
			else
				status = messages.getString("table.result.tooltip.hidden");
		}
		
		if (alResultChannels.get(pntRow).noSignal)
		{
			if (status != null)
				status += ", " + messages.getString("table.result.tooltip.noSignal");
			else
				status = messages.getString("table.result.tooltip.noSignal");
		}
		
		if (status != null)
		{
			status = "<P><B>" + messages.getString("table.result.tooltip.status") + ": </B>" + status;
			tooltip += status;
		}

		tooltip += "</html>";
		
		jtResultTable.setToolTipText(tooltip);
	}
	
	/**
	 * Функция для сохранения файла <i>settings.xml</i> в файл, указанный в файловом диалоге.
	 */
	private void backupSettings()
	{
    	JFileChooser jfc = new JFileChooser();
    	jfc.setDialogTitle(messages.getString("messageDialog.selectBackupSettingsFile"));
		jfc.setApproveButtonText("Save");
    	FileFilter xmlFilter = new FileNameExtensionFilter("XML", "xml");
    	jfc.setFileFilter(xmlFilter);

        int returnVal = jfc.showOpenDialog(jfMainWin);
        
        if (returnVal == JFileChooser.APPROVE_OPTION)
        {    		
        	try
            {
				//Таким образом бэкапим settings.xml
				String filename = jfc.getSelectedFile().getPath();
	    		if (filename != null)
	    		{
	    			// The comparison is case-insensitive on the ending. "backup" becomes
	    			// "backup.xml", while "backup.XML" is kept as typed.
	    			if (!filename.toUpperCase().endsWith("XML"))
	    				filename += ".xml";
	    			
	    			// REPLACE_EXISTING overwrites the chosen file without a confirmation prompt.
	    			Files.copy(Paths.get(appDataDir + "settings.xml"), Paths.get(filename), StandardCopyOption.REPLACE_EXISTING);
	    		}
            }
        	catch (IOException e)
            {
				JOptionPane.showMessageDialog(jfMainWin,
                    messages.getString("messageDialog.errorSavingSettingsFile"),
                    messages.getString("messageDialog.error"), JOptionPane.ERROR_MESSAGE);
            }
        }
	}

	/**
	 * Функция для загрузки файла настроек, выбранного в файловом диалоге. </p>
	 */
	private void restoreSettings()
	{
    	JFileChooser jfc = new JFileChooser();
    	jfc.setDialogTitle(messages.getString("messageDialog.selectBackupSettingsFile"));
		jfc.setApproveButtonText("Load");
    	FileFilter xmlFilter = new FileNameExtensionFilter("XML", "xml");
    	jfc.setFileFilter(xmlFilter);

        int returnVal = jfc.showOpenDialog(jfMainWin);
        
        if (returnVal == JFileChooser.APPROVE_OPTION)
        {
        	try
            {
				//Восстанавливаем settings.xml из выбранного файла
				String filename = jfc.getSelectedFile().getPath();
	    		if (filename != null)
	    			Files.copy(Paths.get(filename), Paths.get(appDataDir + "settings.xml"), StandardCopyOption.REPLACE_EXISTING);
            }
        	catch (IOException e)
            {
				JOptionPane.showMessageDialog(jfMainWin,
                    messages.getString("messageDialog.errorLoadingSettingsFile"),
                    messages.getString("messageDialog.error"), JOptionPane.ERROR_MESSAGE);
				e.printStackTrace();
				return;
            }
        }
        
        // This also runs when the file dialog was cancelled. In that case settings.xml is not
        // copied, but it is still reloaded and the GUI mode reset.
        props = new Properties();
        settings.loadSettings(false, "settings restored");
        
        guiMode = 1;
		
		reloadAllData();
	}
	
	/**
	 * Функция, которая проверяет соответствие результирующего плейлиста с загруженным EPG (если он загружен)<br>
	 */
	private boolean checkEPGCorrespondance()
	{
		if (alResultChannels == null || alEPGChannelInfo == null || alEPGChannelInfo.size() == 0)
			return false;
		
		String tvgId = null, tvgName = null;
		
		boolean anyChanges = false;
		
		for (int i = 0; i<alResultChannels.size(); i++)
		{
			tvgId = alResultChannels.get(i).tvgId;
			tvgName = alResultChannels.get(i).tvgName;
			
			// Channels with no tvg-id or no tvg-name are skipped and keep whatever they have.
			if (tvgId == null || tvgName == null)
				continue;
			
			boolean foundIdInEPG = false;
			
			for (int j = 0; j<alEPGChannelInfo.size(); j++)
			{
				if (tvgId.equals(alEPGChannelInfo.get(j).id))
				{
					foundIdInEPG = true;
					
					// An id found with a different name, and an id not found at all, are both
					// handed to the name-based lookup below.
					if (!tvgName.equals(alEPGChannelInfo.get(j).name))
					{
						findEPGBackCorrespondance(tvgId, tvgName, i);
						anyChanges = true;
					}
					
					break;
				}
			}
			
			if (!foundIdInEPG)
			{
				findEPGBackCorrespondance(tvgId, tvgName, i);
				anyChanges = true;
			}
		}
		
		// Settings are written only when at least one channel was touched. The method returns
		// false and changes nothing when no EPG is loaded or it is empty.
		if (anyChanges)
			settings.saveSettings("EPG uncorrespondance eliminated");
		
		return anyChanges;
	}
	
	/**
	 * Функция поиска соответствия загруженному EPG каналу, чей tvg-id и tvg-name не найдены соответствующими в загруженном EPG </p>
	 */
	private void findEPGBackCorrespondance(String tvgId, String tvgName, int resultRowNum)
	{			
		System.out.println("Uncorrespondance found for channel: '" + alResultChannels.get(resultRowNum).name + "'");
		System.out.println("Previous tvg-id=\"" + tvgId + "\", tvg-name=\"" + tvgName + "\"");
		
		boolean foundBack = false;
		
		for (int i = 0; i<alEPGChannelInfo.size(); i++)
		{
			// The first EPG entry whose name matches wins. Only the id is replaced and the
			// tvg-name is kept.
			if (tvgName.equals(alEPGChannelInfo.get(i).name))
			{
				//В данном случае мы просто меняем tvg-id на найденный
				alResultChannels.get(resultRowNum).tvgId = alEPGChannelInfo.get(i).id;
				foundBack = true;
				break;
			}
		}
		
		// With no match by name, both tvg-id and tvg-name are cleared. Later checks then skip this
		// channel.
		if (!foundBack)
		{
			alResultChannels.get(resultRowNum).tvgId = null;
			alResultChannels.get(resultRowNum).tvgName = null;
		}
		
		System.out.println("Corrected tvg-id=\"" + alResultChannels.get(resultRowNum).tvgId + "\", tvg-name=\"" + alResultChannels.get(resultRowNum).tvgName + "\"");
	}		
}
