package seltevo.billing.module.services.ipn;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * The statistics of ServiceReportPanel as a table: one row per label with its value divided by the
 * unit, formatted as GraphPanel formats it. The unit is 1 MB until set, as in GraphPanel.
 */
public class TablePanel extends JPanel {
  GridBagLayout gridBagLayout1 = new GridBagLayout();
  JScrollPane jScrollPane = new JScrollPane();
  JTable table = new JTable();
  /** Formats the values with the unit, the same way the graph does. */
  GraphPanel units = new GraphPanel();

  long[] values = null;
  String[] labels = null;
  int items = -1;

  public TablePanel() {
    this.setLayout(gridBagLayout1);
    this.add(jScrollPane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    jScrollPane.getViewport().add(table, null);
    table.setEnabled(false);
  }

  public void setData(int items, long[] values, String[] labels) {
    this.items = items;
    this.values = values;
    this.labels = labels;
    fill();
  }

  public void setUnit(int unit) {
    units.setUnit(unit);
    fill();
  }

  private void fill() {
    DefaultTableModel model = new DefaultTableModel(new String[] {"Период", "Объём"}, 0);
    for(int i = 0; i < items; i++) {
      model.addRow(new String[] {labels[i], units.format((double)values[i] / (double)units.unit)});
    }
    table.setModel(model);
  }
}
