package lanbeto;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.ResourceBundle;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JTable;

import player.Display;
import player.OSDScreen;

public class LanbeTo {

  public JFrame jfMainWin;
  public JTable jtResultTable;
  /**
   * Table row n is read as alResultChannels.get(n) everywhere in this menu, with no view-to-model
   * conversion. The table's row order must therefore match this list exactly.
   */
  public ArrayList <ChannelInfo> alResultChannels = new ArrayList<>();

  HashSet <String> hsGroupTitles = new HashSet<> ();

  private JPopupMenu jpmResultChannles;

  public Properties props = new Properties();

  Display display;

  public boolean modalDialogShowing = false;

  private Settings settings = null;

  private static ResourceBundle messages = null;

  /**
   * Builds a fresh popup menu for the result table on each popup trigger, so every item's enabled
   * state reflects the selection at that moment. Items that act on channels are added only when a
   * row is selected; the signal scan and sorting menus are always added.
   */
  private void checkPopupMenu (MouseEvent e) {
    // isPopupTrigger is true on mouse press on some platforms and on release on others.
    if (e.isPopupTrigger()) {
      int selRow = jtResultTable.getSelectedRow();

      jpmResultChannles = new JPopupMenu();

      if (selRow != -1) {
        ActionListener al = new ActionListener() {
          @Override
          public void actionPerformed(ActionEvent e) {
            // The selected indices are captured before the reload and re-selected afterwards by
            // position, not by channel identity.
            int resultSelRows[] = jtResultTable.getSelectedRows();
            for (int i = 0; i < resultSelRows.length; i++) {
              alResultChannels.get(resultSelRows[i]).groupTitle = e.getActionCommand();
            }
            settings.saveSettings("add selected channels to " + e.getActionCommand() + " group");

            saveResultPlaylist (true);
            reloadPlaylistData(false);
            for (int i = 0; i < resultSelRows.length; i++) {
              jtResultTable.getSelectionModel().addSelectionInterval(resultSelRows[i], resultSelRows[i]);
            }
          }
        };
        // HashSet has no order, so the titles are copied and sorted for a stable menu.
        ArrayList <String> alGroupTitles = new ArrayList <> (hsGroupTitles);
        Collections.sort(alGroupTitles);

        // Up to 12 group titles are listed directly. With more, a single item opens
        // GroupSelectionDialog instead.
        if (alGroupTitles.size() <= 12) {
          JMenuItem jmi;
          for (int i = 0; i < alGroupTitles.size(); i++) {
            jmi = new JMenuItem(alGroupTitles.get(i));
            jmi.addActionListener(al);
            jpmResultChannles.add(jmi);
          }
          jpmResultChannles.add(new JSeparator ());
        } else {
          JMenuItem jmiAddToGroupTitle = new JMenuItem(messages.getString("menuItem.addChannelsToGroup"));
          jmiAddToGroupTitle.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent arg0) {
              // modalDialogShowing stays true from before the dialog opens until after it is
              // disposed.
              modalDialogShowing = true;
              GroupSelectionDialog groupSelectionDialog = new GroupSelectionDialog(jfMainWin, alGroupTitles);
              groupSelectionDialog.setVisible(true);
              if (groupSelectionDialog.getSelectedGroup() != null) {
                // The chosen group is passed as the action command, so the same listener serves
                // both the direct items and the dialog.
                al.actionPerformed(new ActionEvent(this, 0, groupSelectionDialog.getSelectedGroup()));
              }
              groupSelectionDialog.dispose();
              modalDialogShowing = false;
            }
          });
          jpmResultChannles.add(jmiAddToGroupTitle);
        }

        JMenuItem jmiAddToNewGroupTitle = new JMenuItem(messages.getString("menuItem.addChannelsToNewGroup"));
        jmiAddToNewGroupTitle.addActionListener(new ActionListener() {
          @Override
          public void actionPerformed(ActionEvent arg0) {
            modalDialogShowing = true;
            String gTitle = JOptionPane.showInputDialog(jfMainWin, messages.getString("messageDialog.enterNewGroupTitle"));
            modalDialogShowing = false;
            // A cancelled or empty input leaves every channel unchanged.
            if (gTitle == null || gTitle.length() == 0) {
              return;
            }

            int resultSelRows[] = jtResultTable.getSelectedRows();
            for (int i = 0; i < resultSelRows.length; i++) {
              alResultChannels.get(resultSelRows[i]).groupTitle = gTitle;
            }
            settings.saveSettings("added selected channels to new group");

            saveResultPlaylist (true);
            reloadPlaylistData(false);
            for (int i = 0; i < resultSelRows.length; i++) {
              jtResultTable.getSelectionModel().addSelectionInterval(resultSelRows[i], resultSelRows[i]);
            }
          }
        });
        jpmResultChannles.add(jmiAddToNewGroupTitle);

