/*
 * Maps rows of ipn_rule_pattern_<mid> to PatternRule objects (id, title, pattern, comment) through
 * one shared Connection and the mid passed to the constructor. Each method prints and swallows SQL
 * errors, so readers return an empty Vector or null on failure.
 */
package seltevo.billing.server.ipn.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public class PatternRuleManager{
	private Connection con;
	private int mid;
	
	public PatternRuleManager(Connection con, int mid){
		this.con=con;
		this.mid=mid;
	}
	
	/**
	 * The literal "new" inserts a row; any other value is bound as the id to update. Only title
	 * and pattern are written; comment is read but never stored here.
	 */
	public void updatePatternRule(String id, PatternRule pr){
		String query=null;
		PreparedStatement ps=null;
		try{
			if("new".equals(id)){
				query="INSERT INTO ipn_rule_pattern_"+mid+" "+
						"( title, pattern ) "+
						"VALUES ( ?, ? )";
				ps=con.prepareStatement(query);
				ps.setString(1, pr.getTitle());
				ps.setString(2, pr.getPattern());
				ps.executeUpdate();
			}else{
				query="UPDATE ipn_rule_pattern_"+mid+" "+
						"SET title=?, "+
						"pattern=? "+
						"WHERE id=?";
				ps=con.prepareStatement(query);
				ps.setString(1, pr.getTitle());
				ps.setString(2, pr.getPattern());
				ps.setString(3, id);
				ps.executeUpdate();
			}
			ps.close();
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * Rules come back ordered by title; an error yields the rows read so far.
	 */
	public Vector patternRuleList(){
		Vector result=new Vector();
		String query=null;
		PreparedStatement ps=null;
		try{
			query="SELECT * FROM ipn_rule_pattern_"+mid+" ORDER BY title";
			ps=con.prepareStatement(query);
			ResultSet rs=ps.executeQuery();
			while(rs.next()){
				PatternRule pr=new PatternRule();
				loadFromResultSet(rs, pr);
				result.add(pr);
			}
			ps.close();
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return result;
	}
	
	private void loadFromResultSet(ResultSet rs, PatternRule pr) throws SQLException{
		pr.setID(rs.getInt("id"));
		pr.setTitle(rs.getString("title"));
		pr.setPattern(rs.getString("pattern"));
		pr.setComment(rs.getString("comment"));
	}
	
	/**
	 * Returns null when no row matches or the query fails.
	 */
	public PatternRule getPatternRuleByID(int id){
		PatternRule result=null;
		String query=null;
		PreparedStatement ps=null;
		try{
			query="SELECT * FROM ipn_rule_pattern_"+mid+" "+
					"WHERE id=?";
			ps=con.prepareStatement(query);
			ps.setInt(1, id);
			ResultSet rs=ps.executeQuery();
			if(rs.next()){
				result=new PatternRule();
				loadFromResultSet(rs, result);
			}
			ps.close();
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return result;
	}

	public void deletePatternRule(int id){
		String query=null;
		PreparedStatement ps=null;
		try{
			query="DELETE FROM ipn_rule_pattern_"+mid+" "+
					"WHERE id=?";
			ps=con.prepareStatement(query);
			ps.setInt(1, id);
			ps.executeUpdate();
			ps.close();
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
}
