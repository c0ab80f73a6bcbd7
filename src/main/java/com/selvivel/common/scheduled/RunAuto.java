/*
 * Runtime-visible, inherited type annotation that attaches scheduling settings to a class: a
 * description, first start time, period in seconds, timeout, expiry time and target server id, all
 * kept as raw values.
 */
package com.selvivel.common.scheduled;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
@Inherited
public @interface RunAuto {

	/**
	 * 描述
	 */
	String desc() default "描述";

	/*
	 * 首次运行时间点
	 */
	String beginTime() default "2012-6-15 05:30:00";

	/**
	 * push后，相隔多少秒执行到
	 */
	long periodSecs() default 0;

	/*
	 * 超时时间
	 */
	long timeoutSecs() default 7200;

	/*
	 * 超多少时间后不执行
	 */
	String expireTime() default "";

	/**
	 * 启动的服务器ID
	 */
	String runServerId() default "";
}
