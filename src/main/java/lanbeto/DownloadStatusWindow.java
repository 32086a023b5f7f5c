package lanbeto;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

/**
 * Non-modal progress window over the main window while playlists or EPG are downloaded, loaded
 * or saved. The title names the job, the titled border the current source. LanbeTo disposes it
 * when the reload chain ends.
 */
public class DownloadStatusWindow extends JDialog {

	private JPanel			jpProgress	= null;
	private TitledBorder	titledBorder= null;
	private JProgressBar	jpbProgress	= null;

	public DownloadStatusWindow(LanbeTo lanbeTo, String title) {
		super(lanbeTo.jfMainWin, title, false);
		setResizable(false);
		titledBorder = new TitledBorder(" ");
		jpProgress = new JPanel(new BorderLayout());
		jpProgress.setBorder(titledBorder);
		jpbProgress = new JProgressBar(0, 100);
		jpbProgress.setStringPainted(true);
		jpbProgress.setPreferredSize(new Dimension(350, 20));
		jpProgress.add(jpbProgress, BorderLayout.CENTER);
		JPanel jpContent = new JPanel(new BorderLayout());
		jpContent.setBorder(new EmptyBorder(5, 5, 5, 5));
		jpContent.add(jpProgress, BorderLayout.CENTER);
		getContentPane().add(jpContent, BorderLayout.CENTER);
		pack();
		setLocationRelativeTo(lanbeTo.jfMainWin);
	}

	public void setTitledBorder(String text) {
		titledBorder.setTitle(text);
		jpProgress.repaint();
	}

	/**
	 * Percent 0..100.
	 */
	public void setProgress(int progress) {
		jpbProgress.setValue(progress);
	}
}
