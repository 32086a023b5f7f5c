/*
 * Shows a modal box with the program's icon, its name in bold and its version, closed by OK, Enter
 * or the window's close button, and centred over the parent.
 */
package lanbeto;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * Modal dialog with the program's icon, name and version.
 */
public class AboutDialog extends JDialog {

	public AboutDialog(JFrame parent) {
		// Modal, so setVisible(true) blocks the caller until the dialog is disposed.
		super(parent, true);
		// The caller only shows it, so closing disposes it.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setTitle(LanbeTo.getMessage("display.controls.about"));
		getContentPane().setLayout(new BorderLayout());
		JLabel jlAbout = new JLabel("<html><B>LanbeTo</B><br>" + LanbeTo.APP_VERSION + "</html>",
				new ImageIcon(AboutDialog.class.getResource("/images/LanbeTo.png")), JLabel.LEFT);
		jlAbout.setIconTextGap(15);
		jlAbout.setBorder(new EmptyBorder(15, 15, 15, 15));
		getContentPane().add(jlAbout, BorderLayout.CENTER);
		JPanel buttonPane = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		getContentPane().add(buttonPane, BorderLayout.SOUTH);
		JButton okButton = new JButton("OK");
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		buttonPane.add(okButton);
		// Enter presses OK from anywhere in the dialog, which disposes it.
		getRootPane().setDefaultButton(okButton);
		pack();
		setResizable(false);
		// Comes after pack, so the final size is known when centring over the parent.
		setLocationRelativeTo(parent);
	}
}
