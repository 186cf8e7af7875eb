package seltevo.billing.server.ipn.bean;

/**
 * Rule pattern of table ipn_rule_pattern_<mid>; {A} in the pattern stands for an address.
 */
public class PatternRule {
	private int ID;
	private String title;
	private String pattern;
	private String comment;

	public int getID() {
		return ID;
	}

	public void setID(int ID) {
		this.ID = ID;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPattern() {
		return pattern;
	}

	public void setPattern(String pattern) {
		this.pattern = pattern;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}
}
