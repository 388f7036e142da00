/*
 * Finds the project a request targets from the first segment of its "uri" entry and stores prefix,
 * project code, project id and remaining path in the shared record map for later checkers. A first
 * segment not of the jcf- form is let through with those keys set to empty strings and the whole
 * uri as path. Project codes are looked up in the static ProjectConfigCache map, so if that map is
 * empty, every jcf- request fails with "project not exists".
 */
package com.calnelor.apollo.janus.standalone.checks;

import com.calnelor.apollo.janus.standalone.cache.ProjectConfigCache;
import com.calnelor.apollo.janus.standalone.dto.ProjectDto;
import com.calnelor.apollo.janus.standalone.exception.BusinessException;
import com.calnelor.apollo.janus.standalone.utils.SubStringUtil;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.annotation.Order;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Component;

/**
 * 这是第一个检查项
 *
 *
 */
 @Component
@Order(1)
public class OneProjectChecker implements Checker {

    private static final Logger log = LoggerFactory.getLogger(OneProjectChecker.class);




    /**
     * 项目合法性检测
     * @param recordMap 检查项入参
     */
    @Override
    public void check(Map<String, String> recordMap) {

        String uri = recordMap.get("uri");
        if (StringUtils.isBlank(uri) ) {
            throw new BusinessException(HttpStatus.UNAUTHORIZED.value() , "uri is null !");
        }

        /*获取项目缓存*/
        Map<String, ProjectDto> projectCodeCache = ProjectConfigCache.projectCodeCache;

        /*获取前缀*/
        String firstWords = SubStringUtil.subWords(uri, 1);

        String prefix = firstWords ;
        // prefix keeps the segment with its slashes because it is later removed from the uri. Only
        // the slash-free copy is used for matching.
        firstWords = firstWords.replace("/", "");

        if (firstWords.startsWith("jcf-")) {
            // replace removes every occurrence, so "jcf-demo" gives projectCode "demo", and "jcf-"
            // alone gives a blank code that is rejected below.
            String projectCode = firstWords.replace("jcf-", "");
            if (StringUtils.isBlank(projectCode)) {
                throw new BusinessException(HttpStatus.UNAUTHORIZED.value() , "projectCode is null !");
            }
            /*获取缓存项目信息*/
            ProjectDto projectDto = projectCodeCache.get(projectCode);
            if (projectDto == null) {
                throw new BusinessException(HttpStatus.UNAUTHORIZED.value() , "project not exists! ");
            }
            String projectId = projectDto.getId();
            /*放入流式参数哈希表中*/
            recordMap.put("prefix" ,prefix) ;
            recordMap.put("projectCode" ,projectCode) ;
            recordMap.put("projectId" ,projectId) ;
            // replace removes each occurrence of prefix in the uri, and what is left is stored as
            // the path.
            String path = uri.replace(prefix, "");
            recordMap.put("path" ,path) ;
        }else {
            /*放入流式参数哈希表中*/
            recordMap.put("prefix" ,"") ;
            // Empty strings rather than missing keys let later checks read these entries without
            // getting null.
            recordMap.put("projectCode" ,"") ;
            recordMap.put("projectId" ,"") ;
            recordMap.put("path" ,uri) ;
        }

    }
}
