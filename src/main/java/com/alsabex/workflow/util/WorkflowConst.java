/*
 * Defines the shared string constants that workflow code uses as keys and codes. These include
 * process and task variable names, plugin keys built on a common prefix, timer names, notice and
 * urgency categories, and node type names. The nested ProcessInstanceQuery and TaskInstanceQuery
 * classes each pair a SelectItemConst set, which names the fields of query result rows, with a
 * ParamsMapConst set, which names the keys of the query condition map. The class holds no state
 * and no methods. Every field is a compile-time constant, so other classes embed its value when
 * they compile, and a changed value only reaches them once they are recompiled.
 */
package com.alsabex.workflow.util;

/**
 * 主要存放常量的定义,如jbpm中各种xml文件标签属性的定义、业务逻辑中的常用字符串定义等。
 */
public class WorkflowConst {
	public static final String WORKFLOW_PF_PLUGIN_PREIFX = "plugins_";
	/**
	 * Resolves to "plugins_subBusiName" because the prefix "plugins_" is concatenated at compile
	 * time.
	 */
	public static final String WORKFLOW_PF_SUB_BUSINAME_MODEL = WORKFLOW_PF_PLUGIN_PREIFX + "subBusiName";
	
	/**
	 * The business-name placeholder token. It is the same text as WORKFLOW_SUB_CUSTOM_BUSINAME,
	 * and WORKFLOW_PF_SUB_REPLACEBUSINAME must keep matching it.
	 */
	public static final String WORKFLOW_PF_SUB_BUSINAME = "@{bname}";
	/**
	 * Regex form of the "@{bname}" token. The braces are escaped so the pattern matches them
	 * literally. For example, "Report @{bname}".replaceAll(this, "Budget") yields "Report Budget".
	 * If WORKFLOW_PF_SUB_BUSINAME changes, this pattern must change with it or it will no longer
	 * match the token.
	 */
	public static final String WORKFLOW_PF_SUB_REPLACEBUSINAME = "@\\{bname\\}";
	
	/**
	 * Resolves to "plugins_useSuperStartor".
	 */
	public static final String WORKFLOW_PF_SUB_USERSUPSTARTOR = WORKFLOW_PF_PLUGIN_PREIFX	+ "useSuperStartor";
	/**
	 * Resolves to "plugins_setStartor".
	 */
	public static final String WORKFLOW_PF_SUB_SETSTARTOR = WORKFLOW_PF_PLUGIN_PREIFX	+ "setStartor";
	/**
	 * Resolves to "plugins_setSuperActor". This is a different key from WORKFLOW_SUB_SETSUPACTOR
	 * ("com.alsabex.subSetSupActor"), even though the constant names are nearly the same.
	 */
	public static final String WORKFLOW_PF_SUB_SETSUPACTOR = WORKFLOW_PF_PLUGIN_PREIFX	+ "setSuperActor";
	
