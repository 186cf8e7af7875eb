/*
 * Builds consumption statistics for one contract as XML, summing amount from per-month tables
 * named ipn_contract_data_<mid>_<year><two-digit month>. Which of month and day are zero selects
 * the breakdown: per hour of one day, per day of one month, or per month of one year. addStatInfo
 * adds a labels element, which addItems fills with one label for every slot, and a stat element
 * with one item for each slot the query returns. It then sets the max and the total over those
 * items. A table that does not exist is skipped, so its slots get no items.
 */
package seltevo.billing.server.ipn.bean;

import seltevo.billing.server.util.TimeUtils;
import seltevo.billing.server.util.Utils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.w3c.dom.Element;

public class ClientStatManager{
    private Connection con;
    private int mid;
	
    public ClientStatManager(Connection con, int mid){
	this.con=con;
	this.mid=mid;
    }
		
	/**
	 * Добавление элемента статистика потребления договора
	 * 
	 * @param el 			Родительский элемент, в который будут добавлены элементы stat и labels
	 * @param cid 			Идентификатор договора у котрого запрашивается статистика
	 * @param aids 			Идентификаторы аккаунтов для фильтрации  
	 * @param sids 			Идентификаторы типов услуг для фильтрации
	 * @param year			Год
	 * @param month			Месяц, если day==0, будет возвращена статистика, детализированная по дням месяца,
	 * 						иначе статистика, детализированная по часам дня. ( если month==0 && day==0 то по месяцам )
	 * @param day			День, если day>0 данные возвращаются в разрезе часов этого дня
	 */
	public void addStatInfo(Element el, int cid, String aids, String sids, int year, int month, int day){
		try{
            // Null or empty sids becomes "0" so the sid IN list is never empty. Empty aids becomes
            // null, which drops the aid filter altogether.
            if(sids==null || "".equals(sids))sids="0";
            if(aids!=null && "".equals(aids))aids=null;
			
            // On negative arguments the method returns before creating stat or labels, so el is
            // left unchanged.
            if(day<0 || month<0 || year<0 || cid<0)return;

            // списки идентификаторов подставляются в запрос напрямую
            if(!isIdList(sids) || (aids!=null && !isIdList(aids)))return;
			
            // Both elements are created before any table is checked, so el always gets them once
            // the input passes the checks.
            Element stat=Utils.createElement(el, "stat");
            Element labels=Utils.createElement(el, "labels");
			
            long valuesMax=0;
            long valuesSum=0;
			
            StringBuffer query=new StringBuffer();
            PreparedStatement ps=null;
            ResultSet rs=null;
			
            // A month below 10 gets a leading zero, e.g. 3 becomes "03", so the table suffix is
            // always the year followed by two month digits.
            String mon=month<10?"0"+month:""+month;
            String tableName=null;
			
            StringBuffer whereFilter=new StringBuffer();
            whereFilter.append(" AND sid in ( ");
            whereFilter.append(sids);
            whereFilter.append(" )");
			
            if(aids!=null){
                whereFilter.append(" AND aid IN ( ");
                whereFilter.append(aids);
                whereFilter.append(" ) ");
            }
						
            if(month>0 && day>0){
                // статистика по часам
                addItems(labels, 0, 23, true);
                tableName="ipn_contract_data_"+mid+"_"+year+mon;
                // The calendar starts from the current time, and only year, month (zero-based,
                // hence month-1) and day are set.
                GregorianCalendar dayDate=new GregorianCalendar();
                dayDate.set(Calendar.YEAR, year);
                dayDate.set(Calendar.MONTH, month-1);
                dayDate.set(Calendar.DAY_OF_MONTH, day);
                query.append("SELECT hh, sum(amount) FROM ");
                query.append(tableName);
                query.append(" WHERE dt=? ");
                query.append(" AND cid=");
                query.append(cid);
                query.append(whereFilter.toString());
                query.append(" GROUP BY hh");
                if(Utils.tableExists(con,tableName)){
                    ps=con.prepareStatement(query.toString());
                    ps.setDate(1, TimeUtils.convertCalendarToSqlDate(dayDate));
                    rs=ps.executeQuery();
                    while(rs.next()){
                        Element item=Utils.createElement(stat, "item");
                        // hh is shifted by one to match the label ids that addItems gives when
                        // addId is true, e.g. hh 0 gets id 1, the label with text "00".
                        item.setAttribute("id", String.valueOf(rs.getInt(1)+1));
                        long value=rs.getLong(2);
                        valuesSum+=value;
                        if(value>valuesMax)valuesMax=value;							
                        item.setAttribute("value", String.valueOf(value));
                    }
                    ps.close();
                }
            }else
            if(month>0 && day==0){
                // статистика по дням
		tableName="ipn_contract_data_"+mid+"_"+year+mon;
		// The last day of the month is found by going to the first of the next month and stepping
		// back a day, e.g. month 2 of a leap year gives 29.
		Calendar date=new GregorianCalendar(year, month-1, 1);
		date.add(Calendar.MONTH, 1);
		date.add(Calendar.DAY_OF_MONTH, -1);
		int daysInMonth=date.get(Calendar.DATE);
                addItems(labels, 1, daysInMonth, false);
                query.append("SELECT dayofmonth(dt) AS dm, sum(amount) FROM ");
                query.append(tableName);
                query.append(" WHERE cid=");
                query.append(cid);
                query.append(whereFilter.toString());
                query.append(" GROUP BY dm");

                if(Utils.tableExists(con,tableName)){
                    ps=con.prepareStatement(query.toString());
                    rs=ps.executeQuery();
                    while(rs.next()){
                        Element item=Utils.createElement(stat, "item");
                        // The day of the month is used as the id unchanged, matching label ids 1
                        // to daysInMonth.
                        item.setAttribute("id", rs.getString(1));
                        long value=rs.getLong(2);
                        valuesSum+=value;
                        if(value>valuesMax)valuesMax=value;
                        item.setAttribute("value", String.valueOf(value));
                    }
                    ps.close();
                }
            }else
            if(month==0 && day==0){
                // статистика по месяцам
                addItems(labels, 1, 12, false);
                Calendar now=new GregorianCalendar();
                Calendar date1=new GregorianCalendar(year,0,1);
                Calendar date2=new GregorianCalendar(year,11,2);

                // The loop runs from January 1 while date1 is before December 2 of the year and
                // before now, so at most 12 months are read and future months are skipped. For
                // example, if now falls in mid-April, January to April are read and May 1 ends the
                // loop.
                while(date1.before(date2) && date1.before(now)){
                    int mm=date1.get(Calendar.MONTH)+1;
                    tableName="ipn_contract_data_"+mid+"_"+year+(mm<10?"0"+mm:""+mm);
                    if(Utils.tableExists(con,tableName)){
                        // The buffer is shared across iterations, so it is cleared before each
                        // month's query is built.
                        query.setLength(0);
                        query.append("SELECT sum(amount) FROM ");
                        query.append(tableName);
                        query.append(" WHERE cid=");
                        query.append(cid);
                        query.append(whereFilter.toString());
                        ps=con.prepareStatement(query.toString());
                        rs=ps.executeQuery();
                        // An aggregate with no GROUP BY returns one row even when nothing matches;
                        // getLong reads the NULL sum as 0, so every existing month table yields an
                        // item.
                        if(rs.next()){
                            Element item=Utils.createElement(stat, "item");
                            item.setAttribute("id", String.valueOf(mm));
                            long value=rs.getLong(1);
                            valuesSum+=value;
                            if(value>valuesMax)valuesMax=value;
                            item.setAttribute("value", String.valueOf(value));
                        }
                        ps.close();
                    }
                    date1.add(Calendar.MONTH, 1);
                }
            }
            stat.setAttribute("max",String.valueOf(valuesMax));
            stat.setAttribute("all",String.valueOf(valuesSum));		
		}catch(Exception ex){
			// Any failure is only printed; the caller cannot tell it from an empty result, and
			// stat may lack its max and all attributes.
			ex.printStackTrace();
		}
	}

	/**
	 * Проверяет, что строка содержит только цифры, запятые и пробелы
	 */
	private static boolean isIdList(String ids){
		// The whole string must match, so "1, 2,3" passes but "1;2" or an empty string fails.
		return ids.matches("[0-9,\\s]+");
	}
	
	/**
	 * Добавление метки
	 * 
	 * @param labels 	Объект XML-документа, в который будет элемент metka
	 * @param from 		Начало интервала инкрементации значения 
	 * @param to 		Конец инкрементации
	 * @param addId		Увеличивать или нет значение id на 1 
	 */ 
	
	private final void addItems(Element labels, int from, int to, boolean addId){
		// items holds the slot count, e.g. from 0 to 23 gives 24.
		labels.setAttribute("items", String.valueOf(to-from+1));
		for(int i=from; i<=to; i++){
			Element label=Utils.createElement(labels, "label");
			// When addId is set, the id is one above the number shown in text, e.g. id 1 with text
			// "00"; text is always padded to two digits.
			if(addId)label.setAttribute("id", String.valueOf(i+1));
			else label.setAttribute("id", String.valueOf(i));
			label.setAttribute("text", i<10?"0"+i:""+i);
		}	
	}
}
