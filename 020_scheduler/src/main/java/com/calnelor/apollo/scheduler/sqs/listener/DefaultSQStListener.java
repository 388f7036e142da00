/*
 * Concrete listener that passes each received message to the shared default parsing and dispatch
 * logic and returns its result.
 */
package com.calnelor.apollo.scheduler.sqs.listener;

import com.calnelor.xplat.aws.SqsData;
import com.calnelor.xplat.aws.sqs.listener.AbsSQSListener;

/**
 * 自定义监听器实现类
 */
public class DefaultSQStListener extends AbsSQSListener implements SqsListener {


  public boolean cusListener(SqsData sqsData) {
    return defaultCusListener(sqsData);
  }
}