        JMenuItem jmiRenameChannel = new JMenuItem(messages.getString("menuItem.renameChannel"));
        jmiRenameChannel.addActionListener(new ActionListener() {
          @Override
          public void actionPerformed(ActionEvent arg0) {
            int selRow = jtResultTable.getSelectedRow();

            // The display name is xbmcName when set, otherwise name.
            String prevChName = (alResultChannels.get(selRow).xbmcName != null) ? alResultChannels.get(selRow).xbmcName : alResultChannels.get(selRow).name;
            if (prevChName == null) return;

            modalDialogShowing = true;
            String newChName = JOptionPane.showInputDialog(jfMainWin, messages.getString("messageDialog.enterNewChannelName"), prevChName);
            modalDialogShowing = false;
            if (newChName == null || newChName.length() == 0) {
              return;
            }

            // Entering the original name clears the override to null instead of storing a copy of
            // it.
            if (newChName.equals(alResultChannels.get(selRow).name)) {
              alResultChannels.get(selRow).xbmcName = null;
            } else {
              alResultChannels.get(selRow).xbmcName = newChName;
            }

            settings.saveSettings("channel renamed");

            saveResultPlaylist (true);
            reloadPlaylistData(false);
            jtResultTable.getSelectionModel().setSelectionInterval(selRow, selRow);
          }
        });
        // Rename acts only on getSelectedRow(), the first selected row, so it is disabled when
        // several rows are selected.
        if (jtResultTable.getSelectedRowCount() > 1) jmiRenameChannel.setEnabled(false);
        jpmResultChannles.add(jmiRenameChannel);

        JMenuItem jmiReanameGroupTitle = new JMenuItem(messages.getString("menuItem.renameGroup"));
        jmiReanameGroupTitle.addActionListener(new ActionListener() {
          @Override
          public void actionPerformed(ActionEvent arg0) {
            int selRow = jtResultTable.getSelectedRow();

            String prevGTitle= alResultChannels.get(selRow).groupTitle;
            if (prevGTitle == null) return;

            modalDialogShowing = true;
            String gTitle = JOptionPane.showInputDialog(jfMainWin, messages.getString("messageDialog.enterNewGroupTitle"), prevGTitle);
            modalDialogShowing = false;
            if (gTitle == null || gTitle.length() == 0) {
              return;
            }

            // The new title is applied to every channel in the old group, not just the selected
            // ones.
            for (int i = 0; i < alResultChannels.size(); i++) {
              if (prevGTitle.equals(alResultChannels.get(i).groupTitle)) {
                alResultChannels.get(i).groupTitle = gTitle;
              }
            }

            settings.saveSettings("group title renamed");

            saveResultPlaylist (true);
            reloadPlaylistData(false);
            jtResultTable.getSelectionModel().setSelectionInterval(selRow, selRow);
          }
        });
        // Renaming a group needs exactly one selected row, and that row must have a group.
        if (jtResultTable.getSelectedRowCount() > 1 || alResultChannels.get(jtResultTable.getSelectedRow()).groupTitle == null) {
          jmiReanameGroupTitle.setEnabled(false);
        }
        jpmResultChannles.add(jmiReanameGroupTitle);

        JMenuItem jmiRemoveGroupTitle = new JMenuItem(messages.getString("menuItem.removeChannelsFromGroup"));
        jmiRemoveGroupTitle.addActionListener(new ActionListener() {
          @Override
          public void actionPerformed(ActionEvent arg0) {
            int resultSelRows[] = jtResultTable.getSelectedRows();
            for (int i = 0; i < resultSelRows.length; i++) {
              alResultChannels.get(resultSelRows[i]).groupTitle = null;
            }
            settings.saveSettings("removed selected channels from group");

            saveResultPlaylist (true);
            reloadPlaylistData(false);
            for (int i = 0; i < resultSelRows.length; i++) {
              jtResultTable.getSelectionModel().addSelectionInterval(resultSelRows[i], resultSelRows[i]);
            }
          }
        });
        jpmResultChannles.add(jmiRemoveGroupTitle);

