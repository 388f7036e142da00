/*
 * Collects query settings for AliyunLogService.queyLogPage and copies them into a new
 * LogQueryParam on each build. Without changes it queries the last three seconds before the
 * builder was created, first page, ten rows, in normal order.
 */
package com.calnelor.apollo.logger.aliyunlog.helper;

import java.util.Date;

public class LogQueryParamBuilder extends BaseBuilder<LogQueryParam> {

    private String logStore;

    /**
     * The time window is fixed when the builder is created, in epoch seconds: for a current time
     * of 10,000 ms, from is 7 and to is 10. Math.toIntExact throws if the seconds value does not
     * fit in an int.
     */
    private Integer from = Math.toIntExact((new Date().getTime() - 3000)/1000);

    private Integer to = Math.toIntExact(new Date().getTime()/1000);

    private String topic = "";  //日志可选

    private String query  = "";

    private int page = 0;

    private int size  = 10;

    private boolean reverse = false;

    /**
     * The Boolean is unboxed, so passing null throws NullPointerException; page and size behave
     * the same way.
     */
    public LogQueryParamBuilder reverse(Boolean reverse){
        this.reverse = reverse;
        return this;
    }

    public LogQueryParamBuilder topic(String topic){
        this.topic =topic;
        return this;
    }

    public LogQueryParamBuilder query(String query){
        this.query =query;
        return this;
    }

    public LogQueryParamBuilder logStore(String logStore){
        this.logStore =logStore;
        return this;
    }

    public LogQueryParamBuilder from(Integer from){
        this.from =from;
        return this;
    }

    public LogQueryParamBuilder to(Integer to){
        this.to =to;
        return this;
    }

    public LogQueryParamBuilder page(Integer page){
        this.page =page;
        return this;
    }

    /**
     * Values above 100 are reduced to 100, for example 150 gives 100; zero and negative values
     * pass through unchanged.
     */
    public LogQueryParamBuilder size(Integer size){
        if(size > 100){
            size = 100;
        }

        this.size =size;
        return this;
    }

    @Override
    public LogQueryParam build() {
        LogQueryParam logQueryParam = new LogQueryParam();
        setValue(logQueryParam);
        return logQueryParam;
    }

    @Override
    protected void setValue(LogQueryParam logQueryParam) {
        logQueryParam.setQuery(query);
        logQueryParam.setPage(page);
        logQueryParam.setSize(size);
        logQueryParam.setFrom(from);
        logQueryParam.setLogStore(logStore);
        logQueryParam.setTo(to);
        logQueryParam.setTopic(topic);
        logQueryParam.setReverse(reverse);
    }
}
