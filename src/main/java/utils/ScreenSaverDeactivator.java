package utils;

import java.awt.Robot;
import java.awt.event.KeyEvent;

/**
 * A daemon thread that keeps the screen saver off while deactivation is on, by a Shift key tap
 * every 30 s (a key nobody binds, and one that moves no pointer over the OSD). Where no Robot can
 * be made (no display) it quietly does nothing.
 */
public class ScreenSaverDeactivator extends Thread {

	private volatile boolean deactivate = false;

	public ScreenSaverDeactivator() {
		super("ScreenSaverDeactivator");
		setDaemon(true);
	}

	/**
	 * @param deactivate true while the screen saver must stay off
	 */
	public void setDeactivate(boolean deactivate) {
		this.deactivate = deactivate;
	}

	@Override
	public void run() {
		Robot robot;
		try {
			robot = new Robot();
		} catch (Exception e) {
			return;
		}
		while (true) {
			try {
				Thread.sleep(30000);
			} catch (InterruptedException e) {
				return;
			}
			if (deactivate) {
				robot.keyPress(KeyEvent.VK_SHIFT);
				robot.keyRelease(KeyEvent.VK_SHIFT);
			}
		}
	}
}
