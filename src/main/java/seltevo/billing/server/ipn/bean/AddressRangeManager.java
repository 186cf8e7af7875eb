/*
 * Reads and writes address ranges in the table ipn_user_range_<mid>, where the constructor's mid
 * is appended to every table name. Each query method maps rows through loadFromResultSet into
 * AddressRange objects, catches any exception, prints its stack trace and returns what it gathered
 * so far, which may be empty or null. checkAddress and updateAddressRangeInfo take the id as text,
 * where "new" marks a range not yet stored. substituteRange composes the others: it inserts
 * cut-off pieces through updateAddressRangeInfo, copies the source links of the original through
 * SourceManager, then closes or deletes the original row.
 */
package seltevo.billing.server.ipn.bean;

import seltevo.billing.common.CommonUtils;
import seltevo.billing.server.contract.bean.ContractUtils;
import seltevo.billing.server.util.TimeUtils;
import seltevo.billing.server.util.Utils;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

public class AddressRangeManager {
	private Connection con;
	/**
	 * Appended to the table name in every query, so the value picks which ipn_user_range_ table
	 * all methods use; the constructor always overwrites the -1.
	 */
	private int mid=-1;

	public AddressRangeManager(Connection con, int mid) {
		this.con = con;
		this.mid = mid;
	}

	public Vector getContractAddressRange(int cid) {
		return getContractAddressRange(cid, null);
	}
	
