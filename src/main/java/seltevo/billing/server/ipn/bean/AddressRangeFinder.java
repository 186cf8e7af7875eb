package seltevo.billing.server.ipn.bean;

import java.sql.Connection;
import java.util.Calendar;
import java.util.Vector;

public class AddressRangeFinder {
	private Vector addressRangeList;
	/**
	 * maxAddr2[i] is the highest addr2 of the ranges 0..i, so no range before i+1 holds an address
	 * above it. Filled on the first lookup.
	 */
	private long[] maxAddr2;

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
		
		if(maxAddr2 == null) {
			maxAddr2 = new long[addressRangeList.size()];
			for(int i=0; i<maxAddr2.length; i++) {
				long addr2 = ((AddressRange)addressRangeList.get(i)).getAddr2();
				maxAddr2[i] = (i > 0 && maxAddr2[i-1] > addr2) ? maxAddr2[i-1] : addr2;
			}
		}
		
		if(addressRangeList.size() == 0) {
			result.end = -1;
			
		} else {
			rangeStart = (AddressRange)addressRangeList.get(result.start);
			
			// An addr below the first addr1, or above every addr2, gives an empty slice.
			if(rangeStart.getAddr1() <= addr && maxAddr2[result.end] >= addr) {
				boolean intervUmensh = false; // если интервал уменьшился.
				
				// Lists of up to two elements are scanned in full.
				if(result.end > 1) {
					do {
			
						pos = (result.end + result.start)/2;
						range = (AddressRange)addressRangeList.get(pos);
						
						// The loop stops on a pass where neither bound moved.
						intervUmensh = false;
						
						// Сдвигаем нижнюю границу к середине, when every range before pos ends below
						// addr.
						if(pos > result.start && maxAddr2[pos-1] < addr) {
							result.start = pos;
							intervUmensh = true;
						}
			
						// Сдвигаем верхнюю границу к середине, when the range at pos, and so every range
						// after it, starts above addr.
						if(pos < result.end && range.getAddr1() > addr) {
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
