/*
 * A panel that shows and saves one gate's host, port, keyword and comment. setData sends a GetGate
 * request built from the inherited module, mid and id, and setDocument copies the attributes of
 * the returned gate node into the fields. The constructor only builds the widgets, so data appears
 * only when setData is called after those values are set. In the control panel, ok sends
 * everything back as UpdateGate and hides the panel on success, reset reloads, and cancel hides.
 */
package seltevo.billing.module.services.ipn;

import seltevo.billing.module.common.BGControlPanel_02;
import seltevo.billing.module.common.BGControlPanel_TextArea;
import seltevo.billing.module.common.BGPanel;
import seltevo.billing.module.common.IntTextField;
import seltevo.billing.module.common.Request;
import seltevo.billing.module.common.Utils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class GateEditor extends BGPanel {
  BGControlPanel_TextArea comment = new BGControlPanel_TextArea();
  BGControlPanel_02 bGControlPanel_02 = new BGControlPanel_02();
  GridBagLayout gridBagLayout2 = new GridBagLayout();
  GridBagLayout gridBagLayout1 = new GridBagLayout();
  GridBagLayout gridBagLayout4 = new GridBagLayout();
  /**
   * The keyword is masked on screen and read with getPassword when saving.
   */
  JPasswordField keyword = new JPasswordField();
  JTextField host = new JTextField();
  IntTextField port = new IntTextField();
  JLabel jLabel1 = new JLabel();
  JPanel jPanel1 = new JPanel();
  JPanel jPanel2 = new JPanel();
  TitledBorder titledBorder1;
  TitledBorder titledBorder2;
  TitledBorder titledBorder3;

  public GateEditor() {
    try {
      jbInit();
    } catch (Exception e) {
      e.printStackTrace();
    }

    // Done after jbInit, once the comment control exists; it sizes the comment area's preferred
    // height to three rows.
    comment.getJTextArea().setRows(3);
  }


  private void jbInit() throws Exception {
    titledBorder1 = new TitledBorder(BorderFactory.createLineBorder(new Color(153, 153, 153),2)," Хост и порт шлюза ");
    titledBorder2 = new TitledBorder(BorderFactory.createLineBorder(new Color(153, 153, 153),2)," Ключевое слово ");
    titledBorder3 = new TitledBorder(BorderFactory.createLineBorder(new Color(153, 153, 153),2)," Редактор ");
    this.setLayout(gridBagLayout1);
    jPanel1.setBorder(titledBorder1);
    jPanel1.setLayout(gridBagLayout4);
    port.setMinimumSize(new Dimension(77, 24));
    port.setPreferredSize(new Dimension(77, 24));
    port.setColumns(7);
    port.setHorizontalAlignment(SwingConstants.CENTER);
    jLabel1.setText(" : ");
    comment.setTitle(" Комментарий ");
    bGControlPanel_02.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        bGControlPanel_02_actionPerformed(e);
      }
    });
    jPanel2.setLayout(gridBagLayout2);
    jPanel2.setBorder(titledBorder2);
    keyword.setMinimumSize(new Dimension(110, 24));
    keyword.setPreferredSize(new Dimension(110, 24));
    keyword.setColumns(10);
    this.setBorder(titledBorder3);
    host.setMinimumSize(new Dimension(150, 24));
    host.setPreferredSize(new Dimension(150, 24));
    this.add(jPanel1,   new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
        new Insets(0, 5, 0, 0), 0, 0));
    // The comment spans both rows on the right and takes all spare space through its 1.0 weights,
    // while the host/port and keyword panels keep their preferred widths.
    this.add(comment,        new GridBagConstraints(1, 0, 1, 2, 1.0, 1.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH,
        new Insets(0, 5, 0, 5), 0, 0));
    this.add(bGControlPanel_02,        new GridBagConstraints(0, 2, 2, 1, 1.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
        new Insets(10, 10, 10, 10), 0, 0));
    this.add(jPanel2,      new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH,
        new Insets(0, 0, 0, 0), 0, 0));
    jPanel2.add(keyword,     new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
        new Insets(0, 5, 5, 5), 0, 0));
    jPanel1.add(host,  new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
        new Insets(0, 5, 5, 5), 0, 0));
    // Port sits in column 3 and the " : " label in column 1; column 2 holds nothing, so the label
    // sits directly between host and port.
    jPanel1.add(port,    new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE,
        new Insets(0, 5, 5, 5), 0, 0));
    jPanel1.add(jLabel1,      new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE,
        new Insets(0, 0, 0, 0), 0, 0));
  }

  public void setData(){
    Request request = new Request();
    request.setModule(module);
    request.setModuleID(mid);
    request.setAction("GetGate");
    // id is attached only when set, so a panel with no id still issues GetGate without it.
    if(id != null)
       request.setAttribute("id",id);

    setDocument(getDocument(request));
  }

  public void setDocument(Document doc){
    // Status is checked against the parent container here but against the panel itself in the ok
    // handler; on failure the fields keep their current text.
    if(!Utils.checkStatus(getParent(), doc))
        return;

    Node source = Utils.getNode(doc,"gate");
    // Each missing attribute yields an empty string, so loading a gate clears any field the server
    // omits.
    host.setText(Utils.getAttributeValue(source, "host", ""));
    port.setText(Utils.getAttributeValue(source, "port", ""));
    keyword.setText(Utils.getAttributeValue(source, "keyword", ""));
    comment.setText(Utils.getAttributeValue(source, "comment", ""));
  }

  void bGControlPanel_02_actionPerformed(ActionEvent e) {
    String actionCommand = e.getActionCommand();

    if("reset".equals(actionCommand)){
        // Reloads from the server and discards unsaved edits.
        setData();
    }
    else
        if("ok".equals(actionCommand)){

            Request request = new Request();
            request.setModule(module);
            request.setAction("UpdateGate");
            // Unlike setData, the id attribute is set here even when id is null.
            request.setAttribute("id", id);
            request.setModuleID(mid);
            request.setAttribute("host", host.getText().trim());
            request.setAttribute("port", port.getText().trim());
            // The keyword is taken untrimmed, so surrounding spaces are kept, while host, port and
            // comment are trimmed.
            request.setAttribute("keyword", new String(keyword.getPassword()));
            request.setAttribute("comment", comment.getText().trim());

            // The panel hides only when the save's status check passes; otherwise it stays visible
            // with the entered values.
            if(Utils.checkStatus(this, getDocument(request)))
                setVisible(false);
    }else
        if("cancel".equals(actionCommand))
            setVisible(false);
        else
            if("help".equals(actionCommand))
                openHelp(GateEditor.class.getName());
  }
}
