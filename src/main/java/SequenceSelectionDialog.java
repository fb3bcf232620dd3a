/*
 * Check-box list of the sequence names held by the storage container, whose ticks decide which
 * sequences the global view options hide. generateCheckBoxList adds the boxes, listItemClicked
 * activates a sequence whose box is ticked, and checkBoxSelectionStateChanged passes the items
 * reported for state false on as the hidden set.
 */
import java.awt.HeadlessException;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JCheckBox;
import javax.swing.JScrollPane;

public class SequenceSelectionDialog extends ListSelectionDialog
{

    /**
     * Every name that has ever been given a box; names are never removed, so a sequence keeps its
     * box and its tick across refreshes.
     */
    private Set _all_sequence_names = new HashSet();

    public SequenceSelectionDialog() throws HeadlessException
    {
        setTitle("Available Sequences");
    }


    public void listItemClicked(int index, MouseEvent e)
    {
         JCheckBox cb = (JCheckBox) list.getModel().getElementAt(index);
         if (cb.isSelected())
         {
             String id = cb.getText();
             GlobalViewOptionContainer.getInstance().activateSequence(id);
         }
    }

    public void checkBoxSelectionStateChanged()
    {
        GlobalViewOptionContainer.getInstance().setAllHiddenSequences(getListItemsByState(false));
    }

    /**
     * Overridden so that no scroll panel is ever installed.
     */
    public void setScrollPanel(JScrollPane sp)
    {
        // intentionally does nothing
    }



     protected void generateCheckBoxList()
     {
        Collection names = StorageContainer.getInstance().getSequenceNames();
        int counter = 0;
        Iterator nit = names.iterator();
        while (nit.hasNext())
        {
                String seq = nit.next().toString();
                // Only unseen names get a box, so calling this again after more data loads appends
                // the new sequences without resetting the ticks on existing ones.
                if (! _all_sequence_names.contains(seq))
                {
                    // we see a new sequence
                    _all_sequence_names.add(seq);
                    JCheckBox box = new JCheckBox(seq);
                    // new sequences are shown by default
                     box.setSelected(true);
                    _list_model.addElement(box);
                }
                counter++;
        }
        list.validate();
     }


}
