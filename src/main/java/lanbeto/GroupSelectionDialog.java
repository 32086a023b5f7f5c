/*
 * Modal dialog that offers a list of group titles for a single choice. Because it is modal,
 * showing it blocks the caller until OK or Cancel hides it. The caller then reads the choice
 * through getSelectedGroup. OK stores the selected title, while Cancel only hides the dialog. If
 * the title list is null, no list is built and the scroll area stays empty.
 */
package lanbeto;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

public class GroupSelectionDialog extends JDialog {

	/**
	 * Stays null until OK is pressed. Cancel does not reset it, so a reused dialog keeps the
	 * choice made at the last OK.
	 */
	private String selectedGroup = null;
	/**
	 * Left null when no titles are passed in. The OK handler checks for this.
	 */
	private JList<String> groupsList;

	public GroupSelectionDialog(final JFrame parent, ArrayList<String> alGroupTitles) {
		// The true flag makes the dialog modal, so setVisible(true) does not return until a button
		// hides it.
		super(parent, true);
		setTitle(LanbeTo.getMessage("menuItem.addChannelsToGroup"));
		setSize(250, 450);
		setLocationRelativeTo(parent);
		setResizable(false);
		{
			getContentPane().setLayout(new BorderLayout());
			{
				JPanel buttonPane = new JPanel();
				buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
				getContentPane().add(buttonPane, BorderLayout.SOUTH);
				{
					JButton okButton = new JButton("OK");
					okButton.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							// With nothing selected, or no list, this stores null, the same result as Cancel.
							selectedGroup = groupsList == null ? null : groupsList.getSelectedValue();
							setVisible(false);
						}
					});
					okButton.setActionCommand("OK");
					buttonPane.add(okButton);
					// Pressing Enter in the dialog triggers OK.
					getRootPane().setDefaultButton(okButton);
				}
				{
					JButton cancelButton = new JButton(LanbeTo.getMessage("text.cancel"));
					cancelButton.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							// Hides the dialog without touching selectedGroup.
							setVisible(false);
						}
					});
					cancelButton.setActionCommand("Cancel");
					buttonPane.add(cancelButton);
				}
			}
			{
				JScrollPane jspGroups = new JScrollPane();
				getContentPane().add(jspGroups, BorderLayout.CENTER);
				if (alGroupTitles != null) {
					// The titles are copied into an array, so later changes to the ArrayList do
					// not show in the list.
					groupsList = new JList<>(alGroupTitles.toArray(new String[] {}));
					groupsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
					groupsList.setLayoutOrientation(JList.VERTICAL);
					jspGroups.setViewportView(groupsList);
				}
			}
		}
	}

	/**
	 * Returns the title chosen with the last OK, or null if OK never stored a selection.
	 */
	public String getSelectedGroup() {
		return selectedGroup;
	}
}
