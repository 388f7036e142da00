/*
 * Reads the Aliyun log project, endpoint, credentials, topic and log store from AliLogConfig once,
 * at construction. It then builds asynchronous LogProducer instances bound to that project, which
 * BusinessLogTask uses to send batches.
 */
package com.calnelor.apollo.logger.aliyunlog.helper;

import com.aliyun.openservices.aliyun.log.producer.LogProducer;
import com.aliyun.openservices.aliyun.log.producer.Producer;
import com.aliyun.openservices.aliyun.log.producer.ProducerConfig;
import com.aliyun.openservices.aliyun.log.producer.ProjectConfig;

public class AliyunLogProducer {

    private String project;

    private String endpoint;

    private String accessKeyId;

    private String accessKeySecret;

    private String topic;

    /**
     * Values are read only here, so later changes to the configuration do not reach an existing
     * instance. The log store falls back to "gateway_ops" when its key is missing.
     */
    public AliyunLogProducer(){
    	topic = AliLogConfig.getConfig().getProperty("aliyun.log.topic");
        project = AliLogConfig.getConfig().getProperty("aliyun.log.project");
        endpoint = AliLogConfig.getConfig().getProperty("aliyun.log.endPoint");
        accessKeyId = AliLogConfig.getConfig().getProperty("aliyun.log.accessKeyId");
        accessKeySecret = AliLogConfig.getConfig().getProperty("aliyun.log.accessKeySecret");
        this.logStore = AliLogConfig.getConfig().getProperty("aliyun.log.logStore","gateway_ops");
    }


    /**
     * Each call builds a separate producer with default ProducerConfig settings. The project
     * config must be registered before any send, so a project name given to send can be resolved
     * to its endpoint and keys.
     */
    public Producer createProducer() {
        ProducerConfig producerConfig = new ProducerConfig();
        // 创建 aliyunLogProducer producer
        Producer producer = new LogProducer(producerConfig);

        producer.putProjectConfig(buildProjectConfig());
        return producer;
    }

    private ProjectConfig buildProjectConfig() {
        return new ProjectConfig(project, endpoint, accessKeyId, accessKeySecret);
    }

	public String getTopic() {
		return topic;
	}


	public String getProject() {
		return project;
	}
	
    private String logStore;

	public String getLogStore() {

		return logStore;
	}
}
