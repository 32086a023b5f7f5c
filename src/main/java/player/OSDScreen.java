/*
 * Draws the video frame and every on-screen menu into one off-screen VolatileImage, then copies it
 * either to this panel (windowed) or to an undecorated full-screen JFrame. Keyboard actions and
 * mouse listeners mostly just change shared state under the panel's monitor: window visibility,
 * list selections, MouseState fields and volume. renderScreen applies and draws that state on each
 * pass. In windowed mode a 20 ms timer triggers repaints; in full screen a FullScreenRenderer
 * thread loops, waiting up to 100 ms in renderScreen for newFrame to notify it. setGraph attaches
 * a DSFiltergraph and starts playback, while stopGraphAndSource records file progress in
 * hmPlayedURLs, disposes the graph and resets the playing state.
 */
package player;

import com.niklabs.lanbeto.plugin.Plugin;
import com.niklabs.lanbeto.plugin.PluginFactory;

import de.humatic.dsj.DSFilter;
import de.humatic.dsj.DSFilterInfo;
import de.humatic.dsj.DSFiltergraph;
import de.humatic.dsj.com.IAMStreamSelect;
import de.humatic.dsj.ext.Registry;
import de.humatic.dsj.src.Source;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.DisplayMode;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;
import java.awt.image.VolatileImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import lanbeto.ChannelInfo;
import lanbeto.LanbeTo;
import lanbeto.Properties;

import player.osdlib.OSDItem;
import player.osdlib.OSDListWindow;
import player.osdlib.OSDText;
import player.osdlib.OSDWindow;
import player.osdlib.items.OSDListItem;
import player.osdlib.items.OSDSpinnerItem;

import utils.ScreenSaverDeactivator;

import xmltv.EPGChannelInfo;
import xmltv.EPGProgramme;

/**
 * OSDScreen: the class for the window that is used by Perfect Player to draw the media and
 * OSD menu on the screen.
 *
 */
public class OSDScreen extends JPanel {

    /**
     * Debug flag for showing debug frames.
     */
    public static final boolean SHOW_DEBUG_FRAMES = false;

    /**
     * The specification of the De-interlace modes (for LAV filters, for example).
     */
    public final static String[] deintModes = new String[]{"default", "on", "smooth", "off"};

    /**
     * The specification of aspect ratios.
     */
    public final static String[] aspectRatios = new String[]{"default", "4:3", "16:9", "16:10", "14:9", "221:100", "5:4"};

    /**
     * The specification of zoom modes.
     */
    public final static String[] zoomModes = new String[]{"default", "normal", "zoom", "fitWidth"};

    /**
     * The specification of color of the window title.
     */
    public final static Color WINDOW_TITLE_COLOR = Color.white;

    /**
     * The specification of background color of the window title.
     */
    public final static Color WINDOW_TITLE_BG_COLOR = new Color(128,128,128,80);

    /**
     * The specification of the background color of the window.
     */
    public final static Color WINDOW_BG_COLOR = new Color(32,32,32,160);

    /**
     * The specification of the color of the window item's text.
     */
    public final static Color ITEM_TEXT_COLOR = Color.white;

    /**
     * Source type: IPTV.
     */
    public final static int IPTV_MODE = 1;

    /**
     * Source type: files.
     */
    public final static int FILES_MODE = 2;

    /**
     * Source type: plugin.
     */
    public final static int PLUGIN_MODE = 3;

    /**
     * Notification type: information.
     */
    public final static int NOTIFICATION_ICON_INFO = 1;

    /**
     * Notification type: aspect ratio.
     */
    public final static int NOTIFICATION_ICON_ASPECTRATIO = 2;

    /**
     * Notification type: zoom.
     */
    public final static int NOTIFICATION_ICON_ZOOM = 3;

    /**
     * Notification type: audio track.
     */
    public final static int NOTIFICATION_ICON_AUDIOTRACK = 4;

    /**
     * Notification type: subtitles.
     */
    public final static int NOTIFICATION_ICON_SUBTITLES = 5;

    /**
     * Notification type: update.
     */
    public final static int NOTIFICATION_ICON_UPDATE = 6;

    /**
     * GUI scale modes for different screen resolution.
     */
    public static final double[] GUI_SCALE_COEFFS = new double[]{1, 1.1, 1.2, 1.3};

    /**
     * The current GUI scale mode. It depends on screen resolution. The bigger number - the bigger GUI.
     */
    public static int GUI_SCALE_MODE = 1;

    /**
     * Base title height.
     */
    public final static double BASE_TITLE_HEIGHT = 0.0625;

    /**
     * Base item height.
     */
    public final static double BASE_ITEM_HEIGHT = 0.0625;

    /**
     * Title height.
     */
    public static double TITLE_HEIGHT;

    /**
     * Item height.
     */
    public static double ITEM_HEIGHT;

    /**
     * Zoom mode: default.
     */
    public static final int ZOOM_MODE_DEFAULT = 0;

    /**
     * Zoom mode: normal.
     */
    public static final int ZOOM_MODE_NORMAL = 1;

    /**
     * Zoom mode: zoom.
     */
    public static final int ZOOM_MODE_ZOOM = 2;

    /**
     * Zoom mode: fit width.
     */
    public static final int ZOOM_MODE_FIT_WIDTH = 3;

    /**
     * Layout values are assigned only in initConstants, which the constructor runs before creating
     * any OSD window. Because they are static, every instance shares them, and a later instance
     * built with another GUI scale mode overwrites them for all. The splash values are plain
     * fractions that do not depend on the scale mode.
     */
    private static double SPLASH_LEFT_POS;
    private static double SPLASH_TOP_POS;
    private static double SPLASH_WIDTH;
    private static double SPLASH_HEIGHT;

    /**
     * Bounds of the controls window when it stands alone at the bottom of the screen. Its height
     * is 0.05 times the scale coefficient, and its top is placed so that the window ends exactly
     * at 1.
     */
    private static double CONTROLS_WINDOW_LEFT_POS;
    private static double CONTROLS_WINDOW_TOP_POS;
    private static double CONTROLS_WINDOW_WIDTH;
    private static double CONTROLS_WINDOW_HEIGHT;

    /**
     * Bounds of the controls window while it is drawn inside the visible info bar. renderScreen
     * picks between this set and the stand-alone set on every pass.
     */
    private static double CONTROLS_WINDOW_LEFT_POS_ON_INFO_BAR;
    private static double CONTROLS_WINDOW_TOP_POS_ON_INFO_BAR;
    private static double CONTROLS_WINDOW_WIDTH_ON_INFO_BAR;

    /**
     * CHANNELS_WINDOW_HEIGHT is used while the info bar is visible and leaves room for it below.
     * CHANNELS_WINDOW_BIG_HEIGHT is used when the bar is hidden and fills almost the whole height.
     */
    private static double CHANNELS_WINDOW_LEFT_POS;
    private static double CHANNELS_WINDOW_TOP_POS;
    private static double CHANNELS_WINDOW_WIDTH;
    private static double CHANNELS_WINDOW_HEIGHT;
    private static double CHANNELS_WINDOW_BIG_HEIGHT;

    /**
     * The files list follows the same two-height rule as the channels list, but its width is a
     * fixed 0.35 for every scale mode.
     */
    private static double FILES_WINDOW_LEFT_POS;
    private static double FILES_WINDOW_TOP_POS;
    private static double FILES_WINDOW_WIDTH;
    private static double FILES_WINDOW_HEIGHT;
    private static double FILES_WINDOW_BIG_HEIGHT;

    /**
     * The plugin list uses the channels list's width formula and its two heights.
     */
    private static double PLUGIN_WINDOW_LEFT_POS;
    private static double PLUGIN_WINDOW_TOP_POS;
    private static double PLUGIN_WINDOW_WIDTH;
    private static double PLUGIN_WINDOW_HEIGHT;
    private static double PLUGIN_WINDOW_BIG_HEIGHT;

    /**
     * Options dialog bounds: a window centred horizontally with a title and five option rows.
     */
    private static double OPTIONS_WINDOW_LEFT_POS;
    private static double OPTIONS_WINDOW_TOP_POS;
    private static double OPTIONS_WINDOW_WIDTH;
    private static double OPTIONS_WINDOW_HEIGHT;

    /**
     * EPG programme info bounds. The height adds the description block height taken from
     * OSDEPGInfoWindow.
     */
    private static double EPG_INFO_WINDOW_LEFT_POS;
    private static double EPG_INFO_WINDOW_TOP_POS;
    private static double EPG_INFO_WINDOW_WIDTH;
    private static double EPG_INFO_WINDOW_HEIGHT;

    /**
     * No height is kept for the bandwidth window, because showBandwidthWindow computes it from the
     * number of offered bitrates.
     */
    private static double BANDWIDTH_WINDOW_LEFT_POS;
    private static double BANDWIDTH_WINDOW_TOP_POS;
    private static double BANDWIDTH_WINDOW_WIDTH;

    /**
     * No height is kept for the seek-position window, because showSeekPosWindow always sizes it to
     * a title plus two rows.
     */
    private static double SEEK_POS_WINDOW_LEFT_POS;
    private static double SEEK_POS_WINDOW_TOP_POS;
    private static double SEEK_POS_WINDOW_WIDTH;

    /**
     * No height is kept for the source window, because initOSDComponents computes it from the
     * plugin count.
     */
    private static double SOURCE_WINDOW_LEFT_POS;
    private static double SOURCE_WINDOW_TOP_POS;
    private static double SOURCE_WINDOW_WIDTH;

    /**
     * Notification window bounds: the top-right corner, with room for one title and one message
     * row.
     */
    private static double NOTIFICATION_WINDOW_LEFT_POS;
    private static double NOTIFICATION_WINDOW_TOP_POS;
    private static double NOTIFICATION_WINDOW_WIDTH;
    private static double NOTIFICATION_WINDOW_HEIGHT;

    /**
     * Media info window bounds. It shares its corner with the notification window, so renderScreen
     * draws it only while no notification is showing.
     */
    private static double MEDIA_INFO_WINDOW_LEFT_POS;
    private static double MEDIA_INFO_WINDOW_TOP_POS;
    private static double MEDIA_INFO_WINDOW_WIDTH;
    private static double MEDIA_INFO_WINDOW_HEIGHT;
    private static double MEDIA_INFO_WINDOW_BIG_HEIGHT;

    /**
     * Subtitle box geometry. setSubtitlesText multiplies the line height by the line count to
     * place the box above the bottom edge.
     */
    private static double SUBTITLES_LEFT_POS;
    private static double SUBTITLES_WIDTH;
    private static double SUBTITLES_LINE_HEIGHT;

    /**
     * Special rendering priority flag: depending on the priority, PP will render the frame from the preview window
     * with high (which is better) or low (which is faster) quality.
     */
    public static boolean renderPriorityQuality = true;


    /**
     * Interface for getting/setting some data of the fullscreen mode.
     */
    private Display display = null;

    /**
     * Mouse listener.
     */
    private MouseListener mouseListener = null;

    /**
     * Mouse wheel listener.
     */
    private MouseWheelListener mouseWheelListener = null;

    /**
     * Mouse motion listener.
     */
    private MouseMotionListener mouseMotionListener = null;

    /**
     * Timer to repaint the preview window periodically.
     */
    private java.util.Timer timer = null;

    /**
     * Current graph instance.
     */
    DSFiltergraph graph = null;

    /**
     * IAMStreamSelect instance to select audio tracks and subtitles.
     */
    IAMStreamSelect iss = null;

    /**
     * For double buffering.
     */
    private VolatileImage viScreen = null;

    /**
     * Current video frame.
     */
    private BufferedImage biFrame = null;


    /**
     * Set by goFullScreen and cleared by leaveFullScreen. The renderer thread's loop ends as soon
     * as it reads false.
     */
    private boolean fullScreen = false;
    /**
     * Full-screen frame. It is non-null from the renderer's constructor until
     * closeFullScreenWindow disposes it, and goFullScreen returns early while it exists.
     */
    private JFrame jfFullScreen = null;
    /**
     * Device picked by goFullScreen. It keeps its value after leaving full screen, and initScreen
     * and renderScreen consult it only while fullScreen is true.
     */
    private GraphicsDevice gd = null;

    /**
     * Property change listener to communicate with Display class.
     */
    private PropertyChangeListener propertyChangeListener = null;

    /**
     * TRUE if a media file is playing in the preview window.
     */
    private boolean playing = false;

    /**
     * TRUE if a media file is paused.
     */
    private boolean paused = false;

    /**
     * Two-page buffer strategy of the full-screen frame. The renderer thread draws viScreen into
     * it and shows it on each loop pass.
     */
    private java.awt.image.BufferStrategy buffer = null;

    /**
     * Last time when fps was recalculated.
     */
    private long lastFPSTime = 0;

    /**
     * Last frame time.
     */
    private long fpsTime = 0;

    /**
     * Frame time accumulated since the last fps recalculation.
     */
    private long allFPSTime = 0;

    /**
     * Frames counted since the last fps recalculation.
     */
    private int allFPSQnt = 0;


    /**
     * Splash item.
     */
    private OSDSplash osdSplash = null;

    /**
     * Volume item to show the current volume value on the screen.
     */
    private OSDVolume osdVolume = null;

    /**
     * Channel list window for IPTV mode.
     */
    private OSDChannelsWindow osdChannelsWindow = null;

    /**
     * Files window for local files mode.
     */
    private OSDFilesWindow osdFilesWindow = null;

    /**
     * Plugin window for any plugin mode.
     */
    private OSDPluginWindow osdPluginWindow = null;

    /**
     * Options window with most popular options such as aspect ratio, de-interlace mode, audio track, etc.
     */
    private OSDOptionsWindow osdOptionsWindow = null;

    /**
     * EPG (programme) info window.
     */
    private OSDEPGInfoWindow osdEPGInfoWindow = null;

    /**
     * Bandwidth window.
     */
    private OSDListWindow osdBandwidthWindow = null;

    /**
     * Source mode (IPTV, files, plugin) window.
     */
    private OSDListWindow osdSourceModeWindow = null;

    /**
     * Window to set the starting seek position of media file.
     */
    private OSDListWindow osdSeekPosWindow = null;

    /**
     * Information bar to show the information about the stream/file at the bottom of the screen, also
     * to push controls window.
     */
    private OSDInfoBar osdInfoBar = null;

    /**
     * Controls window to show controls (play/pause, etc.). Also, is a part of the info bar.
     */
    private OSDControlsWindow osdControlsWindow = null;

    /**
     * Notification item to show the information notification at the top right position on the screen.
     */
    private OSDWindow osdNotification = null;

    /**
     * Media info window to show the information about the media.
     */
    private OSDWindow osdMediaInfo = null;

    /**
     * Notification icons loaded in the constructor. If one read fails, the remaining images in
     * that try block stay null.
     */
    private BufferedImage biUpdate = null;
    private BufferedImage biInfo = null;
    private BufferedImage biAudioTrack = null;
    private BufferedImage biSubtitles = null;

    /**
     * Image scaled over the whole screen whenever nothing is playing.
     */
    private BufferedImage biBackground= null;

    /**
     * List items for the media info window. They are created on first use and refreshed about once
     * a second by preparePeriodicData.
     */
    private OSDListItem iFPS = null;
    private OSDListItem iAccel = null;
    private OSDListItem iAspect = null;
    private OSDListItem iResolution = null;


    /**
     * Four-slot item array for the media info window, in the order fps, acceleration, resolution,
     * aspect.
     */
    OSDItem[] iMediaInfo = null;

    /**
     * OSD subtitles item.
     */
    private OSDText osdSubtitlesText = null;

    /**
     * Volume value.
     */
    private float volume = 1;

    /**
     * TRUE if volume is muted.
     */
    private boolean mute = false;

    /**
     * TRUE if a screenshot is needed to save.
     */
    private boolean needScreenshot = false;


    /**
     * Current video width.
     */
    private int mediaWidth = 0;

    /**
     * Current video height.
     */
    private int mediaHeight = 0;

    /**
     * Current media aspect ratio.
     */
    private String mediaAspectStr = null;

    /**
     * Current media FPS (frame rate).
     */
    private String mediaFrameRateStr = null;

    /**
     * TRUE if double buffer is accelerated.
     */
    private boolean accelerated = false;

    /**
     * Last time of frame.
     */
    private long lastNewFrame = 0;

    /**
     * Current Properties class instance.
     */
    private Properties props = null;

    /**
     * Initial (default) display mode of the computer.
     */
    private DisplayMode defaultDisplayMode = null;

    /**
     * Current source mode (IPTV, files, plugin).
     */
    private int sourceMode = IPTV_MODE;

    /**
     * TRUE if splash should be showed when PP starts.
     */
    public boolean needCreateSplash = true;

    /**
     * Current media filename to play.
     */
    private String filename = null;

    /**
     * Current media stream to play.
     */
    private ChannelInfo channelInfo = null;

    /**
     * User-chosen aspect ratio as {numerator, denominator}. {0, 0} means no override, and
     * getCorrectedAspectRect then falls back to the stream's own ratio.
     */
    private int[] selectedAspectRatio = new int[2];
    /**
     * Last de-interlace index actually written to the registry. Starting at -1 guarantees that the
     * first call writes the settings.
     */
    private int selectedDeinterlaceModeIndex = -1;
    /**
     * One of the ZOOM_MODE_* values, set from the zoom option index by setSelectedZoom.
     */
    private int selectedZoomMode = 0;

    /**
     * Audio track names and their stream indices for iss. createOSDOptionsWindow shows the names
     * and sets hasAudioTracks only when more than one track exists. defaultAudioTrack below 0
     * means the first entry is preselected.
     */
    String[] mediaAudioTracks = null;
    int[] mediaAudioTracksIndices = null;
    int defaultAudioTrack = -1;
    boolean hasAudioTracks = false;

    /**
     * Subtitle names and stream indices, handled like the audio lists. setSelectedSubtitles acts
     * only when at least two indices exist.
     */
    String[] subtitles = null;
    int[] subtitlesIndices = null;
    /**
     * The text currently shown and the time it was set. renderScreen draws subtitles only during
     * the 4000 ms after that time.
     */
    private String subtitlesText = null;
    private long lastSubtitlesText = -1;
    /**
     * Sample access filter inserted when subtitle entry 1 is chosen, and torn down again when
     * entry 0 is chosen.
     */
    private DSFilter subtitlesSAF = null;
    boolean hasSubtitles = false;
   
    /**
     * Network source and channel kept while a bitrate choice is pending. itemSelected plays
     * preflightChannelInfo with the chosen bandwidth, and stopGraphAndSource closes the source and
     * clears both.
     */
    private Source preflightNetSrc = null;
    private ChannelInfo preflightChannelInfo = null;

    /**
     * Turned on in setGraph and off in stopGraphAndSource, so it is active only while a graph is
     * attached.
     */
    private ScreenSaverDeactivator screenSaverDeactivator = null;

    /**
     * Video plugins. Entry i of the list is shown as row i + 2 in the source window, after the
     * IPTV and files rows.
     */
    private ArrayList<Plugin> alPlugins = null;

    /**
     * Resume data keyed by the string form of a name's hashCode. Each value holds the position
     * from graph.getTime, the progress fraction, and the save time in milliseconds since the
     * epoch.
     */
    HashMap<String, String[]> hmPlayedURLs = null;
    
    /**
     * Name and URL of the file or plugin stream to play. The playSelected* methods set them, the
     * channel-play methods clear them, and playStream reads them later on the event thread.
     */
    private String streamName = null;
    private String streamURL = null;


