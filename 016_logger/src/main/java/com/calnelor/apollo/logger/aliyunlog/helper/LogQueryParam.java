package com.calnelor.apollo.logger.aliyunlog.helper;

/**
 * 日志查询参数，from/to 为秒级时间戳
 */
public class LogQueryParam {

    private String logStore;

    private Integer from;

    private Integer to;

    private String topic;

    private String query;

    private int page;

    private int size;

    private boolean reverse;

    public static LogQueryParamBuilder CREATED() {
        return new LogQueryParamBuilder();
    }

    public String getLogStore() {
        return logStore;
    }

    public void setLogStore(String logStore) {
        this.logStore = logStore;
    }

    public Integer getFrom() {
        return from;
    }

    public void setFrom(Integer from) {
        this.from = from;
    }

    public Integer getTo() {
        return to;
    }

    public void setTo(Integer to) {
        this.to = to;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public boolean isReverse() {
        return reverse;
    }

    public void setReverse(boolean reverse) {
        this.reverse = reverse;
    }
}
