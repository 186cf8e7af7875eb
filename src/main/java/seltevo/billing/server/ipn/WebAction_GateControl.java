package seltevo.billing.server.ipn;

import seltevo.billing.common.CommonUtils;
import seltevo.billing.server.WebActionBase;
import seltevo.billing.server.ipn.bean.ContractStatusManager;

public class WebAction_GateControl extends WebActionBase {

	public void doAction() {
		int cid = ((Integer)request.getAttribute("clid")).intValue();
		// A missing or non-numeric status becomes -1 and changes nothing.
		int status_new = CommonUtils.parseIntString(getParameter("status", "-1"), -1);
		// The status log names the subscriber as user -1.
		if (cid!=-1 && mid!=-1){
			if (status_new == -1) return;
			ContractStatusManager csm = new ContractStatusManager(con, mid);
			csm.changeStatus(cid, status_new, -1, true);
		}
		else{
			setErrorStatus("Обратитесь к администратору. [ cid="+cid+"; mid="+mid+" ]");
			return;
		}

	}
}
