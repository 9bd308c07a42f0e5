/*
 * Copies the fields of a jBPM task instance into a TaskInstanceBean, including the list of actors
 * who may handle the task. Any other source type, or a null argument, leaves the target untouched.
 */
package com.alsabex.workflow.util;

import com.alsabex.workflow.po.TaskInstanceBean;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jbpm.taskmgmt.exe.PooledActor;
import org.jbpm.taskmgmt.exe.TaskInstance;

public class BeanCopyUtil {
	
	/**
	 * 拷贝jbpm数据类到对应的PO类中
	 * @param jbpmBo 数据类，由PO负责转换
	 * @param po  对应的POJO类
	 */
	public static void convert(Object jbpmBo, Object po){
		if(jbpmBo==null||po==null){
			return;
		}
		if( jbpmBo instanceof TaskInstance){
			//如果是待办任务实例类
			TaskInstance ti = (TaskInstance)jbpmBo;
			// When the source is a TaskInstance the target must be a TaskInstanceBean, otherwise
			// this cast throws ClassCastException.
			TaskInstanceBean tiBean = (TaskInstanceBean) po;
			tiBean.setTaskId(ti.getId());
			tiBean.setTaskName(ti.getName());
			tiBean.setEndDate(TimeKit.formatDate(ti.getEnd(),"long"));
			tiBean.setTaskActorId(ti.getActorId());
			tiBean.setPreTaskInstance(ti.getPreTaskInstance());
			tiBean.setFetchTasks(ti.getFetchTasks());
			tiBean.setNodeId(ti.getNodeId());
			tiBean.setNodeName(ti.getNodeName());
			
			List<String> processHandler = new ArrayList<String>(0);
			// A task with its own actor lists only that id; an unassigned task lists the ids of
			// its pooled actors instead.
			if(ti.getActorId()==null)
			{
				for(Iterator i = ti.getPooledActors().iterator();i.hasNext();)
					processHandler.add(((PooledActor)i.next()).getActorId());
			}
			else
			{
				processHandler.add(ti.getActorId());
			}
			
			tiBean.setActorIdLst(processHandler);
			
		}
	}
	
}
