package seltevo.billing.server.ipn.bean;

import seltevo.billing.server.util.Utils;

import java.util.Calendar;

/**
 * Address range of a contract: addresses addr1..addr2 as unsigned 32-bit values held in a long,
 * ports port1..port2 and dates date1..date2, all bounds inclusive.
 */
public class AddressRange {
	private int ID;
	private int contractID;
	private Calendar date1;
	private Calendar date2;
	private int port1;
	private int port2;
	private long addr1;
	private long addr2;
	
	private String comment;

	/**
	 * @return Returns the date1.
	 */
	public Calendar getDate1() {
		return date1;
	}
	/**
	 * @param date1 The date1 to set.
	 */
	public void setDate1(Calendar date1) {
		this.date1 = date1;
	}
	/**
	 * @return Returns the date2.
	 */
	public Calendar getDate2() {
		return date2;
	}
	/**
	 * @param date2 The date2 to set.
	 */
	public void setDate2(Calendar date2) {
		this.date2 = date2;
	}
	/**
	 * @return Returns the port1.
	 */
	public int getPort1() {
		return port1;
	}
	/**
	 * @param port1 The port1 to set.
	 */
	public void setPort1(int port1) {
		this.port1 = port1;
	}
	/**
	 * @return Returns the port2.
	 */
	public int getPort2() {
		return port2;
	}
	/**
	 * @param port2 The port2 to set.
	 */
	public void setPort2(int port2) {
		this.port2 = port2;
	}
	/**
	 * @return Returns the contractID.
	 */
	public int getContractID() {
		return contractID;
	}
	/**
	 * @param contractID The contractID to set.
	 */
	public void setContractID(int contractID) {
		this.contractID = contractID;
	}
	
	public int getID() {
		return ID;
	}
	
	public void setID(int ID) {
		this.ID = ID;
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
	
	public String getComment() {
		return comment;
	}
	
	public void setComment(String comment) {
		this.comment = comment;
	}
	
	/**
	 * Returns null when the range is valid, otherwise the message of the first failed check:
	 * addresses, then ports, then dates. date1 is required and a null date2 leaves the end open.
	 * Equal bounds pass, e.g. a single address with addr1 == addr2.
	 */
	public String checkAddressRange(){
		String result = null;
		if(addr1 < 0L || addr1 > 4294967295L || addr2 < 0L || addr2 > 4294967295L || addr1 > addr2) {
			result = "Некорректно указан диапазон адресов"; 
		} else if(port1 < 0 || port1 > 65535 || port2 < 0 || port2 > 65535 || port1 > port2) {
			result = "Неверный диапазон портов"; 
		} else if(date1 == null || (date2 != null && date1.after(date2))) {
			result = "Неверные даты"; 
		}
		return result;
	}
	
    /**
     * The second address is printed only when the range spans more than one address. The port pair
     * is always printed.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        
        sb.append(Utils.convertLongIpToString(addr1));
        if(addr2 != addr1) {
        	sb.append(" - ");
            sb.append(Utils.convertLongIpToString(addr2));
        }
        
        sb.append(" [ ");
    	sb.append(port1);
    	sb.append(" - ");
        sb.append(port2);
        sb.append("]");
        
        return sb.toString();
    }
	
}
