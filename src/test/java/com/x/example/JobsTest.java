/*
 * Integration tests for the Spring context built from App: batch sync through UpdateBatchHandler,
 * paging, rollback of a failed batch save, and the conditions under which a PerformanceInterceptor
 * bean exists. The context is shared across tests, so each test starts by emptying the item table
 * through plain JDBC. The save and ids helpers seed rows and read the live ids, and ids is the
 * supplier the handler receives.
 */
package com.x.example;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.PerformanceInterceptor;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.IService;
import com.google.common.collect.Sets;
import com.x.commons.constants.GlobalConstants;
import com.x.configure.handler.UpdateBatchHandler;
import com.x.configure.mybatis.MybatisPlusConfig;
import com.x.example.App.Item;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.context.junit4.SpringRunner;

import static com.x.configure.handler.UpdateBatchHandler.*;
import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.Assert.*;

@RunWith(SpringRunner.class)
@SpringBootTest(classes = App.class, properties = {"mybatis-plus.performance=true", "mybatis-plus.maxTime=60000", "mybatis-plus.format=true"})
@ActiveProfiles("dev")
public class JobsTest {
	// Deleted code 1, used to flag an item as logically deleted.
	private static final Integer Y = GlobalConstants.Deleted.Y.getCode();
	@Autowired
	private UpdateBatchHandler handler;
	@Autowired
	private IService<Item> service;
	@Autowired
	private JdbcTemplate jdbc;
	@Autowired
	private PerformanceInterceptor performance;

	@Before
	public void clear() {
		// Raw SQL bypasses @TableLogic, so this physically removes every row, including ones
		// flagged deleted by earlier tests.
		jdbc.update("DELETE FROM item");
	}

	private List<Item> save(String... names) {
		List<Item> items = Arrays.stream(names).map(Item::new).collect(Collectors.toList());
		// saveBatch fills in each item's id, and later assertions compare against those ids.
		service.saveBatch(items);
		return items;
	}

	private List<Long> ids() {
		// service.list skips rows flagged deleted, so this yields only live ids.
		return service.list().stream().map(Item::getId).collect(Collectors.toList());
	}

	@Test
	public void updateBatchUpdatesSavesAndRemovesLogically() {
		List<Item> s = save("a", "b", "c");
		s.get(0).name = "a2";
		s.get(1).setDeleted(Y);
		Item d = new Item("d");
		// a2 is updated, b is flagged deleted, c is left out, and d is new. The expectation is
		// live rows a2 and d, and flagged rows b and c.
		handler.updateBatch(service, Arrays.asList(s.get(0), s.get(1), d), this::ids);
		assertNotNull(d.getId());
		assertEquals(Arrays.asList("a2", "d"), service.list().stream().map(x -> x.name).collect(Collectors.toList()));
		assertEquals(Arrays.asList("b", "c"), jdbc.queryForList("SELECT name FROM item WHERE deleted = 1 ORDER BY name", String.class));
		// A null list is expected to logically delete every live row.
		handler.updateBatch(service, null, this::ids);
		assertTrue(service.list().isEmpty());
	}

	@Test
	public void consumerGetsChangesAndDeletesOnlyWhenAsked() {
		List<Item> s = save("a", "b");
		Map<String, List<Item>> got = new HashMap<>();
		// The consumer receives a map keyed by KEY_UPDATE, KEY_SAVE and KEY_DELETE. Here b, left
		// out of the list, should come back under KEY_DELETE with the deleted code set.
		handler.updateBatch(service, Arrays.asList(s.get(0), new Item("c")), this::ids, true, got::putAll);
		assertEquals(s.get(0).getId(), got.get(KEY_UPDATE).get(0).getId());
		assertEquals("c", got.get(KEY_SAVE).get(0).name);
		Item deleted = got.get(KEY_DELETE).get(0);
		assertEquals(s.get(1).getId(), deleted.getId());
		assertEquals(Y, deleted.getDeleted());
		got.clear();
		handler.updateBatch(service, null, this::ids, false, got::putAll);
		// With false, the map is expected to hold only the update and save keys, not KEY_DELETE.
		assertEquals(Sets.newHashSet(KEY_UPDATE, KEY_SAVE), got.keySet());
	}

	@Test
	public void pageCountsTotal() {
		save("a", "b", "c");
		// Page 1 of size 2 over three rows returns two records, with a total of 3.
		IPage<Item> page = service.page(new Page<>(1, 2));
		assertEquals(2, page.getRecords().size());
		assertEquals(3, page.getTotal());
	}

	@Test
	public void saveBatchRollsBackOnError() {
		try {
			// The second insert is expected to fail, and the first must roll back with it, leaving
			// no rows.
			save("a", "name too long");
			fail();
		} catch (RuntimeException expected) {
		}
		assertTrue(service.list().isEmpty());
	}

	@Test
	public void performancePluginOnlyWhenEnabledUnderTestProfiles() {
		// These values come from the maxTime and format properties on the test class.
		assertEquals(60000, performance.getMaxTime());
		assertTrue(performance.isFormat());
		ApplicationContextRunner runner = new ApplicationContextRunner().withUserConfiguration(MybatisPlusConfig.class);
		// Under dev without the performance property, no interceptor bean is expected.
		runner.withPropertyValues("spring.profiles.active=dev").run(c -> assertThat(c).doesNotHaveBean(PerformanceInterceptor.class));
		// Under prod, the bean is expected to stay absent even when the property is true.
		runner.withPropertyValues("spring.profiles.active=prod", "mybatis-plus.performance=true")
				.run(c -> assertThat(c).doesNotHaveBean(PerformanceInterceptor.class));
	}
}