	/**
	 * Process-level timer name. It shares the "com.alsabex." namespace with the variable-name keys
	 * below, so a new key in that namespace needs a suffix that no existing constant uses.
	 */
	public static final String WORKFLOW_PROCESS_TIMERNAME = "com.alsabex.processCreateTimer";
	/**
	 * Task-level timer name. It is a different string from the process timer name above, so the
	 * two can never be confused by an equality test.
	 */
	public static final String WORKFLOW_TASK_TIMERNAME = "com.alsabex.timer";
	// 业务名称标签
	public static final String WORKFLOW_SUB_CUSTOM_BUSINAME = "@{bname}";
	// 业务表单ID标签
	public static final String WORKFLOW_SUB_CUSTOM_BUSIID = "@{bid}";
	// 流程发起人权限
	public static final String WORKFLOW_SUB_ISSTARTOR = "WORKFLOW_SUB_ISSTARTOR";
	// 变量名：父流程实例id
	public static final String WORKFLOW_SUB_PARENTPROCESSID = "com.alsabex.parentProcessID";
	// 变量名：是否子流程
	public static final String WORKFLOW_SUB_ISSUBPROCESS = "com.alsabex.isSubProcess";
	// 变量名：父流程实例的表单id
	public static final String WORKFLOW_SUB_MAINFORMID = "com.alsabex.mainFormID";
	// 变量名：父流程实例发起产生子流程节点的tokenID
	public static final String WORKFLOW_SUB_PARENTTOKEN = "com.alsabex.parentTokenID";
	// 变量名：父流程实例发起产生子流程节点的type
	public static final String WORKFLOW_SUB_PROCESSTO = "com.alsabex.subProcessTo";
	// 变量名：子流程完结的任务,存放父业务id和退回节点
	public static final String WORKFLOW_SUB_RETURNTASK = "com.alsabex.subReturnTask";
	//子流程类型
	public static final String WORKFLOW_SUB_TYPE = "com.alsabex.subType";
	//子流程结束后是否回退到父流程
	public static final String WORKFLOW_SUB_NEEDRETURN = "com.alsabex.needReturn";
	//子流程是否作废
	public static final String WORKFLOW_SUB_ISCANCEL = "com.alsabex.subIsCancel";
	//子流程完毕退回父流程的节点
	public static final String WORKFLOW_SUB_SUPNODE = "com.alsabex.subSupNode";
	//是否处理子流程后设置父流程节点处理人的权限
	public static final String WORKFLOW_SUB_SETSUPACTOR = "com.alsabex.subSetSupActor";
	// 变量名：发起人id
	public static final String WORKFLOW_PROCESSSTARTER = "processStarter";
	// 子流程节点标签
	public static final String WORKFLOW_NODE_SUB = "com.alsabex.node.subprocess";
	// 变量名：创建流程实例时，对应的流程部署的表单ID
	public static final String WORKFLOW_STARTFORMID = "startFormID";
	// 变量名：创建流程实例时，对应的流程的业务名称
	public static final String WORKFLOW_BUSINESSNAME = "businessName";
	// 变量名：创建流程实例时，原父流程节点tokenid
	public static final String WORKFLOW_ORISUPPROCESS = "com.alsabex.oriSupProcess";
	// 变量名：任务的催办时间设置变量
	public static final String WORKFLOW_TASK_TIMERSET = "com.alsabex.taskTimerSet";
	/**
	 * 变量名：任务时变量取token当前节点名称
	 */
	public static final String WORKFLOW_TASK_TRANSITION = "currentTransition";
	/**
	 * 变量名：任务真正的上一环节名称
	 */
	public static final String WORKFLOW_TASK_TRUEPRETASK = "com.alsabex.truePretask";
	/**
	 * 变量名：存放流转到的节点名
	 */
	public static final String WORKFLOW_TASK_CURRENTINFO = "com.alsabex.taskCurrentInfo";
	/**
	 * 变量名：抓取的cns节点名称
	 */
	public static final String WORKFLOW_TASK_FETCHINFO = "com.alsabex.taskFetchInfo";
	/**
	 * 变量名：前台转到后台的前一环节流转方式
	 */
	public static final String WORKFLOW_TASK_PRETRANTYPE = "com.alsabex.task.preTranType";
	/**
	 * 变量名：前台转到后台的下一环节流转方式
	 */
	public static final String WORKFLOW_TASK_NEXTTRANTYPE = "com.alsabex.task.nextTranType";
	/**
	 * 变量名：组织流转文本
	 */
	public static final String WORKFLOW_TASK_ACTIVEACTOR = "com.alsabex.taskActiveactor";
	/**
	 * 变量名：存放合并任务的ID
	 */
	public static final String WORKFLOW_TASK_CONSIGNTASKS = "com.alsabex.conSignTasks";
	/**
	 * 变量名：存放会签任务转办流出接口
	 */
	public static final String WORKFLOW_TASK_CONSIGN_ORIACTOR = "com.alsabex.taskPoint";
	/**
	 * 变量名：存放转办出任务是否取消的标志
	 */
	public static final String WORKFLOW_TASK_CONSIGNCANCEL_FLAG = "com.alsabex.consigncancel.flag";

	/**
	 * 默认流转方式
	 */
	public static final String WORKFLOW_TASK_DEFAULTSET = "d0";

