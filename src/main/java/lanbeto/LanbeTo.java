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

public class LanbeTo
{
	public static final boolean USE_PROXY = false;
	public static final String APP_VERSION = "1.1.4";
	public static String appDataDir = "." + File.separator;
	public static String defaultLogosDir = null;
	public final static int SETTINGS_MODE = 1;
	public final static int PLAY_MODE = 2;
	public final static int DOWNLOAD_PLAYLISTS = 10004;
	public final static int DOWNLOAD_PLAYLISTS_REQUEST = 200;
	public final static int CYCLE_FULLSCREEN = 10005;
	public final static int EXIT_PROGRAM = 100;
	public JFrame jfMainWin;
	public JTable jtResultTable;
	private JTable jtLogos;
	private Logo logo;
	private PlaylistLoader playlistLoader = null;
	ArrayList<ChannelInfo> alXBMCChannels = new ArrayList<ChannelInfo>( );
	private ArrayList<ChannelInfo> alProvChannels = new ArrayList<ChannelInfo>( );
	public ArrayList<ChannelInfo> alResultChannels = new ArrayList<ChannelInfo>( );
	ArrayList<ChannelInfo> alShowChannels = new ArrayList<ChannelInfo>( );	// show channels visible at this time
	ArrayList<EPGChannelInfo> alShowEPG = new ArrayList<EPGChannelInfo>( );
	JTable jtEPG;
	ArrayList<EPGChannelInfo> alEPGChannelInfo = null;
	private JLabel jlChannels;
	HashSet<String> hsGroupTitles = new HashSet<String>( );
	private JPopupMenu jpmResultChannles;
	JTable jtProvidersURLs;
	ArrayList<ProviderData> alProviders = new ArrayList<ProviderData>( );
	ArrayList<EPGURLData> alEPGURLs = new ArrayList<EPGURLData>( );
	JTable jtEPGURLs;
	private int allChannelsQnt = 0;
	private int xbmcChannelsQnt = 0;
	public Properties props = new Properties( );
	private PropertiesDialog propertiesDialog = null;
	private GregorianCalendar gcLastEPGTimelineRepainted = (GregorianCalendar)GregorianCalendar.getInstance( );
	GregorianCalendar gcLastPlaylistsDownolad = (GregorianCalendar)GregorianCalendar.getInstance( );
	GregorianCalendar gcLastEPGDownolad = (GregorianCalendar)GregorianCalendar.getInstance( );
	public GregorianCalendar gcLastCheckChannelsSignal = (GregorianCalendar)GregorianCalendar.getInstance( );
	JButton jbDownloadPlaylists;
	JButton jbDownloadEPGs;
	private TrayIcon trayIcon = null;
	private Thread playlistsDownloader = null;
	private Thread epgDownloader = null;
	private Thread epgReloader = null;
	private Thread epgSaver = null;
	Display display;
	public boolean modalDialogShowing = false;
	public StatusLine statusLine;
	private JLabel jlEpgUrl;
	EPGTimeline epgTimeline;
	private boolean startupDownloadPlaylists = true;
	private boolean startupDownloadEPG = true;
	private boolean startupReload = true;
	private boolean needShowSplash = true;
	private boolean needHideSplash = true;
	private boolean startupChannelsSignalCheck = true;
	private int reloadAllDataStage = 0;
	private Timer timer = null;
	DownloadStatusWindow downloadStatusWindow = null;
	private boolean forcedWindowHide = false;
	private JPanel jpSettingsMode;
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
	private int[] reloadSelRows = null;
	private int reloadVertScrollBarValue = -1;
	float startupVolume = 1.0f;
	boolean startupMute = false;
	private static ResourceBundle messages = null;
	private static String startupVideoFilename = null;	
	private String lastAddedPlaylistFilename = null;	
	private SimpleDateFormat dateFormatter = new SimpleDateFormat( "yyyy.MM.dd HH:mm:ss" );
	public static IPTVDataServer iptvDataServer = null;
	public static boolean isIPTVDataServerRequest = false;
	private JButton jbRemoveEPG;
	private JButton jbRemovePlaylist;
	private JButton jbMoveEpgDown;
	private JButton jbMoveEpgUp;
	private JButton jbMovePlaylistDown;
	private JButton jbMovePlaylistUp;
	private JCheckBox jcbAutoUpdateEPG;
	private static ArrayList<PluginIPTV> pluginsIPTV = null;
	
