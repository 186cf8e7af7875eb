package seltevo.billing.server.ipn.bean;

import java.sql.Connection;
import java.util.Calendar;
import java.util.Vector;

public class AddressRangeFinder {
	private Vector addressRangeList;

	/**
	 * Loads the ranges active on date and bound to source, sorted by addr1, port1 as
	 * getTruncedAddressRanges expects.
	 */
	public AddressRangeFinder(int source, Connection con, int mid, Calendar date) {
		AddressRangeManager arm = new AddressRangeManager(con, mid);
		addressRangeList = arm.getAddressRangeList(date, source);
	}
	public AddressRangeFinder(Vector addressList) {
		addressRangeList = addressList;
	}
	
	/**
	 * Returns the first range in the narrowed slice that holds both addr and port, or null. An
	 * empty slice (end -1) skips the loop.
	 */
	public AddressRange findAddressRange(long addr, int port) {
		AddressRange result = null;
		
		Range range = getTruncedAddressRanges(addr);
		
		for(int i=range.start; i<=range.end; i++) {
			AddressRange ar = (AddressRange)addressRangeList.get(i);
			
			if(ar.getAddr1() <= addr  
					&& ar.getAddr2() >= addr
					&& ar.getPort1() <= port
					&& ar.getPort2() >= port ) {
				
				result = ar;
				break;
			}
		}

		return result;
	}
	
	/**
	 * Предполагается, что адреса в addressRangeList отсортированы по addr1 и port1.
	 */
	private Range getTruncedAddressRanges(long addr) {
		Range result = new Range();
		
		// start - первый элемент, end - последний.
		result.start = 0;
		result.end = addressRangeList.size()-1;
		int pos = result.start;
		
		AddressRange range = null;
		AddressRange rangeStart = null;
		AddressRange rangeEnd = null;
		
		if(addressRangeList.size() == 0) {
			result.end = -1;
			
		} else {
			rangeStart = (AddressRange)addressRangeList.get(result.start);
			rangeEnd = (AddressRange)addressRangeList.get(result.end);
			
			// An addr outside first addr1..last addr2 gives an empty slice.
			if(rangeStart.getAddr1() <= addr && rangeEnd.getAddr2() >= addr) {
				boolean intervUmensh = false; // если интервал уменьшился.
				
				// Lists of up to two elements are scanned in full.
				if(result.end > 1) {
					do {
			
						pos = (result.end + result.start)/2;
						rangeStart = (AddressRange)addressRangeList.get(result.start);
						rangeEnd = (AddressRange)addressRangeList.get(result.end);
						range = (AddressRange)addressRangeList.get(pos);
						
						// The loop stops on a pass where neither bound moved.
						intervUmensh = false;
						
						// Сдвигаем нижнюю границу к середине.
						if(range.getAddr1() <= addr && rangeStart.getAddr1() < range.getAddr1()) {
							result.start = pos;
							intervUmensh = true;
						}
			
						// Сдвигаем верхнюю границу к середине.
						if(range.getAddr2() >= addr && rangeEnd.getAddr2() > range.getAddr2()) {
							result.end = pos;
							intervUmensh = true;
						}
					
					} while(intervUmensh);
				}
				
			} else {
				result.end = -1;
			}
		}
		
		return result;
	}

	class Range {
		public int start = -1;
		public int end = -1;
	}
}
