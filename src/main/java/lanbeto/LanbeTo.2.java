package lanbeto;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.ResourceBundle;

import javax.imageio.ImageIO;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.WindowConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

import player.Display;

import xmltv.EPGChannelInfo;
import xmltv.EPGTimeline;

/**
 * Main application window. It has a settings mode (guiMode 1), holding the playlist, EPG, channel
 * and logo tables, and a display mode (guiMode 2). initialize() needs messages, settings and props
 * to be set before it runs, because it dereferences all three.
 */
public class LanbeTo {

    /** Default logos directory (used when no logos directory is set in properties) */
    public static String defaultLogosDir = null;
    /** Main window */
    public JFrame jfMainWin;
    /** Search result table */
    public JTable jtResultTable;

    private JTable jtLogos;

    private Logo logo;

    /** Result table channels copy */
    ArrayList<ChannelInfo> alXBMCChannels = new ArrayList<ChannelInfo>();

    /** Result table channels corresponded to result table rows*/
    public ArrayList<ChannelInfo> alResultChannels = new ArrayList<ChannelInfo>();

    /** Table of EPG channels */
    JTable jtEPG;

    /** List of EPG channels from all sources */
    ArrayList<EPGChannelInfo> alEPGChannelInfo = null;

    private JLabel jlChannels;

    /** Channel group titles */
    HashSet<String> hsGroupTitles = new HashSet<>();
    
    /** Table of iptv providers URLs */
    JTable jtProvidersURLs;

    /**List of providers URL in table*/
    ArrayList<ProviderData> alProviders = new ArrayList<ProviderData>();

    /**List of EPG providers (URLs) */
    ArrayList<EPGURLData> alEPGURLs = new ArrayList<EPGURLData>();

    /** Table of EPG providers (URLs) */
    JTable jtEPGURLs;

    /** Perfect player properties */
    public Properties props = new Properties();

    /** Properties dialog */
    private PropertiesDialog propertiesDialog = null;

    /** Download playlists button */
    JButton jbDownloadPlaylists;

    /** Download epgs button */
    JButton jbDownloadEPGs;

    /** Display element */
    Display display;

    /** True if modal dialog is showing */
    public boolean modalDialogShowing = false;

    /** Status line at the bottom of the main window */
    public StatusLine statusLine;

    private JLabel jlEpgUrl;

    /** EPG timeline */
    EPGTimeline epgTimeline;

    /**
     * Repeating Swing timer built in initialize(). Its ticks run on the event dispatch thread and
     * call timerAction().
     */
    private Timer timer = null;
    private JPanel jpSettingsMode;

    /** GUI mode (1 = settings, 2 = display)*/
    private int guiMode = 1;

    private JPanel jpURLs;
    private JButton jbProperties;
    private JScrollPane jspResultTable;
    private JScrollPane jspEPG;
    private JScrollPane jspLogos;
    private JLabel jlEpg;
    private JLabel jlLogos;
    private JPanel jpEPGControls;
    private JPanel jpResultTableControls;
    private JPanel jpLogosControl;
    private JPanel jpDisplayAndLogo;
    private JPanel jpTop;

    /** Application settings */
    private Settings settings = null;

    /** Startup volume */
    float startupVolume = 1f;

    /** Startup mute true/false */
    boolean startupMute = false;

    /** Resource bundle with names of labels, buttons and messages */
    private static ResourceBundle messages = null;

    /** Path to video file to play (null if not set)*/
    private static String startupVideoFilename = null;

    /** IPTV data server */
    public static IPTVDataServer iptvDataServer = null;

    /**
     * The remove and move buttons for both URL tables start disabled. Only the selection listeners
     * of those tables enable them.
     */
    private JButton jbRemoveEPG;

    private JButton jbRemovePlaylist;

    private JButton jbMoveEpgDown;

    private JButton jbMoveEpgUp;

    private JButton jbMovePlaylistDown;

    private JButton jbMovePlaylistUp;

    private JCheckBox jcbAutoUpdateEPG;

