package seltevo.billing.server.ipn;

import seltevo.billing.server.load.DefaultBaseLoader;
import seltevo.billing.server.load.FileInfo;
import seltevo.billing.server.load.Loader;

import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.StringTokenizer;

/**
 * Загрузка статистики IP-траффика
 *
 * Содержит "обработчик файлов" для файлов с информацией о расходе интернет-трафика:
 * разбор строк файла и их загрузка во временную таблицу.
 */
public class BaseLoader extends DefaultBaseLoader {
	/**
	 * Prepared once per file in init. The hour and source bound there stay set for every row
	 * inserted.
	 */
	protected PreparedStatement psInsertLogData=null;


		   /**
		    * Переопределяемый метод для создания таблицы для хранения временной информации.
		    * <table_name> - имя таблицы
		    */
	protected void createTable(String table_name)
	{
		// One row per traffic record: hour, source, amount, and source and destination address and
		// port. The index on (hh, source_id) groups rows by hour and source. Failures are only
		// printed, so loading goes on.
		String query = null;
		try {
				// на базе mysql по умолчанию используем MyISAM
			query = new StringBuffer()
				.append("CREATE TABLE if not exists ")
				.append(table_name)
				.append( " ( ")
				.append("hh tinyint(3) unsigned not null default '0', ")
				.append("source_id smallint(5) unsigned not null default '0', ")
				.append("amount int(10) unsigned not null default '0', ")
				.append("from_ip int(10) unsigned not null default '0', ")
				.append("from_port smallint(5) unsigned not null default '0', ")
				.append("to_ip int(10) unsigned not null default '0', ")
				.append("to_port smallint(5) unsigned not null default '0', ")
				.append("key dt ( hh, source_id ) ) engine=MyISAM"
				).toString();
			Statement st = con.createStatement();
			st.executeUpdate(query);
			st.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Переопределяемый метод для подготовки операций со вставкой данных во временную таблицу
	 * <tableName> - имя таблицы
	 * <fileInfo> - сведения об обрабатываемом файле
	 * <loader> - загрузчик 
	 */
	protected void init(String tableName, FileInfo fileInfo, Loader loader)
	{
		String query = null;

		try {
            query = new StringBuffer()
				    .append("INSERT INTO ")
	  	  		    .append(tableName)
		  	  		.append(" ( hh, source_id, amount, from_ip, from_port, to_ip, to_port ) ")
	  		  		.append("VALUES ( ?, ?, ?, ?, ?, ?, ? )").toString();

	        // Parameters 1 and 2 are set once here. JDBC keeps parameter values until they are
	        // changed or cleared, so each executeUpdate below reuses them.
	        psInsertLogData = con.prepareStatement(query);

	        psInsertLogData.setString(1, fileInfo.getSQLHourString());
	        psInsertLogData.setInt(2, loader.getSourceId());

		}catch(Exception ex) {
				ex.printStackTrace();
		}
	}

	/**
	 * Переопределяемый метод для вставки данных во временную таблицу.
	 * <line> - очередная запись файла
	 */
	protected void insertLineToBase(String line)
	{
		// Null and empty lines are skipped.
		if( line==null || line.length()==0)
			return;

		// Fields are split on tabs and spaces, and runs of them count as one separator. Only lines
		// with exactly five fields are loaded; other lines are dropped silently.
		StringTokenizer record = new StringTokenizer(line,"\t ");

		if(record.countTokens() != 5) {
			return;	//возвращаем управление, иначе exception
		}

		try {
			// File field order is from_ip, from_port, to_ip, to_port, amount. Amount comes last in
			// the file but is the third column. Values go in as strings and are converted by the
			// database.
			psInsertLogData.setString(4,record.nextToken());	//from_ip

			psInsertLogData.setString(5,record.nextToken());	//from_port

			psInsertLogData.setString(6,record.nextToken());	//to_ip
			psInsertLogData.setString(7,record.nextToken());	//to_port
			psInsertLogData.setString(3,record.nextToken());		//amount
			psInsertLogData.executeUpdate();
		} catch (Exception ex) {
			// A failing line is printed and skipped, and the following lines still load.
			ex.printStackTrace();
		}
	}
}
