/*
 * Runs a raw SQL query on a caller-supplied JDBC connection and turns each row into an Object
 * array, reading date-like columns as Timestamps, CLOBs as Strings and BLOBs as byte arrays.
 * returnObjectList gathers every row, the connection-based returnObjectPage fills a Page with one
 * page of rows plus the total count, and the list-based overload slices rows already in memory the
 * same way. SQL and stream errors are rethrown as WorkflowException; the statement and result set
 * are closed here, but the connection is left to the caller.
 */
package com.alsabex.workflow.util;

import com.alsabex.workflow.exception.WorkflowException;
import com.strongmvc.orm.hibernate.Page;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * 用于分翻页控件使用的分页帮助类
 */
public class SplitPageHelper {
	
	/**
	 * Logs under TimeKit's class name, not this class's.
	 */
	static Logger logger = Logger.getLogger(TimeKit.class.getName());
	
	/**
	 * 用于返回对应的链接和对应的SQL语句查询的记录List结果集
	 * 注意：此执行效率相对较低，使用时须注意！
	 * @param co 链接
	 * @param sql 查询SQL
	 * @return 多维列表
	 */
	public static List<Object[]> returnObjectList(Connection co, String sql){
		Statement st = null;
		ResultSet rs = null;
		
		// Raw list returned as List<Object[]>, one entry per row, empty when the query matches
		// nothing.
		List btList =  new  ArrayList(0);
		try {
			st = co.createStatement(java.sql.ResultSet.TYPE_SCROLL_SENSITIVE,java.sql.ResultSet.CONCUR_READ_ONLY);    
			rs = st.executeQuery(sql); 
			
			ResultSetMetaData rsmd = rs.getMetaData(); 
	        int columnCount = rsmd.getColumnCount(); 
	        String[] columnType = new String[columnCount];
	        for (int k = 0; k < columnCount; k++) {
	            // Column types are upper-cased once so the per-cell checks ignore case; JDBC
	            // columns are 1-based, hence k + 1.
	            columnType[k] = rsmd.getColumnTypeName(k + 1).toUpperCase(); 
			}
	        
			while (rs.next()) {
				Object[] obj = new Object[columnCount];
				for(int k=0; k<columnCount; k++){
				    String type = columnType[k];
					System.out.println("sysout-------->"+type);
				    // Date, datetime and timestamp columns are read as Timestamp so the time of
				    // day is kept.
				    if ("DATE".equals(type) || "DATETIME".equals(type)|| "TIMESTAMP".equals(type)){ 
						obj[k] = rs.getTimestamp(k + 1);
					} else if ("CLOB".equals(type)){
						   Clob clob = rs.getClob(k + 1);
						   Reader reader = clob.getCharacterStream();
						   // The CLOB is read in 1024-char chunks until read returns -1; 2500
						   // chars take reads of 1024, 1024 and 452.
						   char[] buffer = new char[1024];
						   StringBuffer outputStr = new StringBuffer("");
						   try {
							int len;
							while((len = reader.read(buffer))!= -1){
								outputStr.append(buffer, 0, len) ;
							}
							obj[k] = outputStr.toString();
						    reader.close();
						} catch (IOException e) {
							e.printStackTrace();
							throw new WorkflowException(e.getMessage());
						}
					} else if ("BLOB".equals(type)){
					   Blob blob = rs.getBlob(k + 1);
					   InputStream is = blob.getBinaryStream();
					   try {
						// The buffer is sized from the BLOB length cast to int, and readFully must
						// fill it, throwing EOFException, an IOException, if the stream ends
						// sooner.
						byte[] buffer = new byte[(int) blob.length()];
						new DataInputStream(is).readFully(buffer);
						obj[k] = buffer;
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
						throw new WorkflowException(e.getMessage());
					} 
					}else{
						obj[k] = rs.getObject(k + 1);
					}
						
				}
				btList.add(obj);
			}
			
		} catch (SQLException ex) {
			ex.printStackTrace();
			logger.error("是他就是他！");
			// Only the message is kept; the SQLException itself is not attached to the
			// WorkflowException.
			throw new WorkflowException(ex.getMessage());
		} finally {
			// Close failures are only printed, so they neither replace the result nor hide an
			// exception already thrown.
			try {
				if (rs != null) rs.close();
				if (st != null) st.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return btList;
	}
	
	/**
	 * 用于返回对应的链接和对应的SQL语句查询的记录分页结果
	 * 注意：此执行效率相对较低，使用时须注意！
	 * @param co 链接
	 * @param sql 查询SQL
	 * @param page 相关分页参数
	 * @return 分页对象
	 */
	public static Page returnObjectPage(Connection co, Page page, String sql){
			Statement st = null;
			ResultSet rs = null;
			
			try {
				List btList =  new ArrayList();
				st = co.createStatement(java.sql.ResultSet.TYPE_SCROLL_SENSITIVE,java.sql.ResultSet.CONCUR_READ_ONLY);    
				rs = st.executeQuery(sql); 
				
				ResultSetMetaData rsmd = rs.getMetaData(); 
		        int columnCount = rsmd.getColumnCount(); 
		        String[] columnType = new String[columnCount];
		        for (int k = 0; k < columnCount; k++) {
		            columnType[k] = rsmd.getColumnTypeName(k + 1).toUpperCase(); 
				}
		        
		        // Moving to the last row gives the total row count, 0 for an empty result.
		        rs.last(); 
		        int count = rs.getRow(); 
		        rs.first(); 
		        if(count!=0){
		        	// Page 3 of size 10 gives n = 20 and pn = 30; with 25 rows pn drops to 25, so
		        	// rows 21 to 25 are copied.
		        	int n = (page.getPageNo()-1) * page.getPageSize();
			        int pn = n + page.getPageSize();
			        if(count<pn) pn = count;
					rs.absolute(n+1);
			        // The cursor starts on row n+1 and advances after each copy; if n is past the
			        // end, i starts above pn and nothing is copied, though totalCount is still
			        // set.
			        for(int i = n+1; i < pn+1; i++){
					    Object[] obj = new Object[columnCount];
					    for(int k=0; k<columnCount; k++){
					    	String type = columnType[k];
						    if ("DATE".equals(type) || "DATETIME".equals(type)|| "TIMESTAMP".equals(type)){ 
								obj[k] = rs.getTimestamp(k + 1);
							} else if ("CLOB".equals(type)){
								   Clob clob = rs.getClob(k + 1);
								   Reader reader = clob.getCharacterStream();
								   char[] buffer = new char[1024];
								   StringBuffer outputStr = new StringBuffer("");
								   try {
									int len;
									while((len = reader.read(buffer))!= -1){
										outputStr.append(buffer, 0, len) ;
									}
									obj[k] = outputStr.toString();
								    reader.close();
								} catch (IOException e) {
									e.printStackTrace();
									throw new WorkflowException(e.getMessage());
								}
							} else if ("BLOB".equals(type)){
							   Blob blob = rs.getBlob(k + 1);
							   InputStream is = blob.getBinaryStream();
							   try {
							    	byte[] buffer = new byte[(int) blob.length()];
								    new DataInputStream(is).readFully(buffer);
								    obj[k] = buffer;
								    is.close();
								} catch (IOException e) {
									e.printStackTrace();
									throw new WorkflowException(e.getMessage());
								} 
							}else{
								obj[k] = rs.getObject(k + 1);
							}
					    }
					    btList.add(obj);
					    rs.next();
			        }
		        }
		        page.setTotalCount(count);
		        page.setResult(btList);
			} catch (SQLException ex) {
				ex.printStackTrace();
				throw new WorkflowException(ex.getMessage());
			} finally {
				try {
					if (rs != null) rs.close();
					if (st != null) st.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			return page;
	}
	
	/**
	 * 用于将指定的List结果集填充至分页参数page中,返回
	 * @param dataList 结果列表
	 * @param page 分页参数
	 * @return 分页对象
	 */
	public static Page returnObjectPage(List<Object[]> dataList, Page page){
			List btList =  new ArrayList();
	        int count = dataList.size(); 
	        if(count!=0){
	        	// Same page arithmetic with 0-based indexes: page 2 of size 10 over 15 items
	        	// copies items 10 to 14. pageNo must be at least 1, since a negative n makes get
	        	// throw.
	        	int n = (page.getPageNo()-1) * page.getPageSize();
		        int pn = n + page.getPageSize();
		        if(count<pn) pn = count;
		        for(int i = n; i < pn; i++){
		        	btList.add(dataList.get(i));
		        }	
	        }
	        page.setTotalCount(count);
	        page.setResult(btList);
	        
		return page;
	}
}