	/**
	 * 发起人流转方式
	 */
	public static final String WORKFLOW_TASK_STARTER = "发起人";
	/**
	 * 前一环节操作人流转方式
	 */
	public static final String WORKFLOW_TASK_PREACTOR = "p0";
	/**
	 * 发起人的处室负责人流转方式
	 */
	public static final String WORKFLOW_TASK_STARTERMANAGER = "发起人处室负责人";
	/**
	 * 变量名：移动设备上预筛选分支信息变量
	 */
	public static final String WORKFLOW_TASK_SELECTFORK = "com.alsabex.taskSelectFork";
	/**
	 * 变量名：回退
	 */
	public static final String WORKFLOW_TRANSITION_HUITUI = "回退";
	/**
	 * 变量名：回退到上一步
	 */
	public static final String WORKFLOW_TRANSITION_LASTPRE = "回退到上一步";
	/**
	 * 变量名：驳回
	 */
	public static final String WORKFLOW_TRANSITION_BOHUI = "驳回";
	/**
	 * 变量名：保存
	 */
	public static final String WORKFLOW_TRANSITION_SAVE = "仅保存";
	/**
	 * 变量名：存放前一环节是否为回退操作
	 */
	public static final String WORKFLOW_HUITUI_NAME = "com.alsabex.huitui.tag";
	/**
	 * 变量名：存放前一环节是否为回退操作标记
	 */
	public static final String WORKFLOW_HUITUI_TAG = "huitui";
	/**
	 * rtx消息.
	 */
	public static final String WORKFLOW_NOTICE_TYPE_RTX = "rtx";
	/**
	 * 工作流平台消息.
	 */
	public static final String WORKFLOW_NOTICE_TYPE_MESSAGE = "message";
	/**
	 * MAIL邮件消息.
	 */
	public static final String WORKFLOW_NOTICE_TYPE_MAIL = "mail";
	/**
	 * NOTICE公告消息.
	 */
	public static final String WORKFLOW_NOTICE_TYPE_NOTICE = "notice";

	/**
	 * 催办任务的组别：流程拥有者.
	 */
	public static final String WORKFLOW_URGENCY_GROUP_OWNER = "owner";

	/**
	 * 催办任务的组别：流程发起人.
	 */
	public static final String WORKFLOW_URGENCY_GROUP_STARTOR = "startor";

	/**
	 * 催办任务的组别：办理人.
	 */
	public static final String WORKFLOW_URGENCY_GROUP_HANDLER = "handler";
	
	/**
	 * Notice source codes "system" and "person". They are a separate value set from the
	 * WORKFLOW_NOTICE_TYPE_* channel codes above.
	 */
	public static final String WORKFLOW_NOTICE_SYSTEM = "system";
	/**
	 * Compared as a plain string, so case and spelling must match exactly where it is stored.
	 */
	public static final String WORKFLOW_NOTICE_PERSON = "person";
	/**
	 * 催办标题.
	 */
	public static final String WORKFLOW_URGENCY_DEFAULT_TITLE = "催办提示";
	/**
	 * 催办办理人默认的消息内容.
	 */
	public static final String WORKFLOW_URGENCY_HANDLER_DEFAULT_CONTENT = "你处理的公文即将超期，请尽快处理！";
	/**
	 * 默认的催办流程拥有者内容.
	 */
	public static final String WORKFLOW_URGENCY_OWNER_DEFAULT_CONTENT = "公文处理即将超期，请注意！";
	/**
	 * 默认的催办流程发起人内容.
	 */
	public static final String WORKFLOW_URGENCY_STARTOR_DEFAULT_CONTENT = "公文处理即将超期，请注意！";
	/**
	 * 任务已经被挂起,f1
	 */
	public static final String WORKFLOW_TASK_HAS_SUSPENDED = "f1|该任务正在被其他人处理或被挂起，请稍后再试或与管理员联系！现在是否要查看该任务信息？";
	/**
	 * 任务已经被取消,f2
	 */
	public static final String WORKFLOW_TASK_HAS_CANCELLED = "f2|该任务已被取消，请查阅处理记录或与管理员联系！";

