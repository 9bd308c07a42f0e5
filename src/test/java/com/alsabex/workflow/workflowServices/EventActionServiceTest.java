/*
 * Tests the event-action service against two action types and three actions that setUp builds
 * fresh before each test: two actions under the mail type and one under the SMS type. setUp saves
 * the types before the actions that refer to them. Every type name, action name and action class
 * string carries the prefix held in name, so the ids helper can keep only this test's rows when it
 * compares against service-wide listings. One test covers type lookup, paged search, name checks
 * and deleting types together with their actions; the other covers action lookup, filtered search,
 * name checks and deleting actions.
 */
package com.alsabex.workflow.workflowServices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alsabex.workflow.WorkflowTestBase;
import com.alsabex.workflow.bo.TWfInfoEventAction;
import com.alsabex.workflow.bo.TWfInfoEventActionType;
import com.alsabex.workflow.workflowInterface.IEventActionService;
import com.strongmvc.orm.hibernate.Page;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 事件类型和事件：类型“邮件”下有两个事件，类型“短信”下有一个
 */
public class EventActionServiceTest extends WorkflowTestBase {

	@Autowired
	private IEventActionService eas;

	/**
	 * Prefix from unique(...). It starts every type and action name built here and ends every
	 * action class string, and ids(List) filters on it.
	 */
	private String name;

	private TWfInfoEventActionType mail;

	private TWfInfoEventActionType sms;

	private TWfInfoEventAction send;

	private TWfInfoEventAction copy;

	private TWfInfoEventAction text;

	@Before
	public void setUp() {
		// name must be set before type() and action() run, because both build their strings from
		// it.
		name = unique("事件");
		mail = type("邮件");
		sms = type("短信");
		// The send actions of both types share the suffix 发送, so the later name search can match
		// one action under each type.
		send = action(mail, "发送", "com.example.SendMail");
		copy = action(mail, "抄送", "com.example.CopyMail");
		text = action(sms, "发送", "com.example.SendSms");
	}

	/**
	 * The tests read getEatId() from the returned object after the save, so it must be the same
	 * instance that was passed to saveEventActionType.
	 */
	private TWfInfoEventActionType type(String suffix) {
		TWfInfoEventActionType type = new TWfInfoEventActionType();
		type.setEatName(name + suffix);
		eas.saveEventActionType(type);
		return type;
	}

	/**
	 * The action name is the type's full name plus the suffix, for example prefix+邮件+抄送, which is
	 * the form checkEventByName is probed with. The class string ends with the prefix, so an
	 * eaClass search on name reaches all three actions.
	 */
	private TWfInfoEventAction action(TWfInfoEventActionType type, String suffix, String eaClass) {
		TWfInfoEventAction ea = new TWfInfoEventAction();
		ea.setEaName(type.getEatName() + suffix);
		ea.setEaClass(eaClass + name);
		ea.setTWfInfoEventActionType(type);
		eas.saveEventAction(ea);
		return ea;
	}

	private Map<String, Object> params(String key, Object value) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(key, value);
		return params;
	}

	/**
	 * Drops rows whose names lack this test's prefix, such as rows left by other tests, and sorts
	 * the ids so the comparison does not depend on the service's ordering.
	 */
	private List<String> ids(List<TWfInfoEventAction> actions) {
		List<String> list = new ArrayList<String>();
		for (TWfInfoEventAction ea : actions) {
			if (ea.getEaName().startsWith(name)) {
				list.add(ea.getEaId());
			}
		}
		Collections.sort(list);
		return list;
	}

	/**
	 * Sorted ids of the given fixtures, used as the expected side against ids(List).
	 */
	private List<String> ids(TWfInfoEventAction... actions) {
		List<String> list = new ArrayList<String>();
		for (TWfInfoEventAction ea : actions) {
			list.add(ea.getEaId());
		}
		Collections.sort(list);
		return list;
	}

	@Test
	public void eventActionTypesAreListedFoundAndDeletedWithTheirActions() {
		assertEquals(name + "邮件", eas.getEventActonType(mail.getEatId()).getEatName());
		assertTrue(eas.getEventActonTypes().size() >= 2);
		// The eatName filter matches both types through the shared prefix, so it matches
		// partially; the next line adds 短 and the result narrows to the SMS type.
		Page<TWfInfoEventActionType> page = eas.findEventActonTypes(new Page(10), params("eatName", name));
		assertEquals(2, page.getTotalCount());
		assertEquals(1, eas.findEventActonTypes(new Page(10), params("eatName", name + "短")).getTotalCount());
		// Returns true for an existing full type name and false for the bare prefix, which no type
		// has as its whole name.
		assertTrue(eas.checkEventTypeByName(name + "短信"));
		assertFalse(eas.checkEventTypeByName(name));
		// An empty id must raise IllegalArgumentException; reaching the throw means no exception
		// came.
		try {
			eas.getEventActonType("");
			throw new AssertionError("空ID应报错");
		} catch (IllegalArgumentException e) {
		}

		// Deleting the mail type also removes its two actions, so only the SMS action remains
		// among this test's rows.
		eas.deleteEventActionType(mail.getEatId());
		assertNull(eas.getEventActonType(mail.getEatId()));
		assertEquals(ids(text), ids(eas.getEventActons()));
		// The array overload deletes the remaining type, and its action goes with it.
		eas.deleteEventActionType(new String[] { sms.getEatId() });
		assertEquals(0, eas.findEventActonTypes(new Page(10), params("eatName", name)).getTotalCount());
		assertTrue(ids(eas.getEventActons()).isEmpty());
	}

	@Test
	public void eventActionsAreListedSearchedAndDeleted() {
		// The loaded action carries its type object, whose name is checked here.
		assertEquals(name + "邮件", eas.getEventActon(send.getEaId()).getTWfInfoEventActionType().getEatName());
		assertEquals(ids(send, copy, text), ids(eas.getEventActons()));
		// eatId narrows the search to the mail type and eaName to this prefix, which gives the two
		// mail actions.
		Map<String, Object> params = params("eatId", mail.getEatId());
		params.put("eaName", name);
		assertEquals(ids(send, copy), ids(eas.findEventActons(new Page(10), params).getResult()));
		// With eatId -1 the result spans both types. eaName 发送 together with the class prefix then
		// selects the send action of each type.
		params.put("eatId", "-1");
		params.put("eaName", "发送");
		params.put("eaClass", name);
		assertEquals(ids(send, text), ids(eas.findEventActons(new Page(10), params).getResult()));
		// The full type-plus-suffix name exists; the prefix followed directly by the suffix
		// matches no action.
		assertTrue(eas.checkEventByName(name + "邮件抄送"));
		assertFalse(eas.checkEventByName(name + "抄送"));

		// Deleting actions leaves their type in place, which the last assertion checks.
		eas.deleteEventAction(copy.getEaId());
		assertEquals(ids(send, text), ids(eas.getEventActons()));
		eas.deleteEventAction(new String[] { send.getEaId(), text.getEaId() });
		assertTrue(ids(eas.getEventActons()).isEmpty());
		assertEquals(name + "邮件", eas.getEventActonType(mail.getEatId()).getEatName());
	}
}
