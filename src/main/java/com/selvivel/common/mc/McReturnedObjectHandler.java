package com.selvivel.common.mc;

/**缓存读取内容 处理器接口
 * @param <T>  处理入参类型
 *
 */
@Deprecated
public interface McReturnedObjectHandler<T> {

	/**
	 * @param mc        从mc中读出的对象
	 * @param params    本方法用到的参数
	 * @return  应返回的对象
	 */
	public Object handleReturnedObject(Object mc, T... params);
	
}
