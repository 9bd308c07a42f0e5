/*
 * Renders the two process-image tags for a live leave task and checks their HTML. Before each test
 * a fresh leave instance is started under a unique business name, and lisi's approval task is
 * taken from it. render runs a tag inside a Spring transaction against a mock page context and
 * returns the response text. The assertions find VML text boxes by node name, together with the
 * attributes that mark the current node.
 */
package com.alsabex.workflow.tag;

import static org.junit.Assert.assertTrue;

import com.alsabex.workflow.WorkflowTestBase;

import java.util.List;

import javax.servlet.jsp.tagext.TagSupport;

import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPageContext;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * 两个流程图标签画出流程的节点，并标出当前节点（审批）
 */
public class ProcessImageTagTest extends WorkflowTestBase {

	private long taskId;

	private String business;

	@Before
	public void startLeave() {
		// The unique name lets the to-do filter see only this test's instance.
		business = unique("请假");
		pis.startProcess(7L, deploy("leave.xml"), "B1", "zhangsan", business, null, "送审批", OPINION);
		List<Object[]> rows = todo("lisi", business);
		// Read through Number, so the query's numeric column type does not matter.
		taskId = ((Number) rows.get(0)[0]).longValue();
	}

	/**
	 * 像宿主的页面那样（请求内打开session）渲染标签，返回输出
	 */
	private String render(final TagSupport tag) throws Exception {
		final MockPageContext page = new MockPageContext();
		// UTF-8 is set before writing so that the Chinese node names survive getContentAsString.
		page.getResponse().setCharacterEncoding("UTF-8");
		new TransactionTemplate(ctx.getBean(PlatformTransactionManager.class))
				.execute(new TransactionCallbackWithoutResult() {
					protected void doInTransactionWithoutResult(TransactionStatus status) {
						try {
							tag.setPageContext(page);
							tag.doEndTag();
							// Flushes so the tag output reaches the mock response before it is
							// read.
							page.getOut().flush();
						} catch (Exception e) {
							// The callback can't throw checked exceptions, so they are wrapped;
							// the runtime exception also rolls back the transaction.
							throw new IllegalStateException(e);
						}
					}
				});
		return ((MockHttpServletResponse) page.getResponse()).getContentAsString();
	}

	@Test
	public void tokenTagDrawsTheNodesWithTheCurrentOneMarked() throws Exception {
		AlsabexProcessImageTokenTag tag = new AlsabexProcessImageTokenTag();
		tag.setTask(taskId);
		String html = render(tag);
		for (String node : new String[] { "开始", "申请", "复核", "结束" }) {
			// (?s) lets .* span lines, and [^\n]* keeps each node's 'handle' marker and its label
			// on the same line. Every node except 审批 is expected to carry that marker.
			assertTrue(html.matches("(?s).*'handle'\\)\"[^\\n]*>" + node + "</v:TextBox>.*"));
		}
		assertTrue(html.matches("(?s).*'current'\\)\" strokeColor='red' strokeweight='2'[^>]*>[^\\n]*>审批</v:TextBox>.*"));
		assertTrue(html.contains(">送复核</v:TextBox>"));
		assertTrue(html.trim().endsWith("</div>"));
	}

	@Test
	public void popTagDrawsTheNodesTheCurrentOneAndItsHandlers() throws Exception {
		AlsabexProcessImageTokenPopTag tag = new AlsabexProcessImageTokenPopTag();
		tag.setTask(taskId);
		tag.setIsurger(true);
		String html = render(tag);
		for (String node : new String[] { "开始", "申请", "审批", "复核", "结束" }) {
			assertTrue(html.contains(">" + node + "</v:TextBox>"));
		}
		assertTrue(html.matches("(?s).*'current'\\)\" fillcolor='#FFF000'[^\\n]*>审批</v:TextBox>.*"));
		// 弹出框：申请已由张三办理，审批待李四处理，可催办
		assertTrue(html.contains("处理人员：&nbsp;张三<br>处理意见：&nbsp;同意"));
		assertTrue(html.contains("当前状态：&nbsp;待处理"));
		assertTrue(html.contains("处理人员：&nbsp;李四 <br>&nbsp;&nbsp;<a href='#'>催办</a>"));
		// 走过的“提交”线用走过的颜色；包含判断走完整个父节点链
		assertTrue(html.contains("strokeColor='#80FF80' status='Queued' oldStatus='Finished' filled='false' style='position:absolute;z-index:1000;left:0;top:0' Points='120,100"));
		assertTrue(html.contains("obj = obj.parentNode;}return false;}"));
	}
}
