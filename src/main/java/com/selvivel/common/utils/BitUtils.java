/*
 * Sets or clears a single bit in an int flag word, the bit given by the flag's index; for example,
 * index 3 on 0 gives 8.
 */
package com.selvivel.common.utils;

/**
 * 按位标记的工具
 */
public class BitUtils {

	/**
	 * 一个标记占用的位序号
	 */
	public interface BitFlag {
		int getBitIndex();
	}

	/**
	 * 将value中标记所在的位置1
	 */
	public static int setBitIndexToOne(BitFlag bitFlag, int value) {
		return value | (1 << bitFlag.getBitIndex());
	}

	/**
	 * 将value中标记所在的位置0
	 */
	public static int setBitIndexToZero(BitFlag bitFlag, int value) {
		return value & ~(1 << bitFlag.getBitIndex());
	}
}
