package com.calnelor.apollo.scheduler.sqs.listener;

/**
 * SqsData剩余没有发送的消息量监听
 */
public interface IRemainNotifyListener {

  /**
   * 剩余消息量告警
   * @param queueName 队列名
   * @param remain 当前剩余数量
   */
  void onWarn(String queueName, long remain);
}
