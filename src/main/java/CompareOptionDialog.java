/*
 * Shows a modal dialog where the user picks one of three comparison modes, optionally a sequence
 * name, and a number of sequences. The constructors pass the names to init, which builds the
 * widgets and sets the default mode to all individual sequences. actionPerformed updates the
 * chosen mode as radio buttons fire, and closes the dialog on OK or Cancel. Callers read isExitOK,
 * getOperation, getSequenceSelected and getNumberOfSequencesSelected once the dialog has been
 * disposed.
 */
import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.WindowConstants;

public class CompareOptionDialog extends JDialog
		implements ActionListener
{
	/**
	 * Mode codes returned by getOperation; each radio button maps to exactly one of them in
	 * actionPerformed.
	 */
	public static final int OP_COMP_ALL_INDIVIDUAL_SEQ = 0;
	public static final int OP_COMP_ALL_SEQ_COMBINED	= 1;
	public static final int OP_COMP_SINGLE_SEQ = 2;

	private int _op_choosen;
	
	
	/**
	 * Action commands attached to the buttons in init and matched by string equality in
	 * actionPerformed.
	 */
	private static final String __OK_ACTION		= "__ok__";
	private static final String __CANCEL_ACTION	= "__cancel__";
	private static final String __ONE_S_ACTION= "__one_s__";
	private static final String __ALL_S_ACTION = "__all_s_single__";
	private static final String __ALL_S_COMB_ACTION = "__all_s_combined_";
	
	private JRadioButton _one_seq_opt		= new JRadioButton("On one sequence only:");
	private JRadioButton _all_seq_opt		= new JRadioButton("On all individual sequences");
	private JRadioButton _all_seq_comb_opt	= new JRadioButton("On all sequences combined");
	
	private JComboBox _seq_names_cb;
	
	private JButton _ok_button			= new JButton("OK");
	private JButton _cancel_button		= new JButton("Cancel");

	private SpinnerModel smodel;
	/**
	 * Only the OK branch sets this, so Cancel and closing the window both leave it false.
	 */
	private boolean _exit_ok = false;
	
	public CompareOptionDialog(Object[] names)
		throws HeadlessException
	{
		super();
		init(names);
	}
	
	public CompareOptionDialog(Dialog owner, Object[] names)
		throws HeadlessException
	{
		super(owner);
		init(names);
	}
	
	private void init(Object[] names){
		setModal(true);
		_seq_names_cb = new JComboBox(names);
		_seq_names_cb.setEnabled(false);
		_all_seq_opt.setSelected(true);
		_op_choosen = OP_COMP_ALL_INDIVIDUAL_SEQ;
		
		// Range is 2 to names.length, but never below 2; with fewer than two names there is nothing
		// to choose, which is why the spinner is disabled below.
		smodel = new SpinnerNumberModel(Math.max(names.length, 2), 2,Math.max(names.length, 2),1);
		// With three names the spinner starts at 3 and allows 2 or 3; with one name the minimum,
		// maximum and value are all 2.
		JSpinner sp =new JSpinner(smodel); 
		if (names.length < 2){
			sp.setEnabled(false);
			_all_seq_comb_opt.setEnabled(false);
		}
		
		setTitle("Compare Data Points");
		// ### OK / CANCEL button ######################
		Box button_container	= Box.createHorizontalBox();
		button_container.add(Box.createHorizontalGlue());
	
		button_container.add(_ok_button);
		button_container.add(_cancel_button);
		button_container.add(Box.createHorizontalGlue());		
	
		ButtonGroup bg = new ButtonGroup();
		bg.add(_one_seq_opt);
		bg.add(_all_seq_opt);
		bg.add(_all_seq_comb_opt);
		// With no names the combined option is already disabled by the check above, so only Cancel
		// stays usable and isExitOK remains false.
		if (names.length == 0){
			_one_seq_opt.setEnabled(false);
			_all_seq_opt.setEnabled(false);
			_ok_button.setEnabled(false);
		}
		// add Action Listeners and ActionCommands
		_one_seq_opt.setActionCommand(__ONE_S_ACTION);
		_all_seq_comb_opt.setActionCommand(__ALL_S_COMB_ACTION);
		_all_seq_opt.setActionCommand(__ALL_S_ACTION);
		_ok_button.setActionCommand(__OK_ACTION);
		_cancel_button.setActionCommand(__CANCEL_ACTION);
		
		_all_seq_comb_opt.addActionListener(this);
		_one_seq_opt.addActionListener(this);
		_all_seq_opt.addActionListener(this);
		_ok_button.addActionListener(this);
		_cancel_button.addActionListener(this);

		
		JPanel main_panel 	= new JPanel(new FlowLayout());

		JPanel left_panel 	= new JPanel(new GridLayout(3, 0));
		JPanel right_panel 	= new JPanel(new GridLayout(3, 0));

		// Adding in this order pairs rows across the two grids: the single-sequence option sits
		// beside the combo box, and the combined option sits beside the spinner.
		left_panel.add(_one_seq_opt);
		right_panel.add(_seq_names_cb);
		right_panel.add(sp);
		
		left_panel.add(_all_seq_comb_opt);
		left_panel.add(_all_seq_opt);

		main_panel.add(left_panel);
		main_panel.add(right_panel);
		
		// Disposing on close ends the modal wait just as Cancel does, without setting the OK flag.
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);		
		// get the content pane
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(main_panel, BorderLayout.CENTER);
		getContentPane().add(button_container, BorderLayout.SOUTH);
		pack();
	}
	
	/**
	 * Radio commands only switch the mode and whether the combo box can be used. OK and Cancel
	 * dispose the dialog, which returns control to the code that showed it.
	 */
	public void actionPerformed(ActionEvent e){
		if (e.getActionCommand().equals(__OK_ACTION)){
			_exit_ok = true;
			dispose();
			return;
		}
		if (e.getActionCommand().equals(__CANCEL_ACTION)){
			dispose();
			return;
		}
		if (e.getActionCommand().equals(__ONE_S_ACTION)){
			_seq_names_cb.setEnabled(true);
			_op_choosen = OP_COMP_SINGLE_SEQ;
			return;
		}
		if (e.getActionCommand().equals(__ALL_S_ACTION)){
			_seq_names_cb.setEnabled(false);
			_op_choosen = OP_COMP_ALL_INDIVIDUAL_SEQ;
			return;
		}
		if (e.getActionCommand().equals(__ALL_S_COMB_ACTION)){
			_seq_names_cb.setEnabled(false);
			_op_choosen = OP_COMP_ALL_SEQ_COMBINED;
			return;
		}
	}

	public boolean isExitOK() { return _exit_ok; }
	/**
	 * The combo box keeps its last choice whatever mode is selected, so this value matters only
	 * when getOperation returns OP_COMP_SINGLE_SEQ.
	 */
	public String getSequenceSelected() { return _seq_names_cb.getSelectedItem().toString(); }
	public int getOperation() { return _op_choosen; }
	public int getNumberOfSequencesSelected() {
		// The model was built from int arguments, so its value is a Number whose range is fixed in
		// init.
		return ((Number)smodel.getValue()).intValue();
	}
}
