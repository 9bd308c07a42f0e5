package com.alsabex.workflow.workflowServices;

import com.alsabex.workflow.bo.TwfInfoBusinessdata;
import com.alsabex.workflow.exception.WorkflowException;
import com.alsabex.workflow.vo.BusinessData;
import com.alsabex.workflow.workflowInterface.IProcessInstanceService;
import com.alsabex.workflow.workflowInterface.ITaskService;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.jbpm.JbpmContext;
import org.jbpm.taskmgmt.exe.PooledActor;
import org.jbpm.taskmgmt.exe.TaskInstance;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Transactions are read-only by default at class level. Methods that write declare readOnly =
 * false themselves.
 */
@Service
@Transactional(readOnly = true)
public class TaskService extends BaseService implements ITaskService {

	private IProcessInstanceService processInstanceService;

	@Transactional(readOnly = false)
	public void saveBusinessData(String processId, String businessType,
			String businessId, Map<String, String> data)
			throws WorkflowException {
		List<TwfInfoBusinessdata> list = null;
		StringBuffer hql = new StringBuffer();
		hql.append("from TwfInfoBusinessdata tb where 1=1 ");

		// A blank type turns into the wildcard "%" and the clause also admits null columns, so a
		// blank type matches every row. A non-blank type is still a LIKE pattern, so any "%" or
		// "_" inside it acts as a wildcard.
		if (businessType != null && !"".equals(businessType)) {
			hql.append("and tb.businessType like ? ");
		} else {
			businessType = "%";
			hql.append("and (tb.businessType like ? or tb.businessType is null) ");
		}

		// Same rule as the type: a blank id becomes "%" and also matches rows whose id is null.
		if (businessId != null && !"".equals(businessId)) {
			hql.append("and tb.businessId like ? ");
		} else {
			businessId = "%";
			hql.append("and (tb.businessId like ? or tb.businessId is null) ");
		}
		// With no processId the lookup spans every process. The bind array must keep the order
		// type, id, processId to match the placeholders appended above.
		if (processId == null) {
			list = getServiceDAO().find(hql.toString(),
					new Object[] { businessType, businessId });
		} else {
			// processId must be numeric text, or new Long throws NumberFormatException before the
			// query runs.
			hql.append("and tb.processId = ? ");
			list = getServiceDAO().find(
					hql.toString(),
					new Object[] { businessType, businessId,
							new Long(processId) });
		}
		TwfInfoBusinessdata bo = null;
		// Every matched row gets the values, but bo ends up holding only the last row. That last
		// row is the one passed to save below.
		if (list != null && list.size() != 0) {
			for (Iterator<TwfInfoBusinessdata> it = list.iterator(); it
					.hasNext();) {
				bo = it.next();
				// get all of the key of data
				Set<String> keySet = data.keySet();
				// Only keys "rest0" to "rest99" have an effect. Other keys are ignored, and a null
				// data map throws NullPointerException here.
				for (Iterator<String> i = keySet.iterator(); i.hasNext();) {
					// get current key
					String key = i.next();
					// get current value
					String value = data.get(key);
					// set value to properties
					bo = setProperties(bo, key, value);
				}
			}
		} else {
			// No row matched, so a new one is built. When the type or id was blank, it stores the
			// "%" set above rather than the caller's value.
			bo = new TwfInfoBusinessdata();
			bo.setBusinessId(businessId);
			bo.setBusinessType(businessType);
			// processId is required on this path: a null or non-numeric value throws
			// NumberFormatException here.
			bo.setProcessId(new Long(processId));
			Set<String> keySet = data.keySet();
			for (Iterator<String> i = keySet.iterator(); i.hasNext();) {
				// get current key
				String key = i.next();
				// get current value
				String value = data.get(key);
				bo = setProperties(bo, key, value);
			}
		}
		getServiceDAO().save(bo);
	}
	/**
	 * delete Business Data
	 */
	@Transactional(readOnly = false)
	public void deleteBusinessData(String processId,String businessType, String businessId)
			throws WorkflowException {
		List<Object> list = null;
		StringBuffer hql = new StringBuffer();
		hql.append("from TwfInfoBusinessdata tb where 1=1 ");
		// The filters follow the same rules as saveBusinessData. With blank type and id and a null
		// processId, every row matches and all are deleted.
		if (businessType != null && !"".equals(businessType)) {
			hql.append("and tb.businessType like ? ");
		} else {
			businessType = "%";
			hql.append("and (tb.businessType like ? or tb.businessType is null) ");
		}

		if (businessId != null && !"".equals(businessId)) {
			hql.append("and tb.businessId like ? ");
		} else {
			businessId = "%";
			hql.append("and (tb.businessId like ? or tb.businessId is null) ");
		}
		if (processId == null) {
			list = getServiceDAO().find(hql.toString(),
					new Object[] { businessType, businessId });
		} else {
			hql.append("and tb.processId = ? ");
			list = getServiceDAO().find(
					hql.toString(),
					new Object[] { businessType, businessId,
							new Long(processId) });
		}
		// An empty match deletes nothing and raises no error.
		if (list != null && list.size() > 0) {
			getServiceDAO().delete(list);
		}
	}
	/**
	 * search Business Data
	 * param processId
	 *            流程ID
	 * param businessType
	 *            业务类型
	 * param businessId
	 *            业务ID
	 */
	public List<BusinessData> queryBusinessData(String processId,
			String businessType, String businessId) throws WorkflowException {

		List<TwfInfoBusinessdata> list = null;
		List<BusinessData> result = new ArrayList<BusinessData>();
		StringBuffer hql = new StringBuffer();
		hql.append("from TwfInfoBusinessdata tb where 1=1 ");

		// The filters follow the same rules as saveBusinessData, including LIKE wildcards in a
		// non-blank type or id.
		if (businessType != null && !"".equals(businessType)) {
			hql.append("and tb.businessType like ? ");
		} else {
			businessType = "%";
			hql.append("and (tb.businessType like ? or tb.businessType is null) ");
		}

		if (businessId != null && !"".equals(businessId)) {
			hql.append("and tb.businessId like ? ");
		} else {
			businessId = "%";
			hql.append("and (tb.businessId like ? or tb.businessId is null) ");
		}

		if (processId == null) {
			list = getServiceDAO().find(hql.toString(),
					new Object[] { businessType, businessId });
		} else {
			hql.append("and tb.processId = ? ");
			list = getServiceDAO().find(
					hql.toString(),
					new Object[] { businessType, businessId,
							new Long(processId) });
		}
		// The result is never null; no match gives an empty list.
		if (list != null && list.size() > 0) {
			TwfInfoBusinessdata bo = null;
			for (Iterator<TwfInfoBusinessdata> it = list.iterator(); it
					.hasNext();) {
				bo = it.next();
				BusinessData businessData = new BusinessData();
				// set businessId
				businessData.setBusinessId(bo.getBusinessId());
				// set businessType
				businessData.setBusinessType(bo.getBusinessType());
				// set processId
				businessData.setProcessId(bo.getProcessId().toString());
				// get all values
				Map data = getProperties(bo);
				businessData.setData(data);
				// set BusinessData
				result.add(businessData);
			}
			return result;
		} else {
			return result;
		}
	}
	/**
	 * 
	 * set Properties
	 */
	private TwfInfoBusinessdata setProperties(TwfInfoBusinessdata bo,
			String name, String value) {
		// set values
		if ("rest0".equals(name)) {
			// Each name matches at most one branch, and an unknown name leaves bo unchanged. The
			// same instance is returned, so callers may ignore the return value.
			bo.setRest0(value);
		}
		if ("rest1".equals(name)) {
			bo.setRest1(value);
		}
		if ("rest2".equals(name)) {
			bo.setRest2(value);
		}
		if ("rest3".equals(name)) {
			bo.setRest3(value);
		}
		if ("rest4".equals(name)) {
			bo.setRest4(value);
		}
		if ("rest5".equals(name)) {
			bo.setRest5(value);
		}
		if ("rest6".equals(name)) {
			bo.setRest6(value);
		}
		if ("rest7".equals(name)) {
			bo.setRest7(value);
		}
		if ("rest8".equals(name)) {
			bo.setRest8(value);
		}
		if ("rest9".equals(name)) {
			bo.setRest9(value);
		}
		if ("rest10".equals(name)) {
			bo.setRest10(value);
		}
		if ("rest11".equals(name)) {
			bo.setRest11(value);
		}
		if ("rest12".equals(name)) {
			bo.setRest12(value);
		}
		if ("rest13".equals(name)) {
			bo.setRest13(value);
		}
		if ("rest14".equals(name)) {
			bo.setRest14(value);
		}
		if ("rest15".equals(name)) {
			bo.setRest15(value);
		}
		if ("rest16".equals(name)) {
			bo.setRest16(value);
		}
		if ("rest17".equals(name)) {
			bo.setRest17(value);
		}
		if ("rest18".equals(name)) {
			bo.setRest18(value);
		}
		if ("rest19".equals(name)) {
			bo.setRest19(value);
		}
		if ("rest20".equals(name)) {
			bo.setRest20(value);
		}
		if ("rest21".equals(name)) {
			bo.setRest21(value);
		}
		if ("rest22".equals(name)) {
			bo.setRest22(value);
		}
		if ("rest23".equals(name)) {
			bo.setRest23(value);
		}
		if ("rest24".equals(name)) {
			bo.setRest24(value);
		}
		if ("rest25".equals(name)) {
			bo.setRest25(value);
		}
		if ("rest26".equals(name)) {
			bo.setRest26(value);
		}
		if ("rest27".equals(name)) {
			bo.setRest27(value);
		}
		if ("rest28".equals(name)) {
			bo.setRest28(value);
		}
		if ("rest29".equals(name)) {
			bo.setRest29(value);
		}
		if ("rest30".equals(name)) {
			bo.setRest30(value);
		}
		if ("rest31".equals(name)) {
			bo.setRest31(value);
		}
		if ("rest32".equals(name)) {
			bo.setRest32(value);
		}
		if ("rest33".equals(name)) {
			bo.setRest33(value);
		}
		if ("rest34".equals(name)) {
			bo.setRest34(value);
		}
		if ("rest35".equals(name)) {
			bo.setRest35(value);
		}
		if ("rest36".equals(name)) {
			bo.setRest36(value);
		}
		if ("rest37".equals(name)) {
			bo.setRest37(value);
		}
		if ("rest38".equals(name)) {
			bo.setRest38(value);
		}
		if ("rest39".equals(name)) {
			bo.setRest39(value);
		}
		if ("rest40".equals(name)) {
			bo.setRest40(value);
		}
		if ("rest41".equals(name)) {
			bo.setRest41(value);
		}
		if ("rest42".equals(name)) {
			bo.setRest42(value);
		}
		if ("rest43".equals(name)) {
			bo.setRest43(value);
		}
		if ("rest44".equals(name)) {
			bo.setRest44(value);
		}
		if ("rest45".equals(name)) {
			bo.setRest45(value);
		}
		if ("rest46".equals(name)) {
			bo.setRest46(value);
		}
		if ("rest47".equals(name)) {
			bo.setRest47(value);
		}
		if ("rest48".equals(name)) {
			bo.setRest48(value);
		}
		if ("rest49".equals(name)) {
			bo.setRest49(value);
		}
		if ("rest50".equals(name)) {
			bo.setRest50(value);
		}
		if ("rest51".equals(name)) {
			bo.setRest51(value);
		}
		if ("rest52".equals(name)) {
			bo.setRest52(value);
		}
		if ("rest53".equals(name)) {
			bo.setRest53(value);
		}
		if ("rest54".equals(name)) {
			bo.setRest54(value);
		}
		if ("rest55".equals(name)) {
			bo.setRest55(value);
		}
		if ("rest56".equals(name)) {
			bo.setRest56(value);
		}
		if ("rest57".equals(name)) {
			bo.setRest57(value);
		}
		if ("rest58".equals(name)) {
			bo.setRest58(value);
		}
		if ("rest59".equals(name)) {
			bo.setRest59(value);
		}
		if ("rest60".equals(name)) {
			bo.setRest60(value);
		}
		if ("rest61".equals(name)) {
			bo.setRest61(value);
		}
		if ("rest62".equals(name)) {
			bo.setRest62(value);
		}
		if ("rest63".equals(name)) {
			bo.setRest63(value);
		}
		if ("rest64".equals(name)) {
			bo.setRest64(value);
		}
		if ("rest65".equals(name)) {
			bo.setRest65(value);
		}
		if ("rest66".equals(name)) {
			bo.setRest66(value);
		}
		if ("rest67".equals(name)) {
			bo.setRest67(value);
		}
		if ("rest68".equals(name)) {
			bo.setRest68(value);
		}
		if ("rest69".equals(name)) {
			bo.setRest69(value);
		}
		if ("rest70".equals(name)) {
			bo.setRest70(value);
		}
		if ("rest71".equals(name)) {
			bo.setRest71(value);
		}
		if ("rest72".equals(name)) {
			bo.setRest72(value);
		}
		if ("rest73".equals(name)) {
			bo.setRest73(value);
		}
		if ("rest74".equals(name)) {
			bo.setRest74(value);
		}
		if ("rest75".equals(name)) {
			bo.setRest75(value);
		}
		if ("rest76".equals(name)) {
			bo.setRest76(value);
		}
		if ("rest77".equals(name)) {
			bo.setRest77(value);
		}
		if ("rest78".equals(name)) {
			bo.setRest78(value);
		}
		if ("rest79".equals(name)) {
			bo.setRest79(value);
		}
		if ("rest80".equals(name)) {
			bo.setRest80(value);
		}
		if ("rest81".equals(name)) {
			bo.setRest81(value);
		}
		if ("rest82".equals(name)) {
			bo.setRest82(value);
		}
		if ("rest83".equals(name)) {
			bo.setRest83(value);
		}
		if ("rest84".equals(name)) {
			bo.setRest84(value);
		}
		if ("rest85".equals(name)) {
			bo.setRest85(value);
		}
		if ("rest86".equals(name)) {
			bo.setRest86(value);
		}
		if ("rest87".equals(name)) {
			bo.setRest87(value);
		}
		if ("rest88".equals(name)) {
			bo.setRest88(value);
		}
		if ("rest89".equals(name)) {
			bo.setRest89(value);
		}
		if ("rest90".equals(name)) {
			bo.setRest90(value);
		}
		if ("rest91".equals(name)) {
			bo.setRest91(value);
		}
		if ("rest92".equals(name)) {
			bo.setRest92(value);
		}
		if ("rest93".equals(name)) {
			bo.setRest93(value);
		}
		if ("rest94".equals(name)) {
			bo.setRest94(value);
		}
		if ("rest95".equals(name)) {
			bo.setRest95(value);
		}
		if ("rest96".equals(name)) {
			bo.setRest96(value);
		}
		if ("rest97".equals(name)) {
			bo.setRest97(value);
		}
		if ("rest98".equals(name)) {
			bo.setRest98(value);
		}
		if ("rest99".equals(name)) {
			bo.setRest99(value);
		}
		return bo;
	}

