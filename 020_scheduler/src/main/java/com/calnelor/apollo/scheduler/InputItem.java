/*
 * Mutable holder for one queue: its code, its backlog, its starting weight, and the weight and
 * score produced by the planning step. The score accessors are package-private, so only classes in
 * this package can read or set them.
 */
package com.calnelor.apollo.scheduler;

/**
 * 输入
 */

public class InputItem {
    private String code; //队列名称
    /**
     * Overwritten by the length task with the queue's message count, then reduced by the trigger
     * value during adjustment.
     */
    private long remainingNumber; //剩余量
    private int weight; //权重
    /**
     * Stays 0 until the first adjustment; message tasks use it as the number of receive calls per
     * round for this queue.
     */
    private int adjustWeight; //调整后的权重
    /**
     * 单队列调节值
     */
    private long adjustRemainingNumber;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public long getRemainingNumber() {
        return remainingNumber;
    }

    public void setRemainingNumber(long remainingNumber) {
        this.remainingNumber = remainingNumber;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public int getAdjustWeight() {
        return adjustWeight;
    }

    public void setAdjustWeight(int adjustWeight) {
        this.adjustWeight = adjustWeight;
    }

    long getAdjustRemainingNumber() {
        return adjustRemainingNumber;
    }

    void setAdjustRemainingNumber(long adjustRemainingNumber) {
        this.adjustRemainingNumber = adjustRemainingNumber;
    }
}
