/*
 * Edits how an IPN address range moves from one contract to another, as a panel fed and read
 * through the inherited request and document plumbing. init stores the module, ids and setup, and
 * must run before setData, which asks the server for the contract's address and hands the reply to
 * setDocument. setDocument fills the current range, sets up two scroll bars as offsets inside it,
 * bounds the port fields, lists open contract tabs as targets and lists checkable sources. The
 * scroll-bar handlers keep the new range fields nAddr1 and nAddr2 in step, and buttonOkClick sends
 * them with the chosen target, sources, ports, date and comment as a MoveAddress request.
 */
package seltevo.billing.module.services.ipn;

import seltevo.billing.ShellFrame;
import seltevo.billing.module.common.BGControlPanel_09;
import seltevo.billing.module.common.BGPanel;
import seltevo.billing.module.common.BGTabPanel;
import seltevo.billing.module.common.BGTitleBorder;
import seltevo.billing.module.common.CheckListCellRenderer;
import seltevo.billing.module.common.CheckListener;
import seltevo.billing.module.common.IntTextField;
import seltevo.billing.module.common.ListItem;
import seltevo.billing.module.common.Request;
import seltevo.billing.module.common.SetupData;
import seltevo.billing.module.common.Utils;
import seltevo.billing.module.contract.ContractTabbedPane;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.util.GregorianCalendar;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AddressMove extends BGPanel{
    /**
     * Sent as the request module; init overwrites this default.
     */
    private String module = "ipn";
    /**
     * Contract whose address is shown; stays -1 until init sets it.
     */
    protected int cid = -1;

    /**
     * Port range the server reported, used as bounds for both port fields.
     */
    protected int cPort1 = 0;
    protected int cPort2 = 0;

    /**
     * Address range the server reported; scroll-bar offsets are counted from cAddr1.
     */
    protected long cAddr1 = 0;
    protected long cAddr2 = 0;

    /**
     * Chosen new range, set by the scroll-bar handlers and sent by buttonOkClick.
     */
    protected long nAddr1 = 0;
    protected long nAddr2 = 0;
    BGControlPanel_09 date = new BGControlPanel_09();
    GridBagLayout gridBagLayout1 = new GridBagLayout();
    GridBagLayout gridBagLayout2 = new GridBagLayout();
    GridBagLayout gridBagLayout3 = new GridBagLayout();
    GridBagLayout gridBagLayout4 = new GridBagLayout();
    GridBagLayout gridBagLayout5 = new GridBagLayout();
    GridBagLayout gridBagLayout6 = new GridBagLayout();
    GridBagLayout gridBagLayout7 = new GridBagLayout();
    BGTitleBorder bGTitleBorder1 = new BGTitleBorder();
    BGTitleBorder bGTitleBorder2 = new BGTitleBorder();
    BGTitleBorder bGTitleBorder3 = new BGTitleBorder();
    BGTitleBorder bGTitleBorder4 = new BGTitleBorder();
    BGTitleBorder bGTitleBorder5 = new BGTitleBorder();
    BGTitleBorder bGTitleBorder6 = new BGTitleBorder();
    JTextField addrTextField_1 = new JTextField();
    JTextField addrTextField_2 = new JTextField();
    JScrollBar addrScrollBar_1 = new JScrollBar();
    JScrollBar addrScrollBar_2 = new JScrollBar();
    JScrollPane jScrollPane1 = new JScrollPane();
    JScrollPane jScrollPane2 = new JScrollPane();
    JScrollPane jScrollPane3 = new JScrollPane();
    IntTextField port1 = new IntTextField();
    IntTextField port2 = new IntTextField();
    JTextArea comment = new JTextArea();
    JPanel jPanel5 = new JPanel();
    JPanel jPanel6 = new JPanel();
    JPanel jPanel1 = new JPanel();
    JPanel jPanel2 = new JPanel();
    JPanel jPanel3 = new JPanel();
    JPanel jPanel4 = new JPanel();
    JLabel jLabel1 = new JLabel();
    JLabel current = new JLabel();
    JLabel jLabel3 = new JLabel();
    JList contract = new JList();
    JPanel jPanel7 = new JPanel();
    JList sourceList = new JList();
    BGTitleBorder bGTitleBorder7 = new BGTitleBorder();
    /**
     * Any exception from jbInit is only printed, so the checkbox renderer and listener below are
     * still attached to sourceList even when layout fails part way.
     */
    public AddressMove() {
        try {
            jbInit();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        sourceList.setCellRenderer(new CheckListCellRenderer());
        new CheckListener(sourceList);

    }

    private void jbInit() throws Exception {
        this.setLayout(gridBagLayout1);
        jPanel1.setLayout(gridBagLayout2);
        jPanel2.setLayout(gridBagLayout3);
        jPanel3.setLayout(gridBagLayout4);
        jPanel4.setLayout(gridBagLayout5);
        addrTextField_1.setMinimumSize(new Dimension(165, 24));
        addrTextField_1.setPreferredSize(new Dimension(165, 24));
        addrTextField_1.setEditable(false);
        addrTextField_1.setText("0.0.0.0");
        addrTextField_1.setColumns(15);
        addrTextField_1.setHorizontalAlignment(SwingConstants.CENTER);
        addrTextField_2.setMinimumSize(new Dimension(165, 24));
        addrTextField_2.setPreferredSize(new Dimension(165, 24));
        addrTextField_2.setEditable(false);
        addrTextField_2.setText("255.255.255.255");
        addrTextField_2.setColumns(15);
        addrTextField_2.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel1.setFont(new Font("Dialog", Font.BOLD, 16));
        jLabel1.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel1.setHorizontalTextPosition(SwingConstants.TRAILING);
        jLabel1.setText(" - ");
        addrScrollBar_1.setOrientation(JScrollBar.HORIZONTAL);
        addrScrollBar_1.setValue(0);
        addrScrollBar_1.setMinimumSize(new Dimension(61, 22));
        addrScrollBar_1.setPreferredSize(new Dimension(61, 22));
        // Moving the start bar also resets the end bar, see
        // addrScrollBar_1_adjustmentValueChanged.
        addrScrollBar_1.addAdjustmentListener(new AdjustmentListener() {
            public void adjustmentValueChanged(AdjustmentEvent e) {
                addrScrollBar_1_adjustmentValueChanged(e);
            }
        });
        addrScrollBar_2.setBlockIncrement(10);
        addrScrollBar_2.setOrientation(JScrollBar.HORIZONTAL);
        addrScrollBar_2.setValue(90);
        addrScrollBar_2.setPreferredSize(new Dimension(61, 22));
        addrScrollBar_2.addAdjustmentListener(new AdjustmentListener() {
            public void adjustmentValueChanged(AdjustmentEvent e) {
                addrScrollBar_2_adjustmentValueChanged(e);
            }
        });
        bGTitleBorder1.setTitle(" Новый диапазон ");
        jPanel2.setBorder(bGTitleBorder1);
        current.setFont(new Font("Dialog", Font.BOLD, 14));
        current.setForeground(Color.blue);
        current.setToolTipText("");
        current.setHorizontalAlignment(SwingConstants.CENTER);
        current.setText("0.0.0.0 - 255.255.255.255 [0 - 65535]");
        bGTitleBorder2.setTitle(" Текущий диапазон ");
        jPanel1.setBorder(bGTitleBorder2);
        this.setForeground(Color.black);
        bGTitleBorder3.setTitle(" Договор ");
        jPanel3.setBorder(bGTitleBorder3);
        contract.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        jPanel5.setLayout(gridBagLayout6);
        comment.setMinimumSize(new Dimension(370, 54));
        comment.setText("");
        comment.setLineWrap(true);
        comment.setRows(3);
        comment.setWrapStyleWord(true);
        bGTitleBorder4.setTitle(" Комментарий ");
        jPanel5.setBorder(bGTitleBorder4);
        bGTitleBorder5.setTitle(" Новый диапазон портов ");
        jPanel6.setBorder(bGTitleBorder5);
        port1.setMinimumSize(new Dimension(55, 24));
        port1.setPreferredSize(new Dimension(55, 24));
        port2.setMinimumSize(new Dimension(55, 24));
        port2.setPreferredSize(new Dimension(55, 24));
        jLabel3.setText(" - ");
        jScrollPane1.setMinimumSize(new Dimension(200, 30));
        jScrollPane1.setPreferredSize(new Dimension(200, 40));
        jPanel7.setLayout(gridBagLayout7);
        bGTitleBorder6.setTitle(" Источник(и) ");
        jPanel7.setBorder(bGTitleBorder6);
        bGTitleBorder7.setTitle(" Оппонент ");
        jPanel1.add(current, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 10, 10), 0, 0));
        jPanel2.add(addrTextField_1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0, 0));
        jPanel2.add(addrScrollBar_1, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 10, 10, 0), 0, 0));
        jPanel2.add(jLabel1, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 10, 0, 10), 0, 0));
        jPanel2.add(addrTextField_2, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 10), 0, 0));
        jPanel2.add(addrScrollBar_2, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 0, 10, 10), 0, 0));
        jPanel7.add(jScrollPane3, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
                , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
        jScrollPane3.getViewport().add(sourceList, null);
        jScrollPane1.getViewport().add(contract, null);
        jPanel4.add(date, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        jPanel4.add(jPanel6, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        jPanel6.add(port1, null);
        jPanel6.add(jLabel3, null);
        jPanel6.add(port2, null);
        jPanel5.add(jScrollPane2, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
                , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
        jScrollPane2.getViewport().add(comment, null);
        jPanel3.add(jScrollPane1, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0
                , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
        this.add(jPanel7, new GridBagConstraints(2, 2, 1, 2, 1.0, 1.0
                , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        this.add(jPanel3, new GridBagConstraints(2, 0, 1, 2, 1.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        this.add(jPanel1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        this.add(jPanel2, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        this.add(jPanel4, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        this.add(jPanel5, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    }

    /**
     * Stores the values setData and buttonOkClick put into every request; call it before setData,
     * or the request goes out with cid -1 and the default module.
     */
    public void init(SetupData setup, String module, String id, int mid, int cid){
        this.setup = setup;
        this.module = module;
        this.id = id;
        this.mid = mid;
        this.cid = cid;
    }

    @Override
    public void setData() {
        // Asks the server for the address record of this id; the reply goes straight to
        // setDocument.
        Request request = new Request();
        request.setModule(module);
        request.setAction("GetContractAddress");
        request.setModuleID(mid);
        request.setContractID(cid);
        request.setAttribute("id", id);

        setDocument(getDocument(request));
    }

    @Override
    public void setDocument(Document doc) {
        // Nothing on the panel changes when checkStatus rejects the reply, so earlier values stay.
        if (Utils.checkStatus(this, doc)){
            Node address = Utils.getNode(doc, "address");
            // A missing addr1 or addr2 attribute falls back to 0.
            cAddr1 = Utils.parseLongString(Utils.getAttributeValue(address,"addr1","0"),0);
            // The new range starts as the current one; setValue(0) below fires no event when the
            // scroll bar is already at 0.
            nAddr1 = cAddr1;
            String sAddr1 = Utils.convertIpToString(cAddr1);
            addrTextField_1.setText(sAddr1);
            cAddr2 = Utils.parseLongString(Utils.getAttributeValue(address,"addr2","0"),0);
            String sAddr2 = Utils.convertIpToString(cAddr2);
            addrTextField_2.setText(sAddr2);
            // max is how many address steps the range spans, for example addr1 1000 and addr2 1255
            // give max 255 and blockInc 255>>4 = 15; a range under 16 addresses gives 0, raised to
            // 1 so a block click still moves.
            int max = (int)(cAddr2-cAddr1);
            int blockInc = max>>4;
            blockInc = (blockInc==0?1:blockInc);
            // The maximum is max plus the visible amount because a scroll bar's value can only
            // reach maximum minus visible amount, so the reachable values are exactly 0..max.
            addrScrollBar_1.setMaximum(max+addrScrollBar_1.getVisibleAmount());
            addrScrollBar_1.setBlockIncrement(blockInc);
            // Bar 1 is set before bar 2 because bar 2's handler adds its offset to nAddr1, which
            // must already hold the range start.
            addrScrollBar_1.setValue(0);
            addrScrollBar_2.setMaximum(max+addrScrollBar_2.getVisibleAmount());
            addrScrollBar_2.setBlockIncrement(blockInc);
            // Putting bar 2 at max makes its handler set nAddr2 to nAddr1 + max, so the new range
            // starts out equal to the whole current range.
            addrScrollBar_2.setValue(max);
            // Port values are read back from the fields after setting text, so cPort1 and cPort2
            // hold what IntTextField parsed, with 0 and 65535 when the attributes are absent.
            port1.setText(Utils.getAttributeValue(address,"port1","0"));
            cPort1 = (int)port1.getValue();
            port2.setText(Utils.getAttributeValue(address,"port2","65535"));
            cPort2 = (int)port2.getValue();
            // Both port fields get the current port range as limits, so the new ports are meant to
            // stay inside it.
            port1.setMinValue(cPort1);
            port1.setMaxValue(cPort2);
            port2.setMinValue(cPort1);
            port2.setMaxValue(cPort2);
            StringBuffer buf = new StringBuffer();
            // The label reads "start - end [ port1 - port2 ] " built from the same strings shown
            // in the fields.
            buf.append(sAddr1);buf.append(" - ");buf.append(sAddr2);buf.append(" [ ");buf.append(port1.getText());buf.append(" - ");buf.append(port2.getText());buf.append(" ] ");
            current.setText(buf.toString());
            // Each reload resets the date to now and clears the comment.
            date.setDateCalendar(new GregorianCalendar());
            comment.setText("");
            // The target list comes from the contract tabs open in the main frame, not from the
            // server reply.
            ShellFrame frame = (ShellFrame)setup.get("frame");
            ContractTabbedPane tabbedPane = frame.getContractTabbedPane();
            DefaultListModel model = new DefaultListModel();
            for(int index = 0; index<tabbedPane.getComponentCount();index++){
                BGTabPanel tab = (BGTabPanel)tabbedPane.getComponent(index);
                String tabID = tab.getTabId();
                // Only tabs whose id starts with "contract_" count; for "contract_42" the item
                // gets cid "42".
                if(tabID.startsWith("contract_")){
                    ListItem item = new ListItem(tab.getTabTitle());
                    // contract id follows the "contract_" prefix
                    item.setAttribute("cid",tabID.substring(9));
                    model.addElement(item);
                }
            }
            contract.setModel(model);

            // A new model is built even when "sources" is missing, so an earlier source list is
            // cleared.
            Node sources = Utils.getNode(doc, "sources");
            model = new DefaultListModel();
            if(sources != null){
                if(sources.hasChildNodes()) {
                    NodeList list = sources.getChildNodes();
                    for(int i=0;i<list.getLength();i++){
                        Node item = list.item(i);
                        // Absent attributes come back as null here, which the checks below rely
                        // on.
                        String item_id = Utils.getAttributeValue(item, "id", null);
                        String item_title = Utils.getAttributeValue(item, "title", null);
                        String item_selected = Utils.getAttributeValue(item, "selected", null);
                        // Child nodes with neither id nor title are skipped; an item is
                        // pre-checked whenever a "selected" attribute is present, whatever its
                        // value.
                        if(item_id != null || item_title != null) {
                            ListItem listItem = new ListItem(item_title, item_selected != null);
                            listItem.setAttribute("id", item_id);
                            model.addElement(listItem);
                        }
                    }
                }
            }
            sourceList.setModel(model);
        }
    }

    /**
     * Sets the new start to cAddr1 plus the bar's offset, then rebuilds bar 2 over the remaining
     * distance to cAddr2 and pushes it to the end; for cAddr1 1000, cAddr2 1255 and offset 100,
     * nAddr1 is 1100, bar 2 spans 0..155 with block 9, and nAddr2 becomes 1255.
     */
    void addrScrollBar_1_adjustmentValueChanged(AdjustmentEvent e) {
        nAddr1 = cAddr1+e.getValue();
        addrTextField_1.setText(Utils.convertIpToString(nAddr1));
        int max = (int)(cAddr2-nAddr1);
        int blockInc = max>>4;
        blockInc = (blockInc==0?1:blockInc);
        addrScrollBar_2.setMaximum(max+addrScrollBar_2.getVisibleAmount());
        addrScrollBar_2.setBlockIncrement(blockInc);
        addrScrollBar_2.setValue(max);

    }

    /**
     * The end is an offset from the new start, not from cAddr1, so it can never fall below nAddr1
     * and reaches at most cAddr2.
     */
    void addrScrollBar_2_adjustmentValueChanged(AdjustmentEvent e) {
        nAddr2 = nAddr1+e.getValue();
        addrTextField_2.setText(Utils.convertIpToString(nAddr2));
    }
    /**
     * Builds the MoveAddress request from the panel's current state and returns the server's reply
     * document to the caller.
     */
    public Document buttonOkClick() {
        String sourceID = "";
        DefaultListModel model = (DefaultListModel)sourceList.getModel();
        // Checked source ids are joined with a trailing comma, e.g. ids 3 and 7 give "3,7,"; with
        // none checked sid is the empty string.
        for(int i = 0;i<model.size();i++) {
            ListItem item = (ListItem) model.getElementAt(i);
            if(item.isSelected()) {
                sourceID = sourceID + ((String) item.getAttribute("id")) + ",";
            }
        }
        Request request = new Request();
        request.setModule(module);
        request.setAction("MoveAddress");
        request.setContractID(cid);
        request.setModuleID(mid);
        request.setAttribute("id",id);
        request.setAttribute("sid",sourceID);

        // new_cid is sent only when a target contract is selected; otherwise the attribute is left
        // off.
        ListItem item = (ListItem)contract.getSelectedValue();
        if(item!=null){
            request.setAttribute("new_cid",(String)item.getAttribute("cid"));
        }
        // Addresses go as the long values from the scroll-bar handlers, ports as the raw field
        // text.
        request.setAttribute("addr1", nAddr1);
        request.setAttribute("addr2",nAddr2);
        request.setAttribute("port1",port1.getText());
        request.setAttribute("port2", port2.getText());
        // The date attribute is added only when the date control returns a value.
        String val = date.getDateString();
        if (val != null) {
            request.setAttribute("date", val);
        }
        // The comment is trimmed before sending, so whitespace alone becomes an empty comment.
        request.setAttribute("comment", comment.getText().trim());

        return getDocument(request);

    }
}
