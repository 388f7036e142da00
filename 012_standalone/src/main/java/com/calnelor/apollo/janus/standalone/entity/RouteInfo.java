/*
 * Holds one routing rule and turns its raw sourceUrl, targetUrl and requestPath into the processed
 * patterns used for matching and ordering. validate() normalizes each URL with camel and extracts
 * path variables in order of appearance with getPathVariables. It then rejects rules whose
 * variable counts don't fit, builds processedSourceUrl and processedTargetUrl, and caches the
 * outcome in valid. compareTo reads processedSourceUrl, so routes should be validated before they
 * are sorted. All parsing goes through the shared JanusStandaloneConstants.defaultInstance parser.
 */
package com.calnelor.apollo.janus.standalone.entity;

import com.calnelor.apollo.janus.standalone.constant.JanusStandaloneConstants;
import com.calnelor.apollo.janus.standalone.utils.ErrorUtils;
import com.calnelor.apollo.janus.standalone.utils.UnderlineUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.server.PathContainer;
import org.springframework.web.util.pattern.PathPattern;
import org.springframework.web.util.pattern.PathPattern.PathMatchInfo;
import org.springframework.web.util.pattern.PathPattern.PathRemainingMatchInfo;
import org.springframework.web.util.pattern.PathPatternParser;

/**
 * 路由
 */
public class RouteInfo implements Comparable<RouteInfo> {
  private static final Logger log = LoggerFactory.getLogger(RouteInfo.class);

  private String providerNo;
  private String apiId;
  private String sourceUrl;
  private String targetUrl;

  private String processedSourceUrl;

  private String processedTargetUrl;

  private String requestMethod;
  private String requestPath;

  /**
   * Chooses the branch validate takes: exact rules splice the request path onto the source, while
   * the others match any sub-path of the source. It is also the tie-breaker in compareTo.
   */
  private boolean exactMatch;

  private Integer timeout;

  public String getProviderNo() {
    return providerNo;
  }

  public void setProviderNo(String providerNo) {
    this.providerNo = providerNo;
  }

  public String getApiId() {
    return apiId;
  }

  public void setApiId(String apiId) {
    this.apiId = apiId;
  }

  private String host;
  /**
   * Cached validation result. It is null until validate runs, after which validate returns it
   * without re-checking, so changed URLs are not re-examined unless this is set back to null.
   */
  private Boolean valid;
  private Integer sortNum;

  /**
   * Path variables of the normalized URLs, ordered by where they appear in the URL. They are set
   * by validate and are empty when the URL has none.
   */
  private List<Entry<String, String>> sourceUrlEntries;
  private List<Entry<String, String>> targetUrlEntries;
  private List<Entry<String, String>> requestPathEntries;

  public String getSourceUrl() {
    return sourceUrl;
  }

  public String getProcessedSourceUrl() {
    return processedSourceUrl;
  }

  public void setProcessedSourceUrl(String processedSourceUrl) {
    this.processedSourceUrl = processedSourceUrl;
  }

  public void setSourceUrl(String sourceUrl) {
    this.sourceUrl = sourceUrl;
  }

  public String gettargetUrl() {
    return targetUrl;
  }

  public void setTargetUrl(String targetUrl) {
    this.targetUrl = targetUrl;
  }

  public String getProcessedTargetUrl() {
    return processedTargetUrl;
  }

  public void setProcessedTargetUrl(String processedTargetUrl) {
    this.processedTargetUrl = processedTargetUrl;
  }

  public String getRequestMethod() {
    return requestMethod;
  }

  public void setRequestMethod(String requestMethod) {
    this.requestMethod = requestMethod;
  }

  public boolean isExactMatch() {
    return exactMatch;
  }

  public void setExactMatch(boolean exactMatch) {
    this.exactMatch = exactMatch;
  }

  public Integer getTimeout() {
    return timeout;
  }

  public void setTimeout(Integer timeout) {
    this.timeout = timeout;
  }

  public String getHost() {
    return host;
  }

  public void setHost(String host) {
    this.host = host;
  }

  public Boolean getValid() {
    return valid;
  }

  public void setValid(Boolean valid) {
    this.valid = valid;
  }

  public String getTargetUrl() {
    return targetUrl;
  }

  public String getRequestPath() {
    return requestPath;
  }

