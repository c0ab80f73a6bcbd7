/*
 * Pairs a ResultCode with an optional value and has no setters; the no-argument constructor means
 * SUCCESS with a null value.
 */
package com.selvivel.common.result;

import java.io.Serializable;

/**
 * 操作结果：结果代码及结果值
 */
public class Result<T> implements Serializable {
	private static final long serialVersionUID = -3529837150743326375L;

	private ResultCode resultCode;

	private T value;

	public Result() {
		this(ResultCode.SUCCESS);
	}

	public Result(ResultCode resultCode) {
		this(resultCode, null);
	}

	public Result(ResultCode resultCode, T value) {
		this.resultCode = resultCode;
		this.value = value;
	}

	public ResultCode getResultCode() {
		return resultCode;
	}

	public boolean isSuccess() {
		// A result built with a null code throws NullPointerException here.
		return resultCode.isSuccess();
	}

	public T getValue() {
		return value;
	}
}
