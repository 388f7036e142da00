/*
 * Sends one email on its own thread by passing the six constructor values to MailUtil.sendEmail;
 * any exception is logged in run rather than propagated.
 */
package com.calnelor.apollo.client.utils.mail;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @Description 发送邮件类
 *
 */
public class MailSendThread extends Thread{
	
	private final Logger logger = LoggerFactory.getLogger(MailSendThread.class);
	//收件人地址列表
	private final List<String> toAddress;
	//抄送地址列表
	private final List<String> CCAddress;
	//密送地址列表
	private final List<String> BCCAddress;
	//附件路径列表
	private final List<String> attPaths;
	//邮件主题
	private final String mailSubject;
	//邮件内容
	private final String mailContent;
	
	/**
	 * The lists are stored by reference, so changes the caller makes before the send happens are
	 * seen by the send.
	 */
	public MailSendThread(List<String> toAddress,List<String> CCAddress,List<String> BCCAddress,List<String> attPaths,String mailSubject,String mailContent) {
		this.toAddress = toAddress;
		this.CCAddress = CCAddress;
		this.BCCAddress = BCCAddress;
		this.attPaths = attPaths;
		this.mailSubject = mailSubject;
		this.mailContent = mailContent;
	}

	@Override
	public void run() {
		try {
			MailUtil.sendEmail(toAddress, CCAddress, BCCAddress,attPaths, mailSubject, mailContent);
		} catch (Exception e) {
			logger.error("=====发送邮件失败=====",e);
		}
	}
	
}
