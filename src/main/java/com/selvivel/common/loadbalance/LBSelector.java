/*
 * Picks indexes 0..n-1 in weighted round-robin order, so each index comes up in proportion to its
 * weight. The constructor fixes the weights, their maximum and their greatest common divisor.
 * loadBalanceSelect then walks cursor around the list, lowering currentWeight by the divisor at
 * each wrap. Both counters carry over between calls, so one instance holds the rotation state.
 */
package com.selvivel.common.loadbalance;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 带权重的负载平衡器 负载比例，权值配比 a*i 比 b*i [i >=1] 稍大的情况算法是一样的
 *
 */
public class LBSelector {

    private static final int DEFAULT_WEIGHT = 1;
    int n;

    //权重       1,1,2
    List<Integer> weights;
    //最大权重值   2
    int maxWeight;
    //最大公约数   1
    int gcdWeight;

    //当前选择数（0开始）
    int cursor = -1;
    //当前权重值
    int currentWeight = 0;


    public LBSelector(int n) {
        this(n, null);
    }

    public LBSelector(int n, List<Integer> weights) {
        if (weights == null) {
            weights = new ArrayList<Integer>();
            for (int i = 0; i < n; i++) {
                weights.add(DEFAULT_WEIGHT);
            }
        }
        // A count larger than the list is cut to its size, while a smaller positive count still
        // fails the check below, as does an empty list.
        if (n > weights.size()) {
            n = weights.size();
        }
        if (n <= 0 || weights.size() != n) {
            throw new IllegalArgumentException(String.format("Illegal argument n:%s, weights.size:%s", n, weights.size()));
        }

        this.n = n;
        this.weights = weights;

        this.maxWeight = Collections.max(this.weights);


        gcdWeight = weights.get(0);

        for (int w : weights) {
            gcdWeight = gcd(gcdWeight, w);
        }
    }

    public int loadBalanceSelect() {

        // All-zero weights give maxWeight 0, and -1 then means nothing can be chosen.
        if (maxWeight <= 0) {
            return -1;
        }

        // 加权轮询：每轮结束时按最大公约数降低当前权重，选出权重不小于当前权重的下标
        while (true) {

            // Trace with weights 1,1,2 (max 2, gcd 1): successive calls return 2, 0, 1, 2 and then
            // repeat, so index 2 gets two of every four picks.
            cursor = (cursor + 1) % n;
            if (cursor == 0) {
                currentWeight = currentWeight - gcdWeight;
                if (currentWeight <= 0) {
                    currentWeight = maxWeight;
                }
            }
            if (weights.get(cursor) >= currentWeight) {
                return cursor;
            }

        }
    }

    /**
     * Euclid's algorithm by recursion: gcd(4,6) goes to gcd(2,4) and then gcd(0,2), returning 2;
     * gcd(0,0) returns 0.
     */
    public static int gcd(int a, int b) {

        if (a < 0 || b < 0) {
            throw new IllegalArgumentException("parameters can not be negative!");
        }
        if (a == 0) {
            return b;
        }
        return gcd(b % a, a);
    }

    public int getCursor() {
        return cursor;
    }



    public void setCursor(int cursor) {
        if (cursor < -1) {
            this.cursor = -1;
        } else {
            this.cursor = cursor;
        }
    }

    public int getCurrentWeight() {
        return currentWeight;
    }



    public void setCurrentWeight(int currentWeight) {
        if (currentWeight > maxWeight) {
            this.currentWeight = maxWeight;
        } else {
            this.currentWeight = currentWeight;
        }
    }




    public int getN() {
        return n;
    }


}