	/**
	 * 任务已经被其他用户接收,f3
	 */
	public static final String WORKFLOW_TASK_HAS_RECEIVED = "f3|该任务已被其他人处理，请查阅详细处理记录！";
	/**
	 * 任务未被接收，可以处理,f4
	 */
	public static final String WORKFLOW_TASK_CAN_BE_DONE = "f4";
	

	/**
	 * 流程实例表的扩展字段rest1,存放发起类型
	 */
	public static final String PROCESSFILE_REST1 = "rest1";	
	/**
	 * 流程实例表的扩展字段rest2
	 */
	public static final String PROCESSFILE_REST2 = "rest2";
	/**
	 * 流程实例表的扩展字段rest3
	 */
	public static final String PROCESSFILE_REST3 = "rest3";
	/**
	 * 流程实例表的扩展字段rest4
	 */
	public static final String PROCESSFILE_REST4 = "rest4";	
	
	/**
	 * 在jbpm模板中各节点类型的定义
	 */
	public static final String START_NODE="startNode";
	/**
	 * Node type names continue the "xxxNode" pattern of START_NODE. String equals is
	 * case-sensitive, so "EndNode" would not match END_NODE.
	 */
	public static final String END_NODE="endNode";
	public static final String TASK_NODE="taskNode";
	public static final String SUBPROCESS_NODE="subProcessNode";
	public static final String DECIDE_NODE="decideNode";
	public static final String FORK_NODE="forkNode";
	public static final String JOIN_NODE="joinNode";
	public static final String STAT_NODE="statNode";
	/**
	 * Bare "node" has no prefix, and it differs in case from the "Node" suffix of the others. For
	 * example, "taskNode".contains(NODE) is false.
	 */
	public static final String NODE="node";
	
	//流程实例查询字段常量定义
	public static final class ProcessInstanceQuery{
		/**
		 * Sort direction codes are the strings "0" and "1", not numbers. Compare them with equals,
		 * so that for example an int 0 is never mistaken for ASC.
		 */
		public static final String ASC = "0";//升序
		public static final String DESC = "1";//降序
		//查询结果集中每个实例的字段常量
		public static final class SelectItemConst{
			/**
			 * Keys naming the columns of each process-instance result row. Most values equal their
			 * counterparts in ParamsMapConst, but here each date is a single field rather than a
			 * Start/End pair.
			 */
			public static final String PROCESSINSTANCE_ID = "processInstanceId";
			public static final String PROCESS_NAME = "processName";
			public static final String PROCESSDEFINITION_ID = "processDefinitionId";
			public static final String START_USER_NAME = "startUserName";
			public static final String START_USER_ID = "startUserId";
			public static final String PROCESS_START_DATE = "processStartDate";
			public static final String PROCESS_END_DATE = "processEndDate";
			/**
			 * Holds the same value, "businessName", as the outer WORKFLOW_BUSINESSNAME.
			 */
			public static final String BUSINESS_NAME = "businessName";
			public static final String PROCESS_TYPE_NAME = "processTypeName";
			public static final String PROCESS_TYPE_ID = "processTypeId";
			/**
			 * The form ID and the form business ID are separate fields. Only the form ID also
			 * exists as a condition key in ParamsMapConst.
			 */
			public static final String PROCESS_MAINFORM_ID = "processMainFormId";
			public static final String PROCESS_MAINFORM_BUSINESS_ID = "processMainFormBusinessId";
			/**
			 * The suspend and timeout flags appear with the same names in both the result and the
			 * condition sets.
			 */
			public static final String PROCESS_SUSPEND = "processSuspend";
			public static final String PROCESS_TIMEOUT = "processTimeout";
		}
		
