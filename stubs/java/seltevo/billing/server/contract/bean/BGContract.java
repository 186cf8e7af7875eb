/* Stand-in of the billing host: a contract. */
package seltevo.billing.server.contract.bean;

import seltevo.billing.server.tariff.TariffTreeSet;

public class BGContract
{
	private int id;
	private String title = "";
	private String comment = "";
	private float limit;
	private TariffTreeSet tts;

	public int getID()
	{
		return id;
	}

	public void setID(int id)
	{
		this.id = id;
	}

	public String getTitle()
	{
		return title;
	}

	public String getComment()
	{
		return comment;
	}

	public float getLimit()
	{
		return limit;
	}

	public TariffTreeSet getTts()
	{
		return tts;
	}

	void set(String title, String comment, float limit)
	{
		this.title = title;
		this.comment = comment;
		this.limit = limit;
	}

	void setTts(TariffTreeSet tts)
	{
		this.tts = tts;
	}
}