	/**
	 * 
	 *get Properties
	 * 
	 */
	private Map<String, String> getProperties(TwfInfoBusinessdata bo) {
		// Every key from "rest0" to "rest99" is put, even when the value is null. Callers can
		// therefore rely on the key set being complete.
		Map data = new HashMap();
		data.put("rest0", bo.getRest0());
		data.put("rest1", bo.getRest1());
		data.put("rest2", bo.getRest2());
		data.put("rest3", bo.getRest3());
		data.put("rest4", bo.getRest4());
		data.put("rest5", bo.getRest5());
		data.put("rest6", bo.getRest6());
		data.put("rest7", bo.getRest7());
		data.put("rest8", bo.getRest8());
		data.put("rest9", bo.getRest9());

		data.put("rest10", bo.getRest10());
		data.put("rest11", bo.getRest11());
		data.put("rest12", bo.getRest12());
		data.put("rest13", bo.getRest13());
		data.put("rest14", bo.getRest14());
		data.put("rest15", bo.getRest15());
		data.put("rest16", bo.getRest16());
		data.put("rest17", bo.getRest17());
		data.put("rest18", bo.getRest18());
		data.put("rest19", bo.getRest19());

		data.put("rest20", bo.getRest20());
		data.put("rest21", bo.getRest21());
		data.put("rest22", bo.getRest22());
		data.put("rest23", bo.getRest23());
		data.put("rest24", bo.getRest24());
		data.put("rest25", bo.getRest25());
		data.put("rest26", bo.getRest26());
		data.put("rest27", bo.getRest27());
		data.put("rest28", bo.getRest28());
		data.put("rest29", bo.getRest29());

		data.put("rest30", bo.getRest30());
		data.put("rest31", bo.getRest31());
		data.put("rest32", bo.getRest32());
		data.put("rest33", bo.getRest33());
		data.put("rest34", bo.getRest34());
		data.put("rest35", bo.getRest35());
		data.put("rest36", bo.getRest36());
		data.put("rest37", bo.getRest37());
		data.put("rest38", bo.getRest38());
		data.put("rest39", bo.getRest39());

		data.put("rest40", bo.getRest40());
		data.put("rest41", bo.getRest41());
		data.put("rest42", bo.getRest42());
		data.put("rest43", bo.getRest43());
		data.put("rest44", bo.getRest44());
		data.put("rest45", bo.getRest45());
		data.put("rest46", bo.getRest46());
		data.put("rest47", bo.getRest47());
		data.put("rest48", bo.getRest48());
		data.put("rest49", bo.getRest49());

		data.put("rest50", bo.getRest50());
		data.put("rest51", bo.getRest51());
		data.put("rest52", bo.getRest52());
		data.put("rest53", bo.getRest53());
		data.put("rest54", bo.getRest54());
		data.put("rest55", bo.getRest55());
		data.put("rest56", bo.getRest56());
		data.put("rest57", bo.getRest57());
		data.put("rest58", bo.getRest58());
		data.put("rest59", bo.getRest59());

		data.put("rest60", bo.getRest60());
		data.put("rest61", bo.getRest61());
		data.put("rest62", bo.getRest62());
		data.put("rest63", bo.getRest63());
		data.put("rest64", bo.getRest64());
		data.put("rest65", bo.getRest65());
		data.put("rest66", bo.getRest66());
		data.put("rest67", bo.getRest67());
		data.put("rest68", bo.getRest68());
		data.put("rest69", bo.getRest69());

		data.put("rest70", bo.getRest70());
		data.put("rest71", bo.getRest71());
		data.put("rest72", bo.getRest72());
		data.put("rest73", bo.getRest73());
		data.put("rest74", bo.getRest74());
		data.put("rest75", bo.getRest75());
		data.put("rest76", bo.getRest76());
		data.put("rest77", bo.getRest77());
		data.put("rest78", bo.getRest78());
		data.put("rest79", bo.getRest79());

		data.put("rest80", bo.getRest80());
		data.put("rest81", bo.getRest81());
		data.put("rest82", bo.getRest82());
		data.put("rest83", bo.getRest83());
		data.put("rest84", bo.getRest84());
		data.put("rest85", bo.getRest85());
		data.put("rest86", bo.getRest86());
		data.put("rest87", bo.getRest87());
		data.put("rest88", bo.getRest88());
		data.put("rest89", bo.getRest89());

		data.put("rest90", bo.getRest90());
		data.put("rest91", bo.getRest91());
		data.put("rest92", bo.getRest92());
		data.put("rest93", bo.getRest93());
		data.put("rest94", bo.getRest94());
		data.put("rest95", bo.getRest95());
		data.put("rest96", bo.getRest96());
		data.put("rest97", bo.getRest97());
		data.put("rest98", bo.getRest98());
		data.put("rest99", bo.getRest99());

		return data;
	}

