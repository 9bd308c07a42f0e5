package com.alsabex.workflow.bo;

import java.io.Serializable;
import java.util.Date;

/**
 * 流程数据临时表
 * 
 */
public class TwfInfoDataBackup implements Serializable {
	
	/**
	 * Every field in this class starts as null, dbId included; nothing here assigns defaults, so a
	 * new backup row has no identifier until setDbId is called.
	 */
	private Long dbId; 

	/**
	 * 任务引用
	 */
	private Long dbTaskinstance; 

	/**
	 * 任务实例ID
	 */
	private Long dbTiId;

	/**
	 * 任务实例参与者
	 */
	private String dbTiActorid; 
	
	/**
	 * <pre>任务创建时间</pre>
	 */
    private Date dbTiCreate; 
	
	/**
	 * <pre>任务开始时间</pre>
	 */
    private Date dbTiStart; 
	
	/**
	 * <pre>任务结束时间</pre>
	 */
    private Date dbTiEnd; 
	
	/**
	 * <pre>到期时间</pre>
	 */
    private Date dbTiDuedate; 
	
    /**
     * 任务是否已取消
     */
    private Long dbTiIscancelled;
    
    /**
     * <pre>任务暂停标记</pre>
     */
    private Long dbTiIssuspended; 
    
    /**
     * <pre>任务打开标记</pre>
     */
    private Long dbTiIsopen; 
	
    /**
     * <pre>任务结束信号标记</pre>
     */
    private Long dbTiIssignalling; 
	
    /**
     * <pre>任务阻断标记</pre>
     */
    private Long dbTiIsblocking; 
    
	/**
	 * <pre>令牌实例表 主键</pre>
	 */
    private Long dbTkId;
    
	/**
	 * <pre>令牌开始时间</pre>
	 */
    private Date dbTkStart;
    
	/**
	 * <pre>令牌结束时间</pre>
	 */
    private Date dbTkEnd;
	
	/**
	 * <pre>进入节点时间</pre>
	 */
    private Date dbTkNodeenter; 
	
    /**
     * <pre>任务父标记可用</pre> 
     */
    private Long dbTkIsableparent; 
	
	/**
	 * <pre>任务暂停标记</pre>
	 */
    private Long dbTkIssuspended;
	
	/**
	 * <pre>活动节点</pre>
	 */
    private Long dbTkNode; 
	
	/**
	 * <pre>子流程</pre>
	 */
    private Long dbTkSubpro; 
	
	/**
	 * <pre>任务锁</pre>
	 */
    private String dbTkLock; 
	
	/**
	 * <pre>分支ID</pre>
	 */
    private String dbTkForkid; 

    
    
    /**
     * dbClass is kept exactly as given; no check limits it to a set of values, so null or an empty
     * string pass through unchanged.
     */
    private String dbClass;
	/**
	 * @return Returns the dbClass.
	 */
    public String getDbClass() {
		return dbClass;
	}
	/**
	 * @param dbClass The dbClass to set.
	 */
	public void setDbClass(String dbClass) {
		this.dbClass = dbClass;
	}
	/**
	 * @return Returns the dbId.
	 */
    public Long getDbId() {
		return dbId;
	}
	/**
	 * @param dbId The dbId to set.
	 */
	public void setDbId(Long dbId) {
		this.dbId = dbId;
	}
	/**
	 * @return Returns the dbTaskinstance.
	 */
    public Long getDbTaskinstance() {
		return dbTaskinstance;
	}
	/**
	 * @param dbTaskinstance The dbTaskinstance to set.
	 */
	public void setDbTaskinstance(Long dbTaskinstance) {
		// Setting dbTaskinstance leaves dbTiId alone, and the reverse holds too; if both must
		// point at the same task, the caller keeps them consistent.
		this.dbTaskinstance = dbTaskinstance;
	}
 
