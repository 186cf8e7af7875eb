/*
 * A Swing panel that edits one address entry: an IP range, a port range, a start and end date, a
 * comment and, optionally, a set of checked sources. init stores the request context (module, ids,
 * direct). setData then sends a "GetContractAddress" request and hands the reply to setDocument,
 * which fills the fields. buttonOkClick checks the input in a fixed order, stopping with an error
 * dialog at the first failure, and on success sends "UpdateContractAddress" and returns the reply.
 * The visibility of the source panel decides whether sources are loaded, required and sent, so
 * setVisibleSourcePanel should be called before setData.
 */
package seltevo.billing.module.services.ipn;

import seltevo.billing.common.CommonUtils;
import seltevo.billing.module.common.BGButton;
import seltevo.billing.module.common.BGControlPanel_07;
import seltevo.billing.module.common.BGControlPanel_TextArea;
import seltevo.billing.module.common.BGPanel;
import seltevo.billing.module.common.CheckListCellRenderer;
import seltevo.billing.module.common.CheckListener;
import seltevo.billing.module.common.IPField;
import seltevo.billing.module.common.IntTextField;
import seltevo.billing.module.common.ListItem;
import seltevo.billing.module.common.Request;
import seltevo.billing.module.common.SetupData;
import seltevo.billing.module.common.Utils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AddressEditor extends BGPanel {
    /**
     * Default module name; init overwrites it, and both requests send whatever value it holds
     * then.
     */
    private String module = "ipn";
    protected String[] oldValue = new String[4];
    /**
     * Stays null until init runs, and both requests send it as the "id" attribute.
     */
    protected String id;
    /**
     * Both hold -1 until init assigns the real module and contract ids.
     */
    protected int cid=-1, mid=-1;
    /**
     * sid and direct are optional: buttonOkClick adds them to the update request only when they
     * are non-null.
     */
    protected String sid;
    protected String direct;
    
    BGControlPanel_TextArea comment = new BGControlPanel_TextArea();
    BGControlPanel_07 bGControlPanel_07 = new BGControlPanel_07();
    GridBagLayout gridBagLayout1 = new GridBagLayout();
    GridBagLayout gridBagLayout2 = new GridBagLayout();
    GridBagLayout gridBagLayout5 = new GridBagLayout();
    GridBagLayout gridBagLayout6 = new GridBagLayout();
    JScrollPane jScrollPane = new JScrollPane();
    /**
     * The two port fields start at 0 and 65535, the same full range that defaultPortValues and
     * setDocument fall back to.
     */
    IntTextField port1 = new IntTextField();
    IntTextField port2 = new IntTextField();
    JButton defaultPortValues = new JButton();
    BGButton copyByte1 = new BGButton();
    BGButton pasteByte1 = new BGButton();
    BGButton cutByte1 = new BGButton();
    BGButton pasteByte2 = new BGButton();
    BGButton copyByte2 = new BGButton();
    BGButton cutByte2 = new BGButton();
    /**
     * Holds ListItem entries drawn as check boxes, and its model is replaced on every setDocument
     * call while the source panel is visible.
     */
    JList sourceList = new JList();
    JPanel jPanel1 = new JPanel();
    JPanel jPanel3 = new JPanel();
    JPanel jPanel7 = new JPanel();
    JLabel jLabel4 = new JLabel();
    JLabel jLabel6 = new JLabel();
    JLabel jLabel7 = new JLabel();
    TitledBorder titledBorder2;
    TitledBorder titledBorder3;
    TitledBorder titledBorder4;
    TitledBorder titledBorder5;
    IPField iPField1 = new IPField();
    IPField iPField2 = new IPField();

    /**
     * Builds the layout first, then wires one shared listener to all six clipboard buttons and
     * turns the source list into a check list.
     */
    public AddressEditor() {
        try {
            jbInit();
        }
        catch(Exception e) {
            // A layout failure is only printed, so the panel is still created, possibly only
            // partly laid out.
            e.printStackTrace();
        }

        comment.getJTextArea().setRows(3);

        // One listener serves all six buttons: it calls process once for each IP field, and the
        // numeric suffix picks the field. For "cut2", the first call compares against "copy1",
        // "cut1" and "paste1" and does nothing, and the second call matches and cuts from
        // iPField2.
        ActionListener al = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                String actionCommand = e.getActionCommand();
                process(actionCommand, 1, iPField1);
                process(actionCommand, 2, iPField2);
            }
            void process(String actionCommand, int n, IPField ipTextField) {
                Clipboard theClipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
                if(actionCommand.equals("copy"+n)) {
                    String ip = ipTextField.getIP();
                    // A null or empty IP leaves the clipboard untouched, so the last copied value
                    // stays there.
                    if(ip != null && ip.length() > 0) {
                        StringSelection buffer = new StringSelection(ip);
                        theClipboard.setContents(buffer, buffer);
                    }
                } else
                if(actionCommand.equals("cut"+n)) {
                    String ip = ipTextField.getIP();
                    if(ip != null && ip.length() > 0) {
                        StringSelection buffer = new StringSelection(ip);
                        theClipboard.setContents(buffer, buffer);
                    }
                    ipTextField.setIP("0.0.0.0");
                } else
                if(actionCommand.equals("paste"+n)) {
                    // The clipboard may be empty (null) or hold content that is not text; both
                    // leave the field unchanged.
                    Transferable content = theClipboard.getContents(this);
                    if(content != null) {
                        try{
                            // If the content has no string flavor, or setting the IP throws, the
                            // exception is caught and only a beep is given.
                            ipTextField.setIP((String)content.getTransferData(DataFlavor.stringFlavor));
                        } catch(Exception e) {
                            Toolkit.getDefaultToolkit().beep();
                        }
                    }
                }
            }
        };
        cutByte1.addActionListener(al);
        cutByte2.addActionListener(al);
        pasteByte1.addActionListener(al);
        pasteByte2.addActionListener(al);
        copyByte1.addActionListener(al);
        copyByte2.addActionListener(al);

        // The check renderer draws each ListItem with its selected state, which buttonOkClick
        // later reads to build source_id.
        sourceList.setCellRenderer(new CheckListCellRenderer());
        // No reference to the listener is kept, so any link it makes to the list happens inside
        // its own constructor.
        new CheckListener(sourceList);
    }

    /**
     * Lays out the panel on a grid. Row 0 of the outer grid holds the IP range across two columns.
     * Row 1 holds the ports (column 0) and the date panel (column 1). Row 2 holds the comment
     * across two columns. Column 2 holds the source panel across four rows.
     */
    private void jbInit() throws Exception {
        titledBorder2 = new TitledBorder(BorderFactory.createLineBorder(new Color(153, 153, 153),2),
                                         " \u0414\u0438\u0430\u043f\u0430\u0437\u043e\u043d \u0430\u0434\u0440\u0435\u0441\u043e\u0432 ");
        titledBorder3 = new TitledBorder(BorderFactory.createLineBorder(new Color(153, 153, 153),2),
                                         " \u041f\u043e\u0440\u0442(\u044b) ");
        titledBorder4 = new TitledBorder(BorderFactory.createLineBorder(new Color(153, 153, 153),2),
                                         " \u0418\u0441\u0442\u043e\u0447\u043d\u0438\u043a(\u0438) ");
        titledBorder5 = new TitledBorder(BorderFactory.createLineBorder(new Color(153, 153, 153),2),
                                         " \u041f\u0435\u0440\u0438\u043e\u0434 ");
        this.setLayout(gridBagLayout1);
        jPanel3.setBorder(titledBorder2);
        jPanel3.setLayout(gridBagLayout5);
        jPanel7.setLayout(gridBagLayout6);
        jPanel7.setBorder(titledBorder3);
        jLabel6.setText("\u0441");
        jLabel7.setText(" \u043f\u043e ");
        // Setting the maximum, minimum and preferred sizes to the same value pins the button at
        // 21x21 whatever the layout offers.
        defaultPortValues.setMaximumSize(new Dimension(21, 21));
        defaultPortValues.setMinimumSize(new Dimension(21, 21));
        defaultPortValues.setPreferredSize(new Dimension(21, 21));
        defaultPortValues.setToolTipText("\u041f\u043e \u0443\u043c\u043e\u043b\u0447\u0430\u043d\u0438\u044e");
        defaultPortValues.setMargin(new Insets(2, 2, 2, 2));
        defaultPortValues.setText(" ... ");
        defaultPortValues.addActionListener(new java.awt.event.ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        defaultPortValues_actionPerformed(e);
                    }
                });
        comment.setTitle(" \u041a\u043e\u043c\u043c\u0435\u043d\u0442\u0430\u0440\u0438\u0439 ");

        jScrollPane.setMinimumSize(new Dimension(200, 47));
        jScrollPane.setPreferredSize(new Dimension(200, 156));
        jPanel1.setLayout(gridBagLayout2);
        jPanel1.setBorder(titledBorder4);
        port1.setMinimumSize(new Dimension(55, 24));
        port1.setPreferredSize(new Dimension(55, 24));
        // These initial values match the defaults that setDocument applies when the reply omits
        // port1 or port2.
        port1.setText("0");
        port2.setMinimumSize(new Dimension(55, 24));
        port2.setPreferredSize(new Dimension(55, 24));
        port2.setText("65535");
        jLabel4.setFont(new Font("Dialog", Font.BOLD, 14));
        jLabel4.setText("-");
        copyByte1.setToolTipText("\u0421\u043a\u043e\u043f\u0438\u0440\u043e\u0432\u0430\u0442\u044c");
        copyByte1.setIconFileName("/img/copy.gif");
        // The action commands must stay "copy", "paste" or "cut" followed by 1 or 2, because the
        // shared listener matches them by building exactly those strings.
        copyByte1.setActionCommand("copy1");
        copyByte1.setMargin(new Insets(0, 0, 0, 0));
        pasteByte1.setToolTipText("\u0412\u0441\u0442\u0430\u0432\u0438\u0442\u044c");
        pasteByte1.setIconFileName("/img/paste.gif");
        pasteByte1.setActionCommand("paste1");
        pasteByte1.setMargin(new Insets(0, 0, 0, 0));
        cutByte1.setToolTipText("\u0412\u044b\u0440\u0435\u0437\u0430\u0442\u044c");
        cutByte1.setIconFileName("/img/cut.gif");
        cutByte1.setActionCommand("cut1");
        cutByte1.setMargin(new Insets(0, 0, 0, 0));
        pasteByte2.setToolTipText("\u0412\u0441\u0442\u0430\u0432\u0438\u0442\u044c");
        pasteByte2.setIconFileName("/img/paste.gif");
        pasteByte2.setActionCommand("paste2");
        pasteByte2.setMargin(new Insets(0, 0, 0, 0));
        copyByte2.setToolTipText("\u0421\u043a\u043e\u043f\u0438\u0440\u043e\u0432\u0430\u0442\u044c");
        copyByte2.setIconFileName("/img/copy.gif");
        copyByte2.setActionCommand("copy2");
        copyByte2.setMargin(new Insets(0, 0, 0, 0));
        cutByte2.setToolTipText("\u0412\u044b\u0440\u0435\u0437\u0430\u0442\u044c");
        cutByte2.setIconFileName("/img/cut.gif");
        cutByte2.setActionCommand("cut2");
        cutByte2.setMargin(new Insets(0, 0, 0, 0));
        // Inside the IP-range row the columns run copy1=0, paste1=1, cut1=2, field1=3, dash=4,
        // field2=5, copy2=7, paste2=8, cut2=9. Column 6 is never used.
        jPanel3.add(jLabel4,    new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
        jPanel3.add(copyByte1,      new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
        jPanel7.add(jLabel6,         new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 10, 5, 0), 0, 0));
        jPanel7.add(jLabel7,       new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 5, 0), 0, 0));
        jPanel7.add(defaultPortValues, new GridBagConstraints(5, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 5, 10), 0, 0));
        jPanel7.add(port1,         new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
        jPanel7.add(port2,         new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
        this.add(jPanel7,              new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        this.add(jPanel3,               new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        this.add(bGControlPanel_07,   new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        // weighty 1.0 makes the comment area take any extra vertical space in the left two
        // columns.
        this.add(comment,         new GridBagConstraints(0, 2, 2, 1, 0.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        // weightx and weighty 1.0 let the source panel take any extra width and height, and it
        // spans four rows on the right.
        this.add(jPanel1,    new GridBagConstraints(2, 0, 1, 4, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        jPanel1.add(jScrollPane,        new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
        jScrollPane.getViewport().add(sourceList, null);
        jPanel3.add(pasteByte1,  new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        jPanel3.add(cutByte1,  new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
        jPanel3.add(pasteByte2,  new GridBagConstraints(8, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        jPanel3.add(copyByte2,  new GridBagConstraints(7, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
        jPanel3.add(cutByte2,     new GridBagConstraints(9, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));

        // Only the two IP fields have weightx, so they share any extra width in the range row
        // while the buttons keep their size.
        jPanel3.add(iPField1,     new GridBagConstraints(3, 0, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        jPanel3.add(iPField2,    new GridBagConstraints(5, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 0), 0, 0));
    }

    /**
     * Must run before setData or buttonOkClick. Otherwise the requests go out with module "ipn", a
     * null id and module id -1. setup is a field inherited from BGPanel.
     */
    public void init(SetupData setup, String module, String id, int mid, String sid, int cid, String direct)
    {
        this.setup = setup;
        this.module = module;

        this.id = id;
        this.mid = mid;
        this.sid = sid;
        this.cid = cid;
        this.direct = direct;
    }

    /**
     * Asks the server for the entry named by id within module mid. getDocument, inherited from
     * BGPanel, does the exchange, and setDocument applies the reply.
     */
    public void setData() {
        Request request = new Request();
        request.setModule(module);
        request.setAction("GetContractAddress");
        request.setAttribute("id", id);
        request.setModuleID(mid);
        setDocument(getDocument(request));
    }


    /**
     * If the status check fails, the method returns at once and every field keeps its previous
     * value. Otherwise it reads an "address" element from the reply.
     */
    public void setDocument(Document doc) {
        if (!Utils.checkStatus(this, doc))
            return;
        Element address = Utils.getElement(doc, "address");

        // A missing or non-numeric addr attribute parses to the default 0, which the IP field
        // shows as 0.0.0.0.
        iPField1.setIPValue(CommonUtils.parseLongString(address.getAttribute("addr1"), 0));
        iPField2.setIPValue(CommonUtils.parseLongString(address.getAttribute("addr2"), 0));
        port1.setText(Utils.getAttributeValue(address, "port1", "0"));
        port2.setText(Utils.getAttributeValue(address, "port2", "65535"));

        // The start date is first set to nowDate and replaced only if the reply carries date1. An
        // absent date2 clears the end date.
        bGControlPanel_07.setDateCalendar1( nowDate );
        String date = Utils.getAttributeValue(address, "date1", null);
        if(date != null)
            bGControlPanel_07.setDateString1(date);
        bGControlPanel_07.setDateString2(Utils.getAttributeValue(address, "date2", ""));

        // Sources are read only while the panel is visible. A hidden panel keeps its old list
        // model, and buttonOkClick ignores it.
        if (jPanel1.isVisible()) {
            Node sources = Utils.getNode(doc, "sources");

            fl = true;
            DefaultListModel model = new DefaultListModel();
            if(sources != null && sources.hasChildNodes()) {
                NodeList list = sources.getChildNodes();

                for(int i=0; i<list.getLength(); ++i) {
                    Node item = list.item(i);
                    String item_id = Utils.getAttributeValue(item, "id", null);
                    String item_title = Utils.getAttributeValue(item, "title", null);
                    String item_selected = Utils.getAttributeValue(item, "selected", null);
                    // A child with neither id nor title is skipped. The item counts as selected
                    // whenever a "selected" attribute exists, whatever its value, so selected="0"
                    // is still checked.
                    if (item_id != null || item_title != null) {
                        ListItem listItem = new ListItem( item_title, (item_selected != null));
                        listItem.setAttribute("id",item_id);
                        model.addElement(listItem);
                    }
                }
            }
            // Installing a new model drops any checks made on the old list.
            sourceList.setModel(model);
            fl = false;
        }
        comment.setText(Utils.getAttributeValue( address, "comment", ""));
    }

    /**
     * Resets the port range to the full 0–65535 range.
     */
    void defaultPortValues_actionPerformed(ActionEvent e) {
        port1.setText("0");
        port2.setText("65535");
    }


    /**
     * Checks the IP range, then the ports, then the sources (only when the panel is visible), then
     * the start date. At the first failure it shows an error dialog and returns null without
     * sending anything. If all checks pass, it returns the server's reply to the update request.
     */
    public Document buttonOkClick() {
        long addr1 = iPField1.getIPValue();
        long addr2 = iPField2.getIPValue();
        if (addr2 == 0)
            addr2 = addr1;

        if (addr1 > addr2) {
            JOptionPane.showMessageDialog(this,"\u041d\u0435 \u043f\u0440\u0430\u0432\u0438\u043b\u044c\u043d\u043e \u0443\u043a\u0430\u0437\u0430\u043d \u0434\u0438\u0430\u043f\u0430\u0437\u043e\u043d \u0430\u0434\u0440\u0435\u0441\u043e\u0432","\u0421\u043e\u043e\u0431\u0449\u0435\u043d\u0438\u0435", JOptionPane.ERROR_MESSAGE);
            return null;
        }

        boolean port_flag = false;
        int port_1 = 0;
        int port_2 = 65535;
        // Together these three tests force 0 <= port_1 <= port_2 <= 65535. For example, port_1 =
        // 70000 with port_2 = 65535 fails on port_1 > port_2. Empty or non-numeric text makes
        // parseInt throw, which the catch also marks as an error.
        try {
            port_1 = Integer.parseInt(port1.getText().trim());
            port_2 = Integer.parseInt(port2.getText().trim());
            if(port_1<0) port_flag = true;
            if(port_2>65535) port_flag = true;
            if(port_1>port_2) port_flag = true;
        }
        catch(Exception ex) { port_flag = true; }
        if(port_flag) {
            JOptionPane.showMessageDialog(this,"\u041e\u0448\u0438\u0431\u043a\u0430 \u043f\u0440\u0438 \u0443\u043a\u0430\u0437\u0430\u043d\u0438\u0435 \u0441\u043f\u0438\u0441\u043a\u0430 \u043f\u043e\u0440\u0442\u043e\u0432","\u0421\u043e\u043e\u0431\u0449\u0435\u043d\u0438\u0435", JOptionPane.ERROR_MESSAGE);
            return null;
        }

        // Collects the ids of checked items as a comma-separated list with a trailing comma, for
        // example "3,7,".
        String sourceID="";
        if (jPanel1.isVisible()) {
            DefaultListModel model = (DefaultListModel)sourceList.getModel();
            for (int i=0; i<model.size(); i++) {
                ListItem item = (ListItem)model.getElementAt(i);
                if (item.isSelected()) {
                    sourceID += (String)item.getAttribute("id")+",";
                }
            }
            // While the source panel is visible, at least one source must be checked.
            if (sourceID.length() == 0) {
                JOptionPane.showMessageDialog(this,"\u041d\u0435 \u0432\u044b\u0431\u0440\u0430\u043d \u0438\u0441\u0442\u043e\u0447\u043d\u0438\u043a","\u0421\u043e\u043e\u0431\u0449\u0435\u043d\u0438\u0435", JOptionPane.ERROR_MESSAGE);
                return null;
            }
        }

        // The start date is required. The end date may be empty and is sent as it is.
        if("".equals(bGControlPanel_07.getDateString1())) {
            JOptionPane.showMessageDialog(this,"\u041d\u0435 \u0443\u043a\u0430\u0437\u0430\u043d\u0430 \u0434\u0430\u0442\u0430 \u043d\u0430\u0447\u0430\u043b\u0430","\u0421\u043e\u043e\u0431\u0449\u0435\u043d\u0438\u0435", JOptionPane.ERROR_MESSAGE);
            return null;
        }

        Request request = new Request();
        request.setModule(module);
        request.setAction("UpdateContractAddress");
        request.setAttribute("id", id);
        request.setModuleID(mid);
        request.setContractID(cid);
        // Optional context values are added only when present, so the request has no empty direct,
        // source_id or sid attributes.
        if(direct != null)
            request.setAttribute("direct", direct);
        if(!sourceID.equals(""))
            request.setAttribute("source_id", sourceID);
        if(sid != null)
            request.setAttribute("sid", sid);
        // Addresses are sent as decimal long strings, after the single-address substitution above.
        request.setAttribute("addr1", addr1+"");
        request.setAttribute("addr2", addr2+"");
        // Ports are sent as the trimmed text, not the parsed ints, so "080" goes out as "080" even
        // though it was validated as 80.
        request.setAttribute("port1", port1.getText().trim());
        request.setAttribute("port2", port2.getText().trim());
        request.setAttribute("date1", bGControlPanel_07.getDateString1());
        request.setAttribute("date2", bGControlPanel_07.getDateString2());
        request.setAttribute("comment", comment.getText());

        return getDocument(request);
    }

    /**
     * Besides showing or hiding the list, this switches whether setDocument loads sources and
     * whether buttonOkClick requires and sends them.
     */
    public void setVisibleSourcePanel(boolean value) {
        jPanel1.setVisible(value);
    }
}