	/* change the task actor
	 */
	@SuppressWarnings("unchecked")
	@Override
	public int changeTaskActor(String taskId, String userId, String actorName)
			throws WorkflowException {
		JbpmContext jbpmContext = getJbpmContext();
		// taskId must be numeric text, or Long.valueOf throws NumberFormatException.
		long tid = Long.valueOf(taskId);
		String finalUser="";
		TaskInstance ti = jbpmContext.getTaskInstance(tid);
		try {
			Connection co = getCurrentConnection();
			//change the poolActor
			Iterator it = ti.getPooledActors().iterator();
			while (it.hasNext()) {
				PooledActor pa = (PooledActor) it.next();
				// finalUser is the empty string, so only a pooled actor whose id equals "" is
				// reassigned. The loop stops after the first one.
				if (finalUser.equals(pa.getActorId())) {
					pa.setActorId(userId);
					break;
				}
			}
			it = null;
			// An ended task keeps its history: the actor is replaced and the approval record for
			// this task and process instance is rewritten. A task still open is released instead.
			if (ti.hasEnded()) {
				ti.setActorId(userId);
				// change t_wf_info_approveinfo
				String processinstanceId = processInstanceService
						.getProcessInstanceIdByTiId(String.valueOf(tid));
				// get user name
				String userName = getUupInterface()
						.getUsernameById(userId);
				StringBuffer sql1 = new StringBuffer("");
				sql1
						.append("update t_wf_info_approveinfo t")
						.append(" set t.AI_ACTOR = ?")
						.append(" ,t.AI_ACTOR_ID = ?")
						.append(" where t.AI_TASK_ID = ?")
						.append(" and t.AI_PI_ID = ?");
				// get Statement
				PreparedStatement stat = co.prepareStatement(
						sql1.toString(),
						ResultSet.TYPE_SCROLL_SENSITIVE,
						ResultSet.CONCUR_UPDATABLE);
				// The bind order follows the SQL: actor name, actor id, task id, then process
				// instance id as text.
				stat.setString(1, userName);
				stat.setString(2, userId);
				stat.setLong(3, tid);
				stat.setString(4, processinstanceId);
				stat.executeUpdate();
				
			} else {// release the task
				// Clearing both the actor and the receive flag puts the task back unclaimed.
				ti.setActorId(null);
				ti.setIsReceive(null);
			}
			jbpmContext.getSession().save(ti);
			// Success always returns 0; failures leave by exception.
			return 0;
		} catch (SQLException ex) {
			// Only the SQL message is kept, so the original exception and its stack are not
			// chained.
			throw new WorkflowException(ex.getMessage());
		} finally {
			// The context is closed in every case, including after an exception. The task instance
			// should not be used after this method returns.
			jbpmContext.close();
		}
	}

	@Override
	public int changTaskRecord(String taskId, String actorId, String actorName, String suggestion, Date date) throws WorkflowException {
		return 0;
	}

	@Transactional(readOnly = false)
	public int cancelTaskLock(String taskId) throws WorkflowException {
		int flag = 0;
		// A null or empty id skips the database and returns 0.
		if(taskId!=null && !"".equals(taskId)){
			Connection conn = getCurrentConnection();
			try {
				// The value is compared with jbpm_token.id_, so the argument identifies a token
				// row. lock_ is set to an empty string.
				String sql = new StringBuilder("update jbpm_token t set t.lock_ ='' where t.id_= ?").toString();
				PreparedStatement stat = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
				stat.setString(1, taskId);
				// The return value is the number of rows updated, 0 when no token has that id.
				flag = stat.executeUpdate();
			} catch (SQLException ex) {
				throw new WorkflowException(ex.getMessage());
			}
		}
		return flag;
	}
}