  public void setRequestPath(String requestPath) {
    this.requestPath = requestPath;
  }

  public Integer getSortNum() {
    return sortNum;
  }

  public void setSortNum(Integer sortNum) {
    this.sortNum = sortNum;
  }

  public List<Entry<String, String>> getSourceUrlEntries() {
    return sourceUrlEntries;
  }

  public void setSourceUrlEntries(List<Entry<String, String>> sourceUrlEntries) {
    this.sourceUrlEntries = sourceUrlEntries;
  }

  public List<Entry<String, String>> getTargetUrlEntries() {
    return targetUrlEntries;
  }

  public void setTargetUrlEntries(List<Entry<String, String>> targetUrlEntries) {
    this.targetUrlEntries = targetUrlEntries;
  }

  public List<Entry<String, String>> getRequestPathEntries() {
    return requestPathEntries;
  }

  public void setRequestPathEntries(List<Entry<String, String>> requestPathEntries) {
    this.requestPathEntries = requestPathEntries;
  }

  /**
   * Parses the template both as a pattern and as a concrete path and matches it against itself, so
   * each variable is bound to its own placeholder text; "/a/{x}/b/{y}" gives x="{x}" and y="{y}".
   * Returns an empty list for a blank path or when the self-match fails.
   */
  private List<Entry<String, String>> getPathVariables(String path) {
    List<Entry<String, String>> sourceUrlEntries = new ArrayList<>();
    if (StringUtils.isBlank(path)) {
      return sourceUrlEntries;
    }
    PathPatternParser pathPatternParser = JanusStandaloneConstants.defaultInstance;
    PathContainer sourceUrlContainer = PathContainer.parsePath(path);
    PathPattern sourceUrlPattern = pathPatternParser.parse(path);
    PathMatchInfo sourceUrlMatchInfo = sourceUrlPattern.matchAndExtract(sourceUrlContainer);
    if (sourceUrlMatchInfo == null) {
      return sourceUrlEntries;
    }
    Map<String, String> sourceUrlVariables = sourceUrlMatchInfo.getUriVariables();
    if (!sourceUrlVariables.isEmpty()) {
      // 按变量在路径中出现的位置排序
      @SuppressWarnings("unchecked")
      Entry<String, String>[] sourceUrlEntriesArray = new Entry[path.length()];
      for (Entry<String, String> entry : sourceUrlVariables.entrySet()) {
        int index = StringUtils.indexOf(path, entry.getValue());
        sourceUrlEntriesArray[index] = entry;
      }
      sourceUrlEntries = Arrays.stream(sourceUrlEntriesArray).filter(Objects::nonNull)
          .collect(Collectors.toList());
    }
    return sourceUrlEntries;
  }

  /**
   * A blank URL becomes "/", anything from the first "?" onward is dropped, and the rest is passed
   * through UnderlineUtils.deleteMiddleLine.
   */
  private String camel(String path) {
    if (StringUtils.isBlank(path)) {
      return "/";
    }
    if (path.indexOf("?") > -1) {
      path = path.substring(0, path.indexOf("?"));
    }
    return UnderlineUtils.deleteMiddleLine(path);
  }

