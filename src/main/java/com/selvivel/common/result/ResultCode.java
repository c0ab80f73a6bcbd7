/*
 * Result codes that pair an integer with two messages, one for development and one for production,
 * plus shared negative-code constants and a zero success code. Derived codes come from the
 * constructors or setCodeStr. These copy the code of an existing instance and attach new text or a
 * stack trace, so no method changes an instance after it is built and the shared constants stay as
 * declared. getDetail picks which message to expose by asking the config reader, at call time,
 * whether the environment is dev. Equality and hashing look at the code alone.
 */
package com.selvivel.common.result;

import com.selvivel.config.reader.ConfigReaderManager;
import com.selvivel.config.reader.ConfigSimpleReader;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;

public class ResultCode implements Serializable {
	private static final long serialVersionUID = 3952740639419677143L;

	/**
	 * 操作成功的结果代码
	 */
	private static final int CODE_SUCCESS = 0;

	/**
	 * 操作成功
	 */
	public static final ResultCode SUCCESS = new ResultCode(CODE_SUCCESS, "success", "成功");
	/**
	 * 系统出错
	 */
	public static final ResultCode EXCEPTION = new ResultCode(-1, "exception", "系统出错啦");

	/**
	 * 连接失败
	 */
	public static final ResultCode CONN_ERR = new ResultCode(-2, "connection error or timeout", "连接失败");

	/**
	 * 请求参数为空
	 */
	public static final ResultCode PARAM_EMPTY = new ResultCode(-3, "param is null or empty", "缺少参数");

	/**
	 * 请求参数格式错误
	 */
	public static final ResultCode PARAM_ILLEGAL = new ResultCode(-4, "param illegal", "参数格式非法");

	/**
	 * 操作失败
	 */
	public static final ResultCode ERROR = new ResultCode(-5, "error", "操作失败");

	/**
	 * 操作不支持
	 */
	public static final ResultCode OPERATION_UNSUPPORTED = new ResultCode(-6, "operation unsupported", "当前版本不支持的操作");

	/**
	 * 登录被拦截，需要登录
	 */
	public static final ResultCode LOGIN_REQUIRED = new ResultCode(-7, "login required", "需要登录");

	/**
	 * 将异常转换成String
	 */
	public static String getThrowableString(Throwable throwable) {
		// Renders the full stack trace as printStackTrace writes it, and flush pushes buffered
		// output into the StringWriter before it is read. A null throwable throws
		// NullPointerException here, so every Throwable-taking constructor below needs a non-null
		// argument.
		StringWriter stringWriter = new StringWriter();
		PrintWriter printWriter = new PrintWriter(stringWriter);
		throwable.printStackTrace(printWriter);
		printWriter.flush();
		return stringWriter.toString();
	}

	/**
	 * 
	 * @param code
	 *            结果代码
	 */
	public ResultCode(int code) {
		// Both details stay null, so getDetail returns null and toString prints null for them.
		this.code = code;
	}

	public ResultCode(int code, String codeStr) {
		this.code = code;
		this.debugDetail = codeStr;
		this.releaseDetail = codeStr;
	}

	/**
	 * 
	 * @param code
	 *            结果代码
	 * @param debugDetail
	 *            调试环境显示的错误信息
	 * @param releaseDetail
	 *            生产环境显示的错误信息
	 */
	public ResultCode(int code, String debugDetail, String releaseDetail) {
		this.code = code;
		this.debugDetail = debugDetail;
		this.releaseDetail = releaseDetail;
	}

	/**
	 * 将 ResultCode 补充详细信息
	 */
	public ResultCode(ResultCode resultCode, String codeStr) {
		// Only the numeric code comes from the source and both texts are replaced. For example,
		// new ResultCode(PARAM_EMPTY, "no id") has code -3 and shows "no id" in both environments.
		this.code = resultCode.code;
		this.debugDetail = codeStr;
		this.releaseDetail = codeStr;
	}

	/**
	 * 将 ResultCode 补充详细信息
	 * 
	 * @param debugDetail
	 *            调试环境显示的自定义错误信息
	 * @param releaseDetail
	 *            生产环境显示的自定义错误信息
	 */
	public ResultCode(ResultCode resultCode, String debugDetail, String releaseDetail) {
		this.code = resultCode.code;
		this.debugDetail = debugDetail;
		this.releaseDetail = releaseDetail;
	}

	/**
	 * 
	 * @param code
	 *            结果代码
	 * @param t
	 *            详细异常
	 * @param releaseDetail
	 *            生产环境显示的错误信息
	 */
	public ResultCode(final int code, final Throwable t, String releaseDetail) {
		this.code = code;
		this.debugDetail = getThrowableString(t);
		this.releaseDetail = releaseDetail;
	}

	/**
	 * 将 ResultCode 补充详细信息
	 */
	public ResultCode(final ResultCode resultCode, final Throwable detail) {
		// Keeps the source's production text and replaces only the debug text with the stack
		// trace, so users still see the original message while developers see the exception.
		this.code = resultCode.code;
		this.debugDetail = getThrowableString(detail);
		this.releaseDetail = resultCode.releaseDetail;
	}

	/**
	 * 将 ResultCode 补充详细信息
	 * 
	 * @param detail
	 *            异常的详细，供研发人员调试时查看
	 * @param releaseDetail
	 *            用户在生产环境中看到的错误信息
	 */
	public ResultCode(final ResultCode resultCode, final Throwable detail, String releaseDetail) {
		this.code = resultCode.code;
		this.debugDetail = getThrowableString(detail);
		this.releaseDetail = releaseDetail;
	}

	/**
	 * The sign of this value decides the outcome: zero or above is success, below zero is an
	 * error.
	 */
	private final int code;
	/**
	 * 供开发人员参考的错误信息
	 */
	private String debugDetail;
	/**
	 * 生产环境中返回给用户的信息
	 */
	private String releaseDetail;

	public int getCode() {
		return code;
	}

	/**
	 * A positive code also counts as success; for example, 3 gives true here and false from
	 * isError.
	 */
	public boolean isSuccess() {
		return code >= 0;
	}

	public boolean isError() {
		return code < 0;
	}

	/**
	 * Returns a new instance instead of changing this one, which matters because the constants are
	 * shared static objects. The code number is kept.
	 */
	public ResultCode setCodeStr(String codeStr) {
		return new ResultCode(this, codeStr);
	}

	public ResultCode setCodeStr(String debugStr, String releaseStr) {
		return new ResultCode(this, debugStr, releaseStr);
	}

	/**
	 * Two codes with the same number but different texts are equal, so
	 * PARAM_EMPTY.equals(PARAM_EMPTY.setCodeStr("x")) is true.
	 */
	@Override
	public boolean equals(Object object) {
		if (object instanceof ResultCode) {
			return this.code == ((ResultCode) object).code;
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Hashes the code only, which keeps hashCode consistent with equals.
		return Integer.valueOf(code).hashCode();
	}

	@Override
	public String toString() {
		return String.format("code=%s, debugDetail=%s, releaseDetail=%s", this.code, this.debugDetail, this.releaseDetail);
	}

	/**
	 * 根据所处环境，获得相关错误细节
	 */
	public String getDetail() {
		// The dev flag is read on each call instead of being stored, so an instance carries both
		// texts and the choice is made wherever getDetail runs.
		ConfigSimpleReader reader = ConfigReaderManager.getSimpleReader();
		return reader.isDev() ? this.debugDetail : this.releaseDetail;
	}
}
