package lanbeto;

import com.niklabs.lanbeto.plugin.PluginFactory;
import com.niklabs.lanbeto.plugin.PluginIPTV;
import java.awt.Color;
import java.awt.EventQueue;
import java.awt.TrayIcon;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.ResourceBundle;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.Timer;
import javax.swing.UIManager;

import player.Display;

import utils.FilesDownloader;

import xmltv.EPGChannelInfo;
import xmltv.EPGTimeline;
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
import java.io.IOException;
import javax.imageio.ImageIO;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Date;
import utils.UDPXY;
import java.awt.AWTException;
import java.awt.Frame;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.event.InputEvent;
import java.awt.image.BufferedImage;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Collections;
import java.util.Comparator;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;
import player.OSDScreen;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.SwingUtilities;

/**
 * Static fields hold what main and the constructor set up before any window exists. Instance
 * fields hold the GUI and the channel data that the timer steps and the many listeners share.
 */
public class LanbeTo
{
	public static final boolean USE_PROXY = false;
	public static final String APP_VERSION = "1.1.4";
	/**
	 * Must end with a separator, because file names are appended to it directly, as in appDataDir
	 * + "settings.xml". main replaces this current-directory default before lockInstance builds
	 * the lock file path from it.
	 */
	public static String appDataDir = "." + File.separator;
	/**
	 * Fallback logos folder, used wherever props.logosDir is null or empty. main sets it and
	 * resets it to null if creating the folder throws. Code that builds a logo path takes
	 * props.logosDir first and this value second.
	 */
	public static String defaultLogosDir = null;
	/**
	 * Values of guiMode. Settings mode shows jpSettingsMode; play mode shows the Display alone
	 * inside jpDisplayMode (see setGUIMode).
	 */
	public final static int SETTINGS_MODE = 1;
	public final static int PLAY_MODE = 2;
	/**
	 * Command codes accepted by makeActionIfNotBusy. DOWNLOAD_PLAYLISTS and CYCLE_FULLSCREEN are
	 * also passed to the two TCPEventReader instances that initialize starts.
	 */
	public final static int DOWNLOAD_PLAYLISTS = 10004;
	public final static int DOWNLOAD_PLAYLISTS_REQUEST = 200;
	public final static int CYCLE_FULLSCREEN = 10005;
	public final static int EXIT_PROGRAM = 100;
	public JFrame jfMainWin;
	/**
	 * After updateResultTable, row i of this table shows alResultChannels.get(i), because it adds
	 * one row per channel in list order. Listeners therefore use selected row numbers directly as
	 * list indexes.
	 */
	public JTable jtResultTable;
	private JTable jtLogos;
	private Logo logo;
	private PlaylistLoader playlistLoader = null;
	/**
	 * Channel list kept between merges, including the user's edits. createResultAndLostPlaylist
	 * matches it against alProvChannels. In provider ordering it removes each matched entry, so
	 * only the channels it could not match are left in it.
	 */
	ArrayList<ChannelInfo> alXBMCChannels = new ArrayList<ChannelInfo>( );
	/**
	 * Filled from the provider files by reloadProvPlaylists. The merge in saved order removes each
	 * entry it matches, so afterwards only the new channels remain here.
	 */
	private ArrayList<ChannelInfo> alProvChannels = new ArrayList<ChannelInfo>( );
	/**
	 * Merged list behind jtResultTable and the written playlist. The merge puts in the same
	 * ChannelInfo objects it found in the other two lists, not new ones.
	 */
	public ArrayList<ChannelInfo> alResultChannels = new ArrayList<ChannelInfo>( );
	/**
	 * Holds new ChannelInfo objects built from the visible result entries, with inherited group
	 * titles and loaded logo images; display.setShowChannelsAndEPG receives this list.
	 */
	ArrayList<ChannelInfo> alShowChannels = new ArrayList<ChannelInfo>( );	// show channels visible at this time
	/**
	 * EPG entries for the visible channels, in channel order. A channel with no matching EPG id
	 * adds nothing here, so these indexes do not line up with alShowChannels.
	 */
	ArrayList<EPGChannelInfo> alShowEPG = new ArrayList<EPGChannelInfo>( );
	JTable jtEPG;
	/**
	 * Null until EPG data has been loaded. The jtEPG listeners read it by table row, so row i of
	 * jtEPG has to show entry i.
	 */
	ArrayList<EPGChannelInfo> alEPGChannelInfo = null;
	private JLabel jlChannels;
	/**
	 * Group titles offered by the result table's popup menu; cleared when settings are reset to
	 * defaults.
	 */
	HashSet<String> hsGroupTitles = new HashSet<String>( );
	private JPopupMenu jpmResultChannels;
	JTable jtProvidersURLs;
	/**
	 * Provider entries in the same order as the rows of jtProvidersURLs. The editor listeners and
	 * the move and remove methods use a table row number as an index into this list.
	 */
	ArrayList<ProviderData> alProviders = new ArrayList<ProviderData>( );
	/**
	 * EPG source entries in the same order as the rows of jtEPGURLs, indexed by table row in the
	 * same way as alProviders.
	 */
	ArrayList<EPGURLData> alEPGURLs = new ArrayList<EPGURLData>( );
	JTable jtEPGURLs;
	/**
	 * Count of all result channels, and count of those neither hidden nor marked without signal.
	 * saveResultPlaylist sets both, and updateResultTable shows them in the channels label.
	 */
	private int allChannelsQnt = 0;
	private int xbmcChannelsQnt = 0;
	public Properties props = new Properties( );
	private PropertiesDialog propertiesDialog = null;
	/**
	 * Time of the last timeline repaint. timerAction repaints again once more than 10 seconds have
	 * passed since this time.
	 */
	private GregorianCalendar gcLastEPGTimelineRepainted = (GregorianCalendar)GregorianCalendar.getInstance( );
	/**
	 * These times are compared with now minus the configured period in timerAction. They start at
	 * construction time. timerAction itself sets the two download times only when a download could
	 * not be started.
	 */
	GregorianCalendar gcLastPlaylistsDownload = (GregorianCalendar)GregorianCalendar.getInstance( );
	GregorianCalendar gcLastEPGDownload = (GregorianCalendar)GregorianCalendar.getInstance( );
	public GregorianCalendar gcLastCheckChannelsSignal = (GregorianCalendar)GregorianCalendar.getInstance( );
	JButton jbDownloadPlaylists;
	JButton jbDownloadEPGs;
	/**
	 * Stays null when the system tray is not supported or the tray image cannot be read. In that
	 * case iconifying to the tray and starting hidden in the tray are both skipped.
	 */
	private TrayIcon trayIcon = null;
	/**
	 * Background worker threads. timerAction and isBusy treat the program as busy while any of
	 * them isAlive. Each one is replaced by a new thread object when its work starts again.
	 */
	private Thread playlistsDownloader = null;
	private Thread epgDownloader = null;
	private Thread epgReloader = null;
	private Thread epgSaver = null;
	Display display;
	/**
	 * Set around modal dialogs. While it is true, isBusy reports busy, so commands through
	 * makeActionIfNotBusy are refused, and hideMainWindow leaves the frame visible.
	 */
	public boolean modalDialogShowing = false;
	public StatusLine statusLine;
	private JLabel jlEpgUrl;
	/**
	 * Shows the EPG channel chosen in jtEPG, together with the shift of the selected result
	 * channel. timerAction repaints it about every 10 seconds.
	 */
	EPGTimeline epgTimeline;
	/**
	 * One-shot startup flags. Each startup download runs at most once, and only when the matching
	 * props option is on; startupReload then clears both download flags.
	 */
	private boolean startupDownloadPlaylists = true;
	private boolean startupDownloadEPG = true;
	private boolean startupReload = true;
	/**
	 * The splash is started on the first timer tick and finished on the first idle tick.
	 */
	private boolean needShowSplash = true;
	private boolean needHideSplash = true;
	/**
	 * Allows the optional startup signal check to run once, at the end of the first stage 3.
	 */
	private boolean startupChannelsSignalCheck = true;
	/**
	 * State of the staged reload that timerAction runs. Values 1, 2 and 3 name the next stage to
	 * run, and 0 means idle. Value -1 means a stage or download is in progress; it stops every
	 * tick at its first check until reloadAllData sets a stage again.
	 */
	private int reloadAllDataStage = 0;
	private Timer timer = null;
	/**
	 * While this is non-null, isBusy reports busy. The first idle tick hides and disposes the
	 * window.
	 */
	DownloadStatusWindow downloadStatusWindow = null;
	/**
	 * Set by hideMainWindow(true). While it is set, showMainWindow(false) does nothing, so only
	 * showMainWindow(true) brings the window back.
	 */
	private boolean forcedWindowHide = false;
	private JPanel jpSettingsMode;
	/**
	 * Starts in settings mode. initialize switches to play mode when a startup file is given, and
	 * restoreSettings sets it back.
	 */
	private int guiMode = SETTINGS_MODE;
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
	private JPanel jpDisplayMode = null;
	private JPanel jpDisplayAndLogo;
	private JPanel jpTop;
	private Settings settings = null;
	public FilesDownloader filesDownloader = null;
	/**
	 * Selection and vertical scroll position saved by saveResultTableVisualState before a staged
	 * reload. Stage 3 restores them and the next idle tick clears them; -1 means there is no
	 * scroll value to restore.
	 */
	private int[] reloadSelRows = null;
	private int reloadVertScrollBarValue = -1;
	float startupVolume = 1.0f;
	boolean startupMute = false;
	/**
	 * Loaded by the constructor using the locale from props. It is null before that, so getMessage
	 * and the event-thread code in main depend on the constructor having run first.
	 */
	private static ResourceBundle messages = null;
	/**
	 * Last command-line argument. When set, initialize starts in play mode, and the first idle
	 * tick plays it as a file.
	 */
	private static String startupVideoFilename = null;	
	/**
	 * Passed to each new ProviderURLDialog and read back after the dialog closes, so the choice
	 * carries over to the next addition.
	 */
	private String lastAddedPlaylistFilename = null;	
	/**
	 * Format for the addDate of new channels: year.month.day, then hours:minutes:seconds with
	 * 24-hour hours.
	 */
	private SimpleDateFormat dateFormatter = new SimpleDateFormat( "yyyy.MM.dd HH:mm:ss" );
	/**
	 * Created only when props.iptvDataServerEnabled is set. Each server call in this class checks
	 * it for null first.
	 */
	public static IPTVDataServer iptvDataServer = null;
	// IPTVData server can set this for one time request to update playlist.
	public static boolean isIPTVDataServerRequest = false;
	private JButton jbRemoveEPG;
	private JButton jbRemovePlaylist;
	private JButton jbMoveEpgDown;
	private JButton jbMoveEpgUp;
	private JButton jbMovePlaylistDown;
	private JButton jbMovePlaylistUp;
	private JCheckBox jcbAutoUpdateEPG;
	/**
	 * Set in main after construction. When this list is non-null, formCorrectStreamLine2 passes
	 * every stream line through these plugins.
	 */
	private static ArrayList<PluginIPTV> pluginsIPTV = null;
	
	public static void main( String[] args )
	{
		// appDataDir must hold the final folder before lockInstance runs, because the lock file is
		// created inside it.
		appDataDir = System.getenv( "APPDATA" ) + File.separator + "LanbeTo" + File.separator;
		
		// A second process fails to get the lock and stops here, before any window or thread is
		// created.
		if ( !lockInstance( "LanbeTo.lock" )) 
		{
		    System.out.println( "Another instance of Perfect Player already running" );
		    return;
		}
		
		// Only the last argument is kept; with several arguments the earlier ones are ignored.
		if(( args != null ) && ( args.length > 0 ))
		{
			startupVideoFilename = args[ args.length - 1 ];	
		}
		
		// mkdir returns false without throwing when the folder already exists, so the catch resets
		// defaultLogosDir only when an exception occurs.
		defaultLogosDir = System.getenv( "APPDATA" ) + File.separator + "LanbeTo" + File.separator + "Logos";
		try
		{
			File defLogosDir = new File( defaultLogosDir );
			defLogosDir.mkdir( );
		}
		catch( Exception e )
		{
			System.out.println( "Can't create default Logos directory: " + defaultLogosDir );
			defaultLogosDir = null;
		}
		
		// The constructor loads settings into props and loads the message bundle; the code below
		// and the event-thread runnable both read them.
		final LanbeTo lanbeTo = new LanbeTo( );
		
		// Choosing HW_ACCELERATION_MODES[1] sets a Java2D system property here, before any window
		// exists, because Java2D reads such properties when its rendering pipeline starts.
		if(( lanbeTo.props != null ) && ( Properties.HW_ACCELERATION_MODES[ 1 ].equals( lanbeTo.props.hwAccelerationMode )))
		{
			// -- hard disable hw acceleration --------
			System.setProperty( "sun.java2d.noddraw", "true" );
			// -- end hard disable hw acceleration ----
		}
		
		// -- load plugins
		PluginFactory.loadPlugins( "plugins" );
		// Plugins are loaded on the main thread before initialize is queued, so pluginsIPTV is set
		// before the first merge, which runs from the timer, reads it.
		pluginsIPTV = PluginFactory.getIPTVPlugins( );		
		
		// All Swing work from here on runs on the event dispatch thread.
		EventQueue.invokeLater( new Runnable( )
		{
			public void run( )
			{
				try
				{
					// The look and feel is set before initialize creates any component, so every
					// component picks it up.
					UIManager.setLookAndFeel( UIManager.getSystemLookAndFeelClassName( ));
					UIManager.put( "TableHeader.background", Color.gray.brighter( ));
				}
				catch ( Exception e )
				{ 
					System.err.println( "Error setting native LAF: " + e );
				}
				UIManager.put( "OptionPane.cancelButtonText", messages.getString( "text.cancel" ));	// set cancel( "Cancel" ) button text to JOptionPane.showInputDialog
				UIManager.put( "OptionPane.inputDialogTitle", messages.getString( "messageDialog.question" ));	// set title of JOptionPane.showInputDialog
				UIManager.put( "OptionPane.yesButtonText", messages.getString( "text.yes" ));	// set yes( "Yes" ) button text of JOptionPane dialogs
				UIManager.put( "OptionPane.noButtonText", messages.getString( "text.no" ));	// set no( "No" ) button text of JOptionPane dialogs
				try 
				{
					// Exceptions from initialize are only printed; the process keeps running with
					// whatever had been built.
					lanbeTo.initialize( );
				}
				catch (Exception e) 
				{
					e.printStackTrace( );
				}
			}
		});
	}

	/**
	 * Returns true when this process holds an exclusive lock on the lock file in appDataDir.
	 * tryLock gives null when another process holds the lock; any exception, such as a lock
	 * already held in this JVM, also gives false. The file and lock stay open for the life of the
	 * process, and a shutdown hook releases the lock, closes the file and deletes it.
	 */
	private static boolean lockInstance( final String lockFile )
	{
	    try 
	    {
			final File file = new File( appDataDir + lockFile );
			File dir = new File( appDataDir );
			// The folder may not exist on first start, and opening the file in "rw" mode fails
			// without it.
			dir.mkdir( );
			final RandomAccessFile randomAccessFile = new RandomAccessFile( file, "rw" );
			final FileLock fileLock = randomAccessFile.getChannel( ).tryLock( );
			if ( fileLock == null ) 
			{
			    return false;
			}
			// The hook runs on a normal JVM exit, including the System.exit call in
			// makeActionIfNotBusy.
			Runtime.getRuntime( ).addShutdownHook( new Thread( ) 
			{
		    	public void run( )
		    	{
		    		try 
		    		{
		    			fileLock.release( );
		    			randomAccessFile.close( );
		    			file.delete( );
		    		} 
		    		catch ( Exception e ) 
		    		{
		    			System.err.println( "Unable to remove lock file: " + lockFile );
		    		}
		    	}
			});
			return true;
	    } 
	    catch ( Exception e ) 
	    {
	    	System.err.println( "Unable to create and/or lock file: " + lockFile );
	    	return false;
	    }
	}
	
	public LanbeTo( )
	{
		// Settings are loaded before the bundle because the bundle's locale comes from props.
		// props already exists from its field initializer when loadSettings fills it.
		settings = new Settings( this );
		settings.loadSettings( false, "startup", false ); // load settings to this.props
		messages = ResourceBundle.getBundle( "resources/Messages", props.getLocale( ));
	}

