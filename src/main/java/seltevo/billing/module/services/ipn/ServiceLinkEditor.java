/*
 * Form for one service link. setData asks the server for GetServiceLink and passes the reply to
 * setDocument, which copies the returned attributes into the fields. The ok button sends every
 * field back with UpdateServiceLink and hides the form once the reply's status passes. jbInit lays
 * out the fields once, and the constructor then adds the three direction items, so setDocument can
 * select a direction only after construction. Each request uses the module, mid and id inherited
 * from BGPanel.
 */
package seltevo.billing.module.services.ipn;

import seltevo.billing.module.common.BGControlPanel_02;
import seltevo.billing.module.common.BGControlPanel_07;
import seltevo.billing.module.common.BGControlPanel_TextArea;
import seltevo.billing.module.common.BGPanel;
import seltevo.billing.module.common.ComboBoxItem;
import seltevo.billing.module.common.IPField;
import seltevo.billing.module.common.IntTextField;
import seltevo.billing.module.common.Request;
import seltevo.billing.module.common.Utils;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Panel that edits one service link: position, period, source, direction, address and port ranges,
 * service and comment. It is loaded with GetServiceLink and saved with UpdateServiceLink.
 */
public class ServiceLinkEditor extends BGPanel {
  BGControlPanel_TextArea comment = new BGControlPanel_TextArea();
  BGControlPanel_02 bGControlPanel_02 = new BGControlPanel_02();
  BGControlPanel_07 period = new BGControlPanel_07();
  GridBagLayout gridBagLayout1 = new GridBagLayout();
  GridBagLayout gridBagLayout2 = new GridBagLayout();
  IntTextField pos = new IntTextField();
  IntTextField source = new IntTextField();
  IntTextField sid = new IntTextField();
  IntTextField port1 = new IntTextField();
  IntTextField port2 = new IntTextField();
  IPField addr1 = new IPField();
  IPField addr2 = new IPField();
  /**
   * Holds ComboBoxItem objects whose ids are the direction codes sent and received; both
   * setDocument and the ok branch compare or send getObject of an item.
   */
  JComboBox direct = new JComboBox();
  JPanel jPanel1 = new JPanel();
  TitledBorder titledBorder1;

  public ServiceLinkEditor() {
    // If jbInit throws, the trace is printed and construction goes on, so the combo items and
    // comment rows are still set.
    try {
      jbInit();
    } catch (Exception e) {
      e.printStackTrace();
    }
    // The item ids are the direction codes: 0 any, 1 outgoing, 2 incoming.
    direct.addItem(new ComboBoxItem("0", "Любой"));
    direct.addItem(new ComboBoxItem("1", "Исходящий"));
    direct.addItem(new ComboBoxItem("2", "Входящий"));
    comment.getJTextArea().setRows(3);
  }