	/**
	 * @return Returns the dbTiActorid.
	 */
    public String getDbTiActorid() {
		return dbTiActorid;
	}
	/**
	 * @param dbTiActorid The dbTiActorid to set.
	 */
	public void setDbTiActorid(String dbTiActorid) {
		this.dbTiActorid = dbTiActorid;
	}
	/**
	 * @return Returns the dbTiDuedate.
	 */
    public Date getDbTiDuedate() {
		// The stored Date object itself is returned, not a copy; since java.util.Date is mutable,
		// changing it through this reference changes the backup row. The same holds for every Date
		// getter in this class.
		return dbTiDuedate;
	}
	/**
	 * @param dbTiDuedate The dbTiDuedate to set.
	 */
	public void setDbTiDuedate(Date dbTiDuedate) {
		// The caller's Date reference is stored directly, so later changes the caller makes to
		// that object show up here.
		this.dbTiDuedate = dbTiDuedate;
	}
	/**
	 * @return Returns the dbTiEnd.
	 */
    public Date getDbTiEnd() {
		return dbTiEnd;
	}
	/**
	 * @param dbTiEnd The dbTiEnd to set.
	 */
	public void setDbTiEnd(Date dbTiEnd) {
		this.dbTiEnd = dbTiEnd;
	}
	/**
	 * @return Returns the dbTiId.
	 */
    public Long getDbTiId() {
		return dbTiId;
	}
	/**
	 * @param dbTiId The dbTiId to set.
	 */
	public void setDbTiId(Long dbTiId) {
		this.dbTiId = dbTiId;
	}
	/**
	 * @return Returns the dbTiIsblocking.
	 */
    public Long getDbTiIsblocking() {
		// The flag fields are Long, not boolean: null means the flag was never set, and any long
		// value is accepted, since nothing restricts them to zero and one.
		return dbTiIsblocking;
	}
	/**
	 * @param dbTiIsblocking The dbTiIsblocking to set.
	 */
	public void setDbTiIsblocking(Long dbTiIsblocking) {
		this.dbTiIsblocking = dbTiIsblocking;
	}
	/**
	 * @return Returns the dbTiIscancelled.
	 */
    public Long getDbTiIscancelled() {
		return dbTiIscancelled;
	}
	/**
	 * @param dbTiIscancelled The dbTiIscancelled to set.
	 */
	public void setDbTiIscancelled(Long dbTiIscancelled) {
		this.dbTiIscancelled = dbTiIscancelled;
	}
	/**
	 * @return Returns the dbTiIsopen.
	 */
    public Long getDbTiIsopen() {
		return dbTiIsopen;
	}
	/**
	 * @param dbTiIsopen The dbTiIsopen to set.
	 */
	public void setDbTiIsopen(Long dbTiIsopen) {
		this.dbTiIsopen = dbTiIsopen;
	}
	/**
	 * @return Returns the dbTiIssignalling.
	 */
    public Long getDbTiIssignalling() {
		return dbTiIssignalling;
	}
	/**
	 * @param dbTiIssignalling The dbTiIssignalling to set.
	 */
	public void setDbTiIssignalling(Long dbTiIssignalling) {
		this.dbTiIssignalling = dbTiIssignalling;
	}
	/**
	 * @return Returns the dbTiIssuspended.
	 */
    public Long getDbTiIssuspended() {
		return dbTiIssuspended;
	}
	/**
	 * @param dbTiIssuspended The dbTiIssuspended to set.
	 */
	public void setDbTiIssuspended(Long dbTiIssuspended) {
		this.dbTiIssuspended = dbTiIssuspended;
	}
	/**
	 * @return Returns the dbTiStart.
	 */
    public Date getDbTiStart() {
		return dbTiStart;
	}
	/**
	 * @param dbTiStart The dbTiStart to set.
	 */
	public void setDbTiStart(Date dbTiStart) {
		this.dbTiStart = dbTiStart;
	}
	/**
	 * @return Returns the dbTkEnd.
	 */
    public Date getDbTkEnd() {
		return dbTkEnd;
	}
	/**
	 * @param dbTkEnd The dbTkEnd to set.
	 */
	public void setDbTkEnd(Date dbTkEnd) {
		this.dbTkEnd = dbTkEnd;
	}
	/**
	 * @return Returns the dbTkForkid.
	 */
    public String getDbTkForkid() {
		return dbTkForkid;
	}
	/**
	 * @param dbTkForkid The dbTkForkid to set.
	 */
	public void setDbTkForkid(String dbTkForkid) {
		this.dbTkForkid = dbTkForkid;
	}
	/**
	 * @return Returns the dbTkId.
	 */
    public Long getDbTkId() {
		return dbTkId;
	}
	/**
	 * @param dbTkId The dbTkId to set.
	 */
	public void setDbTkId(Long dbTkId) {
		this.dbTkId = dbTkId;
	}
	/**
	 * @return Returns the dbTkIsableparent.
	 */
    public Long getDbTkIsableparent() {
		return dbTkIsableparent;
	}
	/**
	 * @param dbTkIsableparent The dbTkIsableparent to set.
	 */
	public void setDbTkIsableparent(Long dbTkIsableparent) {
		this.dbTkIsableparent = dbTkIsableparent;
	}
	/**
	 * @return Returns the dbTkIssuspended.
	 */
    public Long getDbTkIssuspended() {
		return dbTkIssuspended;
	}
	/**
	 * @param dbTkIssuspended The dbTkIssuspended to set.
	 */
	public void setDbTkIssuspended(Long dbTkIssuspended) {
		this.dbTkIssuspended = dbTkIssuspended;
	}
	/**
	 * @return Returns the dbTkLock.
	 */
    public String getDbTkLock() {
		return dbTkLock;
	}
	/**
	 * @param dbTkLock The dbTkLock to set.
	 */
	public void setDbTkLock(String dbTkLock) {
		// Storing a value here only records it; no lock is taken or released by this class.
		this.dbTkLock = dbTkLock;
	}
	/**
	 * @return Returns the dbTkNode.
	 */
    public Long getDbTkNode() {
		return dbTkNode;
	}
	/**
	 * @param dbTkNode The dbTkNode to set.
	 */
	public void setDbTkNode(Long dbTkNode) {
		this.dbTkNode = dbTkNode;
	}
	/**
	 * @return Returns the dbTkNodeenter.
	 */
    public Date getDbTkNodeenter() {
		return dbTkNodeenter;
	}
	/**
	 * @param dbTkNodeenter The dbTkNodeenter to set.
	 */
	public void setDbTkNodeenter(Date dbTkNodeenter) {
		this.dbTkNodeenter = dbTkNodeenter;
	}
	/**
	 * @return Returns the dbTkStart.
	 */
    public Date getDbTkStart() {
		return dbTkStart;
	}
	/**
	 * @param dbTkStart The dbTkStart to set.
	 */
	public void setDbTkStart(Date dbTkStart) {
		// No order is enforced between start and end times, for the token or the task; an end
		// earlier than its start, or an end with no start, is stored as given.
		this.dbTkStart = dbTkStart;
	}
	/**
	 * @return Returns the dbTkSubpro.
	 */
    public Long getDbTkSubpro() {
		return dbTkSubpro;
	}
	/**
	 * @param dbTkSubpro The dbTkSubpro to set.
	 */
	public void setDbTkSubpro(Long dbTkSubpro) {
		this.dbTkSubpro = dbTkSubpro;
	}
	/**
	 * @return Returns the dbTiCreate.
	 */
    public Date getDbTiCreate() {
		return dbTiCreate;
	}
	/**
	 * @param dbTiCreate The dbTiCreate to set.
	 */
	public void setDbTiCreate(Date dbTiCreate) {
		this.dbTiCreate = dbTiCreate;
	}
    
	
}
