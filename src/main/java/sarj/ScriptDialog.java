package sarj;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.TableColumn;

/**
 * This dialog allows the user to perform several script maintenance tasks in one location.
 */
public class ScriptDialog extends JDialog implements ActionListener, FocusListener {
	private static final long serialVersionUID = 5947847346149275958L;
	
	// Constants for the various script file extensions accepted and in use.
	public static final String EXTENSION_js = "js";
	public static final String EXTENSION_es = "es";
	
	private static final String openImageLocation = "/images/open.gif";
	private static final String addImageLocation = "/images/addsb.gif";
	private static final String deleteImageLocation = "/images/delete.gif";
	
	private String settingsFile;	// Settings file to use
	private GUI owner;				// Main program window
	
	private JTabbedPane tabbedPane;	// Tabbed pane
	
	private ImageIcon openImage;			// Open file icon
	private ImageIcon addImage;				// Add icon
	private ImageIcon deleteImage;			// Delete icon
	
	private JPanel eventScriptsPanel;		// The main panel
	private JTable eventScriptsTable;		// List of event-base scripts
	private JLabel eventScriptDetailsLabel;	// Shows the basic details of the currently selected script
	private JTextField eventScriptFilenameField;	// Allows entry of the filename for a script
	private JCheckBox eventScriptEnabledBox;	// Allows the user to disable the current script
	private JButton eventScriptChooseButton;	// Allows the user to choose a script from the file system
	
	private JButton okButton;
	private JButton cancelButton;	// Cancels the changes made
	
	private JPanel timedScriptsPanel;			// Panel that has the timed scripts
	private JTable timedScriptsTable;			// List of timed scripts
	private JRadioButton timedScriptDelayButton;	// Allows the user to specify that this timed script runs between intervals
	private JTextField timedScriptHoursDelayField;	// Holds the number of hours to wait between timed script executions
	private JTextField timedScriptMinutesDelayField;	// Holds the number of minutes to wait between timed script executions
	private JTextField timedScriptSecondsDelayField;	// Holds the number of seconds to wait between timed script executions
	private JRadioButton timedScriptTimeButton;	// Allows the user to specify that the timed script runs at a particular time of day
	private JTextField timedScriptHoursTimeField;	// Holds the hour to execute the script
	private JTextField timedScriptMinutesTimeField;	// Holds the number of minutes past the given hour to execute the script
	private JComboBox<String> timedScriptAMPMBox;		// Switches between AM and PM for the execution time 
	private boolean timedScriptLoading;	// True while the controls are filled or cleared, so the AM/PM box changes no row
	private JTextField timedScriptFilenameField;	// Allows entry of the filename for execution
	private JCheckBox timedScriptEnabledBox;	// Allows user to disable the current timed script
	private JButton timedScriptChooseButton;	// Allows the user to choose a script from the file system
	
	private JButton timedScriptAddButton;	// Allows the user to add a new timed script
	private JButton timedScriptRemoveButton;	// Allows the user to delete an existing time script
	
