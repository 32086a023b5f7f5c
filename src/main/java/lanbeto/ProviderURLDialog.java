/*
 * Shows a modal form that collects one playlist source: a name, a URL or a local file path, a text
 * encoding, the M3U or XSPF format, and an EPG name for XSPF. The constructor builds the whole
 * form. A caller can fill the EPG choices with setEPGNames before showing the dialog, then read
 * the result with getProviderData after it closes. The private selected flag is the only link
 * between the OK/Cancel handlers and getProviderData. The last file picked through the "..."
 * button is kept and exposed, so it can seed the next dialog's file chooser.
 */
package lanbeto;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ProviderURLDialog extends JDialog {

    private final JPanel contentPanel = new JPanel();
    private JTextField jtfURL;
    private JComboBox<String> jcbEncoding;
    /**
     * Only an accepted OK sets this to true. Closing the window from its frame leaves it false, so
     * that path reads like Cancel and getProviderData returns null.
     */
    private boolean selected = false;
    private JTextField jtfName;
    private JRadioButton jrbM3U;
    private JRadioButton jrbXSPF;
    private JComboBox<String> jcbEPGName;
    /**
     * Holds the constructor argument, which may be null, until a file is approved in the chooser;
     * after that it holds that file's path.
     */
    private String lastAddedPlaylistFilename = null;
    /**
     * The chooser is created on the first "..." click and then reused, so later opens within this
     * dialog keep the folder last browsed.
     */
    private JFileChooser jfc = null;

    public ProviderURLDialog(JFrame jfMainWin, final String lastAddedPlaylistFilename) {
        // The true flag makes the dialog modal, so the caller's setVisible(true) blocks until OK
        // or Cancel hides it.
        super(jfMainWin, true);
        setTitle(LanbeTo.getMessage("providerURLDialog.addPlaylist"));
        setBounds(150, 150, 450, 127);
        getContentPane().setLayout(new BorderLayout());        
        this.lastAddedPlaylistFilename = lastAddedPlaylistFilename;
        contentPanel.setBorder(new TitledBorder(null, LanbeTo.getMessage("providerURLDialog.addPlaylist"), TitledBorder.LEADING, TitledBorder.TOP, null, null));
        getContentPane().add(contentPanel, BorderLayout.CENTER);
        GridBagLayout gbl_contentPanel = new GridBagLayout();
        // The grid has three columns and seven rows. The zero-filled size arrays set no minimums.
        // Columns 0 and 1 share extra width while the file-button column stays fixed. Only the
        // empty row 6 takes extra height, which keeps the form rows packed at the top.
        gbl_contentPanel.columnWidths = new int[3];
        gbl_contentPanel.rowHeights = new int[7];
        gbl_contentPanel.columnWeights = new double[]{1.0, 1.0, 0.0};
        gbl_contentPanel.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 1.0};
        contentPanel.setLayout(gbl_contentPanel);
        {
            JLabel lblFormat = new JLabel(LanbeTo.getMessage("providerURLDialog.format"));
            GridBagConstraints gbc_lblFormat = new GridBagConstraints();
            gbc_lblFormat.anchor = GridBagConstraints.WEST;
            gbc_lblFormat.insets = new Insets(0, 0, 5, 5);
            gbc_lblFormat.gridx = 0;
            gbc_lblFormat.gridy = 0;
            contentPanel.add(lblFormat, gbc_lblFormat);
        }
        {
            JPanel jpFormat = new JPanel();
            GridBagConstraints gbc_jpFormat = new GridBagConstraints();
            gbc_jpFormat.insets = new Insets(0, 0, 5, 0);
            gbc_jpFormat.fill = GridBagConstraints.BOTH;
            gbc_jpFormat.gridx = 1;
            gbc_jpFormat.gridy = 0;
            contentPanel.add(jpFormat, gbc_jpFormat);
            jpFormat.setLayout(new BoxLayout(jpFormat, BoxLayout.X_AXIS));
            {
                jrbM3U = new JRadioButton("M3U");
                // M3U is the default, which matches the EPG combo starting disabled further down.
                jrbM3U.setSelected(true);
                jpFormat.add(jrbM3U);
            }
            {
                jrbXSPF = new JRadioButton("XSPF");
                // The listener reads the jcbEPGName field when an event fires, not when it is
                // added. That field is assigned later in the constructor, before any user
                // interaction. Deselecting XSPF by picking M3U also fires this listener, which
                // disables the combo again.
                jrbXSPF.addChangeListener(new ChangeListener() {

                    @Override
                    public void stateChanged(ChangeEvent arg0) {
                        if (jrbXSPF.isSelected()) {
                            jcbEPGName.setEnabled(true);
                        } else {
                            jcbEPGName.setEnabled(false);
                        }
                    }
                });
                jpFormat.add(jrbXSPF);
            }
        }
        {
            JLabel lblProvidersName = new JLabel(LanbeTo.getMessage("providerURLDialog.provName"));
            GridBagConstraints gbc_lblProvidersName = new GridBagConstraints();
            gbc_lblProvidersName.anchor = GridBagConstraints.WEST;
            gbc_lblProvidersName.insets = new Insets(0, 0, 5, 5);
            gbc_lblProvidersName.gridx = 0;
            gbc_lblProvidersName.gridy = 1;
            contentPanel.add(lblProvidersName, gbc_lblProvidersName);
        }
        {
            jtfName = new JTextField();
            jtfName.setColumns(60);
            GridBagConstraints gbc_jtfName = new GridBagConstraints();
            gbc_jtfName.insets = new Insets(0, 0, 5, 0);
            gbc_jtfName.fill = GridBagConstraints.HORIZONTAL;
            gbc_jtfName.gridx = 1;
            gbc_jtfName.gridy = 1;
            contentPanel.add(jtfName, gbc_jtfName);
        }
        {
            JLabel lblProvidersPlaylistURL = new JLabel(LanbeTo.getMessage("providerURLDialog.playlistURL"));
            GridBagConstraints gbc_lblProvidersPlaylistURL = new GridBagConstraints();
            gbc_lblProvidersPlaylistURL.anchor = GridBagConstraints.WEST;
            gbc_lblProvidersPlaylistURL.insets = new Insets(0, 0, 5, 5);
            gbc_lblProvidersPlaylistURL.gridx = 0;
            gbc_lblProvidersPlaylistURL.gridy = 2;
            contentPanel.add(lblProvidersPlaylistURL, gbc_lblProvidersPlaylistURL);
        }
        {
            jtfURL = new JTextField();
            GridBagConstraints gbc_jtfURL = new GridBagConstraints();
            gbc_jtfURL.insets = new Insets(0, 0, 5, 0);
            gbc_jtfURL.fill = GridBagConstraints.HORIZONTAL;
            gbc_jtfURL.gridx = 1;
            gbc_jtfURL.gridy = 2;
            contentPanel.add(jtfURL, gbc_jtfURL);
            jtfURL.setColumns(60);
        }
        {
            JButton jbSelectFile = new JButton("...");
            jbSelectFile.setToolTipText(LanbeTo.getMessage("providerURLDialog.selectPlaylistFile"));
            // Pinning all three sizes to 20x20 stops the layout from stretching the button to the
            // URL field's height.
            jbSelectFile.setPreferredSize(new Dimension(20, 20));
            jbSelectFile.setMinimumSize(new Dimension(20, 20));
            jbSelectFile.setMaximumSize(new Dimension(20, 20));
            jbSelectFile.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent ae) {
                    if (jfc == null) {
                        // This uses the constructor parameter, which shadows the field, and only
                        // on first creation. A null value starts the chooser in the default user
                        // directory. A file path makes the chooser open in that file's parent
                        // folder.
                        jfc = new JFileChooser(lastAddedPlaylistFilename);
                        jfc.setDialogTitle(LanbeTo.getMessage("providerURLDialog.selectPlaylistFile"));
                    }
                    int returnVal = jfc.showOpenDialog(ProviderURLDialog.this);
                    if (returnVal == JFileChooser.APPROVE_OPTION) {
                        // The chosen local path goes straight into the URL field, so a file path
                        // is returned as the url just like a typed address.
                        ProviderURLDialog.this.lastAddedPlaylistFilename = jfc.getSelectedFile().getPath();
                        jtfURL.setText(ProviderURLDialog.this.lastAddedPlaylistFilename);
                    }
                }
            });
            jbSelectFile.setMargin(new Insets(0, 0, 0, 0));
            GridBagConstraints gbc_jbSelectFile = new GridBagConstraints();
            gbc_jbSelectFile.insets = new Insets(0, 0, 5, 0);
            gbc_jbSelectFile.gridx = 2;
            gbc_jbSelectFile.gridy = 2;
            contentPanel.add(jbSelectFile, gbc_jbSelectFile);
        }
        {
            JLabel lblEncoding = new JLabel(LanbeTo.getMessage("providerURLDialog.encoding"));
            GridBagConstraints gbc_lblEncoding = new GridBagConstraints();
            gbc_lblEncoding.insets = new Insets(0, 0, 5, 5);
            gbc_lblEncoding.anchor = GridBagConstraints.WEST;
            gbc_lblEncoding.gridx = 0;
            gbc_lblEncoding.gridy = 3;
            contentPanel.add(lblEncoding, gbc_lblEncoding);
        }
        {
            jcbEncoding = new JComboBox<>();
            // The combo is editable, so any charset name can be typed; UTF8 and CP1251 are only
            // presets. getSelectedItem later returns the typed text.
            jcbEncoding.setEditable(true);
            jcbEncoding.setModel(new DefaultComboBoxModel<>(new String[]{"UTF8", "CP1251"}));
            GridBagConstraints gbc_jcbEncoding = new GridBagConstraints();
            gbc_jcbEncoding.insets = new Insets(0, 0, 5, 0);
            gbc_jcbEncoding.anchor = GridBagConstraints.WEST;
            gbc_jcbEncoding.gridx = 1;
            gbc_jcbEncoding.gridy = 3;
            contentPanel.add(jcbEncoding, gbc_jcbEncoding);
        }
        {
            JLabel lblEpgName = new JLabel(LanbeTo.getMessage("providerURLDialog.epgName"));
            GridBagConstraints gbc_lblEpgName = new GridBagConstraints();
            gbc_lblEpgName.insets = new Insets(0, 0, 15, 5);
            gbc_lblEpgName.anchor = GridBagConstraints.WEST;
            gbc_lblEpgName.gridx = 0;
            gbc_lblEpgName.gridy = 4;
            contentPanel.add(lblEpgName, gbc_lblEpgName);
        }
        {
            JPanel buttonPane = new JPanel();
            buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
            getContentPane().add(buttonPane, BorderLayout.SOUTH);
            {
                JButton okButton = new JButton("OK");
                okButton.addActionListener(new ActionListener() {

                    public void actionPerformed(ActionEvent e) {
                        // An empty name or URL leaves the dialog open with no message and selected
                        // unchanged. Whitespace is not trimmed, so a name of "  " (length 2)
                        // passes.
                        if ((jtfName.getText() == null) || (jtfName.getText().length() == 0)) {
                            return;
                        }
                        if ((jtfURL.getText() == null) || (jtfURL.getText().length() == 0)) {
                            return;
                        }
                        selected = true;
                        // Hiding the dialog releases the blocked modal setVisible call in the
                        // caller.
                        ProviderURLDialog.this.setVisible(false);
                    }
                });
                okButton.setActionCommand("OK");
                buttonPane.add(okButton);
                // Pressing Enter anywhere in the dialog runs the same validation as clicking OK.
                getRootPane().setDefaultButton(okButton);
            }
            {
                JButton cancelButton = new JButton(LanbeTo.getMessage("text.cancel"));
                cancelButton.addActionListener(new ActionListener() {

                    @Override
                    public void actionPerformed(ActionEvent ae) {
                        selected = false;
                        ProviderURLDialog.this.setVisible(false);
                    }
                });
                cancelButton.setActionCommand("Cancel");
                buttonPane.add(cancelButton);
            }
        }
        // Grouping makes the two radio buttons mutually exclusive. Both must already exist, which
        // is why this runs after the format panel is built.
        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(jrbM3U);
        buttonGroup.add(jrbXSPF);
        {
            jcbEPGName = new JComboBox<>();
            // The combo starts disabled because M3U is preselected. It is editable so an EPG name
            // not in the list can be entered.
            jcbEPGName.setEnabled(false);
            jcbEPGName.setEditable(true);
            GridBagConstraints gbc_jcbEPGName = new GridBagConstraints();
            // The 15-pixel bottom inset separates the last input row from the note below it.
            gbc_jcbEPGName.insets = new Insets(0, 0, 15, 0);
            gbc_jcbEPGName.fill = GridBagConstraints.HORIZONTAL;
            gbc_jcbEPGName.gridx = 1;
            gbc_jcbEPGName.gridy = 4;
            contentPanel.add(jcbEPGName, gbc_jcbEPGName);
        }
        JLabel jlInfo1 = new JLabel(LanbeTo.getMessage("providerURLDialog.xspfNote"));
        GridBagConstraints gbc_jlInfo1 = new GridBagConstraints();
        gbc_jlInfo1.anchor = GridBagConstraints.WEST;
        // Spanning all three columns lets the note use the full form width.
        gbc_jlInfo1.gridwidth = 3;
        gbc_jlInfo1.gridx = 0;
        gbc_jlInfo1.gridy = 5;
        contentPanel.add(jlInfo1, gbc_jlInfo1);
        // pack sizes the dialog to its components' preferred sizes and replaces the earlier
        // bounds. Centering on the main window then replaces the earlier position.
        pack();
        setResizable(false);
        setLocationRelativeTo(jfMainWin);
        jtfName.requestFocus();
    }

    /**
     * Returns null unless OK was accepted. The name fallback to "" is not reached after OK,
     * because OK already requires a non-empty name. Combo items become strings through
     * concatenation. epgName is read whatever the format is, so an M3U result can carry the first
     * EPG name that setEPGNames preselected.
     */
    public ProviderData getProviderData() {
        if (selected) {
            ProviderData providerData = new ProviderData();
            providerData.name = (jtfName.getText() != null && jtfName.getText().length() != 0) ? jtfName.getText() : "";
            providerData.url = jtfURL.getText();
            providerData.encoding = (jcbEncoding.getSelectedItem() == null) ? "" : jcbEncoding.getSelectedItem() + "";
            // Only the M3U button is checked; any other state is recorded as XSPF.
            providerData.format = jrbM3U.isSelected() ? ProviderData.TYPE_M3U : ProviderData.TYPE_XSPF;
            providerData.epgName = (jcbEPGName.getSelectedItem() == null) ? "" : jcbEPGName.getSelectedItem() + "";
            return providerData;
        }
        return null;
    }

    /**
     * Rebuilds the EPG choices. Clearing happens first, so null input leaves an empty combo. Only
     * entries with jtv set are added, in list order, and duplicates are kept. For example, entries
     * with jtv true, false, true give two items, with the first one selected.
     */
    public void setEPGNames(ArrayList<EPGURLData> alEPGURLs) {
        jcbEPGName.removeAllItems();
        if (alEPGURLs == null) {
            return;
        }
        // Fill combobox with EPG names (only jtv based)
        for (int i = 0; i < alEPGURLs.size(); i++) {
            if (alEPGURLs.get(i).jtv) {
                jcbEPGName.addItem(alEPGURLs.get(i).shortName);
            }
        }
        // The guard avoids calling setSelectedIndex(0) on an empty combo, where that index is out
        // of range.
        if (jcbEPGName.getItemCount() > 0) {
            jcbEPGName.setSelectedIndex(0);
        }
    }
    
    /**
     * Returns the constructor value, possibly null, if no file was approved during this dialog's
     * life.
     */
    public String getLastAddedPlaylistFilename() {
        return lastAddedPlaylistFilename;
    }    
}