	public static void main( String[] args )
	{
		LanbeTo lanbeTo = null;
		
		appDataDir = System.getenv( "APPDATA" ) + File.separator + "LanbeTo" + File.separator;
		
		// The lock file lives under appDataDir, so appDataDir must be set before this call. A
		// second process finds the lock taken and exits here without building any window.
		if ( !lockInstance( "LanbeTo.lock" )) 
		{
		    System.out.println( "Another instance of Perfect Player already running" );
		    return;
		}
		
		if(( args != null ) && ( args.length > 0 ))
		{
			// Only the last command-line argument is kept as the startup video; any earlier
			// arguments are ignored.
			startupVideoFilename = args[ args.length - 1 ];	
		}
		
		defaultLogosDir = System.getenv( "APPDATA" ) + File.separator + "LanbeTo" + File.separator + "Logos";
		try
		{
			File defLogosDir = new File( defaultLogosDir );
			// mkdir creates only the last directory level; its parent was already created by
			// lockInstance above.
			defLogosDir.mkdir( );
		}
		catch( Exception e )
		{
			System.out.println( "Can't create default Logos directory: " + defaultLogosDir );
			defaultLogosDir = null;
		}
		
		// The constructor loads the settings and the message bundle, which the property check
		// below and the Swing setup on the event thread both read.
		lanbeTo = new LanbeTo( );
		
		// The Java2D property only has an effect if it is set before any AWT or Swing rendering
		// starts, so it stays ahead of the invokeLater call.
		if(( lanbeTo.props != null ) && ( Properties.HW_ACCELERATION_MODES[ 1 ].equals( lanbeTo.props.hwAccelerationMode )))
		{
			// -- hard disable hw acceleration --------
			System.setProperty( "sun.java2d.noddraw", "true" );
			// -- end hard disable hw acceleration ----
		}
		
		// -- load plugins
		PluginFactory.loadPlugins( "plugins" );
		// Plugins are loaded on the main thread before the window is built, so initialize can
		// already see them.
		pluginsIPTV = PluginFactory.getIPTVPlugins( );		
		
		final LanbeTo finalLanbeTo = lanbeTo;
		// All Swing work runs on the event dispatch thread; main returns right after queuing this.
		EventQueue.invokeLater( new Runnable( )
		{
			public void run( )
			{
				try
				{
					// The look and feel is set before initialize creates components, so they pick
					// it up. On failure the default look is kept and startup goes on.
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
					// Errors here are only printed; nothing ends the process.
					finalLanbeTo.initialize( );
				}
				catch (Exception e) 
				{
					e.printStackTrace( );
				}
			}
		});
	}

	/**
	 * Returns true only when this process gets an exclusive lock on the file. Any error also
	 * counts as "already running".
	 */
	private static boolean lockInstance( final String lockFile )
	{
	    try 
	    {
			final File file = new File( appDataDir + lockFile );
			File dir = new File( appDataDir );
			dir.mkdir( );
			// The file stays open for the life of the process, because closing the channel would
			// drop the lock.
			final RandomAccessFile randomAccessFile = new RandomAccessFile( file, "rw" );
			final FileLock fileLock = randomAccessFile.getChannel( ).tryLock( );
			// tryLock gives null, rather than blocking, when another process holds the lock.
			if ( fileLock == null ) 
			{
			    return false;
			}
			// The lock is released and the file deleted on normal JVM exit. After a hard kill the
			// file may remain, but the operating system frees the lock.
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
		settings = new Settings( this );
		settings.loadSettings( false, "startup", false ); // load settings to this.props
		// The bundle's locale comes from the loaded props, so loadSettings must run first.
		messages = ResourceBundle.getBundle( "resources/Messages", props.getLocale( ));
	}

}
