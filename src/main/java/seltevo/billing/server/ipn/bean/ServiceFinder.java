/*
 * Loads the service links valid on the given date once, at construction, and caches their count.
 * getServiceID scans them in list order and returns the service of the first link whose isCoinside
 * accepts the arguments, or -1 if none does.
 */
package seltevo.billing.server.ipn.bean;

import java.sql.Connection;
import java.util.Calendar;
import java.util.Vector;

public class ServiceFinder{
	private Vector serviceLinkList;
	private int size=0;
	
	public ServiceFinder(Connection con, int mid, Calendar date){
		serviceLinkList=new ServiceLinkManager(con,mid).getServiceLinkList(date);
		size=serviceLinkList.size();
	}
	
	public int getServiceID(int source, int direct, long addr, int port){
		int result=-1;
		ServiceLink sl=null;
		for(int i=0; i<size; i++){
			sl=(ServiceLink)serviceLinkList.get(i);
			if(sl.isCoinside(source, direct, addr, port)){
				result=sl.getServiceID();
				break;
			}
		}
		return result;
	}
}
