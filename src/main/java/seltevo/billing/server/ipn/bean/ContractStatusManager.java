package seltevo.billing.server.ipn.bean;

import java.io.PrintWriter;
import java.net.Socket;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Vector;

/**
 * Keeps one status row per contract, logs each change and sends rules to the gates.
 */
public class ContractStatusManager{
	private Connection con;
	private int mid;
	
	/**
	 * Array indices match STATUS_OPEN, STATUS_CLOSED and STATUS_LOCK.
	 */
	public static final String[] action={"открыт","закрыт","заблокирован"};
	public static final int STATUS_OPEN=0;
	public static final int STATUS_CLOSED=1;
	public static final int STATUS_LOCK=2;
	
	public ContractStatusManager(Connection con, int mid){
		this.con=con;
		this.mid=mid;
	}
	
	/**
	 * Вытаскивает статус договора
	 * 
	 * @param cid 		Идентификатор договора
	 * @return			Статус договора
	 */
	
	public int getContractStatus(int cid){
		// A contract with no status row, or a failed query, reads as STATUS_OPEN.
		int result=STATUS_OPEN;
		String query=null;
		PreparedStatement ps=null;
		try{
			query="SELECT status FROM ipn_contract_status_"+mid+" WHERE cid=?";
			ps=con.prepareStatement(query);
			ps.setInt(1,cid);
			ResultSet rs=ps.executeQuery();
			if(rs.next()){
				result=rs.getInt(1);
			}
			ps.close();
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Меняет статус договора
	 * 
	 * @param cid 			Идентификатор договора
	 * @param status_new 	Новый статус
	 * @param userID 		Идентификатор пользователя
	 * @param updateManad 	Отправлять или нет правила на шлюзы
	 */
	
	public void changeStatus(int cid, int status_new, int userID, boolean updateManad){
		String query=null;
		PreparedStatement ps=null;
		try{
//			Удалить прошлый статус
			query="DELETE FROM ipn_contract_status_"+mid+" WHERE cid=?";
			ps=con.prepareStatement(query);
			ps.setInt(1,cid);
			ps.executeUpdate();
			ps.close();
			
			GateManager gm=new GateManager(con,mid);
			UserGateRuleManager ugrm=new UserGateRuleManager(con,mid);
			Vector userRules=ugrm.getUserGateRules(cid);
			
			query="INSERT INTO ipn_contract_status_log_"+mid+"( dt, cid, action, uid, comment ) "+
					"VALUES ( now(), ?, ?, ?, ? )";
			ps=con.prepareStatement(query);
			ps.setInt(1, cid);
			ps.setInt(2, status_new);
			ps.setInt(3, userID);
			
			// One log row is written per rule, or a single error row when there are no rules. With
			// updateManad false, nothing is logged.
			if(updateManad){
				String host="Не указан";
				int port=0;
				int size=userRules.size();
				for(int i=0; i<size; i++){
					UserGateRule ugr=(UserGateRule)userRules.get(i);
					Gate gate=gm.getGateByID(ugr.getGateID());
					if(gate==null){
						 ps.setString(4,"Не найден шлюз для правила "+ugr.getID());
						 ps.executeUpdate();
					}else{
						host=gate.getHost();
						port=gate.getPort();
						try{
							// отправляем команду с правилами на шлюз
							
							Socket socket=new Socket(host, port);
							PrintWriter out=new PrintWriter(socket.getOutputStream(), true);
							
							
							String rules=ugr.getRuleText();
							
							// CR becomes a space and LF becomes |, so the whole rule set fits on
							// one tab-separated line. Any status above 0 sends remove instead.
							if(status_new==STATUS_OPEN){
								rules=rules.replace('\r',' ');
								rules=rules.replace('\n','|');
								out.print("add\t"+cid+"\t"+rules+"\n");
							}
							
							if(status_new>STATUS_OPEN){
								out.print("remove\t"+cid+"\n");
							}

							out.close();
							socket.close();
							ps.setString(4,"Шлюз: "+host);
							ps.executeUpdate();
						}catch(Exception e){
							String msg="Ошибка! Шлюз не доступен: "+host+" [ "+e.toString()+" ]";
							ps.setString(4,msg);
							ps.executeUpdate();
						}
					}
				}
				if (size==0) {
					String msg="Ошибка! Нет правил для шлюзов!";
					ps.setString(4,msg);
					ps.executeUpdate();
				}
			}
			ps.close();
		}catch(Exception ex){
			ex.printStackTrace();
		}
		// A failure in the log or at the gates above still lets the new status replace the
		// deleted one.
		try{
			// Назначить новый статус договора
			query="INSERT INTO ipn_contract_status_"+mid+" ( cid, status ) VALUES ( ?, ? )";
			ps=con.prepareStatement(query);
			ps.setInt(1,cid);
			ps.setInt(2,status_new);
			ps.executeUpdate();
			ps.close();
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
}
