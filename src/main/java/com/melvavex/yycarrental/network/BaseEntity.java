/*
 * Base for response entities: it carries the server's return code and message and judges success
 * from the code alone.
 */
package com.melvavex.yycarrental.network;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 基本实体类，定义基本返回基本数据格式
 *
 */
public class BaseEntity implements Serializable {
	private String return_code;
	private String return_msg;

	/**
	 * Starts at -2 so that an object whose code was never filled reports failure from isResultOk.
	 */
	public BaseEntity() {
		return_code = "-2";
	}
	
	public BaseEntity(String err, String errMsg) {
		return_code = err;
		return_msg = errMsg;
	}
	
	public String getErrorCode() {
		return return_code;
	}
	
	public String getErrorMessage() {
		return return_msg;
	}
	
	/**
	 * True only for the exact string 0. Null, empty, -2 and 00 all count as failure.
	 */
	public boolean isResultOk() {
		if (!TextUtils.isEmpty(return_code)) {
			return return_code.equals("0");
		}
		return false;
	}
	
	public String toJsonString() {
		return JsonUtils.jsonStringFromBean(this);
	}

	public void updateErrorCode(String code) {
		return_code = code;
	}
}
