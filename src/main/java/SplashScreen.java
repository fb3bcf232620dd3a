/*
 * Window shown at startup with a fixed read-only notice that closes itself. The constructor lays
 * the window out, centres it and shows it, then starts a one-shot Swing timer whose action
 * disposes the frame.
 */
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.Timer;

public class SplashScreen extends JFrame
{

    public SplashScreen() throws HeadlessException
    {
        super("Welcome to Nemo");
        init();
        show();
        Timer hide_timer = new Timer(1000,
                new ActionListener()
                {
                  public void actionPerformed(ActionEvent evt)
                  {
                      dispose();
                  }
                }
        );
        // With repeats turned off, only this initial delay matters; the 1000 ms passed to the
        // constructor never takes effect.
        hide_timer.setInitialDelay(10000); // have it up for 10 seconds
        hide_timer.setRepeats(false);
        hide_timer.start();

    }

    private void init()
    {
        // 14 rows by 50 columns sets the preferred size that pack uses; the scroll pane shows any
        // text that does not fit.
        JTextArea textArea = new JTextArea(14,50);
        JScrollPane scrollPane = new JScrollPane(textArea);
        textArea.setEditable(false);
        textArea.setText("\nTHE CONTENTS OF THESE FILES,\n\n" +
                "\"NEMO (Pre-Beta Version)\",\n\n" +
                "ARE STRICTLY CONFIDENTIAL AND PROPRIETARY \n" +
                "TO THE EXAMPLE RESEARCH INSTITUTE (\"ERI\").\n\n" +
                "ERI HOLDS ALL COPYRIGHT IN AND TO THE CONTENTS OF THIS FILE.\n\n" +
                "ANY USE OF OR ACCESS TO THIS FILE SHALL ONLY BE PURSUANT \n" +
                "TO LICENSE TERMS ENTERED INTO WITH ERI.");
        this.getContentPane().add(scrollPane);
        pack();
        // Passing null centres the packed frame on the screen.
        this.setLocationRelativeTo(null);
    }

}