	/**
	 * With date null every range of the contract is returned; otherwise only rows whose
	 * date1..date2 contains date, a NULL bound counting as open.
	 */
	public Vector getContractAddressRange(int cid, Calendar date) {
		Vector result = new Vector();

		String query= null;
		PreparedStatement ps = null;
		
		try{
			if(date == null) {
				query = new StringBuffer()
					.append("SELECT * FROM ipn_user_range_").append(mid)
					.append(" WHERE cid=?")
					.toString();
				ps = con.prepareStatement(query);
				ps.setInt(1, cid);
			} else {
				query = new StringBuffer()
					.append("SELECT * FROM ipn_user_range_").append(mid)
					.append(" WHERE cid=? AND ( date1 IS NULL OR date1<=? ) ")
					.append("AND (date2 IS NULL OR date2>=?)")
					.toString();
				ps = con.prepareStatement(query);
				ps.setInt(1, cid);
				ps.setDate(2, TimeUtils.convertCalendarToSqlDate(date));
				ps.setDate(3, TimeUtils.convertCalendarToSqlDate(date));
			}
			ResultSet rs = ps.executeQuery();
			while(rs.next()) {
				AddressRange range = new AddressRange();
				result.add(range);
				loadFromResultSet(rs, range);
			}
			ps.close();
		} catch(Exception ex){
			ex.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Returns null when no row has this id or when the query fails.
	 */
	public AddressRange getAddressRange(int id) {
		AddressRange result = null;
		
		String query= null;
		PreparedStatement ps = null;
		
		try{
			query = new StringBuffer()
					.append("SELECT * FROM ipn_user_range_").append(mid)
					.append(" WHERE id=?")
					.toString();
				ps = con.prepareStatement(query);
				ps.setInt(1, id);
				
				ResultSet rs = ps.executeQuery();
				if(rs.next()) {
					result = new AddressRange();				
					loadFromResultSet(rs, result);
				}
				ps.close();
		} catch(Exception ex){
			ex.printStackTrace();
		}
		
		return result;
	}

	public void deleteContractAddressRange(int id) {
		String query= null;
		PreparedStatement ps = null;
		
		try{
			query = new StringBuffer()
				.append("DELETE FROM ipn_user_range_").append(mid)
				.append(" WHERE id=?")
				.toString();
			ps = con.prepareStatement(query);
			ps.setInt(1, id);

			ps.executeUpdate();
			ps.close();
		} catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * Copies each column of the current row into range; the column names must exist in the table,
	 * and addresses are read as long so values above the int range fit.
	 */
	private void loadFromResultSet(ResultSet rs, AddressRange range) throws SQLException {
		range.setID(rs.getInt("id"));
		range.setContractID(rs.getInt("cid"));
		range.setAddr1(rs.getLong("addr1"));
		range.setAddr2(rs.getLong("addr2"));
		range.setPort1(rs.getInt("port1"));
		range.setPort2(rs.getInt("port2"));
		range.setDate1(TimeUtils.converDateToCalendar(rs.getDate("date1")));
		range.setDate2(TimeUtils.converDateToCalendar(rs.getDate("date2")));
		range.setComment(rs.getString("comment"));
	}
	
	/**
	 * Scans every row of the table and returns the titles of contracts whose ranges overlap
	 * address in addresses, ports and dates at once, joined by "; ", or an empty string when none
	 * do.
	 */
	public String checkAddress(String id, AddressRange address) {
		StringBuffer conflicts = new StringBuffer();
		String query= null;
		PreparedStatement ps = null;
		ContractUtils cu = new ContractUtils(con);
		
		try{
			query = new StringBuffer()
				.append("SELECT id, cid as conflict_id, addr1, addr2, port1, port2, date1, date2 FROM ipn_user_range_").append(mid)
				.toString();
			ps = con.prepareStatement(query);
			ResultSet rs = ps.executeQuery();
			
			while(rs.next()) {
				// Пропускаем сам проверяемый диапазон, иначе он конфликтует сам с собой.
				if(id.equals("new") || !rs.getString("id").equals(id)) {
				
					// Если нижняя граница нового диапазона больше верхней старого
					//	или верхняя граница нового диапазона меньше нижней старого
					if( address.getAddr1() > rs.getLong("addr2") 
						|| address.getAddr2() < rs.getLong("addr1")	) {
						
						continue;
					}	
					// Same disjointness test as for addresses; bounds are inclusive, so ports
					// 80..90 and 90..100 conflict.
					if( address.getPort1() > rs.getInt("port2")
						|| address.getPort2() < rs.getInt("port1") ) {
						
						continue;
					}
					
					Date dbDate1 = rs.getDate("date1");
					Date dbDate2 = rs.getDate("date2");
					java.util.Date date1 = TimeUtils.convertCalendarToDate(address.getDate1());
					java.util.Date date2 = TimeUtils.convertCalendarToDate(address.getDate2());
					
					// Диапазоны дат пересекаются, если старый начинается не позже конца нового
					// и заканчивается не раньше его начала; обе даты включаются. Дата NULL -
					// открытый конец, с этой стороны диапазоны пересекаются всегда.
					boolean c1 = dbDate1==null || date2==null || !dbDate1.after(date2);
					boolean c2 = dbDate2==null || date1==null || !dbDate2.before(date1);
					boolean hasDateConflict = c1 && c2;
					if(!hasDateConflict) {
						continue;
					}
	
					// Nothing removes duplicates, so a contract with several conflicting rows is
					// listed once per row.
					int conflictCid = rs.getInt("conflict_id");
					if(conflicts.length() != 0) {
						conflicts.append("; ");
					}
					conflicts.append(cu.getContractTitle(conflictCid, false));
				}
			}
			
			ps.close();
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		
		return conflicts.toString();
	}

	/**
	 * With id "new" a row is inserted and ar gets the generated key; any other id is parsed as an
	 * int (-1 if it is not a number) and that row is updated. Placeholders 1 to 8 follow the same
	 * column order in both statements.
	 */
	public void updateAddressRangeInfo(String id, AddressRange ar) {
		String query= null;
		PreparedStatement ps = null;
		
		try {
			if(id.equals("new")) {
				query = new StringBuffer()
				.append("INSERT INTO ipn_user_range_").append(mid)
				.append(" ( addr1, addr2, port1, port2, date1, date2, comment, cid ) ")
				.append(" VALUES ( ?, ?, ?, ?, ?, ?, ?, ? )")
				.toString();
				ps = con.prepareStatement(query);
			} else {
				query = new StringBuffer()
				.append("UPDATE ipn_user_range_").append(mid)
				.append(" SET addr1=?, addr2=?, port1=?, port2=?, date1=?, date2=?, comment=?, cid=? ")
				.append(" WHERE id=?")
				.toString();
				ps = con.prepareStatement(query);
				// Only the UPDATE has a ninth placeholder, for its WHERE clause, so it is bound
				// only in this branch.
				ps.setInt(9, CommonUtils.parseIntString(id, -1));
			}
			ps.setLong(1, ar.getAddr1());
			ps.setLong(2, ar.getAddr2());
			ps.setInt(3, ar.getPort1());
			ps.setInt(4, ar.getPort2());
			ps.setDate(5, TimeUtils.convertCalendarToSqlDate(ar.getDate1()));
			ps.setDate(6, TimeUtils.convertCalendarToSqlDate(ar.getDate2()));
			ps.setString(7, ar.getComment());
			ps.setInt(8, ar.getContractID());
			
			ps.executeUpdate();
			if(id.equals("new")) {
				// Must run right after executeUpdate on the same connection so the key read is the
				// one just inserted.
				ar.setID(Utils.lastInsertId(con));
			} else {
				ar.setID(CommonUtils.parseIntString(id, -1));
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * 
	 * Возвращает список AddressRange, дейстыствующих на заданную дату. 
	 * При этом интервал date1:date2 либо nullы либо охвативающие (или входящие) в date.
	 * 
	 * @param date - дата, на которую мы ищем все интервалы контрактов.
	 */
	public Vector getAddressRangeList(Calendar date) {
		Vector result = new Vector(100, 30);
		// A null date yields an empty list without querying.
		if(date==null) {
			System.err.println("AddressRangeManager :: getAddressRangeList() date=NULL!");
			return result;
		}


		String query= null;
		PreparedStatement ps = null;
		
		try{
			// Rows come sorted by addr1 then port1; AddressRangeFinder searches the list by
			// halving and needs that order.
			query = new StringBuffer()
			.append("SELECT * FROM ipn_user_range_").append(mid)
			.append(" WHERE ( date1 IS NULL OR date1<=? ) AND ( date2 IS NULL OR date2>=? ) ")
			.append(" ORDER BY addr1, port1")
			.toString();
			ps = con.prepareStatement(query);
			ps.setDate(1, TimeUtils.convertCalendarToSqlDate(date));
			ps.setDate(2, TimeUtils.convertCalendarToSqlDate(date));

			ResultSet rs = ps.executeQuery();
			while(rs.next()) {
				AddressRange ar = new AddressRange();
				result.add(ar);
				loadFromResultSet(rs, ar);
			}
			ps.close();
		} catch(Exception ex){
			ex.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Возвращает список AddressRange, действующих на заданную дату и привязанных к источнику sourceID.
	 * 
	 * @param date - дата, на которую мы ищем все интервалы контрактов.
	 */
	public Vector getAddressRangeList(Calendar date, int sourceID) {
		// Same query as the date-only variant, but a row is kept only when its source set from
		// SourceManager contains sourceID, one lookup per row; the addr1, port1 order is kept for
		// AddressRangeFinder. A null date or negative sourceID gives an empty list.
		Vector result = new Vector(100, 30);
		
		SourceManager sm = new SourceManager(con, mid);
		
		if(date==null || sourceID<0) {
			System.err.println("AddressRangeManager :: getAddressRangeList() date=NULL!");
			return result;
		}


		String query= null;
		PreparedStatement ps = null;
		
		try{
			query = new StringBuffer()
			.append("SELECT * FROM ipn_user_range_").append(mid)
			.append(" WHERE ( date1 IS NULL OR date1<=? ) AND ( date2 IS NULL OR date2>=? ) ")
			.append(" ORDER BY addr1, port1")
			.toString();
			ps = con.prepareStatement(query);
			ps.setDate(1, TimeUtils.convertCalendarToSqlDate(date));
			ps.setDate(2, TimeUtils.convertCalendarToSqlDate(date));

			ResultSet rs = ps.executeQuery();
			while(rs.next()) {
				AddressRange ar = new AddressRange();
				loadFromResultSet(rs, ar);
				
				HashSet sources = sm.getAdressRangeSources(ar.getID());
				// HashSet compares Integer values, so a fresh Integer matches a stored one of
				// equal value.
				if(sources.contains(new Integer(sourceID))) {
					result.add(ar);
				}
			}
			ps.close();
		} catch(Exception ex){
			ex.printStackTrace();
		}
		
		return result;
	}

	/**
	 * Returns rows whose date1..date2 overlaps date1..date2 given, both ends inclusive, a NULL row
	 * bound counting as open; both arguments are required, else the list is empty.
	 */
	public Vector getAddressRangeList(Calendar date1, Calendar date2) {
		Vector result = new Vector(100, 30);
		if(date1==null || date2==null) {
			System.err.println("AddressRangeManager :: getAddressRangeList() date1=" + date1 +"; date2="+date2);
			return result;
		} 

		String query= null;
		PreparedStatement ps = null;
		
		try{
			query = new StringBuffer()
				.append("SELECT * FROM ipn_user_range_").append(mid)
				.append(" WHERE ( date2 IS NULL OR ? IS NULL OR ?<=date2 ) AND ")
				.append("( date1 IS NULL OR ? IS NULL OR ?>=date1 ) ")
				.toString();
			ps = con.prepareStatement(query);
			ps.setDate(1, TimeUtils.convertCalendarToSqlDate(date1));
			ps.setDate(2, TimeUtils.convertCalendarToSqlDate(date1));
			ps.setDate(3, TimeUtils.convertCalendarToSqlDate(date2));
			ps.setDate(4, TimeUtils.convertCalendarToSqlDate(date2));

			ResultSet rs = ps.executeQuery();
			while(rs.next()) {
				AddressRange ar = new AddressRange();
				result.add(ar);
				loadFromResultSet(rs, ar);
			}
			ps.close();
		} catch(Exception ex){
			ex.printStackTrace();
		}
		
		return result;
	}

	/**
	 * Возвращает список диапазонов адресов, пересекающихся с адресом addr по маске mask,
	 * с портом port и интервалом дат date1:date2.
	 */
	public Vector getAddressRangeList(long addr, int port, int mask, Calendar date1, Calendar date2) {
		// A row matches when addr is not above addr2 and either addr1 is not above addr or addr1
		// masked by mask equals addr. A port outside 0..65535, such as -1, drops the port test; a
		// null date1 or date2 drops that side of the date test.
		Vector result = new Vector(2);
		
		try {
			// i counts placeholders in the order clauses were appended above, so the bindings
			// below must follow the same order and conditions.
			int i=1;
			StringBuffer query = new StringBuffer();
			query.append("SELECT * FROM ipn_user_range_");
			query.append(mid);
			query.append(" WHERE ");
			query.append("?<=addr2 AND ( addr1<=? OR addr1&?=? ) ");
			
			if(port >-1 && port<65536) {
				query.append("AND port1<=? AND ?<=port2 ");
			}
			if(date1 != null) {
				query.append("AND ( isNull( date2 ) OR date2>=? ) ");
			}
			if(date2 != null) {
				query.append("AND ( isNull( date1 ) OR date1<=? ) ");
			}
			
			query.append("ORDER BY addr1");
					 
			PreparedStatement ps = con.prepareStatement(query.toString());
			ps.setLong(i++, addr);
			ps.setLong(i++, addr);
			// Builds a netmask of mask leading one bits: for 24, 2^24-1 shifted left by 8 gives
			// 4294967040; for 0 it gives 0.
			ps.setLong(i++, (((long)Math.pow(2, mask)) - 1) << (32-mask));
			ps.setLong(i++, addr);
			
			if(port >-1 && port<65536) {
				ps.setInt(i++, port);
				ps.setInt(i++, port);
			}
			
			if(date1 != null) {
				ps.setDate(i++, TimeUtils.convertCalendarToSqlDate(date1));
			}
			
			if(date2 != null) {
				ps.setDate(i++, TimeUtils.convertCalendarToSqlDate(date2));
			}
			
			ResultSet rs = ps.executeQuery();
			while(rs.next()) { 
				AddressRange ar = new AddressRange();
				loadFromResultSet(rs, ar);
				result.add(ar);
			}
			ps.close();
			
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	/**
	 * Подменяет на юсл диапазон адресов диапазоном на указанном интервале дат (start-stop).<br>
	 * Для этого (например) исходный интервал адресов from разрубается на несколько более мелких и радиактируется на заданный интервал.
	 * 
	 * @param from диапазон адресов, подлежащий порезке
	 * @param what диапазон адресов для активации
	 */
	public boolean substituteRange(AddressRange from, AddressRange what) {
		boolean result = false;

		Calendar closeDate = what.getDate1();
		if(closeDate == null) {
			return result;
		}
		
		
		Vector portRanges = new Vector(2);
		AddressRange range = null;
		
		Vector ipAndPortRanges = new Vector(4);
		
		// First split by ports. A copy of what, with what's ports, is cut by addresses below. Each
		// port piece is a copy of from, on all its addresses, with a port span of from lying beside
		// what's ports, and is kept whole.
		range = clone(what);
		portRanges.add(range);
		if(what.getPort1() == from.getPort1() && what.getPort2() == from.getPort2()) {
			// Equal ports give no port piece.
		} else if(what.getPort1() == from.getPort1()) {
			range = clone(from);
			ipAndPortRanges.add(range);
		
			range.setPort1(what.getPort2()+1);
			range.setPort2(from.getPort2());
		} else if (what.getPort1()>from.getPort1() && what.getPort2()<from.getPort2()) {
			range = clone(from);
			ipAndPortRanges.add(range);
			
			range.setPort1(from.getPort1());
			range.setPort2(what.getPort1()-1);
			
			range = clone(from);
			ipAndPortRanges.add(range);
			
			range.setPort1(what.getPort2()+1);
			range.setPort2(from.getPort2());
		} else if(what.getPort2() == from.getPort2()) {
			range = clone(from);
	
			ipAndPortRanges.add(range);

			range.setPort1(from.getPort1());
			range.setPort2(what.getPort1()-1);
		}
		
		
		
		Iterator it = portRanges.iterator();
		while(it.hasNext()) {
			range = (AddressRange)it.next();
			
			// what covers all of from's addresses, so no address piece is needed.
			if(range.getAddr1() == from.getAddr1() && range.getAddr2() == from.getAddr2()) {
				continue;
			} else if(range.getAddr1() == from.getAddr1()) {
				range.setAddr1(what.getAddr2()+1);
				range.setAddr2(from.getAddr2());
				ipAndPortRanges.add(range);
			} else if(range.getAddr1() > from.getAddr1() && range.getAddr2() < from.getAddr2()) {
				// Clones of the what copy keep what's ports, so these pieces cover only the
				// addresses of from below and above what.
				AddressRange range1 = clone(range);
				ipAndPortRanges.add(range1);
				range1.setAddr1(from.getAddr1());
				range1.setAddr2(what.getAddr1()-1);

				AddressRange range2 = clone(range);
				ipAndPortRanges.add(range2);
				range2.setAddr1(what.getAddr2()+1);
				range2.setAddr2(from.getAddr2());
			} else if(range.getAddr2() == from.getAddr2()) {
				range.setAddr1(from.getAddr1());
				range.setAddr2(what.getAddr1()-1);
				ipAndPortRanges.add(range);
			}
		}
		
		SourceManager sm = new SourceManager(con, mid);
		// The source ids of from are joined with commas, e.g. {1, 3} becomes "1,3", in HashSet
		// iteration order.
		HashSet sources = sm.getAdressRangeSources(from.getID());
		
		StringBuffer sourcesStr = new StringBuffer();
		Iterator it1 = sources.iterator();
		while(it1.hasNext()) {
			Integer source = (Integer)it1.next();
			if(sourcesStr.length() != 0) {
				sourcesStr.append(",");
			}
			sourcesStr.append(source.toString());
		}
		
		
		Iterator it2 = ipAndPortRanges.iterator();
		while(it2.hasNext()) {
			AddressRange ar = (AddressRange)it2.next();
			// clone set only addresses and ports, so contract, comment and dates are filled here
			// before inserting.
			ar.setComment(from.getComment());
			ar.setContractID(from.getContractID());
			
			ar.setDate1(what.getDate1());
			ar.setDate2(from.getDate2());
			
			// The insert stores the new ID in ar, which the source update on the next line needs.
			this.updateAddressRangeInfo("new", ar);
			
			sm.updateAddressRangeSources(ar.getID(), sourcesStr.toString());
		}

		// Copied so what's date1 is not shifted; from then ends one day before the switch date,
		// e.g. a switch on day 10 closes from on day 9.
		closeDate = (Calendar)closeDate.clone();
		closeDate.add(Calendar.DAY_OF_YEAR, -1);
		
		from.setDate2(closeDate);
		// If from began on or after the switch date, its closing date falls before its start and
		// the whole row is deleted; a null date1 makes before return false, so the row is updated.
		if(from.getDate2().before(from.getDate1())) {
			this.deleteContractAddressRange(from.getID());
		} else {
			this.updateAddressRangeInfo(String.valueOf(from.getID()), from);
		}
		
		result = true;
		
		return result;
	}
	
	/**
	 * Copies only addresses and ports; ID, contract, dates and comment stay at their defaults,
	 * zero or null.
	 */
	public AddressRange clone(AddressRange ar) {
		AddressRange result = new AddressRange();
		
		result.setAddr1(ar.getAddr1());
		result.setAddr2(ar.getAddr2());
		result.setPort1(ar.getPort1());
		result.setPort2(ar.getPort2());
		
		return result;
	}
}
