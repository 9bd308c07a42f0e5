package com.alsabex.workflow.workflowServices;
import com.alsabex.workflow.exception.WorkflowException;
import com.alsabex.workflow.workflowInterface.ITaskService;
import com.strongmvc.orm.hibernate.Page;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import org.jbpm.JbpmContext;
import org.jbpm.graph.def.Transition;
import org.jbpm.taskmgmt.exe.TaskInstance;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional(readOnly = true)
public class TaskService extends BaseService implements ITaskService {

    /**
     * 根据任务实例id获取该任务可用的下一步流转信息
     *
     * @param taskId 任务实例id
     * @return List 封装为Object[]的流转集合  {String transitionName, Long id, String concurrentFlag, Set needToSetActorTaskNode}
     * @throws WorkflowException
     */
    public List getNextTransitionsByTaskId(Long taskId) throws WorkflowException {
        JbpmContext jbpmcontext = getJbpmContext();
        List transitions = new ArrayList();
        try {
            TaskInstance taskInstance = jbpmcontext.getTaskInstance(taskId);
            // 当前节点的下一步流转类型为1时 concurrentFlag=1
            String concurrentFlag = "0";
            // The flag depends only on the current task node, so every transition in the result
            // carries the same value.
            if ("1".equals(getNextTranType(new Long(taskInstance.getTask()
                    .getTaskNode().getId())))) {
                concurrentFlag = "1";
            }
            List nextSteps = taskInstance.getAvailableTransitions();
            // Sorting by transition id gives a repeatable order; a list with one or no entries is
            // left as is.
            if (nextSteps.size() > 1) {
                Collections.sort(nextSteps, new Comparator<Transition>() {
                    @Override
                    public int compare(Transition o1, Transition o2) {
                        o1.getId();
                        if (o1.getId() > o2.getId()) {
                            return 1;
                        }
                        return -1;
                    }
                });
            }
            Iterator iter = nextSteps.iterator();
            while (iter.hasNext()) {
                Transition transition = (Transition) iter.next();
                // For each transition, collects the task nodes reached from it that need actors
                // chosen within this process instance.
                Set needToSetActorTaskNode = loopGetNeedToSelectActorTaskNode(
                        jbpmcontext, transition, taskInstance.getProcessInstance()
                        .getId());
                Object[] obj = {transition.getName(),
                        new Long(transition.getId()), concurrentFlag,
                        needToSetActorTaskNode};
                transitions.add(obj);
            }
        } finally {
            jbpmcontext.close();
        }
        return transitions;
    }


    /**
     * 从审批记录表中根据TaskInstance的ID获取流程图中显示的审批记录Handle
     *
     * @param taskInstanceId
     * @return
     * 			List<Object[]> {Long taskInstanceId,String taskInstanceName,
     *          Date start,Date end,String actor,String content,Date handleDate,String
     *          signature}
     * @throws WorkflowException
     */
    @Deprecated
    public List<Object[]> getProcessHandleByTaskInstanceId(String taskInstanceId)
            throws WorkflowException {
        JbpmContext jbpmContext = getJbpmContext();
        try {
            // A non-numeric id throws NumberFormatException; the context is still closed by the
            // finally block.
            TaskInstance taskInstance = jbpmContext.getTaskInstance(Long.parseLong(taskInstanceId));
            StringBuffer hql = new StringBuffer(
                    "select taskInstance.id, taskInstance.name, taskInstance.start,")
                    .append(" taskInstance.end, app.aiActor, app.aiContent, app.aiDate, app.aiDigital ")
                    .append(" from TwfInfoApproveinfo app, org.jbpm.taskmgmt.exe.TaskInstance taskInstance ")
                    .append(" where app.aiPiId = ? and taskInstance.id = app.aiTaskId order by app.aiDate");
            // Approval records are matched by the task's process instance, so records of every
            // task in that process are returned, ordered by approval date.
            return getServiceDAO().find(hql.toString(),
                            new Object[]{Long.valueOf(taskInstance.getProcessInstance().getId())});
        } finally {
            jbpmContext.close();
        }
    }


