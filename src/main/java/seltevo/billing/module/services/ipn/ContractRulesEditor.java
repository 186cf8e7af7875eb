/*
 * A modal dialog that fetches a contract's rule text, the gate list, the rule patterns and the
 * nets with one GetContractRule request, lets the user edit the text, and saves it with
 * UpdateContractRule. A card layout switches between the text editor and a pattern picker. In the
 * picker, a chosen pattern and net are sent as AddPatternRule and the returned rule rows are
 * appended to the editor text, so nothing is stored until OK. The mode field names the visible
 * card and decides what ruleButton does. The constructor builds the widgets, loads the data, then
 * sizes and centers the window.
 */
package seltevo.billing.module.services.ipn;

import seltevo.billing.module.common.BGControlPanel_02;
import seltevo.billing.module.common.BGDialog;
import seltevo.billing.module.common.ComboBoxItem;
import seltevo.billing.module.common.ListItem;
import seltevo.billing.module.common.Request;
import seltevo.billing.module.common.SetupData;
import seltevo.billing.module.common.Utils;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ContractRulesEditor extends BGDialog {
  /**
   * Value preselected in the gate box. "0" means no gate, which is also the value the OK handler
   * rejects; it is replaced by the rule's fwid once a stored rule carries attributes.
   */
  private String gt = "0";
  private int cid = -1;
  private int mid = -1;
  /**
   * Must equal one of the card names registered on jPanel6, "editor" or "pattern". It starts as
   * "editor", matching the card CardLayout shows first because that card is added first.
   */
  private String mode = "editor";
  private String module = "ipn";

  BGControlPanel_02 bGControlPanel_02 = new BGControlPanel_02();
  GridBagLayout gridBagLayout1 = new GridBagLayout();
  GridBagLayout gridBagLayout2 = new GridBagLayout();
  GridBagLayout gridBagLayout3 = new GridBagLayout();
  GridBagLayout gridBagLayout4 = new GridBagLayout();
  GridBagLayout gridBagLayout5 = new GridBagLayout();
  JScrollPane jScrollPane1 = new JScrollPane();
  JScrollPane jScrollPane2 = new JScrollPane();
  JScrollPane jScrollPane3 = new JScrollPane();
  JSplitPane jSplitPane1 = new JSplitPane();
  CardLayout cardLayout1 = new CardLayout();
  JComboBox gatesBox = new JComboBox();
  JButton ruleButton = new JButton();
  JButton modeButton = new JButton();
  JTextArea rule = new JTextArea();
  JList rulePattern = new JList();
  JList userNet = new JList();
  JPanel jPanel2 = new JPanel();
  JPanel jPanel4 = new JPanel();
  JPanel jPanel5 = new JPanel();
  JPanel jPanel6 = new JPanel();
  JPanel jPanel1 = new JPanel();
  TitledBorder titledBorder1;
  TitledBorder titledBorder2;
  TitledBorder titledBorder3;
  Border border1;

  public ContractRulesEditor(JFrame frame, SetupData setup, String id, int cid, int mid, String module) {
    super(frame, setup);
    this.id = id;
    this.cid = cid;
    this.mid = mid;
    this.module = module;

    try {
      // Widget setup failures are only printed, so construction still goes on to setData and may
      // show a partial layout.
      jbInit();
    } catch (Exception e) {
      e.printStackTrace();
    }

    // Data is loaded before pack, and the fixed 700x500 size set afterwards overrides the packed
    // size.
    setData();
    pack();
    setSize(700, 500);
    moveWindowToCenterScreen();
  }

  private void jbInit() throws Exception {
    titledBorder1 = new TitledBorder(BorderFactory.createLineBorder(new Color(153, 153, 153),2), " Шаблоны правил ");
    titledBorder2 = new TitledBorder(BorderFactory.createLineBorder(new Color(153, 153, 153),2), " Текущие правила ");
    titledBorder3 = new TitledBorder(BorderFactory.createLineBorder(new Color(153, 153, 153),2), " Шлюз ");
    border1 = BorderFactory.createCompoundBorder(titledBorder1, BorderFactory.createEmptyBorder(0, 5, 5, 5));
    getContentPane().setLayout(gridBagLayout1);
    jPanel2.setLayout(gridBagLayout2);
    jPanel2.setBorder(titledBorder2);
    // The window's close button does nothing; the dialog goes away only through the control
    // panel's cancel, or ok after a successful save.
    this.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    this.setModal(true);
    this.setTitle("Редактор правил");
    jScrollPane3.setPreferredSize(new Dimension(500, 200));
    jPanel4.setLayout(gridBagLayout5);
    jPanel4.setBorder(titledBorder3);
    bGControlPanel_02.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        bGControlPanel_02_actionPerformed(e);
      }
    });
    ruleButton.setText("Удалить правила");
    ruleButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        ruleButton_actionPerformed(e);
      }
    });
    modeButton.setText("Шаблоны правил");
    modeButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        modeButton_actionPerformed(e);
      }
    });
    jPanel6.setLayout(cardLayout1);
    jPanel1.setLayout(gridBagLayout4);
    jSplitPane1.setBorder(border1);
    jSplitPane1.setDividerSize(5);
    jPanel5.setLayout(gridBagLayout3);
    getContentPane().add(jPanel5,
        new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0,GridBagConstraints.CENTER, GridBagConstraints.BOTH,
        new Insets(5, 10, 0, 10), 0, 0));
    jPanel5.add(jPanel4,
                new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH,
        new Insets(0, 0, 0, 5), 0, 0));
    jPanel4.add(gatesBox,   new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
        new Insets(0, 5, 5, 5), 0, 0));
    jPanel5.add(modeButton,   new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE,
        new Insets(5, 5, 0, 5), 0, 0));
    jPanel5.add(ruleButton, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE,
        new Insets(5, 5, 0, 10), 0, 0));
    getContentPane().add(jPanel6,
        new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,GridBagConstraints.CENTER, GridBagConstraints.BOTH,
        new Insets(0, 10, 0, 10), 0, 0));
    // cardLayout1.show looks cards up by these strings, so they must match the values mode takes.
    jPanel6.add(jPanel2, "editor");
    jPanel2.add(jScrollPane3,
            new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH,
        new Insets(0, 5, 5, 5), 0, 0));
    jScrollPane3.getViewport().add(rule, null);
    jPanel6.add(jPanel1, "pattern");
    jPanel1.add(jSplitPane1, new GridBagConstraints(0, 0, 2, 1, 1.0, 1.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH,
        new Insets(0, 0, 0, 0), 0, 0));
    // With the split pane's default horizontal orientation, "top" puts the pattern list on the
    // left and "bottom" puts the net list on the right, divided at 400 pixels.
    jSplitPane1.add(jScrollPane1, "top");
    jSplitPane1.add(jScrollPane2, "bottom");
    this.getContentPane().add(bGControlPanel_02,
        new GridBagConstraints(0, 3, 3, 1, 1.0, 0.0,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
        new Insets(10, 10, 10, 10), 0, 0));
    jScrollPane1.getViewport().add(rulePattern, null);
    jScrollPane2.getViewport().add(userNet, null);
    jSplitPane1.setDividerLocation(400);
  }

  /**
   * Reloads everything from the server, so the reset command also throws away unsaved edits to the
   * rule text.
   */
  public void setData(){
    Request request = new Request();
    request.setModule(module);
    request.setAttribute("id",id);
    request.setContractID(cid);
    request.setModuleID(mid);
    request.setAction("GetContractRule");

    setDocument(getDocument(request));
  }


  public void setDocument(Document doc){
    // When the status check fails, the text, the gate box and the lists keep their previous
    // contents.
    if(!Utils.checkStatus(this, doc))
        return;

    // Cleared first because addRule only appends.
    rule.setText("");

    Node ruleNode = Utils.getNode(doc, "rule");
    addRule(ruleNode);

    // A stored rule with attributes pins the gate: its fwid (default "0") becomes the preselected
    // item, and the box is disabled so the gate cannot be changed; nothing in this class enables
    // it again.
    if(ruleNode.hasAttributes()){
        gt = Utils.getAttributeValue(ruleNode, "fwid", "0");
        gatesBox.setEnabled(false);
    }

    // gt must already be set here, since it picks the selected entry of the new model.
    gatesBox.setModel(Utils.buildComboBox(Utils.getNode(doc, "gates"), gt));
    Utils.buildList(rulePattern, Utils.getNode(doc, "pattern"));
    Utils.buildList(userNet, Utils.getNode(doc, "net"));
  }

  /**
   * Appends one line per child of ruleNode, using only the child's first node and only when that
   * node is text; children with no content, or whose first node is an element, are skipped. For
   * example, rows holding "a" and "b" append "a\nb\n" to whatever the text area already holds.
   */
  private void addRule(Node ruleNode){
    if(!ruleNode.hasChildNodes()) return;

    NodeList list = ruleNode.getChildNodes();
    for(int i = 0; i < list.getLength(); i++){
        Node row = list.item(i);
        if(row.hasChildNodes()){
            Node text = row.getFirstChild();

            if(text.getNodeType() == Node.TEXT_NODE)
                rule.append(text.getNodeValue() + "\n");
        }
    }
  }

  void bGControlPanel_02_actionPerformed(ActionEvent e) {
    String actionCommand = e.getActionCommand();

    if("ok".equals(actionCommand)){
        ComboBoxItem item = (ComboBoxItem)gatesBox.getSelectedItem();

        // Refuses to save without a real gate; "0" is the placeholder value and matches the
        // default of gt.
        if((item == null) || "0".equals(item.getObject())){
            JOptionPane.showMessageDialog(this,
                "Не выбран шлюз",
                "Сообщение",
                JOptionPane.ERROR_MESSAGE);
            return;
        }

        Request request = new Request();
        request.setModule(module);
        request.setAttribute("id",id);
        request.setModuleID(mid);
        request.setContractID(cid);
        request.setAttribute("fwid", (String)item.getObject());
        // The whole trimmed text area goes out as one string, so rows added from patterns reach
        // the server only here.
        request.setAttribute("rule", rule.getText().trim());
        request.setAction("UpdateContractRule");

        // If the status check fails, the dialog stays open with the edits intact.
        if(!Utils.checkStatus(this, getDocument(request)))
            return;

        // Hiding ends the modal wait of whoever showed the dialog, and dispose then releases its
        // window resources.
        setVisible(false);
        dispose();
    }else
        if("cancel".equals(actionCommand)){
            setVisible(false);
            dispose();
        }else
            if("reset".equals(actionCommand)){
                setData();
            }else
                if("help".equals(actionCommand)){
                    openHelp(ContractRulesEditor.class.getName());
                }
  }

  /**
   * Toggles between the two cards and relabels both buttons so their text matches what ruleButton
   * will do in the new mode.
   */
  void modeButton_actionPerformed(ActionEvent e) {
    if("editor".equals(mode)){
        mode = "pattern";
        modeButton.setText("Вернуться в редактор");
        ruleButton.setText("Добавить правила");
    }else{
        mode = "editor";
        modeButton.setText("Шаблоны правил");
        ruleButton.setText("Удалить правила");
    }

    cardLayout1.show(jPanel6, mode);
  }

  /**
   * In editor mode it clears the text only locally, and the stored rule changes only on OK. In
   * pattern mode it asks the server to expand the selected pattern for the selected net and
   * appends the result.
   */
  void ruleButton_actionPerformed(ActionEvent e) {
    if("editor".equals(mode)){
        rule.setText("");
    }else{
        ListItem item = (ListItem) rulePattern.getSelectedValue();

        if(item == null){
            JOptionPane.showMessageDialog(this,
                "Выберите шаблон",
                "Сообщение",
                JOptionPane.ERROR_MESSAGE);
            return;
        }

        ListItem netItem = (ListItem) userNet.getSelectedValue();
        if(netItem == null){
            JOptionPane.showMessageDialog(this,
                "Выберите адрес",
                "Сообщение",
                JOptionPane.ERROR_MESSAGE);
            return;
        }

        // Keeps only the text before the first space of the net entry's label: "net1 office" gives
        // addr "net1", and a label with no space is used whole.
        String addr = netItem.toString();
        if(addr.indexOf(" ") > -1)
            addr = addr.substring(0, addr.indexOf(" "));

        Request request = new Request();
        request.setModule(module);
        request.setAction("AddPatternRule");
        // pid comes from the pattern item's "id" attribute; this request carries the module id but
        // no contract id.
        request.setAttribute("pid", item.getAttribute("id"));
        request.setAttribute("addr", addr);
        request.setModuleID(mid);

    	Document doc = getDocument(request);
        if(!Utils.checkStatus(this, doc))
            return;

        // Appended without clearing, so pattern rows land after the existing rule text; then the
        // view returns to the editor card and the buttons are relabeled as modeButton would do.
        addRule(Utils.getNode(doc, "rule"));
        mode = "editor";
        modeButton.setText("Шаблоны правил");
        ruleButton.setText("Удалить правила");
        cardLayout1.show(jPanel6, mode);
    }
  }
}