        jpmResultChannles.add(new JSeparator ());

        JMenu jmPlaybackOptions = new JMenu(messages.getString("menuItem.playbackOptions"));

        JMenu jmDeintMode = new JMenu(getMessage("osd.deintMode"));
        final JMenuItem jmiDeintMode[] = new JMenuItem[4];
        jmiDeintMode[0] = new JMenuItem(getMessage("osd.deintMode.default"));
        jmiDeintMode[1] = new JMenuItem(getMessage("osd.deintMode.on"));
        jmiDeintMode[2] = new JMenuItem(getMessage("osd.deintMode.smooth"));
        jmiDeintMode[3] = new JMenuItem(getMessage("osd.deintMode.off"));

        for (int i = 0; i < jmiDeintMode.length; i++) {
          jmDeintMode.add(jmiDeintMode[i]);

          final int iFinal = i;
          jmiDeintMode[i].addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent arg0) {
              display.closeOSD();
              int resultSelRows[] = jtResultTable.getSelectedRows();
              for (int i = 0; i < resultSelRows.length; i++) {
                // Menu index 0 means "default" and stores null, meaning no per-channel setting.
                // Index i maps to OSDScreen.deintModes[i], so the four labels above must stay in
                // that array's order.
                alResultChannels.get(resultSelRows[i]).deintMode = (iFinal == 0) ? null : OSDScreen.deintModes[iFinal];
              }
              settings.saveSettings("set deinterlace mode of selected channels to: " + OSDScreen.deintModes[iFinal]);

              saveResultPlaylist (true);
              reloadPlaylistData(false);
              for (int i = 0; i < resultSelRows.length; i++) {
                jtResultTable.getSelectionModel().addSelectionInterval(resultSelRows[i], resultSelRows[i]);
              }
            }
          });
        }

        jmPlaybackOptions.add(jmDeintMode);

        JMenu jmAspectRatio = new JMenu(getMessage("osd.aspectRatio"));
        // Apart from index 0 ("default"), the item labels are the OSDScreen.aspectRatios entries
        // themselves, so this menu always matches the array's length.
        final JMenuItem jmiAspectRatio[] = new JMenuItem[OSDScreen.aspectRatios.length];
        jmiAspectRatio[0] = new JMenuItem(getMessage("osd.aspectRatio.default"));
        for (int i = 1; i < OSDScreen.aspectRatios.length; i++) {
          jmiAspectRatio[i] = new JMenuItem(OSDScreen.aspectRatios[i]);
        }
        for (int i = 0; i < jmiAspectRatio.length; i++) {
          jmAspectRatio.add(jmiAspectRatio[i]);

          final int iFinal = i;
          jmiAspectRatio[i].addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent arg0) {
              display.closeOSD();
              int resultSelRows[] = jtResultTable.getSelectedRows();
              for (int i = 0; i < resultSelRows.length; i++) {
                alResultChannels.get(resultSelRows[i]).aspectRatio = (iFinal == 0) ? null : OSDScreen.aspectRatios[iFinal];
              }
              settings.saveSettings("set aspect ratio of selected channels to: " + OSDScreen.aspectRatios[iFinal]);

              saveResultPlaylist (true);
              reloadPlaylistData(false);
              for (int i = 0; i < resultSelRows.length; i++) {
                jtResultTable.getSelectionModel().addSelectionInterval(resultSelRows[i], resultSelRows[i]);
              }
            }
          });
        }
        jmPlaybackOptions.add(jmAspectRatio);

        JMenu jmZoom = new JMenu(getMessage("osd.zoom"));
        // Same index-to-value rule as deinterlacing: index 0 stores null, and index i stores
        // OSDScreen.zoomModes[i].
        final JMenuItem jmiZoom[] = new JMenuItem[4];
        jmiZoom[0] = new JMenuItem(getMessage("osd.zoom.default"));
        jmiZoom[1] = new JMenuItem(getMessage("osd.zoom.normal"));
        jmiZoom[2] = new JMenuItem(getMessage("osd.zoom.zoom"));
        jmiZoom[3] = new JMenuItem(getMessage("osd.zoom.fitWidth"));

        for (int i = 0; i < jmiZoom.length; i++) {
          jmZoom.add(jmiZoom[i]);

          final int iFinal = i;
          jmiZoom[i].addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent arg0) {
              display.closeOSD();
              int resultSelRows[] = jtResultTable.getSelectedRows();
              for (int i = 0; i < resultSelRows.length; i++) {
                alResultChannels.get(resultSelRows[i]).zoom = (iFinal == 0) ? null : OSDScreen.zoomModes[iFinal];
              }
              settings.saveSettings("set zoom mode of selected channels to: " + OSDScreen.zoomModes[iFinal]);

              saveResultPlaylist (true);
              reloadPlaylistData(false);
              for (int i = 0; i < resultSelRows.length; i++) {
                jtResultTable.getSelectionModel().addSelectionInterval(resultSelRows[i], resultSelRows[i]);
              }
            }
          });
        }
        jmPlaybackOptions.add(jmZoom);

        jpmResultChannles.add(jmPlaybackOptions);

        jpmResultChannles.add(new JSeparator ());

        JMenuItem jmiShowChannel  = new JMenuItem(messages.getString("menuItem.showSelectedChannels"));
        jmiShowChannel.addActionListener(new ActionListener() {
          @Override
          public void actionPerformed(ActionEvent arg0) {
            int resultSelRows[] = jtResultTable.getSelectedRows();
            for (int i = 0; i < resultSelRows.length; i++) {
              alResultChannels.get(resultSelRows[i]).hide = false;
            }
            settings.saveSettings("selected channels marked as SHOW");

            // Show, hide and hide-lost save the table's visual state and reload everything,
            // instead of saving the playlist and re-selecting rows.
            saveResultTableVisualState();
            reloadAllData();
          }
        });
        jpmResultChannles.add(jmiShowChannel);

        JMenuItem jmiHideChannel = new JMenuItem(messages.getString("menuItem.hideSelectedChannels"));
        jmiHideChannel.addActionListener(new ActionListener() {
          @Override
          public void actionPerformed(ActionEvent arg0) {
            int resultSelRows[] = jtResultTable.getSelectedRows();
            for (int i = 0; i < resultSelRows.length; i++) {
              alResultChannels.get(resultSelRows[i]).hide = true;
            }
            settings.saveSettings("selected channels marked as HIDE");

            saveResultTableVisualState();
            reloadAllData();
          }
        });
        jpmResultChannles.add(jmiHideChannel);

        JMenuItem jmiHideLostInSelection = new JMenuItem(messages.getString("menuItem.hideLostInSelection"));
        jmiHideLostInSelection.addActionListener(new ActionListener() {
          @Override
          public void actionPerformed(ActionEvent arg0) {
            int resultSelRows[] = jtResultTable.getSelectedRows();
            // Every removal loop walks the selected rows from the highest index down. Removing a
            // lower index first would shift the rows still waiting to be removed.
            for (int i = resultSelRows.length-1; i >= 0; i--) {
              if (alResultChannels.get(resultSelRows[i]).lost) {
                alResultChannels.get(resultSelRows[i]).hide = true;
              }
            }
            settings.saveSettings("lost channels in selectection hidden");

            saveResultTableVisualState();
            reloadAllData();
          }
        });
        jpmResultChannles.add(jmiHideLostInSelection);
        // Disabled here and below; the selection scan re-enables both lost-channel items as soon
        // as one selected channel is lost.
        jmiHideLostInSelection.setEnabled(false);

        JMenuItem jmiRemoveLostInSelection  = new JMenuItem(messages.getString("menuItem.removeLostInSelection"));
        jmiRemoveLostInSelection.addActionListener(new ActionListener() {
          @Override
          public void actionPerformed(ActionEvent arg0) {
            int resultSelRows[] = jtResultTable.getSelectedRows();
            for (int i = resultSelRows.length-1; i >= 0; i--) {
              if (alResultChannels.get(resultSelRows[i]).lost) {
                alResultChannels.remove(resultSelRows[i]);
              }
            }
            settings.saveSettings("removed lost channels in selection");

            reloadAllData();
          }
        });
        jpmResultChannles.add(jmiRemoveLostInSelection);

        int resultSelRows[] = jtResultTable.getSelectedRows();

        jmiRemoveLostInSelection.setEnabled(false);
        for (int i = 0; i < resultSelRows.length; i++) {
          if (alResultChannels.get(resultSelRows[i]).lost) {
            jmiHideLostInSelection.setEnabled(true);
            jmiRemoveLostInSelection.setEnabled(true);
            break;
          }
        }

        JMenuItem jmiRemoveSelectedChannels = new JMenuItem(messages.getString("menuItem.removeSelectedChannels"));
        jmiRemoveSelectedChannels.addActionListener(new ActionListener() {
          @Override
          public void actionPerformed(ActionEvent arg0) {
            int resultSelRows[] = jtResultTable.getSelectedRows();
            for (int i = resultSelRows.length-1; i >= 0; i--) {
              alResultChannels.remove(resultSelRows[i]);
            }

            // Settings are saved both before and after the playlist is saved and reloaded.
            settings.saveSettings("removed selected channels 1/2");
            saveResultPlaylist (true);
            reloadPlaylistData(false);
            settings.saveSettings("removed selected channels 2/2");

            reloadAllData();
          }
        });
        jpmResultChannles.add(jmiRemoveSelectedChannels);
        selRow = jtResultTable.getSelectedRow();
        if (selRow >= 0) {
          jmiRemoveSelectedChannels.setEnabled(true);
        } else {
          jmiRemoveSelectedChannels.setEnabled(false);
        }

        jpmResultChannles.add(new JSeparator ());

        JMenu jmEPGShift = new JMenu(messages.getString("menuItem.epgShift"));
        JMenu jmEPGShiftMinus = new JMenu(messages.getString("menuItem.epgShift-"));
        JMenu jmEPGShiftPlus = new JMenu(messages.getString("menuItem.epgShift+"));

        jmEPGShift.add(jmEPGShiftMinus);
        int shift;
        // Loop i runs from -24 to 24, but positive i is mapped to 25 - i, so i = 1 gives +24 and i
        // = 24 gives +1. The minus submenu lists -24 up to -1, then the "none" item goes in the
        // parent menu, and the plus submenu lists +24 down to +1.
        for(int i = -24; i <= 24; i++) {
          shift = i;
          if (i > 0) shift = 25 - i;

          // The label doubles as the action command that the listener parses, so positive labels
          // carry an explicit "+" that Integer.parseInt accepts, and zero uses the localized
          // "none" text.
          JMenuItem jmiEPGShift = new JMenuItem((shift == 0) ? messages.getString("menuItem.epgShiftNone") : (((shift > 0) ? "+" : "") + shift));
          jmiEPGShift.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent arg0) {
              int resultSelRows[] = jtResultTable.getSelectedRows();
              for (int i = 0; i < resultSelRows.length; i++) {
                // The "none" label is recognized by comparing it with the same localized string,
                // before any parsing. A label that does not parse also resets the shift to 0.
                if (messages.getString("menuItem.epgShiftNone").equals(arg0.getActionCommand())) {
                  alResultChannels.get(resultSelRows[i]).tvgShift = 0;
                } else {
                  try {
                    alResultChannels.get(resultSelRows[i]).tvgShift = Integer.parseInt(arg0.getActionCommand());
                  } catch (NumberFormatException e) {
                    alResultChannels.get(resultSelRows[i]).tvgShift = 0;
                  }
                }
              }
              settings.saveSettings("EPG shift changed");

              saveResultPlaylist (true);
              reloadPlaylistData(false);
              for (int i = 0; i < resultSelRows.length; i++) {
                jtResultTable.getSelectionModel().addSelectionInterval(resultSelRows[i], resultSelRows[i]);
              }
            }
          });
          if (i < 0) {
            jmEPGShiftMinus.add(jmiEPGShift);
          } else if (i == 0) {
            jmEPGShift.add(jmiEPGShift);
          } else {
            jmEPGShiftPlus.add(jmiEPGShift);
          }
        }
        jmEPGShift.add(jmEPGShiftPlus);

        jpmResultChannles.add(jmEPGShift);

        jpmResultChannles.add(new JSeparator ());

        JMenuItem jmiSetAsRadio = new JMenuItem(messages.getString("menuItem.setChannelsAsRadio"));
        jmiSetAsRadio.addActionListener(new ActionListener() {
          @Override
          public void actionPerformed(ActionEvent arg0) {
            int resultSelRows[] = jtResultTable.getSelectedRows();
            for (int i = 0; i < resultSelRows.length; i++) {
              alResultChannels.get(resultSelRows[i]).radio = true;
            }
            settings.saveSettings("selected channels marked as radio");

            saveResultPlaylist (true);
            reloadPlaylistData(false);
            for (int i = 0; i < resultSelRows.length; i++) {
              jtResultTable.getSelectionModel().addSelectionInterval(resultSelRows[i], resultSelRows[i]);
            }
          }
        });
        jpmResultChannles.add(jmiSetAsRadio);

        JMenuItem jmiUnsetAsRadio = new JMenuItem(messages.getString("menuItem.unsetChannelsAsRadio"));
        jmiUnsetAsRadio.addActionListener(new ActionListener() {
          @Override
          public void actionPerformed(ActionEvent arg0) {
            int resultSelRows[] = jtResultTable.getSelectedRows();
            for (int i = 0; i < resultSelRows.length; i++) {
              alResultChannels.get(resultSelRows[i]).radio = false;
            }
            settings.saveSettings("selected channels marked as not radio");

            saveResultPlaylist (true);
            reloadPlaylistData(false);
            for (int i = 0; i < resultSelRows.length; i++) {
              jtResultTable.getSelectionModel().addSelectionInterval(resultSelRows[i], resultSelRows[i]);
            }
          }
        });
        jpmResultChannles.add(jmiUnsetAsRadio);

        jpmResultChannles.add(new JSeparator ());
      }

      JMenu jmChannelsSignal = new JMenu(messages.getString("menuItem.channelsSignal"));

      // The label depends on props.checkOnlyUDPChannels. The false argument scans all non-hidden
      // channels, while true scans only the selection.
      JMenuItem jmiScanSignalForNotHiddenChannels = new JMenuItem(
          props.checkOnlyUDPChannels ? messages.getString("menuItem.scanAllNotHiddenUDPChannels") : messages.getString("menuItem.scanAllNotHiddenChannels"));
      jmiScanSignalForNotHiddenChannels.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent arg0) {
          checkChannelsSignal (false);
        }
      });
      jmChannelsSignal.add(jmiScanSignalForNotHiddenChannels);

      // Scanning is disabled while the display is already checking streams. display may be null,
      // in which case the item stays enabled.
      if (display != null && display.isCheckingStreamAlive()) {
        jmiScanSignalForNotHiddenChannels.setEnabled(false);
      }

      if (selRow != -1) {
        JMenuItem jmiScanSignalInSelection  = new JMenuItem(messages.getString("menuItem.scanSelectedChannels"));
        jmiScanSignalInSelection.addActionListener(new ActionListener() {
          @Override
          public void actionPerformed(ActionEvent arg0) {
            checkChannelsSignal (true);
          }
        });
        jmChannelsSignal.add(jmiScanSignalInSelection);

        if (display != null && display.isCheckingStreamAlive()) {
          jmiScanSignalInSelection.setEnabled(false);
        }

        JMenuItem jmiRemoveNoSignalFlag  = new JMenuItem(messages.getString("menuItem.removeNoSignalFlagInSelection"));
        jmiRemoveNoSignalFlag.addActionListener(new ActionListener() {
          @Override
          public void actionPerformed(ActionEvent arg0) {
            int resultSelRows[] = jtResultTable.getSelectedRows();
            for (int i = resultSelRows.length-1; i >= 0; i--) {
              if (alResultChannels.get(resultSelRows[i]).noSignal) {
                alResultChannels.get(resultSelRows[i]).noSignal = false;
              }
            }
            settings.saveSettings("removed no signal flag in selection");

            saveResultPlaylist (true);
            reloadPlaylistData(false);
            for (int i = 0; i < resultSelRows.length; i++) {
              jtResultTable.getSelectionModel().addSelectionInterval(resultSelRows[i], resultSelRows[i]);
            }
          }
        });
        jmChannelsSignal.add(jmiRemoveNoSignalFlag);

        int resultSelRows[] = jtResultTable.getSelectedRows();

        // Enabled only when at least one selected channel has the no-signal flag.
        jmiRemoveNoSignalFlag.setEnabled(false);
        for (int i = 0; i < resultSelRows.length; i++) {
          if (alResultChannels.get(resultSelRows[i]).noSignal) {
            jmiRemoveNoSignalFlag.setEnabled(true);
            break;
          }
        }

      }

      jpmResultChannles.add(jmChannelsSignal);

      jpmResultChannles.add(new JSeparator ());

      JMenu jmSorting = new JMenu(messages.getString("menuItem.sorting"));

      JMenuItem jmiStickByGroup = new JMenuItem(messages.getString("menuItem.sorting.stickByGroup"));
      jmiStickByGroup.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent arg0) {
          // Ungrouped channels inherit the group title of the nearest grouped channel above them.
          // For each channel with an effective group, later channels of the same effective group
          // are moved directly after it, in order. The outer index i advances past each moved
          // channel so it is not processed twice. For example, groups [A, B, A] become [A, A, B].
          String groupTitle = null;
          String prevGroupTitle = null;
          for (int i = 0; i < alResultChannels.size(); i++) {
            groupTitle = alResultChannels.get(i).groupTitle;

            if (groupTitle != null) {
              prevGroupTitle = groupTitle;
            } else {
              if (prevGroupTitle != null) {
                groupTitle = prevGroupTitle;
              }
            }

            if (groupTitle != null) {
              String groupTitle2 = null;
              String prevGroupTitle2 = null;
              for(int j = i+1; j < alResultChannels.size(); j++) {
                groupTitle2 = alResultChannels.get(j).groupTitle;

                // On the first channel after i, a channel already in the same group ends the scan,
                // because the outer loop will reach it next. Otherwise the scan's carried-forward
                // title starts as the current group, so ungrouped channels right after i stay with
                // it.
                if (prevGroupTitle2 == null) {
                  if (groupTitle.equals(groupTitle2)) break;
                  prevGroupTitle2 = groupTitle;
                }

                if (groupTitle2 != null) {
                  prevGroupTitle2 = groupTitle2;
                } else {
                  groupTitle2 = prevGroupTitle2;
                }

                if (groupTitle.equals(groupTitle2)) {
                  i++;
                  // Removing at j and inserting at i, where i < j, leaves the indices after j
                  // unchanged, so the scan can go on with j + 1.
                  ChannelInfo channelInfo = alResultChannels.get(j);
                  alResultChannels.remove(j);
                  alResultChannels.add(i, channelInfo);
                }
              }
            }
          }

          settings.saveSettings("sorted: stick by group");

          saveResultPlaylist (true);
          reloadPlaylistData(false);
        }
      });
      jmSorting.add(jmiStickByGroup);

      jmSorting.add(new JSeparator());

      JMenuItem jmiSortAllChannels = new JMenuItem(messages.getString("menuItem.sorting.allChannels"));
      jmiSortAllChannels.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent arg0) {
          // Ordering uses the display name (xbmcName, otherwise name) and String.compareTo, which
          // is case-sensitive, so uppercase sorts before lowercase.
          Collections.sort(alResultChannels, new Comparator<ChannelInfo>() {
            @Override public int compare(ChannelInfo ch1, ChannelInfo ch2) {
              String name1 = (ch1.xbmcName != null) ? ch1.xbmcName : ch1.name;
              String name2 = (ch2.xbmcName != null) ? ch2.xbmcName : ch2.name;
              return name1.compareTo(name2);
            }
          } );

          settings.saveSettings("sorted: all channels");

          saveResultPlaylist (true);
          reloadPlaylistData(false);
        }
      });
      jmSorting.add(jmiSortAllChannels);

      JMenuItem jmiSortGroups = new JMenuItem(messages.getString("menuItem.sorting.allGroups"));
      jmiSortGroups.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent arg0) {
          // Grouped channels come first, ordered by title, and ungrouped ones go last.
          // Collections.sort is stable, so channels keep their previous order within a group.
          Collections.sort(alResultChannels, new Comparator<ChannelInfo>() {
            @Override public int compare(ChannelInfo ch1, ChannelInfo ch2) {
              if (ch1.groupTitle == null && ch2.groupTitle == null) return 0;
              if (ch1.groupTitle == null && ch2.groupTitle != null) return 1;
              if (ch1.groupTitle != null && ch2.groupTitle == null) return -1;
              return ch1.groupTitle.compareTo(ch2.groupTitle);
            }
          });

          settings.saveSettings("sorted: all groups");

          saveResultPlaylist(true);
          reloadPlaylistData(false);
        }
      });
      jmSorting.add(jmiSortGroups);

      JMenuItem jmiSortInSelectedGroup = new JMenuItem(messages.getString("menuItem.sorting.allInSelectedGroup"));
      jmiSortInSelectedGroup.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent arg0) {
          // Only members of the selected row's group are reordered. They are sorted by display
          // name and written back into the slots the group already occupied, so every other
          // channel keeps its position. For example, [c(A), x, a(A)] becomes [a(A), x, c(A)].
          String gTitle = alResultChannels.get(jtResultTable.getSelectedRow()).groupTitle;

          ArrayList<ChannelInfo> alTmp = new ArrayList<ChannelInfo> ();
          for (int i = 0; i < alResultChannels.size(); i++) {
            if (gTitle.equals(alResultChannels.get(i).groupTitle)) {
              alTmp.add(alResultChannels.get(i));
            }
          }
          Collections.sort(alTmp, new Comparator<ChannelInfo>() {
            @Override public int compare(ChannelInfo ch1, ChannelInfo ch2) {
              String name1 = (ch1.xbmcName != null) ? ch1.xbmcName : ch1.name;
              String name2 = (ch2.xbmcName != null) ? ch2.xbmcName : ch2.name;
              return name1.compareTo(name2);
            }
          } );

          int j = 0;
          for (int i = 0; i < alResultChannels.size(); i++) {
            if (gTitle.equals(alResultChannels.get(i).groupTitle)) {
              alResultChannels.set(i, alTmp.get(j));
              j++;
            }
          }

          settings.saveSettings("sorted: in selected group");

          saveResultPlaylist(true);
          reloadPlaylistData(false);
        }
      });
      jmSorting.add(jmiSortInSelectedGroup);

      String gTitle = null;
      // Enabled only for a single selected row that belongs to a group.
      if (jtResultTable.getSelectedRow() != -1 && jtResultTable.getSelectedRowCount() == 1)  gTitle = alResultChannels.get(jtResultTable.getSelectedRow()).groupTitle;
      if (jtResultTable.getSelectedRow() == -1 || jtResultTable.getSelectedRowCount() > 1 || gTitle == null) {
        jmiSortInSelectedGroup.setEnabled(false);
      }

      JMenuItem jmiMoveGroupedToTop = new JMenuItem(messages.getString("menuItem.sorting.moveGroupedToTop"));
      jmiMoveGroupedToTop.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent arg0) {
          // lastGrouped is the next slot for a grouped channel. Moving a channel from i to
          // lastGrouped, which is at most i, shifts only the rows in between. Indices after i are
          // unchanged, and grouped and ungrouped channels each keep their relative order.
          int lastGrouped = 0;
          for(int i = 0; i < alResultChannels.size(); i++) {
            if (alResultChannels.get(i).groupTitle != null) {
              if (i == lastGrouped) {
                lastGrouped++;
              } else {
                ChannelInfo channelInfo = alResultChannels.get(i);
                alResultChannels.remove(i);
                alResultChannels.add(lastGrouped, channelInfo);
                lastGrouped++;
              }
            }
          }

          settings.saveSettings("sorted: moved grouped to top");

          saveResultPlaylist(true);
          reloadPlaylistData(false);
        }
      });
      jmSorting.add(jmiMoveGroupedToTop);

      JMenuItem jmiMoveHiddenToBottom = new JMenuItem(messages.getString("menuItem.sorting.moveHiddenToBottom"));
      jmiMoveHiddenToBottom.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent arg0) {
          ArrayList<ChannelInfo> alTmp = new ArrayList<ChannelInfo> ();
          int size = alResultChannels.size();
          // Hidden channels are collected bottom-up and re-appended in reverse, so they keep their
          // original relative order at the end of the list.
          for (int i = (size-1); i >= 0; i--) {
            if (alResultChannels.get(i).hide) {
              alTmp.add(alResultChannels.get(i));
              alResultChannels.remove(i);
            }
          }
          for (int i = alTmp.size()-1; i >= 0; i--) {
            alResultChannels.add(alTmp.get(i));
          }

          settings.saveSettings("sorted: moved hidden to bottom");

          saveResultPlaylist(true);
          reloadPlaylistData(false);
        }
      });
      jmSorting.add(jmiMoveHiddenToBottom);

      JMenuItem jmiProviderOrdering = new JMenuItem(messages.getString("menuItem.sorting.setProvOrdering"));
      jmiProviderOrdering.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent arg0) {
          // This is the only action that reloads with true before saving; the others save first
          // and then reload with false.
          reloadPlaylistData(true);

          settings.saveSettings("sorted: providers ordering setted");

          saveResultPlaylist(true);
          reloadPlaylistData(false);
        }
      });
      jmSorting.add(jmiProviderOrdering);

      jpmResultChannles.add(jmSorting);

      // The menu is shown at the mouse position, in the table's coordinates.
      jpmResultChannles.show(jtResultTable, e.getX(), e.getY());
    }
  }

}
