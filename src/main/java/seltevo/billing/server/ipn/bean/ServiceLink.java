package seltevo.billing.server.ipn.bean;

import java.util.Calendar;

/**
 * Service link of table ipn_service_<mid>: traffic of a source, direction, address range and port
 * range belongs to service serviceID from date1 to date2. Links are tried in pos order.
 */
public class ServiceLink {
	private int ID;
	private int pos;
	private Calendar date1;
	private Calendar date2;
	private long addr1;
	private long addr2;
	private int port1;
	private int port2;
	private int serviceID;
	private int sourceID;
	private int direct;
	private String comment;

	public int getID() {
		return ID;
	}

	public void setID(int ID) {
		this.ID = ID;
	}

	public int getPos() {
		return pos;
	}

	public void setPos(int pos) {
		this.pos = pos;
	}

	public Calendar getDate1() {
		return date1;
	}

	public void setDate1(Calendar date1) {
		this.date1 = date1;
	}

	public Calendar getDate2() {
		return date2;
	}

	public void setDate2(Calendar date2) {
		this.date2 = date2;
	}

	public long getAddr1() {
		return addr1;
	}

	public void setAddr1(long addr1) {
		this.addr1 = addr1;
	}

	public long getAddr2() {
		return addr2;
	}

	public void setAddr2(long addr2) {
		this.addr2 = addr2;
	}

	public int getPort1() {
		return port1;
	}

	public void setPort1(int port1) {
		this.port1 = port1;
	}

	public int getPort2() {
		return port2;
	}

	public void setPort2(int port2) {
		this.port2 = port2;
	}

	public int getServiceID() {
		return serviceID;
	}

	public void setServiceID(int serviceID) {
		this.serviceID = serviceID;
	}

	public int getSourceID() {
		return sourceID;
	}

	public void setSourceID(int sourceID) {
		this.sourceID = sourceID;
	}

	public int getDirect() {
		return direct;
	}

	public void setDirect(int direct) {
		this.direct = direct;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	/**
	 * True when the link applies to this traffic record. A field left at 0 matches anything: source,
	 * direction (0 is "any"), the address range 0 - 0 and the port range 0 - 0. Otherwise source and
	 * direction must be equal, and addr and port lie within their bounds, both ends included.
	 */
	public boolean isCoinside(int source, int direct, long addr, int port) {
		return (sourceID == 0 || sourceID == source)
			&& (this.direct == 0 || this.direct == direct)
			&& ((addr1 == 0 && addr2 == 0) || (addr1 <= addr && addr <= addr2))
			&& ((port1 == 0 && port2 == 0) || (port1 <= port && port <= port2));
	}
}
