package lanbeto;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;

/**
 * The status panel at the bottom of the settings window: a text on the left and, while the
 * channel signal check runs, a progress bar with a cancel button on the right. All methods run on
 * the Swing thread, except isProgressNeedExit, which the checking thread polls.
 */
public class StatusLine extends JPanel {

	private JLabel			jlText			= null;
	private JPanel			jpProgress		= null;
	private JProgressBar	jpbProgress		= null;
	private volatile boolean progressNeedExit = false;

	public StatusLine() {
		setLayout(new BorderLayout(5, 0));
		setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));

		jlText = new JLabel(" ");
		add(jlText, BorderLayout.CENTER);

		jpProgress = new JPanel(new FlowLayout(FlowLayout.RIGHT, 2, 0));
		jpbProgress = new JProgressBar(0, 100);
		jpbProgress.setStringPainted(true);
		jpbProgress.setPreferredSize(new Dimension(250, 18));
		jpProgress.add(jpbProgress);
		JButton jbCancel = new JButton("X");
		jbCancel.setToolTipText(LanbeTo.getMessage("text.cancel"));
		jbCancel.setMargin(new Insets(0, 4, 0, 4));
		jbCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// The checking thread sees this before its next channel and hides the progress.
				progressNeedExit = true;
			}
		});
		jpProgress.add(jbCancel);
		jpProgress.setVisible(false);
		add(jpProgress, BorderLayout.EAST);
	}

	/**
	 * Shows a text, plain or html. A warning (e.g. the player is busy) is shown in red.
	 */
	public void setText(String text, boolean warning) {
		jlText.setForeground(warning ? Color.RED : UIManager.getColor("Label.foreground"));
		jlText.setText(text);
	}

	public void setProgressToolTip(String toolTip) {
		jpbProgress.setToolTipText(toolTip);
	}

	public void showProgress() {
		progressNeedExit = false;
		setProgress(0, null);
		jpProgress.setVisible(true);
		revalidate();
	}

	/**
	 * Percent 0..100; the optional text follows the percentage on the bar, e.g. "25% (pass 1/2)".
	 */
	public void setProgress(int percent, String text) {
		jpbProgress.setValue(percent);
		jpbProgress.setString(percent + "%" + (text != null ? " " + text : ""));
	}

	public void hideProgress() {
		jpProgress.setVisible(false);
		revalidate();
	}

	/**
	 * True after the user cancelled the running check, until the next showProgress.
	 */
	public boolean isProgressNeedExit() {
		return progressNeedExit;
	}
}