	/**
	 * @param owner The parent GUI that created this dialog.
	 * @param title Title of the dialog window.
	 * @param settingsFile The file to store script settings within
	 */
	public ScriptDialog(GUI owner, String title, String settingsFile) {
		super(owner.getMainFrame(), title, true);	// Set our title and modality
		
		this.settingsFile = settingsFile;
		this.owner = owner;
		
		this.setLocationRelativeTo(null);	// Center
		
		this.getContentPane().setLayout(new BoxLayout(this.getContentPane(), BoxLayout.PAGE_AXIS));	// Use box layout
		
		// Load image icons
		this.openImage = new ImageIcon(this.getClass().getResource(ScriptDialog.openImageLocation));
		// Each icon must exist on the classpath at its path. A missing resource gives a null URL,
		// and the ImageIcon constructor then fails.
		this.addImage = new ImageIcon(this.getClass().getResource(ScriptDialog.addImageLocation));
		this.deleteImage = new ImageIcon(this.getClass().getResource(ScriptDialog.deleteImageLocation));
		
		this.tabbedPane = new JTabbedPane();
		
		this.eventScriptsPanel = new JPanel();	// Main panel to hold above items
		
		// Initialize these items for the box layouts
		JPanel eventScriptsInternalPanel = new JPanel();
		JPanel eventScriptsInternalPanel2 = new JPanel();
		JPanel eventScriptsInternalPanel3 = new JPanel();
		JPanel eventScriptsInternalPanel4 = new JPanel();
		JPanel buttonPanel = new JPanel();
		
		this.eventScriptDetailsLabel = new JLabel();
		
		// Initialize grid layouts
		eventScriptsInternalPanel.setLayout(new GridLayout(12, 1, 10, 13));
		eventScriptsInternalPanel2.setLayout(new GridLayout(12, 1, 10, 9));
		eventScriptsInternalPanel3.setLayout(new GridLayout(12, 1, 10, 5));
		
		// Add components to main panel
		this.eventScriptsPanel.setLayout(new BoxLayout(this.eventScriptsPanel, BoxLayout.PAGE_AXIS));	// Use box layout
		this.eventScriptsPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));	// Padding
		
		// Add components to internal panel
		eventScriptsInternalPanel4.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5), BorderFactory.createTitledBorder("Script details")));
		
		// Add the event scripts table
		this.eventScriptsTable = new JTable(new EventScriptListTableModel());
		this.eventScriptsTable.setToolTipText("Event script details");
		// The viewport is eight rows high. With auto-resize off, the column widths below are kept
		// as set.
		this.eventScriptsTable.setPreferredScrollableViewportSize(new Dimension(460, this.eventScriptsTable.getRowHeight() * 8));
		this.eventScriptsTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		this.eventScriptsTable.setForeground(Color.BLUE);
		this.eventScriptsTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		this.eventScriptsTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				ListSelectionModel lsm = (ListSelectionModel)e.getSource();
				if (!lsm.isSelectionEmpty()) {
					// Someone clicked an item in the event scripts table
					int selectedRow = lsm.getMinSelectionIndex();
					
					// Event rows are {event name, filename, Boolean enabled}. A null in column 2
					// would fail when unboxed.
					Object[] rowData = ((EventScriptListTableModel)ScriptDialog.this.eventScriptsTable.getModel()).getRow(selectedRow);
					loadEventScriptDetails((String)rowData[0], (String)rowData[1], (Boolean)rowData[2]);
				}
			}
		});
		
		// The three widths total 470, wider than the 460-pixel viewport, so the table scrolls
		// sideways. The model must have at least three columns, or getColumn throws.
		int eventColumns = 3;
		for (int i = 0; i < eventColumns; i++) {
			TableColumn column = this.eventScriptsTable.getColumnModel().getColumn(i);
			switch(i) {
				case 0:
					
					column.setPreferredWidth(145);
					break;
		
				case 1:
					column.setPreferredWidth(270);
					break;
					
				case 2:
					column.setPreferredWidth(55);
					break;
			}
		}
		
		JScrollPane scrollPane = new JScrollPane(this.eventScriptsTable);	// Put scrollbars in, if needed
			
		// Add the filename field
		this.eventScriptFilenameField = new JTextField(20);
		this.eventScriptFilenameField.setToolTipText("This is the file path of the script to execute on the event");
		this.eventScriptFilenameField.addActionListener(this);
		this.eventScriptFilenameField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				int caret = ScriptDialog.this.eventScriptFilenameField.getCaretPosition();
				ScriptDialog.this.updateCurrentEventSelection();
				// Writing the row back re-selects it, and the selection listener may reload the
				// details and reset this field's text, which moves the caret to the end. The saved
				// position is restored so typing continues where the user left off.
				ScriptDialog.this.eventScriptFilenameField.setCaretPosition(caret);
			}
		});
		
		// Add the enable / disabled event
		this.eventScriptEnabledBox = new JCheckBox("Enable this event script");
		this.eventScriptEnabledBox.addActionListener(this);
		
		// Add a browse button
		this.eventScriptChooseButton = new JButton(this.openImage);
		this.eventScriptChooseButton.setToolTipText("Click here to select a script file to associate with this event");
		this.eventScriptChooseButton.addActionListener(this);
		this.eventScriptChooseButton.setPreferredSize(new Dimension(25,25));
		this.eventScriptChooseButton.setMinimumSize(new Dimension(25, 25));
		this.eventScriptFilenameField.setMaximumSize(new Dimension(Integer.MAX_VALUE, 20));
		
		// Sets the label to the empty template so it has its full multi-line height when the
		// dialog is packed.
		this.setEventScriptLabelText("", "", "");
		
		// Initial states
		this.eventScriptFilenameField.setEnabled(false);
		// The detail controls stay disabled until a row is selected, because the update methods
		// need a selected row to write to.
		this.eventScriptEnabledBox.setEnabled(false);
		this.eventScriptChooseButton.setEnabled(false);
		
		eventScriptsInternalPanel4.setLayout(new BoxLayout(eventScriptsInternalPanel4, BoxLayout.LINE_AXIS));	// Left-right-oriented
		
		JPanel internalPanelTop = new JPanel();
		JPanel internalPanelMiddleTop = new JPanel();
		JPanel internalPanelMiddleMiddle = new JPanel();
		
		internalPanelTop.setLayout(new BoxLayout(internalPanelTop, BoxLayout.PAGE_AXIS));
		internalPanelMiddleTop.setLayout(new BoxLayout(internalPanelMiddleTop, BoxLayout.PAGE_AXIS));
		internalPanelTop.setPreferredSize(new Dimension(200, 70));
		
		internalPanelTop.add(this.eventScriptDetailsLabel);
		
		// Add filename / browse elements to a left-right panel
		internalPanelMiddleMiddle.setLayout(new BoxLayout(internalPanelMiddleMiddle, BoxLayout.LINE_AXIS));
		internalPanelMiddleMiddle.setAlignmentX(Component.LEFT_ALIGNMENT);
		internalPanelMiddleMiddle.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		internalPanelMiddleMiddle.add(this.eventScriptFilenameField);
		internalPanelMiddleMiddle.add(Box.createHorizontalStrut(10));
		internalPanelMiddleMiddle.add(this.eventScriptChooseButton);
		
		internalPanelMiddleTop.add(new JLabel("Script to execute:"));
		internalPanelMiddleTop.add(internalPanelMiddleMiddle);
		internalPanelMiddleTop.add(this.eventScriptEnabledBox);
		
		eventScriptsInternalPanel4.add(internalPanelTop);
		eventScriptsInternalPanel4.add(internalPanelMiddleTop);
		
		this.eventScriptsPanel.add(scrollPane);
		this.eventScriptsPanel.add(eventScriptsInternalPanel4);
		
		// Add the timed script's table
		this.timedScriptsTable = new JTable(new TimedScriptListTableModel());
		this.timedScriptsTable.setToolTipText("Timed script details");
		// Sized from the event table's row height, so both lists show the same eight-row area
		// while their row heights match.
		this.timedScriptsTable.setPreferredScrollableViewportSize(new Dimension(460, this.eventScriptsTable.getRowHeight() * 8));
		this.timedScriptsTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		this.timedScriptsTable.setForeground(Color.BLUE);
		this.timedScriptsTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		this.timedScriptsTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				ListSelectionModel lsm = (ListSelectionModel)e.getSource();
				if (!lsm.isSelectionEmpty()) {
					// Someone clicked an item in the timed scripts table
					int selectedRow = lsm.getMinSelectionIndex();
					
					// Timed rows are {filename, type, Boolean enabled, Integer delay seconds,
					// Integer minutes past midnight}.
					Object[] rowData = ((TimedScriptListTableModel)ScriptDialog.this.timedScriptsTable.getModel()).getRow(selectedRow);
					loadTimedScriptDetails(
							(String)rowData[0], 
							(String)rowData[1],
							(Boolean)rowData[2],
							(Integer)rowData[3],
							(Integer)rowData[4]);
				}
			}
		});
		
		int timedColumns = 2;
		for (int i = 0; i < timedColumns; i++) {
			TableColumn column = this.timedScriptsTable.getColumnModel().getColumn(i);
			switch(i) {
				case 0:
					
					column.setPreferredWidth(350);
					break;
		
				case 1:
					column.setPreferredWidth(60);
					break;
					
				case 2:
					column.setPreferredWidth(60);
					break;
			}
		}
		
		TimedScriptListTableModel scriptTableModel = (TimedScriptListTableModel)this.timedScriptsTable.getModel();
		scriptTableModel.addScript("test file 1", "Interval", true, 100, 100);
		scriptTableModel.addScript("test file 2", "Interval", false, 10, 10);
		scriptTableModel.addScript("test file 3", "Time", false, 10, 721);
		scriptTableModel.addScript("test file 4", "Interval", false, 10, 10);
		
		JScrollPane timedScrollPane = new JScrollPane(this.timedScriptsTable);	// Put scrollbars in, if needed
		
		// Add a panel to add and remove timed scripts
		JPanel timedScriptsAddRemovePanel = new JPanel();
		timedScriptsAddRemovePanel.setLayout(new BoxLayout(timedScriptsAddRemovePanel, BoxLayout.LINE_AXIS));
		this.timedScriptAddButton = new JButton("Add", this.addImage);
		this.timedScriptAddButton.setToolTipText("Add a new timed script");
		this.timedScriptAddButton.addActionListener(this);
		
		this.timedScriptRemoveButton = new JButton("Remove", this.deleteImage);
		this.timedScriptRemoveButton.setToolTipText("Remove the selected timed script");
		this.timedScriptRemoveButton.addActionListener(this);
		
		timedScriptsAddRemovePanel.add(this.timedScriptAddButton);
		timedScriptsAddRemovePanel.add(Box.createRigidArea(new Dimension(5, 0)));
		timedScriptsAddRemovePanel.add(this.timedScriptRemoveButton);
		
		// Add a panel to hold the details for a specific timed entry
		JPanel timedScriptsDetailsPanel = new JPanel();
		timedScriptsDetailsPanel.setLayout(new BoxLayout(timedScriptsDetailsPanel, BoxLayout.PAGE_AXIS));
		timedScriptsDetailsPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Script details"),  BorderFactory.createEmptyBorder(5, 5, 5, 5)));
		this.timedScriptDelayButton = new JRadioButton("Execute this script after a certain time delay");
		
		this.timedScriptDelayButton.addActionListener(this);
		timedScriptsDetailsPanel.add(this.timedScriptDelayButton);
		timedScriptsDetailsPanel.setAlignmentX(JPanel.CENTER_ALIGNMENT);
		
		JPanel timedScriptsIntervalPanel = new JPanel();
		timedScriptsIntervalPanel.setLayout(new BoxLayout(timedScriptsIntervalPanel, BoxLayout.LINE_AXIS));
		timedScriptsIntervalPanel.add(Box.createRigidArea(new Dimension(50, 0)));
		timedScriptsIntervalPanel.add(new JLabel("Time interval: "));
		timedScriptsIntervalPanel.add(Box.createRigidArea(new Dimension(5, 0)));
		this.timedScriptHoursDelayField = new JTextField(4);
		this.timedScriptHoursDelayField.setMaximumSize(new Dimension(30, 20));
		this.timedScriptHoursDelayField.setMinimumSize(new Dimension(30, 20));
		this.timedScriptHoursDelayField.setForeground(Color.BLUE);
		this.timedScriptHoursDelayField.setToolTipText("Number of hours delay between script execution");
		this.timedScriptHoursDelayField.addFocusListener(this);
		this.timedScriptHoursDelayField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// Every keystroke writes the row back, so the model tracks unvalidated text until
				// the field loses focus.
				ScriptDialog.this.updateCurrentTimedSelection();
			}
		});
		timedScriptsIntervalPanel.add(this.timedScriptHoursDelayField);
		timedScriptsIntervalPanel.add(Box.createRigidArea(new Dimension(5, 0)));
		timedScriptsIntervalPanel.add(new JLabel("hours "));
		this.timedScriptMinutesDelayField = new JTextField(2);
		this.timedScriptMinutesDelayField.setMaximumSize(new Dimension(25, 20));
		this.timedScriptMinutesDelayField.setMinimumSize(new Dimension(25, 20));
		this.timedScriptMinutesDelayField.setForeground(Color.BLUE);
		this.timedScriptMinutesDelayField.setToolTipText("Number of minutes delay between script execution");
		this.timedScriptMinutesDelayField.addFocusListener(this);
		this.timedScriptMinutesDelayField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				ScriptDialog.this.updateCurrentTimedSelection();
			}
		});
		timedScriptsIntervalPanel.add(this.timedScriptMinutesDelayField);
		timedScriptsIntervalPanel.add(Box.createRigidArea(new Dimension(5, 0)));
		timedScriptsIntervalPanel.add(new JLabel("minutes "));
		
		timedScriptsIntervalPanel.setAlignmentX(JComponent.LEFT_ALIGNMENT);
		this.timedScriptDelayButton.setAlignmentX(JComponent.LEFT_ALIGNMENT);
		
		this.timedScriptSecondsDelayField = new JTextField(2);
		this.timedScriptSecondsDelayField.setMaximumSize(new Dimension(25, 20));
		this.timedScriptSecondsDelayField.setMinimumSize(new Dimension(25, 20));
		this.timedScriptSecondsDelayField.setForeground(Color.BLUE);
		this.timedScriptSecondsDelayField.setToolTipText("Number of seconds delay between script execution");
		this.timedScriptSecondsDelayField.addFocusListener(this);
		this.timedScriptSecondsDelayField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				ScriptDialog.this.updateCurrentTimedSelection();
			}
		});
		timedScriptsIntervalPanel.add(this.timedScriptSecondsDelayField);
		timedScriptsIntervalPanel.add(Box.createRigidArea(new Dimension(5, 0)));
		timedScriptsIntervalPanel.add(new JLabel("seconds "));
		
		timedScriptsDetailsPanel.add(timedScriptsIntervalPanel);
		this.timedScriptTimeButton = new JRadioButton("Execute this script at a specific time");
		this.timedScriptTimeButton.addActionListener(this);
		timedScriptsDetailsPanel.add(this.timedScriptTimeButton);
		
		JPanel timedScriptsTimePanel = new JPanel();
		timedScriptsTimePanel.setLayout(new BoxLayout(timedScriptsTimePanel, BoxLayout.LINE_AXIS));
		timedScriptsTimePanel.setAlignmentX(JComponent.LEFT_ALIGNMENT);
		timedScriptsTimePanel.add(Box.createRigidArea(new Dimension(50, 0)));
		timedScriptsTimePanel.add(new JLabel("Execution time: "));
		timedScriptsTimePanel.add(Box.createRigidArea(new Dimension(5, 0)));
		this.timedScriptHoursTimeField = new JTextField(2);
		this.timedScriptHoursTimeField.setMaximumSize(new Dimension(20, 20));
		this.timedScriptHoursTimeField.setMinimumSize(new Dimension(20, 20));
		this.timedScriptHoursTimeField.setForeground(Color.BLUE);
		this.timedScriptHoursTimeField.setToolTipText("The hour of the day to execute the script");
		this.timedScriptHoursTimeField.addFocusListener(this);
		this.timedScriptHoursTimeField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				ScriptDialog.this.updateCurrentTimedSelection();
			}
		});
		timedScriptsTimePanel.add(this.timedScriptHoursTimeField);
		timedScriptsTimePanel.add(Box.createRigidArea(new Dimension(5, 0)));
		timedScriptsTimePanel.add(new JLabel(": "));
		this.timedScriptMinutesTimeField = new JTextField(2);
		this.timedScriptMinutesTimeField.setMaximumSize(new Dimension(20, 20));
		this.timedScriptMinutesTimeField.setMinimumSize(new Dimension(20, 20));
		this.timedScriptMinutesTimeField.setForeground(Color.BLUE);
		this.timedScriptMinutesTimeField.setToolTipText("Minutes passed the hour to execute the script");
		this.timedScriptMinutesTimeField.addFocusListener(this);
		this.timedScriptMinutesTimeField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				ScriptDialog.this.updateCurrentTimedSelection();
			}
		});
		timedScriptsTimePanel.add(this.timedScriptMinutesTimeField);
		timedScriptsTimePanel.add(Box.createRigidArea(new Dimension(5, 0)));
		
		// Index 0 is AM and index 1 is PM. The time conversions rely on this order.
		this.timedScriptAMPMBox = new JComboBox<String>(new String[] {"AM", "PM"});
		this.timedScriptAMPMBox.setMaximumSize(new Dimension(50, 20));
		this.timedScriptAMPMBox.setToolTipText("Select either AM or PM time");
		this.timedScriptAMPMBox.setForeground(Color.BLUE);
		this.timedScriptAMPMBox.addActionListener(this);
		timedScriptsTimePanel.add(this.timedScriptAMPMBox);
		timedScriptsDetailsPanel.add(timedScriptsTimePanel);
		
		// Add the timed scripts entry
		this.timedScriptFilenameField = new JTextField(20);
		this.timedScriptFilenameField.setToolTipText("This is the file path of the script to execute");
		this.timedScriptFilenameField.addActionListener(this);
		this.timedScriptFilenameField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// The caret is saved and restored here for the same reason as in the event
				// filename field: the update can rewrite this field's text.
				int caret = ScriptDialog.this.timedScriptFilenameField.getCaretPosition();
				ScriptDialog.this.updateCurrentTimedSelection();
				ScriptDialog.this.timedScriptFilenameField.setCaretPosition(caret);
			}
		});
		
		// Add a browse button
		this.timedScriptChooseButton = new JButton(this.openImage);
		this.timedScriptChooseButton.setToolTipText("Click here to select a script file");
		this.timedScriptChooseButton.addActionListener(this);
		this.timedScriptChooseButton.setPreferredSize(new Dimension(25,25));
		this.timedScriptChooseButton.setMinimumSize(new Dimension(25, 25));
		this.timedScriptFilenameField.setMaximumSize(new Dimension(Integer.MAX_VALUE, 20));
		
		this.timedScriptEnabledBox = new JCheckBox("Enable this timed script");
		this.timedScriptEnabledBox.addActionListener(this);
		
		// Put all of the timed scripts' components together
		JPanel timedScriptFilePanel = new JPanel();
		timedScriptFilePanel.setLayout(new BoxLayout(timedScriptFilePanel, BoxLayout.LINE_AXIS));
		timedScriptFilePanel.setAlignmentX(JPanel.LEFT_ALIGNMENT);
		timedScriptFilePanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		timedScriptFilePanel.add(new JLabel("Script to execute: "));
		timedScriptFilePanel.add(this.timedScriptFilenameField);
		timedScriptFilePanel.add(Box.createHorizontalStrut(10));
		timedScriptFilePanel.add(this.timedScriptChooseButton);
		
		timedScriptsDetailsPanel.add(timedScriptFilePanel);
		timedScriptsDetailsPanel.add(this.timedScriptEnabledBox);
		
		// Only one of the delay / time options may be chosen
		ButtonGroup timedScriptsRadioButtonGroup = new ButtonGroup();
		timedScriptsRadioButtonGroup.add(this.timedScriptDelayButton);
		timedScriptsRadioButtonGroup.add(this.timedScriptTimeButton);
		
		// Create timed scripts panel and add components to it
		JPanel timedScriptsInternalPanel = new JPanel();
		timedScriptsInternalPanel.setLayout(new BoxLayout(timedScriptsInternalPanel, BoxLayout.PAGE_AXIS));
		timedScriptsInternalPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));	// Padding
		timedScriptsInternalPanel.add(timedScrollPane);
		timedScriptsInternalPanel.add(Box.createRigidArea(new Dimension(0, 5)));
		timedScriptsInternalPanel.add(timedScriptsAddRemovePanel);
		timedScriptsInternalPanel.add(timedScriptsDetailsPanel);
		
		this.getContentPane().setLayout(new BorderLayout());	// Use border layout for the dialog
		
		this.tabbedPane.addTab("Event scripts", this.eventScriptsPanel);
		this.tabbedPane.addTab("Timed scripts", timedScriptsInternalPanel);
		this.getContentPane().add(this.tabbedPane, BorderLayout.CENTER);
		
		this.okButton = new JButton("Ok", Sarj.OK_ICON);
		this.okButton.setToolTipText("Save settings and close window");
		this.okButton.addActionListener(this);
		
		this.cancelButton = new JButton("Cancel", Sarj.CANCEL_ICON);
		this.cancelButton.setToolTipText("Cancel changes made");
		this.cancelButton.addActionListener(this);
		
		buttonPanel.add(this.okButton);
		buttonPanel.add(this.cancelButton);

		this.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		
		this.pack();
		// Centred again after pack, since the earlier call ran before the dialog had a size.
		this.setLocationRelativeTo(null);	// Re-center
		
		// Disable timed scripts initially
		this.timedScriptDelayButton.setEnabled(false);
		this.timedScriptHoursDelayField.setEnabled(false);
		this.timedScriptMinutesDelayField.setEnabled(false);
		this.timedScriptSecondsDelayField.setEnabled(false);
		this.timedScriptTimeButton.setEnabled(false);
		this.timedScriptHoursTimeField.setEnabled(false);
		this.timedScriptMinutesTimeField.setEnabled(false);
		this.timedScriptAMPMBox.setEnabled(false);
		this.timedScriptFilenameField.setEnabled(false);
		this.timedScriptChooseButton.setEnabled(false);
		this.timedScriptEnabledBox.setEnabled(false);
		this.timedScriptRemoveButton.setEnabled(false);
	}
	
	/**
	 * Adds an event script to the internal table of event scripts.
	 * 
	 * @param eventName The name of the event this script is for.
	 * @param scriptFilename The file to execute for this event.
	 * @param enabled Indicates whether the event is enabled or not.
	 */
	public void addEventScript(String eventName, String scriptFilename, boolean enabled) {
		EventScriptListTableModel model = (EventScriptListTableModel)this.eventScriptsTable.getModel();
		model.addScript(eventName, scriptFilename, enabled);
	}
	
	/**
	 * Loads all pertinent event script details into the display boxes, so they may be viewed or changed by the user.
	 * 
	 * @param eventName The name of the event this script is associated with.
	 * @param scriptFilename The full path of the script to execute, upon event occurrence.
	 * @param enabled <b>true</b> if this event script is currently enabled, false otherwise.
	 */
	private void loadEventScriptDetails(String eventName, String scriptFilename, boolean enabled) {
		this.eventScriptChooseButton.setEnabled(true);
		this.eventScriptFilenameField.setEnabled(true);
		this.eventScriptEnabledBox.setEnabled(true);
		
		// setSelected and setText fire no ActionEvent or key event, so loading the details never
		// calls updateCurrentEventSelection back.
		this.eventScriptEnabledBox.setSelected(enabled);
		
		this.eventScriptFilenameField.setText(scriptFilename);
		
		if ("onLoad".equals(eventName)) {
			this.setEventScriptLabelText(eventName, "When SARJ initially loads", "none");
		}
		else if ("onExit".equals(eventName)) {
			this.setEventScriptLabelText(eventName, "When user exits SARJ", "none");
		}
		else if ("onConnect".equals(eventName)) {
			this.setEventScriptLabelText(eventName, "When SARJ client establishes a connection with the server", "none");
		}
		else if ("onDisconnect".equals(eventName)) {
			this.setEventScriptLabelText(eventName, "When the connection to the server is lost", "none");
		}
		else if ("onJoinRequest".equals(eventName)) {
			this.setEventScriptLabelText(eventName, "When a player requests to join the server", "PLAYER_IP, PLAYER_PORT");
		}
		else if ("onPlayerJoin".equals(eventName)) {
			this.setEventScriptLabelText(eventName, "When a player joins the game", "PLAYER_NAME, PLAYER_IP, PLAYER_PORT");
		}
		else if ("onPlayerLeave".equals(eventName)) {
			this.setEventScriptLabelText(eventName, "When a player leaves the game", "PLAYER_NAME");	
		}
		else if ("onAdminConnect".equals(eventName)) {
			this.setEventScriptLabelText(eventName, "When an admin connects to the server", "none");
		}
		else if ("onAdminDisconnect".equals(eventName)) {
			this.setEventScriptLabelText(eventName, "When an admin disconnects from the server", "none");
		}
		else if ("onPlayerSpeak".equals(eventName)) {
			this.setEventScriptLabelText(eventName, "When a player speaks", "PLAYER_NAME, SPEECH_TEXT");
		}
		else if ("onTimeLeftNotify".equals(eventName)) {
			this.setEventScriptLabelText(eventName, "When a 'time left' notification is sent from the server", "TIME_LEFT");
		}
		else if ("onDataReceived".equals(eventName)) {
			this.setEventScriptLabelText(eventName, "When data is received from the server", "DATA_STRING");
		}
		else {
			this.setEventScriptLabelText("Unknown", "Unknown event", "");
		}
	}
	
	/**
	 * Loads details regarding a timed script into the display boxes, so they may be viewed or changed by the user.
	 * 
	 * @param scriptFilename The full path of the script to execute.
	 * @param type The type of timed execution we have ("Interval" or "Time")
	 * @param enabled <b>true</b> if this timed script is to be executed, false otherwise.
	 * @param delaySeconds The number of seconds delay between execution of this timed script.
	 * @param timeMinutes The number of minutes past midnight at which this script is to be executed (720 = noon).  This value is only used for "Time" scripts. 
	 * 
	 */
	private void loadTimedScriptDetails(String scriptFilename, String type, boolean enabled, int delaySeconds, int timeMinutes) {
		this.timedScriptLoading = true;
		this.timedScriptRemoveButton.setEnabled(true);
		this.timedScriptFilenameField.setEnabled(true);
		this.timedScriptFilenameField.setText(scriptFilename);
		
		// Enable all components
		this.timedScriptDelayButton.setEnabled(true);
		this.timedScriptTimeButton.setEnabled(true);
		this.timedScriptChooseButton.setEnabled(true);
		this.timedScriptEnabledBox.setEnabled(true);
		this.timedScriptEnabledBox.setSelected(enabled);
		
		if ("Interval".equals(type)) {	// It's a time interval
			// setSelected on the radio buttons fires no ActionEvent, so loading a row does not
			// call updateCurrentTimedSelection. The AM/PM box does fire one below, which
			// actionPerformed ignores while timedScriptLoading is set.
			this.timedScriptDelayButton.setSelected(true);
			this.timedScriptTimeButton.setSelected(false);
			this.timedScriptHoursDelayField.setEnabled(true);
			this.timedScriptMinutesDelayField.setEnabled(true);
			this.timedScriptSecondsDelayField.setEnabled(true);
			this.timedScriptHoursTimeField.setText("");
			this.timedScriptMinutesTimeField.setText("");
			this.timedScriptAMPMBox.setSelectedIndex(0);
			this.timedScriptHoursTimeField.setEnabled(false);
			this.timedScriptMinutesTimeField.setEnabled(false);
			this.timedScriptAMPMBox.setEnabled(false);
		}
		else {	// Set the time to execute
			this.timedScriptDelayButton.setSelected(false);
			this.timedScriptTimeButton.setSelected(true);
			this.timedScriptHoursDelayField.setText("");
			this.timedScriptMinutesDelayField.setText("");
			this.timedScriptSecondsDelayField.setText("");
			this.timedScriptHoursDelayField.setEnabled(false);
			this.timedScriptMinutesDelayField.setEnabled(false);
			this.timedScriptSecondsDelayField.setEnabled(false);
			this.timedScriptHoursTimeField.setEnabled(true);
			this.timedScriptMinutesTimeField.setEnabled(true);
			this.timedScriptAMPMBox.setEnabled(true);
		}
		
		// Update delay
		// Splits the stored delay back into the three fields. For example, 3725 s becomes 1 h, 2
		// min, 5 s; 100 s becomes 0 h, 1 min, 40 s.
		int delayHours = delaySeconds / 3600;
		int delayRemainder = delaySeconds % 3600;
		int delayMinutes = delayRemainder / 60;
		int delaySecondsPart = delayRemainder % 60;
		
		// These fields and the time fields below are filled from the row whatever its type, so the
		// radio buttons can switch modes with the stored values already in place.
		this.timedScriptHoursDelayField.setText(Integer.toString(delayHours, 10));
		this.timedScriptMinutesDelayField.setText(Integer.toString(delayMinutes, 10));
		this.timedScriptSecondsDelayField.setText(Integer.toString(delaySecondsPart, 10));
		
		// Update time
		int time = timeMinutes;
		// 720 minutes is noon. Values at or past it are shown as PM after subtracting 720, so 810
		// becomes 1:30 PM and 721 becomes 0:01 PM. Midnight shows as 0:00 AM, and hours are shown
		// as 0 to 11.
		if (time >= 720) {
			time = time - 720;
			this.timedScriptAMPMBox.setSelectedIndex(1);
		}
		else {
			this.timedScriptAMPMBox.setSelectedIndex(0);
		}
		
		int timeHours = time / 60;
		int timeRemainder = time % 60;
		this.timedScriptHoursTimeField.setText(Integer.toString(timeHours, 10)); 
		this.timedScriptMinutesTimeField.setText(Integer.toString(timeRemainder, 10));
		this.timedScriptLoading = false;
	}
	
	/**
	 * Sources are compared by identity. Every editable detail control writes the whole row back
	 * through the update methods.
	 */
	public void actionPerformed(ActionEvent ae) {
		Object obj = ae.getSource();
		
		if (obj == this.eventScriptChooseButton) {
			// Choose a new filename
			JFileChooser fileChooser = new JFileChooser();
			fileChooser.setFileFilter(new FileFilter() {
					@Override
					public boolean accept(File f) {
						// Directories must be accepted, or the chooser could not be used to
						// navigate into folders.
						if (f.isDirectory())
							return true;
						
						String extension = ScriptDialog.this.getExtension(f);
						if (extension != null) {
							if ((extension.equals(ScriptDialog.EXTENSION_js)) || (extension.equals(ScriptDialog.EXTENSION_es)) )
									return true;
							else {
								return false;
							}
						}
						return false;
					}
	
					@Override
					public String getDescription() {
						return "JavaScript / EcmaScript files";
					}
			});
			
			int result = fileChooser.showOpenDialog(this);	// Show dialog and wait for result
			
			switch(result) {
				case JFileChooser.APPROVE_OPTION:
					
					String filename = fileChooser.getSelectedFile().getAbsolutePath();	// Something got selected, get the filename
					
					this.eventScriptFilenameField.setText(filename);
					// Update the table
					this.updateCurrentEventSelection();
					break;
					
				case JFileChooser.CANCEL_OPTION:
				case JFileChooser.ERROR_OPTION:
					
					break;
			}
		}
		else if (obj == this.eventScriptEnabledBox) {
			this.updateCurrentEventSelection();
		}
		else if (obj == this.eventScriptFilenameField) {
			this.updateCurrentEventSelection();
		}
		else if (obj == this.timedScriptDelayButton) {
			// Enabled text fields for editing
			this.timedScriptHoursTimeField.setEnabled(false);
			this.timedScriptMinutesTimeField.setEnabled(false);
			this.timedScriptAMPMBox.setEnabled(false);
			this.timedScriptHoursDelayField.setEnabled(true);
			this.timedScriptMinutesDelayField.setEnabled(true);
			this.timedScriptSecondsDelayField.setEnabled(true);
			
			this.updateCurrentTimedSelection();
		}
		else if (obj == this.timedScriptTimeButton) {
			this.timedScriptHoursTimeField.setEnabled(true);
			this.timedScriptMinutesTimeField.setEnabled(true);
			this.timedScriptAMPMBox.setEnabled(true);
			this.timedScriptHoursDelayField.setEnabled(false);
			this.timedScriptMinutesDelayField.setEnabled(false);
			this.timedScriptSecondsDelayField.setEnabled(false);
			
			this.updateCurrentTimedSelection();
		}
		else if (obj == this.timedScriptEnabledBox) {
			// Enabled changed
			this.updateCurrentTimedSelection();
		}
		else if (obj == this.timedScriptAMPMBox && !this.timedScriptLoading) {
			this.updateCurrentTimedSelection();
		}
				
		if (obj == this.timedScriptChooseButton) {
			JFileChooser fileChooser = new JFileChooser();
			fileChooser.setFileFilter(new FileFilter() {
					@Override
					public boolean accept(File f) {
						if (f.isDirectory())
							return true;
						
						String extension = ScriptDialog.this.getExtension(f);
						if (extension != null) {
							if ((extension.equals(ScriptDialog.EXTENSION_js)) || (extension.equals(ScriptDialog.EXTENSION_es)) )
									return true;
							else {
								return false;
							}
						}
						return false;
					}
	
					@Override
					public String getDescription() {
						return "JavaScript / EcmaScript files";
					}
			});
			
			int result = fileChooser.showOpenDialog(this);	// Show dialog and wait for result
			
			switch(result) {
				case JFileChooser.APPROVE_OPTION:
					
					String filename = fileChooser.getSelectedFile().getAbsolutePath();	// Something got selected, get the filename
					
					this.timedScriptFilenameField.setText(filename);
					// Update the table
					this.updateCurrentTimedSelection();
					break;
					
				case JFileChooser.CANCEL_OPTION:
				case JFileChooser.ERROR_OPTION:
					
					break;
			}
		}
		else if (obj == this.timedScriptAddButton) {
			TimedScriptListTableModel model = (TimedScriptListTableModel)this.timedScriptsTable.getModel();
			// A new row is an enabled interval script with zero delay and time. It is not selected
			// automatically.
			model.addScript("New script", "Interval", true, 0, 0);
		}
		else if (obj == this.timedScriptRemoveButton) {
			TimedScriptListTableModel model = (TimedScriptListTableModel)this.timedScriptsTable.getModel();
			ListSelectionModel lsm = this.timedScriptsTable.getSelectionModel();
			
			int selMin = lsm.getMinSelectionIndex();
			// getMinSelectionIndex returns -1 when nothing is selected.
			if (selMin >= 0) {	// Make sure we have a valid index values
				model.removeScript(selMin);
				// With the row gone there is nothing for the details to edit, so the controls are
				// disabled until another row is selected.
				this.timedScriptDelayButton.setEnabled(false);
				this.timedScriptHoursDelayField.setEnabled(false);
				this.timedScriptMinutesDelayField.setEnabled(false);
				this.timedScriptSecondsDelayField.setEnabled(false);
				this.timedScriptTimeButton.setEnabled(false);
				this.timedScriptHoursTimeField.setEnabled(false);
				this.timedScriptMinutesTimeField.setEnabled(false);
				this.timedScriptAMPMBox.setEnabled(false);
				this.timedScriptFilenameField.setEnabled(false);
				this.timedScriptChooseButton.setEnabled(false);
				this.timedScriptEnabledBox.setEnabled(false);
				this.timedScriptRemoveButton.setEnabled(false);
			}
		}
		else if (obj == this.cancelButton) {
			// Cancel discards the edits by reloading from the settings file before hiding.
			this.loadSettings();
			this.setVisible(false);
		}
		else if (obj == this.okButton) {
			// The settings are written before the dialog hides. A write failure only shows a
			// message, and the dialog still closes.
			this.saveSettings();
			this.setVisible(false);
		}
	}

	public void focusGained(FocusEvent fe) {
		
	}

	/**
	 * Normalises the numeric field that lost focus and then writes all detail fields back to the
	 * selected timed row.
	 */
	public void focusLost(FocusEvent fe) {
		Object src = fe.getSource();
		
		// The delay hours have no upper bound. Negative or non-numeric input becomes "00".
		if (src == this.timedScriptHoursDelayField) {
			try {
				int hours = Integer.parseInt(this.timedScriptHoursDelayField.getText());
				if (hours < 0) {
					this.timedScriptHoursDelayField.setText("00");
				}
			} catch (NumberFormatException e) {
				this.timedScriptHoursDelayField.setText("00");
			}
		}
		else if (src == this.timedScriptMinutesDelayField) {
			try {
				int minutes = Integer.parseInt(this.timedScriptMinutesDelayField.getText());
				if (minutes < 0) {
					this.timedScriptMinutesDelayField.setText("00");
				}
				else if (minutes > 59) {
					this.timedScriptMinutesDelayField.setText("59");
				}
			} catch (NumberFormatException e) {
				this.timedScriptMinutesDelayField.setText("00");
			}
		}
		else if (src == this.timedScriptSecondsDelayField) {
			try {
				int seconds = Integer.parseInt(this.timedScriptSecondsDelayField.getText());
				if (seconds < 0) {
					this.timedScriptSecondsDelayField.setText("00");
				}
				else if (seconds > 59) {
					this.timedScriptSecondsDelayField.setText("59");
				}
			} catch (NumberFormatException e) {
				this.timedScriptSecondsDelayField.setText("00");
			}
		} else if (src == this.timedScriptHoursTimeField) {
			// The execution hour is clamped to 0–12 to match the AM/PM box. Minutes and seconds
			// fields are clamped to 0–59.
			try {
				int hours = Integer.parseInt(this.timedScriptHoursTimeField.getText());
				if (hours < 0) {
					this.timedScriptHoursTimeField.setText("00");
				}
				else if (hours > 12) {
					this.timedScriptHoursTimeField.setText("12");
				}
			} catch (NumberFormatException e) {
				this.timedScriptHoursTimeField.setText("00");
			}
		} else if (src == this.timedScriptMinutesTimeField) {
			try {
				int minutes = Integer.parseInt(this.timedScriptMinutesTimeField.getText());
				if (minutes < 0) {
					this.timedScriptMinutesTimeField.setText("00");
				}
				else if (minutes > 59) {
					this.timedScriptMinutesTimeField.setText("59");
				}
			} catch (NumberFormatException e) {
				this.timedScriptMinutesTimeField.setText("00");
			}
		} 
		
		// This runs after every focus loss on the five numeric fields, so the clamped text reaches
		// the model. With no row selected it only logs an error.
		this.updateCurrentTimedSelection();
	}
	
	/**
	 * Updates the event script label text
	 * 
	 * @param scriptName Name of script
	 * @param runsOn Short description of when script is run
	 * @param params Parameters passed into the script
	 */
	private void setEventScriptLabelText(String scriptName, String runsOn, String params) {
		// The values are inserted into HTML unescaped, so a '<' or '&' in them is read as markup.
		this.eventScriptDetailsLabel.setText("<html><font size=4 color=#0000CC>" + scriptName + "</font><br><font size=2 color=#000000></font><font size = #0000CC>Called: </font><font size=2 color=#000000>" + runsOn +  "<br></font><font size = #0000CC>Parameters: </font><font size=2 color=#000000>" + params + "</font></html>" );
	}
	
	/*
	 * Get the extension of a file.
	 */
	private String getExtension(File f) {
	    String ext = null;
	    String s = f.getName();
	    // The dot must be neither first nor last. ".js" and "run." have no extension and return
	    // null, which the filters reject. "run.JS" returns "js" because the result is lower-cased.
	    int i = s.lastIndexOf('.');
	 
	    if (i > 0 &&  i < s.length() - 1) {
	        ext = s.substring(i+1).toLowerCase();
	    }
	    return ext;
	}
	
	/**
	 * Updates the event scripts table with the details for the currently selected script.  Only takes notice whenever changes are made in the script details fields.
	 * 
	 * @see ScriptDialog#loadEventScriptDetails(String, String, boolean)
	 */
	private void updateCurrentEventSelection() {
		int currentSelection = this.eventScriptsTable.getSelectedRow();
		if (currentSelection == -1) {
			Sarj.printError("Event script details update requested on current item when no item selected");
			return;
		}
		
		((EventScriptListTableModel)this.eventScriptsTable.getModel()).updateScript(currentSelection, null, this.eventScriptFilenameField.getText(), this.eventScriptEnabledBox.isSelected());
		// Re-selects the edited row so the details panel stays bound to it. Callers that edit text
		// fields must expect that the selection listener may reload the fields from the model.
		this.eventScriptsTable.getSelectionModel().setSelectionInterval(currentSelection, currentSelection);
	}
	
	/**
	 * Updates the timed scripts table with the details for the currently selected timed script.  Only takes notice whenever changes are made in the timed script details fields.
	 * 
	 * @see ScriptDialog#loadTimedScriptDetails(String, String, boolean, int, int)
	 */
	private void updateCurrentTimedSelection() {
		int currentSelection = this.timedScriptsTable.getSelectedRow();
		if (currentSelection == -1) {
			Sarj.printError("Timed script details update requested on current item when no item selected");
			return;
		}
		
		TimedScriptListTableModel model = (TimedScriptListTableModel)this.timedScriptsTable.getModel();
		
		String timeType;
		
		// If the delay button is not selected, the row is stored as "Time". The model only ever
		// receives "Interval" or "Time" from this dialog.
		if (this.timedScriptDelayButton.isSelected()) {
			timeType = "Interval";
		}
		else {
			timeType = "Time";
		}
		
		int delaySeconds;
		int timeMinutes;
		
		int delayHours;
		int delayMinutes;
		int delaySecondsPart;
		try {
			delayHours = Integer.parseInt(this.timedScriptHoursDelayField.getText());
		}
		catch(NumberFormatException nfe) {
			delayHours = 0;
		}
		
		try {
			delayMinutes = Integer.parseInt(this.timedScriptMinutesDelayField.getText());
		}
		catch(NumberFormatException nfe) {
			delayMinutes = 0;
		}
		
		try {
			delaySecondsPart = Integer.parseInt(this.timedScriptSecondsDelayField.getText());
		}
		catch(NumberFormatException nfe) {
			delaySecondsPart = 0;
		}
		
		// Minutes and seconds are not clamped here, only in focusLost, so they are summed as
		// typed. For example, 1 h 30 min 15 s gives 3600 + 1800 + 15 = 5415 seconds. Empty or
		// non-numeric fields count as 0.
		delaySeconds = (3600 * delayHours) + (60 * delayMinutes) + delaySecondsPart;
		
		int executeHours;
		int executeMinutes;
		
		try {
			executeHours = Integer.parseInt(this.timedScriptHoursTimeField.getText());
		}
		catch(NumberFormatException nfe) {
			executeHours = 0;
		}
		
		try {
			executeMinutes = Integer.parseInt(this.timedScriptMinutesTimeField.getText());
		}
		catch(NumberFormatException nfe) {
			executeMinutes = 0;
		}
		
		// Check the hour boundaries
		if (executeHours > 23) {
			// Can't be greater than 23 (on 24 hour clock)
			executeHours = 23;
		}
		
		// Hours past 12 are treated as 24 hour clock values and converted to PM
		if (executeHours > 12) {
			// Hours above 23 have already been cut to 23. Values 13 to 23 are read as a 24-hour
			// clock: typing 15 with AM selected becomes 3 with PM. The time field's focusLost
			// clamps to 12, but keyReleased calls this method first, so the model can briefly see
			// values up to 23.
			executeHours -= 12;
			// Changing the AM/PM box here updates the row once more through actionPerformed;
			// the box fires no event while it is already firing one.
			this.timedScriptAMPMBox.setSelectedIndex(1);
		}
		
		// For example, 3 hours and 5 minutes gives 185. With PM selected, 720 is added below,
		// giving 905 minutes past midnight. Hour 12 counts as 0, so 12 AM is midnight and 12 PM
		// is noon.
		timeMinutes = (60 * (executeHours % 12)) + executeMinutes;
		
		// Handle total time
		if (this.timedScriptAMPMBox.getSelectedIndex() == 1) {
			// Index 1 is "PM", the second entry of the box built in the constructor. The stored
			// value counts minutes past midnight, with 720 meaning noon.
			timeMinutes += 720;
		}
		
		model.updateScript(currentSelection, this.timedScriptFilenameField.getText(), timeType, this.timedScriptEnabledBox.isSelected(), delaySeconds, timeMinutes);
		this.timedScriptsTable.getSelectionModel().setSelectionInterval(currentSelection, currentSelection);
	}
	
	/**
	 * Loads the settings for scripts from the filesystem.  Each time this method is called,
	 * all current script settings are lost.  Only call this method when you're ready to discard all current settings.
	 */
	public void loadSettings() {
		String line = "";
		BufferedReader in;
		
		try {
			in = new BufferedReader(new FileReader(new File(this.settingsFile)));
		}
		catch (Exception e) {
			// Problem opening settings file
			JOptionPane.showMessageDialog(this.owner.getMainFrame(), "Failed to open script settings file!", "Error", JOptionPane.ERROR_MESSAGE);
			// Nothing has been changed yet when this returns, so the dialog keeps its current
			// rows.
			return;
		}
		
		try {
			line = in.readLine();
		}
		catch(IOException ioe) {
			// Couldn't read from the settings file.  
			JOptionPane.showMessageDialog(this.owner.getMainFrame(), "Warning: Exception occurred when reading script settings file!", "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		EventScriptListTableModel eventScriptsTableModel = (EventScriptListTableModel)this.eventScriptsTable.getModel();
		// The tables are cleared only after the file has been opened and its first line read. If
		// the file cannot be opened, the current settings are left as they are.
		eventScriptsTableModel.clear(); // Remove all current settings
		TimedScriptListTableModel timedScriptsTableModel = (TimedScriptListTableModel)this.timedScriptsTable.getModel();
		timedScriptsTableModel.clear();	// Clear settings
		
		while ((line != null)) {
			try {
				// Parse settings from this line (if applicable)
				if (line != null) {
					// The length test runs on the untrimmed line, so a whitespace-only line passes
					// here. It is then dropped because it splits into a single token. Comment
					// lines may be indented.
					if ((line.length() > 0) && (!line.trim().startsWith("#"))) {	// Ignore lines with zero-length or that start with #, which are comments
						// Only the text between the first and second '=' is used, so a value
						// containing '=' is cut short. For example, "onLoad = scripts/start.js ;
						// yes" gives the event "onLoad" and the params "scripts/start.js" and
						// "yes".
						String[] tokens = line.split("=");	// Break apart "=" sign separated data
						if (tokens.length > 1) {		// Two tokens required for a valid configuration
							for (int i = 0; i < tokens.length; i++) {
								tokens[i] = tokens[i].trim();	// Take away spaces surrounding the token, if any
							}
							
							String event = tokens[0];		// This is the scripting event label
							
							// Parameters are separated by ';', so a file path containing ';' is
							// split apart and does not survive a save/load round trip.
							String params[] = tokens[1].split(";");	// Break apart ; separated data
							for(int i = 0; i < params.length; i++) {
								params[i] = params[i].trim();	// Take away spaces surrounding the param, if any
							}
							// Event names are matched ignoring case and stored exactly as written
							// in the file. Lines with any other key are skipped silently.
							if (("onLoad".equalsIgnoreCase(event)) || ("onExit".equalsIgnoreCase(event)) ||
									("onConnect".equalsIgnoreCase(event)) || ("onDisconnect".equalsIgnoreCase(event)) ||
									("onJoinRequest".equalsIgnoreCase(event)) || ("onPlayerJoin".equalsIgnoreCase(event)) ||
									("onPlayerLeave".equalsIgnoreCase(event)) || ("onAdminConnect".equalsIgnoreCase(event)) ||
									("onAdminDisconnect".equalsIgnoreCase(event)) || ("onPlayerSpeak".equalsIgnoreCase(event)) ||
									("onTimeLeftNotify".equalsIgnoreCase(event)) || ("onDataReceived".equalsIgnoreCase(event))) {
								
								// Event lines need "file;enabled". Parameters beyond the second
								// are ignored.
								if (params.length < 2) {
									Sarj.printError("Incorrent number of properties in setting '" + line + "'");
								}
								else {
									eventScriptsTableModel.addScript(event, params[0], isTrue(params[1]));
								}
							}
							else if ("timed".equalsIgnoreCase(event)) {
								// Timed lines need "file;type;enabled;delaySeconds;timeMinutes",
								// in the order saveSettings writes them.
								if (params.length < 5) {
									// Timed scripts take 5 parameters that need to be handled
									Sarj.printError("Incorrect number of properties in setting '" + line + "'");
								}
								else {
									// For example, "timed=run.js;Time;on;0;810" adds an enabled
									// "Time" script that runs at 1:30 PM. A line whose numbers don't parse
									// is skipped like one with too few properties.
									try {
										timedScriptsTableModel.addScript(params[0], params[1], isTrue(params[2]), Integer.parseInt(params[3]), Integer.parseInt(params[4]));
									}
									catch(NumberFormatException nfe) {
										Sarj.printError("Incorrect properties in setting '" + line + "'");
									}
								}
							}
							
						}
					}
				}
				// readLine returns null at end of file, which ends the loop.
				line = in.readLine();
			}
			catch(IOException ioe) {
				// Problem reading from the file
				JOptionPane.showMessageDialog(this.owner.getMainFrame(), "Warning: Failed to read from config file!", "Error", JOptionPane.ERROR_MESSAGE);
				return;
			}
		}
		
		// Close file handle
		try
		{
			in.close();
		}
		catch(IOException ioe)
		{
			// Do nothing but show error
			JOptionPane.showMessageDialog(this.owner.getMainFrame(), "Warning: Exception occurred when closing config file!", "Error", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * Saves all current settings to the settings file originally submitted to the constructor for this class.
	 */
	public void saveSettings() {
		EventScriptListTableModel eventScriptsTableModel = (EventScriptListTableModel)this.eventScriptsTable.getModel();
		
		TimedScriptListTableModel timedScriptsTableModel = (TimedScriptListTableModel)this.timedScriptsTable.getModel();
		
		int rowCount = eventScriptsTableModel.getRowCount();
		
		try {
			// FileWriter truncates the settings file, so every row must be written in this one
			// pass.
			BufferedWriter out = new BufferedWriter(new FileWriter(new File(this.settingsFile)));
			
			// Header lines start with '#', so loadSettings skips them when reading the file back.
			out.write("# SARJ script settings\r\n\r\n# Event-driven scripts\r\n");	// Something to help end users to see what this is all about
			
			for (int i = 0; i < rowCount; i++) {
				String enabled = ((Boolean)eventScriptsTableModel.getValueAt(i, 2)).booleanValue() ? "true" : "false";
				// Writes "name=file;true|false". This is the format loadSettings parses for event
				// lines.
				out.write(eventScriptsTableModel.getValueAt(i, 0) + "=" + eventScriptsTableModel.getValueAt(i, 1) + ";" + enabled + "\r\n");
			}
			
			rowCount = timedScriptsTableModel.getRowCount();
			
			out.write("\r\n# Timed scripts\r\n");
			for (int i = 0; i < rowCount; i++) {
				String enabled = ((Boolean)timedScriptsTableModel.getValueAt(i, 2)).booleanValue() ? "true" : "false";
				// The field order must match the timed parsing in loadSettings: file, type,
				// enabled, delay seconds, minutes past midnight.
				out.write("timed=" + timedScriptsTableModel.getValueAt(i, 0) + ";" + timedScriptsTableModel.getValueAt(i, 1) + ";" + enabled + ";" + timedScriptsTableModel.getValueAt(i, 3) + ";" + timedScriptsTableModel.getValueAt(i, 4) + "\r\n");
			}
			out.close();
		}
		catch (IOException ioe) {
			JOptionPane.showMessageDialog(this.owner.getMainFrame(), "Warning: Failed to save script settings!", "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
	}
	
	/**
	 * "1" must match exactly; "true", "yes" and "on" ignore case. Anything else, including a typo,
	 * means disabled.
	 */
	private boolean isTrue(String str) {
		if (("1".equals(str) || ("true".equalsIgnoreCase(str)) || ("yes".equalsIgnoreCase(str)) || ("on".equalsIgnoreCase(str))))
			return true;
		return false;
	}
	
	/**
	 * Retrieves the filename of the event-based script currently set for the passed event name.
	 * 
	 * @param eventName The name of the event to retrieve the script file of.
	 * 
	 * @exception EventNotFoundException If the event given was not found in the current event-scripts table
	 */
	public String getFilenameForEvent(String eventName) throws EventNotFoundException {
		EventScriptListTableModel tableModel = (EventScriptListTableModel)this.eventScriptsTable.getModel();
		int rowCount = tableModel.getRowCount();
		
		for (int i = 0; i < rowCount; i++) {
			// The first row whose name matches ignoring case is returned, so a later duplicate
			// from the settings file is never used. A null eventName throws NullPointerException.
			if (eventName.equalsIgnoreCase((String)tableModel.getValueAt(i, 0))) {
				return (String)tableModel.getValueAt(i, 1);
			}
		}
		
		throw new EventNotFoundException(eventName);
	}
	
	/**
	 * Returns the state (whether it's enabled/disabled) of the event-based script file of the given event name.
	 * 
	 * @param eventName The name of the event to retrieve the state of.
	 * 
	 * @exception EventNotFoundException If the event given was not found in the current event-scripts table
	 */
	public boolean isEventEnabled(String eventName) throws EventNotFoundException {
		EventScriptListTableModel tableModel = (EventScriptListTableModel)this.eventScriptsTable.getModel();
		int rowCount = tableModel.getRowCount();
		
		for (int i = 0; i < rowCount; i++) {
			if (eventName.equalsIgnoreCase((String)tableModel.getValueAt(i, 0))) {
				// Column 2 holds a Boolean, and it is unboxed here.
				return ((Boolean)tableModel.getValueAt(i, 2)).booleanValue();	// Return state of event
			}
		}
		
		throw new EventNotFoundException(eventName);	// Not found, throw error
	}
	
	@Override
	public void setVisible(boolean show) {
		// The dialog is modal, so for show == true this call blocks until the dialog is hidden
		// again. The reset below therefore runs after the user closes it, and the next opening
		// starts with cleared, disabled detail fields and no selected row.
		super.setVisible(show);
		
		if (show) {
			// Reset the details fields when being set to visible
			this.eventScriptFilenameField.setText("");
			this.eventScriptEnabledBox.setSelected(false);
			this.eventScriptFilenameField.setEnabled(false);
			this.eventScriptEnabledBox.setEnabled(false);
			this.eventScriptChooseButton.setEnabled(false);
			this.eventScriptsTable.getSelectionModel().clearSelection();
			
			this.timedScriptDelayButton.setEnabled(false);
			this.timedScriptHoursDelayField.setText("");
			this.timedScriptHoursDelayField.setEnabled(false);
			this.timedScriptMinutesDelayField.setText("");
			this.timedScriptMinutesDelayField.setEnabled(false);
			this.timedScriptSecondsDelayField.setText("");
			this.timedScriptSecondsDelayField.setEnabled(false);
			this.timedScriptTimeButton.setEnabled(false);
			this.timedScriptHoursTimeField.setText("");
			this.timedScriptHoursTimeField.setEnabled(false);
			this.timedScriptMinutesTimeField.setText("");
			this.timedScriptMinutesTimeField.setEnabled(false);
			this.timedScriptLoading = true;
			this.timedScriptAMPMBox.setSelectedIndex(0);
			this.timedScriptLoading = false;
			this.timedScriptAMPMBox.setEnabled(false);
			this.timedScriptFilenameField.setText("");
			this.timedScriptFilenameField.setEnabled(false);
			this.timedScriptChooseButton.setEnabled(false);
			this.timedScriptEnabledBox.setSelected(true);
			this.timedScriptEnabledBox.setEnabled(false);
			this.timedScriptRemoveButton.setEnabled(false);
			this.timedScriptsTable.getSelectionModel().clearSelection();
		}
	}
	
	public Object[][] getTimedScriptDetails() {
		TimedScriptListTableModel model = (TimedScriptListTableModel)this.timedScriptsTable.getModel();
		return model.getData();
	}
}
