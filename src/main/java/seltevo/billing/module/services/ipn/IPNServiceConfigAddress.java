/*
 * Search panel that looks up where an address was seen. The left side holds the IP, port and mask
 * fields, a date-range panel, clipboard and print buttons, and a list of sources; the right side
 * holds the results table. setData builds a "FindAddress" request, either from the selected source
 * id or from the address fields, and asks for the source list until a non-empty one arrives.
 * setDocument fills the table, builds the list at most once, then clears the chosen source.
 * Double-clicking a row opens a contract editor tab, and the print button prints the table through
 * the Printable implementation.
 */
package seltevo.billing.module.services.ipn;

import seltevo.billing.ShellFrame;
import seltevo.billing.module.common.BGButton;
import seltevo.billing.module.common.BGControlPanel_07;
import seltevo.billing.module.common.IntTextField;
import seltevo.billing.module.common.IpTextField;
import seltevo.billing.module.common.ListItem;
import seltevo.billing.module.common.Request;
import seltevo.billing.module.common.Utils;
import seltevo.billing.module.common.table.BGTable;
import seltevo.billing.module.contract.ContractEditor;
import seltevo.billing.module.services.ServiceConfigTabbedPanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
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
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class IPNServiceConfigAddress extends ServiceConfigTabbedPanel implements Printable {
  /**
   * Stays true until a successful response brings a non-empty sources node; while it is true,
   * every request carries "list"="1".
   */
  private boolean loadList = true;
  /**
   * Id of the source picked in the list. A successful setDocument resets it to null, so the next
   * search uses the address fields unless another source is picked.
   */
  private String sid = null;

  BGControlPanel_07 bGControlPanel_07 = new BGControlPanel_07();
  GridBagLayout gridBagLayout1 = new GridBagLayout();
  GridBagLayout gridBagLayout2 = new GridBagLayout();
  GridBagLayout gridBagLayout3 = new GridBagLayout();
  GridBagLayout gridBagLayout4 = new GridBagLayout();
  GridBagLayout gridBagLayout5 = new GridBagLayout();
  GridBagLayout gridBagLayout6 = new GridBagLayout();
  GridBagLayout gridBagLayout7 = new GridBagLayout();
  GridBagLayout gridBagLayout8 = new GridBagLayout();
  IpTextField ip = new IpTextField();
  IntTextField port = new IntTextField();
  JScrollPane jScrollPane1 = new JScrollPane();
  JScrollPane jScrollPane2 = new JScrollPane();
  JSplitPane jSplitPane1 = new JSplitPane();
  BGTable tableAddress = new BGTable();
  JButton findButton = new JButton();
  BGButton copyButton = new BGButton();
  BGButton pasteButton = new BGButton();
  BGButton cutButton = new BGButton();
  BGButton printButton = new BGButton();
  JComboBox mask = new JComboBox<String>();
  JPanel jPanel1 = new JPanel();
  JPanel jPanel2 = new JPanel();
  JPanel jPanel3 = new JPanel();
  JPanel jPanel4 = new JPanel();
  JPanel jPanel5 = new JPanel();
  JPanel jPanel6 = new JPanel();
  JPanel jPanel8 = new JPanel();
  JLabel jLabel4 = new JLabel();
  JLabel jLabel5 = new JLabel();
  JList sourceList = new JList();
  TitledBorder titledBorder1;
  TitledBorder titledBorder2;
  TitledBorder titledBorder3;
  TitledBorder titledBorder4;
  Component component1;

  public IPNServiceConfigAddress() {
    try {
      jbInit();
    } catch (Exception e) {
      e.printStackTrace();
    }

    // One listener serves copy, cut and paste and dispatches on the action commands set in jbInit;
    // the print button has its own listener.
    ActionListener al = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        String actionCommand = e.getActionCommand();
        Clipboard theClipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        if(actionCommand.equals("copy")) {
          String ipValue = ip.getIPString();
          if(ipValue != null && ipValue.length() > 0) {
            StringSelection buffer = new StringSelection(ipValue);
            // The StringSelection is passed as both the contents and the clipboard owner.
            theClipboard.setContents(buffer, buffer);
          }
        } else if(actionCommand.equals("cut")) {
          String ipValue = ip.getIPString();
          if(ipValue != null && ipValue.length() > 0) {
            StringSelection buffer = new StringSelection(ipValue);
            theClipboard.setContents(buffer, buffer);
          }
          ip.setIPString("0.0.0.0");
        } else if(actionCommand.equals("paste")) {
          Transferable content = theClipboard.getContents(this);
          if(content != null) {
            try {
              // If the clipboard does not hold text, or the conversion or setIPString throws, the
              // panel beeps and the exception is not passed on.
              ip.setIPString((String)content.getTransferData(DataFlavor.stringFlavor));
            } catch(Exception ex) {
              Toolkit.getDefaultToolkit().beep();
            }
          }
        }
      }
    };

    copyButton.addActionListener(al);
    pasteButton.addActionListener(al);
    cutButton.addActionListener(al);

    // Mask choices run from 32 down to 8, 25 entries in all; the combo box selects the first added
    // item, "32", until the user changes it.
    for(int i = 32; i > 7; i--) {
      mask.addItem(String.valueOf(i));
    }
    tableAddress.setHeader(rb_name, "address");
  }

  private void jbInit() throws Exception {
    titledBorder1 = new TitledBorder(BorderFactory.createLineBorder(new Color(153, 153, 153), 2), " Поиск адреса ");
    titledBorder2 = new TitledBorder(BorderFactory.createLineBorder(new Color(153, 153, 153), 2), " Источники ");
    titledBorder3 = new TitledBorder(BorderFactory.createLineBorder(new Color(153, 153, 153), 2), " Результаты поиска ");
    titledBorder4 = new TitledBorder(BorderFactory.createLineBorder(new Color(153, 153, 153), 2), " Адрес : порт / маска");
    component1 = Box.createGlue();

    setLayout(gridBagLayout1);
    jPanel1.setLayout(gridBagLayout2);
    jSplitPane1.setBorder(null);
    jSplitPane1.setDividerSize(5);
    jPanel4.setLayout(gridBagLayout3);
    jPanel2.setLayout(gridBagLayout4);
    jPanel3.setLayout(gridBagLayout5);
    jPanel3.setBorder(titledBorder1);
    jPanel2.setBorder(titledBorder3);
    jPanel4.setBorder(titledBorder2);
    jPanel4.setPreferredSize(new Dimension(281, 164));
    jPanel5.setLayout(gridBagLayout7);
    jPanel5.setBorder(titledBorder4);
    jPanel6.setLayout(gridBagLayout6);
    sourceList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    // Pressing the mouse on the list runs a search at once, using whatever setData then reads as
    // the selected value.
    sourceList.addMouseListener(new java.awt.event.MouseAdapter() {
      public void mousePressed(MouseEvent e) {
        setData();
      }
    });
    jLabel4.setText(" : ");
    // The port field is capped at 65535, the largest TCP/UDP port number.
    port.setMaxValue(65535);
    port.setColumns(4);
    port.setMinimumSize(new Dimension(44, 24));
    port.setPreferredSize(new Dimension(44, 24));
    findButton.setText("Поиск   >>>");
    findButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        findButton_actionPerformed(e);
      }
    });
    tableAddress.addMouseListener(new java.awt.event.MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        tableAddress_mouseClicked(e);
      }
    });
    jPanel8.setLayout(gridBagLayout8);
    pasteButton.setToolTipText("Вставить");
    pasteButton.setIconFileName("/img/paste.gif");
    pasteButton.setActionCommand("paste");
    pasteButton.setMargin(new Insets(0, 0, 0, 0));
    copyButton.setToolTipText("Скопировать");
    copyButton.setIconFileName("/img/copy.gif");
    copyButton.setActionCommand("copy");
    copyButton.setMargin(new Insets(0, 0, 0, 0));
    cutButton.setToolTipText("Вырезать");
    cutButton.setIconFileName("/img/cut.gif");
    cutButton.setActionCommand("cut");
    cutButton.setMargin(new Insets(0, 0, 0, 0));
    printButton.setToolTipText("Печать");
    printButton.setIconFileName("/img/print.gif");
    printButton.setActionCommand("print");
    printButton.setMargin(new Insets(0, 0, 0, 0));
    printButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        printButton_actionPerformed(e);
      }
    });
    jLabel5.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 14));
    jLabel5.setText(" / ");
    ip.setMinimumSize(new Dimension(110, 24));
    ip.setPreferredSize(new Dimension(110, 24));
    ip.setColumns(10);
    ip.setHorizontalAlignment(SwingConstants.CENTER);
    // The split pane fills the whole panel; its divider starts 300 px from the left (see the end
    // of jbInit).
    add(jSplitPane1, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    jSplitPane1.add(jPanel1, JSplitPane.LEFT);
    jPanel1.add(jPanel3, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    jPanel3.add(jPanel5, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    jPanel3.add(jPanel6, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    // Grid rows, not the order of adding, set the layout: the toolbar (jPanel8) is row 0, the
    // address row (jPanel5) row 1, the date panel (jPanel6) row 2.
    jPanel3.add(jPanel8, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5), 0, 0));
    // Toolbar columns are copy 0, paste 1, cut 2, print 3, then glue at column 4 with weight 1.0,
    // which pushes the find button at column 5 to the right edge.
    jPanel8.add(pasteButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
    jPanel8.add(copyButton, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
    jPanel8.add(cutButton, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
    jPanel8.add(printButton, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
    jPanel1.add(jPanel4, new GridBagConstraints(0, 1, 1, 1, 0.0, 1.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    // A gridwidth and gridheight of 0 equal GridBagConstraints.REMAINDER, so the list's scroll
    // pane takes the rest of the row and column.
    jPanel4.add(jScrollPane1, new GridBagConstraints(0, 0, 0, 0, 1.0, 1.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
    jScrollPane1.getViewport().add(sourceList, null);
    jSplitPane1.add(jPanel2, JSplitPane.RIGHT);
    jPanel2.add(jScrollPane2, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
    jScrollPane2.getViewport().add(tableAddress, null);
    jPanel6.add(bGControlPanel_07, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    // Address row columns: ip 0, " : " 2, port 3, " / " 4, mask 5; column 1 stays empty.
    jPanel5.add(ip, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 0), 0, 0));
    jPanel5.add(jLabel4, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 5, 0), 0, 0));
    jPanel5.add(port, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 5, 0), 0, 0));
    jPanel5.add(mask, new GridBagConstraints(5, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));
    jPanel5.add(jLabel5, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    jPanel8.add(component1, new GridBagConstraints(4, 0, 1, 1, 1.0, 1.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    jPanel8.add(findButton, new GridBagConstraints(5, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    jSplitPane1.setDividerLocation(300);
  }

  public void setData() {
    // With no selection, sid keeps its previous value, which is null after any successful
    // response.
    ListItem item = (ListItem)sourceList.getSelectedValue();
    if(item != null) {
      sid = (String)item.getAttribute("id");
    }
    
    Request request = new Request();
    request.setModule(module);
    request.setAction("FindAddress");
    request.setModuleID(mid);
    // Asks the server to include the source list as well.
    if(loadList) {
      request.setAttribute("list", "1");
    }
    // Address criteria are sent only when no source is chosen and the address is positive.
    // Otherwise the request still goes out, for example on the first call, where it only loads the
    // list.
    if(sid == null) {
      long addr = ip.getAddress();
      if(addr > 0) {   // zero address for empty ip
        request.setAttribute("addr", addr);
        request.setAttribute("port", port.getText());
        request.setAttribute("mask", (String)mask.getSelectedItem());
        request.setAttribute("date1", bGControlPanel_07.getDateString1());
        request.setAttribute("date2", bGControlPanel_07.getDateString2());
      }
    } else {
      // With a source chosen, the address, port, mask and dates are not sent.
      request.setAttribute("sid", sid);
    }
    // The request runs synchronously, and its reply is applied right away.
    setDocument(getDocument(request));
  }

  public void setDocument(Document doc) {
    // On a failed status nothing changes, so the table keeps its old rows and sid stays set for
    // the next call.
    if(Utils.checkStatus(this, doc)) {
      tableAddress.updateData(Utils.getNode(doc, "table"));
      Node sources = Utils.getNode(doc, "sources");
      // The source list is built only once, from the first non-empty sources node; later replies
      // leave it as it is.
      if(loadList && sources.hasChildNodes()) {
        loadList = false;
        Utils.buildList(sourceList, sources);
      }
      // Reset after each successful search, so that a click elsewhere does not reuse a stale
      // source.
      sid = null;
      sourceList.clearSelection();
    }
  }

  void findButton_actionPerformed(ActionEvent e) {
    setData();
  }

  void tableAddress_mouseClicked(MouseEvent e) {
    // Only a left-button double click opens a contract; any other click is ignored.
    if((e.getModifiers() & InputEvent.BUTTON1_MASK) == 0) return;
    if(e.getClickCount() != 2) return;
    // Column 0 is parsed as the contract id, with -1 if parsing fails; column 1 supplies the tab
    // title. Both must be valid (id above 0, title not null) before a tab opens.
    int cid = Utils.parseIntString(Utils.getRowID(this, tableAddress, "Выберите строку"), -1);
    String title = Utils.getRowID(this, tableAddress, "Выберите строку", 1);
    if(cid > 0 && title != null) {
      ((ShellFrame)parentFrame).addTab(new ContractEditor(parentFrame, setup, cid, title));
    }
  }

  void printButton_actionPerformed(ActionEvent e) {
    // Prints a one-page book made of this panel's print method on the default page in portrait
    // orientation, after the user confirms the dialog; a PrinterException is shown in an error
    // dialog.
    PrinterJob pj = PrinterJob.getPrinterJob();
    PageFormat pf = pj.defaultPage();
    pf.setOrientation(PageFormat.PORTRAIT);
    Book bk = new Book();
    bk.append(this, pf);
    pj.setPageable(bk);
    if (pj.printDialog()) {
      try {
        pj.print();
      } catch(PrinterException ex) {
        JOptionPane.showMessageDialog(this, ex.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE);
      }
    }
  }
  /**
   * Draws the table onto the page graphics exactly as it would appear on screen, from the corner of
   * the page's imageable area.
   */
  public int print(Graphics g, PageFormat pf, int pageIndex) throws PrinterException {
    ((Graphics2D)g).translate(pf.getImageableX(), pf.getImageableY());
    tableAddress.print(g);
    // Reports a page for any index; the one-page Book set up in printButton_actionPerformed is
    // what limits output to a single page.
    return Printable.PAGE_EXISTS;
  }
}
