package lanbeto;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Modal dialog for a new EPG source: short name, URL or local file, and for the JTV format the
 * encodings of its file names and of its data. The caller reads getEPGURLData after it closes.
 */
public class EPGURLDialog extends JDialog {

	private final JPanel contentPanel = new JPanel();
	private JTextField jtfShortName;
	private JTextField jtfURL;
	private JCheckBox jcbJTV;
	private JComboBox<String> jcbFileEncoding;
	private JComboBox<String> jcbDataEncoding;
	private boolean selected = false;
	private JFileChooser jfc = null;

	public EPGURLDialog(JFrame jfMainWin) {
		super(jfMainWin, true);
		setTitle(LanbeTo.getMessage("epgURLDialog.addEPG"));
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new TitledBorder(null, LanbeTo.getMessage("epgURLDialog.addEPG"), TitledBorder.LEADING, TitledBorder.TOP, null, null));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		GridBagLayout gbl_contentPanel = new GridBagLayout();
		// Column 2 holds only the "..." button and does not stretch.
		gbl_contentPanel.columnWeights = new double[]{0.0, 1.0, 0.0};
		contentPanel.setLayout(gbl_contentPanel);

		jtfShortName = new JTextField();
		jtfShortName.setColumns(60);
		addRow(LanbeTo.getMessage("table.epgURLs.name"), jtfShortName, 0, GridBagConstraints.HORIZONTAL);

		jtfURL = new JTextField();
		jtfURL.setColumns(60);
		addRow(LanbeTo.getMessage("table.epgURLs.url"), jtfURL, 1, GridBagConstraints.HORIZONTAL);
		JButton jbSelectFile = new JButton("...");
		jbSelectFile.setToolTipText(LanbeTo.getMessage("epgURLDialog.selectEPGFile"));
		jbSelectFile.setPreferredSize(new Dimension(20, 20));
		jbSelectFile.setMinimumSize(new Dimension(20, 20));
		jbSelectFile.setMaximumSize(new Dimension(20, 20));
		jbSelectFile.setMargin(new Insets(0, 0, 0, 0));
		jbSelectFile.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// Kept, so a second pick starts in the folder of the first.
				if (jfc == null) {
					jfc = new JFileChooser();
					jfc.setDialogTitle(LanbeTo.getMessage("epgURLDialog.selectEPGFile"));
				}
				// A local file stands in the URL field as a plain path; EPGDownloader copies it.
				if (jfc.showOpenDialog(EPGURLDialog.this) == JFileChooser.APPROVE_OPTION) {
					jtfURL.setText(jfc.getSelectedFile().getPath());
				}
			}
		});
		GridBagConstraints gbc_jbSelectFile = new GridBagConstraints();
		gbc_jbSelectFile.insets = new Insets(0, 0, 5, 0);
		gbc_jbSelectFile.gridx = 2;
		gbc_jbSelectFile.gridy = 1;
		contentPanel.add(jbSelectFile, gbc_jbSelectFile);

		jcbJTV = new JCheckBox();
		addRow(LanbeTo.getMessage("table.epgURLs.jtv"), jcbJTV, 2, GridBagConstraints.NONE);

		// Editable, so other encodings can be typed in. Like the EPG table, the encodings are only
		// for the JTV format and can be changed only while it is checked.
		jcbFileEncoding = new JComboBox<>(new String[]{"CP866", "CP1251", "UTF8"});
		jcbFileEncoding.setEditable(true);
		jcbFileEncoding.setEnabled(false);
		addRow(LanbeTo.getMessage("table.epgURLs.fileEncoding"), jcbFileEncoding, 3, GridBagConstraints.NONE);

		jcbDataEncoding = new JComboBox<>(new String[]{"CP1251", "CP866", "UTF8"});
		jcbDataEncoding.setEditable(true);
		jcbDataEncoding.setEnabled(false);
		addRow(LanbeTo.getMessage("table.epgURLs.dataEncoding"), jcbDataEncoding, 4, GridBagConstraints.NONE);

		jcbJTV.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent ce) {
				jcbFileEncoding.setEnabled(jcbJTV.isSelected());
				jcbDataEncoding.setEnabled(jcbJTV.isSelected());
			}
		});

		JPanel buttonPane = new JPanel();
		buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
		getContentPane().add(buttonPane, BorderLayout.SOUTH);
		JButton okButton = new JButton("OK");
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// As in ProviderURLDialog, an empty name or URL keeps the dialog open.
				if (jtfShortName.getText() == null || jtfShortName.getText().length() == 0) {
					return;
				}
				if (jtfURL.getText() == null || jtfURL.getText().length() == 0) {
					return;
				}
				selected = true;
				setVisible(false);
			}
		});
		okButton.setActionCommand("OK");
		buttonPane.add(okButton);
		getRootPane().setDefaultButton(okButton);
		JButton cancelButton = new JButton(LanbeTo.getMessage("text.cancel"));
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				selected = false;
				setVisible(false);
			}
		});
		cancelButton.setActionCommand("Cancel");
		buttonPane.add(cancelButton);

		pack();
		setResizable(false);
		setLocationRelativeTo(jfMainWin);
		jtfShortName.requestFocus();
	}

	private void addRow(String label, Component component, int row, int fill) {
		GridBagConstraints gbc_label = new GridBagConstraints();
		gbc_label.anchor = GridBagConstraints.WEST;
		gbc_label.insets = new Insets(0, 0, 5, 5);
		gbc_label.gridx = 0;
		gbc_label.gridy = row;
		contentPanel.add(new JLabel(label), gbc_label);
		GridBagConstraints gbc_component = new GridBagConstraints();
		gbc_component.anchor = GridBagConstraints.WEST;
		gbc_component.fill = fill;
		gbc_component.insets = new Insets(0, 0, 5, 0);
		gbc_component.gridx = 1;
		gbc_component.gridy = row;
		contentPanel.add(component, gbc_component);
	}

	/**
	 * Only meaningful after the modal dialog has closed. Null unless OK was accepted.
	 */
	public EPGURLData getEPGURLData() {
		if (!selected) {
			return null;
		}
		EPGURLData epgURLData = new EPGURLData();
		epgURLData.shortName = jtfShortName.getText();
		epgURLData.url = jtfURL.getText();
		epgURLData.jtv = jcbJTV.isSelected();
		// The boxes are editable, so any typed charset name comes back; "" turns it into a String.
		epgURLData.fileEncoding = jcbFileEncoding.getSelectedItem() == null ? "" : jcbFileEncoding.getSelectedItem() + "";
		epgURLData.dataEncoding = jcbDataEncoding.getSelectedItem() == null ? "" : jcbDataEncoding.getSelectedItem() + "";
		return epgURLData;
	}
}
