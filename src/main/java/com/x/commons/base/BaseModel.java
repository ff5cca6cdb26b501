/*
 * Base entity with a primary key and a logical-deletion flag. The flag starts at the not-deleted
 * code, and @TableLogic lets MyBatis-Plus filter on it and soft-delete through it.
 */
package com.x.commons.base;

import com.baomidou.mybatisplus.annotation.TableLogic;
import com.x.commons.constants.GlobalConstants;

/**
 * 简介：实体基类
 */
public class BaseModel {
	/**
	 * 主键
	 */
	private Long id;
	/**
	 * 逻辑删除标识
	 */
	@TableLogic
	private Integer deleted = GlobalConstants.Deleted.N.getCode();

	public Long getId() {
		return id;
	}

	public Integer getDeleted() {
		return deleted;
	}

	public void setDeleted(Integer deleted) {
		this.deleted = deleted;
	}
}