    /**
     * 读取指定用户(userId)的任务类型数据(对应界面上两个分页显示的数据)
     * @param page 分页对象
     * @param userId 用户ID
     * @param taskType 任务类型 0 待办 1 已办 2 运行 3 办结
     * @param assignType 移交情况 0 本人 1 移交 其他 全部
     * @param initiativeType 移交方向 1 接收 0 转出
     * @param processType 流程类型 ID  0 全部 -1 未分类
     * @param businessName 事项标题
     * @param userName 申请人
     * @param startDate 接收(转出)开始日期
     * @param endDate 接收(转出)结束日期
     * @return
     * @throws WorkflowException
     */
    public Page getAssignTaskInfoByUserId(Page page, String userId,
                                          String taskType, String assignType, String initiativeType,
                                          String processType, String businessName, String userName,
                                          Date startDate, Date endDate) throws WorkflowException {
        // Parameters are added in the same order their "?" placeholders are appended, so
        // conditions must not be reordered without moving their argsList.add calls too.
        List<Object> argsList = new ArrayList<Object>();
        StringBuffer sql = new StringBuffer()
                .append("select ti.id,ti.create,ti.name,ti.processInstance.id,tb.biCreatedate,ti.isSuspended,")
                .append("tb.aiBiName,tb.biStartUserName, workflow.twfInfoProcessType.ptId,");
        // For transfers out ("0") the name shown is the receiving person's; for everything else it
        // is the sending person's.
        if ("0".equals(initiativeType)) {
            sql.append("tat.atTpersonName,");
        } else {
            sql.append("tat.atFpersonName,");
        }
        sql.append("tat.atAssignType")
                .append(" from ")
                .append(" TwfBaseWorkflow workflow, TwfInfoBuspdi tb, TwfInfoAssignTask tat, org.jbpm.taskmgmt.exe.TaskInstance ti ")
                .append(" where ");
        // 流程与流程的用户关系编号对应
        sql.append(" ti.processInstance.processDefinition.id = workflow.wfPdid");
        // 流程类型
        if("-1".equals(processType)) {// 存在未分配流程类型的情况
            sql.append(" and workflow.twfInfoProcessType.ptType is null ");
        }else if(!"0".equals(processType)) {
            sql.append(" and workflow.twfInfoProcessType.ptId = ? ");
            argsList.add(Long.valueOf(processType));
        }
        // 待办、已办、办结  0 表示待办，1 表示已办，2 表示运行  ，3 表示办结
        if("0".equals(taskType)) {
            sql.append(" and ti.isOpen = true and ti.isReceive is null ");
        } else if ("1".equals(taskType)) {
            sql.append(" and ti.isOpen = true and ti.isReceive = '1' ");
        } else if ("2".equals(taskType)) {
            sql.append(" and ti.isOpen = true ");
        } else if("3".equals(taskType)) {
            sql.append(" and ti.end is not null ");
        }
        // 任务类型为 本人处理(正常) 移交(转移) 全部
        if("0".equals(assignType) || "1".equals(assignType)) {// 本人、移交
            sql.append(" and tat.atTaskId = ti.id and tat.atAssignType = ?");
            argsList.add(assignType);
        }else {// 全部
            sql.append(" and tat.atTaskId = ti.id ");
        }
        //转移方向(转出、接收)
        if("0".equals(initiativeType)) {
            sql.append(" and tat.atFpersonId = ? ");
            argsList.add(userId);
        }else if ("1".equals(initiativeType)) {
            sql.append(" and tat.atTpersonId = ? ");
            argsList.add(userId);
        }else {
            // When initiativeType is neither "0" nor "1", this always-false condition makes the
            // query return no rows.
            sql.append(" and 1 != 1 ");
        }
        sql.append(" and ti.processInstance.id = tb.aiPiId");
        // 事项标题
        if (businessName != null && !"".equals(businessName)) {
            sql.append(" and tb.aiBiName like ? ");
            argsList.add("%" + businessName + "%");
        }
        // 申请人
        if (userName != null && !"".equals(userName)) {
            sql.append(" and tb.biStartUserName like ? ");
            argsList.add("%" + userName + "%");
        }
        // 转移起始时间
        if (startDate != null) {
            sql.append(" and ti.create >= ? ");
            argsList.add(startDate);
        }
        // 转移结束时间
        if (endDate != null) {
            sql.append(" and ti.create <= ? ");
            argsList.add(endDate);
        }
        // Newest tasks come first.
        sql.append(" order by ti.create desc");
        page = getServiceDAO().find(page, sql.toString(), argsList.toArray(new Object[argsList.size()]));
        return page;
    }

    /**
     * 根据任务id读取任务信息{任务名称|任务创建时间|任务结束时间|是否挂起|是否回退}
     * @param taskInstanceId
     * @return
     * @throws WorkflowException
     */
    public Object[] getTaskInstanceByTiId(String taskInstanceId)
            throws WorkflowException {
        // A null, empty or non-numeric id returns null instead of throwing.
        Long tiId = null;
        if(taskInstanceId == null || "".equals(taskInstanceId)) {
            return null;
        }
        try {
            tiId = Long.valueOf(taskInstanceId);
        } catch (NumberFormatException e) {
            return null;
        }
        StringBuffer hql = new StringBuffer(
                "select ti.name, ti.create, ti.end, ti.isSuspended, ti.isBackspace")
                .append(" from org.jbpm.taskmgmt.exe.TaskInstance ti")
                .append(" where ti.id = ?");
        // The select has five columns, so a found row comes back as an Object[] of name, create,
        // end, isSuspended and isBackspace.
        Object obj = getServiceDAO().findUnique(hql.toString(), new Object[]{tiId});
        if(obj != null) {
            return (Object[])obj;
        }else {
            return null;
        }
    }

    /**
     * 按集合元素个数生成以逗号分隔的占位符串，非集合或空集合时为单个占位符
     *
     * @param param
     * @return
     */
    private String buildCollectionStr(Object param) {
        // Returns one "?" per element, e.g. a 3-element collection gives "?,?,?"; null, an empty
        // collection or a non-collection gives a single "?".
        String buildStr = "?";
        if (param != null && param instanceof Collection<?>) {
            Collection collection = (Collection) param;
            if (collection == null || collection.isEmpty()) {
                return buildStr;
            }
            StringBuffer tmpStr = new StringBuffer("");
            for (int i = 0; i < collection.size(); i++) {
                tmpStr.append(",").append("?");
            }
            if (!"".equals(tmpStr.toString())) {
                buildStr = tmpStr.toString().substring(1);
            }
        }
        return buildStr;
    }
}
