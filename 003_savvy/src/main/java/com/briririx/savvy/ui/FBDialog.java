/*
 * Builds and shows a modal dialog in which the user picks a function block type from a category,
 * previews its title and description, and adds it to the project at an automatic or typed address.
 * The constructor lays out the widgets, schedules DividerLocationRestorer on the event thread,
 * sizes the window from prefs and calls setVisible, which for a modal dialog blocks until the
 * dialog closes. actionPerformed routes every widget through its action command string, while
 * valueChanged refreshes the preview, description, info button and OK button for the selected
 * type. dispose writes size and split position back to prefs, where the next dialog reads them.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.BrowserLauncher;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.canvas.BackgroundPreview;
import com.briririx.savvy.canvas.ContentStyle;
import com.briririx.savvy.canvas.DiagramContent;
import com.briririx.savvy.model.Category;
import com.briririx.savvy.model.CategoryList;
import com.briririx.savvy.model.FunctionBlock;
import com.briririx.savvy.model.FunctionBlockType;
import com.briririx.savvy.model.Placement;
import com.briririx.savvy.model.Project;
import com.briririx.savvy.model.UserData;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 *	A dialog for adding function blocks.
 */
public class FBDialog
    extends JDialog
    implements ActionListener, ListSelectionListener
{
	private JComboBox 		categoryCombo;
	private JList   			functionList;
	private DiagramPanel		diagram;
	private JEditorPane			infoPane;
	private JTextField			addressField;
	private JCheckBox			autoAddressBox;
	private JCheckBox			showLegacyBox;
	private JButton     		cancelButton, okButton, infoButton;

	private Project				project;
	/**
	 * When non-null, a successful OK also places the new block in this folder through the device's
	 * user data.
	 */
	private Placement           folder;
	
	/**
	 * Left package-visible so DividerLocationRestorer can read and move the divider.
	 */
	JSplitPane splitPane;

	public FBDialog(Project project, int x, int y,  Frame owner)
	{
		// Passes a null folder, so OK adds the block without placing it in any folder.
		this(project, null, x, y, owner);
	}

	public FBDialog(Project project, Placement parentFolder, int x, int y,  Frame owner)
	{
		super(owner);
		this.project = project;
		folder = parentFolder;
		
		this.setTitle(Toolbox.getString("FB_DIALOG_TITLE"));
		this.setModal(true);
		// Closing the window then goes through the overridden dispose, so size and split position
		// are saved on that path as well.
		this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		this.setBackground(ViewUtils.PANEL_BG);

		Container contentPane = this.getContentPane();

		// function categories
		CategoryList categories = project.getCategories(true);
		JLabel categoryLabel = new JLabel(Toolbox.getString("DIALOG_LABEL_CATEGORY"), SwingConstants.RIGHT);
		// The list starts on the first category's functions, so the category list must hold at
		// least one entry.
		functionList = new JList(((Category) categories.get(0)).functions);
		functionList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		functionList.addListSelectionListener(this);
		JScrollPane functionScroller = new JScrollPane(functionList, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, 
								ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		categoryCombo = new JComboBox(categories);
		categoryCombo.setActionCommand("popup");
		categoryCombo.addActionListener(this);
		categoryCombo.setMaximumRowCount(30);
		categoryCombo.setSelectedIndex(0);

		// preview diagram
		diagram = new DiagramPanel();
		diagram.setBorder(BorderFactory.createEtchedBorder());
		diagram.setPreferredSize(new Dimension(400, 300));
		
		// info pane
		infoPane = new JEditorPane();
		// The descriptions shown here are HTML set in valueChanged, so the HTML content type gets
		// its own editor kit.
		infoPane.setEditorKitForContentType("text/html", new InfoEditorKit());
		infoPane.setFont(new Font("monospaced", Font.PLAIN, 12));
		infoPane.setEditable(false);
		JScrollPane infoScroller = new JScrollPane(infoPane, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, 
							ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		
		// address options
		JLabel addressLabel = new JLabel(Toolbox.getString("DIALOG_LABEL_ADDRESS"), SwingConstants.RIGHT);
		addressField = new JTextField();
		addressField.setPreferredSize(new Dimension(80, 28));
		addressField.setMaximumSize(new Dimension(80, 28));
		// Disabled because the auto-address box starts checked; the "auto" command toggles it.
		addressField.setEnabled(false);
		autoAddressBox = new JCheckBox(Toolbox.getString("DIALOG_LABEL_AUTO_ADDRESS"), true);
		autoAddressBox.setActionCommand("auto");
		autoAddressBox.addActionListener(this);
		
		// legacy options
		showLegacyBox = new JCheckBox(Toolbox.getString("DIALOG_LABEL_SHOW_LEGACY_FBS"), 
						!Toolbox.prefs.getBoolean("filter-legacy-fbs", true));
		showLegacyBox.setActionCommand("filter-legacy");
		showLegacyBox.addActionListener(this);

		// Info button
		infoButton = new JButton(Toolbox.getIcon("info.png"));
		infoButton.setPressedIcon(Toolbox.getIcon("infoPressed.png"));
		infoButton.setToolTipText(Toolbox.getString("TOOLTIP_INFO_PAGE"));
		
		infoButton.setBorderPainted(false);
		infoButton.setContentAreaFilled(false);
		infoButton.setActionCommand("info");
		infoButton.addActionListener(this);
		// Hidden until the selected type has an info URL.
		infoButton.setVisible(false);

		// button bar
		cancelButton = new JButton(Toolbox.getString("BUTTON_CANCEL"));
		cancelButton.setActionCommand("cancel");
		cancelButton.addActionListener(this);

		okButton = new JButton(Toolbox.getString("BUTTON_OK"));
		okButton.setActionCommand("ok");
		okButton.addActionListener(this);
		// Pressing Enter in the dialog triggers OK.
		getRootPane().setDefaultButton(okButton); 

		// button bar box
		Box buttonBox = new Box(BoxLayout.X_AXIS);
		buttonBox.add(Box.createHorizontalGlue());
		buttonBox.add(cancelButton);
		buttonBox.add(Box.createHorizontalStrut(5));
		buttonBox.add(okButton);
		buttonBox.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		// Address Box
		Box addrBox = new Box(BoxLayout.X_AXIS);
		addrBox.add(showLegacyBox);
		addrBox.add(Box.createHorizontalStrut(20));
		addrBox.add(Box.createHorizontalGlue());
		addrBox.add(infoButton);
		addrBox.add(Box.createHorizontalStrut(10));
		addrBox.add(addressLabel);
		addrBox.add(Box.createHorizontalStrut(5));
		addrBox.add(addressField);
		addrBox.add(Box.createHorizontalStrut(5));
		addrBox.add(autoAddressBox);
		addrBox.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		
		// Top Box
		Box topBox = new Box(BoxLayout.X_AXIS);
		topBox.add(categoryLabel);
		topBox.add(Box.createHorizontalStrut(5));
		topBox.add(categoryCombo);
		topBox.add(Box.createHorizontalGlue());
		topBox.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		// left and right panels
		JPanel rightPanel = new JPanel(new BorderLayout());
		rightPanel.add(topBox, BorderLayout.NORTH);
		rightPanel.add(functionScroller, BorderLayout.CENTER);
		rightPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		// left panel contains resizable split pane
		splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true, diagram, infoScroller);
		splitPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		// Restore the saved divider location later on the event thread.
		SwingUtilities.invokeLater(new DividerLocationRestorer(this));

		JPanel dialogBox = new JPanel(new BorderLayout());
		dialogBox.add(splitPane, BorderLayout.CENTER);
		dialogBox.add(rightPanel, BorderLayout.EAST);

		Box dialogFrame = new Box(BoxLayout.Y_AXIS);
		dialogFrame.add(dialogBox);
		dialogFrame.add(addrBox);
		dialogFrame.add(buttonBox);
		contentPane.add(dialogFrame);

		// The overridden setLocation clamps with the dialog's size at this point, which is before
		// the saved width and height are applied below.
		setLocation(x, y);
		this.setSize(	Toolbox.prefs.getInt("fb-dialog-width", 800), 
						Toolbox.prefs.getInt("fb-dialog-height", 700)	);

		// Being modal, this call returns only after the dialog is disposed.
		setVisible(true);
	}

	//
	// ActionListener method
	//
	public void actionPerformed(ActionEvent e)
	{
		// Each command string was set on its widget in the constructor; any other string throws
		// below.
		String command = e.getActionCommand();

		if (command.equals("popup"))
		{
			Category selCategory = (Category) categoryCombo.getSelectedItem();
			if (selCategory != null)
				functionList.setModel(selCategory.functions);
			else
				functionList.setModel(null);
		}
		else if (command.equals("auto"))
		{
			// Re-checking auto clears the typed text; OK ignores the field while auto is on.
			if (autoAddressBox.isSelected())
			{
				addressField.setText("");
				addressField.setEnabled(false);
			}
			else
			{
				addressField.setEnabled(true);
			}
		}
		else if (command.equals("filter-legacy"))
		{
			// update filtering
			Toolbox.prefs.putBoolean("filter-legacy-fbs", !showLegacyBox.isSelected());
			
			// The old index is kept only if it still fits the rebuilt list: with index 7 and 5
			// categories, 7 > 4, so it falls back to 0.
			int index = categoryCombo.getSelectedIndex();

			// The list is fetched again after the pref changes, so its categories reflect the new
			// legacy filter.
			CategoryList categories = project.getCategories(true);
			if(index > (categories.getSize() - 1))
				index = 0;
			
			categoryCombo.setModel(categories);
			categoryCombo.setSelectedIndex(index);
			functionList.setModel(((Category) categories.get(index)).functions);
		}
		else if (command.equals("info"))
		{
			FunctionBlockType fb = (FunctionBlockType) functionList.getSelectedValue();
			if (fb != null && fb.infoUrl != null)
				try {
					BrowserLauncher.open(fb.infoUrl);
				} catch (Exception e1) {
					Toolbox.handleException(e1, this);
				}
		}
		else if (command.equals("cancel"))
		{
			dispose();
		}
		else if (command.equals("ok"))
		{
			try
			{
				// With nothing selected, OK just closes the dialog; valueChanged normally disables
				// OK in that case.
				FunctionBlockType	fb2 = (FunctionBlockType) functionList.getSelectedValue();
				if (fb2 != null)
				{
					int address;
					if (autoAddressBox.isSelected())
					{
						address = project.autoAddress(fb2.typeId);
					}
					else
					{
						// Integer.decode also takes hex and octal: "0x1F" gives 31 and "010" gives
						// 8; text that is not a number throws and is reported below.
						address = Integer.decode(addressField.getText()).intValue();
						// The project records the typed address for this type id before the block
						// is built.
						project.setAddressOf(address, fb2.typeId);
					}

					// The block is built with the chosen address, the type is marked used, and the
					// block is added to the project.
					FunctionBlock fb = new FunctionBlock(project, fb2, address);
					FunctionBlock.markUsed(fb2);
					project.addFunctionBlock(fb);
					if(folder != null)
					{
						// Folder placement is skipped when the device has no user data.
						UserData userData = project.getDevice().getUserData();
						if(userData != null)
						{
							userData.configure(fb, folder, fb2.placementKey, UserData.DEFAULT_STATE);
							userData.reset();
						}
					}

				}
				// Reached only when nothing above threw, so a bad address keeps the dialog open
				// for correction.
				dispose();
			}
			catch (Exception ex)
			{
				Toolbox.handleException(ex, this);
			}
		}
		else throw new RuntimeException("unhandled Action command in FBDialog: " + command);
	}

	//
	// ListSelectionListener methods
	//
	public void valueChanged(ListSelectionEvent e)
	{
		// Intermediate events during a drag are ignored; only the settled selection updates the
		// panes.
		if (e.getValueIsAdjusting()) return;

		if (e.getSource() == functionList)
		{
			// With no selection the index is -1.
			functionList.ensureIndexIsVisible(functionList.getSelectedIndex());
			FunctionBlockType fb = (FunctionBlockType) functionList.getSelectedValue();
			if (fb != null)
			{
				// The preview is rebuilt for the new title, while the empty case below only
				// repaints the sample.
				diagram.setContent(new DiagramContent(fb.getTitle(), ContentStyle.DEFAULT));
				diagram.rebuild();
				infoPane.setContentType("text/html");
				infoPane.setText(fb.description);
				infoButton.setVisible(fb.infoUrl != null);
				// OK is enabled only when the project reports it can add this type.
				okButton.setEnabled(project.canAdd(fb));
			}
			else
			{
				diagram.setContent(new DiagramContent(BackgroundPreview.SAMPLE, ContentStyle.DEFAULT));
				diagram.repaint();
				infoPane.setText("");
				infoButton.setVisible(false);
				okButton.setEnabled(false);
			}
		}
	}

	// keeps the dialog inside the usable screen area

	public void setLocation(int x, int y)
	{
		// Maximum window bounds leave out space reserved by the desktop. With width 1280, dialog
		// width 800 and x 600, 600 + 800 > 1280, so x becomes 480. Only the right and bottom edges
		// are checked.
		Rectangle maxBounds = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();

		if ((x + getWidth()) > maxBounds.width)
			x = maxBounds.width - getWidth();
		if ((y + getHeight()) > maxBounds.height)
			y = maxBounds.height - getHeight();

		super.setLocation(x, y);
	}
	
    public void dispose()
    {
    	// Size and split position are saved on every dispose, whether through OK, Cancel or the
    	// window close.
    	Toolbox.prefs.putInt("fb-dialog-width", getWidth());
		Toolbox.prefs.putInt("fb-dialog-height", getHeight());
		// The check covers a dispose that happens before the split pane is created.
		if (splitPane != null)
			Toolbox.prefs.putInt("fb-dialog-split", splitPane.getDividerLocation());
	
		super.dispose();
    }
}
