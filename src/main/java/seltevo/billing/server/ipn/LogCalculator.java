/*
 * Prices one month of per-contract traffic records for a module and books the sums to contract
 * accounts. initTask picks the month before the operating time, needs a positive mid and an
 * existing month table, and reads the mode. executeTask then builds and resets a tariff tree set
 * per contract, in difficult mode feeds every record to the trees as "init", and only then prices
 * each record with a "calculate" request. Each priced cost is written back to its row and summed
 * per contract and service; the sums become the month's account values, after which each touched
 * contract's balance is recomputed.
 */
package seltevo.billing.server.ipn;

import seltevo.billing.server.contract.bean.BGContract;
import seltevo.billing.server.contract.bean.ContractManager;
import seltevo.billing.server.contract.bean.ContractUtils;
import seltevo.billing.server.ipn.bean.AddressRange;
import seltevo.billing.server.ipn.bean.AddressRangeManager;
import seltevo.billing.server.tariff.TariffModuleTree;
import seltevo.billing.server.tariff.TariffRequest;
import seltevo.billing.server.tariff.TariffTreeSet;
import seltevo.billing.server.task.TaskBase;
import seltevo.billing.server.util.DefaultServerSetup;
import seltevo.billing.server.util.TimeUtils;
import seltevo.billing.server.util.Utils;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class LogCalculator extends TaskBase
{
	/**
	 * Because the check is errCnt < 30, only the first 29 failures get a message of their own;
	 * later ones only raise the count in the closing total.
	 */
	private static final int MAX_SHOW_ERRORS = 30;

/**
 * Any mode other than 2 skips the init pass in initContractTrees; the value comes from the "mode"
 * task parameter and stays 2 when that is absent.
 */
private static final int MODE_SIMPLE = 1;
private static final int MODE_DIFFICULT = 2;

// in difficult mode the trees are fed with all records ("init") before calculation
private int mode = MODE_DIFFICULT;
private int _mid = -1;
private String _ipnContractDataTableName = null;

private Calendar startMonth;
private Calendar stopMonth;

/**
 * Maps a contract id (Integer) to its TariffTreeSet; it holds only contracts with an address range
 * in the month, so records of other contracts are skipped without an error.
 */
private HashMap contractTreeSets = new HashMap();

private ContractUtils cu;
private ContractManager cm;

public LogCalculator()
{
	super();
}

protected boolean initTask()
{
	DefaultServerSetup setup = new DefaultServerSetup(params, "\r\n");

	// Stepping back one hour before moving to day 1 makes a run at 00:30 on the 1st of April land
	// on 31 March 23:30, then on 1 March. Only the day and the hour are reset, so minutes and
	// seconds keep their operating-time values.
	startMonth = (Calendar)getOperatingTime().clone();
	startMonth.add(Calendar.HOUR_OF_DAY, -1);
	startMonth.set(Calendar.DAY_OF_MONTH,1);
	startMonth.set(Calendar.HOUR_OF_DAY,0);
	stopMonth = (Calendar)startMonth.clone();
	// The end bound is one month and one day past the start, e.g. 1 March gives 2 April; it is
	// used only to select the address ranges.
	stopMonth.add(Calendar.MONTH,1);
	stopMonth.add(Calendar.DAY_OF_YEAR,1);

	// Without a positive mid, initTask returns false and nothing is priced.
	_mid = setup.getIntValue("mid",-1);
	if(_mid>0)
	{
		cu = new ContractUtils(con);
		cm = new ContractManager(con);

		// The month table name is built from startMonth and the module id; if that table is
		// absent, the task stops here.
		_ipnContractDataTableName = Utils.getModuleMonthTableName("ipn_contract_data", startMonth, _mid);
		addDebugString("Processing table: "+ _ipnContractDataTableName);
		if(Utils.tableExists(con, _ipnContractDataTableName))
		{
			mode = setup.getIntValue("mode", mode);
			return true;
		}else
		{
			addErrorString("No data table");
			return false;
		}
	}else
	{
		addErrorString("Param mid NOT Found in task config");
		return false;
	}
}

public void executeTask()
{
	try
	{
		// The trees must be built, reset and, in difficult mode, initialized before pricing. An
		// exception from the init pass lands in the catch below, so process does not run.
		initContractTrees();
		process();
	}catch(Exception ex)
	{
		ex.printStackTrace();
		addErrorString(ex.getMessage());
	}
}

private void process()
{
	addInfoString("Processing..");
	String query = null;
	PreparedStatement psSetCost = null;

	try
	{
		ServiceCostCache cache = new ServiceCostCache();

		// One prepared update is reused for every priced row.
		query = "UPDATE "+_ipnContractDataTableName + " SET cost=? WHERE id=?";
		psSetCost = con.prepareStatement(query);

		// Ordering by cid lets the loop look up the tree set only when the contract changes; the
		// init pass reads the rows in the same order.
		query = "SELECT id, dt, hh, cid, sid, amount FROM "+_ipnContractDataTableName + " ORDER BY cid";

		PreparedStatement ps = con.prepareStatement(query);
		ResultSet rs = ps.executeQuery();

		int errCnt = 0;
		int lastCid = -1;
		TariffTreeSet lastTts = null;

		while(rs.next())
		{
			int id=rs.getInt(1);
			// The record time is its date with the hour column set as hour of day, and it decides
			// which tree of the set prices the row.
			Calendar time = TimeUtils.converDateToCalendar(rs.getDate(2));
			time.set(Calendar.HOUR_OF_DAY, rs.getInt(3));
			int cid = rs.getInt(4);
			int sid = rs.getInt(5);
			long amount = rs.getLong(6);

			boolean newCid = cid != lastCid;
			if(newCid)
				lastCid = cid;
			Integer cidInt = new Integer(cid);
			// On a new cid the lookup result is also stored in lastTts, so later rows of the same
			// contract reuse it, including a null result.
			TariffTreeSet tts = newCid ? lastTts = (TariffTreeSet)contractTreeSets.get(cidInt) : lastTts;

			if(tts!=null)
			{
				TariffModuleTree tree = tts.getTree(time);
				if(tree!=null)
				{
					TariffRequest req = new TariffRequest();
					req.setRequestParam("cid", cidInt);
					req.setRequestParam("time", time);
					req.setRequestParam("sid", new Integer(sid));
					req.setRequestParam("amount", new Long(amount));
					req.setRequestParam("action", "calculate");

					tree.processRequest(req);

					if(req.wasAccepted())
					{
						Float costAmount = (Float)req.getResponseParam("costAmount");
						Float cost = (Float)req.getResponseParam("cost");
						Long divisor = (Long)req.getResponseParam("divisor");

						// -1 means no cost could be derived; such a row is neither updated nor
						// summed.
						float recordCost = -1;

						if(costAmount!=null)
						{
							recordCost = costAmount.floatValue();
						}
						else
						{
							// Used only when no costAmount came back, e.g. cost 2.5, amount 3000
							// and divisor 1000 give 7.5; a zero or missing divisor leaves
							// recordCost at -1.
							if(cost!=null && divisor!=null && divisor.longValue()>0)
								recordCost = (cost.floatValue()*amount)/divisor.longValue();
						}

						if(recordCost>=0)
						{
							CostSum am = new CostSum();
							am.cost = recordCost;
							am.cid = cid;
							am.sid = sid;
							cache.addAmount(am);

							psSetCost.setFloat(1, recordCost);
							psSetCost.setInt(2, id);
							psSetCost.executeUpdate();
						}
					}else
					{
						// A rejected request is only counted and logged; its row keeps its old
						// cost.
						errCnt++;
						if(errCnt < MAX_SHOW_ERRORS)
							addErrorString("Request "+req.toString()+" wasn't accepted!");
					}

					// Errors the tree reports are logged whether or not the request was accepted.
					if(req.getErors().length()>0)
					{
						addErrorString(req.getErors());
					}
				}else
				{
					errCnt++;
					if(errCnt < MAX_SHOW_ERRORS)
					{
						// The contract title is looked up only for failures that still get a
						// message.
						BGContract contract = cm.getContractByID(cid);
						addErrorString("Tree not found, contract "+contract.getTitle());
					}
				}
			}
		}

		ps.close();
		psSetCost.close();
		
		if(errCnt!=0)
			addErrorString("Processing errors => "+errCnt);

		// Each contract and service pair gets one account write with the month total. Balances are
		// then recomputed once per distinct contract, after all of its services' accounts are set.
		HashSet cids = new HashSet();

		Iterator it = cache.getAmounts();
		while(it.hasNext())
		{
			CostSum am = (CostSum)it.next();
			cu.setContractAccount(am.cid, startMonth, am.sid, am.cost);
			cids.add(new Integer(am.cid));
		}
		it = cids.iterator();
		while(it.hasNext())
		{
			Integer cid = (Integer)it.next();
			cu.setBalanceFromAccount(cid, startMonth);
		}
	}catch(Exception ex)
	{
		ex.printStackTrace();
		addErrorString(ex.getMessage());
	}
}

/**
 * Holds a contract and service pair with a running cost. getKey joins them as cid_sid, e.g. cid 12
 * and sid 3 give "12_3"; integers contain no underscore, so different pairs never share a key.
 */
class CostSum
{
	public int cid;
	public int sid;
	public float cost;

	public String getKey()
	{
		// 6 is only the starting capacity; the buffer grows for longer keys.
		final StringBuffer key = new StringBuffer(6);
		key.append(cid);
		key.append("_");
		key.append(sid);
		return key.toString();
	}
}

class ServiceCostCache
{
	/**
	 * Initial capacity 200 and load factor 100, so the map holds many entries per bucket before it
	 * resizes.
	 */
	private HashMap amounts = new HashMap(200, 100);

	public void addAmount(CostSum value)
	{
		String key = value.getKey();
		CostSum am = (CostSum)amounts.get(key);
		// The first CostSum stored for a key becomes the accumulator, so later additions change
		// that object's cost.
		if(am==null)
		{
			am = value;
			amounts.put(key, am);
		}else
		{
			am.cost+=value.cost;
		}
	}

	public Iterator getAmounts()
	{
		return amounts.values().iterator();
	}
}

private void initContractTrees()
{
	long startInit = System.currentTimeMillis();

	AddressRangeManager rm = new AddressRangeManager(con, _mid);
	// Only contracts with a range active between startMonth and stopMonth get a tree set; a
	// contract with several ranges is built once.
	Vector activeRangeList = rm.getAddressRangeList(startMonth,stopMonth);

	int size =activeRangeList.size();

	for(int i=0; i<size; i++)
	{
		AddressRange ar = (AddressRange)activeRangeList.get(i);
		Integer cid = new Integer(ar.getContractID());

		if(contractTreeSets.containsKey(cid) == false)
		{
			BGContract contract = new BGContract();
			contract.setID(cid);
			cm.setRealtimeTariffTreeSet(contract, startMonth, "ipn", _mid, true);
			contractTreeSets.put(cid, contract.getTts());
		}
	}

	int errCnt = 0;

	// RESET TREES
	Iterator it = contractTreeSets.entrySet().iterator();
	while(it.hasNext())
	{
		Map.Entry me = (Map.Entry) it.next();
		Integer cid = (Integer)me.getKey();
		TariffTreeSet tts = (TariffTreeSet)me.getValue();

		// One reset request per contract goes to every tree in its set and to the tree returned by
		// getTree(null), so each tree starts from its reset state before the init pass and
		// pricing.
		TariffRequest request = new TariffRequest();
		request.setRequestParam("action", "reset");
		request.setRequestParam("cid", cid);

		Vector trees = tts.getTrees();
		size = trees.size();
		for(int i=0; i<size; i++)
		{
			TariffModuleTree tree = (TariffModuleTree)trees.get(i);
			tree.processRequest(request);
		}
		TariffModuleTree contractTree = tts.getTree(null);
		if(contractTree!=null)
		{
			contractTree.processRequest(request);
		}
	}

	// The init pass mirrors process: the same rows, order and tree choice, but with action "init"
	// and nothing written back.
	if(mode == MODE_DIFFICULT)
	{
		addInfoString("Difficult mode INIT");
		int lastCid = -1;
		TariffTreeSet lastTts = null;

		try
		{
			String query = "SELECT dt, hh, cid, sid, amount FROM "+_ipnContractDataTableName + " ORDER BY cid";

			PreparedStatement ps = con.prepareStatement(query);
			ResultSet rs = ps.executeQuery();

			while(rs.next())
			{
				Calendar time = TimeUtils.converDateToCalendar(rs.getDate(1));
				time.set(Calendar.HOUR_OF_DAY, rs.getInt(2));
				int cid = rs.getInt(3);
				int sid = rs.getInt(4);
				long amount = rs.getLong(5);

				boolean newCid = cid != lastCid;
				if(newCid)
					lastCid = cid;
				// Caches the tree set per contract as process does.
				TariffTreeSet tts = newCid ? lastTts = (TariffTreeSet)contractTreeSets.get(new Integer(cid)) : lastTts;

				if(tts!=null)
				{
					TariffModuleTree tree = tts.getTree(time);
					if(tree!=null)
					{
						TariffRequest req = new TariffRequest();
						req.setRequestParam("action", "init");
						req.setRequestParam("cid", new Integer(cid));
						req.setRequestParam("time", time);
						req.setRequestParam("sid", new Integer(sid));
						req.setRequestParam("amount", new Long(amount));

						tree.processRequest(req);

						if(req.getErors().length()>0)
						{
							addErrorString("Request process ERROR: "+req.getErors());
						}
					}else
					{
						errCnt++;

						if(errCnt < MAX_SHOW_ERRORS)
						{
							BGContract contract = cm.getContractByID(cid);
							addErrorString("Tree not found for contract: "+contract.getTitle() );
						}
					}
				}
			}

			ps.close();
		}catch(Exception ex)
		{
			// process() must not price on trees that were fed only in part.
			throw new IllegalStateException(ex);
		}
	}

	// This count covers only the rows that had no tree during the init pass.
	if(errCnt!=0)
		addErrorString("Trees init errors => "+errCnt);

	long stopInit = System.currentTimeMillis();
	addInfoString("Init time => "+(stopInit-startInit)+" ms");
}


}
