/*
 * Posts alert messages as JSON to the webhook configured as ddUrl, through a lazily created
 * singleton that records the host address once when it is built. The text and markdown entry
 * points append that address to the message. When the message has no mobiles yet, they add
 * @-mentions from a comma-separated receiver list, which defaults to the ddReceivers property.
 * Both then send through ddingLogAlert, which returns true only when the reply's errcode is 0.
 */
package com.calnelor.apollo.logger;

import com.calnelor.apollo.config.EmailConfig;
import com.calnelor.apollo.logger.mlogger.dding.BaseMessage;
import com.calnelor.apollo.logger.mlogger.dding.MarkdownMessage;
import com.calnelor.apollo.logger.mlogger.dding.TextMessage;
import com.calnelor.apollo.utils.HttpUtil;
import com.calnelor.apollo.utils.JacksonUtil;
import com.calnelor.apollo.utils.SystemUtil;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 钉钉
 */
public class ApolloDdingFactory {

	private static final Logger logger = LoggerFactory.getLogger(ApolloDdingFactory.class);
	private static ApolloDdingFactory factory = null;
	private String ipAddress = null;
	
	private ApolloDdingFactory() {
		// The address is read once here, and every later message carries this same value.
		this.ipAddress  = SystemUtil.getIP("eth1");
	}
	
	public static ApolloDdingFactory getFactory() {
		// The check outside the lock skips synchronization once the instance exists. The check
		// inside stops two threads that both saw null from each building an instance.
		if(null == factory){
			synchronized (ApolloDdingFactory.class) {
				if(null == factory){
					factory = new ApolloDdingFactory();
				}
			}
		}
		return factory;
	}
	
	/**
	 * 
	 * @param content
	 * @param receivers  分隔符为,
	 * @return
	 */
	public boolean sendDdingNotice(String content,String receivers){
		TextMessage msg=new TextMessage(content + "故障IP："+ ipAddress);
		setDefautlAtMobiles(msg, receivers);
		return ddingLogAlert(msg.toJsonString());
	}
	
	public boolean sendDdingNotice(String content) {
		return sendDdingNotice(content, EmailConfig.getConfig().getProperty("ddReceivers"));
	}

	/**
	 * Returns false when isDDEnable is off or absent, when ddUrl is blank, when the reply has no
	 * errcode or a nonzero one, or when any step throws; a thrown exception is logged, not
	 * rethrown.
	 */
	private boolean ddingLogAlert(String errJsonMsg) {
		boolean isSend = false;
		try {
			/**
			 * 判断钉钉开关
			 */
			if (EmailConfig.getConfig().getBooleanProperty("isDDEnable", false)) {
			    String ddUrl = EmailConfig.getConfig().getProperty("ddUrl");
			    if(StringUtils.isNotBlank(ddUrl)){
    				String res = HttpUtil.doPostJson(ddUrl, errJsonMsg);
                    Map map = (Map) JacksonUtil.getInstance().fromJson(res, Map.class);
                    if (null != map && null != map.get("errcode")) {
                        // The cast expects the JSON number to have been parsed as an Integer; any
                        // other type throws ClassCastException, which the catch below turns into a
                        // false result.
                        if (((Integer) map.get("errcode")).intValue() == 0) {
                            isSend = true;
                        }
                    }
			    }
			}
		} catch (Exception e) {
			logger.error("钉钉报警异常", e);
		}
		return isSend;
	}
	
	/**
	 * markdown推送
	 */
	public boolean ddingMarkdown(MarkdownMessage msg,String ddReceivers){
		// The bold label and address go after whatever the caller already added, and the blank
		// line ends that markdown paragraph.
		msg.add(MarkdownMessage.getBoldText("故障IP"));
		msg.add(ipAddress);
		msg.add("\n\n");
		setDefautlAtMobiles(msg, ddReceivers);
		return ddingLogAlert(msg.toJsonString());
	}
	
	public boolean ddingMarkdown(MarkdownMessage msg){
		return ddingMarkdown(msg,EmailConfig.getConfig().getProperty("ddReceivers"));
	}
	
	/**
	 * 
	 * @param msg
	 * @param ddReceivers 分隔符为,
	 */
	private void setDefautlAtMobiles(BaseMessage msg,String ddReceivers){
		// Receivers only apply when the message has no mobiles yet. For example, "a,b" adds two
		// mobiles, and StringUtils.split drops empty tokens, so "a,,b" also adds just a and b.
		if(!msg.hasMobiles() && StringUtils.isNotBlank(ddReceivers)){
			String[] atMobiles = StringUtils.split(ddReceivers,",");
			for(String mobile : atMobiles){
				msg.addMobile(mobile);
			}
		}
	}
	
	
}
