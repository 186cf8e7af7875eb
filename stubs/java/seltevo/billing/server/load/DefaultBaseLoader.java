/* Stand-in of the billing host: base class of a module's traffic file loader; load() is the host's part. */
package seltevo.billing.server.load;

import java.io.BufferedReader;
import java.io.IOException;
import java.sql.Connection;

public abstract class DefaultBaseLoader
{
	protected Connection con;

	protected abstract void createTable(String table);

	protected abstract void init(String table, FileInfo fileInfo, Loader loader);

	protected abstract void insertLineToBase(String line);

	/** Loads every line of one file of one source and hour into table. */
	public void load(Connection con, String table, FileInfo fileInfo, Loader loader, BufferedReader in)
		throws IOException
	{
		this.con = con;
		createTable(table);
		init(table, fileInfo, loader);
		for (String line = in.readLine(); line != null; line = in.readLine())
			insertLineToBase(line);
	}
}
