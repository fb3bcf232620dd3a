import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * Table model that shows the rows of another model in a sorted order. The rows stay in the
 * wrapped model; this model only keeps, for each view row, the index of the model row behind it.
 * Columns whose class is a Number sort as numbers, all others by their text.
 */
public class JTableSorter extends AbstractTableModel implements TableModelListener
{

    private TableModel _model;
    private Map _column_classes = new HashMap();
    /**
     * View row i shows model row _indexes[i]; this array is rebuilt by every sort.
     */
    private Integer[] _indexes = new Integer[0];
    private int _sort_column = -1;
    private boolean _ascending = true;

    public JTableSorter(TableModel model)
    {
        _model = model;
        _model.addTableModelListener(this);
        // Sorted once at the start, so the row count matches the model before any event arrives.
        sort();
    }

    public void setColumnClass(int column, Class c)
    {
        // An override lets a column sort as numbers even when the wrapped model reports a wider
        // class.
        _column_classes.put(new Integer(column), c);
    }

    public Class getColumnClass(int column)
    {
        Class c = (Class) _column_classes.get(new Integer(column));
        return (c == null) ? _model.getColumnClass(column) : c;
    }

    public String getColumnName(int column)
    {
        return _model.getColumnName(column);
    }

    public int getColumnCount()
    {
        return _model.getColumnCount();
    }

    public int getRowCount()
    {
        return _indexes.length;
    }

    public Object getValueAt(int row, int column)
    {
        return _model.getValueAt(getUnSortedRowIndex(row), column);
    }

    /**
     * Returns the row of the wrapped model that is shown in the given view row.
     */
    public int getUnSortedRowIndex(int row)
    {
        // A row outside 0 to getRowCount() - 1 throws ArrayIndexOutOfBoundsException.
        return _indexes[row].intValue();
    }

    /**
     * The wrapped model changed its rows: they are sorted again in the last chosen order. Only a
     * data change is passed on, so the table keeps its columns.
     */
    public void tableChanged(TableModelEvent e)
    {
        sort();
        fireTableDataChanged();
    }

    private void sortByColumn(int column, boolean ascending)
    {
        _sort_column = column;
        _ascending = ascending;
        sort();
        fireTableDataChanged();
    }

    /**
     * Rebuilds the index list from the wrapped model. Before a column is chosen, the model order
     * is kept; the sort is stable, so equal cells keep it as well.
     */
    private void sort()
    {
        // Rebuilt from the model's row count each time, so added or removed rows are picked up.
        _indexes = new Integer[_model.getRowCount()];
        for (int i = 0; i < _indexes.length; i++)
            _indexes[i] = new Integer(i);
        if (_sort_column < 0) return;

        // Decided once per sort from the column class. Text columns compare by their text, so "10"
        // sorts before "9".
        final boolean numbers = Number.class.isAssignableFrom(getColumnClass(_sort_column));
        Arrays.sort(_indexes, new Comparator()
        {
            public int compare(Object o1, Object o2)
            {
                Object v1 = _model.getValueAt(((Integer) o1).intValue(), _sort_column);
                Object v2 = _model.getValueAt(((Integer) o2).intValue(), _sort_column);
                int result;
                if (numbers)
                    result = Double.compare(((Number) v1).doubleValue(), ((Number) v2).doubleValue());
                else
                    result = String.valueOf(v1).compareTo(String.valueOf(v2));
                // Descending only negates the result. Because Arrays.sort on objects is stable,
                // equal cells keep model order in both directions.
                return _ascending ? result : -result;
            }
        });
    }

    /**
     * A click on a column header sorts by that column; a second click on the same header
     * reverses the order.
     */
    public void addMouseListenerToHeaderInTable(final JTable table)
    {
        table.getTableHeader().addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                // The index is -1 when the click is past the last column.
                int view_column = table.getColumnModel().getColumnIndexAtX(e.getX());
                if (view_column < 0) return;
                // The view index can differ from the model index once the user drags columns.
                int column = table.convertColumnIndexToModel(view_column);
                // A new column sorts ascending. The same column flips ascending to descending and
                // back again.
                sortByColumn(column, column != _sort_column || !_ascending);
            }
        });
    }
}