    /**
     * Initialize the application window
     */
    private void initialize() {
        jfMainWin = new JFrame();
        // The window is built with DO_NOTHING_ON_CLOSE, so this listener is the only place where
        // closing is handled.
        jfMainWin.addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosing(WindowEvent arg0) {
                // Closing goes through makeActionIfNotBusy(100) and not through the frame. The
                // frame therefore stays open until that action closes it.
                makeActionIfNotBusy(100);
            }

            @Override
            public void windowIconified(WindowEvent e) {
                iconifyToTrayWindow();
            }
        });
        jfMainWin.setTitle("Perfect Player 1.1.4");
        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
        // The size depends on the screen. Example: on a 1920x1080 screen the window is 1100x750;
        // on a 1280x800 screen it is 1100x700.
        jfMainWin.setSize(dim.width < 1200 ? 1024 : 1100, dim.height < 1000 ? 700 : 750);
        // Centres the window. Example: a 1100x750 window on 1920x1080 is placed at (960-550,
        // 540-375) = (410, 165).
        jfMainWin.setLocation(dim.width / 2 - jfMainWin.getSize().width / 2, dim.height / 2 - jfMainWin.getSize().height / 2);
        jfMainWin.setMinimumSize(new Dimension(1024, 600));
        // Without this, Swing would hide the frame before windowClosing could decide what to do.
        jfMainWin.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

        jpSettingsMode = new JPanel();
        jfMainWin.getContentPane().add(jpSettingsMode, BorderLayout.CENTER);
        GridBagLayout gbl_jpSettingsMode = new GridBagLayout();
        gbl_jpSettingsMode.columnWidths = new int[] {0, 0, 0, 0, 0, 0, 0};
        gbl_jpSettingsMode.rowHeights = new int[] {0, 0, 0, 0, 0, 0};
        // Column 3 gets three times the spare width of columns 0 and 4. Columns with weight 0 keep
        // their preferred width.
        gbl_jpSettingsMode.columnWeights = new double[] {1.0, 0.0, 0.0, 3.0, 1.0, 0.0, 0.0};
        // The trailing Double.MIN_VALUE is a weight for a row past the last used one (gridy 4). It
        // takes practically no space.
        gbl_jpSettingsMode.rowWeights = new double[] {1.0, 1.0, 0.0, 1.0, 0.0, Double.MIN_VALUE};
        jpSettingsMode.setLayout(gbl_jpSettingsMode);

        jpTop = new JPanel();
        GridBagConstraints gbc_jpTop = new GridBagConstraints();
        gbc_jpTop.gridwidth = 7;
        gbc_jpTop.fill = GridBagConstraints.BOTH;
        gbc_jpTop.gridx = 0;
        gbc_jpTop.gridy = 0;
        jpSettingsMode.add(jpTop, gbc_jpTop);
        jpTop.setLayout(new BorderLayout(0, 0));

        jpURLs = new JPanel();
        jpTop.add(jpURLs, BorderLayout.CENTER);
        GridBagLayout gbl_jpURLs = new GridBagLayout();
        gbl_jpURLs.columnWidths = new int[] {0, 0, 0};
        gbl_jpURLs.rowHeights = new int[] {0, 0, 0, 0, 0};
        gbl_jpURLs.columnWeights = new double[] {0.0, 1.0, Double.MIN_VALUE};
        gbl_jpURLs.rowWeights = new double[] {0.0, 1.0, 0.0, 1.0, Double.MIN_VALUE};
        jpURLs.setLayout(gbl_jpURLs);

        JLabel lblProvidersPlaylist = new JLabel(messages.getString("label.provPlaylistURLs"));
        GridBagConstraints gbc_lblProvidersPlaylist = new GridBagConstraints();
        gbc_lblProvidersPlaylist.anchor = GridBagConstraints.SOUTHWEST;
        gbc_lblProvidersPlaylist.insets = new Insets(0, 5, 1, 5);
        gbc_lblProvidersPlaylist.gridx = 0;
        gbc_lblProvidersPlaylist.gridy = 0;
        jpURLs.add(lblProvidersPlaylist, gbc_lblProvidersPlaylist);

        JScrollPane jspProvidersURLs = new JScrollPane();
        GridBagConstraints gbc_jspProvidersURLs = new GridBagConstraints();
        gbc_jspProvidersURLs.insets = new Insets(0, 0, 5, 0);
        gbc_jspProvidersURLs.fill = GridBagConstraints.BOTH;
        gbc_jspProvidersURLs.gridwidth = 2;
        gbc_jspProvidersURLs.gridx = 0;
        gbc_jspProvidersURLs.gridy = 1;
        jpURLs.add(jspProvidersURLs, gbc_jspProvidersURLs);

        jtProvidersURLs = new JTable() {
            public Component prepareRenderer(TableCellRenderer renderer, int row, int col) {
                Component comp = super.prepareRenderer(renderer, row, col);
                // Column 6 is the row's enabled checkbox. When it is unchecked, every other cell
                // in the row is drawn disabled. The cast to Boolean unboxes the value, so column 6
                // must never hold null.
                if (col != 6 && !(Boolean) jtProvidersURLs.getValueAt(row, 6)) {
                    comp.setEnabled(false);
                }
                else if (col == 4 && !(Boolean) jtProvidersURLs.getValueAt(row, 3)) {
                    // Column 4 is greyed unless the Boolean in column 3 is checked, which matches
                    // isCellEditable below.
                    comp.setEnabled(false);
                }
                else {
                    comp.setEnabled(true);
                }

                if (comp instanceof JLabel) {
                    // Columns 2 and 5 are centred and all other label-rendered columns are left
                    // aligned. This is reset on every call because renderer components are shared
                    // between cells.
                    if (col != 2 && col != 5)
                        ((JLabel) comp).setHorizontalAlignment(SwingConstants.LEFT);
                    else
                        ((JLabel) comp).setHorizontalAlignment(SwingConstants.CENTER);
                }
                return comp;
            }

        };
        jtProvidersURLs.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        jtProvidersURLs.setModel(new DefaultTableModel(new Object[][] {},
                new String[] {messages.getString("table.providersURLs.name"), messages.getString("table.providersURLs.url"),
                        messages.getString("table.providersURLs.encoding"),
                        messages.getString("table.providersURLs.xspf"), messages.getString("table.providersURLs.epgName"),
                        messages.getString("table.providersURLs.status"),
                        "\u221A"}) {

            // Columns 3 and 6 are typed Boolean, so JTable renders and edits them as checkboxes.
            // Index i here must match header i above.
            Class[] columnTypes = new Class[] {String.class, String.class, String.class, Boolean.class,
                    String.class, String.class,
                    Boolean.class};

            @Override
            public Class getColumnClass(int columnIndex) {
                return columnTypes[columnIndex];
            }

            boolean[] columnEditables = new boolean[] {true, true, true, true, true, false, true};

            @Override
            public boolean isCellEditable(int row, int column) {
                // A disabled row allows only its enabled checkbox to be toggled, so the row can be
                // switched back on.
                if (column != 6 && !(Boolean) getValueAt(row, 6))
                    return false;
                // Column 4 can be edited only while column 3 of the same row is checked.
                if (column == 4)
                    return (boolean) getValueAt(row, 3);
                // Column 5 (status) is never editable by the user.
                return columnEditables[column];
            }
        });

        // Column reordering is off because the renderer, editor rules and listeners address
        // columns by fixed model index.
        jtProvidersURLs.getTableHeader().setReorderingAllowed(false);
        jtProvidersURLs.getColumnModel().getColumn(0).setMinWidth(40);
        jtProvidersURLs.getColumnModel().getColumn(0).setMaxWidth(160);
        jtProvidersURLs.getColumnModel().getColumn(0).setPreferredWidth(100);
        jtProvidersURLs.getColumnModel().getColumn(1).setPreferredWidth(270);
        jtProvidersURLs.getColumnModel().getColumn(2).setResizable(false);
        jtProvidersURLs.getColumnModel().getColumn(2).setPreferredWidth(60);
        jtProvidersURLs.getColumnModel().getColumn(2).setMinWidth(60);
        jtProvidersURLs.getColumnModel().getColumn(2).setMaxWidth(60);
        jtProvidersURLs.getColumnModel().getColumn(3).setResizable(false);
        jtProvidersURLs.getColumnModel().getColumn(3).setPreferredWidth(40);
        jtProvidersURLs.getColumnModel().getColumn(3).setMinWidth(40);
        jtProvidersURLs.getColumnModel().getColumn(3).setMaxWidth(40);
        jtProvidersURLs.getColumnModel().getColumn(4).setMinWidth(40);
        jtProvidersURLs.getColumnModel().getColumn(4).setMaxWidth(160);
        jtProvidersURLs.getColumnModel().getColumn(4).setPreferredWidth(70);
        jtProvidersURLs.getColumnModel().getColumn(5).setResizable(false);
        jtProvidersURLs.getColumnModel().getColumn(5).setPreferredWidth(60);
        jtProvidersURLs.getColumnModel().getColumn(5).setMinWidth(60);
        jtProvidersURLs.getColumnModel().getColumn(5).setMaxWidth(60);
        jtProvidersURLs.getColumnModel().getColumn(6).setResizable(false);
        jtProvidersURLs.getColumnModel().getColumn(6).setPreferredWidth(20);
        jtProvidersURLs.getColumnModel().getColumn(6).setMinWidth(20);
        jtProvidersURLs.getColumnModel().getColumn(6).setMaxWidth(20);
        jspProvidersURLs.setViewportView(jtProvidersURLs);

        // This is the shared default String editor, so the listener fires after an edit in any
        // String column, not only the name column. Only column 0 is validated.
        jtProvidersURLs.getDefaultEditor(String.class).addCellEditorListener(new CellEditorListener() {

            @Override
            public void editingStopped(ChangeEvent arg0) {
                // The edited row is taken as the selected row. alProviders index i must match
                // table row i, otherwise the wrong previous name is restored.
                int selRow = jtProvidersURLs.getSelectedRow();
                if (selRow != -1) {
                    String name = String.valueOf(jtProvidersURLs.getValueAt(selRow, 0));
                    String prevName = alProviders.get(selRow).name;
                    // An empty name is rolled back to the previous value and nothing is saved.
                    if (name.length() == 0) {
                        JOptionPane.showMessageDialog(jfMainWin,
                                messages.getString("messageDialog.provNameCantBeEmpty"),
                                messages.getString("messageDialog.info"), JOptionPane.INFORMATION_MESSAGE);
                        jtProvidersURLs.setValueAt(prevName, selRow, 0);

                        return;
                    }
                    // Names must be unique ignoring case. Example: "Home" and "HOME" clash. The
                    // row being edited is skipped so it does not clash with itself.
                    for (int i = 0; i < alProviders.size(); i++) {
                        if (i != selRow && alProviders.get(i).name.equalsIgnoreCase(name)) {
                            JOptionPane.showMessageDialog(jfMainWin,
                                    messages.getString("messageDialog.provNameMustBeUnique"),
                                    messages.getString("messageDialog.info"), JOptionPane.INFORMATION_MESSAGE);
                            // The return skips the save below, so a rejected edit never reaches
                            // the stored settings.
                            jtProvidersURLs.setValueAt(prevName, selRow, 0);

                            return;
                        }
                    }

                }

                // The edit is saved first and then settings are loaded back before the reload. The
                // lists and tables are then rebuilt from what was just stored. If no row is
                // selected, this save still happens without validation.
                settings.saveSettings("provider data changed");
                settings.loadSettings(false, "provider data changed");
                reloadAllData();

                statusLine.setText(messages.getString("messageStatus.propsSaved"), false);
            }

            @Override
            public void editingCanceled(ChangeEvent arg0) {
            }
        });

        // Checkbox edits (xspf and enabled) need no validation, so they are saved and reloaded
        // directly.
        jtProvidersURLs.getDefaultEditor(Boolean.class).addCellEditorListener(new CellEditorListener() {

            @Override
            public void editingStopped(ChangeEvent arg0) {
                settings.saveSettings("provider data changed");
                settings.loadSettings(false, "provider data changed");
                reloadAllData();

                statusLine.setText(messages.getString("messageStatus.propsSaved"), false);
            }

            @Override
            public void editingCanceled(ChangeEvent arg0) {
            }
        });

        jtProvidersURLs.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            @Override
            public void valueChanged(ListSelectionEvent arg0) {
                int selRow = jtProvidersURLs.getSelectedRow();
                // With no selection, remove and both move buttons are disabled.
                if (selRow == -1) {
                    jbRemovePlaylist.setEnabled(false);
                    jbMovePlaylistUp.setEnabled(false);
                    jbMovePlaylistDown.setEnabled(false);
                }
                else {
                    jbRemovePlaylist.setEnabled(true);
                    // Up needs a row above the selection and down needs a row below it. A single
                    // row therefore enables remove only.
                    jbMovePlaylistUp.setEnabled(jtProvidersURLs.getRowCount() > 1 && selRow != 0);
                    jbMovePlaylistDown.setEnabled(jtProvidersURLs.getRowCount() > 1 && selRow != jtProvidersURLs.getRowCount() - 1);
                }
            }

        });

        jlEpgUrl = new JLabel(messages.getString("label.epgURLs"));
        GridBagConstraints gbc_jlEpgUrl = new GridBagConstraints();
        gbc_jlEpgUrl.anchor = GridBagConstraints.SOUTHWEST;
        gbc_jlEpgUrl.insets = new Insets(0, 5, 1, 5);
        gbc_jlEpgUrl.gridx = 0;
        gbc_jlEpgUrl.gridy = 2;
        jpURLs.add(jlEpgUrl, gbc_jlEpgUrl);

        JPanel jpEPGURLControls = new JPanel();
        GridBagConstraints gbc_jpEPGURLControls = new GridBagConstraints();
        gbc_jpEPGURLControls.anchor = GridBagConstraints.EAST;
        gbc_jpEPGURLControls.insets = new Insets(0, 0, 1, 0);
        gbc_jpEPGURLControls.gridx = 1;
        gbc_jpEPGURLControls.gridy = 2;
        jpURLs.add(jpEPGURLControls, gbc_jpEPGURLControls);
        jpEPGURLControls.setLayout(new BoxLayout(jpEPGURLControls, BoxLayout.X_AXIS));

        JButton jbAddEPG = new JButton();
        jbAddEPG.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent arg0) {
                // The flag stays true for the whole time the add dialog is open, and is reset only
                // after addNewEPGURL returns.
                modalDialogShowing = true;
                addNewEPGURL();
                modalDialogShowing = false;
            }
        });

        jbMoveEpgUp = new JButton();
        jbMoveEpgUp.setEnabled(false);
        jbMoveEpgUp.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent arg0) {
                moveSelectedEpgUrlUp();
            }
        });
        jbMoveEpgUp.setToolTipText(messages.getString("button.tooltip.moveSelectedEpgUp"));
        jbMoveEpgUp.setIcon(new ImageIcon(LanbeTo.class.getResource("/images/blueUpArrow.png")));
        jbMoveEpgUp.setPreferredSize(new Dimension(22, 22));
        jbMoveEpgUp.setMinimumSize(new Dimension(22, 22));
        jbMoveEpgUp.setMaximumSize(new Dimension(22, 22));
        jbMoveEpgUp.setMargin(new Insets(0, 0, 0, 0));
        jpEPGURLControls.add(jbMoveEpgUp);

        jbMoveEpgDown = new JButton();
        jbMoveEpgDown.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent arg0) {
                moveSelectedEpgUrlDown();
            }
        });
        jbMoveEpgDown.setEnabled(false);
        jbMoveEpgDown.setToolTipText(messages.getString("button.tooltip.moveSelectedEpgDown"));
        jbMoveEpgDown.setIcon(new ImageIcon(LanbeTo.class.getResource("/images/blueDownArrow.png")));
        jbMoveEpgDown.setPreferredSize(new Dimension(22, 22));
        jbMoveEpgDown.setMinimumSize(new Dimension(22, 22));
        jbMoveEpgDown.setMaximumSize(new Dimension(22, 22));
        jbMoveEpgDown.setMargin(new Insets(0, 0, 0, 0));
        jpEPGURLControls.add(jbMoveEpgDown);

        // The strut is created 20 wide, but min and preferred are set to 10. The gap therefore
        // lays out at 10 px.
        Component horizontalStrut_3 = Box.createHorizontalStrut(20);
        horizontalStrut_3.setPreferredSize(new Dimension(10, 0));
        horizontalStrut_3.setMinimumSize(new Dimension(10, 0));
        jpEPGURLControls.add(horizontalStrut_3);
        jbAddEPG.setIcon(new ImageIcon(LanbeTo.class.getResource("/images/bluePlus.png")));
        jbAddEPG.setToolTipText(messages.getString("button.tooltip.addNewEPG"));
        jbAddEPG.setPreferredSize(new Dimension(22, 22));
        jbAddEPG.setMinimumSize(new Dimension(22, 22));
        jbAddEPG.setMaximumSize(new Dimension(22, 22));
        jbAddEPG.setMargin(new Insets(0, 0, 0, 0));
        jpEPGURLControls.add(jbAddEPG);

        jbRemoveEPG = new JButton();
        jbRemoveEPG.setEnabled(false);
        jbRemoveEPG.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent arg0) {
                removeEPGURL();
            }
        });
        jbRemoveEPG.setIcon(new ImageIcon(LanbeTo.class.getResource("/images/blueMinus.png")));
        jbRemoveEPG.setToolTipText(messages.getString("button.tooltip.removeEPG"));
        jbRemoveEPG.setPreferredSize(new Dimension(22, 22));
        jbRemoveEPG.setMinimumSize(new Dimension(22, 22));
        jbRemoveEPG.setMaximumSize(new Dimension(22, 22));
        jbRemoveEPG.setMargin(new Insets(0, 0, 0, 0));
        jpEPGURLControls.add(jbRemoveEPG);

        Component horizontalStrut_1 = Box.createHorizontalStrut(20);
        horizontalStrut_1.setPreferredSize(new Dimension(10, 0));
        horizontalStrut_1.setMinimumSize(new Dimension(10, 0));
        jpEPGURLControls.add(horizontalStrut_1);

        jbDownloadEPGs = new JButton();
        jpEPGURLControls.add(jbDownloadEPGs);
        jbDownloadEPGs.setIcon(new ImageIcon(LanbeTo.class.getResource("/images/download.png")));
        jbDownloadEPGs.setMinimumSize(new Dimension(22, 22));
        jbDownloadEPGs.setMaximumSize(new Dimension(22, 22));
        jbDownloadEPGs.setPreferredSize(new Dimension(22, 22));
        jbDownloadEPGs.setToolTipText(messages.getString("button.tooltip.downloadEPGs"));
        jbDownloadEPGs.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent arg0) {
                downloadEPG(true, true);
            }
        });
        jbDownloadEPGs.setMargin(new Insets(0, 0, 0, 0));

        JScrollPane jspEPGURLs = new JScrollPane();
        GridBagConstraints gbc_jspEPGURLs = new GridBagConstraints();
        gbc_jspEPGURLs.fill = GridBagConstraints.BOTH;
        gbc_jspEPGURLs.gridwidth = 2;
        gbc_jspEPGURLs.gridx = 0;
        gbc_jspEPGURLs.gridy = 3;
        jpURLs.add(jspEPGURLs, gbc_jspEPGURLs);

        jtEPGURLs = new JTable() {
            public Component prepareRenderer(TableCellRenderer renderer, int row, int col) {
                Component comp = super.prepareRenderer(renderer, row, col);
                // Same enabling rule as the provider table, except that columns 3 and 4 (the
                // encodings) depend on the checkbox in column 2.
                if (col != 6 && !(Boolean) jtEPGURLs.getValueAt(row, 6)) {
                    comp.setEnabled(false);
                }
                else if ((col == 3 || col == 4) && !(Boolean) jtEPGURLs.getValueAt(row, 2)) {
                    comp.setEnabled(false);
                }
                else {
                    comp.setEnabled(true);
                }

                if (comp instanceof JLabel) {
                    // Columns 3, 4 and 5 are centred. Each call resets the alignment because
                    // renderer components are reused.
                    if (col == 3 || col == 4 || col == 5)
                        ((JLabel) comp).setHorizontalAlignment(SwingConstants.CENTER);
                    else
                        ((JLabel) comp).setHorizontalAlignment(SwingConstants.LEFT);
                }
                return comp;
            }
        };
        jtEPGURLs.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        jtEPGURLs.setModel(new DefaultTableModel(new Object[][] {},
                new String[] {messages.getString("table.epgURLs.name"), messages.getString("table.epgURLs.url"),
                        messages.getString("table.epgURLs.jtv"),
                        messages.getString("table.epgURLs.fileEncoding"), messages.getString("table.epgURLs.dataEncoding"), messages.getString("table.epgURLs.status"),
                        "\u221A"}) {

            Class[] columnTypes = new Class[] {String.class, String.class, Boolean.class, String.class, String.class,
                    String.class,
                    Boolean.class};

            @Override
            public Class getColumnClass(int columnIndex) {
                return columnTypes[columnIndex];
            }

            boolean[] columnEditables = new boolean[] {true, true, true, true, true, false, true};

            @Override
            public boolean isCellEditable(int row, int column) {
                // A disabled row accepts edits only in column 6, so it can be re-enabled.
                if (column != 6 && !(Boolean) getValueAt(row, 6))
                    return false;

                // The encoding columns can be edited only while the column 2 checkbox of the same
                // row is checked.
                if (column == 3 || column == 4)
                    return (boolean) getValueAt(row, 2);

                return columnEditables[column];
            }
        });
        jtEPGURLs.getTableHeader().setReorderingAllowed(false);
        jtEPGURLs.getColumnModel().getColumn(0).setMinWidth(40);
        jtEPGURLs.getColumnModel().getColumn(0).setMaxWidth(160);
        jtEPGURLs.getColumnModel().getColumn(0).setPreferredWidth(70);
        jtEPGURLs.getColumnModel().getColumn(1).setPreferredWidth(250);
        jtEPGURLs.getColumnModel().getColumn(2).setResizable(false);
        jtEPGURLs.getColumnModel().getColumn(2).setPreferredWidth(30);
        jtEPGURLs.getColumnModel().getColumn(2).setMinWidth(30);
        jtEPGURLs.getColumnModel().getColumn(2).setMaxWidth(30);
        jtEPGURLs.getColumnModel().getColumn(3).setResizable(false);
        jtEPGURLs.getColumnModel().getColumn(3).setPreferredWidth(60);
        jtEPGURLs.getColumnModel().getColumn(3).setMinWidth(60);
        jtEPGURLs.getColumnModel().getColumn(3).setMaxWidth(60);
        jtEPGURLs.getColumnModel().getColumn(4).setResizable(false);
        jtEPGURLs.getColumnModel().getColumn(4).setPreferredWidth(60);
        jtEPGURLs.getColumnModel().getColumn(4).setMinWidth(60);
        jtEPGURLs.getColumnModel().getColumn(4).setMaxWidth(60);
        jtEPGURLs.getColumnModel().getColumn(5).setResizable(false);
        jtEPGURLs.getColumnModel().getColumn(5).setPreferredWidth(60);
        jtEPGURLs.getColumnModel().getColumn(5).setMinWidth(60);
        jtEPGURLs.getColumnModel().getColumn(5).setMaxWidth(60);
        jtEPGURLs.getColumnModel().getColumn(6).setResizable(false);
        jtEPGURLs.getColumnModel().getColumn(6).setPreferredWidth(20);
        jtEPGURLs.getColumnModel().getColumn(6).setMinWidth(20);
        jtEPGURLs.getColumnModel().getColumn(6).setMaxWidth(20);
        jspEPGURLs.setViewportView(jtEPGURLs);
        // This is the shared String editor, so edits in any String column of the EPG table end
        // here. Only the short name in column 0 is checked.
        jtEPGURLs.getDefaultEditor(String.class).addCellEditorListener(new CellEditorListener() {

            @Override
            public void editingCanceled(ChangeEvent arg0) {
            }

            @Override
            public void editingStopped(ChangeEvent arg0) {
                // alEPGURLs index i must correspond to EPG URL table row i, because the previous
                // short name is read by selected row.
                int selRow = jtEPGURLs.getSelectedRow();
                if (selRow != -1) {
                    String shortName = String.valueOf(jtEPGURLs.getValueAt(selRow, 0));
                    String prevShortName = alEPGURLs.get(selRow).shortName;
                    // An empty short name is put back to its previous value and not saved.
                    if (shortName.length() == 0) {
                        JOptionPane.showMessageDialog(jfMainWin,
                                messages.getString("messageDialog.epgNameCantBeEmpty"),
                                messages.getString("messageDialog.info"), JOptionPane.INFORMATION_MESSAGE);
                        jtEPGURLs.setValueAt(prevShortName, selRow, 0);

                        return;
                    }
                    // Short names must be unique ignoring case. The edited row itself is excluded
                    // from the comparison.
                    for (int i = 0; i < alEPGURLs.size(); i++) {
                        if (i != selRow && alEPGURLs.get(i).shortName.equalsIgnoreCase(shortName)) {
                            JOptionPane.showMessageDialog(jfMainWin,
                                    messages.getString("messageDialog.epgNameMustBeUnique"),
                                    messages.getString("messageDialog.info"), JOptionPane.INFORMATION_MESSAGE);
                            jtEPGURLs.setValueAt(prevShortName, selRow, 0);

                            return;
                        }
                    }
                }
                // Save, then load, then reload all data, as for provider edits. This also runs
                // when no row is selected.
                settings.saveSettings("EPG provider data changed");
                settings.loadSettings(false, "EPG provider data changed");
                reloadAllData();
                statusLine.setText(messages.getString("messageStatus.propsSaved"), false);
            }
        });

        // Boolean columns of the EPG table (JTV and enabled) are saved without any validation.
        jtEPGURLs.getDefaultEditor(Boolean.class).addCellEditorListener(new CellEditorListener() {

            @Override
            public void editingStopped(ChangeEvent e) {
                settings.saveSettings("EPG provider data changed");
                settings.loadSettings(false, "EPG provider data changed");
                reloadAllData();
                statusLine.setText(messages.getString("messageStatus.propsSaved"), false);
            }

            @Override
            public void editingCanceled(ChangeEvent e) {
            }
        });

        jtEPGURLs.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            @Override
            public void valueChanged(ListSelectionEvent arg0) {
                int selRow = jtEPGURLs.getSelectedRow();
                if (selRow == -1) {
                    jbRemoveEPG.setEnabled(false);
                    jbMoveEpgUp.setEnabled(false);
                    jbMoveEpgDown.setEnabled(false);
                }
                else {
                    jbRemoveEPG.setEnabled(true);
                    // Up is enabled only when the selection is not the first row, and down only
                    // when it is not the last.
                    jbMoveEpgUp.setEnabled(jtEPGURLs.getRowCount() > 1 && selRow != 0);
                    jbMoveEpgDown.setEnabled(jtEPGURLs.getRowCount() > 1 && selRow != jtEPGURLs.getRowCount() - 1);
                }
            }

        });

        // The playlist buttons sit in row 0, column 1, to the right of the playlist label. The EPG
        // buttons sit in row 2 below them.
        JPanel jpProvPlaylistControls = new JPanel();
        GridBagConstraints gbc_jpProvPlaylistControls = new GridBagConstraints();
        gbc_jpProvPlaylistControls.insets = new Insets(0, 0, 1, 0);
        gbc_jpProvPlaylistControls.anchor = GridBagConstraints.EAST;
        gbc_jpProvPlaylistControls.gridx = 1;
        gbc_jpProvPlaylistControls.gridy = 0;
        jpURLs.add(jpProvPlaylistControls, gbc_jpProvPlaylistControls);
        jpProvPlaylistControls.setLayout(new BoxLayout(jpProvPlaylistControls, BoxLayout.X_AXIS));

        JButton jbAddPlaylist = new JButton();
        jbAddPlaylist.setMinimumSize(new Dimension(22, 22));
        jbAddPlaylist.setMaximumSize(new Dimension(22, 22));
        jbAddPlaylist.setPreferredSize(new Dimension(22, 22));
        jbAddPlaylist.setToolTipText(messages.getString("button.tooltip.addNewPlaylist"));
        jbAddPlaylist.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent arg0) {
                modalDialogShowing = true;
                addNewProviderURL();
                modalDialogShowing = false;
            }
        });

        jbMovePlaylistUp = new JButton();
        jbMovePlaylistUp.setIcon(new ImageIcon(LanbeTo.class.getResource("/images/blueUpArrow.png")));
        jbMovePlaylistUp.setToolTipText(messages.getString("button.tooltip.moveSelectedPlaylistUp"));
        jbMovePlaylistUp.setPreferredSize(new Dimension(22, 22));
        jbMovePlaylistUp.setMinimumSize(new Dimension(22, 22));
        jbMovePlaylistUp.setMaximumSize(new Dimension(22, 22));
        jbMovePlaylistUp.setMargin(new Insets(0, 0, 0, 0));
        jbMovePlaylistUp.setEnabled(false);
        jbMovePlaylistUp.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent arg0) {
                moveSelectedPlaylistUp();
            }
        });
        jpProvPlaylistControls.add(jbMovePlaylistUp);

        jbMovePlaylistDown = new JButton();
        jbMovePlaylistDown.setIcon(new ImageIcon(LanbeTo.class.getResource("/images/blueDownArrow.png")));
        jbMovePlaylistDown.setToolTipText(messages.getString("button.tooltip.moveSelectedPlaylistDown"));
        jbMovePlaylistDown.setPreferredSize(new Dimension(22, 22));
        jbMovePlaylistDown.setMinimumSize(new Dimension(22, 22));
        jbMovePlaylistDown.setMaximumSize(new Dimension(22, 22));
        jbMovePlaylistDown.setMargin(new Insets(0, 0, 0, 0));
        jbMovePlaylistDown.setEnabled(false);
        jbMovePlaylistDown.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent arg0) {
                moveSelectedPlaylistDown();
            }
        });
        jpProvPlaylistControls.add(jbMovePlaylistDown);

        Component horizontalStrut_4 = Box.createHorizontalStrut(20);
        horizontalStrut_4.setPreferredSize(new Dimension(10, 0));
        horizontalStrut_4.setMinimumSize(new Dimension(10, 0));
        jpProvPlaylistControls.add(horizontalStrut_4);
        jbAddPlaylist.setIcon(new ImageIcon(LanbeTo.class.getResource("/images/bluePlus.png")));
        jbAddPlaylist.setMargin(new Insets(0, 0, 0, 0));
        jpProvPlaylistControls.add(jbAddPlaylist);

        jbRemovePlaylist = new JButton();
        jbRemovePlaylist.setEnabled(false);
        jbRemovePlaylist.setPreferredSize(new Dimension(22, 22));
        jbRemovePlaylist.setMinimumSize(new Dimension(22, 22));
        jbRemovePlaylist.setMaximumSize(new Dimension(22, 22));
        jbRemovePlaylist.setToolTipText(messages.getString("button.tooltip.removePlaylist"));
        jbRemovePlaylist.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                removeProviderURL();
            }
        });
        jbRemovePlaylist.setIcon(new ImageIcon(LanbeTo.class.getResource("/images/blueMinus.png")));
        jbRemovePlaylist.setMargin(new Insets(0, 0, 0, 0));
        jpProvPlaylistControls.add(jbRemovePlaylist);

        Component horizontalStrut_2 = Box.createHorizontalStrut(20);
        horizontalStrut_2.setMinimumSize(new Dimension(10, 0));
        horizontalStrut_2.setPreferredSize(new Dimension(10, 0));
        jpProvPlaylistControls.add(horizontalStrut_2);

        jbDownloadPlaylists = new JButton();
        jpProvPlaylistControls.add(jbDownloadPlaylists);
        jbDownloadPlaylists.setIcon(new ImageIcon(LanbeTo.class.getResource("/images/download.png")));
        jbDownloadPlaylists.setMinimumSize(new Dimension(22, 22));
        jbDownloadPlaylists.setMaximumSize(new Dimension(22, 22));
        jbDownloadPlaylists.setPreferredSize(new Dimension(22, 22));
        jbDownloadPlaylists.setToolTipText(messages.getString("button.tooltip.downloadPlaylists"));
        jbDownloadPlaylists.setMargin(new Insets(0, 0, 0, 0));

        jpDisplayAndLogo = new JPanel();
        jpTop.add(jpDisplayAndLogo, BorderLayout.EAST);
        GridBagLayout gbl_jpDisplayAndLogo = new GridBagLayout();
        gbl_jpDisplayAndLogo.columnWidths = new int[] {0, 0, 0};
        gbl_jpDisplayAndLogo.rowHeights = new int[] {0, 0, 0};
        gbl_jpDisplayAndLogo.columnWeights = new double[] {0.0, 0.0, Double.MIN_VALUE};
        gbl_jpDisplayAndLogo.rowWeights = new double[] {0.0, 0.0, Double.MIN_VALUE};
        jpDisplayAndLogo.setLayout(gbl_jpDisplayAndLogo);

        display = new Display(this, true);
        GridBagConstraints gbc_display = new GridBagConstraints();
        gbc_display.gridheight = 2;
        gbc_display.anchor = GridBagConstraints.NORTH;
        gbc_display.insets = new Insets(0, 5, 0, 5);
        gbc_display.gridx = 0;
        gbc_display.gridy = 0;
        jpDisplayAndLogo.add(display, gbc_display);
        // Caps the display width at 200 px so the URL tables in the centre keep most of the top
        // panel.
        display.setMaximumSize(new Dimension(200, Integer.MAX_VALUE));

        logo = new Logo();
        // Min, preferred and max are all 151x151, so the logo box never resizes with the window.
        logo.setSize(new Dimension(151, 151));
        logo.setPreferredSize(new Dimension(151, 151));
        GridBagConstraints gbc_logo = new GridBagConstraints();
        gbc_logo.anchor = GridBagConstraints.NORTHEAST;
        gbc_logo.gridx = 1;
        gbc_logo.gridy = 0;
        gbc_logo.insets = new Insets(0, 0, 5, 0);
        jpDisplayAndLogo.add(logo, gbc_logo);
        logo.setAlignmentX(Component.CENTER_ALIGNMENT);
        logo.setMaximumSize(new Dimension(151, 151));
        logo.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
        logo.setMinimumSize(new Dimension(151, 151));

        jbProperties = new JButton(messages.getString("button.properties"));
        GridBagConstraints gbc_jbProperties = new GridBagConstraints();
        gbc_jbProperties.gridx = 1;
        gbc_jbProperties.gridy = 1;
        jpDisplayAndLogo.add(jbProperties, gbc_jbProperties);
        jbProperties.setAlignmentX(Component.CENTER_ALIGNMENT);
        jbProperties.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent arg0) {
                modalDialogShowing = true;
                // The properties dialog is created on first use and reused after that. Each time
                // it opens, it is loaded from the current props.
                if (propertiesDialog == null)
                    propertiesDialog = new PropertiesDialog(jfMainWin);
                propertiesDialog.setProperties(props);
                // The code after this line reads the dialog's result, so it relies on setVisible
                // blocking until the dialog is closed.
                propertiesDialog.setVisible(true);
                // On reset, the in-memory lists and both URL tables are emptied before settings
                // are loaded again. Rows from the old settings therefore cannot survive. Nothing
                // is saved in this branch.
                if (propertiesDialog.isResettedToDefaults()) {
                    alXBMCChannels.clear();
                    hsGroupTitles.clear();
                    alProviders.clear();
                    alEPGURLs.clear();
                    ((DefaultTableModel) jtProvidersURLs.getModel()).setRowCount(0);
                    ((DefaultTableModel) jtEPGURLs.getModel()).setRowCount(0);
                    settings.loadSettings(false, "settings resetted to defaults");
                    reloadAllData();

                    statusLine.setText(messages.getString("messageStatus.propsResetted"), false);
                }
                else {
                    // Save and reload happen only when the edited properties differ from the
                    // current ones, according to Properties.equals. props is then replaced by the
                    // dialog's object.
                    if (!props.equals(propertiesDialog.getProperties())) {
                        props = propertiesDialog.getProperties();

                        settings.saveSettings("properties changed");
                        settings.loadSettings(false, "properties changed");
                        reloadAllData();

                        statusLine.setText(messages.getString("messageStatus.propsSaved"), false);
                    }
                }
                modalDialogShowing = false;
            }
        });
        jbProperties.setMargin(new Insets(2, 4, 2, 4));

        jbDownloadPlaylists.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent arg0) {
                downloadPlaylists(true, true);
            }
        });

        epgTimeline = new EPGTimeline();
        // The timeline height is fixed at 36 px. Its width comes from the seven grid columns it
        // spans.
        epgTimeline.setMaximumSize(new Dimension(32767, 36));
        epgTimeline.setMinimumSize(new Dimension(3000, 36));
        epgTimeline.setPreferredSize(new Dimension(3000, 36));
        GridBagConstraints gbc_epgTimeline = new GridBagConstraints();
        gbc_epgTimeline.insets = new Insets(5, 0, 5, 0);
        gbc_epgTimeline.gridwidth = 7;
        gbc_epgTimeline.fill = GridBagConstraints.BOTH;
        gbc_epgTimeline.gridx = 0;
        gbc_epgTimeline.gridy = 1;
        jpSettingsMode.add(epgTimeline, gbc_epgTimeline);

        jlChannels = new JLabel(messages.getString("label.channels"));
        GridBagConstraints gbc_jlChannels = new GridBagConstraints();
        gbc_jlChannels.anchor = GridBagConstraints.SOUTHWEST;
        gbc_jlChannels.insets = new Insets(0, 5, 1, 5);
        gbc_jlChannels.gridx = 0;
        gbc_jlChannels.gridy = 2;
        jpSettingsMode.add(jlChannels, gbc_jlChannels);

        jpResultTableControls = new JPanel();
        GridBagConstraints gbc_jpResultTableControls = new GridBagConstraints();
        gbc_jpResultTableControls.anchor = GridBagConstraints.SOUTHEAST;
        gbc_jpResultTableControls.insets = new Insets(0, 0, 1, 5);
        gbc_jpResultTableControls.gridx = 1;
        gbc_jpResultTableControls.gridy = 2;
        jpSettingsMode.add(jpResultTableControls, gbc_jpResultTableControls);
        jpResultTableControls.setLayout(new BoxLayout(jpResultTableControls, BoxLayout.X_AXIS));

        JButton jbMoveChannelUp = new JButton();
        jbMoveChannelUp.setToolTipText(messages.getString("button.tooltip.moveSelectedChannelsUp"));
        jbMoveChannelUp.setPreferredSize(new Dimension(22, 22));
        jbMoveChannelUp.setMinimumSize(new Dimension(22, 22));
        jbMoveChannelUp.setMaximumSize(new Dimension(25, 25));
        jbMoveChannelUp.setMargin(new Insets(0, 0, 0, 0));
        jbMoveChannelUp.setIcon(new ImageIcon(LanbeTo.class.getResource("/images/blueUpArrow.png")));
        jbMoveChannelUp.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent arg0) {
                moveSelectedChannelsUp();
            }
        });
        jpResultTableControls.add(jbMoveChannelUp);

        JButton jbMoveChannelDown = new JButton();
        jbMoveChannelDown.setToolTipText(messages.getString("button.tooltip.moveSelectedChannelsDown"));
        jbMoveChannelDown.setPreferredSize(new Dimension(22, 22));
        jbMoveChannelDown.setMinimumSize(new Dimension(22, 22));
        jbMoveChannelDown.setMaximumSize(new Dimension(25, 25));
        jbMoveChannelDown.setIcon(new ImageIcon(LanbeTo.class.getResource("/images/blueDownArrow.png")));
        jbMoveChannelDown.setMargin(new Insets(0, 0, 0, 0));
        jbMoveChannelDown.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent arg0) {
                moveSelectedChannelsDown();
            }
        });
        jpResultTableControls.add(jbMoveChannelDown);

        Component horizontalStrut = Box.createHorizontalStrut(20);
        horizontalStrut.setMaximumSize(new Dimension(10, 32767));
        horizontalStrut.setMinimumSize(new Dimension(10, 0));
        horizontalStrut.setPreferredSize(new Dimension(10, 0));
        jpResultTableControls.add(horizontalStrut);

        JButton jbBackupSettings = new JButton(messages.getString("button.backupSettings"));
        jbBackupSettings.setToolTipText(messages.getString("button.tooltip.backupSettings"));
        jbBackupSettings.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent arg0) {
                modalDialogShowing = true;
                backupSettings();
                modalDialogShowing = false;
            }
        });
        jbBackupSettings.setMargin(new Insets(2, 4, 2, 4));
        jpResultTableControls.add(jbBackupSettings);

        JButton jbRestoreSettings = new JButton(messages.getString("button.restoreSettings"));
        jbRestoreSettings.setToolTipText(messages.getString("button.tooltip.restoreSettings"));
        jbRestoreSettings.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent arg0) {
                modalDialogShowing = true;
                restoreSettings();
                modalDialogShowing = false;
            }
        });
        jbRestoreSettings.setMargin(new Insets(2, 4, 2, 4));
        jpResultTableControls.add(jbRestoreSettings);

        JButton jbReload = new JButton(messages.getString("button.reloadFiles"));
        jbReload.setMargin(new Insets(2, 4, 2, 4));
        jpResultTableControls.add(jbReload);
        jbReload.setToolTipText(messages.getString("button.tooltip.reloadFiles"));
        jbReload.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent arg0) {
                reloadAllData();
            }
        });

        jlEpg = new JLabel(messages.getString("label.epg"));
        GridBagConstraints gbc_jlEpg = new GridBagConstraints();
        gbc_jlEpg.anchor = GridBagConstraints.SOUTHWEST;
        gbc_jlEpg.insets = new Insets(0, 5, 1, 5);
        gbc_jlEpg.gridx = 2;
        gbc_jlEpg.gridy = 2;
        jpSettingsMode.add(jlEpg, gbc_jlEpg);

        jpEPGControls = new JPanel();
        GridBagConstraints gbc_jpEPGControls = new GridBagConstraints();
        gbc_jpEPGControls.gridwidth = 2;
        gbc_jpEPGControls.anchor = GridBagConstraints.SOUTHEAST;
        gbc_jpEPGControls.insets = new Insets(0, 0, 1, 5);
        gbc_jpEPGControls.gridx = 3;
        gbc_jpEPGControls.gridy = 2;
        jpSettingsMode.add(jpEPGControls, gbc_jpEPGControls);
        jpEPGControls.setLayout(new BoxLayout(jpEPGControls, BoxLayout.X_AXIS));

        JButton jbAutoEPG = new JButton(messages.getString("button.autoEPG"));
        jbAutoEPG.setToolTipText(messages.getString("button.tooltip.autoEPG"));
        jbAutoEPG.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent arg0) {
                autoConnectEPG();
            }
        });

        jcbAutoUpdateEPG = new JCheckBox();
        // Auto update starts switched on.
        jcbAutoUpdateEPG.setSelected(true);
        jcbAutoUpdateEPG.setToolTipText(messages.getString("button.tooltip.autoUpdateEPG"));
        jcbAutoUpdateEPG.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent arg0) {
                // Only switching the box on triggers work. The table's visual state is captured
                // before reloadAllData replaces its rows.
                if (jcbAutoUpdateEPG.isSelected()) {
                    saveResultTableVisualState();
                    reloadAllData();
                }
            }
        });
        jpEPGControls.add(jcbAutoUpdateEPG);
        jbAutoEPG.setMargin(new Insets(2, 4, 2, 4));
        jpEPGControls.add(jbAutoEPG);

        JButton jbSetEPG = new JButton(messages.getString("button.setEPG"));
        jbSetEPG.setToolTipText(messages.getString("button.tooltip.setEPG"));
        jbSetEPG.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent arg0) {
                connectEPG();
            }
        });
        jbSetEPG.setMargin(new Insets(2, 4, 2, 4));
        jpEPGControls.add(jbSetEPG);

        JButton jbUnsetEPG = new JButton(messages.getString("button.unsetEPG"));
        jbUnsetEPG.setToolTipText(messages.getString("button.tooltip.unsetEPG"));
        jbUnsetEPG.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent arg0) {
                disconnectSelectedChannelsEPG();
            }
        });
        jbUnsetEPG.setMargin(new Insets(2, 4, 2, 4));
        jpEPGControls.add(jbUnsetEPG);

        JButton jbUnsetAllEPG = new JButton(messages.getString("button.unsetAllEPG"));
        jbUnsetAllEPG.setToolTipText(messages.getString("button.tooltip.unsetAllEPG"));
        jbUnsetAllEPG.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Removing every EPG link needs an explicit Yes. Any other reply, including
                // closing the dialog, does nothing.
                int reply = JOptionPane.showConfirmDialog(jfMainWin,
                        messages.getString("messageDialog.confirmUnsettingAllEPG"),
                        messages.getString("messageDialog.question"), JOptionPane.YES_NO_OPTION);
                if (reply == JOptionPane.YES_OPTION)
                    disconnectAllEPG();
            }
        });
        jbUnsetAllEPG.setMargin(new Insets(2, 4, 2, 4));
        jpEPGControls.add(jbUnsetAllEPG);

        jlLogos = new JLabel(messages.getString("label.logos"));
        GridBagConstraints gbc_jlLogos = new GridBagConstraints();
        gbc_jlLogos.anchor = GridBagConstraints.SOUTHWEST;
        gbc_jlLogos.insets = new Insets(0, 5, 1, 5);
        gbc_jlLogos.gridx = 5;
        gbc_jlLogos.gridy = 2;
        jpSettingsMode.add(jlLogos, gbc_jlLogos);

        jpLogosControl = new JPanel();
        GridBagConstraints gbc_jpLogosControl = new GridBagConstraints();
        gbc_jpLogosControl.anchor = GridBagConstraints.SOUTHEAST;
        gbc_jpLogosControl.insets = new Insets(0, 0, 1, 0);
        gbc_jpLogosControl.gridx = 6;
        gbc_jpLogosControl.gridy = 2;
        jpSettingsMode.add(jpLogosControl, gbc_jpLogosControl);
        jpLogosControl.setLayout(new BoxLayout(jpLogosControl, BoxLayout.X_AXIS));

        JButton jbSetLogo = new JButton(messages.getString("button.setLogo"));
        jbSetLogo.setMargin(new Insets(2, 4, 2, 4));
        jbSetLogo.setToolTipText(messages.getString("button.tooltip.setLogo"));
        jbSetLogo.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent arg0) {
                connectLogo();
            }
        });

        JButton jbAutoLogo = new JButton(messages.getString("button.autoLogo"));
        jbAutoLogo.setMargin(new Insets(2, 4, 2, 4));
        jbAutoLogo.setToolTipText(messages.getString("button.tooltip.autoLogo"));
        jbAutoLogo.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent arg0) {
                autoConnectLogos();
            }
        });
        jpLogosControl.add(jbAutoLogo);
        jpLogosControl.add(jbSetLogo);

        JButton jcUnsetLogo = new JButton(messages.getString("button.unsetLogo"));
        jcUnsetLogo.setMargin(new Insets(2, 4, 2, 4));
        jcUnsetLogo.setToolTipText(messages.getString("button.tooltip.unsetLogo"));
        jcUnsetLogo.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent arg0) {
                disconnectSelectedChannelsLogos();
            }
        });
        jpLogosControl.add(jcUnsetLogo);

        JButton btnUnsetAllLogo = new JButton(messages.getString("button.unsetAllLogo"));

        btnUnsetAllLogo.setMargin(new Insets(2, 4, 2, 4));
        btnUnsetAllLogo.setToolTipText(messages.getString("button.tooltip.unsetAllLogo"));
        btnUnsetAllLogo.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Removing every logo link also needs an explicit Yes.
                int reply = JOptionPane.showConfirmDialog(jfMainWin,
                        messages.getString("messageDialog.confirmUnsettingAllLogos"),
                        messages.getString("messageDialog.question"), JOptionPane.YES_NO_OPTION);
                if (reply == JOptionPane.YES_OPTION)
                    disconnectAllLogos();

            }
        });
        jpLogosControl.add(btnUnsetAllLogo);

        jspResultTable = new JScrollPane();
        GridBagConstraints gbc_jspResultTable = new GridBagConstraints();
        // These weights are far larger than the layout's own column and row weights. Nearly all
        // spare space therefore goes to the channel table, and row 3 takes the extra height.
        gbc_jspResultTable.weightx = 100.0;
        gbc_jspResultTable.gridwidth = 2;
        gbc_jspResultTable.weighty = 1000.0;
        gbc_jspResultTable.insets = new Insets(0, 0, 0, 5);
        gbc_jspResultTable.fill = GridBagConstraints.BOTH;
        gbc_jspResultTable.gridx = 0;
        gbc_jspResultTable.gridy = 3;
        jpSettingsMode.add(jspResultTable, gbc_jspResultTable);

        jtResultTable = new JTable();
        jtResultTable.addMouseMotionListener(new MouseMotionAdapter() {
            @Override
            public void mouseMoved(MouseEvent arg0) {
                setResultTableTooltip(arg0);
            }
        });
        jtResultTable.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent arg0) {
                checkPopupMenu(arg0);
            }

            @Override
            public void mouseReleased(MouseEvent arg0) {
                checkPopupMenu(arg0);
            }

            @Override
            public void mouseClicked(MouseEvent arg0) {
                checkResultTableMouseClicked(arg0);
                checkPopupMenu(arg0);
            }
        });
        // The large preferred viewport size lets the table ask for all the space its grid cell can
        // give.
        jtResultTable.setPreferredScrollableViewportSize(new Dimension(1000, 1000));
        // Multiple interval selection lets the move and unset actions work on several channels at
        // once.
        jtResultTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        jtResultTable.setModel(new DefaultTableModel(new Object[][] {},
                new String[] {messages.getString("table.result.name"), messages.getString("table.result.provider"), messages.getString("table.result.group"),
                        messages.getString("table.result.epg"), messages.getString("table.result.logo"), messages.getString("table.result.radio"),
                        messages.getString("table.result.epgShift")}) {
            Class[] columnTypes = new Class[] {String.class, String.class, String.class, String.class, String.class,
                    String.class, String.class};

            @Override
            public Class getColumnClass(int columnIndex) {
                return columnTypes[columnIndex];
            }

            // The array is all false, so no cell of the channel table can be edited in place.
            boolean[] columnEditables = new boolean[7];

            @Override
            public boolean isCellEditable(int row, int column) {
                return columnEditables[column];
            }
        });
        jtResultTable.getColumnModel().getColumn(0).setPreferredWidth(160);
        jtResultTable.getColumnModel().getColumn(1).setMinWidth(80);
        jtResultTable.getColumnModel().getColumn(1).setMaxWidth(160);
        jtResultTable.getColumnModel().getColumn(1).setPreferredWidth(100);
        jtResultTable.getColumnModel().getColumn(2).setPreferredWidth(90);
        jtResultTable.getColumnModel().getColumn(3).setResizable(false);
        jtResultTable.getColumnModel().getColumn(3).setPreferredWidth(19);
        jtResultTable.getColumnModel().getColumn(3).setMinWidth(19);
        jtResultTable.getColumnModel().getColumn(3).setMaxWidth(19);
        jtResultTable.getColumnModel().getColumn(4).setResizable(false);
        jtResultTable.getColumnModel().getColumn(4).setPreferredWidth(19);
        jtResultTable.getColumnModel().getColumn(4).setMinWidth(19);
        jtResultTable.getColumnModel().getColumn(4).setMaxWidth(19);
        jtResultTable.getColumnModel().getColumn(5).setResizable(false);
        jtResultTable.getColumnModel().getColumn(5).setPreferredWidth(19);
        jtResultTable.getColumnModel().getColumn(5).setMinWidth(19);
        jtResultTable.getColumnModel().getColumn(5).setMaxWidth(19);
        jtResultTable.getColumnModel().getColumn(6).setResizable(false);
        jtResultTable.getColumnModel().getColumn(6).setPreferredWidth(65);
        jtResultTable.getColumnModel().getColumn(6).setMinWidth(65);
        jtResultTable.getColumnModel().getColumn(6).setMaxWidth(65);

        DefaultTableCellRenderer centerRenderer = new DefaultTableCellRenderer();
        centerRenderer.setHorizontalAlignment(SwingConstants.CENTER);
        jtResultTable.getColumnModel().getColumn(3).setCellRenderer(centerRenderer);
        jtResultTable.getColumnModel().getColumn(4).setCellRenderer(centerRenderer);
        jtResultTable.getColumnModel().getColumn(5).setCellRenderer(centerRenderer);
        jtResultTable.getColumnModel().getColumn(6).setCellRenderer(centerRenderer);

        jspResultTable.setViewportView(jtResultTable);

        jtResultTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            @Override
            public void valueChanged(ListSelectionEvent arg0) {
                // Intermediate events during a drag are ignored, and the lookup runs once when the
                // selection settles.
                if (arg0.getValueIsAdjusting())
                    return;
                int selRow = jtResultTable.getSelectedRow();
                // The EPG and logo lookups apply only to a single selected row. With none or
                // several selected, both side tables are cleared.
                if (selRow == -1 || jtResultTable.getSelectedRowCount() > 1) {
                    jtEPG.clearSelection();
                    jtLogos.clearSelection();
                    return;
                }

                //EPG select process

                jtEPG.clearSelection();

                // alResultChannels index i corresponds to channel table row i. The name used for
                // matching is xbmcName when set, otherwise name.
                String chName = alResultChannels.get(selRow).xbmcName != null
                        ? alResultChannels.get(selRow).xbmcName : alResultChannels.get(selRow).name;

                // With a tvg id, the EPG row whose id is equal is selected, and only the first
                // match is used. alEPGChannelInfo index i must match jtEPG row i.
                if (alEPGChannelInfo != null && alResultChannels.get(selRow).tvgId != null) {
                    String tvgId = alResultChannels.get(selRow).tvgId;
                    for (int i = 0; i < alEPGChannelInfo.size(); i++) {
                        if (tvgId.equals(alEPGChannelInfo.get(i).id)) {
                            jtEPG.getSelectionModel().setSelectionInterval(i, i);
                            jtEPG.scrollRectToVisible(new Rectangle(jtEPG.getCellRect(i, 0, true)));

                            break;
                        }
                    }
                }
                else {
                    // Without a tvg id, the EPG table is only scrolled, never selected. Prefixes
                    // of the name grow one character at a time, ignoring case.
                    jtEPG.clearSelection();
                    int helpRow = -1;
                    for (int i = 0; i < chName.length(); i++) {
                        // Each longer prefix is searched from the last matching row onward, so the
                        // scan only moves forward. Example: name "BBC One" with rows "BBC News"
                        // and "BBC One": prefixes up to "BBC " stop at row 0, and "BBC O" moves
                        // helpRow to row 1.
                        for (int j = helpRow == -1 ? 0 : helpRow; j < jtEPG.getRowCount(); j++) {
                            // indexOf(...) == 0 is a starts-with test. The last pass compares the
                            // whole name. If a prefix has no match, helpRow stays at the last row
                            // that did match.
                            if (jtEPG.getValueAt(j, 0).toString().toUpperCase().indexOf(i == chName.length() - 1 ? chName.toUpperCase() : chName.substring(0, i + 1).toUpperCase()) == 0) {
                                helpRow = j;
                                break;
                            }
                        }
                    }
                    // An empty name or no matching prefix leaves helpRow at -1, and then nothing
                    // is scrolled.
                    if (helpRow != -1)
                        jtEPG.scrollRectToVisible(new Rectangle(jtEPG.getCellRect(helpRow, 0, true)));
                }

                //Logo select process

                jtLogos.clearSelection();
                // A tvg logo must equal a file name in the logos table, ignoring case.
                if (alResultChannels.get(selRow).tvgLogo != null) {
                    String tvgLogo = alResultChannels.get(selRow).tvgLogo;
                    for (int i = 0; i < jtLogos.getRowCount(); i++) {
                        if (tvgLogo.equalsIgnoreCase(jtLogos.getValueAt(i, 0) + "")) {
                            jtLogos.getSelectionModel().setSelectionInterval(i, i);
                            jtLogos.scrollRectToVisible(new Rectangle(jtLogos.getCellRect(i, 0, true)));
                            // On a match the method returns here. The logo picture is then set by
                            // the logos table's own selection listener.
                            return;
                        }

                    }
                    // A tvg logo with no matching file clears the picture.
                    logo.setLogoIcon(null);
                }
                else {
                    // Without a tvg logo, the picture is cleared and the logos table is only
                    // scrolled, using the same growing-prefix search as the EPG table.
                    logo.setLogoIcon(null);
                    int helpRow = -1;
                    for (int i = 0; i < chName.length(); i++) {
                        for (int j = helpRow == -1 ? 0 : helpRow; j < jtLogos.getRowCount(); j++) {
                            if (jtLogos.getValueAt(j, 0).toString().toUpperCase().indexOf(i == chName.length() - 1 ? chName.toUpperCase() : chName.substring(0, i + 1).toUpperCase()) == 0) {
                                helpRow = j;
                                break;
                            }
                        }
                    }
                    if (helpRow != -1)
                        jtLogos.scrollRectToVisible(new Rectangle(jtLogos.getCellRect(helpRow, 0, true)));

                }
            }
        });

        jtResultTable.getTableHeader().setReorderingAllowed(false);

        jspEPG = new JScrollPane();
        // Min, preferred and max are fixed at 250 px wide, so the EPG pane does not widen with the
        // window.
        jspEPG.setMaximumSize(new Dimension(250, 2000));
        jspEPG.setMinimumSize(new Dimension(250, 2000));
        jspEPG.setPreferredSize(new Dimension(250, 2000));
        GridBagConstraints gbc_jspEPG = new GridBagConstraints();
        gbc_jspEPG.insets = new Insets(0, 0, 0, 5);
        gbc_jspEPG.gridwidth = 3;
        gbc_jspEPG.fill = GridBagConstraints.BOTH;
        gbc_jspEPG.gridx = 2;
        gbc_jspEPG.gridy = 3;
        jpSettingsMode.add(jspEPG, gbc_jspEPG);

        jtEPG = new JTable();
        jtEPG.setPreferredScrollableViewportSize(new Dimension(200, 1000));
        jtEPG.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        jtEPG.setModel(new DefaultTableModel(new Object[][] {},
                new String[] {messages.getString("table.epg.channelName"), messages.getString("table.epg.source")}) {
            boolean[] columnEditables = new boolean[2];

            @Override
            public boolean isCellEditable(int row, int column) {
                return columnEditables[column];
            }
        });
        jtEPG.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent arg0) {

                if (arg0.getValueIsAdjusting())
                    return;
                int selRow = jtEPG.getSelectedRow();
                // With no EPG row selected, the timeline is cleared. Otherwise it gets the channel
                // id plus the tvgShift of the selected channel, but only when exactly one channel
                // is selected; else the shift is 0.
                if (selRow == -1)
                    epgTimeline.setChannel(null, 0);
                else
                    epgTimeline.setChannel(alEPGChannelInfo.get(selRow).id,
                            jtResultTable.getSelectedRowCount() == 1 ? alResultChannels.get(jtResultTable.getSelectedRow()).tvgShift : 0);
            }
        });
        jtEPG.getColumnModel().getColumn(0).setPreferredWidth(160);
        jtEPG.getColumnModel().getColumn(1).setMaxWidth(90);
        jtEPG.getColumnModel().getColumn(1).setPreferredWidth(70);
        jtEPG.getTableHeader().setReorderingAllowed(false);
        jspEPG.setViewportView(jtEPG);

        jspLogos = new JScrollPane();
        // The logos pane is fixed at 250 px wide, like the EPG pane.
        jspLogos.setPreferredSize(new Dimension(250, 2000));
        jspLogos.setMinimumSize(new Dimension(250, 2000));
        jspLogos.setMaximumSize(new Dimension(250, 2000));
        GridBagConstraints gbc_jspLogos = new GridBagConstraints();
        gbc_jspLogos.gridwidth = 2;
        gbc_jspLogos.fill = GridBagConstraints.BOTH;
        gbc_jspLogos.gridx = 5;
        gbc_jspLogos.gridy = 3;
        jpSettingsMode.add(jspLogos, gbc_jspLogos);

        jtLogos = new JTable();
        jtLogos.setPreferredScrollableViewportSize(new Dimension(200, 1000));
        jtLogos.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        jtLogos.setModel(new DefaultTableModel(new Object[][] {}, new String[] {messages.getString("table.logos.filename")}) {
            boolean[] columnEditables = new boolean[1];

            @Override
            public boolean isCellEditable(int row, int column) {
                return columnEditables[column];
            }
        });
        jspLogos.setViewportView(jtLogos);

        statusLine = new StatusLine();
        GridBagConstraints gbc_statusLine = new GridBagConstraints();
        gbc_statusLine.gridwidth = 7;
        gbc_statusLine.fill = GridBagConstraints.BOTH;
        gbc_statusLine.gridx = 0;
        gbc_statusLine.gridy = 4;
        jpSettingsMode.add(statusLine, gbc_statusLine);

        jtLogos.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            @Override
            public void valueChanged(ListSelectionEvent arg0) {
                if (arg0.getValueIsAdjusting())
                    return;
                int selRow = jtLogos.getSelectedRow();
                // && binds tighter than ||. The picture is cleared when nothing is selected, or
                // when props.logosDir is null or empty and defaultLogosDir is null.
                if (selRow == -1
                        || (props.logosDir == null || props.logosDir.length() == 0) && defaultLogosDir == null) {
                    logo.setLogoIcon(null);
                    logo.showInfo(null);
                }
                else {
                    // A non-empty props.logosDir takes precedence over defaultLogosDir. Example:
                    // directory "logos" and file "a.png" give "logos" + separator + "a.png".
                    logo.setLogoIcon((props.logosDir != null && props.logosDir.length() != 0 ? props.logosDir : defaultLogosDir)
                            + File.separator + jtLogos.getValueAt(selRow, 0));
                }
            }

        });

        try {
            // A failed icon read is only logged, and the window keeps its default icon.
            jfMainWin.setIconImage(ImageIO.read(this.getClass().getResource("/images/LanbeTo.png")));
        }
        catch (IOException e1) {
            System.err.println("Can't load application icon file.");
        }

        // Runs after every table and control above exists, so guiUpdate can fill them.
        settings.guiUpdate();

        timer = new Timer(500, new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent arg0) {
                timerAction();
            }
        });
        timer.setRepeats(true);
        // A zero initial delay makes the first timerAction run as soon as the event queue allows,
        // and then every 500 ms.
        timer.setInitialDelay(0);
        timer.start();

        // Startup mode 2 starts the window iconified to the tray instead of showing it. createTray
        // runs after this in both cases.
        if (Properties.STARTUP_MODES[2].equals(props.startupMode))
            iconifyToTrayWindow();
        else
            jfMainWin.setVisible(true);
        createTray();

        // TCP event readers for the download playlists and cycle fullscreen commands
        TCPEventReader tcpERDownloadPlaylists = new TCPEventReader(this, 10004);
        // Each reader gets its own fixed port (10004 and 10005), so the two commands arrive
        // separately.
        tcpERDownloadPlaylists.start();

        TCPEventReader tcpERCycleFullscreen = new TCPEventReader(this, 10005);
        tcpERCycleFullscreen.start();

        // The static iptvDataServer is created only when the property is enabled, and stays null
        // otherwise.
        if (props.iptvDataServerEnabled) {
            iptvDataServer = new IPTVDataServer(this);
            iptvDataServer.start();
        }

        jfMainWin.addComponentListener(new ComponentListener() {

            @Override
            public void componentShown(ComponentEvent e) {
            }

            @Override
            public void componentMoved(ComponentEvent e) {
            }

            @Override
            public void componentHidden(ComponentEvent e) {
            }

            @Override
            public void componentResized(ComponentEvent e) {
                // The on-screen display is rebuilt on resize only in display mode. In settings
                // mode resizes are ignored.
                if (guiMode == 2)
                    display.initOSDScreen();
            }
        });

        // A video file given at startup forces display mode, whatever guiMode was.
        if (startupVideoFilename != null)
            guiMode = 2;
        if (guiMode == 2)
            setGUIMode(guiMode);
        // Volume and properties are passed to the display after the mode is chosen and before any
        // fullscreen switch.
        display.setVolumeValues(startupVolume, startupMute);
        display.setProperties(props);

        display.requestFocusOSDScreen();

        // Startup mode 1 switches to fullscreen last, after the display is configured and has
        // focus.
        if (Properties.STARTUP_MODES[1].equals(props.startupMode))
            display.cycleFullscreen();

    }

}