    /**
     * Fullscreen renderer class.
     *
     */
    private class FullScreenRenderer extends Thread {
        /**
         * Cursors swapped by the mouse motion listener and the run loop.
         */
        private Cursor defaultCursor = null;
        private Cursor invisibleCursor = null;
        /**
         * Time of the last mouse movement. 0 means the cursor has already been hidden, so the run
         * loop stops checking until the mouse moves again.
         */
        private long lastMouseMovement = 0;
        /**
         * Set only when the window close request arrives. closeFullScreenWindow then asks Display
         * to exit the program.
         */
        private boolean exitProgram = false;

        /**
         * Runs on the thread that calls goFullScreen, inside its lock, before the thread starts.
         * The window, buffer strategy and listeners therefore exist before the first loop pass.
         */
        public FullScreenRenderer() {
            // The current mode is recorded before switching.
            // setFullscreenDisplayRefreshRateToGraphs reuses its resolution and bit depth when it
            // builds a mode with another refresh rate.
            defaultDisplayMode = gd.getDisplayMode();

            jfFullScreen = new JFrame("Perfect Player - Fullscreen");
            try {
                jfFullScreen.setIconImage(javax.imageio.ImageIO.read(getClass().getResource("/images/LanbeTo.png")));
            } catch (IOException e) {
                System.err.println("Cannot load application icon file.");
            }
            // The frame has no decorations and ignores system repaints, because all drawing goes
            // through the buffer strategy in run.
            jfFullScreen.setUndecorated(true);
            jfFullScreen.setIgnoreRepaint(true);
            // Closing does nothing by default, so a close request reaches windowClosing, which
            // ends the loop and lets closeFullScreenWindow tear down in order.
            jfFullScreen.setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
            // The same key bindings are registered on the frame's root pane as on the panel, so
            // every shortcut also works in full screen.
            registerKeyboardActions(jfFullScreen.getRootPane());

            // The panel's own press, click and wheel listeners are reused here. Motion gets a
            // separate listener below, because it must also manage the cursor.
            jfFullScreen.getRootPane().addMouseListener(mouseListener);
            jfFullScreen.getRootPane().addMouseWheelListener(mouseWheelListener);

            jfFullScreen.addWindowListener(new WindowListener() {
                public void windowOpened(WindowEvent event) {
                }

                public void windowIconified(WindowEvent event) {
                }

                public void windowDeiconified(WindowEvent event) {
                }

                public void windowDeactivated(WindowEvent event) {
                }

                public void windowClosing(WindowEvent event) {
                    exitProgram = true;
                    // leaveFullScreen only clears the flag. The actual teardown happens in
                    // closeFullScreenWindow after the loop notices.
                    OSDScreen.this.leaveFullScreen();
                }

                public void windowClosed(WindowEvent event) {
                }

                public void windowActivated(WindowEvent event) {
                    // Activation (initially or after switching back) recreates viScreen at the
                    // device's display mode size.
                    initScreen();
                }
            });

            // The frame must be made the full-screen window before createBufferStrategy, because a
            // buffer strategy can only be created on a displayable frame.
            gd.setFullScreenWindow(jfFullScreen);

            jfFullScreen.createBufferStrategy(2);
            buffer = jfFullScreen.getBufferStrategy();

            defaultCursor = jfFullScreen.getCursor();
            // A 1×1 transparent image is used as the cursor, which hides the pointer while keeping
            // the frame's own cursor handling.
            invisibleCursor = Toolkit.getDefaultToolkit().createCustomCursor(new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB_PRE), new java.awt.Point(0, 0), "InvisibleCursor");
            jfFullScreen.getRootPane().addMouseMotionListener(new MouseMotionListener() {
                // The pointer is shown again and its time recorded. The run loop hides it 2000 ms
                // after the last movement. Controls and title buttons are revealed for 4000 ms,
                // the same as in the windowed listener.
                public void mouseMoved(MouseEvent event) {
                    lastMouseMovement = Calendar.getInstance().getTimeInMillis();
                    jfFullScreen.setCursor(defaultCursor);

                    synchronized (OSDScreen.this) {
                        if (osdControlsWindow != null) {
                            osdControlsWindow.setShowWindow(4000);
                        }
                        if (osdChannelsWindow != null) {
                            osdChannelsWindow.setShowTitleButtonsTimeout(4000);
                            osdChannelsWindow.setShowEPGTitleButtonsTimeout(4000);
                        }
                        if (osdFilesWindow != null) {
                            osdFilesWindow.setShowTitleButtonsTimeout(4000);
                        }
                        if (osdPluginWindow != null) {
                            osdPluginWindow.setShowTitleButtonsTimeout(4000);
                        }
                        MouseState.x = event.getX();
                        MouseState.y = event.getY();
                    }
                }

                public void mouseDragged(MouseEvent event) {
                    lastMouseMovement = Calendar.getInstance().getTimeInMillis();
                    jfFullScreen.setCursor(defaultCursor);

                    // Only left-button drags update the drag position, mirroring the windowed
                    // listener.
                    if ((event.getModifiers() & MouseEvent.BUTTON1_MASK) != 0) {
                        synchronized (OSDScreen.this) {
                            MouseState.draggedX = event.getX();
                            MouseState.draggedY = event.getY();
                        }
                    }
                }
            });

            // The pointer starts visible, so this starts the 2000 ms hide countdown.
            lastMouseMovement = Calendar.getInstance().getTimeInMillis();
            
            // goFullScreen sets fullScreen before it constructs this renderer, so the refresh-rate
            // switch can already apply here when a graph is playing.
            setFullscreenDisplayRefreshRateToGraphs();
        }

