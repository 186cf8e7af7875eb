/*
 * Holds one rule row and has no logic: each getter returns what its setter stored. The contract
 * and gate ids are plain ints, so nothing here checks that the contract or the gate exists.
 */
package seltevo.billing.server.ipn.bean;

/**
 * Rule of table ipn_user_gate_<mid>: the rule text of contract contractID on gate gateID.
 */
public class UserGateRule {
	private int ID;
	private int contractID;
	private int gateID;
	private String ruleText;

	public int getID() {
		return ID;
	}

	public void setID(int ID) {
		this.ID = ID;
	}

	public int getContractID() {
		return contractID;
	}

	public void setContractID(int contractID) {
		this.contractID = contractID;
	}

	public int getGateID() {
		return gateID;
	}

	public void setGateID(int gateID) {
		this.gateID = gateID;
	}

	public String getRuleText() {
		return ruleText;
	}

	public void setRuleText(String ruleText) {
		this.ruleText = ruleText;
	}
}
