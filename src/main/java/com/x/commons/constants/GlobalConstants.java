/*
 * Shared constants; Deleted maps the deleted and not-deleted states to the integer codes 1 and 0.
 */
package com.x.commons.constants;

/**
 * 简介：全局常量
 */
public class GlobalConstants {
	/**
	 * 删除标识，Y：已删除，N：未删除
	 */
	public enum Deleted {
		Y(1), N(0);

		private final Integer code;

		Deleted(Integer code) {
			this.code = code;
		}

		public Integer getCode() {
			return code;
		}
	}
}
