/*
 * Modal Swing dialog that edits the application's settings, held in a Properties object, on a
 * General tab and a Playback tab. The caller fills the widgets with setProperties, shows the
 * dialog, and reads the result back with getProperties. OK runs updateProperties, which first
 * checks the udpxy host and port and then copies every widget into the stored object before hiding
 * the dialog. Cancel hides it without copying anything. The reset button deletes the application
 * data files and sets a flag that isResettedToDefaults reports once. Several combo boxes are tied
 * to Properties constant arrays by position, so item order and array order must match.
 */
package lanbeto;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Calendar;
import java.util.StringTokenizer;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Widgets are kept as fields so setProperties can fill them and updateProperties can read them
 * back. Labels and layout fillers are kept as fields only because they are built that way.
 */
public class PropertiesDialog extends JDialog {
	/**
	 * Created with the field rather than in the constructor, so it already exists when the
	 * constructor adds it as the first tab.
	 */
	private final JPanel jpGeneral = new JPanel();
	private JTextField jtfNewChannelsGroupName;
	private JCheckBox jcbStartupDownloadPlaylists;
	private JCheckBox jcbStartupDownloadEPG;
	/**
	 * Object that updateProperties writes into and getProperties returns. It stays null until
	 * setProperties runs, so setProperties must be called before the user can press OK.
	 */
	private Properties props = null;
	private JSpinner jsAutoDownloadPlaylistsTimer;
	private JCheckBox jcbAutoDownloadEPGTimer;
	private JSpinner jsAutoDownloadEPGTimer;
	private JCheckBox jcbAutoDownloadPlaylistsTimer;
	private JLabel lblMin;
	private JLabel lblMin_1;
	private JLabel jlXBMCPlaylist;
	private JLabel jlLogosDirectory;
	private JLabel jlEPGFile;
	private JTextField jtfXBMCPlaylistFile;
	private JTextField jtfLogosDir;
	private JTextField jtfEPGFile;
	private JButton jbSelectXBMCPlaylist;
	private JButton jbSelectLogosDir;
	private JButton jbSelectEPGFile;
	private JCheckBox jcbStartupCheckChannelsSignal;
	private JLabel lblAutoCheckChannels;
	private JCheckBox jcbAutoCheckChannelsSignalTimer;
	private JSpinner jsAutoCheckChannelsSignalTimer;
	private JLabel lblMin_2;
	private JLabel lblChannelsWaitingTimeout;
	private JSpinner jsChannelsWaitingTimeout;
	private JLabel lblSec;
	private JCheckBox jcbCheckOnlyUDPChannels;
	private JLabel lblDownloadEPGOnlyOn;
	private JPanel jpDownloadEPGOnlyOn;
	private JCheckBox jcbSun;
	private JCheckBox jcbMon;
	private JCheckBox jcbTue;
	private JCheckBox jcbWed;
	private JCheckBox jcbThu;
	private JCheckBox jcbFri;
	private JCheckBox jcbSat;
	private JLabel lblCheckingSignalTries;
	private JSpinner jsCheckingSignalTriesQnt;
	private JTabbedPane jtpProperties;
	private JPanel jpPlayback;
	private JLabel lblFullscreenDisplay;
	/**
	 * Holds one entry per screen device, added by detectDisplays. The selected index, not the
	 * text, is what gets stored.
	 */
	private JComboBox<String> jcbFullscreenDisplay;
	private JLabel lblZoomSdMedia;
	private JSpinner jsZoomSDMedia;
	private JPanel jpZoom;
	private JCheckBox jcbFitWidth;
	private Component horizontalStrut;
	private JLabel jlChangeRefreshRate;
	private JPanel jpRefreshRate;
	private JCheckBox jcbChangeRefreshRate;
	private JLabel jlMediaFilesDirectory;
	private JTextField jtfMediaFilesDirectory;
	private JButton jbSelectMediaFilesDirectory;
	private JLabel lblDefaultDeinterlaceMode;
	private JComboBox<String> jcbDefaultDeintMode;
	private JLabel lblRenderPriority;
	private JComboBox<String> jcbRenderPriority;
	private JLabel jlUDPXY;
	private JTextField jtfUDPXYAddr;
	private JPanel jpUDPXY;
	private JLabel lblPort;
	private JTextField jtfUDPXYPort;
	private Component horizontalGlue;
	private Component horizontalGlue_1;
	private JLabel jlGUILang;
	private JComboBox<String> jcbGUILang;
	private JLabel jlHideChannelsList;
	private JCheckBox jcbHideChannelsList;
	private JPanel jpHideChannelsList;
	private JPanel jpStartupMode;
	private JLabel jlStartupMode;
	/**
	 * Its three items are matched to Properties.STARTUP_MODES by index in both directions, so the
	 * two orders must stay the same.
	 */
	private JComboBox<String> jcbStartupMode;
	private Component horizontalStrut_1;
	private JButton jbResetToDefaults;
	
	/**
	 * Set only by the reset button. isResettedToDefaults clears it as it reads it.
	 */
	private boolean resettedToDefaults = false;
	private JCheckBox jcbIPTVDataServerEnabled;
	private JLabel lblHwAccelerationMode;
	private JComboBox<String> jcbHwAccelerationMode;
	private JLabel lblFontSize;
	private JComboBox<String> jcbFontSize;
	
