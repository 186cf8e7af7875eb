/*
 * Shows one contract's settings for a network service module on two tabs: an address table and a
 * gate tab with the gate status, the contract's gate rules and a status history table. Each
 * refresh goes through setData, which uses tabbedIndex to pick the server action and the views
 * that take the reply, so tab changes, toolbar commands and finished edits all reload through it.
 * On the address tab a CardLayout swaps between the table, an inline address editor and an address
 * move form. Gate rules are edited in a separate ContractRulesEditor window. The inherited flag fl
 * lets showGateStatus set the status combo box without sending a status change back to the server.
 */
package seltevo.billing.module.services.ipn;

import seltevo.billing.module.common.BGControlPanel_02;
import seltevo.billing.module.common.BGControlPanel_09;
import seltevo.billing.module.common.ComboBoxItem;
import seltevo.billing.module.common.ListItem;
import seltevo.billing.module.common.Request;
import seltevo.billing.module.common.Utils;
import seltevo.billing.module.common.table.BGTable;
import seltevo.billing.module.services.ServicePanel;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.GregorianCalendar;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class ServicePropertiesPanel extends ServicePanel
{
    protected String gt = "0";
    /**
     * Passed to the address editor's setVisibleSourcePanel each time it opens, so every add or
     * edit uses the current value.
     */
    protected boolean sourcePanel = true;
    /**
     * 0 for the address tab and 1 for the gate tab, matching the order the tabs are added in
     * jbInit; setData and dialogToolBarAction read it to choose the action and the views to
     * update.
     */
    protected int tabbedIndex = 0;
    
    BGTable tableAddress = new BGTable();
    BGTable tableStatus = new BGTable();
    AddressEditor addressEditor = new AddressEditor();
    AddressMove addressMove = new AddressMove();
    
    BGControlPanel_02 bGControlPanel_01 = new BGControlPanel_02();
    BGControlPanel_02 bGControlPanel_02 = new BGControlPanel_02();

    GridBagLayout gridBagLayout1 = new GridBagLayout();
    GridBagLayout gridBagLayout2 = new GridBagLayout();
    GridBagLayout gridBagLayout3 = new GridBagLayout();
    GridBagLayout gridBagLayout4 = new GridBagLayout();
    GridBagLayout gridBagLayout5 = new GridBagLayout();
    GridBagLayout gridBagLayout6 = new GridBagLayout();
    GridBagLayout gridBagLayout7 = new GridBagLayout();
    GridBagLayout gridBagLayout8 = new GridBagLayout();
    JScrollPane jScrollPane1 = new JScrollPane();
    JScrollPane jScrollPane2 = new JScrollPane();
    JScrollPane jScrollPane3 = new JScrollPane();
    JTabbedPane jTabbedPane = new JTabbedPane();
    JSplitPane jSplitPane1 = new JSplitPane();
    CardLayout cardLayout1 = new CardLayout();
    /**
     * Item positions match the status codes 0, 1 and 2, so showGateStatus can select by index.
     */
    JComboBox gateStatus = new JComboBox();
    
    JPanel jPanel1 = new JPanel();
    JPanel jPanel2 = new JPanel();
    JPanel jPanel3 = new JPanel();
    JPanel jPanel4 = new JPanel();
    JPanel jPanel5 = new JPanel();
    JPanel jPanel6 = new JPanel();
    JPanel jPanel7 = new JPanel();
    JPanel jPanel8 = new JPanel();
    JList gatesList = new JList();
    TitledBorder titledBorder1;
    TitledBorder titledBorder2;
    TitledBorder titledBorder3;
    JPanel jPanel9 = new JPanel();
    GridBagLayout gridBagLayout9 = new GridBagLayout();
    /**
     * When checked, setData sends the date from datePanel so the address table is loaded as of
     * that date.
     */
    JCheckBox dateFilter = new JCheckBox();
    BGControlPanel_09 datePanel = new BGControlPanel_09();

    public ServicePropertiesPanel()
    {
        try
        {
            jbInit();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        tableAddress.setHeader(rb_name, "contract_address");
        tableStatus.setHeader(rb_name, "contract_status");
        // The item ids are the status codes sent by gateStatusChanged; their order must stay 0, 1,
        // 2 to match the indexes used by showGateStatus.
        gateStatus.setModel(new DefaultComboBoxModel());
        gateStatus.addItem(new ComboBoxItem("0", "Открыт"));
        gateStatus.addItem(new ComboBoxItem("1", "Закрыт"));
        gateStatus.addItem(new ComboBoxItem("2", "Заблокирован"));

        gatesList.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                gatesList_mouseClicked(e);
            }
        });
        gateStatus.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                gateStatusChanged();
            }
        });
        tableAddress.addMouseListener(new MouseAdapter()
        {
            public void mousePressed(MouseEvent e)
            {
                tableAddress_mousePressed(e);
            }
        });
        // Reloads the current tab when the address editor component itself is hidden.
        addressEditor.addComponentListener(new ComponentAdapter()
        {
            public void componentHidden(ComponentEvent e)
            {
                setData();
            }
        });
        // The date picker starts at the current date.
        datePanel.setDateCalendar(new GregorianCalendar());
        
        // The "editor" card is added to jPanel2 first and would show first, so the table card is
        // selected explicitly.
        cardLayout1.show(jPanel2, "table");
    }

    private void jbInit() throws Exception
    {
        titledBorder1 = new TitledBorder(BorderFactory.createLineBorder(new Color(153, 153, 153), 2), " Статистика состояния шлюза ");
        titledBorder2 = new TitledBorder(BorderFactory.createLineBorder(new Color(153, 153, 153), 2), " Состояние шлюза ");
        titledBorder3 = new TitledBorder(BorderFactory.createLineBorder(new Color(153, 153, 153), 2), " Шлюзы ");
        // Builds the layout: jPanel2 is a card panel holding the table, editor and move cards, and
        // the gate tab is a split pane with the status combo over the rule list on the left and
        // the status table on the right.
        setLayout(gridBagLayout1);
        jPanel3.setLayout(gridBagLayout4);
        jPanel2.setLayout(cardLayout1);
        // Registered before the tabs are added, so it also receives the change events fired while
        // the tabs are added below.
        jTabbedPane.addChangeListener(new ChangeListener()
        {
            public void stateChanged(ChangeEvent e)
            {
                jTabbedPane_stateChanged(e);
            }
        });
        jPanel1.setLayout(gridBagLayout3);
        bGControlPanel_02.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                bGControlPanel_02_actionPerformed(e);
            }
        });
        jPanel8.setLayout(gridBagLayout7);
        jPanel7.setLayout(gridBagLayout2);
        jPanel4.setLayout(gridBagLayout8);
        jPanel4.setBorder(titledBorder2);
        jPanel5.setLayout(gridBagLayout5);
        jPanel5.setBorder(titledBorder3);
        jSplitPane1.setBorder(null);
        jSplitPane1.setDividerSize(5);
        jSplitPane1.setLastDividerLocation(200);
        jPanel8.setBorder(titledBorder1);
        // Single selection, so getSelectedValue gives the one rule whose id is edited or deleted.
        gatesList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        jPanel6.setLayout(gridBagLayout6);
        bGControlPanel_01.addActionListener(new ActionListener()
        {

            public void actionPerformed(ActionEvent e)
            {
                bGControlPanel_01_actionPerformed(e);
            }
        });
        jPanel9.setLayout(gridBagLayout9);
        dateFilter.setToolTipText("");
        dateFilter.setText("Показать на момент:");
        datePanel.setBorder(null);
        // The card names given to jPanel2 here ("editor", "move", "table") must match the names
        // used in the cardLayout1.show calls.
        jTabbedPane.add(jPanel2, "Адреса");
        jPanel2.add(jPanel1, "editor");
        jPanel1.add(addressEditor,        new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        jPanel1.add(bGControlPanel_02,        new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), 0, 0));
        jPanel2.add(jPanel6, "move");
        jPanel6.add(addressMove,          new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        jPanel6.add(bGControlPanel_01,       new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));
        jScrollPane1.getViewport().add(tableAddress, null);
        jTabbedPane.add(jPanel3, "Шлюз");
        jPanel3.add(jSplitPane1, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        jSplitPane1.add(jPanel7, "left");
        jPanel7.add(jPanel4,       new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0  ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        jSplitPane1.add(jPanel8, "right");
        jPanel8.add(jScrollPane2,   new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
        jScrollPane2.getViewport().add(tableStatus, null);
        add(jTabbedPane,      new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        jPanel7.add(jPanel5,    new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        jPanel5.add(jScrollPane3,      new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
        jScrollPane3.getViewport().add(gatesList, null);
        jPanel4.add(gateStatus,        new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
        jPanel2.add(jPanel9,  "table");
        jPanel9.add(jScrollPane1, new GridBagConstraints(0, 1, 2, 1, 1.0, 1.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
        jPanel9.add(dateFilter, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 10, 5, 0), 0, 0));
        jPanel9.add(datePanel, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 0, 0, 0), 0, 0));
    }
    
    public void setData()
    {
        // Returns without a request until both a contract id and a module id are set.
        if(cid == -1 || mid == -1) return;
        Request request = new Request();
        request.setModule(module);
        request.setContractID(cid);
        request.setModuleID(mid);
        
        // The date attribute is added only when the filter box is checked; otherwise the server
        // gets no date.
        if(dateFilter.isSelected()) 
            request.setAttribute("date", datePanel.getDateString());
        
        String action = "";
        // Any index other than 0 or 1 leaves the action empty; only two tabs exist.
        if(tabbedIndex == 0)
            action = "AddressContractInfo";
        else if(tabbedIndex == 1)
            action = "GateContractInfo";
        
        request.setAction(action);
        Document doc = getDocument(request);
        // On a failed status the method returns and all views keep their old contents.
        if(!Utils.checkStatus(parentFrame, doc)) return;
        if(tabbedIndex == 0)
            tableAddress.updateData(Utils.getNode(doc, "table"));
        else if(tabbedIndex == 1)
        {
            tableStatus.updateData(Utils.getNode(doc, "table"));
            // Falls back to "0" when the gate node has no status attribute.
            showGateStatus(Utils.getAttributeValue(Utils.getNode(doc, "gate"), "status", "0"));
            // The rule list items built here carry the "id" attribute that ruleEdit and ruleDelete
            // read.
            Utils.buildList(gatesList, Utils.getNode(doc, "gates"));
        }
        
    }

    /**
     * Routes toolbar commands by the current tab. Add and edit only open an editor and leave
     * reloading to its ok handler or to setData after the rule window closes. Delete is followed
     * by setData even when the user cancels or nothing is selected, so the view is reloaded
     * anyway.
     */
    @Override
    public void dialogToolBarAction(String actionCommand) 
    {
        if(tabbedIndex == 0)
        {
            if("newItem".equals(actionCommand))
                netAdd();
            else if("editItem".equals(actionCommand))
                netEdit();
            else if("deleteItem".equals(actionCommand))
            {
                netDelete();
                setData();
            }
            else if("refresh".equals(actionCommand))
                setData();
        }
        else if(tabbedIndex == 1)
        {
            if("newItem".equals(actionCommand))
                ruleAdd();
            else if("editItem".equals(actionCommand))
                ruleEdit();
            else if("deleteItem".equals(actionCommand))
            {
                ruleDelete();
                setData();
            }
            else if("refresh".equals(actionCommand))
                setData();
        }
    }
    
    void netAdd()
    {
        // The id "new" makes the editor create an address rather than load an existing one.
        addressEditor.init(setup, module, "new", mid, null, cid, null);
        addressEditor.setVisibleSourcePanel(sourcePanel);
        cardLayout1.show(jPanel2, "editor");
        addressEditor.setModule(module);
        addressEditor.setData();
    }

    void netEdit()
    {
        // getRowID gives null when no row is chosen, and then nothing changes.
        String id = Utils.getRowID(parentFrame, tableAddress, "Выберите адрес для редактирования");
        if(id != null) 
        {
            addressEditor.init(setup, module, id, mid, null, cid, null);
            addressEditor.setVisibleSourcePanel(sourcePanel);
            cardLayout1.show(jPanel2, "editor");
            addressEditor.setData();
        }
    }

    void netMove()
    {
        // Selecting a row and double-clicking it with Alt both lead here; the move form is
        // prepared before its card is shown.
        String id = Utils.getRowID(parentFrame, tableAddress, "Выберите адрес для перемещения");
        if(id != null) 
        {
            addressMove.init(setup, module, id, mid, cid);
            addressMove.setData();
            cardLayout1.show(jPanel2, "move");
            addressMove.setData();
        }
    }

    void netDelete()
    {
        String id = Utils.getRowID(parentFrame, tableAddress, "Выберите адрес для удаления");
        if(id != null) 
        {
            // The request carries only the address id and module id, not the contract id.
            if(JOptionPane.showConfirmDialog(this, "Удалить адреса?", "Удаление", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
            {
                Request request = new Request();
                request.setModule(module);
                request.setAction("DeleteContractAddress");
                request.setAttribute("id", id);
                request.setModuleID(mid);
                Utils.checkStatus(parentFrame, getDocument(request));
            }
        }
    }
    
    void ruleAdd()
    {
        // setData runs once setVisible returns, so the rule list is reloaded after the editor
        // window.
        ContractRulesEditor editor = new ContractRulesEditor(parentFrame, setup, "new", cid, mid, module);
        editor.setVisible(true);
        setData();
    }

    void ruleEdit()
    {
        // Stops with a message when no rule is selected; the list allows only one selection.
        if(gatesList.getSelectedIndex() < 0)
        {
            JOptionPane.showMessageDialog(parentFrame, "Выберите шлюз для редактирования", "Сообщение", JOptionPane.ERROR_MESSAGE);
            return;
        }
        String id = (String)((ListItem)gatesList.getSelectedValue()).getAttribute("id");

        ContractRulesEditor editor = new ContractRulesEditor(parentFrame, setup, id, cid, mid, module);
        editor.setVisible(true);
        setData();
    }

    void ruleDelete()
    {
        if(gatesList.getSelectedIndex() < 0)
        {
            JOptionPane.showMessageDialog(parentFrame, "Выберите шлюз для удаления", "Сообщение", JOptionPane.ERROR_MESSAGE);
            return;
        }
        // The id is read only after the user confirms.
        if(JOptionPane.showConfirmDialog(this, "Удалить правило?", "Удаление", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
        {
            String id = (String)((ListItem)gatesList.getSelectedValue()).getAttribute("id");
            
            Request request = new Request();
            request.setModule(module);
            request.setModuleID(mid);
            request.setAction("DeleteContractRule");
            request.setAttribute("id", id);
            Utils.checkStatus(parentFrame, getDocument(request));

        }
    }
    
    void jTabbedPane_stateChanged(ChangeEvent e)
    {
        // While the panel is not visible, tab changes leave tabbedIndex unchanged and send no
        // request.
        if(!isVisible()) return;
        tabbedIndex = ((JTabbedPane)e.getSource()).getSelectedIndex();
        setData();
    }

    void tableAddress_mousePressed(MouseEvent e)
    {
        // Acts only on a left-button double press; single presses and other buttons are ignored.
        if(e.getButton() != MouseEvent.BUTTON1 || e.getClickCount() != 2) return;
        // double click with Alt moves the address, otherwise opens the editor
        if((e.getModifiers() & InputEvent.ALT_MASK) > 0)
            netMove();
        else
            netEdit();
    }
    
    /**
     * Clearing fl before the selection and setting it after keeps the combo box's action listener
     * from sending the status back to the server. A value outside 0 to 2, such as "5", leaves the
     * current selection as it is; 0 is the fallback passed to parseIntString.
     */
    void showGateStatus(String statusString)
    {
        fl = false;
        int status = Utils.parseIntString(statusString, 0);
        if(status >= 0 && status < gateStatus.getItemCount())
            gateStatus.setSelectedIndex(status);
        fl = true;
    }

    void bGControlPanel_02_actionPerformed(ActionEvent e)
    {
        String command = e.getActionCommand();
        if("reset".equals(command))
            addressEditor.setData();
        else if("ok".equals(command))
        {
            // On a failed status the editor card stays shown so the user can correct the input; on
            // success it returns to the table and reloads.
            if(Utils.checkStatus(this, addressEditor.buttonOkClick()))
            {
                cardLayout1.show(jPanel2, "table");
                setData();
            }
        }
        else if("cancel".equals(command))
            cardLayout1.show(jPanel2, "table");
    }
    
    /**
     * Sends the newly chosen status only when fl is set, that is when the user changed it.
     * Example: choosing the third entry sends status "2"; if the reply's gate status is "0",
     * showGateStatus moves the combo back to index 0 without sending another request, and setData
     * then reloads the gate tab.
     */
    void gateStatusChanged()
    {
        if(fl)
        {
            Request request = new Request();
            request.setModule(module);
            request.setContractID(cid);
            request.setModuleID(mid);
            request.setAction("SetContractStatus");
            request.setAttribute("status", ((ComboBoxItem)gateStatus.getSelectedItem()).getObject());
            Document doc = getDocument(request);
            if(!Utils.checkStatus(parentFrame, doc)) return;
            Node gateNode = Utils.getNode(doc, "gate");
            showGateStatus(Utils.getAttributeValue(gateNode, "status", "0"));
            setData();
        }
    }

    void gatesList_mouseClicked(MouseEvent e)
    {
        // Needs the left button in the modifiers and exactly two clicks before opening the
        // selected rule.
        if((e.getModifiers() & InputEvent.BUTTON1_MASK) == 0) return;
        if(e.getClickCount() != 2) return;
        ruleEdit();
    }

    void bGControlPanel_01_actionPerformed(ActionEvent e)
    {
        String command = e.getActionCommand();
        if("reset".equals(command))
            addressMove.setData();
        else if("ok".equals(command))
        {
            // Same flow as the address editor's panel: the move card stays shown on failure and
            // the table is reloaded on success.
            if(Utils.checkStatus(this, addressMove.buttonOkClick()))
            {
                cardLayout1.show(jPanel2, "table");
                setData();
            }
        }
        else if("cancel".equals(command))
            cardLayout1.show(jPanel2, "table");
        else if("help".equals(command))
            openHelp(AddressEditor.class.getName());
    }
}