		/**
		 * Keys of the condition map for process-instance queries. PROCESS_STATUS and
		 * HAS_HANDLER_ID exist only here, and there is no condition key for the form business ID.
		 */
		public static final class ParamsMapConst{
			public static final String PROCESSINSTANCE_ID = "processInstanceId";
			public static final String PROCESS_NAME = "processName";
			public static final String PROCESSDEFINITION_ID = "processDefinitionId";
			public static final String START_USER_NAME = "startUserName";
			public static final String START_USER_ID = "startUserId";
			/**
			 * Each result date is split into lower and upper bounds here. For example,
			 * processStartDateStart and processStartDateEnd bound the processStartDate field of a
			 * result row.
			 */
			public static final String PROCESS_START_DATE_START = "processStartDateStart";
			public static final String PROCESS_START_DATE_END = "processStartDateEnd";
			public static final String PROCESS_END_DATE_START = "processEndDateStart";
			public static final String PROCESS_END_DATE_END = "processEndDateEnd";
			public static final String BUSINESS_NAME = "businessName";
			public static final String PROCESS_TYPE_NAME = "processTypeName";
			public static final String PROCESS_TYPE_ID = "processTypeId";
			public static final String PROCESS_MAINFORM_ID = "processMainFormId";
			/**
			 * A condition key that has no matching result column in SelectItemConst.
			 */
			public static final String PROCESS_STATUS = "processStatus";
			public static final String PROCESS_SUSPEND = "processSuspend";
			public static final String PROCESS_TIMEOUT = "processTimeout";
			/**
			 * A condition key with no counterpart anywhere in the result set.
			 */
			public static final String HAS_HANDLER_ID = "hasHandlerId";
		}
	}
	
	//任务实例查询
	public static final class TaskInstanceQuery{
		//查询结果集中每个实例的字段常量
		public static final class SelectItemConst{
			//任务字段
			public static final String TASK_ID = "taskId";
			/**
			 * Task columns of a task result row. The process columns that follow reuse the exact
			 * values of ProcessInstanceQuery.SelectItemConst, so a task row and a process row
			 * share keys for the process fields.
			 */
			public static final String TASK_NAME = "taskName";
			public static final String TASK_NODE_ID = "taskNodeId";
			public static final String TASK_NODE_NAME = "taskNodeName";
			public static final String TASK_START_DATE = "taskStartDate";
			public static final String TASK_END_DATE = "taskEndDate";
			/**
			 * IS_BACKSPACE exists in both the result and the condition sets. IS_RECEIVED, on the
			 * next line, is a result column only.
			 */
			public static final String IS_BACKSPACE = "isBackspace";
			public static final String IS_RECEIVED = "isReceived";
			/**
			 * As on the process side, the task form ID and the task form business ID are distinct,
			 * and only the form ID is also a condition key.
			 */
			public static final String TASK_FORM_ID = "taskFormId";
			public static final String TASK_FORM_BUSINESS_ID = "taskFormBusinessId";
			public static final String TASK_SUSPEND = "taskSuspend";
			public static final String TASK_TIMEOUT = "taskTimeout";
			//任务转办分派信息
			public static final String ASSIGN_HANDLER_NAME = "assignHandlerName";
			/**
			 * Transfer and assignment columns. The same six names appear with identical values in
			 * the task ParamsMapConst.
			 */
			public static final String TO_ASSIGN_HANDLER_NAME = "toAssignHandlerName";
			public static final String ASSIGN_HANDLER_ID = "assignHandlerId";
			public static final String TO_ASSIGN_HANDLER_ID = "toAssignHandlerId";
			public static final String ASSIGN_TYPE = "assignType";
			/**
			 * Carries the value "isHandlerNotExist", and the condition set uses the same key.
			 */
			public static final String IS_HANDLER_NOT_EXIST = "isHandlerNotExist";
			//流程字段
			public static final String PROCESSINSTANCE_ID = "processInstanceId";
			/**
			 * Every value from here to PROCESS_TIMEOUT equals its namesake in
			 * ProcessInstanceQuery.SelectItemConst.
			 */
			public static final String PROCESS_NAME = "processName";
			public static final String PROCESSDEFINITION_ID = "processDefinitionId";
			public static final String START_USER_NAME = "startUserName";
			public static final String START_USER_ID = "startUserId";
			public static final String PROCESS_START_DATE = "processStartDate";
			public static final String PROCESS_END_DATE = "processEndDate";
			public static final String BUSINESS_NAME = "businessName";
			public static final String PROCESS_TYPE_NAME = "processTypeName";
			public static final String PROCESS_TYPE_ID = "processTypeId";
			public static final String PROCESS_MAINFORM_ID = "processMainFormId";
			public static final String PROCESS_MAINFORM_BUSINESS_ID = "processMainFormBusinessId";
			public static final String PROCESS_SUSPEND = "processSuspend";
			/**
			 * Closes the process columns, which match the process query set one for one, including
			 * the separate main-form business ID.
			 */
			public static final String PROCESS_TIMEOUT = "processTimeout";
		}
		