	/**
	 * Builds both tabs and the button row, sizes the dialog with pack, and only then fills the
	 * display list. It loads no settings; setProperties does that afterwards. The second argument
	 * to super makes the dialog modal, so showing it blocks the caller until the dialog is hidden
	 * or disposed.
	 */
	public PropertiesDialog(JFrame jfMainWin) {
		super(jfMainWin, true);
		setTitle(LanbeTo.getMessage("props.title"));
		// These bounds are replaced later: pack sets the size and setLocationRelativeTo sets the
		// position.
		setBounds(100, 100, 450, 300);
		BorderLayout borderLayout = new BorderLayout();
		getContentPane().setLayout(borderLayout);
		{
			JPanel buttonPane = new JPanel();
			getContentPane().add(buttonPane, BorderLayout.SOUTH);
			GridBagLayout gbl_buttonPane = new GridBagLayout();
			// Three used columns: reset button, a stretching gap, then OK and Cancel. Column 1
			// carries the only weight, so the reset button stays at the left and OK stays next to
			// Cancel at the right.
			gbl_buttonPane.columnWidths = new int[]{87, 47, 87, 0};
			gbl_buttonPane.rowHeights = new int[]{23, 0};
			gbl_buttonPane.columnWeights = new double[]{0.0, 1.0, 0.0, Double.MIN_VALUE};
			gbl_buttonPane.rowWeights = new double[]{0.0, Double.MIN_VALUE};
			buttonPane.setLayout(gbl_buttonPane);
			{
				jbResetToDefaults = new JButton(LanbeTo.getMessage("props.resetToDefaults"));
				jbResetToDefaults.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent event) {
						// Asks for confirmation first, because the deletion below cannot be
						// undone. Closing the prompt or choosing Cancel leaves everything as it
						// was.
						int res = JOptionPane.showConfirmDialog(PropertiesDialog.this, LanbeTo.getMessage("props.sureResetToDefaults"), LanbeTo.getMessage("props.resetToDefaults"), JOptionPane.OK_CANCEL_OPTION);
						if (res == JOptionPane.OK_OPTION) {
							// delete all files under the application data directory but the instance lock
							purgeDirectory(new File(LanbeTo.appDataDir));
							// Set before dispose, so the flag is already true when the modal show
							// call returns to the caller.
							resettedToDefaults = true;
							// Closes the dialog without running updateProperties. Edits made in
							// the widgets before the reset are not copied into props.
							PropertiesDialog.this.dispose();
						}
					}
				});
				GridBagConstraints gbc_jbResetToDefaults = new GridBagConstraints();
				gbc_jbResetToDefaults.anchor = GridBagConstraints.WEST;
				gbc_jbResetToDefaults.insets = new Insets(5, 5, 5, 5);
				gbc_jbResetToDefaults.gridx = 0;
				gbc_jbResetToDefaults.gridy = 0;
				buttonPane.add(jbResetToDefaults, gbc_jbResetToDefaults);
			}
			JButton okButton = new JButton("OK");
			okButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Any non-zero result means validation failed and a message was already shown.
					// Returning here keeps the dialog open so the user can correct the entry.
					int res = updateProperties();
					if (res != 0)
						return;
					// Hiding rather than disposing ends the modal wait and keeps the widgets, so
					// the same dialog can be shown again.
					setVisible(false);
				}
			});
			okButton.setActionCommand("OK");
			GridBagConstraints gbc_okButton = new GridBagConstraints();
			gbc_okButton.anchor = GridBagConstraints.EAST;
			gbc_okButton.insets = new Insets(5, 0, 5, 0);
			gbc_okButton.gridx = 1;
			gbc_okButton.gridy = 0;
			buttonPane.add(okButton, gbc_okButton);
			// Pressing Enter anywhere in the dialog triggers OK, which also runs the validation.
			getRootPane().setDefaultButton(okButton);
			{
				JButton cancelButton = new JButton(LanbeTo.getMessage("text.cancel"));
				cancelButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent arg0) {
						// Only hides the dialog. updateProperties does not run, so props keeps
						// exactly what setProperties stored, and getProperties still returns that
						// object.
						setVisible(false);
					}
				});
				cancelButton.setActionCommand("Cancel");
				GridBagConstraints gbc_cancelButton = new GridBagConstraints();
				gbc_cancelButton.anchor = GridBagConstraints.EAST;
				gbc_cancelButton.insets = new Insets(5, 5, 5, 5);
				gbc_cancelButton.gridx = 2;
				gbc_cancelButton.gridy = 0;
				buttonPane.add(cancelButton, gbc_cancelButton);
			}
		}
		
		// The tab order is fixed by the order of the addTab calls: General first, then Playback.
		jtpProperties = new JTabbedPane(SwingConstants.TOP);
		getContentPane().add(jtpProperties, BorderLayout.CENTER);
		jtpProperties.addTab(LanbeTo.getMessage("props.tab.general"), null, jpGeneral, null);
		GridBagLayout gbl_jpGeneral = new GridBagLayout();
		// Column 0 holds the labels, columns 1 to 6 hold the wide fields (gridwidth 6), and column
		// 7 holds the small "..." buttons. Columns 1 and 7 get the extra width.
		gbl_jpGeneral.columnWidths = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0};
		gbl_jpGeneral.rowHeights = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
		gbl_jpGeneral.columnWeights = new double[]{0.0, 1.0, 0.0, 0.0, 0.0, 0.0, 0.0, 1.0, Double.MIN_VALUE};
		// Only row 7, the weekday row, takes extra height, so spare vertical space opens up there
		// rather than below the last row.
		gbl_jpGeneral.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 1.0, 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
		jpGeneral.setLayout(gbl_jpGeneral);
		
		jlGUILang = new JLabel(LanbeTo.getMessage("props.tab.general.guiLang"));
		GridBagConstraints gbc_jlGUILang = new GridBagConstraints();
		gbc_jlGUILang.anchor = GridBagConstraints.WEST;
		gbc_jlGUILang.insets = new Insets(5, 5, 5, 5);
		gbc_jlGUILang.gridx = 0;
		gbc_jlGUILang.gridy = 0;
		jpGeneral.add(jlGUILang, gbc_jlGUILang);
		
		jcbGUILang = new JComboBox<String>();
		// The items come straight from Properties.GUI_LANGUAGES, and the selected item's text is
		// stored as the language. This combo is not matched by index like the others.
		jcbGUILang.setModel(new DefaultComboBoxModel<String>(Properties.GUI_LANGUAGES));
		GridBagConstraints gbc_jcbGUILang = new GridBagConstraints();
		gbc_jcbGUILang.gridwidth = 6;
		gbc_jcbGUILang.fill = GridBagConstraints.HORIZONTAL;
		gbc_jcbGUILang.insets = new Insets(5, 0, 5, 0);
		gbc_jcbGUILang.gridx = 1;
		gbc_jcbGUILang.gridy = 0;
		jpGeneral.add(jcbGUILang, gbc_jcbGUILang);
		
		jlLogosDirectory = new JLabel(LanbeTo.getMessage("props.tab.general.logosDir"));
		GridBagConstraints gbc_jlLogosDirectory = new GridBagConstraints();
		gbc_jlLogosDirectory.anchor = GridBagConstraints.WEST;
		gbc_jlLogosDirectory.insets = new Insets(0, 5, 5, 5);
		gbc_jlLogosDirectory.gridx = 0;
		gbc_jlLogosDirectory.gridy = 1;
		jpGeneral.add(jlLogosDirectory, gbc_jlLogosDirectory);
		
		jtfLogosDir = new JTextField();
		GridBagConstraints gbc_jtfLogosDir = new GridBagConstraints();
		gbc_jtfLogosDir.gridwidth = 6;
		gbc_jtfLogosDir.insets = new Insets(0, 0, 5, 0);
		gbc_jtfLogosDir.fill = GridBagConstraints.HORIZONTAL;
		gbc_jtfLogosDir.gridx = 1;
		gbc_jtfLogosDir.gridy = 1;
		jpGeneral.add(jtfLogosDir, gbc_jtfLogosDir);
		
		// The "..." buttons use the current text as the chooser's start folder, and they change
		// the field only when the user approves a choice.
		jbSelectLogosDir = new JButton("...");
		jbSelectLogosDir.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JFileChooser jfc = new JFileChooser(jtfLogosDir.getText());
				// Only folders can be picked here. The playlist and EPG choosers keep
				// JFileChooser's default mode, which picks files.
				jfc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				jfc.setDialogTitle(LanbeTo.getMessage("props.tab.general.message.selectLogosDir"));
				int returnVal = jfc.showOpenDialog(PropertiesDialog.this);
				if (returnVal == JFileChooser.APPROVE_OPTION) {
					jtfLogosDir.setText(jfc.getSelectedFile().getPath());
				}
			}
		});
		// Setting preferred, minimum and maximum size to the same 20x20 keeps the button square.
		// The zero margin stops the three dots from being clipped at that size.
		jbSelectLogosDir.setPreferredSize(new Dimension(20, 20));
		jbSelectLogosDir.setMinimumSize(new Dimension(20, 20));
		jbSelectLogosDir.setMaximumSize(new Dimension(20, 20));
		jbSelectLogosDir.setMargin(new Insets(0, 0, 0, 0));
		GridBagConstraints gbc_jbSelectLogosDir = new GridBagConstraints();
		gbc_jbSelectLogosDir.anchor = GridBagConstraints.WEST;
		gbc_jbSelectLogosDir.insets = new Insets(0, 0, 5, 0);
		gbc_jbSelectLogosDir.gridx = 7;
		gbc_jbSelectLogosDir.gridy = 1;
		jpGeneral.add(jbSelectLogosDir, gbc_jbSelectLogosDir);
		
		jlXBMCPlaylist = new JLabel(LanbeTo.getMessage("props.tab.general.xbmcPlaylist"));
		GridBagConstraints gbc_jlXBMCPlaylist = new GridBagConstraints();
		gbc_jlXBMCPlaylist.anchor = GridBagConstraints.WEST;
		gbc_jlXBMCPlaylist.insets = new Insets(0, 5, 5, 5);
		gbc_jlXBMCPlaylist.gridx = 0;
		gbc_jlXBMCPlaylist.gridy = 2;
		jpGeneral.add(jlXBMCPlaylist, gbc_jlXBMCPlaylist);
		
		jtfXBMCPlaylistFile = new JTextField();
		GridBagConstraints gbc_jtfXBMCPlaylist = new GridBagConstraints();
		gbc_jtfXBMCPlaylist.gridwidth = 6;
		gbc_jtfXBMCPlaylist.insets = new Insets(0, 0, 5, 0);
		gbc_jtfXBMCPlaylist.fill = GridBagConstraints.HORIZONTAL;
		gbc_jtfXBMCPlaylist.gridx = 1;
		gbc_jtfXBMCPlaylist.gridy = 2;
		jpGeneral.add(jtfXBMCPlaylistFile, gbc_jtfXBMCPlaylist);
		
		jbSelectXBMCPlaylist = new JButton("...");
		jbSelectXBMCPlaylist.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Any file can be chosen. The text is not checked when the dialog is saved.
				JFileChooser jfc = new JFileChooser(jtfXBMCPlaylistFile.getText());
				jfc.setDialogTitle(LanbeTo.getMessage("props.tab.general.message.selectXBMCPlaylistFile"));
				int returnVal = jfc.showOpenDialog(PropertiesDialog.this);
				if (returnVal == JFileChooser.APPROVE_OPTION) {
					jtfXBMCPlaylistFile.setText(jfc.getSelectedFile().getPath());
				}
			}
		});
		jbSelectXBMCPlaylist.setPreferredSize(new Dimension(20, 20));
		jbSelectXBMCPlaylist.setMinimumSize(new Dimension(20, 20));
		jbSelectXBMCPlaylist.setMaximumSize(new Dimension(20, 20));
		jbSelectXBMCPlaylist.setMargin(new Insets(0, 0, 0, 0));
		GridBagConstraints gbc_jbSelectXBMCPlaylist = new GridBagConstraints();
		gbc_jbSelectXBMCPlaylist.anchor = GridBagConstraints.WEST;
		gbc_jbSelectXBMCPlaylist.insets = new Insets(0, 0, 5, 0);
		gbc_jbSelectXBMCPlaylist.gridx = 7;
		gbc_jbSelectXBMCPlaylist.gridy = 2;
		jpGeneral.add(jbSelectXBMCPlaylist, gbc_jbSelectXBMCPlaylist);
		
		jlEPGFile = new JLabel(LanbeTo.getMessage("props.tab.general.xbmcEPGFile"));
		GridBagConstraints gbc_jlEPGFile = new GridBagConstraints();
		gbc_jlEPGFile.anchor = GridBagConstraints.WEST;
		gbc_jlEPGFile.insets = new Insets(0, 5, 5, 5);
		gbc_jlEPGFile.gridx = 0;
		gbc_jlEPGFile.gridy = 3;
		jpGeneral.add(jlEPGFile, gbc_jlEPGFile);
		
		jtfEPGFile = new JTextField();
		GridBagConstraints gbc_jtfEPGFile = new GridBagConstraints();
		gbc_jtfEPGFile.gridwidth = 6;
		gbc_jtfEPGFile.insets = new Insets(0, 0, 5, 0);
		gbc_jtfEPGFile.fill = GridBagConstraints.HORIZONTAL;
		gbc_jtfEPGFile.gridx = 1;
		gbc_jtfEPGFile.gridy = 3;
		jpGeneral.add(jtfEPGFile, gbc_jtfEPGFile);
		
		jbSelectEPGFile = new JButton("...");
		jbSelectEPGFile.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JFileChooser jfc = new JFileChooser(jtfEPGFile.getText());
				jfc.setDialogTitle(LanbeTo.getMessage("props.tab.general.message.selectXBMCEPGFile"));
				int returnVal = jfc.showOpenDialog(PropertiesDialog.this);
				if (returnVal == JFileChooser.APPROVE_OPTION) {
					jtfEPGFile.setText(jfc.getSelectedFile().getPath());
				}
			}
		});
		jbSelectEPGFile.setPreferredSize(new Dimension(20, 20));
		jbSelectEPGFile.setMinimumSize(new Dimension(20, 20));
		jbSelectEPGFile.setMaximumSize(new Dimension(20, 20));
		jbSelectEPGFile.setMargin(new Insets(0, 0, 0, 0));
		GridBagConstraints gbc_jbSelectEPGFile = new GridBagConstraints();
		gbc_jbSelectEPGFile.anchor = GridBagConstraints.WEST;
		gbc_jbSelectEPGFile.insets = new Insets(0, 0, 5, 0);
		gbc_jbSelectEPGFile.gridx = 7;
		gbc_jbSelectEPGFile.gridy = 3;
		jpGeneral.add(jbSelectEPGFile, gbc_jbSelectEPGFile);
		
		// The udpxy setting is entered in two fields, host and port, which updateProperties joins
		// into one "host:port" value.
		jlUDPXY = new JLabel(LanbeTo.getMessage("props.tab.general.udpxyAddress"));
		GridBagConstraints gbc_jlUDPXY = new GridBagConstraints();
		gbc_jlUDPXY.anchor = GridBagConstraints.WEST;
		gbc_jlUDPXY.insets = new Insets(0, 5, 5, 0);
		gbc_jlUDPXY.gridx = 0;
		gbc_jlUDPXY.gridy = 4;
		jpGeneral.add(jlUDPXY, gbc_jlUDPXY);
		
		// A BoxLayout panel spanning the six middle columns keeps the host field, the port label
		// and the port field on one line.
		jpUDPXY = new JPanel();
		GridBagConstraints gbc_jpUDPXY = new GridBagConstraints();
		gbc_jpUDPXY.gridwidth = 6;
		gbc_jpUDPXY.fill = GridBagConstraints.HORIZONTAL;
		gbc_jpUDPXY.insets = new Insets(0, 0, 5, 0);
		gbc_jpUDPXY.gridx = 1;
		gbc_jpUDPXY.gridy = 4;
		jpGeneral.add(jpUDPXY, gbc_jpUDPXY);
		jpUDPXY.setLayout(new BoxLayout(jpUDPXY, BoxLayout.X_AXIS));
		
		jtfUDPXYAddr = new JTextField();
		// The 35 columns only set the preferred width; the panel's horizontal fill still controls
		// how wide the field is drawn.
		jtfUDPXYAddr.setColumns(35);
		jpUDPXY.add(jtfUDPXYAddr);
		
		horizontalGlue = Box.createHorizontalGlue();
		// The glue's preferred width adds a small fixed gap before the "port" label. The second
		// glue does the same after it, with 5 instead of 10.
		horizontalGlue.setPreferredSize(new Dimension(10, 0));
		jpUDPXY.add(horizontalGlue);
		
		lblPort = new JLabel(LanbeTo.getMessage("props.tab.general.udpxyPort"));
		jpUDPXY.add(lblPort);
		
		horizontalGlue_1 = Box.createHorizontalGlue();
		horizontalGlue_1.setPreferredSize(new Dimension(5, 0));
		jpUDPXY.add(horizontalGlue_1);
		
		jtfUDPXYPort = new JTextField();
		jtfUDPXYPort.setHorizontalAlignment(SwingConstants.CENTER);
		// Five columns is enough to show any port up to 65535.
		jtfUDPXYPort.setColumns(5);
		jpUDPXY.add(jtfUDPXYPort);
		
		// Rows 5 to 10 share a pattern: an on/off checkbox in columns 0 to 1, then a label,
		// checkbox, spinner and unit label in columns 2 to 5.
		jcbStartupDownloadPlaylists = new JCheckBox(LanbeTo.getMessage("props.tab.general.downloadPlaylistsOnStartup"));
		GridBagConstraints gbc_jcbStartupDownloadPlaylists = new GridBagConstraints();
		gbc_jcbStartupDownloadPlaylists.gridwidth = 2;
		gbc_jcbStartupDownloadPlaylists.anchor = GridBagConstraints.WEST;
		gbc_jcbStartupDownloadPlaylists.insets = new Insets(0, 0, 5, 5);
		gbc_jcbStartupDownloadPlaylists.gridx = 0;
		gbc_jcbStartupDownloadPlaylists.gridy = 5;
		jpGeneral.add(jcbStartupDownloadPlaylists, gbc_jcbStartupDownloadPlaylists);
		
		JLabel lblAutoDownloadPlaylists = new JLabel(LanbeTo.getMessage("props.tab.general.autoDownloadPlaylistsTimer"));
		GridBagConstraints gbc_lblAutoDownloadPlaylists = new GridBagConstraints();
		gbc_lblAutoDownloadPlaylists.anchor = GridBagConstraints.WEST;
		gbc_lblAutoDownloadPlaylists.insets = new Insets(0, 20, 5, 5);
		gbc_lblAutoDownloadPlaylists.gridx = 2;
		gbc_lblAutoDownloadPlaylists.gridy = 5;
		jpGeneral.add(lblAutoDownloadPlaylists, gbc_lblAutoDownloadPlaylists);
		
		jcbAutoDownloadPlaylistsTimer = new JCheckBox("");
		// Keeps the spinner enabled only while its checkbox is ticked. The listener also runs when
		// setProperties calls setSelected, so the loaded state and the spinner stay in step.
		jcbAutoDownloadPlaylistsTimer.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent event) {
				if (jcbAutoDownloadPlaylistsTimer.isSelected())
					jsAutoDownloadPlaylistsTimer.setEnabled(true);
				else
					jsAutoDownloadPlaylistsTimer.setEnabled(false);
			}
		});
		GridBagConstraints gbc_jcbAutoDownloadPlaylistsTimer = new GridBagConstraints();
		gbc_jcbAutoDownloadPlaylistsTimer.insets = new Insets(0, 0, 5, 5);
		gbc_jcbAutoDownloadPlaylistsTimer.gridx = 3;
		gbc_jcbAutoDownloadPlaylistsTimer.gridy = 5;
		jpGeneral.add(jcbAutoDownloadPlaylistsTimer, gbc_jcbAutoDownloadPlaylistsTimer);
		
		jsAutoDownloadPlaylistsTimer = new JSpinner();
		// Starts disabled to match the unticked checkbox, because the listener only runs when the
		// state changes.
		jsAutoDownloadPlaylistsTimer.setEnabled(false);
		// Whole minutes from 1 to 1440 (one day), starting at 60. setProperties uses the same 60
		// when the stored period is -1.
		jsAutoDownloadPlaylistsTimer.setModel(new SpinnerNumberModel(60, 1, 1440, 1));
		GridBagConstraints gbc_jsAutoDownloadPlaylistsTimer = new GridBagConstraints();
		gbc_jsAutoDownloadPlaylistsTimer.fill = GridBagConstraints.HORIZONTAL;
		gbc_jsAutoDownloadPlaylistsTimer.insets = new Insets(0, 0, 5, 5);
		gbc_jsAutoDownloadPlaylistsTimer.gridx = 4;
		gbc_jsAutoDownloadPlaylistsTimer.gridy = 5;
		jpGeneral.add(jsAutoDownloadPlaylistsTimer, gbc_jsAutoDownloadPlaylistsTimer);
		
		lblMin = new JLabel(LanbeTo.getMessage("props.tab.general.min"));
		GridBagConstraints gbc_lblMin = new GridBagConstraints();
		gbc_lblMin.anchor = GridBagConstraints.WEST;
		gbc_lblMin.insets = new Insets(0, 0, 5, 5);
		gbc_lblMin.gridx = 5;
		gbc_lblMin.gridy = 5;
		jpGeneral.add(lblMin, gbc_lblMin);
		
		jcbStartupDownloadEPG = new JCheckBox(LanbeTo.getMessage("props.tab.general.downloadEPGOnStartup"));
		GridBagConstraints gbc_jcbStartupDownloadEPG = new GridBagConstraints();
		gbc_jcbStartupDownloadEPG.gridwidth = 2;
		gbc_jcbStartupDownloadEPG.anchor = GridBagConstraints.WEST;
		gbc_jcbStartupDownloadEPG.insets = new Insets(0, 0, 5, 5);
		gbc_jcbStartupDownloadEPG.gridx = 0;
		gbc_jcbStartupDownloadEPG.gridy = 6;
		jpGeneral.add(jcbStartupDownloadEPG, gbc_jcbStartupDownloadEPG);
		
		JLabel lblAutoDownloadEpg = new JLabel(LanbeTo.getMessage("props.tab.general.autoDownloadEPGTimer"));
		GridBagConstraints gbc_lblAutoDownloadEpg = new GridBagConstraints();
		gbc_lblAutoDownloadEpg.anchor = GridBagConstraints.WEST;
		gbc_lblAutoDownloadEpg.insets = new Insets(0, 20, 5, 5);
		gbc_lblAutoDownloadEpg.gridx = 2;
		gbc_lblAutoDownloadEpg.gridy = 6;
		jpGeneral.add(lblAutoDownloadEpg, gbc_lblAutoDownloadEpg);
		
		jcbAutoDownloadEPGTimer = new JCheckBox("");
		jcbAutoDownloadEPGTimer.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				if (jcbAutoDownloadEPGTimer.isSelected())
					jsAutoDownloadEPGTimer.setEnabled(true);
				else
					jsAutoDownloadEPGTimer.setEnabled(false);
			}
		});
		GridBagConstraints gbc_jcbAutoDownloadEPGTimer = new GridBagConstraints();
		gbc_jcbAutoDownloadEPGTimer.insets = new Insets(0, 0, 5, 5);
		gbc_jcbAutoDownloadEPGTimer.gridx = 3;
		gbc_jcbAutoDownloadEPGTimer.gridy = 6;
		jpGeneral.add(jcbAutoDownloadEPGTimer, gbc_jcbAutoDownloadEPGTimer);
		
		jsAutoDownloadEPGTimer = new JSpinner();
		// The EPG interval runs from 60 to 1440 minutes and starts at the maximum. setProperties
		// uses the same 1440 when the stored period is -1.
		jsAutoDownloadEPGTimer.setModel(new SpinnerNumberModel(1440, 60, 1440, 1));
		jsAutoDownloadEPGTimer.setEnabled(false);
		GridBagConstraints gbc_jsAutoDownloadEPGTimer = new GridBagConstraints();
		gbc_jsAutoDownloadEPGTimer.fill = GridBagConstraints.HORIZONTAL;
		gbc_jsAutoDownloadEPGTimer.insets = new Insets(0, 0, 5, 5);
		gbc_jsAutoDownloadEPGTimer.gridx = 4;
		gbc_jsAutoDownloadEPGTimer.gridy = 6;
		jpGeneral.add(jsAutoDownloadEPGTimer, gbc_jsAutoDownloadEPGTimer);
		
		lblMin_1 = new JLabel(LanbeTo.getMessage("props.tab.general.min"));
		GridBagConstraints gbc_lblMin_1 = new GridBagConstraints();
		gbc_lblMin_1.anchor = GridBagConstraints.WEST;
		gbc_lblMin_1.insets = new Insets(0, 0, 5, 5);
		gbc_lblMin_1.gridx = 5;
		gbc_lblMin_1.gridy = 6;
		jpGeneral.add(lblMin_1, gbc_lblMin_1);
		
		lblDownloadEPGOnlyOn = new JLabel(LanbeTo.getMessage("props.tab.general.downloadEPGOnlyOn"));
		GridBagConstraints gbc_lblDownloadEPGOnlyOn = new GridBagConstraints();
		gbc_lblDownloadEPGOnlyOn.anchor = GridBagConstraints.WEST;
		gbc_lblDownloadEPGOnlyOn.gridwidth = 2;
		gbc_lblDownloadEPGOnlyOn.insets = new Insets(0, 5, 5, 5);
		gbc_lblDownloadEPGOnlyOn.gridx = 0;
		gbc_lblDownloadEPGOnlyOn.gridy = 7;
		jpGeneral.add(lblDownloadEPGOnlyOn, gbc_lblDownloadEPGOnlyOn);
		
		// The panel starts in column 2 and spans five columns, so the weekday boxes line up under
		// the timer controls rather than the row's label.
		jpDownloadEPGOnlyOn = new JPanel();
		GridBagConstraints gbc_jpDownloadEPGOnlyOn = new GridBagConstraints();
		gbc_jpDownloadEPGOnlyOn.gridwidth = 5;
		gbc_jpDownloadEPGOnlyOn.insets = new Insets(0, 20, 5, 0);
		gbc_jpDownloadEPGOnlyOn.fill = GridBagConstraints.HORIZONTAL;
		gbc_jpDownloadEPGOnlyOn.gridx = 2;
		gbc_jpDownloadEPGOnlyOn.gridy = 7;
		jpGeneral.add(jpDownloadEPGOnlyOn, gbc_jpDownloadEPGOnlyOn);
		jpDownloadEPGOnlyOn.setLayout(new BoxLayout(jpDownloadEPGOnlyOn, BoxLayout.X_AXIS));
		
		// The seven day boxes are filled by setProperties through
		// Properties.isDownloadEPGonAllowed with Calendar day constants, and updateProperties
		// writes them back as a comma-separated list of short day names.
		jcbSun = new JCheckBox(LanbeTo.getMessage("props.tab.general.dow.sun"));
		jpDownloadEPGOnlyOn.add(jcbSun);
		
		jcbMon = new JCheckBox(LanbeTo.getMessage("props.tab.general.dow.mon"));
		jpDownloadEPGOnlyOn.add(jcbMon);
		
		jcbTue = new JCheckBox(LanbeTo.getMessage("props.tab.general.dow.tue"));
		jpDownloadEPGOnlyOn.add(jcbTue);
		
		jcbWed = new JCheckBox(LanbeTo.getMessage("props.tab.general.dow.wed"));
		jpDownloadEPGOnlyOn.add(jcbWed);
		
		jcbThu = new JCheckBox(LanbeTo.getMessage("props.tab.general.dow.thu"));
		jpDownloadEPGOnlyOn.add(jcbThu);
		
		jcbFri = new JCheckBox(LanbeTo.getMessage("props.tab.general.dow.fri"));
		jpDownloadEPGOnlyOn.add(jcbFri);
		
		jcbSat = new JCheckBox(LanbeTo.getMessage("props.tab.general.dow.sat"));
		jpDownloadEPGOnlyOn.add(jcbSat);
		
		jcbStartupCheckChannelsSignal = new JCheckBox(LanbeTo.getMessage("props.tab.general.checkChannelsSignalOnStartup"));
		GridBagConstraints gbc_jcbStartupCheckChannelsSignal = new GridBagConstraints();
		gbc_jcbStartupCheckChannelsSignal.anchor = GridBagConstraints.WEST;
		gbc_jcbStartupCheckChannelsSignal.gridwidth = 2;
		gbc_jcbStartupCheckChannelsSignal.insets = new Insets(0, 0, 5, 5);
		gbc_jcbStartupCheckChannelsSignal.gridx = 0;
		gbc_jcbStartupCheckChannelsSignal.gridy = 8;
		jpGeneral.add(jcbStartupCheckChannelsSignal, gbc_jcbStartupCheckChannelsSignal);
		
		lblAutoCheckChannels = new JLabel(LanbeTo.getMessage("props.tab.general.autoCheckChannelsSignalTimer"));
		GridBagConstraints gbc_lblAutoCheckChannels = new GridBagConstraints();
		gbc_lblAutoCheckChannels.anchor = GridBagConstraints.WEST;
		gbc_lblAutoCheckChannels.insets = new Insets(0, 20, 5, 5);
		gbc_lblAutoCheckChannels.gridx = 2;
		gbc_lblAutoCheckChannels.gridy = 8;
		jpGeneral.add(lblAutoCheckChannels, gbc_lblAutoCheckChannels);
		
		jcbAutoCheckChannelsSignalTimer = new JCheckBox();
		// Same enable rule as the other two timers: the check interval spinner is editable only
		// while this box is ticked.
		jcbAutoCheckChannelsSignalTimer.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent event) {
				if (jcbAutoCheckChannelsSignalTimer.isSelected())
					jsAutoCheckChannelsSignalTimer.setEnabled(true);
				else
					jsAutoCheckChannelsSignalTimer.setEnabled(false);
			}
		});
		GridBagConstraints gbc_jcbAutoCheckChannelsSignalTimer = new GridBagConstraints();
		gbc_jcbAutoCheckChannelsSignalTimer.insets = new Insets(0, 0, 5, 5);
		gbc_jcbAutoCheckChannelsSignalTimer.gridx = 3;
		gbc_jcbAutoCheckChannelsSignalTimer.gridy = 8;
		jpGeneral.add(jcbAutoCheckChannelsSignalTimer, gbc_jcbAutoCheckChannelsSignalTimer);
		
		jsAutoCheckChannelsSignalTimer = new JSpinner();
		// The minimum here is 10 minutes, unlike 1 minute for the playlist timer. The value
		// becomes the stored period without further checks.
		jsAutoCheckChannelsSignalTimer.setModel(new SpinnerNumberModel(60, 10, 1440, 1));
		jsAutoCheckChannelsSignalTimer.setEnabled(false);
		GridBagConstraints gbc_jsAutoCheckChannelsSignalTimer = new GridBagConstraints();
		gbc_jsAutoCheckChannelsSignalTimer.fill = GridBagConstraints.HORIZONTAL;
		gbc_jsAutoCheckChannelsSignalTimer.insets = new Insets(0, 0, 5, 5);
		gbc_jsAutoCheckChannelsSignalTimer.gridx = 4;
		gbc_jsAutoCheckChannelsSignalTimer.gridy = 8;
		jpGeneral.add(jsAutoCheckChannelsSignalTimer, gbc_jsAutoCheckChannelsSignalTimer);
		
		lblMin_2 = new JLabel(LanbeTo.getMessage("props.tab.general.min"));
		GridBagConstraints gbc_lblMin_2 = new GridBagConstraints();
		gbc_lblMin_2.insets = new Insets(0, 0, 5, 5);
		gbc_lblMin_2.gridx = 5;
		gbc_lblMin_2.gridy = 8;
		jpGeneral.add(lblMin_2, gbc_lblMin_2);
		
		jcbCheckOnlyUDPChannels = new JCheckBox(LanbeTo.getMessage("props.tab.general.checkSignalOnlyForUDPChannels"));
		GridBagConstraints gbc_jcbCheckOnlyUDPChannels = new GridBagConstraints();
		gbc_jcbCheckOnlyUDPChannels.gridwidth = 2;
		gbc_jcbCheckOnlyUDPChannels.anchor = GridBagConstraints.WEST;
		gbc_jcbCheckOnlyUDPChannels.insets = new Insets(0, 0, 5, 5);
		gbc_jcbCheckOnlyUDPChannels.gridx = 0;
		gbc_jcbCheckOnlyUDPChannels.gridy = 9;
		jpGeneral.add(jcbCheckOnlyUDPChannels, gbc_jcbCheckOnlyUDPChannels);
		
		lblChannelsWaitingTimeout = new JLabel(LanbeTo.getMessage("props.tab.general.channelsWaitingTimeout"));
		GridBagConstraints gbc_lblChannelsWaitingTimeout = new GridBagConstraints();
		gbc_lblChannelsWaitingTimeout.anchor = GridBagConstraints.WEST;
		gbc_lblChannelsWaitingTimeout.insets = new Insets(0, 20, 5, 5);
		gbc_lblChannelsWaitingTimeout.gridx = 2;
		gbc_lblChannelsWaitingTimeout.gridy = 9;
		jpGeneral.add(lblChannelsWaitingTimeout, gbc_lblChannelsWaitingTimeout);
		
		jsChannelsWaitingTimeout = new JSpinner();
		// Waiting time per channel in seconds, 1 to 20, default 5. setProperties uses 5 when the
		// stored value is -1.
		jsChannelsWaitingTimeout.setModel(new SpinnerNumberModel(5, 1, 20, 1));
		GridBagConstraints gbc_jsChannelsWaitingTimeout = new GridBagConstraints();
		gbc_jsChannelsWaitingTimeout.fill = GridBagConstraints.HORIZONTAL;
		gbc_jsChannelsWaitingTimeout.insets = new Insets(0, 0, 5, 5);
		gbc_jsChannelsWaitingTimeout.gridx = 4;
		gbc_jsChannelsWaitingTimeout.gridy = 9;
		jpGeneral.add(jsChannelsWaitingTimeout, gbc_jsChannelsWaitingTimeout);
		
		lblSec = new JLabel(LanbeTo.getMessage("props.tab.general.sec"));
		GridBagConstraints gbc_lblSec = new GridBagConstraints();
		gbc_lblSec.insets = new Insets(0, 0, 5, 5);
		gbc_lblSec.gridx = 5;
		gbc_lblSec.gridy = 9;
		jpGeneral.add(lblSec, gbc_lblSec);
		
		jcbIPTVDataServerEnabled = new JCheckBox(LanbeTo.getMessage("props.tab.general.iptvDataServerEnabled"));
		GridBagConstraints gbc_jcbIPTVDataServerEnabled = new GridBagConstraints();
		gbc_jcbIPTVDataServerEnabled.anchor = GridBagConstraints.WEST;
		gbc_jcbIPTVDataServerEnabled.insets = new Insets(0, 0, 5, 5);
		gbc_jcbIPTVDataServerEnabled.gridwidth = 2;
		gbc_jcbIPTVDataServerEnabled.gridx = 0;
		gbc_jcbIPTVDataServerEnabled.gridy = 10;
		jpGeneral.add(jcbIPTVDataServerEnabled, gbc_jcbIPTVDataServerEnabled);
		
		lblCheckingSignalTries = new JLabel(LanbeTo.getMessage("props.tab.general.checkingSignalTries"));
		GridBagConstraints gbc_lblCheckingSignalTries = new GridBagConstraints();
		gbc_lblCheckingSignalTries.anchor = GridBagConstraints.WEST;
		gbc_lblCheckingSignalTries.insets = new Insets(0, 20, 5, 5);
		gbc_lblCheckingSignalTries.gridx = 2;
		gbc_lblCheckingSignalTries.gridy = 10;
		jpGeneral.add(lblCheckingSignalTries, gbc_lblCheckingSignalTries);
		
		jsCheckingSignalTriesQnt = new JSpinner();
		// Number of tries from 1 to 5, default 1. setProperties uses 1 when the stored value is
		// -1.
		jsCheckingSignalTriesQnt.setModel(new SpinnerNumberModel(1, 1, 5, 1));
		GridBagConstraints gbc_jsCheckingSignalTriesQnt = new GridBagConstraints();
		gbc_jsCheckingSignalTriesQnt.fill = GridBagConstraints.HORIZONTAL;
		gbc_jsCheckingSignalTriesQnt.insets = new Insets(0, 0, 5, 5);
		gbc_jsCheckingSignalTriesQnt.gridx = 4;
		gbc_jsCheckingSignalTriesQnt.gridy = 10;
		jpGeneral.add(jsCheckingSignalTriesQnt, gbc_jsCheckingSignalTriesQnt);
		
		// The label, a 5-pixel strut and the combo are grouped in one panel so they fit in columns
		// 0 to 1 like the checkboxes above them.
		jpStartupMode = new JPanel();
		GridBagConstraints gbc_jpStartupMode = new GridBagConstraints();
		gbc_jpStartupMode.anchor = GridBagConstraints.WEST;
		gbc_jpStartupMode.gridwidth = 2;
		gbc_jpStartupMode.insets = new Insets(0, 5, 5, 5);
		gbc_jpStartupMode.gridx = 0;
		gbc_jpStartupMode.gridy = 11;
		jpGeneral.add(jpStartupMode, gbc_jpStartupMode);
		jpStartupMode.setLayout(new BoxLayout(jpStartupMode, BoxLayout.X_AXIS));
		
		jlStartupMode = new JLabel(LanbeTo.getMessage("props.tab.general.startupMode"));
		jpStartupMode.add(jlStartupMode);
		
		horizontalStrut_1 = Box.createHorizontalStrut(20);
		// The strut is created 20 pixels wide, but all three sizes are then set to 5, so BoxLayout
		// keeps a fixed 5-pixel gap.
		horizontalStrut_1.setMaximumSize(new Dimension(5, 32767));
		horizontalStrut_1.setMinimumSize(new Dimension(5, 0));
		horizontalStrut_1.setPreferredSize(new Dimension(5, 0));
		jpStartupMode.add(horizontalStrut_1);
		
		jcbStartupMode = new JComboBox<String>();
		// Item order must follow Properties.STARTUP_MODES: index 0 is the fallback in
		// setProperties, and updateProperties indexes the array with the selected position.
		jcbStartupMode.setModel(new DefaultComboBoxModel<String>(new String[] {LanbeTo.getMessage("props.tab.general.startupMode.normal"), LanbeTo.getMessage("props.tab.general.startupMode.fullscreen"), LanbeTo.getMessage("props.tab.general.startupMode.tray")}));
		jpStartupMode.add(jcbStartupMode);
		
		JLabel lblNewChannelsGroup = new JLabel(LanbeTo.getMessage("props.tab.general.newChannelsGroupName"));
		GridBagConstraints gbc_lblNewChannelsGroup = new GridBagConstraints();
		gbc_lblNewChannelsGroup.insets = new Insets(0, 20, 5, 5);
		gbc_lblNewChannelsGroup.anchor = GridBagConstraints.WEST;
		gbc_lblNewChannelsGroup.gridx = 2;
		gbc_lblNewChannelsGroup.gridy = 11;
		jpGeneral.add(lblNewChannelsGroup, gbc_lblNewChannelsGroup);
		
		jtfNewChannelsGroupName = new JTextField();
		GridBagConstraints gbc_jtfNewChannelsGroupName = new GridBagConstraints();
		gbc_jtfNewChannelsGroupName.fill = GridBagConstraints.HORIZONTAL;
		gbc_jtfNewChannelsGroupName.insets = new Insets(0, 0, 5, 0);
		gbc_jtfNewChannelsGroupName.gridwidth = 5;
		gbc_jtfNewChannelsGroupName.gridx = 3;
		gbc_jtfNewChannelsGroupName.gridy = 11;
		// Starts in column 3 and spans five columns, so it reaches the right edge under the "..."
		// buttons. An empty field is saved as null.
		jpGeneral.add(jtfNewChannelsGroupName, gbc_jtfNewChannelsGroupName);
		
		jpPlayback = new JPanel();
		jtpProperties.addTab(LanbeTo.getMessage("props.tab.playback"), null, jpPlayback, null);
		GridBagLayout gbl_jpPlayback = new GridBagLayout();
		// Three columns: labels, widgets that stretch (weight 1.0), and the folder button.
		gbl_jpPlayback.columnWidths = new int[]{0, 0, 0, 0};
		gbl_jpPlayback.rowHeights = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
		gbl_jpPlayback.columnWeights = new double[]{0.0, 1.0, 0.0, Double.MIN_VALUE};
		gbl_jpPlayback.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
		jpPlayback.setLayout(gbl_jpPlayback);
		
		jlMediaFilesDirectory = new JLabel(LanbeTo.getMessage("props.tab.playback.defaultMediaFilesDir"));
		GridBagConstraints gbc_jlMediaFilesDirectory = new GridBagConstraints();
		gbc_jlMediaFilesDirectory.anchor = GridBagConstraints.WEST;
		gbc_jlMediaFilesDirectory.insets = new Insets(5, 5, 5, 5);
		gbc_jlMediaFilesDirectory.gridx = 0;
		gbc_jlMediaFilesDirectory.gridy = 0;
		jpPlayback.add(jlMediaFilesDirectory, gbc_jlMediaFilesDirectory);
		
		jtfMediaFilesDirectory = new JTextField();
		GridBagConstraints gbc_jtfMediaFilesDirectory = new GridBagConstraints();
		gbc_jtfMediaFilesDirectory.fill = GridBagConstraints.HORIZONTAL;
		gbc_jtfMediaFilesDirectory.insets = new Insets(5, 0, 5, 0);
		gbc_jtfMediaFilesDirectory.gridx = 1;
		gbc_jtfMediaFilesDirectory.gridy = 0;
		jpPlayback.add(jtfMediaFilesDirectory, gbc_jtfMediaFilesDirectory);
		jtfMediaFilesDirectory.setColumns(10);
		
		// Chooses a folder only, starting from the folder currently typed in the field.
		jbSelectMediaFilesDirectory = new JButton("...");
		jbSelectMediaFilesDirectory.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				JFileChooser jfc = new JFileChooser(jtfMediaFilesDirectory.getText());
				jfc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				jfc.setDialogTitle(LanbeTo.getMessage("props.tab.playback.message.selectMediaFilesDir"));
				int returnVal = jfc.showOpenDialog(PropertiesDialog.this);
				if (returnVal == JFileChooser.APPROVE_OPTION) {
					jtfMediaFilesDirectory.setText(jfc.getSelectedFile().getPath());
				}
			}
		});
		jbSelectMediaFilesDirectory.setPreferredSize(new Dimension(20, 20));
		jbSelectMediaFilesDirectory.setMinimumSize(new Dimension(20, 20));
		jbSelectMediaFilesDirectory.setMaximumSize(new Dimension(20, 20));
		jbSelectMediaFilesDirectory.setMargin(new Insets(0, 0, 0, 0));
		GridBagConstraints gbc_jbSelectMediaFilesDirectory = new GridBagConstraints();
		gbc_jbSelectMediaFilesDirectory.insets = new Insets(5, 0, 5, 0);
		gbc_jbSelectMediaFilesDirectory.gridx = 2;
		gbc_jbSelectMediaFilesDirectory.gridy = 0;
		jpPlayback.add(jbSelectMediaFilesDirectory, gbc_jbSelectMediaFilesDirectory);
		
		lblHwAccelerationMode = new JLabel(LanbeTo.getMessage("props.tab.playback.hwAcceleration"));
		GridBagConstraints gbc_lblHwAccelerationMode = new GridBagConstraints();
		gbc_lblHwAccelerationMode.anchor = GridBagConstraints.WEST;
		gbc_lblHwAccelerationMode.insets = new Insets(0, 5, 5, 5);
		gbc_lblHwAccelerationMode.gridx = 0;
		gbc_lblHwAccelerationMode.gridy = 1;
		jpPlayback.add(lblHwAccelerationMode, gbc_lblHwAccelerationMode);
		
		jcbHwAccelerationMode = new JComboBox<String>();
		// Item positions match Properties.HW_ACCELERATION_MODES. setProperties falls back to index
		// 0 when the stored value is null or not found.
		jcbHwAccelerationMode.setModel(new DefaultComboBoxModel<String>(new String[] {LanbeTo.getMessage("props.tab.playback.hwAcceleration.enable"), LanbeTo.getMessage("props.tab.playback.hwAcceleration.disable")}));
		GridBagConstraints gbc_jcbHwAccelerationMode = new GridBagConstraints();
		gbc_jcbHwAccelerationMode.fill = GridBagConstraints.HORIZONTAL;
		gbc_jcbHwAccelerationMode.insets = new Insets(0, 0, 5, 0);
		gbc_jcbHwAccelerationMode.gridx = 1;
		gbc_jcbHwAccelerationMode.gridy = 1;
		jpPlayback.add(jcbHwAccelerationMode, gbc_jcbHwAccelerationMode);
		
		lblRenderPriority = new JLabel(LanbeTo.getMessage("props.tab.playback.renderPriority"));
		GridBagConstraints gbc_lblRenderPriority = new GridBagConstraints();
		gbc_lblRenderPriority.anchor = GridBagConstraints.WEST;
		gbc_lblRenderPriority.insets = new Insets(0, 5, 5, 5);
		gbc_lblRenderPriority.gridx = 0;
		gbc_lblRenderPriority.gridy = 2;
		jpPlayback.add(lblRenderPriority, gbc_lblRenderPriority);
		
		jcbRenderPriority = new JComboBox<String>();
		// Item positions match Properties.RENDER_PRIORITIES, with index 0 as the fallback in
		// setProperties.
		jcbRenderPriority.setModel(new DefaultComboBoxModel<String>(new String[] {LanbeTo.getMessage("props.tab.playback.renderPriority.quality"), LanbeTo.getMessage("props.tab.playback.renderPriority.speed")}));
		GridBagConstraints gbc_jcbRenderPriority = new GridBagConstraints();
		gbc_jcbRenderPriority.fill = GridBagConstraints.HORIZONTAL;
		gbc_jcbRenderPriority.insets = new Insets(0, 0, 5, 0);
		gbc_jcbRenderPriority.gridx = 1;
		gbc_jcbRenderPriority.gridy = 2;
		jpPlayback.add(jcbRenderPriority, gbc_jcbRenderPriority);
		
		lblFontSize = new JLabel(LanbeTo.getMessage("props.tab.playback.fontSize"));
		GridBagConstraints gbc_lblFontSize = new GridBagConstraints();
		gbc_lblFontSize.anchor = GridBagConstraints.WEST;
		gbc_lblFontSize.insets = new Insets(0, 5, 5, 5);
		gbc_lblFontSize.gridx = 0;
		gbc_lblFontSize.gridy = 3;
		jpPlayback.add(lblFontSize, gbc_lblFontSize);
		
		jcbFontSize = new JComboBox<String>();
		// The four sizes must be in the same order as Properties.FONT_SIZES, because
		// updateProperties saves FONT_SIZES at the selected index.
		jcbFontSize.setModel(new DefaultComboBoxModel<String>(new String[] {LanbeTo.getMessage("props.tab.playback.fontSize.small"), LanbeTo.getMessage("props.tab.playback.fontSize.standard"), LanbeTo.getMessage("props.tab.playback.fontSize.large"), LanbeTo.getMessage("props.tab.playback.fontSize.extraLarge")}));
		GridBagConstraints gbc_jcbFontSize = new GridBagConstraints();
		gbc_jcbFontSize.insets = new Insets(0, 0, 5, 0);
		gbc_jcbFontSize.fill = GridBagConstraints.HORIZONTAL;
		gbc_jcbFontSize.gridx = 1;
		gbc_jcbFontSize.gridy = 3;
		jpPlayback.add(jcbFontSize, gbc_jcbFontSize);
		
		lblFullscreenDisplay = new JLabel(LanbeTo.getMessage("props.tab.playback.fullscreenDisplay"));
		GridBagConstraints gbc_lblFullscreenDisplay = new GridBagConstraints();
		gbc_lblFullscreenDisplay.insets = new Insets(0, 5, 5, 5);
		gbc_lblFullscreenDisplay.anchor = GridBagConstraints.WEST;
		gbc_lblFullscreenDisplay.gridx = 0;
		gbc_lblFullscreenDisplay.gridy = 4;
		jpPlayback.add(lblFullscreenDisplay, gbc_lblFullscreenDisplay);
		
		// Left empty here; detectDisplays adds the items at the end of the constructor.
		jcbFullscreenDisplay = new JComboBox<String>();
		GridBagConstraints gbc_jcbFullscreenDisplay = new GridBagConstraints();
		gbc_jcbFullscreenDisplay.fill = GridBagConstraints.HORIZONTAL;
		gbc_jcbFullscreenDisplay.insets = new Insets(0, 0, 5, 0);
		gbc_jcbFullscreenDisplay.gridx = 1;
		gbc_jcbFullscreenDisplay.gridy = 4;
		jpPlayback.add(jcbFullscreenDisplay, gbc_jcbFullscreenDisplay);
		
		// Spans all three columns and is anchored to the left, so the label and its unlabelled
		// checkbox sit together rather than being spread across the grid.
		jpRefreshRate = new JPanel();
		GridBagConstraints gbc_jpRefreshRate = new GridBagConstraints();
		gbc_jpRefreshRate.anchor = GridBagConstraints.WEST;
		gbc_jpRefreshRate.insets = new Insets(0, 5, 5, 0);
		gbc_jpRefreshRate.gridwidth = 3;
		gbc_jpRefreshRate.gridx = 0;
		gbc_jpRefreshRate.gridy = 5;
		jpPlayback.add(jpRefreshRate, gbc_jpRefreshRate);
		jpRefreshRate.setLayout(new BoxLayout(jpRefreshRate, BoxLayout.X_AXIS));
		
		jlChangeRefreshRate = new JLabel(LanbeTo.getMessage("props.tab.playback.changeRefreshRate"));
		jpRefreshRate.add(jlChangeRefreshRate);
		
		jcbChangeRefreshRate = new JCheckBox("");
		jpRefreshRate.add(jcbChangeRefreshRate);
		
		lblDefaultDeinterlaceMode = new JLabel(LanbeTo.getMessage("props.tab.playback.defaultDeintMode"));
		GridBagConstraints gbc_lblDefaultDeinterlaceMode = new GridBagConstraints();
		gbc_lblDefaultDeinterlaceMode.anchor = GridBagConstraints.WEST;
		gbc_lblDefaultDeinterlaceMode.insets = new Insets(0, 5, 5, 5);
		gbc_lblDefaultDeinterlaceMode.gridx = 0;
		gbc_lblDefaultDeinterlaceMode.gridy = 6;
		jpPlayback.add(lblDefaultDeinterlaceMode, gbc_lblDefaultDeinterlaceMode);
		
		jcbDefaultDeintMode = new JComboBox<String>();
		// Five modes whose order must match Properties.DEFAULT_DEINT_MODES. A stored mode that is
		// not in the array selects index 0.
		jcbDefaultDeintMode.setModel(new DefaultComboBoxModel<String>(new String[] {LanbeTo.getMessage("props.tab.playback.defaultDeintMode.default"), LanbeTo.getMessage("props.tab.playback.defaultDeintMode.onForIPTV"), LanbeTo.getMessage("props.tab.playback.defaultDeintMode.on"), LanbeTo.getMessage("props.tab.playback.defaultDeintMode.smooth"), LanbeTo.getMessage("props.tab.playback.defaultDeintMode.off")}));
		GridBagConstraints gbc_jcbDefaultDeintMode = new GridBagConstraints();
		gbc_jcbDefaultDeintMode.fill = GridBagConstraints.HORIZONTAL;
		gbc_jcbDefaultDeintMode.insets = new Insets(0, 0, 5, 0);
		gbc_jcbDefaultDeintMode.gridx = 1;
		gbc_jcbDefaultDeintMode.gridy = 6;
		jpPlayback.add(jcbDefaultDeintMode, gbc_jcbDefaultDeintMode);
		
		lblZoomSdMedia = new JLabel(LanbeTo.getMessage("props.tab.playback.zoomSDMedia"));
		GridBagConstraints gbc_lblZoomSdMedia = new GridBagConstraints();
		gbc_lblZoomSdMedia.anchor = GridBagConstraints.WEST;
		gbc_lblZoomSdMedia.insets = new Insets(0, 5, 5, 5);
		gbc_lblZoomSdMedia.gridx = 0;
		gbc_lblZoomSdMedia.gridy = 7;
		jpPlayback.add(lblZoomSdMedia, gbc_lblZoomSdMedia);
		
		jpZoom = new JPanel();
		GridBagConstraints gbc_jpZoom = new GridBagConstraints();
		gbc_jpZoom.gridwidth = 2;
		gbc_jpZoom.insets = new Insets(0, 0, 5, 0);
		gbc_jpZoom.fill = GridBagConstraints.BOTH;
		gbc_jpZoom.gridx = 1;
		gbc_jpZoom.gridy = 7;
		jpPlayback.add(jpZoom, gbc_jpZoom);
		jpZoom.setLayout(new BoxLayout(jpZoom, BoxLayout.X_AXIS));
		
		jcbFitWidth = new JCheckBox(LanbeTo.getMessage("props.tab.playback.fitWidth"));
		// Ticking fit-width disables the zoom spinner, since a fixed zoom factor is not used then.
		// The field jsZoomSDMedia is assigned just below, but the listener only reads it when the
		// box changes, which happens after construction.
		jcbFitWidth.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent event) {
				if (jcbFitWidth.isSelected())
					jsZoomSDMedia.setEnabled(false);
				else
					jsZoomSDMedia.setEnabled(true);
			}
		});
		
		jsZoomSDMedia = new JSpinner();
		jpZoom.add(jsZoomSDMedia);
		// Fixing all three sizes at 60x20 stops BoxLayout from stretching the spinner across the
		// row.
		jsZoomSDMedia.setPreferredSize(new Dimension(60, 20));
		jsZoomSDMedia.setMinimumSize(new Dimension(60, 20));
		jsZoomSDMedia.setMaximumSize(new Dimension(60, 20));
		// The model holds Float values from 1.00 to 2.00 in steps of 0.01. updateProperties casts
		// the value to Float, so any value set later must also be a Float.
		jsZoomSDMedia.setModel(new SpinnerNumberModel(new Float(1.0f), new Float(1.0f), new Float(2.0f), new Float(0.01f)));
		// The "0.00" pattern shows two decimals, matching the 0.01 step; for example 1.25 rather
		// than 1.2500001.
		jsZoomSDMedia.setEditor(new JSpinner.NumberEditor(jsZoomSDMedia, "0.00"));
		
		// As with the startup strut, the 20-pixel width is overridden to a fixed 5 pixels between
		// the spinner and the checkbox.
		horizontalStrut = Box.createHorizontalStrut(20);
		horizontalStrut.setMinimumSize(new Dimension(5, 0));
		horizontalStrut.setMaximumSize(new Dimension(5, 32767));
		horizontalStrut.setPreferredSize(new Dimension(5, 0));
		jpZoom.add(horizontalStrut);
		jpZoom.add(jcbFitWidth);
		
		jpHideChannelsList = new JPanel();
		GridBagConstraints gbc_jpHideChannelsList = new GridBagConstraints();
		gbc_jpHideChannelsList.anchor = GridBagConstraints.WEST;
		gbc_jpHideChannelsList.insets = new Insets(0, 5, 0, 0);
		gbc_jpHideChannelsList.gridwidth = 3;
		gbc_jpHideChannelsList.gridx = 0;
		gbc_jpHideChannelsList.gridy = 8;
		jpPlayback.add(jpHideChannelsList, gbc_jpHideChannelsList);
		jpHideChannelsList.setLayout(new BoxLayout(jpHideChannelsList, BoxLayout.X_AXIS));
		
		jlHideChannelsList = new JLabel(LanbeTo.getMessage("props.tab.playback.hideChannelsList"));
		jpHideChannelsList.add(jlHideChannelsList);
		
		jcbHideChannelsList = new JCheckBox("");
		jpHideChannelsList.add(jcbHideChannelsList);
		
		// pack sizes the dialog to fit the widest tab. Because it runs before detectDisplays, the
		// display combo is sized while it is still empty.
		pack();
		
		setResizable(false);
		setLocationRelativeTo(jfMainWin);
		
		// Filled last, so the combo has its items before any later setProperties call selects one
		// by index.
		detectDisplays();
	}
	
	/**
	 * Adds one combo item per screen device, in the order the local graphics environment reports
	 * them. The stored fullscreen display is an index into this order, so it refers to the same
	 * screen only as long as that order does not change.
	 */
	private void detectDisplays() {
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		GraphicsDevice[] gds = ge.getScreenDevices();
		for (int i = 0; i < gds.length; i++) {
			jcbFullscreenDisplay.addItem(gds[i].getIDstring());
		}
	}
	
	/**
	 * Copies every setting into the widgets. It reads from the argument and keeps a Properties
	 * built from it in the field. The parameter has the same name as the field, so the unqualified
	 * props below is the argument, not the field.
	 */
	public void setProperties(Properties props) {
		// Later edits go into this object, not the argument, and getProperties returns it.
		this.props = new Properties(props);
		// Without a stored language the first language in the list is selected. Otherwise the
		// stored text is selected if it is one of the items.
		if (props.guiLanguage == null) {
			jcbGUILang.setSelectedIndex(0);
		}
		else {
			jcbGUILang.setSelectedItem(props.guiLanguage);
		}
		jtfXBMCPlaylistFile.setText(props.xbmcPlaylistFile);
		jtfLogosDir.setText(props.logosDir);
		jtfEPGFile.setText(props.epgFile);
		// A stored value without ':' clears both fields. Otherwise, for example, "host:4022" is
		// split by StringTokenizer into "host" for the address and "4022" for the port.
		if (props.udpxyServer != null && props.udpxyServer.indexOf(':') != -1) {
			StringTokenizer st = new StringTokenizer(props.udpxyServer, ":");
			if (st.hasMoreTokens())
				jtfUDPXYAddr.setText(st.nextToken());
			if (st.hasMoreTokens())
				jtfUDPXYPort.setText(st.nextToken());
			
			// -1 is outside the allowed range, so a port that fails to parse counts as invalid
			// below.
			int port = -1;
			try { port = Integer.parseInt(jtfUDPXYPort.getText()); } catch (NumberFormatException nfe) { }
			// Accepts the pair only if the host is non-empty and the port is from 1 to 65535. For
			// example "host:99999" clears both fields, because 99999 is greater than 65535.
			if ((jtfUDPXYAddr.getText().length() == 0) || (port < 1) || (port > 65535)) {
				jtfUDPXYAddr.setText(null);
				jtfUDPXYPort.setText(null);
			}
		}
		else {
			jtfUDPXYAddr.setText(null);
			jtfUDPXYPort.setText(null);
		}
		jcbStartupDownloadPlaylists.setSelected(props.startupDownloadPlaylists);
		jcbStartupDownloadEPG.setSelected(props.startupDownloadEPG);
		jcbStartupCheckChannelsSignal.setSelected(props.startupCheckChannelsSignal);
		// Index 0 is preset, so a startup mode that is null or not in STARTUP_MODES shows the
		// first item. A match replaces it with the matching position.
		jcbStartupMode.setSelectedIndex(0);
		for (int i = 0; i < Properties.STARTUP_MODES.length; i++) {
			if (Properties.STARTUP_MODES[i].equals(props.startupMode)) {
				jcbStartupMode.setSelectedIndex(i);
				break;
			}
		}
		jcbCheckOnlyUDPChannels.setSelected(props.checkOnlyUDPChannels);
		jtfNewChannelsGroupName.setText(props.newChannelsGroupName);
		// Each period uses -1 to mean unset, and the spinner then shows its own default. The value
		// is set before the checkbox, and the checkbox's listener then enables or disables the
		// spinner.
		if (props.autoDownloadPlaylistsPeriod == -1)
			jsAutoDownloadPlaylistsTimer.setValue(60);
		else
			jsAutoDownloadPlaylistsTimer.setValue(props.autoDownloadPlaylistsPeriod);
		jcbAutoDownloadPlaylistsTimer.setSelected(props.autoDownloadPlaylistsEnabled);
		if (props.autoDownloadEPGPeriod == -1)
			jsAutoDownloadEPGTimer.setValue(1440);
		else
			jsAutoDownloadEPGTimer.setValue(props.autoDownloadEPGPeriod);
		jcbAutoDownloadEPGTimer.setSelected(props.autoDownloadEPGEnabled);
		if (props.autoCheckChannelsSignalPeriod == -1)
			jsAutoCheckChannelsSignalTimer.setValue(60);
		else
			jsAutoCheckChannelsSignalTimer.setValue(props.autoCheckChannelsSignalPeriod);
		jcbAutoCheckChannelsSignalTimer.setSelected(props.autoCheckChannelsSignalEnabled);
		if (props.channelsWaitingTimeout == -1)
			jsChannelsWaitingTimeout.setValue(5);
		else
			jsChannelsWaitingTimeout.setValue(props.channelsWaitingTimeout);
		// Each weekday box is ticked exactly when isDownloadEPGonAllowed accepts that Calendar day
		// constant.
		if (props.isDownloadEPGonAllowed(Calendar.SUNDAY))
			jcbSun.setSelected(true);
		else
			jcbSun.setSelected(false);
		if (props.isDownloadEPGonAllowed(Calendar.MONDAY))
			jcbMon.setSelected(true);
		else
			jcbMon.setSelected(false);
		if (props.isDownloadEPGonAllowed(Calendar.TUESDAY))
			jcbTue.setSelected(true);
		else
			jcbTue.setSelected(false);
		if (props.isDownloadEPGonAllowed(Calendar.WEDNESDAY))
			jcbWed.setSelected(true);
		else
			jcbWed.setSelected(false);
		if (props.isDownloadEPGonAllowed(Calendar.THURSDAY))
			jcbThu.setSelected(true);
		else
			jcbThu.setSelected(false);
		if (props.isDownloadEPGonAllowed(Calendar.FRIDAY))
			jcbFri.setSelected(true);
		else
			jcbFri.setSelected(false);
		if (props.isDownloadEPGonAllowed(Calendar.SATURDAY))
			jcbSat.setSelected(true);
		else
			jcbSat.setSelected(false);
		if (props.checkingSignalTriesQnt == -1)
			jsCheckingSignalTriesQnt.setValue(1);
		else
			jsCheckingSignalTriesQnt.setValue(props.checkingSignalTriesQnt);
		jcbIPTVDataServerEnabled.setSelected(props.iptvDataServerEnabled);
		
		// Only a stored index below the number of detected screens is kept. For example, with 2
		// screens and a stored 3, 2 > 3 is false, so screen 0 is selected.
		if (jcbFullscreenDisplay.getItemCount() > props.fullscreenDisplay)
			jcbFullscreenDisplay.setSelectedIndex(props.fullscreenDisplay);
		else
			jcbFullscreenDisplay.setSelectedIndex(0);
		// Wrapped in a Float so the value matches the Float model that updateProperties casts
		// back.
		jsZoomSDMedia.setValue(new Float(props.zoomSDMedia));
		// Ticking fit-width here runs its listener, so the zoom spinner is disabled whenever
		// fit-width is loaded as on.
		jcbFitWidth.setSelected(props.fitWidth);
		jcbChangeRefreshRate.setSelected(props.changeRefreshRate);
		jtfMediaFilesDirectory.setText(props.mediaFilesDirectory);
		
		// The four lookups below share one pattern: a null value or one not found in the constant
		// array selects index 0, otherwise the matching position is selected.
		if (props.defaultDeintMode != null) {
			int num = 0;
			for (int i = 0; i < Properties.DEFAULT_DEINT_MODES.length; i++) {
				if (Properties.DEFAULT_DEINT_MODES[i].equals(props.defaultDeintMode)) {
					num = i;
					break;
				}
			}
			jcbDefaultDeintMode.setSelectedIndex(num);
		}
		else
			jcbDefaultDeintMode.setSelectedIndex(0);
		
		// Matches the stored render priority against RENDER_PRIORITIES. For example, a value at
		// position 1 selects the second item.
		if (props.renderPriority != null) {
			int num = 0;
			for (int i = 0; i < Properties.RENDER_PRIORITIES.length; i++) {
				if (Properties.RENDER_PRIORITIES[i].equals(props.renderPriority)) {
					num = i;
					break;
				}
			}
			jcbRenderPriority.setSelectedIndex(num);
		}
		else
			jcbRenderPriority.setSelectedIndex(0);
		
		// HW_ACCELERATION_MODES is matched the same way; if nothing matches, num stays 0.
		if (props.hwAccelerationMode != null) {
			int num = 0;
			for (int i = 0; i < Properties.HW_ACCELERATION_MODES.length; i++) {
				if (Properties.HW_ACCELERATION_MODES[i].equals(props.hwAccelerationMode)) {
					num = i;
					break;
				}
			}
			jcbHwAccelerationMode.setSelectedIndex(num);
		}
		else
			jcbHwAccelerationMode.setSelectedIndex(0);
		
		jcbHideChannelsList.setSelected(props.hideChannelsList);
		
		// FONT_SIZES is matched the same way, so an unknown size shows the first entry of the
		// list.
		if (props.fontSize != null) {
			int num = 0;
			for (int i = 0; i < Properties.FONT_SIZES.length; i++) {
				if (Properties.FONT_SIZES[i].equals(props.fontSize)) {
					num = i;
					break;
				}
			}
			jcbFontSize.setSelectedIndex(num);
		}
		else
			jcbFontSize.setSelectedIndex(0);
	}
	
	/**
	 * Returns the object from setProperties, changed by updateProperties only after a successful
	 * OK. It is null if setProperties was never called.
	 */
	public Properties getProperties() {
		return props;
	}
	
	/**
	 * Returns -1 after showing a message when the udpxy fields are inconsistent, and 0 after
	 * copying every widget into props. All checks come before any write, so a failed check leaves
	 * props unchanged.
	 */
	private int updateProperties() {
		// A non-empty port must parse and be from 1 to 65535. For example "abc" leaves port at -1
		// and "70000" is too large; both show the range message.
		if (jtfUDPXYPort.getText().length() > 0) {
			int port = -1;
			try { port = Integer.parseInt(jtfUDPXYPort.getText()); } catch (NumberFormatException nfe) { }
			if ((port < 1) || (port > 65535)) {
				JOptionPane.showMessageDialog(this, LanbeTo.getMessage("messageDialog.udpxyPortRanging"), LanbeTo.getMessage("messageDialog.info"), JOptionPane.INFORMATION_MESSAGE);
				return -1;
			}
		}
		
		// By this point any port text is a valid number. A port with no host is rejected; an empty
		// pair is allowed and saved as no udpxy server.
		if ((jtfUDPXYAddr.getText().length() == 0) && (jtfUDPXYPort.getText().length() > 0)) {
			JOptionPane.showMessageDialog(this, LanbeTo.getMessage("messageDialog.udpxyEnterAddress"), LanbeTo.getMessage("messageDialog.info"), JOptionPane.INFORMATION_MESSAGE);
			return -1;
		}
		
		// A host with an empty port is rejected. Together with the two checks above, the only
		// accepted cases are both fields empty or a host with a valid port.
		if ((jtfUDPXYAddr.getText().length() > 0) && (jtfUDPXYPort.getText().length() == 0)) {
			JOptionPane.showMessageDialog(this, LanbeTo.getMessage("messageDialog.udpxyEnterPort"), LanbeTo.getMessage("messageDialog.info"), JOptionPane.INFORMATION_MESSAGE);
			return -1;
		}
		
		// The selected item's text is stored, not its index, matching how setProperties selects
		// the language by value.
		props.guiLanguage = "" + jcbGUILang.getSelectedItem();
		props.xbmcPlaylistFile = jtfXBMCPlaylistFile.getText();
		props.logosDir = jtfLogosDir.getText();
		props.epgFile = jtfEPGFile.getText();
		// The checks above guarantee that both fields are filled or both are empty. For example
		// "host" and "4022" become "host:4022", and an empty pair becomes null.
		if ((jtfUDPXYAddr.getText().length() > 0) && (jtfUDPXYPort.getText().length() > 0))
			props.udpxyServer = jtfUDPXYAddr.getText()+":"+jtfUDPXYPort.getText();
		else
			props.udpxyServer = null;
		props.startupDownloadPlaylists = jcbStartupDownloadPlaylists.isSelected();
		props.startupDownloadEPG = jcbStartupDownloadEPG.isSelected();
		props.startupCheckChannelsSignal = jcbStartupCheckChannelsSignal.isSelected();
		// The selected position indexes STARTUP_MODES directly, so the combo and the array must
		// list the modes in the same order.
		props.startupMode = Properties.STARTUP_MODES[jcbStartupMode.getSelectedIndex()];
		props.checkOnlyUDPChannels = jcbCheckOnlyUDPChannels.isSelected();
		// An empty group name is stored as null rather than an empty string.
		if (jtfNewChannelsGroupName.getText() == null || jtfNewChannelsGroupName.getText().length() == 0)
			props.newChannelsGroupName = null;
		else
			props.newChannelsGroupName = jtfNewChannelsGroupName.getText();		
		props.autoDownloadPlaylistsEnabled = jcbAutoDownloadPlaylistsTimer.isSelected();
		// Spinner values are Integer objects here; turning them into text and parsing it gives the
		// int. A period is saved even when its timer is switched off.
		props.autoDownloadPlaylistsPeriod = Integer.parseInt(""+jsAutoDownloadPlaylistsTimer.getValue());
		props.autoDownloadEPGEnabled = jcbAutoDownloadEPGTimer.isSelected();
		props.autoDownloadEPGPeriod = Integer.parseInt(""+jsAutoDownloadEPGTimer.getValue());
		props.autoCheckChannelsSignalEnabled = jcbAutoCheckChannelsSignalTimer.isSelected();
		props.autoCheckChannelsSignalPeriod = Integer.parseInt(""+jsAutoCheckChannelsSignalTimer.getValue());
		props.channelsWaitingTimeout = Integer.parseInt(""+jsChannelsWaitingTimeout.getValue());
		
		// Builds a comma-separated list of the ticked days in Sunday-to-Saturday order, with a
		// comma only before days after the first. For example, Monday and Friday give "Mon,Fri".
		// No ticked day gives an empty string.
		String downloadEPGOnlyOn = "";
		if (jcbSun.isSelected())
			downloadEPGOnlyOn = "Sun";
		if (jcbMon.isSelected()) {
			if (downloadEPGOnlyOn.length() > 0)
				downloadEPGOnlyOn += ",Mon";
			else
				downloadEPGOnlyOn = "Mon";
		}
		if (jcbTue.isSelected()) {
			if (downloadEPGOnlyOn.length() > 0)
				downloadEPGOnlyOn += ",Tue";
			else
				downloadEPGOnlyOn = "Tue";
		}
		if (jcbWed.isSelected()) {
			if (downloadEPGOnlyOn.length() > 0)
				downloadEPGOnlyOn += ",Wed";
			else
				downloadEPGOnlyOn = "Wed";
		}
		if (jcbThu.isSelected()) {
			if (downloadEPGOnlyOn.length() > 0)
				downloadEPGOnlyOn += ",Thu";
			else
				downloadEPGOnlyOn = "Thu";
		}
		if (jcbFri.isSelected()) {
			if (downloadEPGOnlyOn.length() > 0)
				downloadEPGOnlyOn += ",Fri";
			else
				downloadEPGOnlyOn = "Fri";
		}
		if (jcbSat.isSelected()) {
			if (downloadEPGOnlyOn.length() > 0)
				downloadEPGOnlyOn += ",Sat";
			else
				downloadEPGOnlyOn = "Sat";
		}
		// Saved as text here, while setProperties reads the days back through
		// isDownloadEPGonAllowed.
		props.downloadEPGOnlyOn = downloadEPGOnlyOn;
		
		props.checkingSignalTriesQnt = Integer.parseInt(""+jsCheckingSignalTriesQnt.getValue());
		props.iptvDataServerEnabled = jcbIPTVDataServerEnabled.isSelected();
		
		// Saves the index into the order of detectDisplays, not the device ID string shown in the
		// combo.
		props.fullscreenDisplay = jcbFullscreenDisplay.getSelectedIndex();
		// The cast works because the spinner's model and setProperties only ever hold Float
		// values.
		props.zoomSDMedia = ((Float)jsZoomSDMedia.getValue()).floatValue();
		props.fitWidth = jcbFitWidth.isSelected();
		props.changeRefreshRate = jcbChangeRefreshRate.isSelected();
		props.mediaFilesDirectory = jtfMediaFilesDirectory.getText();
		// The next four settings save the constant at the selected position, the reverse of the
		// lookups in setProperties.
		props.defaultDeintMode = Properties.DEFAULT_DEINT_MODES[jcbDefaultDeintMode.getSelectedIndex()];
		props.renderPriority = Properties.RENDER_PRIORITIES[jcbRenderPriority.getSelectedIndex()];
		props.hwAccelerationMode = Properties.HW_ACCELERATION_MODES[jcbHwAccelerationMode.getSelectedIndex()];
		props.hideChannelsList = jcbHideChannelsList.isSelected();
		props.fontSize = Properties.FONT_SIZES[jcbFontSize.getSelectedIndex()];
		// Zero tells the OK handler that props now holds the edited values and the dialog can be
		// hidden.
		return 0;
	}
	
	/**
	 * Read-once flag: a true result is returned only to the first call after a reset, and later
	 * calls return false until the reset button is used again.
	 */
	public boolean isResettedToDefaults() {
		boolean tmpResettedToDefaults = resettedToDefaults;
		resettedToDefaults = false;
		return tmpResettedToDefaults;
	}
	
	/**
	 * Deletes files recursively, descending into every subdirectory. Subdirectories themselves are
	 * not deleted, only emptied, and any file named LanbeTo.lock is left in place at any depth.
	 */
	private void purgeDirectory(File dir) {
		// Each entry is handled once. Directories are handled by the recursive call, so the delete
		// branch only ever sees files.
		for (File file: dir.listFiles()) {
			if (file.isDirectory())
				purgeDirectory(file);
			else if (!file.getName().equals("LanbeTo.lock"))	// the running instance's lock stays
				file.delete();
		}
	}
}
