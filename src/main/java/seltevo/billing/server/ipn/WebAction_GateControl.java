package seltevo.billing.server.ipn;

import seltevo.billing.common.CommonUtils;
import seltevo.billing.server.WebActionBase;
import seltevo.billing.server.ipn.bean.ContractStatusManager;

public class WebAction_GateControl extends WebActionBase {

	public void doAction() {
		int cid = ((Integer)request.getAttribute("clid")).intValue();
		// A missing or non-numeric status becomes -1 and is still passed to changeStatus.
		int status_new = CommonUtils.parseIntString(getParameter("status", "-1"), -1);
		// The contract id is also passed as the third argument of changeStatus.
		if (cid!=-1 && mid!=-1){
			ContractStatusManager csm = new ContractStatusManager(con, mid);
			csm.changeStatus(cid, status_new, cid, true);
		}
		else{
			setErrorStatus("Обратитесь к администратору. [ cid="+cid+"; mid="+mid+" ]");
			return;
		}

	}
}
