/*
 * Builds a traffic statistics panel where the user picks a period (year, then month, then day), a
 * unit scale and entries in a service list and an address list, then fetches data for that choice
 * and shows it in a graph and a table. The constructor calls init, which creates the year, month
 * and day buttons, then jbInit, which arranges all panels. Each button handler updates the shared
 * year, month and day fields, and each handler, a unit toggle or a service-list change then calls
 * setData. setData sends a "GetStatData" request and copies the returned series into both
 * graphPanel and tablePanel.
 */
package seltevo.billing.module.services.ipn;

import seltevo.billing.module.common.BGControlPanel_08;
import seltevo.billing.module.common.BGTitleBorder;
import seltevo.billing.module.common.Request;
import seltevo.billing.module.common.Utils;
import seltevo.billing.module.services.ServicePanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JToggleButton;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ServiceReportPanel extends ServicePanel{

    /**
     * Current period selection, sent as request attributes by setData. month becomes 0 after a
     * year click and day stays 0 until a day button is pressed.
     */
    int year;
    int month;
    int day;

    /**
     * While true, setData asks for the service and address lists and rebuilds them. It is cleared
     * only after a response passes the status check, so a failed first request retries the lists
     * next time.
     */
    boolean loadList = true;
    /**
     * Background that marks the selected year, month or day button. Deselected buttons go back to
     * the look-and-feel "Panel.background" colour.
     */
    Color color = Color.white;
    /**
     * Service list panel: it gets titledBorder5, its list is filled from the "listServices" node,
     * and its "itemChange" events trigger setData.
     */
    BGControlPanel_08 bGControlPanel_08 = new BGControlPanel_08();
    GridBagLayout gridBagLayout1 = new GridBagLayout();
    GridBagLayout gridBagLayout2 = new GridBagLayout();
    GridBagLayout gridBagLayout3 = new GridBagLayout();
    GridBagLayout gridBagLayout4 = new GridBagLayout();
    GridBagLayout gridBagLayout6 = new GridBagLayout();
    BGTitleBorder bGTitleBorder1 = new BGTitleBorder();
    /**
     * Unit toggles: the ButtonGroup keeps at most one selected, and each action command is the
     * unit factor passed to setUnit.
     */
    JToggleButton scaleValue_1 = new JToggleButton();
    JToggleButton scaleValue_2 = new JToggleButton();
    JToggleButton scaleValue_3 = new JToggleButton();
    JToggleButton scaleValue_4 = new JToggleButton();
    ButtonGroup buttonGroup1 = new ButtonGroup();
    JSplitPane jSplitPane1 = new JSplitPane();
    GridLayout gridLayout1 = new GridLayout();
    GridLayout gridLayout2 = new GridLayout();
    GridLayout gridLayout3 = new GridLayout();
    GridLayout gridLayout4 = new GridLayout();
    GridLayout gridLayout5 = new GridLayout();
    /**
     * Both views always receive the same items, values and labels from setData.
     */
    GraphPanel graphPanel = new GraphPanel();
    TablePanel tablePanel = new TablePanel();
    JPanel jPanel2 = new JPanel();
    JPanel jPanel3 = new JPanel();
    JPanel jPanel5 = new JPanel();
    JPanel jPanel6 = new JPanel();
    JPanel jPanel7 = new JPanel();
    /**
     * Holds 42 day buttons (6 rows of 7); buildMonth shows only those that fall inside the
     * selected month.
     */
    JPanel dayPanel = new JPanel();
    JPanel yearPanel = new JPanel();
    JPanel monthPanel = new JPanel();
    JPanel dayLabelPanel = new JPanel();
    TitledBorder titledBorder1;
    TitledBorder titledBorder2;
    TitledBorder titledBorder3;
    TitledBorder titledBorder4;
    TitledBorder titledBorder5;
    /**
     * Address list panel, filled from the "listAddress" node; its selection is sent as "aid". No
     * property listener is registered on it.
     */
    BGControlPanel_08 addressPane = new BGControlPanel_08();
    BGTitleBorder bGTitleBorder2 = new BGTitleBorder();
/**
 * Graph data form
 */
    public ServiceReportPanel(){
	init();
	try{
	    jbInit();
	}catch(Exception e){
	    e.printStackTrace();
	}
    }//ServiceReportPanel
    private void init()
    {


    // Tool Tip
	ToolTipManager toolTipManager = ToolTipManager.sharedInstance();
        // Registering with the shared ToolTipManager lets graphPanel show the tooltips it
        // supplies.
        toolTipManager.registerComponent(graphPanel);


	Font font = new Font("Dialog", Font.PLAIN, 11);
	Insets insets = new Insets(0,0,0,0);

	ActionListener yal = new ActionListener()
	{
	    public void actionPerformed(ActionEvent e)
	    {
		yearButton_actionPerformed(e);
	    }
	};

	int yy = nowDate.get(Calendar.YEAR);
	JButton button;
	// Counting i down from 3 to 0 adds buttons in ascending order: for current year Y they read
	// Y-3, Y-2, Y-1, Y, and only Y (i==0) starts highlighted.
	for(int i=3; i>=0; i--)
	{
	    button = new JButton(yy-i+"");
	    button.setActionCommand((yy-i)+"");
	    if(i==0)
		button.setBackground(color);
	    button.setFont(font);
	    button.setMargin(insets);
	    button.addActionListener(yal);
	    yearPanel.add(button);
	}
	// year must be set before buildMonth runs below, since buildMonth reads it.
	year = yy;

	ActionListener mal = new ActionListener()
	{
	    public void actionPerformed(ActionEvent e)
	    {
		monthButton_actionPerformed(e);
	    }
	};

	// Calendar.MONTH is zero-based, so 1 is added to match the 1–12 button commands.
	int mm = nowDate.get(Calendar.MONTH)+1;
	for(int i=1; i<13; i++)
	{
	    // Text is zero-padded ("01".."12"), but the action command below is not ("1".."12").
	    // Handlers parse the action command.
	    button = new JButton(i<10?"0"+i:i+"");
	    button.setToolTipText(Utils.monthNames[i-1]);
	    button.setActionCommand(i+"");
	    if(i==mm)
		button.setBackground(color);
	    button.setFont(font);
	    button.setMargin(insets);
	    button.addActionListener(mal);
	    monthPanel.add(button);
	}
	month = mm;

	JLabel label;
	// Header row of seven weekday names above the 6x7 day grid.
	for(int i=0; i<7; i++){
	    label = new JLabel(Utils.weekDayName[i]);
	    label.setFont(font);
	    label.setHorizontalAlignment(JLabel.CENTER);
	    dayLabelPanel.add(label);
	}

	ActionListener dal = new ActionListener()
	{
	    public void actionPerformed(ActionEvent e)
	    {
		dayButton_actionPerformed(e);
	    }
	};

	// Buttons start blank and hidden; buildMonth sets their text, command and visibility.
	for(int i=0; i<42; i++){
	    button = new JButton("  ");
	    button.setFont(font);
	    button.setVisible(false);
	    button.setMargin(insets);
	    button.addActionListener(dal);
	    dayPanel.add(button);
	}

	// Shows the current month's days, using the year and month set above.
	buildMonth();

	// 0 means no day is chosen.
	day = 0;
    } // init
    private void jbInit() throws Exception
    {
	titledBorder1 = new TitledBorder(BorderFactory.createLineBorder(new Color(153, 153, 153),2)," \u0413\u043E\u0434 ");
	titledBorder2 = new TitledBorder(BorderFactory.createLineBorder(new Color(153, 153, 153),2)," \u041C\u0435\u0441\u044F\u0446 ");
	titledBorder3 = new TitledBorder(BorderFactory.createLineBorder(new Color(153, 153, 153),2)," \u0414\u0435\u043D\u044C \u043C\u0435\u0441\u044F\u0446\u0430 ");
	titledBorder4 = new TitledBorder(BorderFactory.createLineBorder(new Color(153, 153, 153),2)," \u0415\u0434. \u0438\u0437\u043C\u0435\u0440. \u0438 \u043F\u0435\u0440\u0438\u043E\u0434 ");
	titledBorder5 = new TitledBorder(BorderFactory.createLineBorder(new Color(153, 153, 153),2)," \u0423\u0441\u043B\u0443\u0433\u0438 ");

	this.setLayout(gridBagLayout1);
	jPanel2.setLayout(gridBagLayout3);
	dayPanel.setLayout(gridLayout4);
	dayLabelPanel.setLayout(gridLayout3);
	monthPanel.setLayout(gridLayout2);
	yearPanel.setLayout(gridLayout1);
        // Grid shapes match the button counts: 4 years in one row, 12 months in 2x6, 7 weekday
        // labels, and 42 days in 6x7.
        gridLayout1.setColumns(4);
        gridLayout1.setRows(1);
        gridLayout2.setRows(2);
        gridLayout2.setColumns(6);
        gridLayout3.setColumns(7);
        gridLayout4.setRows(6);
        gridLayout4.setColumns(7);
        jPanel6.setLayout(gridBagLayout4);
        jPanel3.setLayout(gridLayout5);
	graphPanel.setMaximumSize(new Dimension(32767, 200));
	graphPanel.setMinimumSize(new Dimension(550, 200));
	graphPanel.setPreferredSize(new Dimension(550, 200));
        bGControlPanel_08.setTitledBorder1(titledBorder5);
        bGControlPanel_08.setMinimumSize(new Dimension(250, 200));
        bGControlPanel_08.setPreferredSize(new Dimension(250, 200));
        // Only "itemChange" events from the service list reach setData; other property changes are
        // ignored there.
        bGControlPanel_08.addPropertyChangeListener(new PropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent e) {
		    bGControlPanel_08_propertyChange(e);
		}
	    });
        gridLayout5.setRows(2);
        gridLayout5.setColumns(1);
        jPanel5.setLayout(gridBagLayout6);
        jSplitPane1.setDividerSize(5);
        jPanel7.setBorder(titledBorder4);
        jPanel7.setMinimumSize(new Dimension(250, 59));
        jPanel7.setPreferredSize(new Dimension(250, 59));
        jPanel7.setLayout(gridBagLayout2);
        // Commands are powers of 1024: 1, 1024, 1024² and 1024³ = 1073741824, which still fits in
        // an int for setUnit's Integer.parseInt.
        scaleValue_1.setActionCommand("1");
        scaleValue_1.setText("\u0431\u0430\u0439\u0442");
        scaleValue_1.addActionListener(new java.awt.event.ActionListener() {

		public void actionPerformed(ActionEvent e) {
		    scaleValue_1_actionPerformed(e);
		}
	    });
        scaleValue_2.setActionCommand("1024");
        scaleValue_2.setText("\u041A\u0431");
        scaleValue_2.addActionListener(new java.awt.event.ActionListener() {

		public void actionPerformed(ActionEvent e) {
		    scaleValue_2_actionPerformed(e);
		}
	    });
        scaleValue_3.setActionCommand("1048576");
        // This toggle starts selected, but setUnit is not called at construction.
        scaleValue_3.setSelected(true);
        scaleValue_3.setText("\u041C\u0431");
        scaleValue_3.addActionListener(new java.awt.event.ActionListener() {

		public void actionPerformed(ActionEvent e) {
		    scaleValue_3_actionPerformed(e);
		}
	    });
        scaleValue_4.setActionCommand("1073741824");
        scaleValue_4.setText("\u0413\u0431");
        scaleValue_4.addActionListener(new java.awt.event.ActionListener() {

		public void actionPerformed(ActionEvent e) {
		    scaleValue_4_actionPerformed(e);
		}
	    });
	// This replaces the title given to titledBorder4 in its constructor above.
	titledBorder4.setTitle(" \u0415\u0434. \u0438\u0437\u043C\u0435\u0440\u0435\u043D\u0438\u044F ");
	bGTitleBorder1.setTitle(" \u041F\u0435\u0440\u0438\u043E\u0434 ");
	jPanel2.setBorder(bGTitleBorder1);
        yearPanel.setBorder(null);
        monthPanel.setBorder(null);
        bGTitleBorder2.setTitle(" \u0410\u0434\u0440\u0435\u0441\u0430");
        addressPane.setBorder(bGTitleBorder2);
	// Left side of the split pane stacks, from top to bottom, the unit toggles, the period picker,
	// the service list and the address list.
	this.add(jSplitPane1, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
		,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
	jSplitPane1.add(jPanel5, JSplitPane.LEFT);
	jPanel2.add(yearPanel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
		,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
	jPanel2.add(monthPanel, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0
		,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
	jPanel2.add(jPanel6, new GridBagConstraints(0, 3, 1, 1, 1.0, 1.0
		,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
	jPanel6.add(dayLabelPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
		,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
	jPanel6.add(dayPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0
		,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
	jPanel7.add(scaleValue_1, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
		,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
	jPanel7.add(scaleValue_2, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
		,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
	jPanel7.add(scaleValue_3, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0
		,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
	jPanel7.add(scaleValue_4, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0
		,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
	// Right side is a 2-row GridLayout, so the graph sits above the table at equal heights.
	jSplitPane1.add(jPanel3, JSplitPane.RIGHT);
        jPanel3.add(graphPanel, null);
        jPanel3.add(tablePanel, null);
        buttonGroup1.add(scaleValue_1);
        buttonGroup1.add(scaleValue_2);
        buttonGroup1.add(scaleValue_3);
        buttonGroup1.add(scaleValue_4);
        jPanel5.add(jPanel7, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
		,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        jPanel5.add(jPanel2, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
		,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
	jPanel5.add(bGControlPanel_08, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
		,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
	// Only the address list has vertical weight 1.0, so it takes any extra height in the left
	// column.
	jPanel5.add(addressPane, new GridBagConstraints(0, 3, 1, 1, 1.0, 1.0
		,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    }//jbInit

    /**
     * Sends the selection to the server and, only if the response status passes, updates the lists
     * (first time) and the graph and table.
     */
    public void setData(){
	String sid = bGControlPanel_08.getListValues();
	String aid = addressPane.getListValues();

	Request request = new Request();
	request.setModule(module);
	request.setAction("GetStatData");
	// "1" asks the server to include the service and address lists in the response.
	request.setAttribute("list", loadList?"1":"0");
	request.setAttribute("sid", sid);
	request.setAttribute("aid", aid);
	request.setModuleID(mid);
	request.setContractID(cid);
	request.setAttribute("year", String.valueOf(year));
	request.setAttribute("month", String.valueOf(month));
	request.setAttribute("day", String.valueOf(day));


	Document doc = getDocument(request);
	if(Utils.checkStatus(this, doc)){

	    if(loadList){
		fl = true;

		Node listServices = Utils.getNode(doc, "listServices");
		Utils.buildList(bGControlPanel_08.getList(), listServices);

		Node listAddress = Utils.getNode(doc, "listAddress");
		Utils.buildList(addressPane.getList(), listAddress);


		loadList = false;

		fl = false;
	    }

	    Node statNode = Utils.getNode(doc, "stat");
	    Node labelsNode = Utils.getNode(doc, "labels");

	    // The number of points comes from the "items" attribute of the "labels" node. Any parse
	    // failure gives -1, which leaves the graph and table unchanged.
	    int items = -1;
	    try{
		items = Integer.parseInt(Utils.getAttributeValue(labelsNode, "items", null));
	    }catch(Exception e){
		items = -1;
	    }

	    int id = 0;
	    long value = 0l;
	    String text = null;

	    NodeList nl = null;
	    Node n = null;
	    NamedNodeMap nnm = null;

	    long[] grafDataValue = null;
	    String[] labels = null;

	    if(items>0){

		grafDataValue = new long[items];

		// Each child of "stat" with attributes gives a 1-based "id" and a "value". For example,
		// with items=3, a single child id=2 value=500 yields {0, 500, 0}. Children with a missing
		// or non-numeric attribute are skipped by the empty catch.
		nl = statNode.getChildNodes();
		for(int j=0; j<nl.getLength(); j++){
		    n = nl.item(j);
		    if(n.hasAttributes()){
			nnm = n.getAttributes();
			try{
			    id = Integer.parseInt(nnm.getNamedItem("id").getNodeValue());
			    value = Long.parseLong(nnm.getNamedItem("value").getNodeValue());
			    // Ids outside 1..items are dropped, so the array index never overflows.
			    if(id>0 && id<=items)
				grafDataValue[id-1] = value;
			}catch(Exception e){}
		    }
		}

		// Labels follow the same 1-based id rule. Ids with no label node stay null.
		labels = new String[items];

		nl = labelsNode.getChildNodes();
		for(int j=0; j<nl.getLength(); j++){
		    n = nl.item(j);
		    if(n.hasAttributes()){
			nnm = n.getAttributes();
			try{
			    id = Integer.parseInt(nnm.getNamedItem("id").getNodeValue());
			    text = nnm.getNamedItem("text").getNodeValue();
			    if(id>0 && id<=items && text!=null) labels[id-1] = text;
			}catch(Exception e){}
		    }
		}

		graphPanel.setData(items, grafDataValue,labels);
		tablePanel.setData(items, grafDataValue,labels);

	    }//if(items>0)

	}//if(Utils.checkStatus(this, doc))

    }//setData

    /**
     * Choosing a year clears the month highlights and hides every day button, because month is
     * reset to 0 and no month grid applies until a month is picked.
     */
    void yearButton_actionPerformed(ActionEvent e)
    {

	for(int i=0; i<yearPanel.getComponentCount(); i++)
	    ((JButton)yearPanel.getComponent(i)).setBackground(UIManager.getColor("Panel.background"));

	for(int i=0; i<monthPanel.getComponentCount(); i++)
	    ((JButton)monthPanel.getComponent(i)).setBackground(UIManager.getColor("Panel.background"));

	for(int i=0; i<dayPanel.getComponentCount(); i++)
	    dayPanel.getComponent(i).setVisible(false);

	((JButton)e.getSource()).setBackground(color);

	// A command that cannot be parsed falls back to the current year.
	year = Utils.parseIntString(e.getActionCommand(), nowDate.get(Calendar.YEAR));
	month = 0;
	day = 0;

	setData();

    } // yearButton_actionPerformed

    /**
     * Choosing a month rebuilds the day grid for the current year and drops any chosen day before
     * fetching.
     */
    void monthButton_actionPerformed(ActionEvent e)
    {

	for(int i=0; i<monthPanel.getComponentCount(); i++)
	    ((JButton)monthPanel.getComponent(i)).setBackground(UIManager.getColor("Panel.background"));

	((JButton)e.getSource()).setBackground(color);

	month = Utils.parseIntString(e.getActionCommand(), 0);


	buildMonth();

	day = 0;

	setData();
    } // monthButton_actionPerformed

    void dayButton_actionPerformed(ActionEvent e)
    {

	for(int i=0; i<dayPanel.getComponentCount(); i++)
	    ((JButton)dayPanel.getComponent(i)).setBackground(UIManager.getColor("Panel.background"));

	((JButton)e.getSource()).setBackground(color);

	// The command was set by buildMonth to the unpadded day number; a parse failure gives 0,
	// meaning no day.
	day = Utils.parseIntString(e.getActionCommand(), 0);

	setData();
    } // dayButton_actionPerformed

    /**
     * Fills the 42-slot grid so that each week row starts on Monday. The calendar is first moved
     * back to the Sunday before the month's first day, and each slot then adds one day before
     * reading. For example, if the 1st is a Wednesday (DAY_OF_WEEK 4), it moves back 3 days to
     * Sunday, so slot 0 is Monday and the 1st lands in slot 2.
     */
    void buildMonth(){
	try{
	    int yy = year;
	    int mm = month-1;

	    Calendar calendar = new GregorianCalendar(yy, mm, 1);
	    int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK); // 1,2,3,4,5,6,7
	    // When the 1st is itself a Sunday (value 1), moving back 7 days puts it in slot 6, the end
	    // of the first row, instead of slot 0.
	    if(dayOfWeek==1)
		calendar.add(Calendar.DAY_OF_MONTH, -7);
	    else
		calendar.add(Calendar.DAY_OF_MONTH, (1-dayOfWeek));

	    int dd;
	    JButton button;
	    for(int i=0; i<dayPanel.getComponentCount(); i++){
		calendar.add(Calendar.DAY_OF_MONTH, 1);

		button = (JButton)dayPanel.getComponent(i);
		button.setVisible(false);
		button.setBackground(UIManager.getColor("Panel.background"));

		// Slots outside the selected zero-based month stay hidden. Each slot is reset first, so
		// days from a previously shown month never remain visible or highlighted.
		if(calendar.get(Calendar.MONTH)==mm){
		    button.setVisible(true);
		    dd = calendar.get(Calendar.DAY_OF_MONTH);
		    button.setText(dd<10?"0"+dd:dd+"");
		    button.setActionCommand(""+dd);
		}
	    }
	}catch(Exception ex){
	    ex.printStackTrace();
	}
    }

    /**
     * An unparseable value leaves the unit at 1; both views get the same unit so they stay in
     * step.
     */
    void setUnit(String value){

	int unit = 1;
	try{unit = Integer.parseInt(value);}catch(Exception ex){}

	graphPanel.setUnit(unit);
	tablePanel.setUnit(unit);


    }//setUnit

    /**
     * Reloads data whenever the service list reports an "itemChange".
     */
    void bGControlPanel_08_propertyChange(PropertyChangeEvent e) {

	if("itemChange".equals(e.getPropertyName()))
	    setData();

    }

    /**
     * Each unit toggle applies its factor to both views and then fetches data again for the
     * current selection.
     */
    void scaleValue_1_actionPerformed(ActionEvent e) {
	setUnit(e.getActionCommand());
	setData();
    }

    void scaleValue_2_actionPerformed(ActionEvent e) {
	setUnit(e.getActionCommand());
	setData();
    }

    void scaleValue_3_actionPerformed(ActionEvent e) {
	setUnit(e.getActionCommand());
	setData();
    }

    void scaleValue_4_actionPerformed(ActionEvent e) {
	setUnit(e.getActionCommand());
	setData();
    }

}//ServiceReportPanel
