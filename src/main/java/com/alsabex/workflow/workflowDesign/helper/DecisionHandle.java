/*
 * Decision handler for an exclusive gateway that evaluates a condition expression stored in the
 * node settings and returns the name of the transition to take. Bracketed references in the
 * expression are first resolved against the business form record linked to the process instance.
 * The expression is then split into condition groups, and each group is turned into a BeanShell
 * statement that assigns flag. Groups are evaluated in order, and the first whose flag is "true"
 * supplies the transition; if none does, the last segment of the expression is the default.
 */
package com.alsabex.workflow.workflowDesign.helper;

import bsh.EvalError;
import bsh.Interpreter;

import com.alsabex.workflow.exception.WorkflowException;
import com.alsabex.workflow.formInterface.FormUtil;
import com.alsabex.workflow.po.UserInfo;
import com.alsabex.workflow.uupInterface.UupUtil;
import com.alsabex.workflow.workflowInterface.ITaskService;
import com.strongmvc.service.ServiceLocator;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jbpm.graph.def.Node;
import org.jbpm.graph.exe.ExecutionContext;
import org.jbpm.graph.exe.Token;
import org.jbpm.graph.node.DecisionHandler;

/**
 * 互斥网关决策类，根据节点设置的条件表达式决定流转方向
 *
 */
public class DecisionHandle implements DecisionHandler {	
	private ITaskService taskService = null;
	private ITaskService getTaskService(){
		if (taskService == null) {
			taskService = (ITaskService)ServiceLocator.getService("taskService");
		}	
		return taskService;
	}
	
	private UupUtil uupInterface = null;
	private UupUtil getUupInterface(){
		if (uupInterface == null) {
			uupInterface = (UupUtil)ServiceLocator.getService("uupUtil");
		}	
		return uupInterface;
	}
	
	private FormUtil formInterface = null;
	private FormUtil getFormInterface(){
		if (formInterface == null) {
			formInterface = (FormUtil)ServiceLocator.getService("formUtil");
		}	
		return formInterface;
	}
	
	/**
	 * 获取节点设置
	 * @param nodeId
	 * @return 该互斥节点设置信息
	 */
	private Object[] getLogicSet(Long nodeId){
		// Columns: decision expression, node form id, main-form flag; null when the node has no
		// settings row.
		String hql = new String("select t.nsDecisionSetting, t.nsNodeFormId,t.nsIsMainform from TwfBaseNodesetting t where t.nsNodeId=?");
		List list = getTaskService().getDataByHql(hql, new Object[]{nodeId});
		if(!list.isEmpty()) {
			return (Object[])list.get(0);
		}
		return null;
	}
	
	/**
	 * 判断人员是否属于组织设置的范围
	 * @param userId 判断人员的userId
	 * @param postId 组织范围的Id字符串
	 * @return 返回是否在范围内的布尔值
	 */
	private boolean isGroupOf(String userId,String postId){
		
		// Element 1 of each row is compared with postId, and the first exact match returns true;
		// an empty list gives false.
		List list = getUupInterface().getPostOrgList(userId);
		for(int i=0;i<list.size();i++){
			String[] postOrg = (String[])list.get(i);
			if(postId.equals(postOrg[1])) return true;
		}		
		return false;
	}
	
	/**
	 * 获取表单域的数据
	 * @param domainName
	 * @param formId
	 * @param context
	 * @return
	 */
	private Object getFormData(String domainName,String formId, ExecutionContext context){
		StringBuffer hql = new StringBuffer("select t.wrBusinessId from TwfInfoProbusrelation t ").append(" where t.twfInfoBuspdi.aiPiId = ? and t.wrFormId = ?");
		// Takes the first business id linked to this process instance and form, so an empty result
		// throws IndexOutOfBoundsException. The stored value is split on semicolons and only the
		// last part is used, e.g. "101;205" gives "205".
		String businessId = String.valueOf(getTaskService().getDataByHql(hql.toString(), new Object[]{new Long(context.getProcessInstance().getId()),new Long(formId)}).get(0));
		businessId = businessId.split("\\;")[businessId.split("\\;").length-1];//取分号分隔的最后一段作为业务ID
		return getFormInterface().getDomainValue(formId, domainName, businessId);
	}
	
	/**
	 * 转义字符串，使其可安全放入脚本的字符串字面量中
	 */
	private String escapeLiteral(String value){
		// Backslashes are doubled first, so those added for quotes and line breaks are not doubled
		// again; e.g. a"b becomes a\"b.
		return value.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r");
	}
			