  private void jbInit() throws Exception {
    titledBorder1 = new TitledBorder(BorderFactory.createLineBorder(new Color(153, 153, 153),2)," Редактор ");
    this.setBorder(titledBorder1);
    this.setLayout(gridBagLayout1);
    jPanel1.setLayout(gridBagLayout2);
    comment.setTitle(" Комментарий ");
    pos.setColumns(4);
    source.setColumns(4);
    sid.setColumns(4);
    port1.setColumns(5);
    port2.setColumns(5);
    addr1.setColumns(12);
    addr2.setColumns(12);
    // All the control panel's buttons come through this one listener and are told apart by their
    // action command.
    bGControlPanel_02.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        bGControlPanel_02_actionPerformed(e);
      }
    });
    Object[][] rows = {
      {"Позиция", pos}, {"Период", period}, {"Источник", source}, {"Направление", direct},
      {"Адреса", addr1}, {" - ", addr2}, {"Порты", port1}, {" - ", port2}, {"Услуга", sid}};
    for(int i = 0; i < rows.length; i++) {
      // The label column is i % 2 * 2, its field sits one column to the right, and the row is i /
      // 2. For example, i = 5, the second address, goes to row 2 with its label in column 2 and
      // its field in column 3, beside the first address in columns 0 and 1. The ninth pair, the
      // service, sits alone on row 4.
      jPanel1.add(new JLabel((String)rows[i][0]), new GridBagConstraints(i % 2 * 2, i / 2, 1, 1, 0.0, 0.0
              ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
      jPanel1.add((java.awt.Component)rows[i][1], new GridBagConstraints(i % 2 * 2 + 1, i / 2, 1, 1, 0.0, 0.0
              ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));
    }
    this.add(jPanel1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
    // Only the comment has weights 1.0 and fill BOTH, so widening the panel grows the comment and
    // leaves the form at its natural size.
    this.add(comment, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 0, 5), 0, 0));
    this.add(bGControlPanel_02, new GridBagConstraints(0, 1, 2, 1, 1.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), 0, 0));
  }

  public void setData() {
    Request request = new Request();
    request.setModule(module);
    request.setModuleID(mid);
    request.setAction("GetServiceLink");
    // Without an id, no id attribute is sent, and the server's reply alone decides what the fields
    // show.
    if(id != null)
      request.setAttribute("id", id);

    setDocument(getDocument(request));
  }

  /**
   * A new link, for which the server returns no service_link element, gets empty fields and the
   * direction "any".
   */
  public void setDocument(Document doc) {
    // On a failed status nothing is changed, so the fields keep what they showed before.
    if(!Utils.checkStatus(getParent(), doc))
      return;

    Element link = Utils.getElement(doc, "service_link");
    // A missing attribute falls back to the default given: 0 for the numbers and the direction,
    // and an empty string for the dates.
    pos.setText(Utils.getAttributeValue(link, "pos", "0"));
    period.setDateString1(Utils.getAttributeValue(link, "date1", ""));
    period.setDateString2(Utils.getAttributeValue(link, "date2", ""));
    source.setText(Utils.getAttributeValue(link, "source", "0"));
    addr1.setIPValue(Utils.parseLongString(Utils.getAttributeValue(link, "addr1", "0"), 0));
    addr2.setIPValue(Utils.parseLongString(Utils.getAttributeValue(link, "addr2", "0"), 0));
    port1.setText(Utils.getAttributeValue(link, "port1", "0"));
    port2.setText(Utils.getAttributeValue(link, "port2", "0"));
    sid.setText(Utils.getAttributeValue(link, "sid", "0"));
    String directValue = Utils.getAttributeValue(link, "direct", "0");
    // Selects the item whose id equals the received code; if no item matches, the previous
    // selection stays.
    for(int i = 0; i < direct.getItemCount(); i++) {
      if(directValue.equals(((ComboBoxItem)direct.getItemAt(i)).getObject()))
        direct.setSelectedIndex(i);
    }
    // The comment comes back as one row per line.
    StringBuffer text = new StringBuffer();
    NodeList rows = link.getElementsByTagName("row");
    for(int i = 0; i < rows.getLength(); i++) {
      text.append(((Element)rows.item(i)).getAttribute("value")).append("\n");
    }
    // Each row adds a newline and trim drops the last one, so rows a and b give a, newline, b;
    // trim also strips blanks at both ends of the whole text.
    comment.setText(text.toString().trim());
  }

  void bGControlPanel_02_actionPerformed(ActionEvent e) {
    String actionCommand = e.getActionCommand();

    if("reset".equals(actionCommand)) {
      // Reset throws away the edits by reloading the current link from the server.
      setData();
    } else if("ok".equals(actionCommand)) {
      Request request = new Request();
      request.setModule(module);
      request.setModuleID(mid);
      request.setAction("UpdateServiceLink");
      // The id is sent as the panel holds it, and every text field is trimmed before it is sent.
      request.setAttribute("id", id);
      request.setAttribute("pos", pos.getText().trim());
      request.setAttribute("date1", period.getDateString1());
      request.setAttribute("date2", period.getDateString2());
      request.setAttribute("source", source.getText().trim());
      request.setAttribute("direct", ((ComboBoxItem)direct.getSelectedItem()).getObject());
      request.setAttribute("addr1", addr1.getIPValue());
      request.setAttribute("addr2", addr2.getIPValue());
      request.setAttribute("port1", port1.getText().trim());
      request.setAttribute("port2", port2.getText().trim());
      request.setAttribute("sid", sid.getText().trim());
      request.setAttribute("comment", comment.getText().trim());

      // Hiding the editor makes the list reload.
      if(Utils.checkStatus(this, getDocument(request)))
        setVisible(false);
    } else if("cancel".equals(actionCommand)) {
      setVisible(false);
    } else if("help".equals(actionCommand)) {
      openHelp(ServiceLinkEditor.class.getName());
    }
  }
}
