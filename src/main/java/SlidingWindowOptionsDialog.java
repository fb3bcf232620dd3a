/*
 * Modal dialog that asks for a sliding window size and for the minimum number of elements a window
 * must hold. A caller builds it and shows it, which blocks until OK or CANCEL disposes it. The
 * caller then checks isExitOk before reading getWindowLength and getRequiredFeaturesinWindow,
 * which read the spinner models that outlive the disposed window.
 */
import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;

public class SlidingWindowOptionsDialog extends JDialog implements ActionListener
{

    private final static String __ACTION_CANCEL = "__byebye__";
    private final static String __ACTION_OK = "__OK__";
    
    /**
     * Window size starts at 20 and moves in steps of 2 between 2 and 1000; the element count
     * starts at 2 and moves in steps of 2 between 2 and 100.
     */
    private SpinnerModel _ws_model = new SpinnerNumberModel(20,2,1000,2);
    private SpinnerModel _cnt_model = new SpinnerNumberModel(2,2,100,2);

    /**
     * Set only by OK, so closing the window from its frame, which disposes it, leaves this false
     * just as CANCEL does.
     */
    private boolean _exit_ok = false;

    public SlidingWindowOptionsDialog() throws HeadlessException
    {
        init();

    }

    public SlidingWindowOptionsDialog(Dialog owner) throws HeadlessException
    {
        super(owner);
        init();


    }

    private void init()
    {
        this.setModal(true);
        this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        // This is a static setting, so it applies to dialogs created after this call rather than
        // to this one.
        JDialog.setDefaultLookAndFeelDecorated(true);

        this.getContentPane().setLayout(new BorderLayout());
        JButton ok_button = new JButton("OK");
        JButton cancel_button = new JButton("CANCEL");
        JLabel ws_label = new JLabel("Window size:");
        JLabel count_label = new JLabel("Min elements in window:");
        JSpinner ws_sp = new JSpinner(_ws_model);
        JSpinner cnt_sp = new JSpinner(_cnt_model);



        ok_button.setActionCommand(__ACTION_OK);
        cancel_button.setActionCommand(__ACTION_CANCEL);
        ok_button.addActionListener(this);
        cancel_button.addActionListener(this);

        Box button_container = Box.createHorizontalBox();
        button_container.add(Box.createHorizontalGlue());
        button_container.add(ok_button);
        button_container.add(cancel_button);
        button_container.add(Box.createHorizontalGlue());

        JPanel mainpanel = new JPanel();
        mainpanel.setLayout(new GridLayout(2,2));
        mainpanel.add(ws_label);
        mainpanel.add(ws_sp);
        mainpanel.add(count_label);
        mainpanel.add(cnt_sp);

        this.getContentPane().add(mainpanel, BorderLayout.CENTER);
        this.getContentPane().add(button_container, BorderLayout.SOUTH);


        // Sizes the dialog to fit the 2 by 2 grid of labels and spinners above the button row.
        pack();
    }

    public void actionPerformed(ActionEvent e)
    {
        // Commands other than the two constants fall through and leave the dialog open.
        if (e.getActionCommand().equals(__ACTION_CANCEL))
        {
            this.dispose();
            return;
        }
        if (e.getActionCommand().equals(__ACTION_OK))
        {
            _exit_ok = true;
            this.dispose();
            return;
        }
    }

    public boolean isExitOk()
    {
        return _exit_ok;
    }

    public int getRequiredFeaturesinWindow()
    {
        return ((Number) _cnt_model.getValue()).intValue();
    }

    public int getWindowLength()
    {
        return ((Number) _ws_model.getValue()).intValue();
    }
}
