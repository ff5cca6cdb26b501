/*
 * Starts a Spring Boot host under the dev profile with the performance property on, then drives
 * UpdateBatchHandler against a MyBatis-Plus service for a small Item entity. The run saves three
 * items, edits the reloaded rows and syncs them again with a change consumer. It then prints the
 * live rows and one page. Item, ItemMapper and ItemService supply the entity, mapper and service
 * bean that the handler and the page query work on.
 */
package com.x.example;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.IService;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.google.common.collect.Lists;
import com.x.commons.base.BaseModel;
import com.x.commons.constants.GlobalConstants;
import com.x.configure.handler.UpdateBatchHandler;

import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.stereotype.Service;

/**
 * 示例：加载配置模块的宿主应用（H2 内存库）
 */
@SpringBootApplication(scanBasePackages = "com.x")
@MapperScan("com.x.example")
public class App {
	@SuppressWarnings("unchecked")
	public static void main(String[] args) {
		// The dev profile together with mybatis-plus.performance=true is the setting under which
		// JobsTest expects a PerformanceInterceptor bean to exist.
		ConfigurableApplicationContext ctx = new SpringApplicationBuilder(App.class).profiles("dev")
				.properties("mybatis-plus.performance=true").run(args);
		UpdateBatchHandler handler = ctx.getBean(UpdateBatchHandler.class);
		// Looked up by the raw IService type, so getBean resolves only while ItemService is the
		// single IService bean; the raw lookup is why the unchecked warning is suppressed.
		IService<Item> service = ctx.getBean(IService.class);
		// Evaluated lazily: each call re-queries the ids of rows that are not logically deleted.
		Supplier<List<Long>> ids = () -> service.list().stream().map(Item::getId).collect(Collectors.toList());
		handler.updateBatch(service, Lists.newArrayList(new Item("a"), new Item("b"), new Item("c")), ids);
		List<Item> list = service.list();
		// Renames the first row, marks the second deleted and replaces the third with an unsaved
		// item. The next call therefore carries an update, a flagged delete, a new save, and a
		// stored row that is absent from the list.
		list.get(0).name = "a2";
		list.get(1).setDeleted(GlobalConstants.Deleted.Y.getCode());
		list.set(2, new Item("d"));
		// Passing true asks for the consumer's map to carry deleted rows as well, which JobsTest
		// checks under KEY_DELETE.
		handler.updateBatch(service, list, ids, true, m -> System.out.println("consumer: " + m));
		System.out.println("rows: " + service.list());
		// Page 1 of size 1 holds a single record, while the total counts every live row.
		IPage<Item> page = service.page(new Page<>(1, 1));
		System.out.println("page 1: " + page.getRecords() + ", total: " + page.getTotal());
		ctx.close();
	}

	public static class Item extends BaseModel {
		public String name;

		public Item() {
		}

		public Item(String name) {
			this.name = name;
		}

		@Override
		public String toString() {
			return getId() + ":" + name + ":" + getDeleted();
		}
	}

	public interface ItemMapper extends BaseMapper<Item> {
	}

	@Service
	public static class ItemService extends ServiceImpl<ItemMapper, Item> {
	}
}
