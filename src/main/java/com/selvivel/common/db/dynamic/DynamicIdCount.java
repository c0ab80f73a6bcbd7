/*
 * Tracks a count as a base plus a local increment: increase bumps the atomic delta, getTotalCount
 * sums both, and setCount replaces the base.
 */
package com.selvivel.common.db.dynamic;

import java.util.concurrent.atomic.AtomicLong;

/**
 * 一个分表的ID数量：数据库中的数量加上本地尚未写回的增量
 */
public class DynamicIdCount {

    /**
     * volatile so a base set by setCount on one thread is seen by readers on others.
     */
    private volatile long count;

    private final AtomicLong increase = new AtomicLong();

    public DynamicIdCount(long count) {
        this.count = count;
    }

    public long getTotalCount() {
        return count + increase.get();
    }

    public void increase() {
        increase.incrementAndGet();
    }

    public long getCount() {
        return count;
    }

    public long getIncrease() {
        return increase.get();
    }

    /**
     * 设置数据库中的数量，本地增量随之清零
     */
    public void setCount(long count) {
        this.count = count;
        increase.set(0);
    }
}