	/**
	 * 互斥节点的判断方法，根据节点设置的条件表达式计算流转方向。
	 */
	public String decide(ExecutionContext context) throws WorkflowException {		

		Node node = context.getNode();
		Object[] logicSet = getLogicSet(new Long(node.getId()));
		String expression = String.valueOf(logicSet[0]);
		Pattern pattern = Pattern.compile(new String("((\\[).*?\\])"),Pattern.CASE_INSENSITIVE); //匹配中括号中的规则，包含非贪婪的集合规则
		Token token = context.getToken();
		String formId = null;
		// Main-form flag "0" uses the node's own form id and "1" the process main form; any other
		// value leaves formId null.
		if("0".equals(logicSet[2])){
			formId = String.valueOf(logicSet[1]);
		}
		else if("1".equals(logicSet[2])){
			formId=token.getProcessInstance().getMainFormId();
		}
		
		Matcher matcher = pattern.matcher(expression);
		Map<String, Object> formDataMap = new HashMap<String, Object>();
		// Each bracketed token, e.g. "[form.amount]", is fetched by the field name after the first
		// dot ("amount"). A repeated token is fetched again and overwrites the same key. The two
		// organization tokens are skipped because they are tested against the user's posts, not
		// the form.
		while(matcher.find()){
			String variable = matcher.group();
			String filtVariable = variable.substring(variable.indexOf(".")+1,variable.length()-1);
			
			if("[当前处理人]".equals(variable)|| "[发起人]".equals(variable)){//组织机构行为代码
				continue;
			}
			Object returnValue = getFormData(filtVariable,formId, context);
			formDataMap.put(variable, returnValue);
		}
		// Layout as the loops read it: "$"-separated segments alternate between a condition group
		// and a skipped segment, and the last segment is the default transition. A group is
		// "|"-separated conditions ending with its transition name. Each condition is
		// operand,operator,value, with an optional fourth part "并且" or "或者" linking it to the next
		// condition.
		String[] sets = expression.split("\\$"); //$分割成集合
		Double first = null;
		Double last = null;
		StringBuffer tempStr = new StringBuffer("");
		for(int i=0;i < sets.length-1;i+=2){
			// Example: group "[form.amount],big,1000|approve" with amount 1500 builds String flag
			// = String.valueOf(((1500.0)>(1000.0))), which sets flag to "true" and returns
			// "approve".
			StringBuffer conStr = new StringBuffer("String flag = String.valueOf(");
			String conditionGroup = sets[i];
			String conditionGroups[] = conditionGroup.split("\\|");
			for(int j=0;j< conditionGroups.length-1;j++){//循环组合条件
				conStr.append("(");
				String[] conditions = conditionGroups[j].split(",");
				if("[当前处理人]".equals(conditions[0])){//判断当前处理人
					UserInfo userInfo = getUupInterface().getCurrentUserInfo();
					// Organization operands ignore the operator. They test only whether any row of
					// the user's post list has conditions[2] as its second element, and write true
					// or false into the script.
					conStr.append(isGroupOf(userInfo.getUserId(),conditions[2]));
					
				}else if("[发起人]".equals(conditions[0])){//判断发起人
					String startorId = String.valueOf(context.getContextInstance().getVariable("processStarter"));
					conStr.append(isGroupOf(startorId,conditions[2]));
					
				}else if("StrEqu".equals(conditions[1])){//如果字符串相等
					String tmpStr = conditions[0];
					matcher = pattern.matcher(tmpStr);
					while(matcher.find()){
						String variable = matcher.group();
						Object formData = formDataMap.get(variable);
						// Each bracketed token in the operand is replaced by its form value, or by
						// an empty string when the value is missing; quoteReplacement keeps any $
						// or \ in the value literal.
						tmpStr = tmpStr.replaceAll(new String(new StringBuilder("((\\[)").append(variable.substring(1,variable.length()-1)).append("\\])").toString()),Matcher.quoteReplacement(formData == null ?"":String.valueOf(formData)));						
					}
					// The substituted operand is escaped into a string literal and compared with
					// conditions[2], quoted as given.
					conStr.append("\"").append(conditions[2]).append("\"").append(".equals(String.valueOf(\"").append(escapeLiteral(tmpStr)).append("\"))");					
				}
				else if("StrNEqu".equals(conditions[1])){//如果字符串不相等
					String tmpStr = conditions[0];
					matcher = pattern.matcher(tmpStr);
					while(matcher.find()){
						String variable = matcher.group();
						Object formData = formDataMap.get(variable);
						tmpStr = tmpStr.replaceAll(new String(new StringBuilder("((\\[)").append(variable.substring(1,variable.length()-1)).append("\\])").toString()),Matcher.quoteReplacement(formData == null ?"":String.valueOf(formData)));						
					}
					conStr.append("!\"").append(conditions[2]).append("\"").append(".equals(String.valueOf(\"").append(escapeLiteral(tmpStr)).append("\"))");					
				}
				else if("isNull".equals(conditions[1])){//如果为空
					String tmpStr = conditions[0];
					matcher = pattern.matcher(tmpStr);
					while(matcher.find()){
						String variable = matcher.group();
						Object formData = formDataMap.get(variable);
						tmpStr = tmpStr.replaceAll(new String(new StringBuilder("((\\[)").append(variable.substring(1,variable.length()-1)).append("\\])").toString()),Matcher.quoteReplacement(formData == null ?"":String.valueOf(formData)));						
					}
					conStr.append("\"\"").append(".equals(String.valueOf(\"").append(escapeLiteral(tmpStr)).append("\"))");					
				}
				else if("notNull".equals(conditions[1])){//如果不为空
					String tmpStr = conditions[0];
					matcher = pattern.matcher(tmpStr);
					while(matcher.find()){
						String variable = matcher.group();
						Object formData = formDataMap.get(variable);
						tmpStr = tmpStr.replaceAll(new String(new StringBuilder("((\\[)").append(variable.substring(1,variable.length()-1)).append("\\])").toString()),Matcher.quoteReplacement(formData == null ?"":String.valueOf(formData)));						
					}
					conStr.append("!\"\"").append(".equals(String.valueOf(\"").append(escapeLiteral(tmpStr)).append("\"))");					
				}
				else{//比较大小,简单方法
					try {
						String tmpStr = conditions[0];
						matcher = pattern.matcher(tmpStr);
						while(matcher.find()){
							String variable = matcher.group();
							Object formData = formDataMap.get(variable);
							// A missing or empty form value becomes "0", so an empty amount
							// compares as zero.
							tmpStr = tmpStr.replaceAll(new String(new StringBuilder("((\\[)").append(variable.substring(1,variable.length()-1)).append("\\])").toString()),formData !=null && !"".equals(String.valueOf(formData)) ? String.valueOf(formData) : "0");						
						}
						// If either side is not a number, the catch turns this condition into
						// false rather than failing the decision.
						first = Double.valueOf(tmpStr);
						last = Double.valueOf(conditions[2]);
						tempStr.append("(").append(first).append(")");						
						if("small".equals(conditions[1])){//在队列添加比较符号
							tempStr.append("<");
						}
						else if("smallE".equals(conditions[1])){
							tempStr.append("<=");
						}
						else if("big".equals(conditions[1])){
							tempStr.append(">");
						}
						else if("bigE".equals(conditions[1])){
							tempStr.append(">=");
						}
						else if("NumEqu".equals(conditions[1])){
							tempStr.append("==");
						}
						else if("NumNEqu".equals(conditions[1])){
							tempStr.append("!=");
						}
						tempStr.append("(").append(last).append(")");						
					} 
					catch (Exception ex) {
						tempStr.setLength(0);
						tempStr.append("false");
					} finally{
						conStr.append(tempStr.toString());
						tempStr.setLength(0);
					}
				}
				conStr.append(")");
				if(conditions.length==4){//追加与下一条件之间的逻辑连接词
					conStr.append(" ").append(conditions[3]).append(" ");
				}
			}
			conStr.append(")");//比较组织关闭
			
			// The linking words become Java operators, so two conditions read like (a) && (b).
			String conString = conStr.toString().replaceAll("并且", "&&");//中文逻辑词替换为运算符
			conString = conString.replaceAll("或者", "||");
			
			// Each group gets a fresh interpreter, so no variables carry over between groups.
			Interpreter interpreter = new Interpreter();
			try {				
				interpreter.eval(conString);
				Object outputValue = interpreter.get("flag");
				// flag holds a String, so only the text "true" selects this group's last element,
				// its transition name; an evaluation error becomes a WorkflowException.
				if("true".equals(outputValue)) return conditionGroups[conditionGroups.length-1];
			}
			catch (EvalError ex) {
				throw new WorkflowException(ex.getMessage());
			}
		}
		
		// No group matched, so the last "$" segment is used as the default transition.
		return sets[sets.length-1];
	}
	
}
