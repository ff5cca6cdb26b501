/*
 * Reconciles a stored set of ids against an incoming entity list through a MyBatis-Plus service.
 * Incoming rows whose id is stored are updated, rows without an id are saved, and stored ids that
 * are absent from the list or flagged deleted are removed. An optional consumer receives the
 * update and save lists, and optionally the delete list, after removal.
 */
package com.x.configure.handler;

import com.baomidou.mybatisplus.extension.service.IService;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.x.commons.base.BaseModel;
import com.x.commons.constants.GlobalConstants;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * 简介：批量更新处理
 */
@Component
public class UpdateBatchHandler {
	/**
	 * 变更处理，key：变更结果，save：新增，update：更新，delete：删除
	 */
	public static final String KEY_UPDATE = "update";
	public static final String KEY_SAVE = "save";
	public static final String KEY_DELETE = "delete";
	/**
	 * 批量更新方法
	 */
	public <T extends BaseModel> void updateBatch(IService<T> service, List<T> list, Supplier<List<Long>> supplier) {
		// Passes a null flag and a null consumer, so no change map is built and rows being deleted
		// are never loaded.
		updateBatch(service, list, supplier, null, null);
	}

	/**
	 * 批量更新方法
	 * @param includeDeleteData 是否包括删除数据
	 * @param consumer 外部消费逻辑
	 */
	public <T extends BaseModel> void updateBatch(IService<T> service, List<T> list, Supplier<List<Long>> supplier, Boolean includeDeleteData, Consumer<Map<String, List<T>>> consumer) {
		//变更结果
		Map<String, List<T>>  changeMap =  Maps.newHashMap();
		//数据源ID列表
		List<Long> sourceIds = supplier.get();
		//需要移除额数据
		List<Long> deleteIds = Lists.newArrayList();
		//更新列表
		List<T> updateList = Lists.newArrayList();
		//保存列表
		List<T> saveList = Lists.newArrayList();
		//传入参数为空，则清空数据源ID列表
		if (!CollectionUtils.isEmpty(list)) {
			//临时
			List<Long> tempIds = Lists.newArrayList(sourceIds);
			//获取传入的ID列表
			List<Long> ids = list.stream().map(x -> x.getId()).collect(Collectors.toList());
			//移除列表中存在的数据，剩下的则为需要移除的数据
			tempIds.removeAll(ids);
			// Stored ids missing from the incoming list are deleted. For example, stored ids
			// [1,2,3] and incoming ids [2,3,null] with 3 flagged Y leave tempIds as [1]. The
			// flagged id 3 is then added, giving deleteIds [1,3], while 2 is updated and the
			// null-id row is saved.
			deleteIds.addAll(tempIds);
			//获取标记移除的数据
			List<Long> removeIds = list.stream().filter(x -> x.getDeleted().equals(GlobalConstants.Deleted.Y.getCode())).map(x -> x.getId()).collect(Collectors.toList());
			// Each element's deleted flag must be non-null, because equals is called on it.
			deleteIds.addAll(removeIds);
			//获取更新数据
			updateList = list.stream().filter(x -> x.getId() != null && x.getDeleted().equals(GlobalConstants.Deleted.N.getCode()) && sourceIds.contains(x.getId())).collect(Collectors.toList());
			//批量更新数据
			if(!CollectionUtils.isEmpty(updateList)){
				service.updateBatchById(updateList);
			}
			//匹配新增的数据，进行新增。
			saveList = list.stream().filter(x -> x.getId() == null && x.getDeleted().equals(GlobalConstants.Deleted.N.getCode()) && !sourceIds.contains(x.getId())).collect(Collectors.toList());
			if (!CollectionUtils.isEmpty(saveList)) {
				service.saveBatch(saveList);
			}
		} else {
			// A null or empty incoming list deletes every stored id and leaves the update and save
			// lists empty.
			deleteIds.addAll(sourceIds);
		}
		//外部消费逻辑，移除数据前进行处理
		if (consumer != null) {
			changeMap.put(KEY_UPDATE, updateList);
			changeMap.put(KEY_SAVE, saveList);
			// The delete entry exists only when includeDeleteData is true and there is something
			// to delete. The rows are fetched here because removeByIds runs just below.
			if (Boolean.TRUE.equals(includeDeleteData) && !CollectionUtils.isEmpty(deleteIds)) {
				//获取待删除数据
				Collection<T> deletes = service.listByIds(deleteIds);
				//设置删除标识
				deletes.forEach(x -> x.setDeleted(GlobalConstants.Deleted.Y.getCode()));
				changeMap.put(KEY_DELETE, Lists.newArrayList(deletes));
			}
		}
		//批量移除匹配不到的数据（如果列表中的某个实体主键填充的字段，在需要删除的内容中）
		if (!CollectionUtils.isEmpty(deleteIds)) {
			service.removeByIds(deleteIds);
		}
		//外部消费逻辑，移除数据后进行处理
		if (consumer != null) {
			// The consumer runs only after removeByIds has completed.
			consumer.accept(changeMap);
		}
	}
}