  /**
   * Returns and caches whether the rule is usable, filling the entry lists and processed URLs
   * along the way; any exception marks the rule invalid.
   */
  public boolean validate() {
    try {
      PathPatternParser pathPatternParser = JanusStandaloneConstants.defaultInstance;
      // Checked before the cache, so a non-exact rule with both URLs blank is reported invalid
      // even if valid was already true.
      if (!exactMatch && StringUtils.isBlank(sourceUrl) && StringUtils.isBlank(targetUrl)) {
        valid = false;
        return valid;
      }
      if (valid != null) {
        return valid;
      }
      // sourceUrl格式化
      String sourceUrl = this.camel(this.sourceUrl);
      // targetUrl格式化
      String targetUrl = this.camel(this.targetUrl);
      // requestPath格式化
      String requestPath = this.camel(this.requestPath);
      // 获取sourceUrl和targetUrl的路径变量
      sourceUrlEntries = this.getPathVariables(sourceUrl);
      targetUrlEntries = this.getPathVariables(targetUrl);
      // 源路径变量个数只能与目标路径变量个数相等或多1个, 否则路由无效
      if (sourceUrlEntries.size() - targetUrlEntries.size() > 1
          || sourceUrlEntries.size() - targetUrlEntries.size() < 0) {
        valid = false;
        return valid;
      }

      requestPathEntries = this.getPathVariables(requestPath);

      // These locals shadow the fields, and the fields are written only once every check below
      // passes, so a rejected rule keeps its earlier processed values.
      String processedSourceUrl = "";
      String processedTargetUrl = targetUrl;
      if (exactMatch) {
        if (StringUtils.isNotBlank(this.requestPath)) {
          // requestPath是否以targetUrl开头
          PathPattern prefixPattern = pathPatternParser.parse(targetUrl);
          PathContainer pathContainer = PathContainer.parsePath(requestPath);
          PathRemainingMatchInfo remainingMatchInfo = prefixPattern.matchStartOfPath(pathContainer);
          if (remainingMatchInfo == null) {
            valid = false;
            return valid;
          }
          remainingMatchInfo.getUriVariables();
          // 按targetUrl匹配后剩下的路径
          PathContainer remainPathContainer = remainingMatchInfo.getPathRemaining();
          if (remainPathContainer == null) {
            valid = false;
            return valid;
          }
          String remainPath = remainPathContainer.value();
          // A tail without a leading "/", such as the empty tail when requestPath equals
          // targetUrl, is joined after a "/". So "/svc" plus "" becomes "/svc/", and the removal
          // below turns it back into "/svc".
          if (remainPath == null || remainPath.indexOf("/") != 0) {
            processedSourceUrl = StringUtils.appendIfMissing(sourceUrl, "/") + remainPath;
          } else {
            processedSourceUrl = StringUtils.removeEnd(sourceUrl, "/") + remainPath;
          }
          processedTargetUrl = requestPath;
        } else {
          processedSourceUrl = sourceUrl;
        }
        processedSourceUrl = StringUtils.removeEnd(processedSourceUrl, "/");
      } else {
        processedSourceUrl = StringUtils.appendIfMissing(sourceUrl, "/**");
      }
      processedSourceUrl = StringUtils.prependIfMissing(processedSourceUrl, "/");
      processedTargetUrl = StringUtils.prependIfMissing(processedTargetUrl, "/");
      this.processedSourceUrl = processedSourceUrl;
      this.processedTargetUrl = processedTargetUrl;

      valid = true;
    } catch (Exception e1) {
      valid = false;
    }
    return valid;
  }

  /**
   * Orders routes by the specificity of their processed source patterns, more specific first, and
   * among equally specific routes puts exact rules before non-exact ones. A processedSourceUrl
   * that fails to parse is logged and the pair is treated as equal.
   */
  @Override
  public int compareTo(RouteInfo other) {
    try {
      RouteInfo self = this;
      PathPattern thisPathPattern = JanusStandaloneConstants.defaultInstance
          .parse(this.processedSourceUrl);
      PathPattern thatPathPattern = JanusStandaloneConstants.defaultInstance
          .parse(other.processedSourceUrl);
      int compare = PathPattern.SPECIFICITY_COMPARATOR.compare(thisPathPattern, thatPathPattern);
      if (compare != 0) {
        return compare;
      }
      // 精确匹配优先
      if (self.exactMatch && !other.exactMatch) {
        return -1;
      }
      if (self.exactMatch && other.exactMatch) {
        return 0;
      }
      if (!self.exactMatch && other.exactMatch) {
        return 1;
      }
      return 0;
    } catch (Exception e1) {
      log.error(ErrorUtils.getStackMsg(e1));
      return 0;
    }
  }


  @Override
  public String toString() {
    return "{" +
        "providerNo='" + providerNo + '\'' +
        ", apiId='" + apiId + '\'' +
        ", sourceUrl='" + sourceUrl + '\'' +
        ", targetUrl='" + targetUrl + '\'' +
        ", processedSourceUrl='" + processedSourceUrl + '\'' +
        ", processedTargetUrl='" + processedTargetUrl + '\'' +
        ", requestPath='" + requestPath + '\'' +
        ", requestMethod=" + requestMethod +
        ", exactMatch=" + exactMatch +
        ", timeout=" + timeout +
        ", host='" + host + '\'' +
        ", valid=" + valid +
        '}';
  }

}
