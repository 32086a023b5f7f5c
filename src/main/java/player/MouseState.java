package player;

/**
 * Mouse input as the OSD's listeners record it, under the OSDScreen monitor, for the render loop
 * to read. Positions are panel pixels, -1 when none.
 */
public class MouseState {

	public static int x = -1;
	public static int y = -1;
	/**
	 * Where the left button went down, until it is released.
	 */
	public static int pressedX = -1;
	public static int pressedY = -1;
	/**
	 * Where a drag with the left button is, until the button is released.
	 */
	public static int draggedX = -1;
	public static int draggedY = -1;
	/**
	 * Click count of the last left click; cleared each frame and by whatever consumes it.
	 */
	public static int leftClicked = 0;
	/**
	 * The last wheel rotation; cleared each frame.
	 */
	public static int wheelRotation = 0;
}
