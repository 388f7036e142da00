/*
 * Rejects a request with 401 when IP checking is enabled and the source IP is not in its project's
 * allow-list, looked up by projectCode.
 */
package com.calnelor.apollo.janus.standalone.checks;

import com.calnelor.apollo.janus.standalone.cache.ProjectConfigCache;
import com.calnelor.apollo.janus.standalone.dto.ProjectDto;
import com.calnelor.apollo.janus.standalone.exception.BusinessException;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.annotation.Order;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Component;

@Order(2)
@Component
public class TwoIpChecker implements Checker {

    private static final Logger log = LoggerFactory.getLogger(TwoIpChecker.class);

    /**
     * Off by default, in which case check never rejects.
     */
    @Value("${gateway.ip-check:false}")
    private boolean ipCheck;


    @Override
    public void check(Map<String,String> recordMap) {


        Map<String, ProjectDto> projectCodeCache = ProjectConfigCache.projectCodeCache;

        String projectCode = recordMap.get("projectCode");

        // Records without a projectCode, or whose code is not in projectCodeCache, pass unchecked.
        if(StringUtils.isBlank(projectCode)){
            return;
        }
        ProjectDto projectDto = projectCodeCache.get(projectCode);

        if( projectDto == null){

            return ;
        }
        List<String> ipList = projectDto.getIpList();
        String ip = recordMap.get("sourceIp") ;

        if (ipCheck){
            // An empty or missing allow-list allows any IP; otherwise sourceIp must equal one
            // entry exactly, and a null sourceIp is rejected.
            if (CollectionUtils.isNotEmpty(ipList)){

                if (ip == null || !ipList.contains(ip)){
                    throw new BusinessException(HttpStatus.UNAUTHORIZED.value(), "ip is illegaled! ");
                }
            }

        }
    }
}