        /**
         * Each pass hides an idle pointer, renders the scene into viScreen, copies it onto the
         * back buffer, optionally saves a screenshot, and flips the buffer. During unpaused
         * playback renderScreen blocks up to 100 ms for newFrame, which paces the loop to incoming
         * frames. When stopped or paused it does not wait.
         */
        public void run() {
            Graphics g = null;
            Graphics2D g2 = null;
            while (isFullScreen()) {
                try {
                    if (lastMouseMovement != 0) {
                        long now = Calendar.getInstance().getTimeInMillis();
                        if (now - lastMouseMovement > 2000) { // 2 seconds
                            jfFullScreen.setCursor(invisibleCursor);
                            lastMouseMovement = 0;
                        }
                    }
                    g2 = renderScreen();

                    g = buffer.getDrawGraphics();
                    g.drawImage(viScreen, 0, 0, null);
                    // The screenshot is taken from viScreen and not from the screen, so it
                    // contains exactly what was just rendered. The file name carries a
                    // yyyyMMddHHmmss stamp. The flag is cleared even when writing fails, so the
                    // save is tried once per key press.
                    if (needScreenshot) {
                        try {
                            SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyyMMddHHmmss");
                            File outputfile = new File(LanbeTo.appDataDir + "Screenshot_" + dateFormatter.format(new Date()) + ".png");
                            javax.imageio.ImageIO.write(viScreen.getSnapshot(), "png", outputfile);
                            System.out.println("Screenshot saved");
                        } catch (IOException e) {
                            System.err.println("Error saving screenshot");
                        }
                        needScreenshot = false;
                    }
                    // When the buffer's contents were lost the flip is skipped. The next pass
                    // redraws everything anyway.
                    if (!buffer.contentsLost()) {
                        buffer.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Both graphics objects are disposed on every pass: g comes from the buffer
                    // strategy, and g2 is the Graphics2D returned by renderScreen.
                    if (g != null) {
                        g.dispose();
                    }
                    if (g2 != null) {
                        g2.dispose();
                    }
                }
            }
            closeFullScreenWindow();
        }

        /**
         * invokeAndWait runs the Swing teardown on the event thread while this renderer thread
         * blocks until it finishes. Afterwards, listeners are told fullscreen went from true to
         * false, viScreen is rebuilt at the panel's size, and Display exits only when the window
         * itself was closed.
         */
        private void closeFullScreenWindow() {
            try {
                SwingUtilities.invokeAndWait(new Runnable() {
                    public void run() {
                        // Releasing the full-screen window before disposing the frame lets the
                        // device leave exclusive mode first.
                        gd.setFullScreenWindow(null);

                        if (jfFullScreen != null) {
                            jfFullScreen.dispose();
                            jfFullScreen = null;
                        }
                        fullScreen = false;

                        if (propertyChangeListener != null) {
                            propertyChangeListener.propertyChange(new PropertyChangeEvent(this, "Fullscreen", new Boolean(true), new Boolean(false)));
                        }

                        initScreen();

                        if (exitProgram) {
                            display.exitProgramIfNotBusy();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Constructor of the OSDScreen initializing all necessary OSD components and listeners.
     *
     * @param display for getting/setting some data of the fullscreen mode
     * @param showSplash TRUE if splash should be showed when PP starts
     * @param guiScaleMode the current GUI scale mode (it depends on screen resolution; the bigger number - the bigger GUI)
     */
    public OSDScreen(Display display, boolean showSplash, int guiScaleMode) {
        // Order matters. initConstants must run before initOSDComponents, because the window
        // constructors read the layout values. guiScaleMode indexes GUI_SCALE_COEFFS, so it must
        // be 0 to 3.
        this.display = display;
        needCreateSplash = showSplash;

        GUI_SCALE_MODE = guiScaleMode;

        initConstants();

        // The five images are read in one try block, so a failure leaves that image and all later
        // ones null.
        try {
            biUpdate = javax.imageio.ImageIO.read(getClass().getResource("/images/update.png"));
            biInfo = javax.imageio.ImageIO.read(getClass().getResource("/images/info.png"));
            biAudioTrack = javax.imageio.ImageIO.read(getClass().getResource("/images/audioTrack.png"));
            biSubtitles = javax.imageio.ImageIO.read(getClass().getResource("/images/subtitles.png"));
            biBackground = javax.imageio.ImageIO.read(getClass().getResource("/images/background.jpg"));
        } catch (IOException e) {
            System.err.println("Can't load notification icon or background image");
        }

        // A missing or unreadable store gives null, which is replaced by an empty map so later
        // lookups need no null checks.
        hmPlayedURLs = PlayedURLs.load();
        if (hmPlayedURLs == null) {
            hmPlayedURLs = new HashMap<String, String[]>();
        }

        // Runs every 20 ms in windowed mode only. It repaints when nothing plays, when paused, or
        // when no frame has arrived for over 50 ms, so OSD animations keep moving. At 25 fps,
        // frames come every 40 ms and newFrame does the repainting. A 60 ms stall lets the timer
        // repaint once and restart the 50 ms window.
        java.util.TimerTask timerTask = new java.util.TimerTask() {
            public void run() {
                if (!isFullScreen()) {
                    long now = Calendar.getInstance().getTimeInMillis();
                    if (!playing || paused || (now - lastNewFrame) > 50) {  // if buffering, playing at lower speed, etc
                        lastNewFrame = now;
                        repaint();
                    }
                }
            }
        };

        // Left press and release record or clear the pressed point in MouseState. -1 stands for
        // "no position", and each press also resets the drag point.
        mouseListener = new MouseListener() {
            public void mouseReleased(MouseEvent event) {
                if ((event.getModifiers() & MouseEvent.BUTTON1_MASK) != 0) {
                    synchronized (OSDScreen.this) {
                        MouseState.pressedX = -1;
                        MouseState.pressedY = -1;
                        MouseState.draggedX = -1;
                        MouseState.draggedY = -1;
                    }
                }
            }

            public void mousePressed(MouseEvent event) {
                if ((event.getModifiers() & MouseEvent.BUTTON1_MASK) != 0) {
                    synchronized (OSDScreen.this) {
                        MouseState.pressedX = event.getX();
                        MouseState.pressedY = event.getY();
                        MouseState.draggedX = -1;
                        MouseState.draggedY = -1;
                    }
                }
            }

            public void mouseExited(MouseEvent event) {
            }

            public void mouseEntered(MouseEvent event) {
            }

            public void mouseClicked(MouseEvent event) {
                // Focus is requested on every click, because almost all key bindings are
                // WHEN_FOCUSED.
                requestFocus();

                // A right click toggles the media list. A left click stores its click count, which
                // renderScreen reads; a count of 2 toggles full screen.
                if ((event.getModifiers() & MouseEvent.BUTTON3_MASK) != 0) {
                    showHideMediaList();
                }
                if ((event.getModifiers() & MouseEvent.BUTTON1_MASK) != 0) {
                    synchronized (OSDScreen.this) {
                        MouseState.leftClicked = event.getClickCount();
                    }
                }
            }
        };                        
        addMouseListener(mouseListener);

        // Only the latest wheel rotation is kept. renderScreen applies it as a volume change and
        // resets it to 0 on its next pass.
        mouseWheelListener = new MouseWheelListener() {
            public void mouseWheelMoved(MouseWheelEvent e) {
                synchronized (OSDScreen.this) {
                    MouseState.wheelRotation = e.getWheelRotation();
                }
            }
        };
        addMouseWheelListener(mouseWheelListener);

        mouseMotionListener = new MouseMotionListener() {
            // Any pointer movement shows the controls and title buttons for 4000 ms and records
            // the position for the OSD windows to read.
            public void mouseMoved(MouseEvent event) {
                synchronized (OSDScreen.this) {
                    if (osdControlsWindow != null) {
                        osdControlsWindow.setShowWindow(4000);
                    }
                    if (osdChannelsWindow != null) {
                        osdChannelsWindow.setShowTitleButtonsTimeout(4000);
                        osdChannelsWindow.setShowEPGTitleButtonsTimeout(4000);
                    }
                    if (osdFilesWindow != null) {
                        osdFilesWindow.setShowTitleButtonsTimeout(4000);
                    }
                    if (osdPluginWindow != null) {
                        osdPluginWindow.setShowTitleButtonsTimeout(4000);
                    }
                    MouseState.x = event.getX();
                    MouseState.y = event.getY();
                }
            }

            public void mouseDragged(MouseEvent event) {
                if ((event.getModifiers() & MouseEvent.BUTTON1_MASK) != 0) {
                    synchronized (OSDScreen.this) {
                        MouseState.draggedX = event.getX();
                        MouseState.draggedY = event.getY();
                    }
                }
            }
        };
        addMouseMotionListener(mouseMotionListener);

        // The same bindings are added to the full-screen root pane when a FullScreenRenderer is
        // built.
        registerKeyboardActions(this);

        timer = new java.util.Timer();
        // Repaint checks start immediately and repeat every 20 ms for the life of the panel.
        timer.schedule(timerTask, 0, 20);

        setFocusable(true);

        initOSDComponents();

        // {0, 0} is the "use the stream's own aspect" state that getCorrectedAspectRect checks
        // for.
        selectedAspectRatio[0] = 0;
        selectedAspectRatio[1] = 0;

        // The deactivator thread runs from construction. setGraph and stopGraphAndSource only
        // switch its flag.
        screenSaverDeactivator = new ScreenSaverDeactivator();
        screenSaverDeactivator.start();
    }

    /**
     * Initialization of the constants.
     */
    private void initConstants() {
        // Example for mode 1 (coefficient 1.1): both heights become 0.0625 × 1.1 = 0.06875.
        TITLE_HEIGHT = BASE_TITLE_HEIGHT * GUI_SCALE_COEFFS[GUI_SCALE_MODE];
        ITEM_HEIGHT = BASE_ITEM_HEIGHT * GUI_SCALE_COEFFS[GUI_SCALE_MODE];

        SPLASH_LEFT_POS = 0.3;
        SPLASH_TOP_POS = 0.2;
        SPLASH_WIDTH = 0.4;
        SPLASH_HEIGHT = 0.6;

        CONTROLS_WINDOW_WIDTH = 1;
        // Mode 1 gives a height of 0.055, so the top is 0.945.
        CONTROLS_WINDOW_HEIGHT = 0.05 * GUI_SCALE_COEFFS[GUI_SCALE_MODE];
        CONTROLS_WINDOW_LEFT_POS = 0;
        CONTROLS_WINDOW_TOP_POS = 1 - CONTROLS_WINDOW_HEIGHT;

        // Mode 1 gives left (55 − 0.5) / 100 = 0.545, top 0.79 − 0.015 = 0.775, and width 36 / 100
        // = 0.36. Larger modes move the controls left and widen them.
        CONTROLS_WINDOW_LEFT_POS_ON_INFO_BAR = (55.0 - (double) GUI_SCALE_MODE / 2) / 100;
        CONTROLS_WINDOW_TOP_POS_ON_INFO_BAR = 0.79 - (CONTROLS_WINDOW_HEIGHT - 0.04);
        CONTROLS_WINDOW_WIDTH_ON_INFO_BAR = (35.0 + GUI_SCALE_MODE) / 100;

        CHANNELS_WINDOW_LEFT_POS = 0;
        CHANNELS_WINDOW_TOP_POS = 0;
        // Mode 1 gives 0.31, and each higher mode widens the list by 0.01.
        CHANNELS_WINDOW_WIDTH = (30.0 + 1.0 * GUI_SCALE_MODE) / 100;

        // Counts the list rows that fit once a quarter of the screen height is kept free below the
        // title and the rows. In mode 1 (coeff 1.1) both heights are 0.06875, so fittingRows = 0.68125 /
        // 0.06875 = 9.909, which gives 9 rows.
        double fittingRows = (1 - TITLE_HEIGHT - 0.25) / ITEM_HEIGHT;
        // True when fittingRows lands on or just above a whole number. One row is then dropped so the
        // list never reaches the reserved quarter. In mode 0, 0.6875 / 0.0625 is exactly 11, so 10
        // rows are used.
        boolean tooClose = Math.abs(fittingRows - (int) fittingRows) < 0.01;

        // Mode 1: 9 rows give 0.06875 + 9 × 0.06875 = 0.6875. The big height counts the rows
        // fitting below the title, (1 − 0.06875) / 0.06875 = 13.5, so 13, then drops one: 13 ×
        // 0.06875 = 0.89375.
        CHANNELS_WINDOW_HEIGHT = TITLE_HEIGHT + ITEM_HEIGHT * ((int) fittingRows) - (tooClose ? ITEM_HEIGHT : 0);
        CHANNELS_WINDOW_BIG_HEIGHT = TITLE_HEIGHT + ITEM_HEIGHT * ((int) ((1 - TITLE_HEIGHT) / ITEM_HEIGHT)) - ITEM_HEIGHT;

        FILES_WINDOW_LEFT_POS = 0;
        FILES_WINDOW_TOP_POS = 0;
        FILES_WINDOW_WIDTH = 0.35;

        // The files and plugin lists reuse fittingRows and tooClose, so all three source lists have the
        // same height in each info-bar state.
        FILES_WINDOW_HEIGHT = TITLE_HEIGHT + ITEM_HEIGHT * ((int) fittingRows) - (tooClose ? ITEM_HEIGHT : 0);
        FILES_WINDOW_BIG_HEIGHT = TITLE_HEIGHT + ITEM_HEIGHT * ((int) ((1 - TITLE_HEIGHT) / ITEM_HEIGHT)) - ITEM_HEIGHT;

        PLUGIN_WINDOW_LEFT_POS = 0;
        PLUGIN_WINDOW_TOP_POS = 0;
        PLUGIN_WINDOW_WIDTH = (30.0 + 1.0 * GUI_SCALE_MODE) / 100;

        PLUGIN_WINDOW_HEIGHT = TITLE_HEIGHT + ITEM_HEIGHT * ((int) fittingRows) - (tooClose ? ITEM_HEIGHT : 0);
        PLUGIN_WINDOW_BIG_HEIGHT = TITLE_HEIGHT + ITEM_HEIGHT * ((int) ((1 - TITLE_HEIGHT) / ITEM_HEIGHT)) - ITEM_HEIGHT;

        // Mode 1: width 0.40, centred at left 0.30, top 2 × 0.06875 + 0.5 × 0.06875 = 0.171875. In
        // mode 3 the term (2 − 3) / 2 is −0.5, which raises the window by half a row.
        OPTIONS_WINDOW_WIDTH = (38.0 + 2.0 * GUI_SCALE_MODE) / 100;
        OPTIONS_WINDOW_LEFT_POS = (1.0 - OPTIONS_WINDOW_WIDTH) / 2;
        OPTIONS_WINDOW_TOP_POS = ITEM_HEIGHT * 2 + (2.0 - GUI_SCALE_MODE) / 2 * ITEM_HEIGHT;
        OPTIONS_WINDOW_HEIGHT = TITLE_HEIGHT + ITEM_HEIGHT * 5;

        // The same width and centring as the options window. The top is one row higher, because
        // the window is taller by its description block.
        EPG_INFO_WINDOW_WIDTH = (38.0 + 2.0 * GUI_SCALE_MODE) / 100;
        EPG_INFO_WINDOW_LEFT_POS = (1.0 - EPG_INFO_WINDOW_WIDTH) / 2;
        EPG_INFO_WINDOW_TOP_POS = ITEM_HEIGHT + (2.0 - GUI_SCALE_MODE) / 2 * ITEM_HEIGHT;
        EPG_INFO_WINDOW_HEIGHT = TITLE_HEIGHT + ITEM_HEIGHT * 4 + OSDEPGInfoWindow.DESCRIPTION_HEIGHT;

        // The bandwidth and source windows start three rows down.
        BANDWIDTH_WINDOW_LEFT_POS = 0.3;
        BANDWIDTH_WINDOW_TOP_POS = ITEM_HEIGHT * 3;
        BANDWIDTH_WINDOW_WIDTH = 0.4;

        // Mode 1: width 0.37, centred at left 0.315.
        SEEK_POS_WINDOW_WIDTH = (35.0 + 2.0 * GUI_SCALE_MODE) / 100;
        SEEK_POS_WINDOW_LEFT_POS = (1.0 - SEEK_POS_WINDOW_WIDTH) / 2;
        SEEK_POS_WINDOW_TOP_POS = ITEM_HEIGHT * 3;

        SOURCE_WINDOW_LEFT_POS = 0.31;
        SOURCE_WINDOW_TOP_POS = ITEM_HEIGHT * 3;
        SOURCE_WINDOW_WIDTH = 0.38;

        NOTIFICATION_WINDOW_LEFT_POS = 0.7;
        NOTIFICATION_WINDOW_TOP_POS = 0;
        NOTIFICATION_WINDOW_WIDTH = 0.3;
        // Exactly one title row and one message row, matching the single item that
        // showNotification sets.
        NOTIFICATION_WINDOW_HEIGHT = TITLE_HEIGHT + ITEM_HEIGHT;

        MEDIA_INFO_WINDOW_LEFT_POS = 0.7;
        MEDIA_INFO_WINDOW_TOP_POS = 0;
        MEDIA_INFO_WINDOW_WIDTH = 0.3;
        // These heights are three and five rows of BASE_ITEM_HEIGHT and do not scale. The window
        // holds a title and four items, and preparePeriodicData switches to the taller size only
        // while playing with a known frame size.
        MEDIA_INFO_WINDOW_HEIGHT = 0.1875;
        MEDIA_INFO_WINDOW_BIG_HEIGHT = 0.3125;

        // A centred band 0.95 wide, with 0.025 margins on both sides.
        SUBTITLES_LEFT_POS = 0.025;
        SUBTITLES_WIDTH = 0.95;
        SUBTITLES_LINE_HEIGHT = ITEM_HEIGHT;
    }

    /**
     * Initialization of the keyboard actions.
     *
     * @param jcomponent JComponent to attach the KeyboardAction
     */
    private void registerKeyboardActions(javax.swing.JComponent jcomponent) {
        // Called for the panel and for the full-screen root pane. Every binding is WHEN_FOCUSED
        // except Ctrl+Enter, which uses WHEN_IN_FOCUSED_WINDOW so full screen can be toggled from
        // anywhere in the window.
        jcomponent.registerKeyboardAction(new ActionListener() {
            public void actionPerformed(ActionEvent event) { // mute on/off
                synchronized (OSDScreen.this) {
                    mute = !mute;
                    // The mute indicator gets timeout 0 when muting and 3000 when unmuting.
                    if (mute) {
                        osdVolume.setMute(mute, 0);
                    } else {
                        osdVolume.setMute(mute, 3000);
                    }
                    setVolume();
                }
            }
        }, javax.swing.KeyStroke.getKeyStroke(KeyEvent.VK_M, 0), WHEN_FOCUSED);
        jcomponent.registerKeyboardAction(new ActionListener() {
            public void actionPerformed(ActionEvent event) { // volume down
                synchronized (OSDScreen.this) {
                    // Steps of 0.025 give 40 steps from 1 to 0. The clamp absorbs floating-point
                    // drift past either end.
                    volume -= 0.025;
                    if (volume < 0) {
                        volume = 0;
                    }
                    osdVolume.setVolume(volume, 3000);
                    // Any volume change clears mute, so pressing minus or plus on a muted player
                    // makes it audible again.
                    mute = false;
                    setVolume();
                }
            }
        }, javax.swing.KeyStroke.getKeyStroke(KeyEvent.VK_MINUS, 0), WHEN_FOCUSED);
        jcomponent.registerKeyboardAction(new ActionListener() {
            public void actionPerformed(ActionEvent event) { // volume up
                synchronized (OSDScreen.this) {
                    volume += 0.025;
                    if (volume > 1) {
                        volume = 1;
                    }
                    osdVolume.setVolume(volume, 3000);
                    mute = false;
                    setVolume();
                }
            }
        }, javax.swing.KeyStroke.getKeyStroke(KeyEvent.VK_EQUALS, 0), WHEN_FOCUSED);
        jcomponent.registerKeyboardAction(new ActionListener() {
            public void actionPerformed(ActionEvent event) { // show/hide info bar
                cycleShowHideInfo();
            }
        }, javax.swing.KeyStroke.getKeyStroke(KeyEvent.VK_I, 0), WHEN_FOCUSED);        
        jcomponent.registerKeyboardAction(new ActionListener() {
            public void actionPerformed(ActionEvent event) { // screenshot
                // Only the full-screen loop reads needScreenshot, so the flag is not set in
                // windowed mode.
                if (!isFullScreen()) return;
                needScreenshot = true;
            }
        }, javax.swing.KeyStroke.getKeyStroke("ctrl S"), WHEN_FOCUSED);
        jcomponent.registerKeyboardAction(new ActionListener() {
            public void actionPerformed(ActionEvent event) { // leave fullscreen
                if (!isFullScreen()) return;
                leaveFullScreen();
            }
        }, javax.swing.KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), WHEN_FOCUSED);
        jcomponent.registerKeyboardAction(new ActionListener() {
            public void actionPerformed(ActionEvent event) { // fullscreen on/off
                if (isFullScreen()) {
                    leaveFullScreen();
                } else {
                    // The display index comes from Display. goFullScreen falls back to the default
                    // screen when that index does not exist.
                    goFullScreen(display.getFullscreenDisplayNum());
                }
            }
        }, javax.swing.KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, KeyEvent.CTRL_DOWN_MASK), WHEN_IN_FOCUSED_WINDOW);
        jcomponent.registerKeyboardAction(new ActionListener() {
            public void actionPerformed(ActionEvent event) { // show/hide channel list (context menu)
                showHideMediaList();
            }
        }, javax.swing.KeyStroke.getKeyStroke(KeyEvent.VK_C, 0), WHEN_FOCUSED);
        jcomponent.registerKeyboardAction(new ActionListener() {
            public void actionPerformed(ActionEvent event) { // cycle additional page (scheduler if iptv or plugin info if plugin)
                cycleAdditionalSelected();
            }
        }, javax.swing.KeyStroke.getKeyStroke(KeyEvent.VK_E, 0), WHEN_FOCUSED);
        jcomponent.registerKeyboardAction(new ActionListener() {
            public void actionPerformed(ActionEvent event) { // media info window
                synchronized (OSDScreen.this) {
                    osdMediaInfo.cycleShowHideWindow(-1);
                }
            }
        }, javax.swing.KeyStroke.getKeyStroke(KeyEvent.VK_O, 0), WHEN_FOCUSED);
        jcomponent.registerKeyboardAction(new ActionListener() {
            public void actionPerformed(ActionEvent event) { // show options window
                showVideoOptions();
            }
        }, javax.swing.KeyStroke.getKeyStroke(KeyEvent.VK_P, 0), WHEN_FOCUSED);
        jcomponent.registerKeyboardAction(new ActionListener() {
            public void actionPerformed(ActionEvent event) { // backspace (close OSD menu)
                closeOSD();
            }
        }, javax.swing.KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0), WHEN_FOCUSED);
        jcomponent.registerKeyboardAction(new ActionListener() {
            public void actionPerformed(ActionEvent event) { // pause
                pause();
            }
        }, javax.swing.KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0), WHEN_FOCUSED);
        jcomponent.registerKeyboardAction(new ActionListener() {  // page up
            // Key handling follows a fixed precedence. An open EPG info window is closed and
            // nothing else happens. Then the first visible dialog, in the order options,
            // bandwidth, seek, source, takes the key. Only then does the current source's list
            // react: it opens when hidden or moves a page. In files or plugin mode with the list
            // hidden, the key seeks forward 20 % of the duration instead.
            public void actionPerformed(ActionEvent event) {
                synchronized (OSDScreen.this) {
                    if (closeEPGInfoWindowAndShowChannelsWindow()) {
                        return;
                    }
                    if (osdOptionsWindow != null && osdOptionsWindow.isNeedToShow()) {
                        osdOptionsWindow.selectItemOnPreviousPage();
                        return;
                    } else if (osdBandwidthWindow != null && osdBandwidthWindow.isNeedToShow()) {
                        osdBandwidthWindow.selectItemOnPreviousPage();
                        return;
                    } else if (osdSeekPosWindow != null && osdSeekPosWindow.isNeedToShow()) {
                        osdSeekPosWindow.selectItemOnPreviousPage();
                        return;
                    } else if (osdSourceModeWindow != null && osdSourceModeWindow.isNeedToShow()) {
                        osdSourceModeWindow.selectItemOnPreviousPage();
                        return;
                    }

                    // Live channels cannot be seeked, so in IPTV mode this key opens the list
                    // instead.
                    if (sourceMode == IPTV_MODE) {
                        if (!osdChannelsWindow.isNeedToShow()) {
                            osdChannelsWindow.setShowWindow(0);
                        } else {
                            osdChannelsWindow.selectItemOnPreviousPage();
                        }
                    } else if (sourceMode == FILES_MODE) {
                        if (!osdFilesWindow.isNeedToShow()) {
                            if (playing) {
                                // When the info bar is hidden the stand-alone controls appear for
                                // 4000 ms, so the seek is visible.
                                if (!osdInfoBar.isNeedToShow() && osdControlsWindow != null) {
                                    osdControlsWindow.setShowWindow(4000);
                                }
                                // Relative seek of 20 % of the duration. For a 3 600 000 ms file
                                // that is 720 000 ms forward, clamped by seekFile.
                                seekFile(20, false);
                            } else {
                                osdFilesWindow.setShowWindow(0);
                            }
                        } else {
                            osdFilesWindow.selectItemOnPreviousPage();
                        }
                    } else if (sourceMode == PLUGIN_MODE) {
                        if (!osdPluginWindow.isNeedToShow()) {
                            if (playing) {
                                if (!osdInfoBar.isNeedToShow() && osdControlsWindow != null) {
                                    osdControlsWindow.setShowWindow(4000);
                                }
                                seekFile(20, false);
                            } else {
                                osdPluginWindow.setShowWindow(0);
                            }
                        } else {
                            osdPluginWindow.selectItemOnPreviousPage();
                        }
                    }
                }
            }
        }, javax.swing.KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, 0), WHEN_FOCUSED);
        jcomponent.registerKeyboardAction(new ActionListener() {
            public void actionPerformed(ActionEvent event) { // page down
                synchronized (OSDScreen.this) {
                    if (closeEPGInfoWindowAndShowChannelsWindow()) {
                        return;
                    }
                    if (osdOptionsWindow != null && osdOptionsWindow.isNeedToShow()) {
                        osdOptionsWindow.selectItemOnNextPage();
                        return;
                    } else if (osdBandwidthWindow != null && osdBandwidthWindow.isNeedToShow()) {
                        osdBandwidthWindow.selectItemOnNextPage();
                        return;
                    } else if (osdSeekPosWindow != null && osdSeekPosWindow.isNeedToShow()) {
                        osdSeekPosWindow.selectItemOnNextPage();
                        return;
                    } else if (osdSourceModeWindow != null && osdSourceModeWindow.isNeedToShow()) {
                        osdSourceModeWindow.selectItemOnNextPage();
                        return;
                    }

                    if (sourceMode == IPTV_MODE) {
                        if (!osdChannelsWindow.isNeedToShow()) {
                            osdChannelsWindow.setShowWindow(0);
                        } else {
                            osdChannelsWindow.selectItemOnNextPage();
                        }
                    } else if (sourceMode == FILES_MODE) {
                        if (!osdFilesWindow.isNeedToShow()) {
                            if (playing) {
                                if (!osdInfoBar.isNeedToShow() && osdControlsWindow != null) {
                                    osdControlsWindow.setShowWindow(4000);
                                }
                                // Page Down seeks back 20 %, mirroring Page Up.
                                seekFile(-20, false);
                            } else {
                                osdFilesWindow.setShowWindow(0);
                            }
                        } else {
                            osdFilesWindow.selectItemOnNextPage();
                        }
                    } else if (sourceMode == PLUGIN_MODE) {
                        if (!osdPluginWindow.isNeedToShow()) {
                            if (playing) {
                                if (!osdInfoBar.isNeedToShow() && osdControlsWindow != null) {
                                    osdControlsWindow.setShowWindow(4000);
                                }
                                seekFile(-20, false);
                            } else {
                                osdPluginWindow.setShowWindow(0);
                            }
                        } else {
                            osdPluginWindow.selectItemOnNextPage();
                        }
                    }
                }
            }
        }, javax.swing.KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, 0), WHEN_FOCUSED);
        jcomponent.registerKeyboardAction(new ActionListener() {
            // Arrow Down follows the Page Down precedence, but moves one item, and while playing
            // with the list hidden it seeks back 5 %.
            public void actionPerformed(ActionEvent event) {  // arrow down (small steps)
                synchronized (OSDScreen.this) {
                    if (closeEPGInfoWindowAndShowChannelsWindow()) {
                        return;
                    }
                    if (osdOptionsWindow != null && osdOptionsWindow.isNeedToShow()) {
                        osdOptionsWindow.selectNextItem();
                        return;
                    } else if (osdBandwidthWindow != null && osdBandwidthWindow.isNeedToShow()) {
                        osdBandwidthWindow.selectNextItem();
                        return;
                    } else if (osdSeekPosWindow != null && osdSeekPosWindow.isNeedToShow()) {
                        osdSeekPosWindow.selectNextItem();
                        return;
                    } else if (osdSourceModeWindow != null && osdSourceModeWindow.isNeedToShow()) {
                        osdSourceModeWindow.selectNextItem();
                        return;
                    }

                    if (sourceMode == IPTV_MODE) {
                        if (!osdChannelsWindow.isNeedToShow()) {
                            osdChannelsWindow.setShowWindow(0);
                        } else {
                            osdChannelsWindow.selectNextItem();
                        }
                    } else if (sourceMode == FILES_MODE) {
                        if (!osdFilesWindow.isNeedToShow()) {
                            if (playing) {
                                if (!osdInfoBar.isNeedToShow() && osdControlsWindow != null) {
                                    osdControlsWindow.setShowWindow(4000);
                                }
                                seekFile(-5, false);
                            } else {
                                osdFilesWindow.setShowWindow(0);
                            }
                        } else {
                            osdFilesWindow.selectNextItem();
                        }
                    } else if (sourceMode == PLUGIN_MODE) {
                        if (!osdPluginWindow.isNeedToShow()) {
                            if (playing) {
                                if (!osdInfoBar.isNeedToShow() && osdControlsWindow != null) {
                                    osdControlsWindow.setShowWindow(4000);
                                }
                                seekFile(-5, false);
                            } else {
                                osdPluginWindow.setShowWindow(0);
                            }
                        } else {
                            osdPluginWindow.selectNextItem();
                        }
                    }
                }
            }
        }, javax.swing.KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), WHEN_FOCUSED);
        jcomponent.registerKeyboardAction(new ActionListener() {
            // Arrow Up moves one item back, and while playing with the list hidden it seeks
            // forward 5 %.
            public void actionPerformed(ActionEvent event) {  // arrow up (small steps)
                synchronized (OSDScreen.this) {
                    if (closeEPGInfoWindowAndShowChannelsWindow()) {
                        return;
                    }
                    if (osdOptionsWindow != null && osdOptionsWindow.isNeedToShow()) {
                        osdOptionsWindow.selectPreviousItem();
                        return;
                    } else if (osdBandwidthWindow != null && osdBandwidthWindow.isNeedToShow()) {
                        osdBandwidthWindow.selectPreviousItem();
                        return;
                    } else if (osdSeekPosWindow != null && osdSeekPosWindow.isNeedToShow()) {
                        osdSeekPosWindow.selectPreviousItem();
                        return;
                    } else if (osdSourceModeWindow != null && osdSourceModeWindow.isNeedToShow()) {
                        osdSourceModeWindow.selectPreviousItem();
                        return;
                    }

                    if (sourceMode == IPTV_MODE) {
                        if (!osdChannelsWindow.isNeedToShow()) {
                            osdChannelsWindow.setShowWindow(0);
                        } else {
                            osdChannelsWindow.selectPreviousItem();
                        }
                    } else if (sourceMode == FILES_MODE) {
                        if (!osdFilesWindow.isNeedToShow()) {
                            if (playing) {
                                if (!osdInfoBar.isNeedToShow() && osdControlsWindow != null) {
                                    osdControlsWindow.setShowWindow(4000);
                                }
                                seekFile(5, false);
                            } else {
                                osdFilesWindow.setShowWindow(0);
                            }
                        } else {
                            osdFilesWindow.selectPreviousItem();
                        }
                    } else if (sourceMode == PLUGIN_MODE) {
                        if (!osdPluginWindow.isNeedToShow()) {
                            if (playing) {
                                if (!osdInfoBar.isNeedToShow() && osdControlsWindow != null) {
                                    osdControlsWindow.setShowWindow(4000);
                                }
                                seekFile(5, false);
                            } else {
                                osdPluginWindow.setShowWindow(0);
                            }
                        } else {
                            osdPluginWindow.selectPreviousItem();
                        }
                    }
                }
            }
        }, javax.swing.KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), WHEN_FOCUSED);
        jcomponent.registerKeyboardAction(new ActionListener() {
            public void actionPerformed(ActionEvent event) { // arrow right
                rightSelected();
            }
        }, javax.swing.KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0), WHEN_FOCUSED);
        jcomponent.registerKeyboardAction(new ActionListener() {
            public void actionPerformed(ActionEvent event) { // arrow left
                leftSelected();
            }
        }, javax.swing.KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0), WHEN_FOCUSED);
        jcomponent.registerKeyboardAction(new ActionListener() {
            public void actionPerformed(ActionEvent event) { // Enter key
                itemSelected();
            }
        }, javax.swing.KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), WHEN_FOCUSED);
        jcomponent.registerKeyboardAction(new ActionListener() {
            public void actionPerformed(ActionEvent event) {  // open bracket [
                openBracketSelected();
            }
        }, javax.swing.KeyStroke.getKeyStroke(KeyEvent.VK_OPEN_BRACKET, 0), WHEN_FOCUSED);
        jcomponent.registerKeyboardAction(new ActionListener() {
            public void actionPerformed(ActionEvent event) { // close bracket ]
                closeBracketSelected();
            }
        }, javax.swing.KeyStroke.getKeyStroke(KeyEvent.VK_CLOSE_BRACKET, 0), WHEN_FOCUSED);
        jcomponent.registerKeyboardAction(new ActionListener() {
            public void actionPerformed(ActionEvent event) { // X key (STOP!!)
                // Stops playback with status 0 and hides the info bar afterwards.
                stopGraphAndSource(0, true);
            }
        }, javax.swing.KeyStroke.getKeyStroke(KeyEvent.VK_X, 0), WHEN_FOCUSED);
        jcomponent.registerKeyboardAction(new ActionListener() {
            public void actionPerformed(ActionEvent event) { // select next subtitles
                // The option numbers 4, 3, 2 and 1 are row indices in the options window as built
                // by createOSDOptionsWindow: subtitles, audio, zoom, aspect.
                setNextOptionsWindowOption(4, NOTIFICATION_ICON_SUBTITLES);
            }
        }, javax.swing.KeyStroke.getKeyStroke(KeyEvent.VK_T, 0), WHEN_FOCUSED);
        jcomponent.registerKeyboardAction(new ActionListener() {
            public void actionPerformed(ActionEvent event) { // select next audio track
                setNextOptionsWindowOption(3, NOTIFICATION_ICON_AUDIOTRACK);
            }
        }, javax.swing.KeyStroke.getKeyStroke(KeyEvent.VK_A, 0), WHEN_FOCUSED);
        jcomponent.registerKeyboardAction(new ActionListener() {
            public void actionPerformed(ActionEvent event) { // select next zoom
                setNextOptionsWindowOption(2, NOTIFICATION_ICON_ZOOM);
            }
        }, javax.swing.KeyStroke.getKeyStroke(KeyEvent.VK_Z, 0), WHEN_FOCUSED);
        jcomponent.registerKeyboardAction(new ActionListener() {
            public void actionPerformed(ActionEvent event) { // select next aspect ratio
                setNextOptionsWindowOption(1, NOTIFICATION_ICON_ASPECTRATIO);
            }
        }, javax.swing.KeyStroke.getKeyStroke(KeyEvent.VK_W, 0), WHEN_FOCUSED);
        jcomponent.registerKeyboardAction(new ActionListener() {
            public void actionPerformed(ActionEvent event) {  // download playlists (update)
                downloadPlaylists();
            }
        }, javax.swing.KeyStroke.getKeyStroke(KeyEvent.VK_U, 0), WHEN_FOCUSED);        
        jcomponent.registerKeyboardAction(new ActionListener() {
            public void actionPerformed(ActionEvent event) { // select next source mode (IPTV->FILES->IPTV)
                cycleSourceMode();
            }
        }, javax.swing.KeyStroke.getKeyStroke(KeyEvent.VK_S, 0), WHEN_FOCUSED);
    }

    /**
     * The most important function: it renders all OSD components to the VolatileImage.
     * This function along with the "setGraph" function that attach the graph to the media player
     * (Display class) are the two most important functions in the OSDScreen class
     *
     * @return Graphics2D class instance that could be drawn with hardware acceleration
     * @throws Exception on error
     */
    public synchronized Graphics2D renderScreen() throws Exception {
        // The image may still be null after this, for example before the panel is displayable. The
        // method then returns null.
        if (viScreen == null) {
            initScreen();
        }
        // The image is validated against the surface it will be copied to. On IMAGE_INCOMPATIBLE
        // it is rebuilt. Restored contents need no special handling, because every pass repaints
        // the whole image.
        if (viScreen != null) {
            int validate = 0;
            if (isFullScreen() && gd != null) {
                validate = viScreen.validate(gd.getDefaultConfiguration());
            } else if (!isFullScreen()) {
                validate = viScreen.validate(getGraphicsConfiguration());
            }

            if (validate == VolatileImage.IMAGE_INCOMPATIBLE) {
                initScreen();
            }
            // The result shows up in the media info window as "hw accelerated".
            accelerated = viScreen.getCapabilities().isAccelerated();

            // The caller owns this Graphics2D and must dispose it; the renderer loop and
            // paintComponent both do.
            Graphics2D g = viScreen.createGraphics();
            if (renderPriorityQuality) {
                g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
                g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
            } else {
                g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
                g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_SPEED);
            }

            if (playing) { // draw frame
                try {
                    // wait releases the panel's monitor so the synchronized newFrame can call
                    // notify. The loop wakes on the next frame or after 100 ms. Windowed mode
                    // never waits here, because repaint requests drive it instead.
                    if (isFullScreen() && !paused) {
                        wait(100);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (graph != null && biFrame != null) {
                    g.setColor(Color.black);
                    g.fillRect(0, 0, viScreen.getWidth(), viScreen.getHeight());

                    mediaWidth = biFrame.getWidth();
                    mediaHeight = biFrame.getHeight();
                    // The graph's aspect ratio is read on every frame, so the display follows
                    // changes inside the stream. The frame rate text looks like " (video 25.000)".
                    int[] aspect = graph.getAspectRatio();
                    mediaAspectStr = "" + aspect[0] + ":" + aspect[1];
                    mediaFrameRateStr = String.format(" (video %.3f)", graph.getFrameRate());
                    int dstRect[] = getCorrectedAspectRect(viScreen.getWidth(), viScreen.getHeight(), biFrame.getWidth(), biFrame.getHeight(), aspect);
                    int xZoomStep = 0;
                    int yZoomStep = 0;

                    boolean needZoom = false;
                    // In default zoom mode only frames shorter than 650 pixels are zoomed, and
                    // only when the fitWidth setting is off. Normal and fit-width never zoom here,
                    // while zoom mode always does.
                    if (selectedZoomMode == ZOOM_MODE_DEFAULT) {
                        if (!props.fitWidth && biFrame.getHeight() < 650) {
                            needZoom = true;
                        }
                    } else if (selectedZoomMode == ZOOM_MODE_NORMAL) {
                        needZoom = false;
                    } else if (selectedZoomMode == ZOOM_MODE_ZOOM) {
                        needZoom = true;
                    } else if (selectedZoomMode == ZOOM_MODE_FIT_WIDTH) {
                        needZoom = false;
                    }
                    if (needZoom) {
                        int dstWidth = dstRect[2] - dstRect[0];
                        int dstHeight = dstRect[3] - dstRect[1];

                        // The rectangle grows by half the extra size on each side. With a
                        // 1920-pixel-wide target and zoomSDMedia 1.1, the step is (2112 − 1920) /
                        // 2 = 96, so the frame spans −96 to 2016 and the edges are cut off by the
                        // image bounds.
                        xZoomStep = (int) ((dstWidth * props.zoomSDMedia - dstWidth) / 2);
                        yZoomStep = (int) ((dstHeight * props.zoomSDMedia - dstHeight) / 2);
                    }
                    g.drawImage(biFrame, dstRect[0] - xZoomStep, dstRect[1] - yZoomStep, dstRect[2] + xZoomStep, dstRect[3] + yZoomStep, 0, 0, biFrame.getWidth(), biFrame.getHeight(), null);
                } else {
                    g.setColor(Color.black);
                    g.fillRect(0, 0, viScreen.getWidth(), viScreen.getHeight());
                }
            } else {
                // With nothing playing, the media info fields are cleared, so preparePeriodicData
                // shows blanks and the small window size.
                mediaWidth = 0;
                mediaHeight = 0;
                mediaAspectStr = null;
                mediaFrameRateStr = null;
                g.setColor(Color.black);
                g.drawImage(biBackground, 0, 0, viScreen.getWidth(), viScreen.getHeight(), 0, 0, biBackground.getWidth(), biBackground.getHeight(), null);
            }

            // subtitles
            long now = System.currentTimeMillis();
            // Subtitles stay visible for 4000 ms after the last setSubtitlesText, then disappear
            // until new text arrives.
            if (playing && (now - lastSubtitlesText) < 4000 && osdSubtitlesText != null) {
                osdSubtitlesText.drawText(viScreen);
            }

            // draw OSD
            if (osdSplash != null) {
                osdSplash.drawSplash(viScreen);
                // When the splash ends it is dropped for good, and the channel list opens if
                // nothing is playing yet.
                if (osdSplash.isFinished()) {
                    needCreateSplash = false;
                    osdSplash = null;
                    showChannelsWindowIfStopped();
                }
            }

            // The info bar is drawn first, so the windows drawn after it cover it. While the bar
            // is shown, the lists take their shorter heights and the controls sit inside the bar
            // without their own background, fading along with it.
            osdInfoBar.drawInfoBar(viScreen);
            if (osdInfoBar.isNeedToShow()) {
                osdChannelsWindow.setBounds(CHANNELS_WINDOW_LEFT_POS, CHANNELS_WINDOW_TOP_POS, CHANNELS_WINDOW_WIDTH, CHANNELS_WINDOW_HEIGHT);
                osdFilesWindow.setBounds(FILES_WINDOW_LEFT_POS, FILES_WINDOW_TOP_POS, FILES_WINDOW_WIDTH, FILES_WINDOW_HEIGHT);
                if (osdPluginWindow != null) {
                    osdPluginWindow.setBounds(PLUGIN_WINDOW_LEFT_POS, PLUGIN_WINDOW_TOP_POS, PLUGIN_WINDOW_WIDTH, PLUGIN_WINDOW_HEIGHT);
                }

                // Horizontal values are multiplied by width/height. On 1920×1080 the left 0.545
                // becomes about 0.969 and the width 0.36 becomes 0.64.
                osdControlsWindow.setBounds(CONTROLS_WINDOW_LEFT_POS_ON_INFO_BAR * viScreen.getWidth() / viScreen.getHeight(), CONTROLS_WINDOW_TOP_POS_ON_INFO_BAR, CONTROLS_WINDOW_WIDTH_ON_INFO_BAR * viScreen.getWidth() / viScreen.getHeight(), CONTROLS_WINDOW_HEIGHT);
                osdControlsWindow.setFillBackground(false);
                if (osdInfoBar.getAlpha() != 1) {
                    osdControlsWindow.setAppearingEnabled(false);
                    osdControlsWindow.setAlpha(osdInfoBar.getAlpha());
                }
                osdControlsWindow.drawWindow(viScreen, null);
                // The fade is switched back on after drawing, so the stand-alone controls keep
                // their appearing effect.
                osdControlsWindow.setAppearingEnabled(true);
            } else {
                osdChannelsWindow.setBounds(CHANNELS_WINDOW_LEFT_POS, CHANNELS_WINDOW_TOP_POS, CHANNELS_WINDOW_WIDTH, CHANNELS_WINDOW_BIG_HEIGHT);
                osdFilesWindow.setBounds(FILES_WINDOW_LEFT_POS, FILES_WINDOW_TOP_POS, FILES_WINDOW_WIDTH, FILES_WINDOW_BIG_HEIGHT);
                if (osdPluginWindow != null) {
                    osdPluginWindow.setBounds(PLUGIN_WINDOW_LEFT_POS, PLUGIN_WINDOW_TOP_POS, PLUGIN_WINDOW_WIDTH, PLUGIN_WINDOW_BIG_HEIGHT);
                }

                osdControlsWindow.setBounds(CONTROLS_WINDOW_LEFT_POS * viScreen.getWidth() / viScreen.getHeight(), CONTROLS_WINDOW_TOP_POS, CONTROLS_WINDOW_WIDTH * viScreen.getWidth() / viScreen.getHeight(), CONTROLS_WINDOW_HEIGHT);
                osdControlsWindow.setFillBackground(true);
                osdControlsWindow.drawWindow(viScreen, osdInfoBar);
            }
            // Only the list of the current source mode is drawn. The others keep their state but
            // stay off screen.
            if (sourceMode == IPTV_MODE) {
                osdChannelsWindow.drawWindow(viScreen);
            } else if (sourceMode == FILES_MODE) {
                osdFilesWindow.drawWindow(viScreen);
            } else if (sourceMode == PLUGIN_MODE) {
                osdPluginWindow.drawWindow(viScreen);
            }

            // Drawing order sets stacking: the EPG info, options, bandwidth, seek and source
            // dialogs, then the volume indicator, then the notification on top.
            if (osdEPGInfoWindow != null && osdEPGInfoWindow.isNeedToShow()) {
                osdEPGInfoWindow.drawWindow(viScreen);
            }

            if (osdOptionsWindow != null) {
                osdOptionsWindow.drawWindow(viScreen);
            }
            if (osdBandwidthWindow != null) {
                osdBandwidthWindow.drawWindow(viScreen);
            }
            if (osdSeekPosWindow != null) {
                osdSeekPosWindow.drawWindow(viScreen);
            }
            if (osdSourceModeWindow != null && osdSourceModeWindow.isNeedToShow()) {
                osdSourceModeWindow.drawWindow(viScreen);
            }
            osdVolume.drawVolume(viScreen);

            osdNotification.drawWindow(viScreen);
            // The notification and media info windows share the top-right corner, so media info is
            // drawn only while no notification is showing.
            if (!osdNotification.isNeedToShow()) {
                osdMediaInfo.drawWindow(viScreen);
            }

            // some states processing
            preparePeriodicData();

            // mouse processing
            if (MouseState.wheelRotation != 0) {
                // Wheel input is applied here, on the render thread and inside the monitor, rather
                // than in the listener.
                setMouseVolumeChange();
            }
            MouseState.wheelRotation = 0;

            // A double left click toggles full screen. leftClicked is reset on every pass, so each
            // click count is acted on only once.
            if (MouseState.leftClicked == 2) {
                if (isFullScreen()) {
                    leaveFullScreen();
                } else {
                    goFullScreen(display.getFullscreenDisplayNum());
                }
            }
            MouseState.leftClicked = 0;

            return g;
        }
        return null;
    }

    /**
     * paintComponent override method is called by system if a standard double buffering is used.
     *
     * @param g the instance of Graphics
     */
    public void paintComponent(Graphics g) {
        // Windowed path: render into viScreen, then copy it onto the panel. The image covers the
        // whole panel, so the superclass painting is not needed. If rendering throws, the previous
        // image contents are drawn.
        try {
            Graphics gRender = renderScreen();
            if (gRender != null) {
                gRender.dispose();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        g.drawImage(viScreen, 0, 0, null);
    }

    /**
     * Periodical updates of the some values (FPS, media info, etc.) to the OSD window OSDMediaInfo
     */
    private void preparePeriodicData() {
        // FPS is averaged over about one second. allFPSTime sums the gaps between calls and
        // allFPSQnt counts the calls. Example: 50 calls spanning 1010 ms give 1000 × 50 / 1010 =
        // 49.505. The first call adds a gap of 0.
        long now = Calendar.getInstance().getTimeInMillis();

        // fps
        if (lastFPSTime == 0) {
            lastFPSTime = now;
        }
        if (fpsTime == 0) {
            fpsTime = now;
        }
        allFPSTime += now - fpsTime;
        allFPSQnt++;
        if (now - lastFPSTime > 1000) {
            if (iFPS == null) iFPS = new OSDListItem();
            iFPS.name = "fps: " + String.format("%.3f", (float)1000 * allFPSQnt / allFPSTime)
                    + (mediaFrameRateStr != null ? mediaFrameRateStr : "");
            iFPS.nameColor = ITEM_TEXT_COLOR;
            iFPS.nameAlignment = OSDText.LEFT_ALIGNMENT;

            if (iAccel == null) iAccel = new OSDListItem();
            iAccel.name = "hw accelerated: " + (accelerated ? "yes" : "no");
            iAccel.nameColor = ITEM_TEXT_COLOR;
            iAccel.nameAlignment = OSDText.LEFT_ALIGNMENT;

            if (iResolution == null) iResolution = new OSDListItem();
            // Resolution and aspect show a single space when nothing plays, so their rows remain
            // but are blank.
            iResolution.name = playing ? "resolution: " + mediaWidth + "x" + mediaHeight : " ";
            iResolution.nameColor = ITEM_TEXT_COLOR;
            iResolution.nameAlignment = OSDText.LEFT_ALIGNMENT;

            if (iAspect == null) iAspect = new OSDListItem();
            iAspect.name = playing ? "aspect ratio: " + mediaAspectStr : " ";
            iAspect.nameColor = ITEM_TEXT_COLOR;
            iAspect.nameAlignment = OSDText.LEFT_ALIGNMENT;

            if (iMediaInfo == null) iMediaInfo = new OSDItem[4];
            iMediaInfo[0] = iFPS;
            iMediaInfo[1] = iAccel;
            iMediaInfo[2] = iResolution;
            iMediaInfo[3] = iAspect;
            osdMediaInfo.setItems(iMediaInfo);
            // The short window fits the title and the first two rows, while the tall one shows all
            // four items once a frame size is known.
            if (!playing || mediaWidth == 0 || mediaHeight == 0) {
                osdMediaInfo.setBounds(MEDIA_INFO_WINDOW_LEFT_POS, MEDIA_INFO_WINDOW_TOP_POS, MEDIA_INFO_WINDOW_WIDTH, MEDIA_INFO_WINDOW_HEIGHT);
            } else {
                osdMediaInfo.setBounds(MEDIA_INFO_WINDOW_LEFT_POS, MEDIA_INFO_WINDOW_TOP_POS, MEDIA_INFO_WINDOW_WIDTH, MEDIA_INFO_WINDOW_BIG_HEIGHT);
            }

            // Counters restart for the next one-second window.
            allFPSTime = 0;
            allFPSQnt = 0;
            lastFPSTime = now;
        }
        fpsTime = now;
    }

    /**
     * Correct the rectangle's ratio according to the specified aspect ratio.
     *
     * @param dstWidth destination rectangle width
     * @param dstHeight destination rectangle height
     * @param srcWidth source rectangle width
     * @param srcHeight source rectangle height
     * @param aspect aspect ratio like {16, 9}
     *
     * @return corrected rectangle
     */
    private int[] getCorrectedAspectRect(int dstWidth, int dstHeight, int srcWidth, int srcHeight, int[] aspect) {
        // Returns {left, top, right, bottom}. An aspect chosen by the user replaces the source
        // width. Without a choice, streams (no filename) use the graph's aspect and files keep
        // their pixel width. The picture first fits the target width. If that makes it too tall,
        // it fits the height and is centred horizontally instead. Example: a 1920×1080 target with
        // a 720×576 frame at 4:3 gives a width of 768, zoom 2.5 and height 1440, which is too
        // tall, so zoom becomes 1.875 and the result is {240, 0, 1680, 1080}.
        int[] dstRect = new int[4];
        int finWidth;
        int finHeight;
        int xOffset = 0;
        int yOffset = 0;

        if (selectedAspectRatio[0] == 0) {
            if (filename == null) {
                srcWidth = (int) ((double) srcHeight * aspect[0] / aspect[1]);
            }
        } else {
            srcWidth = (int) ((double) srcHeight * selectedAspectRatio[0] / selectedAspectRatio[1]);
        }

        double zoom = (double) dstWidth / srcWidth;
        finHeight = (int) (srcHeight * zoom);
        // Fit-width mode, and default mode with the fitWidth setting on a frame under 650 pixels,
        // keep the width fit even when too tall. yOffset then goes negative, e.g. (1080 − 1440) /
        // 2 = −180, and the picture is cropped top and bottom.
        if (finHeight > dstHeight && selectedZoomMode != ZOOM_MODE_FIT_WIDTH &&
            !(selectedZoomMode == ZOOM_MODE_DEFAULT && props.fitWidth && srcHeight < 650)) {
            finHeight = dstHeight;
            zoom = (double) dstHeight / srcHeight;
            finWidth = (int) (srcWidth * zoom);
            xOffset = (dstWidth - finWidth) / 2;
        } else {
            finWidth = dstWidth;
            yOffset = (dstHeight - finHeight) / 2;
        }

        dstRect[0] = xOffset;
        dstRect[1] = yOffset;
        dstRect[2] = xOffset + finWidth;
        dstRect[3] = yOffset + finHeight;

        return dstRect;
    }

    /**
     * Inits screen to render OSDScreen with double buffer.
     *
     */
    public synchronized void initScreen() { // init screen here
        // Windowed mode sizes the image to the panel, and createVolatileImage may return null
        // before the panel is displayable. In full screen the device's display mode size is used,
        // or the toolkit's screen size when no device was picked.
        if (!isFullScreen()) {
            int displayWidth = getWidth();
            int displayHeight = getHeight();

            viScreen = createVolatileImage(displayWidth, displayHeight);
        } else if (gd == null) {
            viScreen = createVolatileImage((int) Toolkit.getDefaultToolkit().getScreenSize().getWidth(), (int) Toolkit.getDefaultToolkit().getScreenSize().getHeight());
        } else {
            viScreen = gd.getDefaultConfiguration().createCompatibleVolatileImage(gd.getDisplayMode().getWidth(), gd.getDisplayMode().getHeight());
        }

        if (viScreen != null) {
          // Priority 1 is the highest acceleration priority.
          viScreen.setAccelerationPriority(1); // though good for performance, it isn't necessary
        }
        // The pointer position is cleared to −1, the same "no position" value the listeners use.
        MouseState.x = -1;
        MouseState.y = -1;
    }

    /**
     * Init OSD components using standard Swing functions.
     *
     */
    private void initOSDComponents() {
        // Each component is created only when missing, so the method can run again without
        // replacing windows.
        if (needCreateSplash && osdSplash == null) {
            osdSplash = new OSDSplash(SPLASH_LEFT_POS, SPLASH_TOP_POS, SPLASH_WIDTH, SPLASH_HEIGHT, true);
            osdSplash.setTimeouts(700, 2000, 700);
        }
        if (osdInfoBar == null) {
            osdInfoBar = new OSDInfoBar(this);
        }
        if (osdControlsWindow == null) {
            osdControlsWindow = new OSDControlsWindow(this, 0, 0, 0, 0);
            // Square control items as tall as the window, with small equal margins.
            osdControlsWindow.setItemsBounds(CONTROLS_WINDOW_HEIGHT, CONTROLS_WINDOW_HEIGHT, new double[]{0.004, 0.004, 0.004, 0.004});
            osdControlsWindow.init();
            osdControlsWindow.setShowWindow(-1);
            osdControlsWindow.setAppearingEnabled(true);
        }
        if (osdVolume == null) {
            osdVolume = new OSDVolume(volume, mute);
        }
        if (osdChannelsWindow == null) {
            osdChannelsWindow = new OSDChannelsWindow(this, CHANNELS_WINDOW_LEFT_POS, CHANNELS_WINDOW_TOP_POS, CHANNELS_WINDOW_WIDTH, CHANNELS_WINDOW_HEIGHT);
            osdChannelsWindow.setShowWindow(-1);
            osdChannelsWindow.setShowVerticalScrollBar(true);
        }
        if (osdFilesWindow == null) {
            osdFilesWindow = new OSDFilesWindow(this, FILES_WINDOW_LEFT_POS, FILES_WINDOW_TOP_POS, FILES_WINDOW_WIDTH, FILES_WINDOW_HEIGHT);
            osdFilesWindow.setShowWindow(-1);
            osdFilesWindow.setShowVerticalScrollBar(true);
        }
        if (osdNotification == null) {
            osdNotification = new OSDWindow(this, NOTIFICATION_WINDOW_LEFT_POS, NOTIFICATION_WINDOW_TOP_POS, NOTIFICATION_WINDOW_WIDTH, NOTIFICATION_WINDOW_HEIGHT, WINDOW_BG_COLOR, null, null);
            osdNotification.setAppearingEnabled(true);
            osdNotification.setShowWindow(-1);
        }
        if (osdMediaInfo == null) {
            osdMediaInfo = new OSDWindow(this, MEDIA_INFO_WINDOW_LEFT_POS, MEDIA_INFO_WINDOW_TOP_POS, MEDIA_INFO_WINDOW_WIDTH, MEDIA_INFO_WINDOW_HEIGHT, WINDOW_BG_COLOR, null, null);
            // Media info uses the unscaled base title height, matching its fixed, unscaled window
            // heights.
            osdMediaInfo.setItemsBounds(-1, BASE_TITLE_HEIGHT, null);

            OSDListItem iTitle = new OSDListItem();
            iTitle.name = "Media info";
            iTitle.icon = biInfo;
            iTitle.nameColor = WINDOW_TITLE_COLOR;
            iTitle.bgColor = WINDOW_TITLE_BG_COLOR;
            iTitle.nameAlignment = OSDText.LEFT_ALIGNMENT;
            osdMediaInfo.setTitle(iTitle, BASE_TITLE_HEIGHT);

            osdMediaInfo.setShowWindow(-1);
        }
        // When the plugin factory returns null, no source window or plugin window is built, and
        // cycleSourceMode then simply toggles between IPTV and files.
        alPlugins = PluginFactory.getVideoPlugins();

        if (alPlugins != null && osdSourceModeWindow == null) {
            if (osdPluginWindow == null) {
                osdPluginWindow = new OSDPluginWindow(this, PLUGIN_WINDOW_LEFT_POS, PLUGIN_WINDOW_TOP_POS, PLUGIN_WINDOW_WIDTH, PLUGIN_WINDOW_HEIGHT);
                osdPluginWindow.setShowWindow(-1);
                osdPluginWindow.setShowVerticalScrollBar(true);
            }

            // Rows are the plugins plus the two built-in sources, capped at 7 − GUI_SCALE_MODE.
            // Six plugins in mode 1 give 8 rows, capped to 6, and the scroll bar covers the rest.
            int visibleRows = alPlugins.size() + 2;
            if (visibleRows > 7 - GUI_SCALE_MODE) {
                visibleRows = 7 - GUI_SCALE_MODE;
            }
            osdSourceModeWindow = new OSDListWindow(this, SOURCE_WINDOW_LEFT_POS, SOURCE_WINDOW_TOP_POS, SOURCE_WINDOW_WIDTH, TITLE_HEIGHT + ITEM_HEIGHT * visibleRows);
            osdSourceModeWindow.setShowWindow(-1);
            osdSourceModeWindow.setShadowEnabled(true);
            osdSourceModeWindow.setAppearingEnabled(true);
            osdSourceModeWindow.setShowVerticalScrollBar(true);

            OSDListItem iTitle = new OSDListItem();
            iTitle.name = LanbeTo.getMessage("osd.sourcesWindow.selectSource");
            iTitle.nameColor = WINDOW_TITLE_COLOR;
            iTitle.bgColor = WINDOW_TITLE_BG_COLOR;
            iTitle.nameAlignment = OSDText.CENTER_ALIGNMENT;
            osdSourceModeWindow.setTitle(iTitle);


            // Row order is IPTV, then files, then each plugin. itemSelected relies on this order
            // when it maps a row number to a source mode and plugin.
            OSDItem[] sources = new OSDItem[2 + alPlugins.size()];

            for (int i = 0; i < sources.length; i ++) {
                OSDListItem iSource = new OSDListItem();
                if (i == 0) {
                    iSource.name = "IPTV";

                    try {
                        // A failed icon read leaves the row without an icon.
                        iSource.icon = javax.imageio.ImageIO.read(getClass().getResource("/images/iptv.png"));
                    } catch (IOException e) {
                    }
                } else if (i == 1) {
                    iSource.name = LanbeTo.getMessage("osd.sourcesWindow.files");

                    try {
                        iSource.icon = javax.imageio.ImageIO.read(getClass().getResource("/images/cinemaFrame.png"));
                    } catch (IOException e) {
                    }
                } else {
                    iSource.name = alPlugins.get(i - 2).getPluginName();
                    // The cast requires a plugin that supplies an icon to supply a BufferedImage.
                    iSource.icon = alPlugins.get(i - 2).getPluginIcon() == null ? null : (BufferedImage) alPlugins.get(i - 2).getPluginIcon();
                }
                iSource.nameColor = ITEM_TEXT_COLOR;
                sources[i] = iSource;
            }
            osdSourceModeWindow.setItems(sources);
        }

        if (osdSubtitlesText == null) {
            osdSubtitlesText = new OSDText();
            osdSubtitlesText.setTextType(OSDText.MULTILINE_TEXT);
            osdSubtitlesText.setLineHeight(SUBTITLES_LINE_HEIGHT);
            // The subtitle text is multiline, one item-height per line, with alignment 1 and a
            // shadow.
            osdSubtitlesText.setAlignment(1);
            osdSubtitlesText.setShadowEnabled(true);
        }
    }

    /**
     * Play stream selected in the OSDChannelsWindow.
     *
     */
    public void playSelectedChannel() {
        // Stream fields are cleared so later resume and playStream logic cannot act on a
        // previously picked file. The selection is read under the monitor, and Display is called
        // on the event thread with bandwidth 0.
        streamURL = null;
        streamName = null;
        final ChannelInfo channelInfo;

        synchronized (this) {
            channelInfo = osdChannelsWindow.getSelectedChannel();
        }

        if (display == null) {
            return;
        }

        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                display.playStream(channelInfo, 0);
            }
        });
    }

    /**
     * Play particular stream (use in the bandwidth window).
     *
     * @param channelInfo channel info
     * @param bandwidth bitrate
     */
    public void playChannel(final ChannelInfo channelInfo, final int bandwidth) {
        // Used after a bitrate is picked in the bandwidth window. The chosen bandwidth value is
        // passed on to Display.
        streamURL = null;
        streamName = null;
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                display.playStream(channelInfo, bandwidth);
            }
        });
    }

    /**
     * Play stream selected in the OSDPluginWindow.
     *
     */
    public void playSelectedStream() {
        // The name and value of the selected plugin row become the stream to play.
        synchronized (this) {
            OSDItem selItem = osdPluginWindow.getSelectedItem();
            if (selItem == null) {
                return;
            }
            streamName = ((OSDListItem) selItem).name;
            streamURL = ((OSDListItem) selItem).value;
        }

        // The current media is stopped first. Its progress is therefore stored before the lookup
        // below, which matters when the same item is picked again.
        stopGraphAndSource(0, true);

        // The key is the string form of the name's hashCode, the same form stopGraphAndSource uses
        // with the current filename.
        String id = "" + (streamName == null ? "null" : streamName.hashCode());
        if (hmPlayedURLs.containsKey(id)) {
            float progress = 0;
            try {
                progress = Float.parseFloat(hmPlayedURLs.get(id)[1]);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // Items more than 95 % done restart from the beginning. Otherwise the stored position
            // is offered in the seek window, e.g. progress 0.4 at position 1 200 000 asks to
            // resume at 00:20:00.
            if (progress > 0.95F) {
                playStream("0");
            } else {
                showSeekPosWindow(hmPlayedURLs.get(id)[0]);
            }            
        } else {
            playStream("0");
        }        
    }

    /**
     * Play file selected in the OSDFilesWindow.
     *
     */
    private void playSelectedFile() {
        OSDItem selFile = null;
        String selFileFolder = null;

        synchronized (this) {
            selFile = osdFilesWindow.getSelectedItem();
            selFileFolder = osdFilesWindow.getFolder();
        }

        if (selFile == null || selFileFolder == null) {
            return;
        }

        // Folder and item name are joined with no separator added, and the joined path serves as
        // both URL and name.
        streamURL = selFileFolder + ((OSDListItem) selFile).name;
        streamName = streamURL;

        stopGraphAndSource(0, true);

        String id = "" + (streamName == null ? "null" : streamName.hashCode());
        if (hmPlayedURLs.containsKey(id)) {
            float progress = 0;
            try {
                progress = Float.parseFloat(hmPlayedURLs.get(id)[1]);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            if (progress > 0.95F) {
                playStream("0");
            } else {
                showSeekPosWindow(hmPlayedURLs.get(id)[0]);
            }
        } else {
            playStream("0");
        }
    }

    /**
     * Play stream with specified starting position.
     *
     * @param pos starting position
     */
    private void playStream(String pos) {
        // A missing URL, a missing Display or an unparsable position makes this do nothing. The
        // Display call reads streamURL and streamName when it runs on the event thread, not when
        // it is queued.
        if (streamURL == null || display == null) {
            return;
        }
        final int nPos;
        try {
            nPos = Integer.parseInt(pos);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return;
        }
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                display.playFile(streamURL, streamName, nPos);
            }
        });
    }

    /**
     * Process mouse volume changes by mouse wheel scroll.
     */
    private void setMouseVolumeChange() {
        // Each wheel unit is 2.5 %. Positive rotation lowers the volume, so two units give −0.05,
        // clamped to the range 0 to 1.
        volume -= (2.5f * MouseState.wheelRotation) / 100f;
        if (volume > 1) {
            volume = 1;
        }
        if (volume < 0) {
            volume = 0;
        }
        osdVolume.setVolume(volume, 3000);
        mute = false;
        setVolume();
    }

    /**
     * Set configured properties.
     *
     * @param props Properties object
     */
    public synchronized void setProperties(Properties props) {
        // The static rendering-quality flag follows the stored preference, and the files list
        // folder is then taken from the same properties.
        this.props = props;

        if (props != null) {
            if (!props.isQualityRenderPriority()) {
                renderPriorityQuality = false;
            } else {
                renderPriorityQuality = true;
            }
        } else {
            renderPriorityQuality = true;
        }
        setFilesDirectory(props.mediaFilesDirectory);
    }

    /**
     * Useful function to show downloaded playlists.
     *
     * @param alShowChannels list of the channels to show
     * @param alShowEPG list of the EPG items to show
     * @param props Properties object with configured properties
     */
    public synchronized void setShowChannelsAndEPG(ArrayList<ChannelInfo> alShowChannels, ArrayList<EPGChannelInfo> alShowEPG, Properties props) {
        // Same preference handling as setProperties, plus handing the channel and EPG lists to the
        // channels window and the EPG list to the info bar.
        this.props = props;

        if (props != null) {
            if (!props.isQualityRenderPriority()) {
                renderPriorityQuality = false;
            } else {
                renderPriorityQuality = true;
            }
        } else {
            renderPriorityQuality = true;
        }

        osdChannelsWindow.setShowChannelsAndEPG(alShowChannels, alShowEPG);
        osdInfoBar.setShowEPG(alShowEPG);

        setFilesDirectory(props.mediaFilesDirectory);
    }

    /**
     * Set files directory to show in the OSDFilesWindow.
     *
     * @param directory files directory
     */
    private synchronized void setFilesDirectory(String directory) {
        osdFilesWindow.setFolder(directory);
    }

    /**
     * Show notification on the top right position of the screen.
     *
     * @param title notification title
     * @param message notification message
     * @param notificationIcon notification type (icon)
     * @param timeout timeout for showing notification
     */
    public synchronized void showNotification(String title, String message, int notificationIcon, int timeout) {
        // The aspect-ratio and zoom notifications reuse the info icon. An unknown type leaves the
        // title without an icon. Title and message both scroll with 4000 and 3000 as their timing
        // values, and the window stays for the given timeout.
        OSDListItem iTitle = new OSDListItem();
        iTitle.name = title;
        switch (notificationIcon) {
            case NOTIFICATION_ICON_INFO:
                iTitle.icon = biInfo;
                break;
            case NOTIFICATION_ICON_ASPECTRATIO:
                iTitle.icon = biInfo;
                break;
            case NOTIFICATION_ICON_ZOOM:
                iTitle.icon = biInfo;
                break;
            case NOTIFICATION_ICON_AUDIOTRACK:
                iTitle.icon = biAudioTrack;
                break;
            case NOTIFICATION_ICON_SUBTITLES:
                iTitle.icon = biSubtitles;
                break;
            case NOTIFICATION_ICON_UPDATE:
                iTitle.icon = biUpdate;
                break;
        }
        iTitle.nameColor = WINDOW_TITLE_COLOR;
        iTitle.bgColor = WINDOW_TITLE_BG_COLOR;
        iTitle.nameAlignment = OSDText.LEFT_ALIGNMENT;
        iTitle.setNameScrollable(true, 4000, 3000);
        osdNotification.setTitle(iTitle);

        OSDListItem iNotification = new OSDListItem();
        iNotification.name = message;
        iNotification.setNameScrollable(true, 4000, 3000);
        OSDListItem[] iNotifications = new OSDListItem[1];
        iNotifications[0] = iNotification;
        iNotification.nameColor = ITEM_TEXT_COLOR;
        iNotification.nameAlignment = OSDText.LEFT_ALIGNMENT;
        osdNotification.setItems(iNotifications);
        osdNotification.setShowWindow(timeout);
    }

    /**
     * Download all playlists.
     */
    public synchronized void downloadPlaylists() {
        // Runs on the event thread, because Display is driven from Swing.
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                display.downloadPlaylists();
            }
        });
    }

    /**
     * Leave fullscreen and call setLanbeToGUIMode function in the Display class.
     *
     * @param mode LanbeTo GUI mode
     */
    public void setLanbeToGUIMode(final int mode) {
        // leaveFullScreen only flags the renderer. The Display call is queued on the event thread
        // after that.
        if (fullScreen) {
            leaveFullScreen();
        }
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                display.setLanbeToGUIMode(mode);
            }
        });
    }

    /**
     * Close EPG info window and show channels window again.
     *
     * @return TRUE if EPG info was closed
     */
    public synchronized boolean closeEPGInfoWindowAndShowChannelsWindow() {
        // Many handlers call this first and stop when it returns true, so a key pressed while EPG
        // info is open only closes it and returns to the channel list.
        if (osdEPGInfoWindow != null && osdEPGInfoWindow.isNeedToShow()) {
            osdEPGInfoWindow.setShowWindow(250);
            if (sourceMode == IPTV_MODE) {
                osdChannelsWindow.setShowWindow(0, false);
            }
            return true;
        }
        return false;
    }

    /**
     * Toggle show/hide channel items (context menu).
     *
     */
    public synchronized void showHideMediaList() {
        // Open dialogs are dismissed first: options and source fade out over 250 ms, bandwidth and
        // seek vanish at once. Then the other modes' lists are hidden. While playing, the current
        // list toggles; when stopped, it is forced open, so something is always on screen with no
        // media.
        if (closeEPGInfoWindowAndShowChannelsWindow()) {
            return;
        }
        if (osdOptionsWindow != null && osdOptionsWindow.isNeedToShow()) {
            osdOptionsWindow.setShowWindow(250);
        }
        if (osdBandwidthWindow != null) {
            osdBandwidthWindow.setShowWindow(-1);
        }
        if (osdSeekPosWindow != null) {
            osdSeekPosWindow.setShowWindow(-1);
        }
        if (osdSourceModeWindow != null && osdSourceModeWindow.isNeedToShow()) {
            osdSourceModeWindow.setShowWindow(250);
        }

        switch (sourceMode) {
            case IPTV_MODE:
                osdFilesWindow.setShowWindow(-1);
                if (osdPluginWindow != null) {
                    osdPluginWindow.setShowWindow(-1);
                }
                if (playing) {
                    osdChannelsWindow.cycleShowHideWindow(-1);
                } else {
                    osdChannelsWindow.setShowWindow(0);
                }
                break;
            case FILES_MODE:
                osdChannelsWindow.setShowWindow(-1);
                if (osdPluginWindow != null) {
                    osdPluginWindow.setShowWindow(-1);
                }
                if (playing) {
                    osdFilesWindow.cycleShowHideWindow(-1);
                } else {
                    osdFilesWindow.setShowWindow(0);
                }
                break;
            case PLUGIN_MODE:
                osdChannelsWindow.setShowWindow(-1);
                osdFilesWindow.setShowWindow(-1);
                if (osdPluginWindow != null) {
                    if (playing) {
                        osdPluginWindow.cycleShowHideWindow(-1);
                    } else {
                        osdPluginWindow.setShowWindow(0);
                    }
                }
                break;
        }
    }

    /**
     * Cycle additional page: scheduler if IPTV is selected and plugin info if PLUGIN MODE is selected.
     *
     */
    public synchronized void cycleAdditionalSelected() {
        // In IPTV mode this toggles the EPG view of the channel list, or opens the list already in
        // EPG view. In plugin mode it toggles the info page only when the plugin supplies extra
        // data. Files mode has no additional page and does nothing beyond closing an EPG info
        // window.
        if (closeEPGInfoWindowAndShowChannelsWindow()) {
            return;
        }

        if (sourceMode == IPTV_MODE || sourceMode == PLUGIN_MODE) {
            osdFilesWindow.setShowWindow(-1);
            if (osdOptionsWindow != null && osdOptionsWindow.isNeedToShow()) {
                osdOptionsWindow.setShowWindow(250);
            }
            if (osdBandwidthWindow != null) {
                osdBandwidthWindow.setShowWindow(-1);
            }
            if (osdSeekPosWindow != null) {
                osdSeekPosWindow.setShowWindow(-1);
            }
            if (osdSourceModeWindow != null && osdSourceModeWindow.isNeedToShow()) {
                osdSourceModeWindow.setShowWindow(250);
            }

            if (sourceMode == IPTV_MODE) {
                if (osdPluginWindow != null) {
                    osdPluginWindow.setShowWindow(-1);
                }

                if (osdChannelsWindow.isNeedToShow()) {
                    osdChannelsWindow.cycleEPGSelected();
                } else {
                    osdChannelsWindow.setEPGSelected(true);
                    osdChannelsWindow.setShowWindow(0);
                }
            } else if (sourceMode == PLUGIN_MODE) {
                if (osdPluginWindow != null && osdPluginWindow.isProvideExtraData()) {
                    osdChannelsWindow.setShowWindow(-1);

                    if (osdPluginWindow.isNeedToShow()) {
                        osdPluginWindow.cycleInfoSelected();
                    } else {
                        osdPluginWindow.setInfoSelected(true);
                        osdPluginWindow.setShowWindow(0);
                    }
                }
            }
        }
    }

    /**
     * Show/hide options window.
     *
     */
    public synchronized void showVideoOptions() {
        // The options window exists only between setGraph and stopGraphAndSource, so this does
        // nothing while no media is attached.
        if (osdOptionsWindow != null) {
            if (osdEPGInfoWindow != null && osdEPGInfoWindow.isNeedToShow()) {
                osdEPGInfoWindow.setShowWindow(250);
            }
            osdChannelsWindow.setShowWindow(-1);
            osdFilesWindow.setShowWindow(-1);
            if (osdPluginWindow != null) {
                osdPluginWindow.setShowWindow(-1);
            }
            if (osdBandwidthWindow != null) {
                osdBandwidthWindow.setShowWindow(-1);
            }
            if (osdSeekPosWindow != null) {
                osdSeekPosWindow.setShowWindow(-1);
            }
            if (osdSourceModeWindow != null && osdSourceModeWindow.isNeedToShow()) {
                osdSourceModeWindow.setShowWindow(250);
            }
            osdOptionsWindow.cycleShowHideWindow(250);
        }
    }

    /**
     * Do some actions if certain options have been changed.
     *
     * @param optionItem option OSD item
     * @param optionNum option number
     */
    private void doActionOnOptionChange(OSDSpinnerItem optionItem, int optionNum) {
        // Option numbers are the row indices in createOSDOptionsWindow: 0 de-interlace, 1 aspect,
        // 2 zoom, 3 audio, 4 subtitles. Every change made here is saved to the channel when one is
        // selected.
        if (optionNum == 1) { // aspect ratio
            setSelectedAspectRatio(optionItem, true);
        } else if (optionNum == 0) { // deinterlace mode
            setSelectedDeinterlaceMode(optionItem.selectedValueIdx, true, true);
        } else if (optionNum == 2) { // zoom widget
            setSelectedZoom(optionItem, true);
        } else if (optionNum == 3) { // audio track
            setSelectedAudioTrack(optionItem, true);
        } else if (optionNum == 4) { // subtitles
            setSelectedSubtitles(optionItem);
        }
    }

    /**
     * Shortcuts to select next value of the options window without actually showing the options window.
     *
     * @param optionNum option number
     * @param optionIcon option OSD icon
     */
    private synchronized void setNextOptionsWindowOption(int optionNum, int optionIcon) {
        // Selects the row, advances its value, shows the new value for 2500 ms and applies it, all
        // without opening the options window.
        if (osdOptionsWindow != null) {
            osdOptionsWindow.setSelectedItemNum(optionNum);
            osdOptionsWindow.selectNextValue();

            OSDItem optionItem = osdOptionsWindow.getSelectedItem();
            if (optionItem != null) {
                showNotification(((OSDSpinnerItem) optionItem).name, ((OSDSpinnerItem) optionItem).values[((OSDSpinnerItem)optionItem).selectedValueIdx], optionIcon, 2500);
                doActionOnOptionChange(((OSDSpinnerItem) optionItem), optionNum);
            }
        }
    }

    /**
     * Call OSDChannelsWindow and set EPG shift task to move the programme item to the left.
     *
     */
    public synchronized void openBracketSelected() {
        // EPG shifting applies only in IPTV mode, with the channel list open in EPG view.
        if (sourceMode == IPTV_MODE && osdChannelsWindow.isNeedToShow() && osdChannelsWindow.isEPGSelected()) {
            osdChannelsWindow.setEPGNowShiftTask(OSDEPGWindow.TASK_PREV_ITEM);
        }
    }

    /**
     * Call OSDChannelsWindow and set EPG shift task to move the programme item to the right.
     *
     */
    public synchronized void closeBracketSelected() {
        if (sourceMode == IPTV_MODE && osdChannelsWindow.isNeedToShow() && osdChannelsWindow.isEPGSelected()) {
            osdChannelsWindow.setEPGNowShiftTask(OSDEPGWindow.TASK_NEXT_ITEM);
        }
    }

    /**
     * Close OSD window (hide all OSD items and show only the current video)
     *
     */
    public synchronized void closeOSD() {
        // Closes every OSD element. The volume indicator stays when muted, so the mute state
        // remains visible. When nothing plays, the current source's list is reopened instead of
        // leaving a blank screen.
        if (closeEPGInfoWindowAndShowChannelsWindow()) {
            return;
        }

        if (osdInfoBar.isNeedToShow()) {
            osdInfoBar.showInfoBar(250);
        }
        if (!mute) {
            osdVolume.showVolume(-1);
        }

        osdMediaInfo.setShowWindow(-1);

        if (osdOptionsWindow != null && osdOptionsWindow.isNeedToShow()) {
            osdOptionsWindow.setShowWindow(250);
        }
        if (osdBandwidthWindow != null) {
            osdBandwidthWindow.setShowWindow(-1);
        }
        if (osdSeekPosWindow != null) {
            osdSeekPosWindow.setShowWindow(-1);
        }
        if (osdSourceModeWindow != null && osdSourceModeWindow.isNeedToShow()) {
            osdSourceModeWindow.setShowWindow(250);
        }

        if (playing) {
            osdChannelsWindow.setShowWindow(-1);
            osdFilesWindow.setShowWindow(-1);
            if (osdPluginWindow != null) {
                osdPluginWindow.setShowWindow(-1);
            }
        } else {
            switch (sourceMode) {
                case IPTV_MODE:
                    osdChannelsWindow.setShowWindow(0);
                    break;
                case FILES_MODE:
                    osdFilesWindow.setShowWindow(0);
                    break;
                case PLUGIN_MODE:
                    if (osdPluginWindow != null) {
                        osdPluginWindow.setShowWindow(0);
                    }
                    break;
            }
        }
    }

    /**
     * Right arrow key.
     *
     */
    public synchronized void rightSelected() {
        // Dialogs swallow this key. In IPTV mode it opens the list or moves to the next group. In
        // files and plugin modes it moves to the next folder or page when the list is open, and
        // otherwise shows the controls and seeks forward 2.5 % while playing.
        if (closeEPGInfoWindowAndShowChannelsWindow()) {
            return;
        }

        // the dialog windows ignore this key
        if (osdOptionsWindow != null && osdOptionsWindow.isNeedToShow()) {
            return;
        } else if (osdBandwidthWindow != null && osdBandwidthWindow.isNeedToShow()) {
            return;
        } else if (osdSeekPosWindow != null && osdSeekPosWindow.isNeedToShow()) {
            return;
        } else if (osdSourceModeWindow != null && osdSourceModeWindow.isNeedToShow()) {
            return;
        } else {
            if (sourceMode == IPTV_MODE) {
                if (!osdChannelsWindow.isNeedToShow()) {
                    osdChannelsWindow.setShowWindow(0);
                } else {
                    osdChannelsWindow.selectNextGroup();
                }
            } else if (sourceMode == FILES_MODE) {
                if (osdFilesWindow.isNeedToShow()) {
                    osdFilesWindow.setNextFolder();
                } else {
                    if (!osdInfoBar.isNeedToShow() && osdControlsWindow != null) {
                        osdControlsWindow.setShowWindow(4000);
                    }
                    if (playing) {
                        seekFile(2.5f, false);
                    }
                }
            } else if (sourceMode == PLUGIN_MODE) {
                if (osdPluginWindow.isNeedToShow()) {
                    osdPluginWindow.setNextPage();
                } else {
                    if (!osdInfoBar.isNeedToShow() && osdControlsWindow != null) {
                        osdControlsWindow.setShowWindow(4000);
                    }
                    if (playing) {
                        seekFile(2.5f, false);
                    }
                }
            }
        }
    }

    /**
     * Left arrow key.
     *
     */
    public synchronized void leftSelected() {
        // Mirror of rightSelected: previous group, folder or page, or a seek back of 2.5 %.
        if (closeEPGInfoWindowAndShowChannelsWindow()) {
            return;
        }

        // the dialog windows ignore this key
        if (osdOptionsWindow != null && osdOptionsWindow.isNeedToShow()) {
            return;
        } else if (osdBandwidthWindow != null && osdBandwidthWindow.isNeedToShow()) {
            return;
        } else if (osdSeekPosWindow != null && osdSeekPosWindow.isNeedToShow()) {
            return;
        } else if (osdSourceModeWindow != null && osdSourceModeWindow.isNeedToShow()) {
            return;
        } else {
            if (sourceMode == IPTV_MODE) {
                if (!osdChannelsWindow.isNeedToShow()) {
                    osdChannelsWindow.setShowWindow(0);
                } else {
                    osdChannelsWindow.selectPreviousGroup();
                }
            } else if (sourceMode == FILES_MODE) {
                if (osdFilesWindow.isNeedToShow()) {
                    osdFilesWindow.setPreviousFolder();
                } else {
                    if (!osdInfoBar.isNeedToShow() && osdControlsWindow != null) {
                        osdControlsWindow.setShowWindow(4000);
                    }
                    if (playing) {
                        seekFile(-2.5f, false);
                    }
                }
            } else if (sourceMode == PLUGIN_MODE) {
                if (osdPluginWindow.isNeedToShow()) {
                    osdPluginWindow.setPreviousPage();
                } else {
                    if (!osdInfoBar.isNeedToShow() && osdControlsWindow != null) {
                        osdControlsWindow.setShowWindow(4000);
                    }
                    if (playing) {
                        seekFile(-2.5f, false);
                    }
                }
            }
        }
    }

    /**
     * Enter key.
     *
     */
    public synchronized void itemSelected() {
        // Unlike the other handlers, closing EPG info does not end the Enter handling; processing
        // continues below.
        if (osdEPGInfoWindow != null && osdEPGInfoWindow.isNeedToShow()) {
            osdEPGInfoWindow.setShowWindow(250);
        }

        // Enter in the options window advances the current row's value and applies it, just like
        // the shortcut keys.
        if (osdOptionsWindow != null && osdOptionsWindow.isNeedToShow()) {
            OSDSpinnerItem optionItem = null;
            osdOptionsWindow.selectNextValue();
            optionItem = (OSDSpinnerItem) osdOptionsWindow.getSelectedItem();
            int optionNum = osdOptionsWindow.getSelectedItemNum();
            if (optionNum >= 0) {
                doActionOnOptionChange(optionItem, optionNum);
            }
            return;
        } else if (osdSeekPosWindow != null && osdSeekPosWindow.isNeedToShow()) {
            // The Yes row carries the stored position and the No row carries null, which becomes a
            // start from 0.
            OSDListItem selItem = (OSDListItem) osdSeekPosWindow.getSelectedItem();
            if (selItem.value != null) {
                playStream(selItem.value);
            } else {
                playStream("0");
            }
            osdSeekPosWindow.setShowWindow(-1);

            return;
        } else if (osdBandwidthWindow != null && osdBandwidthWindow.isNeedToShow()) {
            // The bitrate value is parsed as an integer, and a bad value falls back to 0. The
            // window is not closed here; stopGraphAndSource hides it when the next playback stops
            // the current one.
            if (preflightChannelInfo != null) {
                int bandwidth = 0;
                try {
                    bandwidth = Integer.parseInt(((OSDListItem)osdBandwidthWindow.getSelectedItem()).value);
                } catch (Exception e) {
                }                
                playChannel(preflightChannelInfo, bandwidth);
            }

            return;
        } else if (osdSourceModeWindow != null && osdSourceModeWindow.isNeedToShow()) {
            // The row number maps to a source: 0 IPTV, 1 files, 2 and up plugin number − 2. Lists
            // of the sources being left are released before the mode switch.
            int sourceNum = osdSourceModeWindow.getSelectedItemNum();
            if (sourceNum >= 0) {
                if (sourceNum == 0) {
                    osdFilesWindow.release();
                    if (osdPluginWindow != null) {
                        osdPluginWindow.release();
                    }
                    setSourceMode(IPTV_MODE);
                } else if (sourceNum == 1) {
                    osdChannelsWindow.release();
                    if (osdPluginWindow != null) {
                        osdPluginWindow.release();
                    }
                    setSourceMode(FILES_MODE);
                } else {
                    osdChannelsWindow.release();
                    osdFilesWindow.release();

                    setSourceMode(PLUGIN_MODE);
                    osdPluginWindow.setPlugin(alPlugins.get(sourceNum - 2));
                }
                osdSourceModeWindow.setShowWindow(250);
                // After switching, the new source's list is shown and its resume markers
                // refreshed.
                showHideMediaList();

                refreshPlayedURLsProgress();

                return;
            }
        }
        // When no dialog consumed the key, Enter opens the current list if hidden, otherwise plays
        // its selection.
        if (sourceMode == IPTV_MODE) {
            if (!osdChannelsWindow.isNeedToShow()) {
                osdChannelsWindow.setShowWindow(0);
            } else {
                playSelectedChannel();
            }
        } else if (sourceMode == FILES_MODE) {
            if (!osdFilesWindow.isNeedToShow()) {
                osdFilesWindow.setShowWindow(0);
            } else {
                playSelectedFile();
            }
        } else if (sourceMode == PLUGIN_MODE) {
            if (!osdPluginWindow.isNeedToShow()) {
                osdPluginWindow.setShowWindow(0);
            } else {
                playSelectedStream();
            }
        }
    }

    /**
     * Create and fill current options window.
     *
     */
    private void createOSDOptionsWindow() {
        // Builds the five option rows in the fixed order that the option numbers refer to. For a
        // channel, the saved per-channel values are preselected. Aspect and zoom are applied at
        // once without saving, while de-interlace and audio are only preselected.
        osdOptionsWindow = new OSDOptionsWindow(this, OPTIONS_WINDOW_LEFT_POS, OPTIONS_WINDOW_TOP_POS, OPTIONS_WINDOW_WIDTH, OPTIONS_WINDOW_HEIGHT);
        osdOptionsWindow.setShadowEnabled(true);
        osdOptionsWindow.setAppearingEnabled(true);
        osdOptionsWindow.setShowWindow(-1);

        OSDItem[] iOptions = new OSDItem[5];
        OSDSpinnerItem iDeinterlace = new OSDSpinnerItem();
        iDeinterlace.name = LanbeTo.getMessage("osd.deintMode");
        iDeinterlace.nameColor = Color.white;
        iDeinterlace.values = new String[]{LanbeTo.getMessage("osd.deintMode.default"), LanbeTo.getMessage("osd.deintMode.on"), LanbeTo.getMessage("osd.deintMode.smooth"), LanbeTo.getMessage("osd.deintMode.off")};
        iDeinterlace.valuesColor = Color.white;
        iDeinterlace.valuesAlignment = OSDText.CENTER_ALIGNMENT;
        // The saved mode name is matched against deintModes. An unknown or missing name leaves
        // index 0, the default.
        if (channelInfo != null) {
            int deintModeIndex = 0;
            if (channelInfo.deintMode != null) {
                for (int i = 0; i < deintModes.length; i++) {
                    if (channelInfo.deintMode.equals(deintModes[i])) {
                        deintModeIndex = i;
                        break;
                    }
                }
            }
            if (deintModeIndex != 0) {
                iDeinterlace.selectedValueIdx = deintModeIndex;
            }
        }
        iOptions[0] = iDeinterlace;

        OSDSpinnerItem iAspectRatio = new OSDSpinnerItem();
        iAspectRatio.name = LanbeTo.getMessage("osd.aspectRatio");
        iAspectRatio.nameColor = Color.white;
        // Row 0 is a localized "default" and the others are the ratio strings.
        // setSelectedAspectRatio splits them on ':', and saved channel values are matched against
        // the same strings.
        iAspectRatio.values = new String[aspectRatios.length];
        iAspectRatio.values[0] = LanbeTo.getMessage("osd.aspectRatio.default");
        for (int i = 1; i < aspectRatios.length; i++) {
            iAspectRatio.values[i] = aspectRatios[i];
        }
        iAspectRatio.valuesColor = Color.white;
        iAspectRatio.valuesAlignment = OSDText.CENTER_ALIGNMENT;
        if (channelInfo != null && channelInfo.aspectRatio != null) {
            for (int i = 0; i < iAspectRatio.values.length; i++) {
                if (channelInfo.aspectRatio.equals(iAspectRatio.values[i])) {
                    iAspectRatio.selectedValueIdx = i;
                    break;
                }
            }
        }
        setSelectedAspectRatio(iAspectRatio, false);
        iOptions[1] = iAspectRatio;

        OSDSpinnerItem iZoom = new OSDSpinnerItem();
        iZoom.name = LanbeTo.getMessage("osd.zoom");
        iZoom.nameColor = Color.white;
        iZoom.values = new String[]{LanbeTo.getMessage("osd.zoom.default"), LanbeTo.getMessage("osd.zoom.normal"), LanbeTo.getMessage("osd.zoom.zoom"), LanbeTo.getMessage("osd.zoom.fitWidth")};
        iZoom.valuesColor = Color.white;
        iZoom.valuesAlignment = OSDText.CENTER_ALIGNMENT;
        if (channelInfo != null) {
            String zoomMode = channelInfo.zoom;
            // A channel with no saved zoom is treated as "default", index 0.
            if (zoomMode == null) {
                zoomMode = zoomModes[0];
            }
            for (int i = 0; i < zoomModes.length; i++) {
                if (zoomMode.equals(zoomModes[i])) {
                    iZoom.selectedValueIdx = i;
                    break;
                }
            }
        }
        setSelectedZoom(iZoom, false);
        iOptions[2] = iZoom;

        OSDSpinnerItem iAudioTrack = new OSDSpinnerItem();
        iAudioTrack.name = LanbeTo.getMessage("osd.audioTrack");
        iAudioTrack.nameColor = Color.white;
        // With no reported tracks a single placeholder row is shown, and hasAudioTracks is set
        // only when there is more than one track.
        if (mediaAudioTracks == null) {
            mediaAudioTracks = new String[]{LanbeTo.getMessage("osd.audioTrack.noData")};
        } else if (mediaAudioTracks.length > 1) {
            hasAudioTracks = true;
        }
        if (channelInfo != null) {
            iAudioTrack.values = mediaAudioTracks;

            int audioTrack = channelInfo.audioTrack;
            // A saved track index beyond the current stream's track count falls back to the first
            // track.
            if (audioTrack >= mediaAudioTracks.length) {
                audioTrack = 0;
            }

            iAudioTrack.selectedValueIdx = audioTrack;
        } else {
            iAudioTrack.values = mediaAudioTracks;
            if (defaultAudioTrack < 0) {
                iAudioTrack.selectedValueIdx = 0;
            } else {
                iAudioTrack.selectedValueIdx = defaultAudioTrack;
            }
        }
        iAudioTrack.valuesColor = Color.white;
        iAudioTrack.valuesAlignment = OSDText.CENTER_ALIGNMENT;
        iOptions[3] = iAudioTrack;

        OSDSpinnerItem iSubtitles = new OSDSpinnerItem();
        iSubtitles.name = LanbeTo.getMessage("osd.subtitles");
        iSubtitles.nameColor = Color.white;
        // Channels always get the single placeholder, replacing any earlier list. Files keep the
        // subtitle list if one was set.
        if (channelInfo != null || subtitles == null) {
            subtitles = new String[]{LanbeTo.getMessage("osd.subtitles.noSubtitles")};
        }
        if (subtitles.length > 1) {
            hasSubtitles = true;
        }
        iSubtitles.values = subtitles;
        iSubtitles.selectedValueIdx = 0;
        iSubtitles.valuesColor = Color.white;
        iSubtitles.valuesAlignment = OSDText.CENTER_ALIGNMENT;
        iSubtitles.setValuesScrollable(true, 4000, 2000);
        iOptions[4] = iSubtitles;

        osdOptionsWindow.setItems(iOptions);
    }

    /**
     * Called on subtitles selection change.
     *
     * @param selItem selected item
     */
    private void setSelectedSubtitles(OSDSpinnerItem selItem) {
        // Acts only for files with at least two subtitle entries. Entries above 0 are enabled
        // through iss with flag 1. Entries 0 and 1 additionally rebuild part of the graph,
        // stopping it before the change and playing it afterwards.
        if (channelInfo != null || subtitlesIndices == null || subtitlesIndices.length < 2) {
            return;
        }
        if (iss != null && selItem.selectedValueIdx > 0) {
            iss.enable(subtitlesIndices[selItem.selectedValueIdx], 1);
        }

        if ((selItem.selectedValueIdx == 0 || selItem.selectedValueIdx == 1) && graph != null) {
            graph.stop();
            DSFilter splitterSource;
            DSFilter.DSPin sourceOutput;
            switch (selItem.selectedValueIdx) {
                case 0:
                    // Entry 0 removes the sample access filter that entry 1 inserted.
                    graph.tearDown(subtitlesSAF, true);
                    subtitlesSAF = null;
                    break;
                case 1:
                    // Entry 1 connects an output pin of the graph's "LAVSplitter" filter to a new
                    // Null Renderer and inserts a sample access filter between them, keeping that
                    // filter in subtitlesSAF for later removal.
                    splitterSource = graph.findFilterByName("LAVSplitter");
                    sourceOutput = splitterSource.getPin(0, -460854520, false, -1);
                    DSFilter nullRenderer = graph.addFilterToGraph(DSFilterInfo.filterInfoForName("Null Renderer"));
                    DSFilter.DSPin nullRendererInput = nullRenderer.getPin(1, 0);
                    splitterSource.connectDownstream(sourceOutput, nullRendererInput, false);
                    subtitlesSAF = graph.insertSampleAccessFilter(splitterSource, sourceOutput, nullRenderer, 0).getFilter();
                    break;
            }
            graph.play();
        }
    }

    /**
     * Called on audio track changes.
     *
     * @param selItem selected item
     * @param needSaveSettings if changes should be written to the settings configuration files
     */
    private void setSelectedAudioTrack(OSDSpinnerItem selItem, boolean needSaveSettings) {
        // For files, the track is switched through iss using the mapped stream index (a file
        // without audio streams has none). For channels, the choice is only stored and saved.
        if (channelInfo == null) {
            if (iss != null && mediaAudioTracksIndices != null) {
                iss.enable(mediaAudioTracksIndices[selItem.selectedValueIdx], 1);
            }
            return;
        }
        // For a channel the chosen index is stored on the ChannelInfo and saved on the event
        // thread.
        if (needSaveSettings && channelInfo != null) {
            channelInfo.audioTrack = selItem.selectedValueIdx;
            SwingUtilities.invokeLater(new Runnable() {

                public void run() {
                    display.lanbeTo.updateChannelInfoAndSaveSettings(channelInfo);
                }
            });
        }
    }

    /**
     * Called on zoom mode changes.
     *
     * @param selItem selected item
     * @param needSaveSettings if changes should be written to the settings configuration files
     */
    private void setSelectedZoom(OSDSpinnerItem selItem, boolean needSaveSettings) {
        // Option indices 0 to 3 map one-to-one onto the ZOOM_MODE_* constants.
        if (selItem.selectedValueIdx == 0) {
            selectedZoomMode = ZOOM_MODE_DEFAULT;
        } else if (selItem.selectedValueIdx == 1) {
            selectedZoomMode = ZOOM_MODE_NORMAL;
        } else if (selItem.selectedValueIdx == 2) {
            selectedZoomMode = ZOOM_MODE_ZOOM;
        } else if (selItem.selectedValueIdx == 3) {
            selectedZoomMode = ZOOM_MODE_FIT_WIDTH;
        }
        // The default zoom is saved as null, so the channel falls back to default. Other choices
        // are saved as their zoomModes name, which createOSDOptionsWindow matches again.
        if (needSaveSettings && channelInfo != null) {
            if (selItem.selectedValueIdx == 0) {
                channelInfo.zoom = null;
            } else {
                channelInfo.zoom = zoomModes[selItem.selectedValueIdx];
            }
            SwingUtilities.invokeLater(new Runnable() {

                public void run() {
                    display.lanbeTo.updateChannelInfoAndSaveSettings(channelInfo);
                }
            });
        }
    }

    /**
     * Called on aspect ratio changes.
     *
     * @param selItem selected item
     * @param needSaveSettings if changes should be written to the settings configuration files
     */
    private void setSelectedAspectRatio(OSDSpinnerItem selItem, boolean needSaveSettings) {
        if (selItem.selectedValueIdx == 0) {
            selectedAspectRatio[0] = 0;
            selectedAspectRatio[1] = 0;
        } else {
            // A ratio string is split into two integers: "16:9" gives {16, 9} and "221:100" gives
            // {221, 100}, a ratio of 2.21.
            String[] arStr = selItem.values[selItem.selectedValueIdx].split(":");
            selectedAspectRatio[0] = Integer.parseInt(arStr[0]);
            selectedAspectRatio[1] = Integer.parseInt(arStr[1]);
        }
        if (needSaveSettings && channelInfo != null) {
            if (selItem.selectedValueIdx == 0) {
                channelInfo.aspectRatio = null;
            } else {
                channelInfo.aspectRatio = selItem.values[selItem.selectedValueIdx];
            }
            SwingUtilities.invokeLater(new Runnable() {

                public void run() {
                    display.lanbeTo.updateChannelInfoAndSaveSettings(channelInfo);
                }
            });
        }
    }

    /**
     * Changes the de-interlace mode in registry settings of the LAV filters.
     *
     * @param deinterlaceModeIndex de-interlace mode index
     * @param reloadFilter currently unused
     * @param needSaveSettings if changes should be written to the settings configuration files
     */
    void setSelectedDeinterlaceMode(int deinterlaceModeIndex, boolean reloadFilter, boolean needSaveSettings) {
        // A channel choice of 0 ("default") is replaced by the configured default mode:
        // DEFAULT_DEINT_MODES[1] gives 1 in IPTV mode and 0 otherwise, [2] gives 1, [3] gives 2
        // and [4] gives 3. [0] or no setting keeps 0.
        int appliedDeinterlaceModeIndex = deinterlaceModeIndex;
        if (props.defaultDeintMode != null && deinterlaceModeIndex == 0 && !Properties.DEFAULT_DEINT_MODES[0].equals(props.defaultDeintMode)) {
            if (Properties.DEFAULT_DEINT_MODES[1].equals(props.defaultDeintMode)) { // Mode: on
                if (sourceMode == IPTV_MODE) {
                    appliedDeinterlaceModeIndex = 1;
                } else {
                    appliedDeinterlaceModeIndex = 0;
                }
            } else if (Properties.DEFAULT_DEINT_MODES[2].equals(props.defaultDeintMode)) {
                appliedDeinterlaceModeIndex = 1;
            } else if (Properties.DEFAULT_DEINT_MODES[3].equals(props.defaultDeintMode)) {
                appliedDeinterlaceModeIndex = 2;
            } else if (Properties.DEFAULT_DEINT_MODES[4].equals(props.defaultDeintMode)) { // Mode: off
                appliedDeinterlaceModeIndex = 3;
            }
        }
        // Registry values are written only when the applied mode differs from the last applied
        // one. If a key cannot be created, or any call throws, the method returns without
        // recording the mode or saving the channel.
        if (appliedDeinterlaceModeIndex != selectedDeinterlaceModeIndex) {
            try {
                if (Registry.isKeyAccessible(1, "SOFTWARE\\LAV") != 0) {
                    Registry.createKey(1, "SOFTWARE\\LAV");
                }
                if (Registry.isKeyAccessible(1, "SOFTWARE\\LAV") != 0) {
                    return;
                }
                if (Registry.isKeyAccessible(1, "SOFTWARE\\LAV\\Video") != 0) {
                    Registry.createKey(1, "SOFTWARE\\LAV\\Video");
                }
                if (Registry.isKeyAccessible(1, "SOFTWARE\\LAV\\Video") != 0) {
                    return;
                }
                if (appliedDeinterlaceModeIndex == 0) { // Mode: default
                    Registry.setSubKeyValue_Int(1, "SOFTWARE\\LAV\\Video", "DeintMode", 0);
                    Registry.setSubKeyValue_Int(1, "SOFTWARE\\LAV\\Video", "SWDeintMode", 0);
                    Registry.setSubKeyValue_Int(1, "SOFTWARE\\LAV\\Video", "SWDeintOutput", 1);
                } else if (appliedDeinterlaceModeIndex == 1) { // Mode: auto with frame doubling
                    Registry.setSubKeyValue_Int(1, "SOFTWARE\\LAV\\Video", "DeintMode", 0);
                    Registry.setSubKeyValue_Int(1, "SOFTWARE\\LAV\\Video", "SWDeintMode", 1);
                    Registry.setSubKeyValue_Int(1, "SOFTWARE\\LAV\\Video", "SWDeintOutput", 1);
                } else if (appliedDeinterlaceModeIndex == 2) { // Mode: auto with half-FPS
                    Registry.setSubKeyValue_Int(1, "SOFTWARE\\LAV\\Video", "DeintMode", 0);
                    Registry.setSubKeyValue_Int(1, "SOFTWARE\\LAV\\Video", "SWDeintMode", 1);
                    Registry.setSubKeyValue_Int(1, "SOFTWARE\\LAV\\Video", "SWDeintOutput", 0);
                } else if (appliedDeinterlaceModeIndex == 3) { // Mode: OFF
                    Registry.setSubKeyValue_Int(1, "SOFTWARE\\LAV\\Video", "DeintMode", 3);
                    Registry.setSubKeyValue_Int(1, "SOFTWARE\\LAV\\Video", "SWDeintMode", 0);
                    Registry.setSubKeyValue_Int(1, "SOFTWARE\\LAV\\Video", "SWDeintOutput", 1);
                }
            } catch (Exception e) {
                return;
            }
        }
        // The applied index is recorded, but the user's own choice is what gets saved to the
        // channel. A channel left on default therefore keeps following the configured default.
        selectedDeinterlaceModeIndex = appliedDeinterlaceModeIndex;
        if (needSaveSettings && channelInfo != null) {
            if (deinterlaceModeIndex == 0) {
                channelInfo.deintMode = null;
            } else {
                channelInfo.deintMode = deintModes[deinterlaceModeIndex];
            }
            SwingUtilities.invokeLater(new Runnable() {

                public void run() {
                    display.lanbeTo.updateChannelInfoAndSaveSettings(channelInfo);
                }
            });
        }
    }

    /**
     * Called on every selected channel change (in OSDChannelsWindow, OSDInfoBar, etc.).
     *
     * @param channelInfo selected channel
     */
    public synchronized void setSelectedChannel(ChannelInfo channelInfo) {
        // The list's own ChannelInfo instance is preferred, so later option changes edit and save
        // the object the list holds. Clearing filename stops stopGraphAndSource from recording
        // progress for a channel.
        osdChannelsWindow.setSelectedChannel(channelInfo);
        ChannelInfo channelInfoInALShowChannels = osdChannelsWindow.getSelectedChannel();

        osdInfoBar.setSelectedChannel(channelInfo);
        this.channelInfo = channelInfoInALShowChannels == null? channelInfo : channelInfoInALShowChannels;
        filename = null;
    }

    /**
     * Called on every selected filename change (in OSDFilesWindow, OSDInfoBar, etc.).
     *
     * @param filename selected local filename
     */
    public synchronized void setSelectedFilename(String filename) {
        // The thumbnail is taken from the plugin window only in plugin mode. Clearing channelInfo
        // makes option handling treat the media as a file.
        osdInfoBar.setSelectedFile(filename, sourceMode == PLUGIN_MODE && osdPluginWindow != null ? osdPluginWindow.getThumb() : null);
        this.filename = filename;
        this.channelInfo = null;
    }

    /**
     * Set current stream status (such as "connecting...", "stopped", etc.)
     * This status is showed in OSDInfoBar and OSDChannelsWindow.
     *
     * @param status current stream status
     * @param hideInfoBar TRUE if info bar should be hidden after showing the stream status
     */
    public synchronized void setStreamStatus(int status, boolean hideInfoBar) {
        // The status is forwarded to the info bar; pause uses 3 for playing and 4 for paused.
        osdInfoBar.setStreamStatus(status, hideInfoBar);
    }


    /**
     * Set display refresh rate according to the graph FPS
     * and if changeRefreshRate option is set in the settings.
     *
     */
    private void setFullscreenDisplayRefreshRateToGraphs() {
        // Does nothing unless the changeRefreshRate setting is on. The graph's frame rate is
        // floored, and 25 is doubled to 50: 29.97 gives 29 and 23.976 gives 23. The mode changes
        // only in full screen, with a graph and a recorded default mode, on a device that allows
        // it, and only when the rate differs. Resolution and bit depth stay as recorded.
        if (!props.changeRefreshRate) {
            return;
        }
        int graphFrameRate = 25;
        if (graph != null) {
            graphFrameRate = (int) Math.floor(graph.getFrameRate());
            if (graphFrameRate == 25) {
                graphFrameRate = 50;
            }
        }

        if (isFullScreen() && graph != null && defaultDisplayMode != null &&
            gd.isDisplayChangeSupported() && graphFrameRate != gd.getDisplayMode().getRefreshRate()) {
            try {
                gd.setDisplayMode(new DisplayMode(defaultDisplayMode.getWidth(), defaultDisplayMode.getHeight(), defaultDisplayMode.getBitDepth(), graphFrameRate));
            } catch (Exception e) {
                System.out.println("Can't change refresh rate of " + gd.getIDstring() + " to: " + defaultDisplayMode.getWidth() + "x" + defaultDisplayMode.getHeight() + " " + defaultDisplayMode.getBitDepth() + "b " + graphFrameRate + "Hz");
            }
        }
    }

    /**
     * Start playing graph and initialize some variables.
     *
     */
    private void start() {
        // The flags change first so renderScreen starts drawing frames. The volume is then applied
        // on the event thread to the graph that setGraph just stored.
        playing = true;
        paused = false;

        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                setVolume();
            }
        });
    }

    /**
     * Called when a new video frame is available.
     * It notifies the fullscreen renderer's thread or repaints the preview window.
     *
     */
    public synchronized void newFrame() {
        // The timestamp lets the windowed timer skip repaints while frames arrive. In full screen,
        // notify wakes the renderer waiting in renderScreen; otherwise a repaint is requested.
        lastNewFrame = Calendar.getInstance().getTimeInMillis();
        if (isFullScreen()) {
            notify();
        } else {
            repaint();
        }
    }

    /**
     * Shows information bar according to the specified timeout.
     *
     * @param hideTimeout timeout for info bar
     */
    public synchronized void showInfoBar(int hideTimeout) {
        osdInfoBar.showInfoBar(hideTimeout);
    }

    /**
     * Set graph volume value.
     *
     */
    private synchronized void setVolume() {
        // The stored volume is shaped by the exponent 1/e before reaching the graph: 0.5 becomes
        // about 0.775. Mute sends 0, and errors from the graph are ignored.
        if (graph != null) {
            try {
                graph.setVolume(mute ? 0 : (float) Math.pow(volume, 1 / Math.E)); // loudness correction
            } catch (Exception e) {
            }
        }
    }

    /**
     * Set volume values loaded before.
     *
     * @param volume volume (from 0.0 to 1.0)
     * @param mute TRUE if volume is muted
     */
    public synchronized void setVolumeValues(float volume, boolean mute) {
        this.volume = volume;
        this.mute = mute;

        // The indicators are updated with timeout −1. Mute uses 0 when on, so the mute mark stays
        // visible.
        osdVolume.setVolume(volume, -1);
        osdVolume.setMute(mute, mute ? 0 : -1);

        setVolume();
    }

    /**
     * Gets volume value.
     *
     * @return volume value (from 0.0 to 1.0)
     */
    public synchronized float getVolume() {
        return volume;
    }

    /**
     * Checks media mute status.
     *
     * @return TRUE if the media is muted
     */
    public synchronized boolean isMute() {
        return mute;
    }

    /**
     * Seek current media file to the relative (in percents) or absolute position.
     *
     * @param seekVal position value to perform seek (in percents)
     * @param absoluteVal TRUE if seek must perform to the absolute value (in percents)
     */
    synchronized void seekFile(float seekVal, boolean absoluteVal) {
        // A relative seek adds seekVal % of the duration to the current time, while an absolute
        // seek goes to seekVal % of it. The result is clamped to 0 to duration − 1. Example:
        // duration 600 000 at position 590 000 plus 5 % gives 620 000, which clamps to 599 999.
        if (graph == null) {
            return;
        }
        int duration = graph.getDuration();
        int pos;
        if (!absoluteVal) {
            pos = graph.getTime();
            pos += seekVal * duration / 100;
        } else {
            pos = (int) (seekVal * duration / 100);
        }
        if (pos >= duration) {
            pos = duration - 1;
        }
        if (pos < 0) {
            pos = 0;
        }
        graph.setTimeValue(pos);
    }

    /**
     * Pause current media file.
     *
     */
    public synchronized void pause() {
        // Toggles between playing and paused and reports status 3 or 4 to the info bar. Nothing
        // happens without a graph or when not playing.
        if (graph == null || !playing) {
            return;
        }
        if (paused) {
            graph.play();
            paused = false;
            setStreamStatus(3, false);
        } else {
            graph.pause();
            paused = true;
            setStreamStatus(4, false);
        }
    }

    /**
     * Checks if current media file is paused.
     *
     * @return TRUE if current media file is paused
     */
    public synchronized boolean isPaused() {
        return paused;
    }

    /**
     * Checks if current media file is playing at the moment.
     *
     * @return TRUE if current media file is playing at the moment
     */
    public synchronized boolean isPlaying() {
        return playing;
    }

    /**
     * Checks if fullscreen mode is on.
     *
     * @return TRUE if fullscreen mode is on
     */
    public synchronized boolean isFullScreen() {
        return fullScreen;
    }

    /**
     * Enables fullscreen mode according to the number of fullscreen display.
     *
     * @param fullscreenDisplay fullscreen display number
     * @return TRUE if fullscreen mode is on
     */
    public synchronized boolean goFullScreen(int fullscreenDisplay) {
        // An existing full-screen frame makes this return true without changes. An out-of-range
        // display index falls back to the default screen. An unsupported device returns false with
        // no state change. Listeners hear false→true before the switch. fullScreen is set before
        // the renderer is built, because its constructor and run loop both read it.
        if (jfFullScreen != null) {
            return true;
        }

        GraphicsDevice[] gds = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
        gd = gds.length > fullscreenDisplay ? gds[fullscreenDisplay] : null;
        if (gd == null) {
            gd = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
        }
        if (!gd.isFullScreenSupported()) {
            System.out.println("Fullscreen is not supported on this device: " + gd.getIDstring());
            return false;
        }

        if (propertyChangeListener != null) {
            propertyChangeListener.propertyChange(new PropertyChangeEvent(this, "Fullscreen", new Boolean(false), new Boolean(true)));
        }

        fullScreen = true;
        FullScreenRenderer fullScreenRenderer = new FullScreenRenderer();
        fullScreenRenderer.start();

        return true;
    }

    /**
     * Disables fullscreen mode.
     *
     */
    public synchronized void leaveFullScreen() {
        // Only clears the flag. The renderer thread notices on its next loop check, at most about
        // 100 ms later, and closes the window through closeFullScreenWindow.
        fullScreen = false;
    }

    /**
     * Sets property change listener.
     *
     * @param propertyChangeListener
     */
    public void setPropertyChangeListener(PropertyChangeListener propertyChangeListener) {
        this.propertyChangeListener = propertyChangeListener;
    }

    /**
     * Called when the splash is finished.
     *
     */
    private synchronized void showChannelsWindowIfStopped() {
       // Runs when the splash ends, and opens the channel list only if nothing is playing and it
       // is not already open.
       if (sourceMode == IPTV_MODE && !playing && !osdChannelsWindow.isNeedToShow()) {
            showHideMediaList();
       }
    }

    /**
     * Cycle (show/hide) information bar and EPG (current programme) item (if provided).
     *
     */
    public synchronized void cycleShowHideInfo() {
        // With the IPTV list open in EPG view and both a programme and a channel selected, the
        // list is hidden and the programme's details are shown. The details window is created once
        // and then reused. In every other case the info bar cycles.
        if (closeEPGInfoWindowAndShowChannelsWindow()) {
            return;
        }

        if (sourceMode == IPTV_MODE && osdChannelsWindow.isNeedToShow() && osdChannelsWindow.isEPGSelected()) {
            EPGProgramme selEPGProgramme = osdChannelsWindow.getSelectedEPGProgramme();
            ChannelInfo selChannelInfo = osdChannelsWindow.getSelectedChannel();
            if (selEPGProgramme != null && selChannelInfo != null) {
                osdChannelsWindow.setShowWindow(-1, false);
                if (osdEPGInfoWindow == null) {
                    osdEPGInfoWindow = new OSDEPGInfoWindow(this, EPG_INFO_WINDOW_LEFT_POS, EPG_INFO_WINDOW_TOP_POS, EPG_INFO_WINDOW_WIDTH, EPG_INFO_WINDOW_HEIGHT);
                }
                osdEPGInfoWindow.setEPGProgramme(selEPGProgramme, selChannelInfo);
                osdEPGInfoWindow.setShowWindow(0);
                return;
            }
            osdInfoBar.cycleShowHideInfo();
        } else {
            osdInfoBar.cycleShowHideInfo();
        }
    }

    /**
     * Shows the source mode window if plugins are available, otherwise switches between IPTV and files.
     *
     */
    public synchronized void cycleSourceMode() {
        // Dialogs are closed first. With a source window, the call does nothing while it is open;
        // otherwise it hides all lists and shows the source window. Without one, the call toggles
        // between IPTV and files and leaves any other mode as it is.
        if (osdEPGInfoWindow != null && osdEPGInfoWindow.isNeedToShow()) {
            osdEPGInfoWindow.setShowWindow(250);
        }
        if (osdOptionsWindow != null && osdOptionsWindow.isNeedToShow()) {
            osdOptionsWindow.setShowWindow(250);
        }
        if (osdBandwidthWindow != null && osdBandwidthWindow.isNeedToShow()) {
            osdBandwidthWindow.setShowWindow(-1);
        }
        if (osdSeekPosWindow != null && osdSeekPosWindow.isNeedToShow()) {
            osdSeekPosWindow.setShowWindow(-1);
        }
        if (alPlugins != null && osdSourceModeWindow != null) {
            if (osdSourceModeWindow.isNeedToShow()) {
                return;
            }

            osdChannelsWindow.setShowWindow(-1);
            osdFilesWindow.setShowWindow(-1);
            if (osdPluginWindow != null) {
                osdPluginWindow.setShowWindow(-1);
            }

            osdSourceModeWindow.cycleShowHideWindow(250);
        } else {
            if (sourceMode == IPTV_MODE) {
                sourceMode = FILES_MODE;
                osdChannelsWindow.setShowWindow(-1);
                osdFilesWindow.setShowWindow(0);
            } else if (sourceMode == FILES_MODE) {
                sourceMode = IPTV_MODE;
                osdFilesWindow.setShowWindow(-1);
                osdChannelsWindow.setShowWindow(0);
            }
        }
    }

    /**
     * Sets current source mode.
     *
     * @param sourceMode
     */
    public synchronized void setSourceMode(int sourceMode) {
        this.sourceMode = sourceMode;
    }

    /**
     * Gets current source mode.
     *
     * @return sourceMode
     */
    public synchronized int getSourceMode() {
        return sourceMode;
    }

    /**
     * Call osdSplash to set the splash to the start.
     *
     * @param showProgressBar
     */
    public synchronized void setSplashStart(boolean showProgressBar) {
        if (osdSplash == null) {
            return;
        }
        osdSplash.start();
        osdSplash.setShowProgressBar(showProgressBar);
    }

    /**
     * Call osdSplash to set splash to FINISH state.
     *
     */
    public synchronized void setSplashFinishEnabled() {
        if (osdSplash != null) {
            osdSplash.setFinishEnabled();
        }
    }

    /**
     * Set the splash progress.
     *
     * @param progress splash progress
     */
    public synchronized void setProgress(int progress) {
        if (osdSplash != null) {
            osdSplash.setProgress(progress);
        }
    }

    /**
     * Show seek position OSD list window for a URL that has a stored seek position.
     * This allows choosing between starting from the beginning and the stored position.
     *
     * @param pos starting position to display
     */
    private synchronized void showSeekPosWindow(String pos) {
        osdChannelsWindow.setShowWindow(-1);
        osdFilesWindow.setShowWindow(-1);
        if (osdPluginWindow != null) {
            osdPluginWindow.setShowWindow(-1);
        }
        if (osdOptionsWindow != null) {
            osdOptionsWindow.setShowWindow(-1);
        }
        if (osdBandwidthWindow != null && osdBandwidthWindow.isNeedToShow()) {
            osdBandwidthWindow.setShowWindow(-1);
        }
        if (osdEPGInfoWindow != null && osdEPGInfoWindow.isNeedToShow()) {
            osdEPGInfoWindow.setShowWindow(250);
        }
        if (osdSourceModeWindow != null && osdSourceModeWindow.isNeedToShow()) {
            osdSourceModeWindow.setShowWindow(250);
        }

        // An unparsable position returns after the other windows were already closed, so no dialog
        // appears.
        int nPos;
        try {
            nPos = Integer.parseInt(pos);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return;
        }
        // The stored position is in milliseconds and is shown as hh:mm:ss: 3 723 000 becomes 3723
        // seconds, which gives 01:02:03.
        nPos /= 1000;
        int hours = nPos / 3600;
        nPos -= hours * 3600;
        int minutes = nPos / 60;
        int seconds = nPos % 60;
        String posDisplay = String.format("%02d:%02d:%02d", hours, minutes, seconds);

        // A new window is built on every call, with a title and exactly two rows.
        osdSeekPosWindow = new OSDListWindow(this, SEEK_POS_WINDOW_LEFT_POS, SEEK_POS_WINDOW_TOP_POS, SEEK_POS_WINDOW_WIDTH, TITLE_HEIGHT + ITEM_HEIGHT * 2);
        osdSeekPosWindow.setShowVerticalScrollBar(false);

        OSDListItem iTitle = new OSDListItem();
        iTitle.name = LanbeTo.getMessage("osd.seekPosWindow.startFrom") + " " + posDisplay + " ?";
        iTitle.nameColor = WINDOW_TITLE_COLOR;
        iTitle.bgColor = WINDOW_TITLE_BG_COLOR;
        iTitle.nameAlignment = OSDText.CENTER_ALIGNMENT;
        osdSeekPosWindow.setTitle(iTitle);

        OSDItem[] iYesNo = new OSDItem[2];

        OSDListItem iYes = new OSDListItem();
        iYes.name = LanbeTo.getMessage("text.yes");
        iYes.nameColor = ITEM_TEXT_COLOR;
        iYes.nameAlignment = OSDText.CENTER_ALIGNMENT;
        iYes.value = pos;
        iYesNo[0] = iYes;

        OSDListItem iNo = new OSDListItem();
        iNo.name = LanbeTo.getMessage("text.no");
        iNo.nameColor = ITEM_TEXT_COLOR;
        iNo.nameAlignment = OSDText.CENTER_ALIGNMENT;
        iNo.value = null;
        iYesNo[1] = iNo;

        osdSeekPosWindow.setItems(iYesNo);
    }

    /**
     * Show bandwidth OSD list window.
     *
     * @param bandwidthsNames bandwidths names
     * @param bandwidths bandwidths
     */
    public synchronized void showBandwidthWindow(String[] bandwidthsNames, String[] bandwidths) {
        osdChannelsWindow.setShowWindow(-1);
        osdFilesWindow.setShowWindow(-1);
        if (osdPluginWindow != null) {
            osdPluginWindow.setShowWindow(-1);
        }
        if (osdOptionsWindow != null) {
            osdOptionsWindow.setShowWindow(-1);
        }
        if (osdEPGInfoWindow != null && osdEPGInfoWindow.isNeedToShow()) {
            osdEPGInfoWindow.setShowWindow(250);
        }
        if (osdSourceModeWindow != null && osdSourceModeWindow.isNeedToShow()) {
            osdSourceModeWindow.setShowWindow(250);
        }
        // At most five rows are visible, and the scroll bar reaches the rest.
        int visibleRows = bandwidths.length;
        if (visibleRows > 5) {
            visibleRows = 5;
        }

        osdBandwidthWindow = new OSDListWindow(this, BANDWIDTH_WINDOW_LEFT_POS, BANDWIDTH_WINDOW_TOP_POS, BANDWIDTH_WINDOW_WIDTH, TITLE_HEIGHT + ITEM_HEIGHT * visibleRows);
        osdBandwidthWindow.setShowVerticalScrollBar(true);

        OSDListItem iTitle = new OSDListItem();
        iTitle.name = LanbeTo.getMessage("osd.bandwidthWindow.selectBandwidth");
        iTitle.nameColor = WINDOW_TITLE_COLOR;
        iTitle.bgColor = WINDOW_TITLE_BG_COLOR;
        iTitle.nameAlignment = OSDText.CENTER_ALIGNMENT;
        osdBandwidthWindow.setTitle(iTitle);

        OSDItem[] iBandwidths = new OSDItem[bandwidthsNames.length];
        // Names and values are paired by index, so bandwidths must be at least as long as
        // bandwidthsNames. Each value is later parsed as an integer by itemSelected.
        for (int i = 0; i < bandwidthsNames.length; i++) {
            OSDListItem iBandwidth = new OSDListItem();
            iBandwidth.name = bandwidthsNames[i];
            iBandwidth.nameColor = ITEM_TEXT_COLOR;
            iBandwidth.nameAlignment = OSDText.CENTER_ALIGNMENT;
            iBandwidth.value = bandwidths[i];
            iBandwidths[i] = iBandwidth;
        }

        osdBandwidthWindow.setItems(iBandwidths);
    }

    /**
     * Set networkSource and last selected channel info.
     *
     * @param preflightNetSrc Source instance
     * @param preflightChannelInfo selected channel to play
     */
    public synchronized void setPreflightData(Source preflightNetSrc, ChannelInfo preflightChannelInfo) {
        this.preflightNetSrc = preflightNetSrc;
        this.preflightChannelInfo = preflightChannelInfo;
    }

    /**
     * Only the files and plugin lists show resume progress, so IPTV mode needs no refresh.
     */
    private void refreshPlayedURLsProgress() {
        switch (sourceMode) {
            case FILES_MODE:
                osdFilesWindow.refreshPlayedURLsProgress();
                break;
            case PLUGIN_MODE:
                osdPluginWindow.refreshPlayedURLsProgress();
                break;
            case IPTV_MODE:
            default:
                break;
        }
    }

    /**
     * Set subtitles text.
     *
     * @param subtitlesText subtitles text
     */
    public synchronized void setSubtitlesText(String subtitlesText) {
        this.subtitlesText = subtitlesText;

        // The line count is the number of '\n' plus one, and the box grows upward from the bottom.
        // Two lines in mode 1 give a height of 0.1375 starting at 0.8625.
        int linesCnt = 1;
        for (int i = 0; i < subtitlesText.length(); i++) {
            if (subtitlesText.charAt(i) == '\n') {
                linesCnt++;
            }
        }
        osdSubtitlesText.setTextBounds(SUBTITLES_LEFT_POS, 1 - SUBTITLES_LINE_HEIGHT * linesCnt, SUBTITLES_WIDTH, SUBTITLES_LINE_HEIGHT * linesCnt);

        if (osdSubtitlesText != null) {
            osdSubtitlesText.setText(this.subtitlesText, Color.white);
        }
        // The timestamp restarts the 4000 ms display window in renderScreen.
        lastSubtitlesText = System.currentTimeMillis();
    }

    /**
     * Stop graph and TV source.
     *
     * @param status status to show in info bar
     * @param hideInfoBar TRUE if info bar should be hidden after showing the status
     */
    public synchronized void stopGraphAndSource(int status, boolean hideInfoBar) {
        // A plain stop is never treated as finished, so progress is taken from the current
        // position.
        stopGraphAndSource(status, hideInfoBar, false);
    }

    /**
     * Stop graph and TV source. Also, store the playback progress of the current file.
     *
     * @param status status to show in info bar
     * @param hideInfoBar TRUE if info bar should be hidden after showing the status
     * @param isDone TRUE if the current stream is done
     */
    public synchronized void stopGraphAndSource(int status, boolean hideInfoBar, boolean isDone) {
        if (graph != null) {
            try {
                String id = "" + (filename == null ? "null" : filename.hashCode());
                int duration = graph.getDuration();
                float progress = 0;
                int currPos = 0;
                // Progress is recorded only for files with a known, positive duration. A finished
                // stream counts as 1. Anything above 2 % stores or updates the position, progress
                // and time. At 2 % or less, an existing entry is removed, so a file stopped 30 s
                // into an hour (0.0083) is not offered a resume.
                if (filename != null && duration > 0) {
                    currPos = graph.getTime();

                    progress = isDone ? 1 : ((float) currPos / duration);
                    if (progress > 0.02F) {
                        if (hmPlayedURLs.containsKey(id)) {
                            String[] val = hmPlayedURLs.get(id);
                            val[0] = "" + currPos;
                            val[1] = "" + progress;
                            val[2] = "" + new Date().getTime();
                        } else {
                            String[] val = new String[3];
                            val[0] = "" + currPos;
                            val[1] = "" + progress;
                            val[2] = "" + new Date().getTime();
                            hmPlayedURLs.put(id, val);
                        }

                        PlayedURLs.save(hmPlayedURLs);
                        refreshPlayedURLsProgress();
                    } else if (hmPlayedURLs != null && hmPlayedURLs.containsKey(id)) {
                        hmPlayedURLs.remove(id);

                        PlayedURLs.save(hmPlayedURLs);
                        refreshPlayedURLsProgress();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Dispose errors are printed, and graph and iss are cleared regardless, so the player
            // always ends up detached.
            try {
                graph.dispose();
            } catch (Exception e) {
                e.printStackTrace();
            }
            graph = null;
            iss = null;
        }
        if (preflightNetSrc != null) {
            preflightNetSrc.closeSource(true);
        }
        if (osdBandwidthWindow != null && osdBandwidthWindow.isNeedToShow()) {
            osdBandwidthWindow.setShowWindow(-1);
        }

        preflightNetSrc = null;
        preflightChannelInfo = null;
        setStreamStatus(status, hideInfoBar);
        biFrame = null;
        playing = false;
        paused = false;
        // The options window is dropped because it lists the stopped media's tracks. setGraph
        // builds a fresh one.
        osdOptionsWindow = null;

        screenSaverDeactivator.setDeactivate(false);

        // When no list is open after stopping, the current source's list is shown, so the screen
        // is not left empty.
        if (!osdChannelsWindow.isNeedToShow() && !osdFilesWindow.isNeedToShow() && (osdPluginWindow == null || !osdPluginWindow.isNeedToShow())) {
            showHideMediaList();
        }

        hasAudioTracks = false;
        hasSubtitles = false;
    }

    /**
     * The second most important function (after renderScreen()):
     * attach the DSFiltergraph to the OSDScreen class and use BufferedImage to get the current frame of the graph.
     *
     * @param graph DSFiltergraph instance
     */
    public synchronized void setGraph(DSFiltergraph graph) {
        // Order matters. The graph is stored before the options window is built and before volume
        // is applied. The lists are hidden (the channel list only when hideChannelsList is set),
        // the options window applies saved aspect and zoom, and the frame image is fetched once
        // before playback flags are set.
        this.graph = graph;

        screenSaverDeactivator.setDeactivate(true);

        if (props.hideChannelsList) {
            osdChannelsWindow.setShowWindow(-1);
        }
        if (osdPluginWindow != null) {
            osdPluginWindow.setShowWindow(-1);
        }
        osdFilesWindow.setShowWindow(-1);

        createOSDOptionsWindow();

        // renderScreen draws whatever image this field holds on each pass. It is fetched from the
        // graph here and cleared again by stopGraphAndSource.
        biFrame = graph.getImage();

        setFullscreenDisplayRefreshRateToGraphs();
        start();
    }
}
