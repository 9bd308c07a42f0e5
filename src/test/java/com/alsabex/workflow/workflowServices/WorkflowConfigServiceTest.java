/*
 * Exercises actor-setting maintenance and configuration values through wcs. Each setUp saves two
 * inactive settings under a fresh name, 甲 with sequence 2 and 乙 with sequence 1. Lists that sort
 * by sequence therefore give 乙 before 甲, and flags, aliases and prefixes all derive from the same
 * name.
 */
package com.alsabex.workflow.workflowServices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alsabex.workflow.WorkflowTestBase;
import com.alsabex.workflow.bo.TwfBaseActorSetting;
import com.alsabex.workflow.bo.TwfBaseConfig;
import com.alsabex.workflow.exception.WorkflowException;
import com.strongmvc.orm.hibernate.Page;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/**
 * 选人设置的维护及其配置值；这里的设置都不启用，不影响其他测试的选人
 */
public class WorkflowConfigServiceTest extends WorkflowTestBase {

	private String name;

	private TwfBaseActorSetting first;

	private TwfBaseActorSetting second;

	@Before
	public void setUp() {
		name = unique("选人设置");
		first = save("甲", 2L);
		second = save("乙", 1L);
	}

	private TwfBaseActorSetting save(String suffix, Long sequence) {
		TwfBaseActorSetting as = new TwfBaseActorSetting();
		as.setAsName(name + suffix);
		as.setAsAlias(name + suffix + "别名");
		as.setAsPrefix(name + suffix + "前缀");
		as.setAsFlag(name + suffix + "标记");
		as.setAsHandlerClass("personActorSetting");
		as.setAsIsActive("0");
		as.setAsSequence(sequence);
		wcs.saveActorSetting(as);
		return as;
	}

	private List<String> names(List<TwfBaseActorSetting> settings) {
		List<String> list = new ArrayList<String>();
		for (TwfBaseActorSetting as : settings) {
			list.add(as.getAsName());
		}
		return list;
	}

	@Test
	public void actorSettingsAreQueriedCheckedAndDeleted() {
		// The name filter matches by part, since both names start with name, and only inactive "0"
		// rows are asked for.
		Page<TwfBaseActorSetting> page = wcs.queryActorSettings(new Page(10), name, null, null, "0");
		assertEquals(2, page.getTotalCount());
		assertEquals(Arrays.asList(name + "乙", name + "甲"), names(page.getResult()));
		assertEquals(Arrays.asList(name + "甲"), names(wcs.queryActorSettings(new Page(10), null, name + "甲别名",
				null, null).getResult()));
		assertEquals(Arrays.asList(name + "乙", name + "甲"), names(wcs.getActorSettings(null, null, name, null)));
		assertTrue(wcs.getActorSettings(name, null, null, "1").isEmpty());
		assertEquals(name + "甲", wcs.getActorSettingById(String.valueOf(first.getAsId())).getAsName());

		// The check methods compare whole values: a full name is found, the bare shared name is
		// not.
		assertTrue(wcs.checkSameName(name + "甲"));
		assertTrue(wcs.checkSameAlias(name + "乙别名"));
		assertTrue(wcs.checkSamePrefix(name + "乙前缀"));
		assertFalse(wcs.checkSameName(name));
		assertFalse(wcs.checkSameAlias(""));
		// An empty id is refused with WorkflowException; the empty catch is the expected path.
		try {
			wcs.getActorSettingById("");
			throw new AssertionError("空ID应报错");
		} catch (WorkflowException e) {
		}

		// Ids are passed as one comma-separated string.
		wcs.delActorSettingByIds(first.getAsId() + "," + second.getAsId());
		assertTrue(wcs.getActorSettings(name, null, null, null).isEmpty());
	}

	@Test
	public void configValuesSelectTheSettingsOfTheirClass() {
		// The arguments hold the flags for the classes ag, ra and mg in that order,
		// comma-separated; the empty string gives mg no settings.
		wcs.saveActorSettingConfig(first.getAsFlag() + "," + second.getAsFlag(), second.getAsFlag(), "");
		assertEquals(Arrays.asList(name + "乙", name + "甲"), names(wcs.getActorSettingsByConfigClass("ag", "0")));
		assertEquals(Arrays.asList(name + "乙"), names(wcs.getActorSettingsByConfigClass("ra", null)));
		assertTrue(wcs.getActorSettingsByConfigClass("mg", null).isEmpty());
		// Asking for active settings finds none, as both are saved inactive.
		assertTrue(wcs.getActorSettingsByConfigClass("ag", "1").isEmpty());

		// A config row of any class name, here the unique name, selects the settings whose flags
		// it lists.
		TwfBaseConfig config = new TwfBaseConfig();
		config.setCgClass(name);
		config.setCgValue(first.getAsFlag());
		wcs.saveConfig(config);
		assertEquals(Arrays.asList(name + "甲"), names(wcs.getActorSettingsByConfigClass(name, null)));

		// null leaves ag as it was, while "" clears ra.
		wcs.saveActorSettingConfig(null, "", null);
		assertEquals(2, wcs.getActorSettingsByConfigClass("ag", null).size());
		assertTrue(wcs.getActorSettingsByConfigClass("ra", null).isEmpty());
		assertTrue(wcs.getActorSettingsByConfigClass("", null).isEmpty());
	}
}