    /**
     * Initialize the application window
     */
    private void initialize() {
        // Builds every component of the settings layout and wires the listeners. It then starts
        // the 500 ms timer, creates the tray icon and the TCP readers, and picks the start mode;
        // it runs once, on the event thread.
        jfMainWin = new JFrame();
        jfMainWin.addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosing(WindowEvent arg0) {
                // Closing goes through makeActionIfNotBusy(EXIT_PROGRAM) and not through the frame. The
                // frame therefore stays open until that action closes it.
                makeActionIfNotBusy(EXIT_PROGRAM);
            }

            @Override
            public void windowIconified(WindowEvent e) {
                // Hides the frame only when a tray icon exists; without a tray the frame stays a
                // normal iconified window.
                iconifyToTrayWindow();
            }
        });
        jfMainWin.setTitle("Perfect Player 1.1.4");
        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
        // Width and height depend on the screen size. A 1366 by 768 screen gives 1100 by 700, a
        // 1920 by 1080 screen gives 1100 by 750, and a 1024 by 768 screen gives 1024 by 700.
        jfMainWin.setSize(dim.width < 1200 ? 1024 : 1100, dim.height < 1000 ? 700 : 750);
        // Centers the frame. On a 1920 by 1080 screen with a 1100 by 750 frame, the top-left
        // corner lands at 410, 165.
        jfMainWin.setLocation(dim.width / 2 - jfMainWin.getSize().width / 2, dim.height / 2 - jfMainWin.getSize().height / 2);
        jfMainWin.setMinimumSize(new Dimension(1024, 600));
        jfMainWin.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

        jpSettingsMode = new JPanel();
        jfMainWin.getContentPane().add(jpSettingsMode, BorderLayout.CENTER);
        // Seven columns: the channel table and its controls use columns 0 and 1, the EPG list 2 to
        // 4, and the logos list 5 and 6. The five used rows hold the top panel, the timeline, the
        // labels and buttons, the three lists and the status line.
        GridBagLayout gbl_jpSettingsMode = new GridBagLayout();
        gbl_jpSettingsMode.columnWidths = new int[] {0, 0, 0, 0, 0, 0, 0};
        gbl_jpSettingsMode.rowHeights = new int[] {0, 0, 0, 0, 0, 0};
        gbl_jpSettingsMode.columnWeights = new double[] {1.0, 0.0, 0.0, 3.0, 1.0, 0.0, 0.0};
        gbl_jpSettingsMode.rowWeights = new double[] {1.0, 1.0, 0.0, 1.0, 0.0, Double.MIN_VALUE};
        jpSettingsMode.setLayout(gbl_jpSettingsMode);

        // jpTop fills row 0 across all seven columns, with the URL tables in the center and the
        // display, logo and properties button at the east side.
        jpTop = new JPanel();
        GridBagConstraints gbc_jpTop = new GridBagConstraints();
        gbc_jpTop.gridwidth = 7;
        gbc_jpTop.fill = GridBagConstraints.BOTH;
        gbc_jpTop.gridx = 0;
        gbc_jpTop.gridy = 0;
        jpSettingsMode.add(jpTop, gbc_jpTop);
        jpTop.setLayout(new BorderLayout(0, 0));

        // Rows 0 and 2 hold a label and a control strip for playlists and for EPG. Rows 1 and 3
        // hold the two tables, which share the extra height equally.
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

        // Renders provider rows with disabled-looking cells according to the row's check boxes. It
        // reads those check boxes from the same row, so each row must carry Booleans in columns 3
        // and 6.
        jtProvidersURLs = new JTable() {
            public Component prepareRenderer(TableCellRenderer renderer, int row, int col) {
                Component comp = super.prepareRenderer(renderer, row, col);
                // Column 6 is the enabled check box; unchecking it greys every other cell of the
                // row.
                if (col != 6 && !(Boolean) jtProvidersURLs.getValueAt(row, 6)) {
                    comp.setEnabled(false);
                }
                else if (col == 4 && !(Boolean) jtProvidersURLs.getValueAt(row, 3)) {
                    comp.setEnabled(false);
                }
                else {
                    comp.setEnabled(true);
                }

                // Encoding and status cells are centered and the other text cells left-aligned.
                // Check box cells are not labels, so they keep their own alignment.
                if (comp instanceof JLabel) {
                    if (col != 2 && col != 5)
                        ((JLabel) comp).setHorizontalAlignment(SwingConstants.LEFT);
                    else
                        ((JLabel) comp).setHorizontalAlignment(SwingConstants.CENTER);
                }
                return comp;
            }

        };
        jtProvidersURLs.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Column order is name, URL, encoding, XSPF flag, EPG name, status, enabled.
        // addNewProviderURL builds its row array in this same order.
        jtProvidersURLs.setModel(new DefaultTableModel(new Object[][] {},
                new String[] {messages.getString("table.providersURLs.name"), messages.getString("table.providersURLs.url"),
                        messages.getString("table.providersURLs.encoding"),
                        messages.getString("table.providersURLs.xspf"), messages.getString("table.providersURLs.epgName"),
                        messages.getString("table.providersURLs.status"),
                        "\u221A"}) {

            // The Boolean column classes make the table use check box editors and renderers for
            // columns 3 and 6.
            Class[] columnTypes = new Class[] {String.class, String.class, String.class, Boolean.class,
                    String.class, String.class,
                    Boolean.class};

            @Override
            public Class getColumnClass(int columnIndex) {
                return columnTypes[columnIndex];
            }

            // Column 5, status, is never editable by hand.
            boolean[] columnEditables = new boolean[] {true, true, true, true, true, false, true};

            @Override
            public boolean isCellEditable(int row, int column) {
                // Matches the renderer. In a disabled row only column 6 can be ticked again, and
                // column 4 is editable only while column 3 is ticked.
                if (column != 6 && !(Boolean) getValueAt(row, 6))
                    return false;
                if (column == 4)
                    return (boolean) getValueAt(row, 3);
                return columnEditables[column];
            }
        });

        jtProvidersURLs.getTableHeader().setReorderingAllowed(false);
        // Small columns get fixed widths. Name and EPG name are kept between 40 and 160 pixels,
        // and the URL column takes the rest.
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

        // The default String editor is shared by every String column of this table, so this runs
        // after editing the name, URL, encoding or EPG name alike. Only the name of the selected
        // row is checked.
        jtProvidersURLs.getDefaultEditor(String.class).addCellEditorListener(new CellEditorListener() {

            @Override
            public void editingStopped(ChangeEvent arg0) {
                // Validation needs a selected row; without one, the edit is saved unchecked.
                int selRow = jtProvidersURLs.getSelectedRow();
                if (selRow != -1) {
                    String name = String.valueOf(jtProvidersURLs.getValueAt(selRow, 0));
                    // alProviders still holds the name from before the edit, because the editor
                    // changed only the table model.
                    String prevName = alProviders.get(selRow).name;
                    // An empty name is refused and the old name is written back to the cell;
                    // nothing is saved.
                    if (name.length() == 0) {
                        JOptionPane.showMessageDialog(jfMainWin,
                                messages.getString("messageDialog.provNameCantBeEmpty"),
                                messages.getString("messageDialog.info"), JOptionPane.INFORMATION_MESSAGE);
                        jtProvidersURLs.setValueAt(prevName, selRow, 0);

                        return;
                    }
                    // Names must differ even when case is ignored. Example: with rows Home and
                    // Work, renaming row 1 to home matches row 0, so row 1 goes back to Work.
                    for (int i = 0; i < alProviders.size(); i++) {
                        if (i != selRow && alProviders.get(i).name.equalsIgnoreCase(name)) {
                            JOptionPane.showMessageDialog(jfMainWin,
                                    messages.getString("messageDialog.provNameMustBeUnique"),
                                    messages.getString("messageDialog.info"), JOptionPane.INFORMATION_MESSAGE);
                            jtProvidersURLs.setValueAt(prevName, selRow, 0);

                            return;
                        }
                    }

                }

                // Persists the edit, loads the settings again, and queues a full staged reload so
                // that the lists and tables are rebuilt.
                settings.saveSettings("provider data changed");
                settings.loadSettings(false, "provider data changed");
                reloadAllData();

                statusLine.setText(messages.getString("messageStatus.propsSaved"), false);
            }

            @Override
            public void editingCanceled(ChangeEvent arg0) {
            }
        });

        // Ticking the XSPF flag or the enabled box needs no validation, so it is saved at once
        // with the same save, load and reload steps.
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

        // Remove needs a selection, up needs a row above, and down needs a row below. Example:
        // with three rows and row 0 selected, up is disabled and down is enabled.
        jtProvidersURLs.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            @Override
            public void valueChanged(ListSelectionEvent arg0) {
                int selRow = jtProvidersURLs.getSelectedRow();
                if (selRow == -1) {
                    jbRemovePlaylist.setEnabled(false);
                    jbMovePlaylistUp.setEnabled(false);
                    jbMovePlaylistDown.setEnabled(false);
                }
                else {
                    jbRemovePlaylist.setEnabled(true);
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
        // While the dialog is open the flag keeps isBusy true, so commands through
        // makeActionIfNotBusy are refused and hideMainWindow leaves the frame visible.
        jbAddEPG.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent arg0) {
                modalDialogShowing = true;
                addNewEPGURL();
                modalDialogShowing = false;
            }
        });

        jbMoveEpgUp = new JButton();
        // Stays disabled until the selection listener finds a row that can move up.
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
        // Asks for a reload after the update, and for a download even when one has already
        // happened today, through the reloadAfterUpdate and downloadIfTodayDownloaded arguments.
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

        // Same greying scheme as the provider table, with different columns. Each row must carry
        // Booleans in columns 2 and 6.
        jtEPGURLs = new JTable() {
            public Component prepareRenderer(TableCellRenderer renderer, int row, int col) {
                Component comp = super.prepareRenderer(renderer, row, col);
                // Column 6 is the enabled check box; unchecking it greys the rest of the row.
                if (col != 6 && !(Boolean) jtEPGURLs.getValueAt(row, 6)) {
                    comp.setEnabled(false);
                }
                else if ((col == 3 || col == 4) && !(Boolean) jtEPGURLs.getValueAt(row, 2)) {
                    comp.setEnabled(false);
                }
                else {
                    comp.setEnabled(true);
                }

                // Encodings and status are centered; name and URL are left-aligned.
                if (comp instanceof JLabel) {
                    if (col == 3 || col == 4 || col == 5)
                        ((JLabel) comp).setHorizontalAlignment(SwingConstants.CENTER);
                    else
                        ((JLabel) comp).setHorizontalAlignment(SwingConstants.LEFT);
                }
                return comp;
            }
        };
        jtEPGURLs.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Column order is short name, URL, JTV flag, file encoding, data encoding, status,
        // enabled. addNewEPGURL builds its row in this same order.
        jtEPGURLs.setModel(new DefaultTableModel(new Object[][] {},
                new String[] {messages.getString("table.epgURLs.name"), messages.getString("table.epgURLs.url"),
                        messages.getString("table.epgURLs.jtv"),
                        messages.getString("table.epgURLs.fileEncoding"), messages.getString("table.epgURLs.dataEncoding"), messages.getString("table.epgURLs.status"),
                        "\u221A"}) {

            // Columns 2 and 6 are Booleans, so they get check box editors and renderers.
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
                // A disabled row accepts only a change to its column 6 check box.
                if (column != 6 && !(Boolean) getValueAt(row, 6))
                    return false;

                // The two encoding cells are editable only while the JTV flag in column 2 is
                // ticked.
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
        // Validates the short name after any String cell edit in the EPG table, in the same way as
        // the provider table does.
        jtEPGURLs.getDefaultEditor(String.class).addCellEditorListener(new CellEditorListener() {

            @Override
            public void editingCanceled(ChangeEvent arg0) {
            }

            @Override
            public void editingStopped(ChangeEvent arg0) {
                int selRow = jtEPGURLs.getSelectedRow();
                if (selRow != -1) {
                    String shortName = String.valueOf(jtEPGURLs.getValueAt(selRow, 0));
                    // As with providers, alEPGURLs still holds the short name from before the
                    // edit.
                    String prevShortName = alEPGURLs.get(selRow).shortName;
                    if (shortName.length() == 0) {
                        JOptionPane.showMessageDialog(jfMainWin,
                                messages.getString("messageDialog.epgNameCantBeEmpty"),
                                messages.getString("messageDialog.info"), JOptionPane.INFORMATION_MESSAGE);
                        jtEPGURLs.setValueAt(prevShortName, selRow, 0);

                        return;
                    }
                    // Duplicates are found ignoring case. Example: with sources A and B, renaming
                    // B to a restores B.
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
                // Persists the change, loads the settings again and queues a full staged reload.
                settings.saveSettings("EPG provider data changed");
                settings.loadSettings(false, "EPG provider data changed");
                reloadAllData();
                statusLine.setText(messages.getString("messageStatus.propsSaved"), false);
            }
        });

        // Check box edits in the EPG table are saved without validation.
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

        // Enables remove, up and down in the same way as for the playlist table. Example: the last
        // of two rows can move up but not down.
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
                    jbMoveEpgUp.setEnabled(jtEPGURLs.getRowCount() > 1 && selRow != 0);
                    jbMoveEpgDown.setEnabled(jtEPGURLs.getRowCount() > 1 && selRow != jtEPGURLs.getRowCount() - 1);
                }
            }

        });

        // Provider controls sit at the right of row 0, above the provider table: up, down, add,
        // remove and download.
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
        // Sets the dialog flag around addNewProviderURL, as the EPG add button does.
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

        // Its listener is attached after the properties button is built, further down.
        jbDownloadPlaylists = new JButton();
        jpProvPlaylistControls.add(jbDownloadPlaylists);
        jbDownloadPlaylists.setIcon(new ImageIcon(LanbeTo.class.getResource("/images/download.png")));
        jbDownloadPlaylists.setMinimumSize(new Dimension(22, 22));
        jbDownloadPlaylists.setMaximumSize(new Dimension(22, 22));
        jbDownloadPlaylists.setPreferredSize(new Dimension(22, 22));
        jbDownloadPlaylists.setToolTipText(messages.getString("button.tooltip.downloadPlaylists"));
        jbDownloadPlaylists.setMargin(new Insets(0, 0, 0, 0));

        // Column 0 holds the display across two rows, and column 1 stacks the logo above the
        // properties button. setGUIMode adds the display back with the same constraints when
        // returning to settings mode, so the two sets of constraints must stay alike.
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
        // Caps the display's width at 200 pixels in the settings layout.
        display.setMaximumSize(new Dimension(200, Integer.MAX_VALUE));

        // The logo box is fixed at 151 by 151 pixels, because its minimum, preferred and maximum
        // sizes are all set to that.
        logo = new Logo();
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
                // The dialog is created on first use and then reused; setProperties loads the
                // current props into it each time.
                if (propertiesDialog == null)
                    propertiesDialog = new PropertiesDialog(jfMainWin);
                propertiesDialog.setProperties(props);
                propertiesDialog.setVisible(true);
                // On reset, props, the in-memory lists and both URL tables are emptied before
                // settings are loaded again. Rows from the old settings therefore cannot survive.
                // Nothing is saved in this branch.
                if (propertiesDialog.isResettedToDefaults()) {
                    alXBMCChannels.clear();
                    hsGroupTitles.clear();
                    alProviders.clear();
                    alEPGURLs.clear();
                    ((DefaultTableModel) jtProvidersURLs.getModel()).setRowCount(0);
                    ((DefaultTableModel) jtEPGURLs.getModel()).setRowCount(0);
                    props = new Properties();
                    settings.loadSettings(false, "settings resetted to defaults");
                    reloadAllData();

                    statusLine.setText(messages.getString("messageStatus.propsResetted"), false);
                }
                else {
                    // Only a change, as judged by props.equals, is saved, loaded back and followed
                    // by a full staged reload.
                    if (!props.equals(propertiesDialog.getProperties())) {
                        // props is replaced by the dialog's own object rather than copied into.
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

        // Manual download with a notification and a reload after the update.
        jbDownloadPlaylists.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent arg0) {
                downloadPlaylists(true, true);
            }
        });

        // The timeline spans all seven columns in row 1 at a fixed height of 36 pixels, with a
        // minimum width of 3000.
        epgTimeline = new EPGTimeline();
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

        // clearResultTable and updateResultTable remove or add the channel counts in this label.
        jlChannels = new JLabel(messages.getString("label.channels"));
        GridBagConstraints gbc_jlChannels = new GridBagConstraints();
        gbc_jlChannels.anchor = GridBagConstraints.SOUTHWEST;
        gbc_jlChannels.insets = new Insets(0, 5, 1, 5);
        gbc_jlChannels.gridx = 0;
        gbc_jlChannels.gridy = 2;
        jpSettingsMode.add(jlChannels, gbc_jlChannels);

        // The result table's controls sit at the bottom right of columns 0 and 1 in row 2: move up
        // and down, backup, restore and reload.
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

        // Reload does not save the view first, so stage 3 restores only a selection that was saved
        // earlier and not yet cleared.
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

        // Chooses how EPG link changes are applied. When ticked, connect and disconnect run a full
        // staged reload, which also reloads EPG. When unticked, they write the playlist and
        // rebuild the table directly.
        jcbAutoUpdateEPG = new JCheckBox();
        jcbAutoUpdateEPG.setSelected(true);
        jcbAutoUpdateEPG.setToolTipText(messages.getString("button.tooltip.autoUpdateEPG"));
        jcbAutoUpdateEPG.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent arg0) {
                // Ticking the box reloads at once, keeping the view; unticking it only changes
                // what later EPG edits do.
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

        JButton jbUnsetLogo = new JButton(messages.getString("button.unsetLogo"));
        jbUnsetLogo.setMargin(new Insets(2, 4, 2, 4));
        jbUnsetLogo.setToolTipText(messages.getString("button.tooltip.unsetLogo"));
        jbUnsetLogo.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent arg0) {
                disconnectSelectedChannelsLogos();
            }
        });
        jpLogosControl.add(jbUnsetLogo);

        JButton btnUnsetAllLogo = new JButton(messages.getString("button.unsetAllLogo"));

        btnUnsetAllLogo.setMargin(new Insets(2, 4, 2, 4));
        btnUnsetAllLogo.setToolTipText(messages.getString("button.tooltip.unsetAllLogo"));
        btnUnsetAllLogo.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                int reply = JOptionPane.showConfirmDialog(jfMainWin,
                        messages.getString("messageDialog.confirmUnsettingAllLogos"),
                        messages.getString("messageDialog.question"), JOptionPane.YES_NO_OPTION);
                if (reply == JOptionPane.YES_OPTION)
                    disconnectAllLogos();

            }
        });
        jpLogosControl.add(btnUnsetAllLogo);

        // Very large weights give the channel table nearly all the extra space across columns 0
        // and 1 and in row 3.
        jspResultTable = new JScrollPane();
        GridBagConstraints gbc_jspResultTable = new GridBagConstraints();
        gbc_jspResultTable.weightx = 100.0;
        gbc_jspResultTable.gridwidth = 2;
        gbc_jspResultTable.weighty = 1000.0;
        gbc_jspResultTable.insets = new Insets(0, 0, 0, 5);
        gbc_jspResultTable.fill = GridBagConstraints.BOTH;
        gbc_jspResultTable.gridx = 0;
        gbc_jspResultTable.gridy = 3;
        jpSettingsMode.add(jspResultTable, gbc_jspResultTable);

        jtResultTable = new JTable();
        // The tooltip is rebuilt on every mouse move for the row under the pointer.
        jtResultTable.addMouseMotionListener(new MouseMotionAdapter() {
            @Override
            public void mouseMoved(MouseEvent arg0) {
                setResultTableTooltip(arg0);
            }
        });
        // The popup check runs on press, release and click because platforms differ on which mouse
        // event counts as the popup trigger.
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
                // Middle and double clicks are handled before the popup check.
                checkResultTableMouseClicked(arg0);
                checkPopupMenu(arg0);
            }
        });
        // A large preferred viewport lets the scroll pane and layout weights decide the real size.
        jtResultTable.setPreferredScrollableViewportSize(new Dimension(1000, 1000));
        // Several rows can be selected; most channel actions loop over getSelectedRows.
        jtResultTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // Seven String columns: name, provider, group, EPG, logo, radio and EPG shift.
        // updateResultTable fills them in this order, partly with small HTML snippets for color.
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

            // A new boolean array is all false, so no cell of this table can be edited.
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

        // The four narrow status columns are centered.
        DefaultTableCellRenderer centerRenderer = new DefaultTableCellRenderer();
        centerRenderer.setHorizontalAlignment(SwingConstants.CENTER);
        jtResultTable.getColumnModel().getColumn(3).setCellRenderer(centerRenderer);
        jtResultTable.getColumnModel().getColumn(4).setCellRenderer(centerRenderer);
        jtResultTable.getColumnModel().getColumn(5).setCellRenderer(centerRenderer);
        jtResultTable.getColumnModel().getColumn(6).setCellRenderer(centerRenderer);

        jspResultTable.setViewportView(jtResultTable);

        // When exactly one channel is selected, this moves the EPG and logo lists to that
        // channel's match. An exact id or file name match is selected; otherwise the list is only
        // scrolled near the name.
        jtResultTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            @Override
            public void valueChanged(ListSelectionEvent arg0) {
                // Events fired while the selection is still being dragged are skipped, so only the
                // final selection is handled.
                if (arg0.getValueIsAdjusting())
                    return;
                int selRow = jtResultTable.getSelectedRow();
                // With no row or several rows selected, neither side list can show one match, so
                // both selections are cleared.
                if (selRow == -1 || jtResultTable.getSelectedRowCount() > 1) {
                    jtEPG.clearSelection();
                    jtLogos.clearSelection();
                    return;
                }

                //EPG select process

                jtEPG.clearSelection();

                // The renamed name is preferred for the name search below.
                String chName = alResultChannels.get(selRow).xbmcName != null
                        ? alResultChannels.get(selRow).xbmcName : alResultChannels.get(selRow).name;

                // A linked channel is matched by its EPG id exactly; the name search is used only
                // when there is no id or no EPG is loaded.
                if (alEPGChannelInfo != null && alResultChannels.get(selRow).tvgId != null) {
                    String tvgId = alResultChannels.get(selRow).tvgId;
                    for (int i = 0; i < alEPGChannelInfo.size(); i++) {
                        if (tvgId.equals(alEPGChannelInfo.get(i).id)) {
                            // Selecting the row fires the jtEPG listener, which points the
                            // timeline at this EPG channel. This relies on jtEPG rows matching
                            // alEPGChannelInfo indexes.
                            jtEPG.getSelectionModel().setSelectionInterval(i, i);
                            jtEPG.scrollRectToVisible(new Rectangle(jtEPG.getCellRect(i, 0, true)));

                            break;
                        }
                    }
                }
                else {
                    // The prefix search below only scrolls jtEPG; it selects nothing, so the
                    // cleared selection also clears the timeline.
                    jtEPG.clearSelection();
                    int lastMatchRow = -1;
                    for (int i = 0; i < chName.length(); i++) {
                        // Each longer prefix is searched from the last matching row onward, so the
                        // scan only moves forward. Example: name "BBC One" with rows "BBC News"
                        // and "BBC One": prefixes up to "BBC " stop at row 0, and "BBC O" moves
                        // lastMatchRow to row 1.
                        for (int j = lastMatchRow == -1 ? 0 : lastMatchRow; j < jtEPG.getRowCount(); j++) {
                            // indexOf(...) == 0 is a starts-with test. The last pass compares the
                            // whole name. If a prefix has no match, lastMatchRow stays at the last row
                            // that did match.
                            if (jtEPG.getValueAt(j, 0).toString().toUpperCase().indexOf(i == chName.length() - 1 ? chName.toUpperCase() : chName.substring(0, i + 1).toUpperCase()) == 0) {
                                lastMatchRow = j;
                                break;
                            }
                        }
                    }
                    // An empty name or no matching prefix leaves lastMatchRow at -1, and then nothing
                    // is scrolled.
                    if (lastMatchRow != -1)
                        jtEPG.scrollRectToVisible(new Rectangle(jtEPG.getCellRect(lastMatchRow, 0, true)));
                }

                //Logo select process

                jtLogos.clearSelection();
                // A channel with a logo file name selects the row whose file name equals it,
                // ignoring case. The logos listener then loads that icon.
                if (alResultChannels.get(selRow).tvgLogo != null) {
                    String tvgLogo = alResultChannels.get(selRow).tvgLogo;
                    for (int i = 0; i < jtLogos.getRowCount(); i++) {
                        if (tvgLogo.equalsIgnoreCase(jtLogos.getValueAt(i, 0) + "")) {
                            jtLogos.getSelectionModel().setSelectionInterval(i, i);
                            jtLogos.scrollRectToVisible(new Rectangle(jtLogos.getCellRect(i, 0, true)));
                            // Returning here skips the icon reset below.
                            return;
                        }

                    }
                    // No listed file has that name, so no icon is shown.
                    logo.setLogoIcon(null);
                }
                else {
                    // Without a logo file name the icon is cleared, and the list is only scrolled
                    // to the closest name, using the same prefix search as for EPG.
                    logo.setLogoIcon(null);
                    int lastMatchRow = -1;
                    for (int i = 0; i < chName.length(); i++) {
                        // Same forward-only prefix search as above. Example: name News with files
                        // Movies.png, News.png and NewsHD.png ends at News.png, because its last
                        // pass compares the whole name News.
                        for (int j = lastMatchRow == -1 ? 0 : lastMatchRow; j < jtLogos.getRowCount(); j++) {
                            if (jtLogos.getValueAt(j, 0).toString().toUpperCase().indexOf(i == chName.length() - 1 ? chName.toUpperCase() : chName.substring(0, i + 1).toUpperCase()) == 0) {
                                lastMatchRow = j;
                                break;
                            }
                        }
                    }
                    if (lastMatchRow != -1)
                        jtLogos.scrollRectToVisible(new Rectangle(jtLogos.getCellRect(lastMatchRow, 0, true)));

                }
            }
        });

        jtResultTable.getTableHeader().setReorderingAllowed(false);

        jspEPG = new JScrollPane();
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

        // Two read-only columns, EPG channel name and source. Single selection keeps one channel
        // for the timeline.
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
        // Points the timeline at the selected EPG channel, or clears it when nothing is selected.
        jtEPG.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent arg0) {

                if (arg0.getValueIsAdjusting())
                    return;
                int selRow = jtEPG.getSelectedRow();
                // The shift of the single selected result channel is passed on unchanged; for
                // example a tvgShift of -2 is given as -2. With no result channel or several
                // selected, the shift is 0.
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
        jspLogos.setPreferredSize(new Dimension(250, 2000));
        jspLogos.setMinimumSize(new Dimension(250, 2000));
        jspLogos.setMaximumSize(new Dimension(250, 2000));
        GridBagConstraints gbc_jspLogos = new GridBagConstraints();
        gbc_jspLogos.gridwidth = 2;
        gbc_jspLogos.fill = GridBagConstraints.BOTH;
        gbc_jspLogos.gridx = 5;
        gbc_jspLogos.gridy = 3;
        jpSettingsMode.add(jspLogos, gbc_jspLogos);

        // One read-only column of logo file names, filled by reloadLogosDir.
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

        // Loads the selected file into the logo box.
        jtLogos.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            @Override
            public void valueChanged(ListSelectionEvent arg0) {
                if (arg0.getValueIsAdjusting())
                    return;
                int selRow = jtLogos.getSelectedRow();
                // No icon is shown when nothing is selected, or when neither props.logosDir nor
                // defaultLogosDir names a folder.
                if (selRow == -1
                        || (props.logosDir == null || props.logosDir.length() == 0) && defaultLogosDir == null) {
                    logo.setLogoIcon(null);
                    logo.showInfo(null);
                }
                else {
                    // props.logosDir wins when non-empty. Example: with logosDir empty and
                    // defaultLogosDir set, the path is defaultLogosDir, a separator, and the file
                    // name in the row.
                    logo.setLogoIcon((props.logosDir != null && props.logosDir.length() != 0 ? props.logosDir : defaultLogosDir)
                            + File.separator + jtLogos.getValueAt(selRow, 0));
                }
            }

        });

        try {
            jfMainWin.setIconImage(ImageIO.read(this.getClass().getResource("/images/LanbeTo.png")));
        }
        catch (IOException e) {
            System.err.println("Can't load application icon file.");
        }

        // Runs after every table and control above exists. The move methods call it again after
        // reordering alProviders or alEPGURLs, so it is what brings the URL tables in line with
        // those lists.
        settings.guiUpdate();

        // All staged work, waits and periodic checks run in timerAction on the event thread.
        timer = new Timer(500, new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent arg0) {
                timerAction();
            }
        });
        timer.setRepeats(true);
        // An initial delay of 0 makes the first tick come at once, and so does every tick after
        // the timer.restart in reloadAllData.
        timer.setInitialDelay(0);
        timer.start();

        // Startup mode 2 starts the window iconified to the tray instead of showing it; without a
        // system tray (no tray icon) the window is shown as in the other modes.
        createTray();
        if (Properties.STARTUP_MODES[2].equals(props.startupMode) && trayIcon != null)
            iconifyToTrayWindow();
        else
            jfMainWin.setVisible(true);

        // TCP event readers for the download playlists and cycle fullscreen commands
        TCPEventReader tcpERDownloadPlaylists = new TCPEventReader(this, DOWNLOAD_PLAYLISTS);
        // The two readers are started as separate threads, each given this instance and its
        // command code.
        tcpERDownloadPlaylists.start();

        TCPEventReader tcpERCycleFullscreen = new TCPEventReader(this, CYCLE_FULLSCREEN);
        tcpERCycleFullscreen.start();

        // Without this option iptvDataServer stays null, and each server branch in this class is
        // skipped.
        if (props.iptvDataServerEnabled) {
            iptvDataServer = new IPTVDataServer(this);
            iptvDataServer.start();
        }

        // Only resizing matters, and only in play mode.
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
                // In play mode the OSD screen is set up again for the new window size.
                if (guiMode == PLAY_MODE)
                    display.initOSDScreen();
            }
        });

        // A file given on the command line starts in play mode. setGUIMode is called only for play
        // mode because the layout built above is already the settings layout.
        if (startupVideoFilename != null)
            guiMode = PLAY_MODE;
        if (guiMode == PLAY_MODE)
            setGUIMode(guiMode);
        // The display receives the startup volume and the current props after the mode is settled.
        display.setVolumeValues(startupVolume, startupMute);
        display.setProperties(props);

        display.requestFocusOSDScreen();

        // The startup mode at index 1 of Properties.STARTUP_MODES enters fullscreen at once.
        if (Properties.STARTUP_MODES[1].equals(props.startupMode))
            display.cycleFullscreen();

    }

	//# end Objects ###############################################################
	
	//# Methods ###################################################################
	void reloadAllData() {
		// Stage 1 runs on the next tick, and restart makes that tick come at once. The stage is
		// set even while work is running, but timerAction waits for any live worker thread before
		// acting on it.
		reloadAllDataStage = 1;
		timer.restart();
	}

	void reloadAllData(int stage) {
		// Callers in this class pass 0 to end the chain without reloading, 2 to skip loading EPG,
		// and 3 to skip saving EPG.
		reloadAllDataStage = stage;
		timer.restart();
	}

	
	/** 
	 * Reload provider and XBMC playlists
	 */
	private void reloadPlaylistData(boolean providerOrdering) {
		// A synchronous partial reload on the event thread: EPG and logos are left alone and the
		// playlist is not written. Callers that change alResultChannels save settings before
		// calling it, because it starts by loading them.
		settings.loadSettings(true, "reload playlist data");	//reload settings in memory
		reloadProvPlaylists();		//start provider playlists loading
		createResultAndLostPlaylist(providerOrdering);	//create XBMC playlist to display and for save
		updateResultTable();		//update data on "Addons" panel
	}

	/**
	 * Form a stream line for comparing channels.
	 * For TORRENT-TV.RU the part after the last '/' is cut off,
	 * for other formats everything before "UDP" is cut off.
	 */
	private String formCorrectStreamLine2(String line2) {
		//If needed, get standard url for plugin with IPTV stream "line2"
		if (pluginsIPTV != null) {
			// Plugins are applied in list order, each one receiving what the previous one
			// returned, so a later plugin sees an already mapped URL.
			for(PluginIPTV pluginIPTV: pluginsIPTV) {
				line2 = pluginIPTV.getConstantURL(line2);
			}
		}
		//=== Clean line2 ===
		if (line2 == null) return null;
		//TorrentTV
		if (line2.toUpperCase().contains("TORRENT-TV.RU")) {
			// For a line containing the marker tested above, everything from the last '/' on is
			// dropped; for example a line ending in /stream/123 becomes one ending in /stream. A
			// line with no '/' is kept as it is.
			int lastSlashPos = line2.lastIndexOf("/");
			line2 = lastSlashPos == -1 ? line2 : line2.substring(0, lastSlashPos);	//cut all string after last '/'
		}
		else {	//Other formats (UDP,HTTP)
			// Otherwise the compared part starts at the first UDP, found ignoring case, so lines
			// that differ only before it compare equal. Example: prefix/udp/x becomes udp/x; a
			// line without UDP is kept whole.
			int udpPos = line2.toUpperCase().indexOf("UDP");
			line2 = udpPos == -1 ? line2 : line2.substring(udpPos); //cut all string before "UDP"
		}
		return line2;
	}

	
	/**
	 * Checks what downloaded logo exist in logos directory. If not exist - add logo in files downloader.
	 * Return downloaded logo filename
	 */
	private String checkLogoDownloadedAndAddToDownloadIfNeeded(String url) {
		// Returns the bare file name the logo should have in the logos folder, or null if the URL
		// has no usable name or the folder is missing. The name is returned whether or not a
		// download was queued, so tvgLogo is set even before the file arrives.
		String logoFilename;
		String logoFullFilename;
		// The name after the last '/' or back-slash is the file name, so the file stays inside the logos directory.
		int pos = Math.max(url.lastIndexOf("/"), url.lastIndexOf("\\"));
		// No separator, or one at the very end, means there is no file name. Example: a URL ending
		// in /logos/ puts pos at its last character and gives null, while one ending in
		// /logos/news.png gives news.png.
		if (pos == -1 || url.length()-1 <= pos) return null;
		//check logos dir
		File logoDir = new File(props.logosDir == null || props.logosDir.length() == 0 ? defaultLogosDir : props.logosDir);
		if (!logoDir.exists() || !logoDir.isDirectory()) return null;
		logoFilename = url.substring(pos+1);
		// These two names would point at the folder itself or at its parent, so they are refused.
		if (logoFilename.equals(".") || logoFilename.equals("..")) return null;
		logoFullFilename = (props.logosDir == null || props.logosDir.length() == 0 ? defaultLogosDir : props.logosDir)+File.separator+logoFilename;
		File logoFile = new File(logoFullFilename);
		// An existing file is reused and no download is queued.
		if (!logoFile.exists()) {							//check of logo exist
			// A download is queued only while the downloader thread is not running; while it runs,
			// the missing logo is skipped in this pass.
			if (filesDownloader == null || !filesDownloader.isAlive()) {	//add new download
				// The downloader object is created once and kept in filesDownloader for later
				// merges.
				if (filesDownloader == null) filesDownloader = new FilesDownloader(this);
				// Each entry holds the name, the full target path and the source URL, in that
				// order.
				String[] fileInfo = {logoFilename, (props.logosDir == null || props.logosDir.length() == 0 ? defaultLogosDir : props.logosDir)+File.separator+logoFilename, url};
				filesDownloader.addDownload(fileInfo);
			}
		}
		return logoFilename;
	}

	/**
	 * Generate XBMC-playlist from channels list loaded from all Properties and BUILT-IN providers.
	 * |--ADD--|--SAME--||---------------------------|				ADD	 - New from provider
	 * |ADD|--SAME--|----|			XBMCLIST		SAME - Stay from  XBMC list
	 * |ADD|++LOST++----|							LOST - Present in XBMC list but absent in new from provider
	 * |ADD|			----| 							---- - position of the old XBMC list
	 * 
	 * Lost channels will be ATTACHED to new provider playlist
	 */
	private void createResultAndLostPlaylist(boolean providerOrdering)
	{
		// These count changes in the lost flag, not states: a channel that was already lost is not
		// counted again, so repeated reloads do not repeat the same notice.
		int newChannelsQnt = 0;		//new channels
		int lostChannelsQnt = 0;	//lost channels
		int restoredChannelsQnt = 0;//resored channels
		ChannelInfo channelInfo = null;
		int i,j;
		String chId, url;
		boolean found;
		// One timestamp is used for every channel added in this pass.
		Date now = new Date();
		// The result is rebuilt from scratch. The merge places the existing ChannelInfo objects in
		// it, so flags set here also change the objects in the source lists.
		alResultChannels.clear();	//reset channels list
		//Create result playlists
		if (!providerOrdering) {	// old XBMC list ordering
			for (i = 0; i < alXBMCChannels.size(); i++) {
				channelInfo = alXBMCChannels.get(i);
				// Example key: name News with line2 prefix/udp/x gives Newsudp/x. A null
				// normalized line becomes the text null, so two null lines with the same name
				// still match.
				chId = channelInfo.name + formCorrectStreamLine2(channelInfo.line2);	//set Channel Id is channel name + correct stream line2 for compare work
				found = false;
				// Searching backward lets the matched entry be removed and the loop left at once.
				// The removal stops one provider channel from matching two saved entries and from
				// later being added as new.
				for (j=alProvChannels.size()-1;j >= 0;j--) {		//try found in new channels list from provider
					url = formCorrectStreamLine2(alProvChannels.get(j).line2);
					if (chId.equals(alProvChannels.get(j).name + url)) {	//if found - update parameters in DB and add to result list
						found = true;
						// The saved entry takes the provider's raw line2 and provider URL, while
						// its name, EPG, logo and other edits stay on it.
						channelInfo.line2 = alProvChannels.get(j).line2;	//set for channel UDP from BuiltIn provider (instead T-T.RU for example)
						channelInfo.provider = alProvChannels.get(j).provider;
						// A channel that comes back after being lost counts as restored.
						if (channelInfo.lost) restoredChannelsQnt++;	//if Channel was lost before, increase count of restored channels, but not now
						channelInfo.lost = false;						//channel is not lost
						alResultChannels.add(channelInfo);
						alProvChannels.remove(j);	//remove used provider channel to not use in result list two time
						break;
					}
				}
				//if not found - set is soft "LOSTED" and leave in DB (channels ratings left) and XBMC playlist
				if (!found) {
					// An unmatched saved channel stays in the result but is flagged as lost, so
					// its settings are kept if it returns.
					if (!channelInfo.lost) lostChannelsQnt++;	//only if Channel was available before increase count of lost channels, not later
					channelInfo.lost = true; //set channel flag as lost, but not remove channel from list
					alResultChannels.add(channelInfo);
				}
			}
			// add unsed channels from new loaded (filled by playlist) list CHANNELS to result list
			newChannelsQnt = alProvChannels.size();	//save total count of new providers channels
			for (i=0;i < alProvChannels.size();i++) {
				channelInfo = alProvChannels.get(i);
				// The configured group for new channels is used only when the provider gave no
				// group.
				if (alProvChannels.get(i).groupTitle == null && props.newChannelsGroupName != null) channelInfo.groupTitle = props.newChannelsGroupName;		//put group-title to all new channels
				//if logo absent - download it
				if (alProvChannels.get(i).logoURL != null && ((props.logosDir != null && props.logosDir.length() > 0) || defaultLogosDir != null)) {
					alProvChannels.get(i).tvgLogo = checkLogoDownloadedAndAddToDownloadIfNeeded(alProvChannels.get(i).logoURL);
				}
				// Only new channels get an add date; matched ones keep theirs.
				alProvChannels.get(i).addDate = dateFormatter.format(now);	//set new date of adding
				alResultChannels.add(channelInfo);
			}
		}
		else
		{	// provider list ordering
			// Provider order: the provider list is walked in order, each matching saved entry is
			// put in its place, and saved entries never matched are appended as lost.
			for (i=0;i < alProvChannels.size();i++) {				//process all provider channels
				channelInfo = alProvChannels.get(i);
				chId = channelInfo.name + formCorrectStreamLine2(channelInfo.line2);	//set Channel Id is channel name + correct stream line2 for compare work
				found = false;
				for (j=alXBMCChannels.size()-1;j >= 0;j--) {		//try found in XBMC channels list
					url = formCorrectStreamLine2(alXBMCChannels.get(j).line2);
					if (chId.equals(alXBMCChannels.get(j).name + url)) {	//if found, update parameters in DB and add to result list
						found = true;
						// The saved entry, with all its edits, is used rather than the provider
						// copy; only the stream line and provider are taken over.
						ChannelInfo xbmcChannelInfo = alXBMCChannels.get(j);
						xbmcChannelInfo.line2 = channelInfo.line2;	//set for channel UDP from BuiltIn provider (instead T-T.RU for example)
						xbmcChannelInfo.provider = channelInfo.provider;
						if (xbmcChannelInfo.lost) restoredChannelsQnt++;	//if Channel was lost before, increase count of restored channels, but not now
						xbmcChannelInfo.lost = false;						//channel is not lost
						alResultChannels.add(xbmcChannelInfo);
						// Removing it from alXBMCChannels stops a second match and leaves only
						// unmatched entries for the lost loop below.
						alXBMCChannels.remove(j);	//remove used XBMC channel to not use in result list two time
						break;
					}
				}
				//add new channels
				if (!found) {
					// No saved entry matched, so this provider channel is new and gets the same
					// defaults as in the other branch.
					newChannelsQnt++;
					if (alProvChannels.get(i).groupTitle == null && props.newChannelsGroupName != null) channelInfo.groupTitle = props.newChannelsGroupName;		//put group-title to all new channels
					//if logo absent - download it
					if (alProvChannels.get(i).logoURL != null && ((props.logosDir != null && props.logosDir.length() > 0) || defaultLogosDir != null)) {
						alProvChannels.get(i).tvgLogo = checkLogoDownloadedAndAddToDownloadIfNeeded(alProvChannels.get(i).logoURL);
					}
					alProvChannels.get(i).addDate = dateFormatter.format(now);	//set new date of adding
					alResultChannels.add(channelInfo);
				}
			}
			//if some channels left in xbmcChannels list - set it as "lost". This old for this moment channels list (not loaded from provider)
			for (i=0;i < alXBMCChannels.size();i++) {
				channelInfo = alXBMCChannels.get(i);
				if (!channelInfo.lost) lostChannelsQnt++;	//only if Channel was available before increase count of lost channels, not later
				channelInfo.lost = true; //set channel flag as lost, but not remove channel from list
				alResultChannels.add(channelInfo);
			}
		}
		
		//Start files download
		if (filesDownloader != null && filesDownloader.isHasDownloads()) filesDownloader.start();
		//Notify in status bar or as Popup message
		//Notify only if "channels lost count" changed from last call
		if (newChannelsQnt > 0 || restoredChannelsQnt > 0 || lostChannelsQnt > 0) {
			String message = "";
			if (newChannelsQnt > 0) message = newChannelsQnt+" "+messages.getString("text.newChannels");
			if (restoredChannelsQnt > 0) {
				if (message.length() > 0) message += ", ";
				message += restoredChannelsQnt+" "+messages.getString("text.restoredChannels");
			}
			if (lostChannelsQnt > 0) {
				if (message.length() > 0) message += ", ";
				message += lostChannelsQnt+" "+messages.getString("text.lostChannels");
			}
			message += " "+messages.getString("text.channelsDetected");
			if (props.xbmcPlaylistFile != null && props.xbmcPlaylistFile.length() > 0) {	//don't send message if IPTV UDP server mode
				ConnectorXBMC connectorXBMC = new ConnectorXBMC(this, message);
				connectorXBMC.start();
			}
			// The display shows the notice in every case, and the tray icon shows it too when a
			// tray exists.
			display.showNotification(messages.getString("text.update"), message);
			if (trayIcon != null) trayIcon.displayMessage("Perfect Player", message, TrayIcon.MessageType.INFO);
		}
	}

	
	/**
	 * Reload playlists data from providers
	 */
	private boolean reloadProvPlaylists() {
		// Returns true when at least one enabled provider file was read. Each failure overwrites
		// the status line, so only the last one stays visible.
		int iRes, i;
		String providerURL, filename;
		boolean result = false;
		// The result table's selection and rows are cleared first, because alResultChannels is
		// about to be rebuilt and old row numbers would no longer match it.
		jtResultTable.getSelectionModel().clearSelection();			//clear selection
		clearResultTable();											//clear old data
		alProvChannels.clear();										//clean channels list
		//load providers channels list
		for (i=0;i < alProviders.size();i++)
		{
			if (alProviders.get(i).enabled)
			{
				// An XSPF provider is read as XSPF, any other as M3U, from a local file named after
				// the provider in appDataDir.
				filename = alProviders.get(i).name + (alProviders.get(i).format == ProviderData.TYPE_XSPF ? ".xspf" : ".m3u");
				// The provider URL is passed along so each loaded channel can carry it as its
				// provider.
				providerURL = alProviders.get(i).url;
				if (playlistLoader == null) playlistLoader = new PlaylistLoader();
				// Loader results -1 and -2 are reported as file not found and read error; any
				// other value counts as success. Only the XSPF loader receives the provider's EPG
				// name.
				if (alProviders.get(i).format == ProviderData.TYPE_XSPF) iRes = playlistLoader.loadXSPF(appDataDir+filename, alProviders.get(i).epgName, alProvChannels, providerURL);
				else iRes = playlistLoader.loadM3U(appDataDir+filename, alProvChannels, providerURL, true);
				if (iRes == -1) statusLine.setText("<html><B>"+messages.getString("messageStatus.provPlaylistFileNotFound")+":</B> "+filename+"</html>", false);
				else if (iRes == -2) statusLine.setText("<html><B>"+messages.getString("messageStatus.provPlaylistFileErrorReading")+":</B> "+filename+"</html>", false);
				else result = true;
			}
		}
		// release is called once, after every provider has been read.
		if (playlistLoader != null) playlistLoader.release();
		return result;
	}

	
	/**
	 * Load logos from dir in table 
	 */
	private boolean reloadLogosDir() {
		// The selection is cleared before the rows go, so the logos listener sees an empty
		// selection and clears the icon.
		jtLogos.getSelectionModel().clearSelection();	//clear selection
		DefaultTableModel dtmLogos = (DefaultTableModel) jtLogos.getModel();
		dtmLogos.setRowCount(0);
		// With no folder configured the table is left empty and the call counts as successful.
		if (defaultLogosDir == null && (props.logosDir == null || props.logosDir.length() == 0)) return true;
		File logosDir = new File(props.logosDir == null || props.logosDir.length() == 0 ? defaultLogosDir : props.logosDir);
		// listFiles returns null when the path is not a readable folder; the method then reports
		// it and returns false with an empty table.
		File[] logoFiles = logosDir.listFiles();	//load all files in dir
		if (logoFiles == null) {
			statusLine.setText(messages.getString("messageStatus.selectCorrectLogosDir"), false);
			return false;
		}
		// Files are sorted in File order, so names appear alphabetically within the folder;
		// sub-folders are left out.
		Arrays.sort(logoFiles);
		for (int i=0;i < logoFiles.length;i++) {
			if (!logoFiles[i].isDirectory()) {
				String[] rowData = {logoFiles[i].getName()};
				dtmLogos.addRow(rowData);
			}
		}
		dtmLogos.fireTableDataChanged();
		return true;
	}

	
	/** 
	 * Reload EPG file
	 */
	private boolean reloadEPGFile() {
		//+++ Clear EPG info +++
		if (alEPGChannelInfo != null) {
			// The list and the table are emptied together so that rows keep matching list indexes.
			alEPGChannelInfo.clear();
			DefaultTableModel dtmEPG = (DefaultTableModel) jtEPG.getModel();
			dtmEPG.setRowCount(0);
		}
		//+++++++++++++++++++++++
		//calculate active URLs qnt
		int activeNum = 0;
		// Counts enabled EPG sources.
		for (int i = 0; i < alEPGURLs.size(); i++) {
			if (alEPGURLs.get(i).enabled) activeNum++;
		}
		// With no enabled source there is nothing to load, so the chain moves straight to stage 2
		// and false is returned.
		if (activeNum == 0) {
			reloadAllData(2);
			return false;
		}
		//Load and parse EPG Sources to memory
		jtEPG.getSelectionModel().clearSelection();
		// The reloader runs as its own thread. timerAction waits while it is alive, and the stage
		// stays -1 until reloadAllData is called with a stage.
		epgReloader = new EPGReloader(this, alEPGURLs);
		epgReloader.start();
		return true;
	}

	/**
	 * Save XBMC playlist
	 */
	private boolean saveResultPlaylist(boolean updateDisplayLogos)
	{
		// Example: 10 channels with 2 hidden give allChannelsQnt 10 and xbmcChannelsQnt 8, shown
		// as 8/10 in the label.
		allChannelsQnt = alResultChannels.size();
		xbmcChannelsQnt = 0;
		for (int i = 0;i < alResultChannels.size(); i++) {
			if (!alResultChannels.get(i).noSignal && !alResultChannels.get(i).hide) xbmcChannelsQnt++;
		}
		// A file is written only when one is configured, and text is built only for a pending
		// server request. Otherwise only the display list is updated.
		if ((props.xbmcPlaylistFile != null && props.xbmcPlaylistFile.length() > 0) || (isIPTVDataServerRequest && iptvDataServer != null)) {
			try {
				PrintWriter pwXBMCPlaylist = null;
				//If needed write result playlist to file
				if (props.xbmcPlaylistFile != null && props.xbmcPlaylistFile.length() > 0) {
					File fileXBMCPlaylist = new File(props.xbmcPlaylistFile);
					// createNewFile makes the file when it is missing; the stream, opened without
					// append, then truncates any old content.
					fileXBMCPlaylist.createNewFile();
					FileOutputStream fosXBMCPlaylist = new FileOutputStream(fileXBMCPlaylist, false);
					// The playlist is written as UTF-8 whatever the platform's default encoding
					// is.
					pwXBMCPlaylist = new PrintWriter(new OutputStreamWriter(fosXBMCPlaylist, "UTF8"));
				}
				
				//If needed create result playlist and write to IPTVDataServer
				int linesCnt = 0;
				// The line count sent with the text is the header plus two lines per written
				// channel. Example: 3 visible channels give 7.
				StringBuilder sbResultPlaylist = null;
				if (isIPTVDataServerRequest && iptvDataServer != null) sbResultPlaylist = new StringBuilder();
				//Save result playlists
				if (pwXBMCPlaylist != null) pwXBMCPlaylist.println("#EXTM3U");
				if (sbResultPlaylist != null) {
					sbResultPlaylist.append("#EXTM3U"+System.getProperty("line.separator"));
					linesCnt++;
				}
				ChannelInfo channelInfo = null;
				for (int i=0;i < alResultChannels.size();i++) {
					// Hidden channels and channels without signal are left out of both outputs.
					if (!alResultChannels.get(i).hide && !alResultChannels.get(i).noSignal) {
						channelInfo = alResultChannels.get(i);
						//Save to file
						String line1 = "";
						// Keeps the head of line1 up to its first space or comma, whichever comes
						// first. Examples: #EXTINF:-1 tvg-id="a",News gives #EXTINF:-1, and
						// #EXTINF:-1,My News also gives #EXTINF:-1, because the comma comes before
						// the space.
						int pos1 = channelInfo.line1.indexOf(" ");
						int pos2 = channelInfo.line1.indexOf(",");
						if (pos1 != -1 && (pos1 < pos2 || pos2 == -1)) line1 = channelInfo.line1.substring(0,pos1);	//cytted to first space
						else if (pos2 != -1) line1 = channelInfo.line1.substring(0,pos2);								//cytted to first zapyataya
						else {	//if correct structure line1 not found
							// A line1 with neither a space nor a comma is replaced on the channel
							// itself, so the default head is kept from then on.
							channelInfo.line1 = "#EXTINF:-1";
							line1 = channelInfo.line1;
						}
						// The original attributes are dropped and written again from the channel
						// fields, so edits to EPG, logo, shift, group and radio take effect.
						if (channelInfo.tvgId != null) line1 += " tvg-id=\""+channelInfo.tvgId+"\"";
						// Spaces in the EPG name become underscores, so My News is written as
						// tvg-name="My_News".
						if (channelInfo.tvgName != null) line1 += " tvg-name=\""+channelInfo.tvgName.replaceAll(" ", "_")+"\"";
						if (channelInfo.tvgLogo != null) line1 += " tvg-logo=\""+channelInfo.tvgLogo+"\"";
						// A zero shift is not written; other values are written with their sign,
						// for example -3.
						if (channelInfo.tvgShift != 0) line1 += " tvg-shift=\""+channelInfo.tvgShift+"\"";
						if (channelInfo.groupTitle != null) line1 += " group-title=\""+channelInfo.groupTitle+"\"";
						if (channelInfo.radio) line1 += " radio=\"true\"";
						// The name after the comma is the renamed one when set, otherwise the
						// provider name.
						line1 += ","+(channelInfo.xbmcName != null ? channelInfo.xbmcName : channelInfo.name);
						if (pwXBMCPlaylist != null) pwXBMCPlaylist.println(line1);
						if (sbResultPlaylist != null) {
							sbResultPlaylist.append(line1+System.getProperty("line.separator"));
							linesCnt++;
						}
						// The stream URL goes through the udpxy formatter with the configured
						// server, in the same way as the table tooltip does.
						String line2 = UDPXY.formatURL(channelInfo.line2,props.udpxyServer);	//format stream URL for udpxy server
						if (pwXBMCPlaylist != null) pwXBMCPlaylist.println(line2);
						if (sbResultPlaylist != null) {
							sbResultPlaylist.append(line2+System.getProperty("line.separator"));
							linesCnt++;
						}
					}
				}
				//Close XBMC playlist
				if (pwXBMCPlaylist != null) pwXBMCPlaylist.close();
				//Send to IPTVDataServer for update
				if (iptvDataServer != null && sbResultPlaylist != null) iptvDataServer.setPlaylist(sbResultPlaylist, linesCnt);
				System.out.println("XBMC playlist file saved");
				
			} catch (IOException e) {
				// On any write error the display is not updated and false is returned.
				statusLine.setText(messages.getString("messageStatus.cannotWriteGeneratedPlaylist"), false);
				return false;
			}
		}
		// Runs even when nothing was written, so the display always gets the current visible list.
		setShowChannelsAndEPGtoDisplay(updateDisplayLogos);
		return true;
	}

	
	/**
	 * Save EPG to disk or to memory for IPTV DataServer
	 */
	private boolean saveResultEPG() {
		//calculate active URLs qnt
		int activeNum = 0;
		// Counts enabled EPG sources; with none, nothing is saved and the chain jumps to stage 3.
		for (int i = 0; i < alEPGURLs.size(); i++) {
			if (alEPGURLs.get(i).enabled) activeNum++;
		}
		if (activeNum == 0) {
			reloadAllData(3);
			return false;
		}
		//Save EPG files from memory to disk
		if ((!isIPTVDataServerRequest || iptvDataServer == null) && (props.epgFile == null || props.epgFile.length() == 0)) {	//start next reload chain if no present IPTVDataServer or EPG file
			// Saving is also skipped when there is neither a server with a pending request nor an
			// EPG file to write.
			reloadAllData(3);
			return false;
		}
		// The saver runs as a thread; timerAction waits while it is alive.
		epgSaver = new EPGSaver(this, alEPGURLs);
		epgSaver.start();
		return true;
	}

	/**
	 * Clear result table display
	 */
	private void clearResultTable() {
		// The label loses its counts here; updateResultTable adds them back.
		jtResultTable.clearSelection();			//clear selection
		DefaultTableModel dtmResultTable = (DefaultTableModel) jtResultTable.getModel();
		dtmResultTable.setRowCount(0);			//clear all rows
		//+++ Show chennels number in label +++
		jlChannels.setText(messages.getString("label.channels"));
		//+++++++++++++++++++++++++++++++++++++++
	}

	
	
	private void updateResultTable() {
		// Builds one row per channel in list order, so row i matches index i. Cells hold plain
		// text, or small HTML snippets where color is needed.
		clearResultTable();

		DefaultTableModel dtmResultTable =(DefaultTableModel) jtResultTable.getModel();

		ChannelInfo channelInfo = null;
		// prevGroupTitle carries the last visible group title down to later channels that have no
		// group of their own.
		String groupStr, epgStr, logoStr, epgShiftStr, chName, providerStr, radioStr, prevGroupTitle = null;
		// Maps each group to whether the first visible channel seen in it is a radio channel; only
		// that first channel decides.
		HashMap<String, Boolean> hmRVGroups = new HashMap<String, Boolean>();

		for (int i = 0; i < alResultChannels.size(); i++) {
			channelInfo = alResultChannels.get(i);

			logoStr = "";
			// Logo column: a check mark when the file exists, ? when a name is set but the file is
			// missing, and empty when no logo is set.
			if (channelInfo.tvgLogo != null) {
				File logoFile = new File(((props.logosDir != null && props.logosDir.length() != 0) ? props.logosDir : defaultLogosDir) + File.separator + channelInfo.tvgLogo);
				if (logoFile.exists()) {
					logoStr="√";
				} else {
					logoStr="?";
				}
			}

			epgStr = "";
			// EPG column: a check mark when the id is found in the loaded EPG, ? when an id is set
			// but missing or no EPG is loaded, and empty when no id is set.
			if (channelInfo.tvgId != null) {
				epgStr = "?";
				if (alEPGChannelInfo != null) {
					for (int j = 0; j < alEPGChannelInfo.size(); j++) {
						if (channelInfo.tvgId.equals(alEPGChannelInfo.get(j).id)) { epgStr="√"; break; }
					}
				}
			}

			groupStr = "";
			if (channelInfo.groupTitle != null) {
				groupStr = channelInfo.groupTitle;
				// Only visible channels define a group's radio type and the inherited group title.
				if (!channelInfo.hide && !channelInfo.noSignal) {
					if (!hmRVGroups.containsKey(groupStr)) {
						if (channelInfo.radio) {
							hmRVGroups.put(groupStr, true);
						} else {
							hmRVGroups.put(groupStr, false);
						}
					}
					prevGroupTitle = groupStr;
				}
			} else {
				// A channel without a group shows the group inherited from above it.
				if (prevGroupTitle != null) {
					groupStr = prevGroupTitle;
				}
			}

			epgShiftStr="";
			if (channelInfo.tvgShift != 0) {
				// Positive shifts get a plus sign: 2 shows as +2, and -3 stays -3.
				epgShiftStr = (channelInfo.tvgShift > 0 ? "+" : "")+channelInfo.tvgShift;
			}

			radioStr = "";
			// Without any group, the radio mark depends only on the channel being visible and
			// radio.
			if ("".equals(groupStr)) {
				if (channelInfo.radio && !channelInfo.hide && !channelInfo.noSignal) {
					radioStr="√";
				}
			} else {
				// In a radio group, visible radio channels get a plain check mark and the others a
				// grey one, since they belong to a radio group.
				if (hmRVGroups.get(groupStr) != null && hmRVGroups.get(groupStr)) {
					if (!channelInfo.hide && !channelInfo.noSignal && channelInfo.radio) {
						radioStr="√";
					} else {
						radioStr="<html><font color=\"#BABABA\">√</font></html>";
					}
				} else {
					// A radio channel inside a non-radio group gets a grey ? to flag the mismatch.
					if (channelInfo.radio) {
						radioStr = "<html><font color=\"#BABABA\">?</font></html>";
					}
				}
			}
			// An inherited group is shown in grey to set it apart from a group set on the channel.
			if (channelInfo.groupTitle == null && prevGroupTitle != null) {
				groupStr = "<html><font color=\"#BABABA\">"+prevGroupTitle+"</font></html>";
			}

			chName = (channelInfo.xbmcName != null) ? channelInfo.xbmcName : channelInfo.name;
			providerStr = "";
			// The provider column shows the name of the provider whose URL matches; it stays empty
			// when no provider matches.
			if (channelInfo.provider != null && channelInfo.provider.length() > 0) {
				for (int j = 0; j < alProviders.size(); j++) {
					if (channelInfo.provider.equals(alProviders.get(j).url)) {
						providerStr=alProviders.get(j).name;
						break;
					}
				}
			}

			// A channel without signal is shown in blue and a lost one in red; no signal wins when
			// both apply.
			if (channelInfo.noSignal) {
				chName="<html><font color=\"#8080FF\">"+chName+"</font></html>";
			} else if (channelInfo.lost) {
				chName="<html><font color=\"#FF8080\">"+chName+"</font></html>";
			}

			// Hidden and no-signal rows are greyed. The name is greyed only when it is not already
			// colored as lost or no-signal.
			if (channelInfo.hide || channelInfo.noSignal) {
				if (!channelInfo.lost && !channelInfo.noSignal) {
					chName="<html><font color=\"#BABABA\">"+chName+"</font></html>";
				}
				providerStr="<html><font color=\"#BABABA\">"+providerStr+"</font></html>";
				// Cells that already hold HTML are not wrapped again, so HTML is never nested.
				if (groupStr.indexOf("<html>") == -1) {
					groupStr="<html><font color=\"#BABABA\">"+groupStr+"</font></html>";
				}
				epgStr="<html><font color=\"#BABABA\">"+epgStr+"</font></html>";
				logoStr="<html><font color=\"#BABABA\">"+logoStr+"</font></html>";
				epgShiftStr="<html><font color=\"#BABABA\">"+epgShiftStr+"</font></html>";
				if (radioStr.indexOf("<html>") == -1) {
					radioStr="<html><font color=\"#BABABA\">"+radioStr+"</font></html>";
				}

			}


			// Cell order matches the model's columns.
			String[] row = new String[] { chName, providerStr, groupStr, epgStr, logoStr, radioStr, epgShiftStr };
			dtmResultTable.addRow(row);
		}

		// The counts come from the last saveResultPlaylist call. Example: 8 visible of 10 shows
		// (8/10), and 10 of 10 shows (10).
		if (jtResultTable.getRowCount() == 0) {
			jlChannels.setText(messages.getString("label.channels"));
		} else {
			if (allChannelsQnt == xbmcChannelsQnt) {
				jlChannels.setText(messages.getString("label.channels")+" ("+xbmcChannelsQnt+")");
			} else {
				jlChannels.setText(messages.getString("label.channels")+" ("+xbmcChannelsQnt+"/"+allChannelsQnt+")");
			}
		}

		dtmResultTable.fireTableDataChanged();
	}

	private void saveResultTableVisualState() {
		// Saved selection and scroll position are put back by stage 3 of the staged reload.
		reloadSelRows = jtResultTable.getSelectedRows();
		reloadVertScrollBarValue = jspResultTable.getVerticalScrollBar().getValue();
	}

	private void connectEPG() {
		// Several selected rows are refused with a message; no selection is handled below.
		if (!checkOnlyOneRowSelectedInResultTable()) { return; }

		int resultSelRow = jtResultTable.getSelectedRow();
		int epgSelRow = jtEPG.getSelectedRow();

		// Both a channel and an EPG row must be selected.
		if (resultSelRow == -1 || epgSelRow == -1) { return; }

		// tvgName takes the EPG table's text and tvgId the entry at the same row of
		// alEPGChannelInfo, which relies on the two being aligned.
		String epgChannelName = ""+jtEPG.getValueAt(jtEPG.getSelectedRow(), 0);
		alResultChannels.get(resultSelRow).tvgName = epgChannelName;
		if (alEPGChannelInfo != null) {
			alResultChannels.get(resultSelRow).tvgId=alEPGChannelInfo.get(epgSelRow).id;
		}

		settings.saveSettings("EPG connected");

		// The checkbox chooses between a full staged reload, keeping the view, and the quick path
		// that writes the playlist and rebuilds the table at once.
		if (jcbAutoUpdateEPG.isSelected()) {
			saveResultTableVisualState();
			reloadAllData();
		} else {
			saveResultPlaylist(true);
			// The row is read before reloadPlaylistData, which clears the selection, and is
			// selected again afterwards.
			int selRow = jtResultTable.getSelectedRow();
			reloadPlaylistData(false);
			if (selRow != -1) {
				jtResultTable.getSelectionModel().setSelectionInterval(selRow, selRow);
			}
		}
	}

	private void autoConnectEPG() {
		// Without loaded EPG nothing is linked and nothing is saved.
		if (alEPGChannelInfo == null) { return; }


		// Sources are tried in their list order. A channel linked by an earlier source has a tvgId
		// and is skipped for later ones, so the earlier source wins.
		for (int k = 0; k < alEPGURLs.size(); k++) {
			if (!alEPGURLs.get(k).enabled) { continue; }
			for (int i = 0; i < alResultChannels.size(); i++) {
				ChannelInfo channelInfo = alResultChannels.get(i);
				// Channels that already have an EPG id are left alone.
				if (channelInfo.tvgId == null) {
					String chName = (channelInfo.xbmcName != null) ? channelInfo.xbmcName : channelInfo.name;
					int epgRow = -1;
					for (int j = 0; j < alEPGChannelInfo.size(); j++) {
						// Only EPG entries from the current source, matched by its short name, are
						// considered.
						if (!alEPGURLs.get(k).shortName.equals(alEPGChannelInfo.get(j).source)) { continue; }
						String epgName = alEPGChannelInfo.get(j).name;
						// A match needs the whole name to be equal when case is ignored. Example:
						// News matches NEWS but not News HD.
						if (epgName.toUpperCase().indexOf(chName.toUpperCase()) == 0 && epgName.length() == chName.length()) {
							epgRow=j;
							break;
						}
					}
					if (epgRow != -1) {
						alResultChannels.get(i).tvgId=alEPGChannelInfo.get(epgRow).id;
						alResultChannels.get(i).tvgName=alEPGChannelInfo.get(epgRow).name;
					}
				}
			}
		}

		settings.saveSettings("EPG auto connected");
		saveResultTableVisualState();
		reloadAllData();
	}

	private void disconnectSelectedChannelsEPG() {
		// Nothing happens without a selection.
		if (jtResultTable.getSelectedRow() == -1) { return; }


		int[] resultSelRows = jtResultTable.getSelectedRows();
		// Every selected channel loses both its EPG name and its id.
		for (int i = 0; i < resultSelRows.length; i++) {
			alResultChannels.get(resultSelRows[i]).tvgName = null;
			alResultChannels.get(resultSelRows[i]).tvgId = null;
		}
		settings.saveSettings("selected EPG disconnected");

		if (jcbAutoUpdateEPG.isSelected()) {
			saveResultTableVisualState();
			reloadAllData();
		} else {
			saveResultPlaylist(true);
			int selRow = jtResultTable.getSelectedRow();
			reloadPlaylistData(false);
			if (selRow != -1) {
				jtResultTable.getSelectionModel().setSelectionInterval(selRow, selRow);
			}
		}

	}

	private void disconnectAllEPG() {
		// Clears the EPG link of every channel, then saves and runs a full reload that keeps the
		// view.
		for (int i = 0; i < alResultChannels.size(); i++) {
			alResultChannels.get(i).tvgName=null;
			alResultChannels.get(i).tvgId=null;
		}
		settings.saveSettings("all EPG disconnected");

		saveResultTableVisualState();
		reloadAllData();
	}

	private void connectLogo() {
		// Unlike connectEPG, this always takes the quick path: the playlist is written and the
		// table rebuilt without a staged reload.
		if (!checkOnlyOneRowSelectedInResultTable()) { return; }

		int resultSelRow = jtResultTable.getSelectedRow();

		if (resultSelRow == -1 || jtLogos.getSelectedRow() == -1) { return; }

		String logoFilename = ""+jtLogos.getValueAt(jtLogos.getSelectedRow(), 0);
		alResultChannels.get(resultSelRow).tvgLogo = logoFilename;
		settings.saveSettings("logo connected");

		saveResultPlaylist(true);
		int selRow = jtResultTable.getSelectedRow();
		reloadPlaylistData(false);
		if (selRow != -1) {
			jtResultTable.getSelectionModel().setSelectionInterval(selRow, selRow);
		}
	}

	private void autoConnectLogos() {

		for (int i = 0; i < alResultChannels.size(); i++) {
			ChannelInfo channelInfo = alResultChannels.get(i);
			// Only channels without a logo are matched; the first matching file in the table's
			// sorted order wins.
			if (channelInfo.tvgLogo == null) {
				String chName = (channelInfo.xbmcName != null) ? channelInfo.xbmcName : channelInfo.name;
				int logoRow = -1;
				for (int j = 0; j < jtLogos.getRowCount(); j++) {
					String logoFilename = ""+jtLogos.getValueAt(j, 0);
					// The file name must start with the channel name, ignoring case, followed
					// directly by a dot. Example: News matches news.png but not news hd.png or
					// newsx.png.
					if (logoFilename.toUpperCase().indexOf(chName.toUpperCase()) == 0 && logoFilename.length() > chName.length() && logoFilename.charAt(chName.length()) == '.') {
						logoRow=j;
						break;
					}
				}
				if (logoRow != -1) {
					alResultChannels.get(i).tvgLogo=""+jtLogos.getValueAt(logoRow, 0);
				}
			}
		}
		settings.saveSettings("auto logos connected");
		saveResultPlaylist(true);
		reloadPlaylistData(false);
	}

	private void disconnectSelectedChannelsLogos() {
		// Clears the logo name of the selected channels and rebuilds through the quick path.
		if (jtResultTable.getSelectedRow() == -1) { return; }

		int[] resultSelRows = jtResultTable.getSelectedRows();
		for (int i = 0; i < resultSelRows.length; i++) {
			alResultChannels.get(resultSelRows[i]).tvgLogo=null;
		}
		settings.saveSettings("selected logos disconnected");
		saveResultPlaylist(true);
		reloadPlaylistData(false);
	}

	private void disconnectAllLogos() {
		// Clears the logo name of every channel and rebuilds through the quick path.
		for (int i = 0; i < alResultChannels.size(); i++) {
			alResultChannels.get(i).tvgLogo=null;
		}
		settings.saveSettings("all logos disconnected");
		saveResultPlaylist(true);
		reloadPlaylistData(false);
	}

	private boolean downloadPlaylists(boolean showNotification, boolean reloadAfterUpdate) {
		int activeNum = 0;
		// Enabled providers are counted from column 6 of the table rather than from alProviders.
		for (int i = 0; i < jtProvidersURLs.getRowCount(); i++) {
			if ((Boolean) jtProvidersURLs.getValueAt(i, 6)) {
				activeNum++;
			}
		}

		if (activeNum == 0) {
			// No dialog is shown over a fullscreen display.
			if (!display.isFullScreen()) {
				JOptionPane.showMessageDialog(jfMainWin, messages.getString("messageDialog.addProvPlaylists"),
						messages.getString("messageDialog.info"), JOptionPane.INFORMATION_MESSAGE);
			}
			// Stage 0 ends any chain that was waiting on this download, so a startup call does not
			// leave the stage at -1.
			reloadAllData(0);
			// The server, if any, is told status 3 instead of waiting for playlists.
			if (iptvDataServer!=null) {
				iptvDataServer.setDownloadPlaylistsStatus(3, false);
			}
			return false;
		}

		// The downloader thread gets the provider list and both flags; timerAction waits while it
		// is alive.
		playlistsDownloader = new PlaylistsDownloader(this, alProviders, showNotification, reloadAfterUpdate);
		playlistsDownloader.start();

		return true;
	}

	private boolean downloadEPG(boolean reloadAfterUpdate, boolean downloadIfTodayDownloaded) {
		// EPG downloads are refused on days the settings do not allow; the status line says so and
		// the chain ends.
		if (!props.isDownloadEPGonAllowed(GregorianCalendar.getInstance().get(Calendar.DAY_OF_WEEK))) {
			statusLine.setText(messages.getString("messageStatus.epgDownloadingNotAllowedOnToday"), false);
			reloadAllData(0);
			return false;
		}

		int activeNum = 0;
		// Unlike downloadPlaylists, enabled sources are counted from alEPGURLs.
		for (int i = 0; i < alEPGURLs.size(); i++) {
			if (alEPGURLs.get(i).enabled) {
				activeNum++;
			}
		}

		if (activeNum == 0) {
			if (!display.isFullScreen()) {
				JOptionPane.showMessageDialog(jfMainWin, messages.getString("messageDialog.addEPGs"),
						messages.getString("messageDialog.info"), JOptionPane.INFORMATION_MESSAGE);
			}

			// Stage 0 ends a chain waiting on this download, as in downloadPlaylists.
			reloadAllData(0);

			return false;
		}

		// The downloader thread gets the source list and both flags; timerAction waits while it is
		// alive.
		epgDownloader = new EPGDownloader(this, alEPGURLs, reloadAfterUpdate, downloadIfTodayDownloaded);
		epgDownloader.start();
		return true;
	}

	private void createTray() {
		// Without tray support trayIcon stays null.
		if (!SystemTray.isSupported()) {
			return;
		}
		final SystemTray tray = SystemTray.getSystemTray();

		BufferedImage biTrayIcon = null;
		try {
			biTrayIcon =
					ImageIO.read(getClass().getResource("/images/LanbeTo.png"));
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}

		// A throwaway TrayIcon reports the platform's tray icon size, and the image is scaled to
		// that width. The -1 height keeps the aspect ratio, so a 16 pixel width gives a 16 pixel
		// high square icon from a square image.
		int trayIconWidth = new TrayIcon(biTrayIcon).getSize().width;

		trayIcon = new TrayIcon(biTrayIcon.getScaledInstance(trayIconWidth, -1, Image.SCALE_SMOOTH));
		trayIcon.setToolTip("Perfect Player");

		// The icon's action toggles the window between shown and hidden.
		trayIcon.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				if (jfMainWin.isShowing()) {
					hideMainWindow(false);
				} else {
					showMainWindow(false);
				}
			}});
		// The tray menu offers show and hide, both unforced.
		final PopupMenu pmTrayMenu = new PopupMenu();

		MenuItem miShowMainWindow = new MenuItem(messages.getString("menuItem.showWindow"));
		miShowMainWindow.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent arg0) {
				showMainWindow(false);
			}
		});

		MenuItem miHideMainWindow = new MenuItem(messages.getString("menuItem.hideWindow"));
		miHideMainWindow.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent arg0) {
				hideMainWindow(false);
			}
		});


		pmTrayMenu.add(miShowMainWindow);
		pmTrayMenu.add(miHideMainWindow);

		trayIcon.setPopupMenu(pmTrayMenu);
		try {
			// An AWTException is only printed.
			tray.add(trayIcon);
		} catch (AWTException e) {
			e.printStackTrace();
		}
	}

	public void hideMainWindow(boolean forced) {
		// Stored first, so a forced hide also blocks later unforced shows.
		this.forcedWindowHide = forced;

		// An unforced hide does nothing while a modal dialog is open; a forced hide always goes
		// through. The download status window is hidden with the frame.
		if ((jfMainWin.isShowing() && !modalDialogShowing) || forcedWindowHide) {
			if (downloadStatusWindow != null) {
				downloadStatusWindow.setVisible(false);
			}
			jfMainWin.setVisible(false);
		}
	}

	public void showMainWindow(boolean forced) {
		// A forced show clears the block set by a forced hide.
		if (forced) {
			forcedWindowHide = false;
		}
		if (forcedWindowHide) { return; }

		// Showing also restores an iconified frame to its normal state.
		if (!jfMainWin.isShowing()) {
			jfMainWin.setVisible(true);
			jfMainWin.setState(Frame.NORMAL);
			if (downloadStatusWindow != null) {
				downloadStatusWindow.setLocationRelativeTo(jfMainWin);
				// The download status window comes back only in settings mode, centered on the
				// frame.
				if (guiMode == SETTINGS_MODE) {
					downloadStatusWindow.setVisible(true);
				}
			}
		} else {
			// When the frame is already visible, only the download status window is brought back
			// in settings mode.
			if (guiMode == SETTINGS_MODE && downloadStatusWindow != null) {
				downloadStatusWindow.setLocationRelativeTo(jfMainWin);
				downloadStatusWindow.setVisible(true);
			}
		}
	}

	private void iconifyToTrayWindow() {
		// Hides only when a tray icon exists, so the window can always be reached again.
		if (trayIcon != null && jfMainWin.isShowing()) {
			jfMainWin.setVisible(false);
		}
	}

	private void checkResultTableMouseClicked(MouseEvent e) {
		// middle click toggles the hidden state of the clicked channel, double left click plays it
		if (e.getClickCount() == 1 && (e.getModifiers() & InputEvent.BUTTON2_MASK) != 0) {
			// A middle click does not select in JTable, so the row is computed from the pointer
			// and selected first. Example: y 95 with row height 16 gives row 5.
			jtResultTable.getSelectionModel().setSelectionInterval(e.getY()/jtResultTable.getRowHeight(), e.getY()/jtResultTable.getRowHeight());
			int selRow = jtResultTable.getSelectedRow();
			if (selRow == -1) { return; }
			if (jtResultTable.getSelectedRowCount() > 1) {
				return;
			}
			// Toggles the hidden flag, saves it, and runs a full reload that keeps the view.
			alResultChannels.get(selRow).hide = !alResultChannels.get(selRow).hide;
			settings.saveSettings("selected channel "+(alResultChannels.get(selRow).hide ? "hidden" : "shown"));
			saveResultTableVisualState();
			reloadAllData();
		} else if (e.getClickCount() == 2 && (e.getModifiers() & InputEvent.BUTTON1_MASK) != 0) {
			// A double left click plays the selected channel.
			playSelectedChannel();
		}
	}

  private void checkPopupMenu (MouseEvent e) {
    // The menu is rebuilt on every popup trigger, so it reflects the current selection and
    // settings.
    if (e.isPopupTrigger()) {
      // Channel-specific items are added only when a row is selected; the signal and sorting menus
      // are always added.
      int selRow = jtResultTable.getSelectedRow();

      jpmResultChannels = new JPopupMenu();

      if (selRow != -1) {
        // Shared handler for group items: the action command is the group title, which for a menu
        // item is its text. Every selected channel gets that group, the change is saved and
        // rebuilt, and the selection is restored.
        ActionListener al = new ActionListener() {
          @Override
          public void actionPerformed(ActionEvent e) {
            int resultSelRows[] = jtResultTable.getSelectedRows();
            for (int i = 0; i < resultSelRows.length; i++) {
              alResultChannels.get(resultSelRows[i]).groupTitle = e.getActionCommand();
            }
            settings.saveSettings("add selected channels to " + e.getActionCommand() + " group");

            // The quick path rebuilds the table, which clears the selection, so the old rows are
            // selected again below.
            saveResultPlaylist (true);
            reloadPlaylistData(false);
            for (int i = 0; i < resultSelRows.length; i++) {
              jtResultTable.getSelectionModel().addSelectionInterval(resultSelRows[i], resultSelRows[i]);
            }
          }
        };
        // Group titles are listed in sorted order.
        ArrayList <String> alGroupTitles = new ArrayList <> (hsGroupTitles);
        Collections.sort(alGroupTitles);

        // Up to 12 groups are shown as direct items. With 13 or more, one item opens a selection
        // dialog instead.
        if (alGroupTitles.size() <= 12) {
          JMenuItem jmi;
          for (int i = 0; i < alGroupTitles.size(); i++) {
            jmi = new JMenuItem(alGroupTitles.get(i));
            jmi.addActionListener(al);
            jpmResultChannels.add(jmi);
          }
          jpmResultChannels.add(new JSeparator ());
        } else {
          JMenuItem jmiAddToGroupTitle = new JMenuItem(messages.getString("menuItem.addChannelsToGroup"));
          jmiAddToGroupTitle.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent arg0) {
              modalDialogShowing = true;
              // The dialog receives the same sorted titles.
              GroupSelectionDialog groupSelectionDialog = new GroupSelectionDialog(jfMainWin, alGroupTitles);
              groupSelectionDialog.setVisible(true);
              if (groupSelectionDialog.getSelectedGroup() != null) {
                // The chosen group is sent through the shared handler as the command of a new
                // event, so both ways run the same code.
                al.actionPerformed(new ActionEvent(this, 0, groupSelectionDialog.getSelectedGroup()));
              }
              groupSelectionDialog.dispose();
              modalDialogShowing = false;
            }
          });
          jpmResultChannels.add(jmiAddToGroupTitle);
        }

        JMenuItem jmiAddToNewGroupTitle = new JMenuItem(messages.getString("menuItem.addChannelsToNewGroup"));
        jmiAddToNewGroupTitle.addActionListener(new ActionListener() {
          @Override
          public void actionPerformed(ActionEvent arg0) {
            modalDialogShowing = true;
            String gTitle = JOptionPane.showInputDialog(jfMainWin, messages.getString("messageDialog.enterNewGroupTitle"));
            modalDialogShowing = false;
            // A cancelled or empty input changes nothing.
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
        jpmResultChannels.add(jmiAddToNewGroupTitle);

        // Renaming stores the new name in xbmcName. Entering the provider's own name clears
        // xbmcName, so the channel follows the provider name again.
        JMenuItem jmiRenameChannel = new JMenuItem(messages.getString("menuItem.renameChannel"));
        jmiRenameChannel.addActionListener(new ActionListener() {
          @Override
          public void actionPerformed(ActionEvent arg0) {
            int selRow = jtResultTable.getSelectedRow();

            String prevChName = (alResultChannels.get(selRow).xbmcName != null) ? alResultChannels.get(selRow).xbmcName : alResultChannels.get(selRow).name;
            if (prevChName == null) return;

            modalDialogShowing = true;
            String newChName = JOptionPane.showInputDialog(jfMainWin, messages.getString("messageDialog.enterNewChannelName"), prevChName);
            modalDialogShowing = false;
            if (newChName == null || newChName.length() == 0) {
              return;
            }

            // Example: provider name News, renamed to News again, clears xbmcName instead of
            // storing a copy of the name.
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
        // Renaming works on one channel only.
        if (jtResultTable.getSelectedRowCount() > 1) jmiRenameChannel.setEnabled(false);
        jpmResultChannels.add(jmiRenameChannel);

        // Renames the group for every channel carrying exactly that title, not only for the
        // selected ones.
        JMenuItem jmiRenameGroupTitle = new JMenuItem(messages.getString("menuItem.renameGroup"));
        jmiRenameGroupTitle.addActionListener(new ActionListener() {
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
        // Disabled for several selected rows, or when the selected channel has no group of its
        // own.
        if (jtResultTable.getSelectedRowCount() > 1 || alResultChannels.get(jtResultTable.getSelectedRow()).groupTitle == null) {
          jmiRenameGroupTitle.setEnabled(false);
        }
        jpmResultChannels.add(jmiRenameGroupTitle);

        // Removes the group title from each selected channel; it then inherits from above in the
        // table and in the display list.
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
        jpmResultChannels.add(jmiRemoveGroupTitle);

        jpmResultChannels.add(new JSeparator ());

        // Each playback option menu writes the chosen value to every selected channel. Item 0
        // stores null; item i stores entry i of the matching OSDScreen array, so item order must
        // follow those arrays.
        JMenu jmPlaybackOptions = new JMenu(messages.getString("menuItem.playbackOptions"));

        JMenu jmDeintMode = new JMenu(getMessage("osd.deintMode"));
        // Four deinterlace items, so OSDScreen.deintModes needs at least four entries.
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
                // The first item clears the setting to null; the others copy the array entry at
                // the same index.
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
        // One item per aspect ratio entry. Item 0 uses the default label and the others show the
        // ratio text itself.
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
        // Four zoom items, mapped to OSDScreen.zoomModes by index as above.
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

        jpmResultChannels.add(jmPlaybackOptions);

        jpmResultChannels.add(new JSeparator ());

        // Show and hide change visibility, so they use a full reload that keeps the view.
        JMenuItem jmiShowChannel  = new JMenuItem(messages.getString("menuItem.showSelectedChannels"));
        jmiShowChannel.addActionListener(new ActionListener() {
          @Override
          public void actionPerformed(ActionEvent arg0) {
            int resultSelRows[] = jtResultTable.getSelectedRows();
            for (int i = 0; i < resultSelRows.length; i++) {
              alResultChannels.get(resultSelRows[i]).hide = false;
            }
            settings.saveSettings("selected channels marked as SHOW");

            saveResultTableVisualState();
            reloadAllData();
          }
        });
        jpmResultChannels.add(jmiShowChannel);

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
        jpmResultChannels.add(jmiHideChannel);

        // Enabled below only when a selected channel is lost.
        JMenuItem jmiHideLostInSelection = new JMenuItem(messages.getString("menuItem.hideLostInSelection"));
        jmiHideLostInSelection.addActionListener(new ActionListener() {
          @Override
          public void actionPerformed(ActionEvent arg0) {
            int resultSelRows[] = jtResultTable.getSelectedRows();
            // Only lost channels among the selection are hidden.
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
        jpmResultChannels.add(jmiHideLostInSelection);
        jmiHideLostInSelection.setEnabled(false);

        JMenuItem jmiRemoveLostInSelection  = new JMenuItem(messages.getString("menuItem.removeLostInSelection"));
        jmiRemoveLostInSelection.addActionListener(new ActionListener() {
          @Override
          public void actionPerformed(ActionEvent arg0) {
            int resultSelRows[] = jtResultTable.getSelectedRows();
            // Removing from the highest index down keeps the lower selected indexes valid.
            // Example: selected 2 and 5, removing 5 first leaves index 2 pointing at the same
            // channel.
            for (int i = resultSelRows.length-1; i >= 0; i--) {
              if (alResultChannels.get(resultSelRows[i]).lost) {
                alResultChannels.remove(resultSelRows[i]);
              }
            }
            settings.saveSettings("removed lost channels in selection");

            // A full reload follows; the playlist is not written directly here.
            reloadAllData();
          }
        });
        jpmResultChannels.add(jmiRemoveLostInSelection);

        // Both lost-channel items are enabled as soon as one selected channel is lost.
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
            // Removed from the highest index down, for the same reason as above.
            for (int i = resultSelRows.length-1; i >= 0; i--) {
              alResultChannels.remove(resultSelRows[i]);
            }

            // Settings are saved before and after the rebuild, then a full reload follows.
            settings.saveSettings("removed selected channels 1/2");
            saveResultPlaylist (true);
            reloadPlaylistData(false);
            settings.saveSettings("removed selected channels 2/2");

            reloadAllData();
          }
        });
        jpmResultChannels.add(jmiRemoveSelectedChannels);
        selRow = jtResultTable.getSelectedRow();
        if (selRow >= 0) {
          jmiRemoveSelectedChannels.setEnabled(true);
        } else {
          jmiRemoveSelectedChannels.setEnabled(false);
        }

        jpmResultChannels.add(new JSeparator ());

        // Builds minus, none and plus entries for shifts from -24 to +24.
        JMenu jmEPGShift = new JMenu(messages.getString("menuItem.epgShift"));
        JMenu jmEPGShiftMinus = new JMenu(messages.getString("menuItem.epgShift-"));
        JMenu jmEPGShiftPlus = new JMenu(messages.getString("menuItem.epgShift+"));

        jmEPGShift.add(jmEPGShiftMinus);
        int shift;
        for(int i = -24; i <= 24; i++) {
          shift = i;
          // For positive i the value is 25 - i, so the plus menu lists +24 first and +1 last.
          // Example: i 1 gives +24 and i 24 gives +1; the minus menu runs from -24 to -1.
          if (i > 0) shift = 25 - i;

          JMenuItem jmiEPGShift = new JMenuItem((shift == 0) ? messages.getString("menuItem.epgShiftNone") : (((shift > 0) ? "+" : "") + shift));
          jmiEPGShift.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent arg0) {
              int resultSelRows[] = jtResultTable.getSelectedRows();
              for (int i = 0; i < resultSelRows.length; i++) {
                // The none item is recognized by its localized text and sets shift 0.
                if (messages.getString("menuItem.epgShiftNone").equals(arg0.getActionCommand())) {
                  alResultChannels.get(resultSelRows[i]).tvgShift = 0;
                } else {
                  try {
                    // The item text is parsed back; Integer.parseInt accepts a leading plus, so +5
                    // gives 5, and unparsable text gives 0.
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
          // Negative values go to the minus submenu, zero sits between the submenus, and positive
          // values go to the plus submenu.
          if (i < 0) {
            jmEPGShiftMinus.add(jmiEPGShift);
          } else if (i == 0) {
            jmEPGShift.add(jmiEPGShift);
          } else {
            jmEPGShiftPlus.add(jmiEPGShift);
          }
        }
        jmEPGShift.add(jmEPGShiftPlus);

        jpmResultChannels.add(jmEPGShift);

        jpmResultChannels.add(new JSeparator ());

        // Sets or clears the radio flag on every selected channel and rebuilds through the quick
        // path.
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
        jpmResultChannels.add(jmiSetAsRadio);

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
        jpmResultChannels.add(jmiUnsetAsRadio);

        jpmResultChannels.add(new JSeparator ());
      }

      // Signal checks are delegated to the display.
      JMenu jmChannelsSignal = new JMenu(messages.getString("menuItem.channelsSignal"));

      // The label says UDP when props.checkOnlyUDPChannels is set; the call is the same either
      // way.
      JMenuItem jmiScanSignalForNotHiddenChannels = new JMenuItem(
          props.checkOnlyUDPChannels ? messages.getString("menuItem.scanAllNotHiddenUDPChannels") : messages.getString("menuItem.scanAllNotHiddenChannels"));
      jmiScanSignalForNotHiddenChannels.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent arg0) {
          checkChannelsSignal (false);
        }
      });
      jmChannelsSignal.add(jmiScanSignalForNotHiddenChannels);

      // Disabled while the display is already checking streams.
      if (display != null && display.isCheckingStreamAlive()) {
        jmiScanSignalForNotHiddenChannels.setEnabled(false);
      }

      // Selection items: scan the selected channels, and clear their no-signal flag.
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

        // Clears the no-signal flag on the selected channels; it is enabled below only when one of
        // them has it.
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

        jmiRemoveNoSignalFlag.setEnabled(false);
        for (int i = 0; i < resultSelRows.length; i++) {
          if (alResultChannels.get(resultSelRows[i]).noSignal) {
            jmiRemoveNoSignalFlag.setEnabled(true);
            break;
          }
        }

      }

      jpmResultChannels.add(jmChannelsSignal);

      jpmResultChannels.add(new JSeparator ());

      // Each sorting action reorders alResultChannels, saves the settings, writes the playlist and
      // rebuilds through the quick path.
      JMenu jmSorting = new JMenu(messages.getString("menuItem.sorting"));

      // For each row, pulls later rows of the same group, own or inherited, up to follow it.
      // Example: A in g1, B in g2, C in g1 becomes A, C, B.
      JMenuItem jmiStickByGroup = new JMenuItem(messages.getString("menuItem.sorting.stickByGroup"));
      jmiStickByGroup.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent arg0) {
          String groupTitle = null;
          String prevGroupTitle = null;
          // groupTitle is the row's own group, or else the one inherited from above.
          for (int i = 0; i < alResultChannels.size(); i++) {
            groupTitle = alResultChannels.get(i).groupTitle;

            if (groupTitle != null) {
              prevGroupTitle = groupTitle;
            } else {
              if (prevGroupTitle != null) {
                groupTitle = prevGroupTitle;
              }
            }

            // Rows without any group, own or inherited, are left where they are.
            if (groupTitle != null) {
              String groupTitle2 = null;
              String prevGroupTitle2 = null;
              // Scans the rows after i; i moves forward each time a row is pulled up, so pulled
              // rows keep their order.
              for(int j = i+1; j < alResultChannels.size(); j++) {
                groupTitle2 = alResultChannels.get(j).groupTitle;

                // If the very next row already continues the same group, the scan stops; otherwise
                // inheritance in the scan starts from the current group.
                if (prevGroupTitle2 == null) {
                  if (groupTitle.equals(groupTitle2)) break;
                  prevGroupTitle2 = groupTitle;
                }

                // Rows without a group inherit from the previous row in the scan, as in the table.
                if (groupTitle2 != null) {
                  prevGroupTitle2 = groupTitle2;
                } else {
                  groupTitle2 = prevGroupTitle2;
                }

                // The matching row is moved to just after the current block.
                if (groupTitle.equals(groupTitle2)) {
                  i++;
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

      // Sorts all channels by shown name. String.compareTo is case-sensitive, so B sorts before a;
      // the sort is stable.
      JMenuItem jmiSortAllChannels = new JMenuItem(messages.getString("menuItem.sorting.allChannels"));
      jmiSortAllChannels.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent arg0) {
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

      // Grouped channels come first, ordered by title, and ungrouped ones last. The stable sort
      // keeps the original order within each group.
      JMenuItem jmiSortGroups = new JMenuItem(messages.getString("menuItem.sorting.allGroups"));
      jmiSortGroups.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent arg0) {
          Collections.sort(alResultChannels, new Comparator<ChannelInfo>() {
            @Override public int compare(ChannelInfo ch1, ChannelInfo ch2) {
              // Null titles compare as greater, which moves ungrouped channels to the end.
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

      // Sorts only the channels of the selected group by name and writes them back into the same
      // positions. Example: positions 1, 4 and 6 holding C, A and B get A, B and C.
      JMenuItem jmiSortInSelectedGroup = new JMenuItem(messages.getString("menuItem.sorting.allInSelectedGroup"));
      jmiSortInSelectedGroup.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent arg0) {
          // The menu item is enabled only for a single selected row that has a group, so gTitle is
          // not null here.
          String gTitle = alResultChannels.get(jtResultTable.getSelectedRow()).groupTitle;

          ArrayList<ChannelInfo> alGroupChannels = new ArrayList<ChannelInfo> ();
          for (int i = 0; i < alResultChannels.size(); i++) {
            if (gTitle.equals(alResultChannels.get(i).groupTitle)) {
              alGroupChannels.add(alResultChannels.get(i));
            }
          }
          Collections.sort(alGroupChannels, new Comparator<ChannelInfo>() {
            @Override public int compare(ChannelInfo ch1, ChannelInfo ch2) {
              String name1 = (ch1.xbmcName != null) ? ch1.xbmcName : ch1.name;
              String name2 = (ch2.xbmcName != null) ? ch2.xbmcName : ch2.name;
              return name1.compareTo(name2);
            }
          } );

          // The sorted channels fill the group's slots in order; other rows do not move.
          int j = 0;
          for (int i = 0; i < alResultChannels.size(); i++) {
            if (gTitle.equals(alResultChannels.get(i).groupTitle)) {
              alResultChannels.set(i, alGroupChannels.get(j));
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
      // Sorting within a group needs exactly one selected row with its own group.
      if (jtResultTable.getSelectedRow() != -1 && jtResultTable.getSelectedRowCount() == 1)  gTitle = alResultChannels.get(jtResultTable.getSelectedRow()).groupTitle;
      if (jtResultTable.getSelectedRow() == -1 || jtResultTable.getSelectedRowCount() > 1 || gTitle == null) {
        jmiSortInSelectedGroup.setEnabled(false);
      }

      // A stable partition: grouped channels move to the top in their current order. Example: x, A
      // in g, y, B in g becomes A, B, x, y.
      JMenuItem jmiMoveGroupedToTop = new JMenuItem(messages.getString("menuItem.sorting.moveGroupedToTop"));
      jmiMoveGroupedToTop.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent arg0) {
          // lastGrouped is the next slot for a grouped channel.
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

      // Moves hidden channels to the end, keeping their order. Example: h1, v, h2 becomes v, h1,
      // h2.
      JMenuItem jmiMoveHiddenToBottom = new JMenuItem(messages.getString("menuItem.sorting.moveHiddenToBottom"));
      jmiMoveHiddenToBottom.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent arg0) {
          ArrayList<ChannelInfo> alHiddenChannels = new ArrayList<ChannelInfo> ();
          int size = alResultChannels.size();
          // Collected from the end, so the list holds them in reverse order.
          for (int i = (size-1); i >= 0; i--) {
            if (alResultChannels.get(i).hide) {
              alHiddenChannels.add(alResultChannels.get(i));
              alResultChannels.remove(i);
            }
          }
          // Added back from the end of that list, which restores their original order.
          for (int i = alHiddenChannels.size()-1; i >= 0; i--) {
            alResultChannels.add(alHiddenChannels.get(i));
          }

          settings.saveSettings("sorted: moved hidden to bottom");

          saveResultPlaylist(true);
          reloadPlaylistData(false);
        }
      });
      jmSorting.add(jmiMoveHiddenToBottom);

      // The first rebuild puts alResultChannels in provider order, and saving settings makes that
      // order the saved one. The second rebuild uses the saved order.
      JMenuItem jmiProviderOrdering = new JMenuItem(messages.getString("menuItem.sorting.setProvOrdering"));
      jmiProviderOrdering.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent arg0) {
          reloadPlaylistData(true);

          settings.saveSettings("sorted: providers ordering setted");

          saveResultPlaylist(true);
          reloadPlaylistData(false);
        }
      });
      jmSorting.add(jmiProviderOrdering);

      jpmResultChannels.add(jmSorting);

      // The menu opens at the pointer position in the table.
      jpmResultChannels.show(jtResultTable, e.getX(), e.getY());
    }
  }

	
	/**
	 * Функция добавления нового URL плейлиста провайдера <br>
	 */
	private void addNewProviderURL()
	{
		// The dialog starts from the last chosen file and offers the current EPG source names.
		ProviderURLDialog providerURLDialog = new ProviderURLDialog(jfMainWin, lastAddedPlaylistFilename);
		providerURLDialog.setEPGNames(alEPGURLs);
		providerURLDialog.setVisible(true);
		
		// The file choice is remembered even when the dialog is cancelled.
		lastAddedPlaylistFilename = providerURLDialog.getLastAddedPlaylistFilename();
		
		ProviderData providerData = providerURLDialog.getProviderData();						
		providerURLDialog.dispose();
		
		// A cancelled dialog, or one with an empty URL, adds nothing.
		if (providerData == null || providerData.url == null || providerData.url.length() == 0)
			return;
		
		//запрещаем два провайдера с одинаковыми именами
		for (int i = 0; i<alProviders.size(); i++)
		{
			// Provider names must be unique ignoring case; a clash shows a message and nothing is
			// added.
			if (alProviders.get(i).name.equalsIgnoreCase(providerData.name))
			{
				JOptionPane.showMessageDialog(jfMainWin,
					messages.getString("messageDialog.provNameMustBeUnique"),
					messages.getString("messageDialog.info"), JOptionPane.INFORMATION_MESSAGE);
				return;
			}
		}
				
		// List and table grow together so their indexes stay aligned. This method saves no
		// settings and queues no reload.
		alProviders.add(providerData);
		DefaultTableModel dtmProvURLs = (DefaultTableModel) jtProvidersURLs.getModel();
		
		// The EPG name cell is filled only for XSPF providers, and the status cell starts empty.
		Object[] row = {providerData.name, providerData.url, providerData.encoding,
			new Boolean(providerData.format == ProviderData.TYPE_XSPF),
			providerData.format == ProviderData.TYPE_XSPF ? providerData.epgName : "",
			"",
			new Boolean(providerData.enabled)};
		
		dtmProvURLs.addRow(row);
		dtmProvURLs.fireTableDataChanged();
	}

	private void moveSelectedPlaylistUp()
	{	
		// Row 0 and no selection cannot move up.
		int selRow = jtProvidersURLs.getSelectedRow();
		if (selRow <= 0)
			return;
		
		// Only the list is swapped; settings.guiUpdate then redraws the table from it.
		Collections.swap(alProviders, selRow, selRow - 1); 
		
		// Settings are saved after the table refresh.
		settings.guiUpdate();

		settings.saveSettings("moved up selected playlist");
		
		// In single-selection mode adding an interval replaces the selection, so the moved row
		// becomes the only selected one.
		jtProvidersURLs.getSelectionModel().addSelectionInterval(selRow - 1, selRow - 1);
		jtProvidersURLs.scrollRectToVisible(new Rectangle(jtProvidersURLs.getCellRect(selRow - 1, 0, true)));
	}

	
	private void moveSelectedPlaylistDown()
	{
		int selRow = jtProvidersURLs.getSelectedRow();
		// No selection and the last row cannot move down.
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
		
		// The list entry and the table row at the same index are removed together, then a full
		// reload follows.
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
		// The dialog is modal, so the method continues only after it closes.
		EPGURLDialog epgURLDialog = new EPGURLDialog(jfMainWin);
		epgURLDialog.setVisible(true);
		EPGURLData epgURLData = epgURLDialog.getEPGURLData();						
		epgURLDialog.dispose();
		
		if (epgURLData == null || epgURLData.url == null || epgURLData.url.length() == 0)
			return;
		
		// A short name is required as well as a URL, since table rows and EPG entries are matched
		// by it.
		if (epgURLData.shortName == null || epgURLData.shortName.length() == 0)
			return;

		//запрещаем ввод двух EPG URL с одинаковыми именами
		for (int i = 0; i<alEPGURLs.size(); i++)
		{
			// Short names must be unique ignoring case.
			if (alEPGURLs.get(i).shortName.equalsIgnoreCase(epgURLData.shortName))
			{
				JOptionPane.showMessageDialog(jfMainWin,
					messages.getString("messageDialog.epgNameMustBeUnique"),
					messages.getString("messageDialog.info"), JOptionPane.INFORMATION_MESSAGE);
				return;
			}
		}
				
		// List and table grow together; nothing is saved or reloaded here.
		alEPGURLs.add(epgURLData);
		
		DefaultTableModel dtmEPGURLs = (DefaultTableModel) jtEPGURLs.getModel();
		
		// Status starts empty; the JTV flag and enabled state come from the dialog.
		Object[] row = {epgURLData.shortName, epgURLData.url, new Boolean(epgURLData.jtv), epgURLData.fileEncoding, epgURLData.dataEncoding, "", new Boolean(epgURLData.enabled)};
		dtmEPGURLs.addRow(row);
		dtmEPGURLs.fireTableDataChanged();
	}

	
	private void moveSelectedEpgUrlUp()
	{
		int selRow = jtEPGURLs.getSelectedRow();
		if (selRow <= 0)
			return;
		
		// Same swap, refresh, save and reselect steps as for playlists.
		Collections.swap(alEPGURLs, selRow, selRow - 1);
		
		settings.guiUpdate();

		settings.saveSettings("moved up selected EPG URL");
		
		jtEPGURLs.getSelectionModel().addSelectionInterval(selRow - 1, selRow - 1);
		jtEPGURLs.scrollRectToVisible(new Rectangle(jtEPGURLs.getCellRect(selRow - 1, 0, true)));
	}

	
	private void moveSelectedEpgUrlDown()
	{	
		int selRow = jtEPGURLs.getSelectedRow();
		// The last row cannot move down.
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
		
		// Removing an EPG source triggers a full reload.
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
		// getSelectedRow gives the lowest selected row, so a selection that includes row 0 cannot
		// move.
		if (selRow <= 0)
			return;
		
		int[] resultSelRows = jtResultTable.getSelectedRows();
				
		// Moves each selected row up by one in ascending order. Example: rows 1 and 3 become 0 and
		// 2, and rows 2 and 3 move together to 1 and 2.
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
		// With false, the display's existing show list is only reordered, not rebuilt with logos.
		saveResultPlaylist(false);
		// The table is refreshed from the list directly, without reading provider files.
		updateResultTable();
		
		// The refresh loses the selection, so the new positions are selected again.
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
		
		// getSelectedRows is sorted ascending, so the last element is the lowest row on screen.
		int[] resultSelRows = jtResultTable.getSelectedRows();
		
		//защита от выхода за нижнюю границу при попытке смещения вниз
		if (resultSelRows[resultSelRows.length - 1] == jtResultTable.getRowCount() - 1)
			return;
		
		//при перемещении выделенных строк вниз идем с конца
		for (int i = resultSelRows.length - 1; i>=0; i--)
		{
			// Example: selected rows 2 and 3 move 3 to 4 first, then 2 to 3, so the block keeps
			// its order.
			selRow = resultSelRows[i];
			
			ChannelInfo channelInfo = alResultChannels.get(selRow);
			
			alResultChannels.remove(selRow);
	    	selRow++;
	    	alResultChannels.add(selRow, channelInfo);
			
			resultSelRows[i] = selRow;
		}
		
		settings.saveSettings("moved down selected channels");		
		// Same quick refresh as the up move.
		saveResultPlaylist(false);
		updateResultTable();
		
		jtResultTable.clearSelection();
		
		for (int i = 0; i<resultSelRows.length; i++)
			jtResultTable.getSelectionModel().addSelectionInterval(resultSelRows[i], resultSelRows[i]);
		
		// Scrolls to the lowest moved row so it stays visible.
		jtResultTable.scrollRectToVisible(new Rectangle(jtResultTable.getCellRect(resultSelRows[resultSelRows.length - 1], 0, true)));
	}

	
	/**
	 * Функция проверки, что выбран только один канал в таблице результирующего плейлиста<br>
	 * 
	 * @return true - выбрано не больше одного канала; false - выбрано больше одного канала
	 */
	private boolean checkOnlyOneRowSelectedInResultTable()
	{
        // Zero selected rows also pass; callers check for -1 separately.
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
	    // The row is taken from the pointer height, which assumes equal row heights. Example: y 40
	    // with height 16 gives row 2.
	    final int pntRow = e.getY() / jtResultTable.getRowHeight();
	    
		// Below the last row the previous tooltip stays unchanged.
		if (pntRow > alResultChannels.size() - 1)
			return;
		
		// Starts with the provider name, followed by the renamed name when one is set.
		String tooltip = "<html><B>" + messages.getString("table.result.tooltip.channel") + ": </B>" + alResultChannels.get(pntRow).name;
		
		if (alResultChannels.get(pntRow).xbmcName != null)
			tooltip += "<P><B>" + messages.getString("table.result.tooltip.renamed") + ": </B>" + alResultChannels.get(pntRow).xbmcName;
		
		//формируем ссылку с учетом udpxy-сервера
		String line2Formatted = UDPXY.formatURL(alResultChannels.get(pntRow).line2, props.udpxyServer);

		// Shows the raw URL, and with an arrow the udpxy form when that differs.
		tooltip += "<P><B>URL: </B>" + alResultChannels.get(pntRow).line2 +
			(line2Formatted != null && !line2Formatted.equals(alResultChannels.get(pntRow).line2) ? " → " + line2Formatted : "");
		
		if (alResultChannels.get(pntRow).provider != null)
			tooltip += "<P><B>" + messages.getString("table.result.tooltip.provider") + ": </B>" + alResultChannels.get(pntRow).provider;

		if (alResultChannels.get(pntRow).addDate != null)
			tooltip += "<P><B>" + messages.getString("table.result.tooltip.addDate") + ": </B>" + alResultChannels.get(pntRow).addDate;
		
		// Status parts are joined with commas, for example lost, hidden.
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
    	// An open dialog with its approve button labelled Save picks the target file.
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
	    			// Adds .xml when the name does not end in XML, ignoring case. Example: backup
	    			// becomes backup.xml, while copy.XML stays as it is.
	    			if (!filename.toUpperCase().endsWith("XML"))
	    				filename += ".xml";
	    			
	    			// The settings file is copied, replacing any existing target.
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
	    		// The chosen file replaces settings.xml in appDataDir.
	    		if (filename != null)
	    			Files.copy(Paths.get(filename), Paths.get(appDataDir + "settings.xml"), StandardCopyOption.REPLACE_EXISTING);
            }
        	catch (IOException e)
            {
				JOptionPane.showMessageDialog(jfMainWin,
                    messages.getString("messageDialog.errorLoadingSettingsFile"),
                    messages.getString("messageDialog.error"), JOptionPane.ERROR_MESSAGE);
				e.printStackTrace();
				// After a failed copy nothing is reloaded.
				return;
            }
        }
        else
        	return;
        
        // Settings are read into fresh props from the restored file.
        props = new Properties();
        settings.loadSettings(false, "settings restored");
        
        // Only the mode variable is set here; the layout is not switched.
        guiMode = SETTINGS_MODE;
		
		// A full reload rebuilds every list and table from the restored settings.
		reloadAllData();
	}

	
	/**
	 * Функция, которая проверяет соответствие результирующего плейлиста с загруженным EPG (если он загружен)<br>
	 */
	private boolean checkEPGCorrespondance()
	{
		// Without loaded EPG nothing is checked. Otherwise every id would look missing and every
		// link would be cleared.
		if (alResultChannels == null || alEPGChannelInfo == null || alEPGChannelInfo.size() == 0)
			return false;
		
		String tvgId = null, tvgName = null;
		
		boolean anyChanges = false;
		
		for (int i = 0; i<alResultChannels.size(); i++)
		{
			tvgId = alResultChannels.get(i).tvgId;
			tvgName = alResultChannels.get(i).tvgName;
			
			// Only channels with both an id and a name are checked.
			if (tvgId == null || tvgName == null)
				continue;
			
			boolean foundIdInEPG = false;
			
			for (int j = 0; j<alEPGChannelInfo.size(); j++)
			{
				if (tvgId.equals(alEPGChannelInfo.get(j).id))
				{
					foundIdInEPG = true;
					
					// An id found under another name counts as stale, so the link is looked up
					// again by name.
					if (!tvgName.equals(alEPGChannelInfo.get(j).name))
					{
						findEPGBackCorrespondance(tvgId, tvgName, i);
						anyChanges = true;
					}
					
					break;
				}
			}
			
			// An id missing from the EPG is also looked up again by name.
			if (!foundIdInEPG)
			{
				findEPGBackCorrespondance(tvgId, tvgName, i);
				anyChanges = true;
			}
		}
		
		// Settings are saved only when some link changed.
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
		
		// The first EPG entry with exactly the stored name supplies the new id. Example: a channel
		// linked to id a1 under the name News, with News now listed under id b7, gets b7.
		for (int i = 0; i<alEPGChannelInfo.size(); i++)
		{
			if (tvgName.equals(alEPGChannelInfo.get(i).name))
			{
				//В данном случае мы просто меняем tvg-id на найденный
				alResultChannels.get(resultRowNum).tvgId = alEPGChannelInfo.get(i).id;
				foundBack = true;
				break;
			}
		}
		
		// When no entry has that name, both the id and the name are cleared.
		if (!foundBack)
		{
			alResultChannels.get(resultRowNum).tvgId = null;
			alResultChannels.get(resultRowNum).tvgName = null;
		}
		
		System.out.println("Corrected tvg-id=\"" + alResultChannels.get(resultRowNum).tvgId + "\", tvg-name=\"" + alResultChannels.get(resultRowNum).tvgName + "\"");
	}

	private void timerAction() {
		if (needShowSplash) {//TODO: Find better place or better to start execution ???
			display.setSplashStart(true);
			needShowSplash = false;
		}
		//if need abort and wait process then return
		if (reloadAllDataStage == -1) { return; } //wait until reload all data finish it's work
		if (playlistsDownloader != null && playlistsDownloader.isAlive()) { return; }	//wait until playlistsDownloader finish it's work
		if (epgDownloader != null && epgDownloader.isAlive()) { return; }							//wait until EPG thread finish it's work
		if (epgReloader != null && epgReloader.isAlive()) { return; }									//wait until EPG Reloader finish it's work
		if (epgSaver != null && epgSaver.isAlive()) { return; }												//wait until EPG will save

		//make reload all data
		if (startupDownloadPlaylists && props.startupDownloadPlaylists) {
			reloadAllDataStage = -1;
			startupDownloadPlaylists = false;
			downloadPlaylists(false, false);
			return;
		} else if (startupDownloadEPG && props.startupDownloadEPG) {
			reloadAllDataStage = -1;
			startupDownloadEPG = false;
			downloadEPG(false, false);
			return;
		} else if (startupReload) {
			startupReload = false;
			startupDownloadPlaylists = false;
			startupDownloadEPG = false;
			reloadAllData();
			return;
		} else if (reloadAllDataStage == 1) {
			reloadAllDataStage = -1;
			settings.loadSettings(true, "before reload all data");
			reloadProvPlaylists();
			createResultAndLostPlaylist(false);
			reloadEPGFile();
			return;
		} else if (reloadAllDataStage == 2) {
			reloadAllDataStage = -1;
			checkEPGCorrespondance();
			saveResultPlaylist(true);
			updateResultTable();
			reloadLogosDir(); //after updateResultTable()
			settings.saveSettings("all data reloaded");
			saveResultEPG();
			return;
		} else if (reloadAllDataStage == 3) {
			reloadAllDataStage = 0;
			// The startup signal check runs at most once, after the first full chain.
			if (startupChannelsSignalCheck && props.startupCheckChannelsSignal) {
				checkChannelsSignal(false);
				startupChannelsSignalCheck = false;
			} else {
				startupChannelsSignalCheck = false;
			}
			// Restores the rows saved by saveResultTableVisualState; after a change in row count
			// the indexes may point at different channels.
			if (reloadSelRows != null) {
				for (int i = 0; i < reloadSelRows.length; i++) {
					jtResultTable.getSelectionModel().addSelectionInterval(reloadSelRows[i], reloadSelRows[i]);
				}
			}
			if (reloadVertScrollBarValue >= 0) {
				jspResultTable.getVerticalScrollBar().setValue(reloadVertScrollBarValue);
			}
			// The server, if any, is told status 2 when the chain ends.
			if (iptvDataServer != null) { iptvDataServer.setDownloadPlaylistsStatus(2, false); }
			return;
		}
		// Reached only on an idle tick, with no stage pending and no worker alive. The request
		// flag and the saved view are cleared here.
		isIPTVDataServerRequest = false;
		reloadSelRows = null;
		reloadVertScrollBarValue = -1;
		
		//close downloadStatusWindow if is visible
		if (downloadStatusWindow != null) {
			downloadStatusWindow.setVisible(false);
			downloadStatusWindow.dispose();
			downloadStatusWindow = null;
		}
		
		// On the first idle tick the splash is finished and a startup file, if given, is played in
		// file mode.
		if (needHideSplash) {//TODO: Find better place or better to start execution ???
			display.setSplashFinishEnabled();
			needHideSplash = false;
			if (startupVideoFilename != null) {
				display.setSourceMode(OSDScreen.FILES_MODE);
				display.playFile(startupVideoFilename, null, 0);
			}
		}
		
		// The time is moved back 10 seconds, so a repaint happens when the last one is older than
		// that. Example: last repaint at 12:00:00 and now 12:00:11 gives 12:00:01, which is later,
		// so it repaints.
		GregorianCalendar gc = (GregorianCalendar) GregorianCalendar.getInstance(); //now
		//repaint timeline
		gc.add(GregorianCalendar.SECOND, -10);
		if (gcLastEPGTimelineRepainted == null || gc.after(gcLastEPGTimelineRepainted)) { 
			epgTimeline.repaint();
			gcLastEPGTimelineRepainted = (GregorianCalendar) GregorianCalendar.getInstance();
		}
		//download playlists
		if (props.autoDownloadPlaylistsEnabled) {
			gc = (GregorianCalendar) GregorianCalendar.getInstance(); //now
			// now minus the period in minutes is compared with the last download. Example: with a
			// 60-minute period, a download 61 minutes ago is due.
			gc.add(GregorianCalendar.MINUTE, - props.autoDownloadPlaylistsPeriod);
			if (gcLastPlaylistsDownload == null || gc.after(gcLastPlaylistsDownload)) { 
				// The time is set here only when the download could not start, so a failed start
				// waits a full period instead of retrying on every tick.
				if (!downloadPlaylists(false, true)) {
					gcLastPlaylistsDownload = (GregorianCalendar) GregorianCalendar.getInstance();
				}
			}
		}
		//download EPG
		if (props.autoDownloadEPGEnabled) {
			gc = (GregorianCalendar) GregorianCalendar.getInstance(); //now
			// EPG is fetched automatically only on allowed days; the period test comes after the
			// day test.
			if (props.isDownloadEPGonAllowed(gc.get(GregorianCalendar.DAY_OF_WEEK))) {
				gc.add(GregorianCalendar.MINUTE, - props.autoDownloadEPGPeriod);
				if (gcLastEPGDownload == null || gc.after(gcLastEPGDownload)) {
					if (!downloadEPG(true, true)) {
						gcLastEPGDownload = (GregorianCalendar) GregorianCalendar.getInstance();
					}
				}
			}
		}
		//check for signal
		if (props.autoCheckChannelsSignalEnabled) {
			gc = (GregorianCalendar) GregorianCalendar.getInstance(); //now
			// The signal check is due when the last check is older than the configured period in
			// minutes.
			gc.add(GregorianCalendar.MINUTE, - props.autoCheckChannelsSignalPeriod);
			if (gcLastCheckChannelsSignal == null || gc.after(gcLastCheckChannelsSignal)) { 
				checkChannelsSignal(false);//gcLastCheckChannelsSignal is not reset here
			}
		}
	}

	
	/**
	 * Make action if not busy now
	 */
	public void makeActionIfNotBusy(int cmd) {
		// Commands are dropped while busy; a playlist request from the server is answered with
		// status 3.
		if (isBusy()) { 
			if(cmd == DOWNLOAD_PLAYLISTS_REQUEST && iptvDataServer != null) { iptvDataServer.setDownloadPlaylistsStatus(3, false); }
			return; 
		}
		switch (cmd) {
			case EXIT_PROGRAM: //exit
				// Exit is refused while logos are still downloading, and the window stays open.
				if (filesDownloader != null && filesDownloader.isAlive()) { return; }
				// Stops playback and saves settings before exit; System.exit also runs the
				// shutdown hook that frees the lock file.
				display.stopGraphAndSource();
				settings.saveSettings("on exit");
				System.exit(0);
				break;
			case DOWNLOAD_PLAYLISTS_REQUEST: //download playlists on IPTVDataServer request
				// The flag is set before the download so the later save steps also write for the
				// server.
				isIPTVDataServerRequest = true;
				downloadPlaylists(false, true);
				break;
			case DOWNLOAD_PLAYLISTS: //download playlists with notification
				downloadPlaylists(true, true);
				break;
			case CYCLE_FULLSCREEN: //cycle fullscreen
				display.cycleFullscreen();
				break;
		}
	}

	
	public boolean isBusy() {
		// Same waits as timerAction, plus the download status window and any modal dialog.
		if (reloadAllDataStage == -1) { return true; } //wait until reload all data finish it's work
		if (playlistsDownloader != null && playlistsDownloader.isAlive()) { return true; }	//wait until playlistsDownloader finish it's work
		if (epgDownloader != null && epgDownloader.isAlive()) { return true; }							//wait until EPG thread finish it's work
		if (epgReloader != null && epgReloader.isAlive()) { return true; }								//wait until EPG Reloader finish it's work
		if (epgSaver != null && epgSaver.isAlive()) { return true; }											//wait until EPG will save
		if (downloadStatusWindow != null) { return true; }																//wait until download status window is showed
		if (modalDialogShowing) { return true; }
		return false;
	}

	/** 
	 * find ChannelInfo which is same as CHannelInfo passed and update it.
	 * Also save settings.
	 * @param channelInfo channel info with the new aspect ratio, deinterlace mode, zoom and audio track
	 * @return True if ChannelInfo exists and settings are saved, otherwise false
	 */
	public boolean updateChannelInfoAndSaveSettings(ChannelInfo channelInfo) {
		// Returns false while busy or for null, leaving nothing changed.
		if (isBusy() || channelInfo == null) { return false; }
		boolean found = false;
		for (int i = 0; i < alResultChannels.size(); i++) { //search for equal channels in ArrayList
			// The first result entry that equals the argument is updated; the search stops there.
			if (!channelInfo.equals(alResultChannels.get(i))) { continue; } //if not found continue searching
			found = true;
			// Only the four playback fields are copied; names, links and flags stay as they are.
			alResultChannels.get(i).aspectRatio = channelInfo.aspectRatio;
			alResultChannels.get(i).deintMode = channelInfo.deintMode;
			alResultChannels.get(i).zoom = channelInfo.zoom;
			alResultChannels.get(i).audioTrack = channelInfo.audioTrack;
			break;
		}
		if (found) {
			settings.saveSettings("channel info updated");
			return true;
		} else {
			return false;
		}
	}

	/** 
	 * play selected channel in result table to the display.
	 */
	public void playSelectedChannel() {
		int selRow = jtResultTable.getSelectedRow();
		if (selRow == -1) { return; }
		if (!checkOnlyOneRowSelectedInResultTable()) { return; }

		// The display receives a new ChannelInfo built from the entry rather than the list entry
		// itself.
		display.playStream(new ChannelInfo(alResultChannels.get(selRow)), 0);
	}

	
	/** 
	 * update alShowChannels from alResultChannels to Display. 
	 * GroupTitle which is null is set to group title as the channel we have from above (in sorted by number alResultChannels)
	 * @param updateLogos if is false only update channels which are shown if is true rebuild list and update logos
	 */
	private void setShowChannelsAndEPGtoDisplay(boolean updateLogos) {
		// With true, the show list is rebuilt with logos and EPG. With false, the existing show
		// entries are only reordered and filtered to match alResultChannels.
		if (updateLogos) {
			alShowChannels = new ArrayList<ChannelInfo>();
			String group = null;
			for (int i = 0; i < alResultChannels.size(); i++) {
				if (!alResultChannels.get(i).hide && !alResultChannels.get(i).noSignal) {
					// Each visible channel gets its own new ChannelInfo, so the group filled in
					// below does not touch the result list.
					ChannelInfo channelInfo = new ChannelInfo(alResultChannels.get(i));
					// A channel without a group takes the last group seen above it; before any
					// group it stays null.
					if (channelInfo.groupTitle == null) {
						channelInfo.groupTitle = group;
					} else {
						group = channelInfo.groupTitle;
					}
					alShowChannels.add(channelInfo);
				}
			}
			// Logo images are loaded for every shown channel that names a file, from
			// props.logosDir or else defaultLogosDir.
			for (int i = 0; i < alShowChannels.size(); i++) { //Set logos to display
				if (alShowChannels.get(i).tvgLogo != null) {
					alShowChannels.get(i).biLogo = Logo.loadLogoIcon((props.logosDir != null && props.logosDir.length() != 0 ? props.logosDir : defaultLogosDir) + File.separator + alShowChannels.get(i).tvgLogo, false);
				}
			}
			alShowEPG = new ArrayList<EPGChannelInfo>();
			// One EPG entry per shown channel whose id is found, in channel order.
			if (alEPGChannelInfo != null) {
				for (int i = 0; i < alShowChannels.size(); i++) {
					for (int j = 0; j < alEPGChannelInfo.size(); j++) {
						if (alShowChannels.get(i).tvgId != null && alShowChannels.get(i).tvgId.equals(alEPGChannelInfo.get(j).id)) {
							alShowEPG.add(alEPGChannelInfo.get(j));
							break;
						}
					}
				}
			}
		} else {
			// Keeps the old show entries with their loaded logos in the current result order. A
			// channel that became visible and has no old entry is left out, and alShowEPG is not
			// touched.
			ArrayList<ChannelInfo> alTmp = new ArrayList<ChannelInfo>();
			for (int i = 0; i < alResultChannels.size(); i++) {
				if (!alResultChannels.get(i).hide && !alResultChannels.get(i).noSignal) {
					for (int j = 0; j < alShowChannels.size(); j++) {
						// Entries are matched by ChannelInfo.equals.
						if (alResultChannels.get(i).equals(alShowChannels.get(j))) {
							alTmp.add(alShowChannels.get(j));
							break;
						}
					}
				}
			}
			alShowChannels = alTmp;
		}
		// Both lists go to the display together.
		display.setShowChannelsAndEPG(alShowChannels, alShowEPG);
	}

	
	
	/**
	 * Set channel signal - save settings and result playlist, then reload playlist data.
	 * Find ChannelInfo into result playlist with name and line2 then update signal if needed.
	 * if channelInfo not found or signal not need to be updated nothing happen 
	 * @param name of channel
	 * @param line2 of channel
	 * @param noSignal signal status of channel
	 */
	public void setChannelSignal(String name, String line2, boolean noSignal) {
		for (int i = 0; i < alResultChannels.size(); i++) {
			// Matches the provider name and the raw line2 exactly; only the first match is
			// handled.
			if (!alResultChannels.get(i).name.equals(name) || !alResultChannels.get(i).line2.equals(line2)) { continue; }
			// When the flag already has that value nothing is saved or rebuilt.
			if (alResultChannels.get(i).noSignal == noSignal) { break; }//no need update the playlist
			alResultChannels.get(i).noSignal = noSignal;
			
		    // The selection is kept, because the quick rebuild below clears it.
		    int[] resultSelRows = jtResultTable.getSelectedRows();
		    settings.saveSettings("channel '" + (alResultChannels.get(i).xbmcName == null ? alResultChannels.get(i).name : alResultChannels.get(i).xbmcName) + "' " + (noSignal ? "marked as no signal" : "removed no signal flag"));
		    saveResultPlaylist(true);
		    reloadPlaylistData(false);
		    for (int j = 0; j < resultSelRows.length; j++) {
		    	jtResultTable.getSelectionModel().addSelectionInterval(resultSelRows[j], resultSelRows[j]);
		    }
		    
			break;
		}		
	}

	
	
	/**
	 * Check channels signal on the display
	 * @param checkSelectedOnly if is true only selected channels will be checked. 
	 */
	private void checkChannelsSignal(boolean checkSelectedOnly) {
		// The display runs the check; with true only the selected channels are checked.
		display.checkStreams(checkSelectedOnly);
	}

	
	/**
	 * Set GUI mode variable without changing the layout
	 * @param guiMode
	 */
	public void setGUIModeVar(int guiMode) {
		// Changes only the variable; the layout is left as it is.
		this.guiMode = guiMode;
	}

	/**
	 * Set GUI mode
	 * @param guiMode 2 - display mode, 1 - settings mode
	 */
	public void setGUIMode(int guiMode) {
		// Switches between the settings layout and a full-window display by moving the one Display
		// component between panels.
		this.guiMode = guiMode;
		if (guiMode == PLAY_MODE) {
			// Already in play mode, so nothing to do.
			if (jfMainWin.getContentPane().isAncestorOf(jpSettingsMode) == false) { return; }
			display.hideControls();
			// The settings panel is taken out and the display is put into its own panel filling
			// the frame.
			jfMainWin.getContentPane().remove(jpSettingsMode);
			if (jpDisplayMode == null) { 
				jpDisplayMode = new JPanel();
				jpDisplayMode.setLayout(new BorderLayout()); 
			}
			// Adding the display here also removes it from jpDisplayAndLogo, since a Swing
			// component has a single parent.
			jpDisplayMode.add(display, BorderLayout.CENTER);
			display.setDisplaySizeMaximized(true);
			jfMainWin.getContentPane().add(jpDisplayMode);
			jfMainWin.getContentPane().revalidate();
			jfMainWin.getContentPane().repaint();
			display.requestFocusOSDScreen();
		} else if (guiMode == SETTINGS_MODE) {
			// Already in settings mode; this is also true before play mode was ever entered, while
			// jpDisplayMode is still null.
			if (jfMainWin.getContentPane().isAncestorOf(jpDisplayMode) == false) { return; }
			jfMainWin.getContentPane().remove(jpDisplayMode);
			// Same constraints as in initialize, so the display returns to its original slot.
			GridBagConstraints gbc_display = new GridBagConstraints();
			gbc_display.gridheight = 2;
			gbc_display.anchor = GridBagConstraints.NORTH;
			gbc_display.insets = new Insets(0, 5, 0, 5);
			gbc_display.gridx = 0;
			gbc_display.gridy = 0;
			jpDisplayAndLogo.add(display, gbc_display);
			display.setDisplaySizeMaximized(false);
			jfMainWin.getContentPane().add(jpSettingsMode);
			jfMainWin.getContentPane().revalidate();
			jfMainWin.getContentPane().repaint();
		}
		// The OSD setup is queued to run after this event, after the layout changes made above.
		SwingUtilities.invokeLater(new Runnable() {
		  public void run() {
		  	display.initOSDScreen();
		  }
		});
	}

	
	/**
	 * Get current GUI mode
	 * @return
	 */
	public int getGUIMode() {
		return guiMode;
	}

	/**
	 * Refresh Logos information from current logo directory and update the result table, if not busy.
	 */
	public void refreshLogosDataIfNotBusy() {
		// Skipped while busy. Otherwise the logo list is reread and the table refreshed, so the
		// logo column marks match the files on disk.
		if (isBusy()) { return; }
		reloadLogosDir();
		updateResultTable();
	}

	
	/** 
	 * fast help method to get string from messages
	 * @param key
	 * @return
	 */
	public static String getMessage(String key) {
		// messages is null until the constructor has run.
		return messages.getString(key);
	}
}