		//key查询条件字段
		public static class ParamsMapConst{
			//任务字段
			public static final String TASK_ID = "taskId";
			/**
			 * The task condition keys mirror the result keys, except that TASK_START_DATE and
			 * TASK_END_DATE each split into Start/End bounds. For example, taskStartDateStart and
			 * taskStartDateEnd bound taskStartDate.
			 */
			public static final String TASK_NAME = "taskName";
			public static final String TASK_NODE_ID = "taskNodeId";
			public static final String TASK_NODE_NAME = "taskNodeName";
			/**
			 * HANDLER_ID is a condition key only, with no result column named "handlerId".
			 */
			public static final String HANDLER_ID = "handlerId";
			public static final String TASK_START_DATE_START = "taskStartDateStart";
			public static final String TASK_START_DATE_END = "taskStartDateEnd";
			public static final String TASK_END_DATE_START = "taskEndDateStart";
			public static final String TASK_END_DATE_END = "taskEndDateEnd";
			public static final String IS_BACKSPACE = "isBackspace";
			public static final String TASK_FORM_ID = "taskFormId";
			public static final String TASK_SUSPEND = "taskSuspend";
			public static final String TASK_TIMEOUT = "taskTimeout";
			/**
			 * TASK_TYPE is a condition key with no matching result column.
			 */
			public static final String TASK_TYPE = "taskType";
			//查询任务转办分派信息
			public static final String ASSIGN_TYPE = "assignType";
			/**
			 * The assignment condition keys reuse the result-column values, so the same string
			 * names both the filter and the returned field.
			 */
			public static final String ASSIGN_HANDLER_NAME = "assignHandlerName";
			public static final String TO_ASSIGN_HANDLER_NAME = "toAssignHandlerName";
			public static final String ASSIGN_HANDLER_ID = "assignHandlerId";
			public static final String TO_ASSIGN_HANDLER_ID = "toAssignHandlerId";
			public static final String IS_HANDLER_NOT_EXIST = "isHandlerNotExist";
			//流程实例字段
			public static final String PROCESSINSTANCE_ID = "processInstanceId";
			/**
			 * These process condition keys take the same values as
			 * ProcessInstanceQuery.ParamsMapConst, including the Start/End date bounds and
			 * PROCESS_STATUS.
			 */
			public static final String PROCESS_NAME = "processName";
			public static final String PROCESSDEFINITION_ID = "processDefinitionId";
			public static final String START_USER_NAME = "startUserName";
			public static final String START_USER_ID = "startUserId";
			public static final String PROCESS_START_DATE_START = "processStartDateStart";
			public static final String PROCESS_START_DATE_END = "processStartDateEnd";
			public static final String PROCESS_END_DATE_START = "processEndDateStart";
			public static final String PROCESS_END_DATE_END = "processEndDateEnd";
			public static final String BUSINESS_NAME = "businessName";
			public static final String PROCESS_TYPE_NAME = "processTypeName";
			public static final String PROCESS_TYPE_ID = "processTypeId";
			public static final String PROCESS_MAINFORM_ID = "processMainFormId";
			public static final String PROCESS_STATUS = "processStatus";
			public static final String PROCESS_SUSPEND = "processSuspend";
			/**
			 * This is the last condition key. As in the process query set, there is no condition
			 * key for the main-form business ID.
			 */
			public static final String PROCESS_TIMEOUT = "processTimeout";
		}
	}
}
