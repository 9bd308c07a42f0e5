/*
 * Checks the plugin-type registry. typeOf returns the first registered PluginTypeInfo whose
 * matcher accepts a value, so list order decides when several match. With a string type and a CLOB
 * type both set to length 4, values up to four characters and null pick the string type, and
 * longer values pick the CLOB type. newPlugin builds the configured class, and a type with none
 * fails with WorkflowException.
 */
package com.alsabex.workflow.workflowDesign.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.alsabex.workflow.bo.TwfBaseNodesettingPlugin;
import com.alsabex.workflow.exception.WorkflowException;
import com.alsabex.workflow.workflowDesign.plugin.matcher.ClobMatcher;
import com.alsabex.workflow.workflowDesign.plugin.matcher.StringMatcher;
import com.alsabex.workflow.workflowDesign.plugin.type.PluginType;
import com.alsabex.workflow.workflowDesign.plugin.type.PluginTypeInfo;

import java.util.Arrays;

import org.junit.Test;

public class PluginTypeTest {

	private static PluginTypeInfo typeOf(Object value) {
		for (PluginTypeInfo info : PluginType.getPluginTypes()) {
			if (info.matches(value)) {
				return info;
			}
		}
		return null;
	}

	@Test
	public void theRegistryPicksTheTypeByTheValuesLength() {
		PluginTypeInfo string = new PluginTypeInfo();
		StringMatcher stringMatcher = new StringMatcher();
		stringMatcher.setStringLength(4);
		string.setMatcher(stringMatcher);
		string.setPluginClass(TwfBaseNodesettingPlugin.class);
		PluginTypeInfo clob = new PluginTypeInfo();
		ClobMatcher clobMatcher = new ClobMatcher();
		clobMatcher.setStringLength(4);
		clob.setMatcher(clobMatcher);
		// setPluginTypes on a throwaway instance fills the registry that the static getPluginTypes
		// reads.
		new PluginType().setPluginTypes(Arrays.asList(string, clob));

		assertSame(string, typeOf("abcd"));
		assertSame(string, typeOf(null));
		assertSame(clob, typeOf("abcde"));
		assertEquals(TwfBaseNodesettingPlugin.class, typeOf("ab").newPlugin().getClass());
		try {
			// No plugin class is set on the CLOB type, hence 'null' in the message.
			clob.newPlugin();
			fail();
		} catch (WorkflowException e) {
			assertEquals("无法初始化插件'null'", e.getMessage());
		}
	}
}
