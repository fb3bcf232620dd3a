/*
 * Shows one check box per loaded dataset and reports the unticked ones as hidden.
 * generateCheckBoxList adds a ticked, dataset-coloured box for each StorageContainer dataset whose
 * file name is not yet listed. checkBoxSelectionStateChanged passes the ids of all unticked boxes
 * to GlobalViewOptionContainer.
 */
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

import javax.swing.JCheckBox;

public class DatasetSelectionDialog extends ListSelectionDialog
{
	/**
	 * Keyed by file name rather than full id, so datasets sharing a file name in different
	 * directories get only one box.
	 */
	HashSet _all_known_dataset_ids = new HashSet();
	public DatasetSelectionDialog() throws HeadlessException 
	{
		super();
		listScroller.setPreferredSize(new Dimension(300, 100));
		setTitle("Loaded Datasets");
		pack();
	}
	
	public void checkBoxSelectionStateChanged(int index) {}
	
	public void checkBoxSelectionStateChanged() 
	{
		// The hidden list is rebuilt from every box on each change, not amended.
		ArrayList all_hidden = new ArrayList();
		for (int i=0;  i<_list_model.getSize();  i++) 
		{
			JCheckBox cb = (JCheckBox) _list_model.getElementAt(i);
			if (!cb.isSelected())
			{
				all_hidden.add(cb.getName());
			}
		}
		GlobalViewOptionContainer.getInstance().setAllHiddenDatasets(all_hidden);
	} 
	
	protected void generateCheckBoxList()
	{
		Collection data_sets = StorageContainer.getInstance().getDataSetNames();
		Iterator ds_it = data_sets.iterator();
		while (ds_it.hasNext())
		{
			String ds_id = ds_it.next().toString();
			String ds_name = new File(ds_id).getName();
			
			if (_all_known_dataset_ids.contains(ds_name))
			{
				continue;
			}
			else
			{
				_all_known_dataset_ids.add(ds_name);
			}
			JCheckBox cb = new JCheckBox(ds_name);
			cb.setSelected(true);
			cb.setToolTipText(ds_id);
			// The name carries the full id read back by checkBoxSelectionStateChanged, while the
			// label shows only the file name.
			cb.setName(ds_id);
			cb.setForeground(GlobalViewOptionContainer.getInstance().getColorForDataset(ds_id));
			_list_model.addElement(cb);
		}
	}
	
	
}
