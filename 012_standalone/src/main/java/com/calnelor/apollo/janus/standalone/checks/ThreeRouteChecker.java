/*
 * Resolves each request record to a backend route and a forward URL, writing the results back into
 * the shared recordMap. check first looks in RequestMappingCache under a key built from projectId,
 * method and uri. A cached result fills the map and returns, and a cached not-found or
 * unauthorized marker throws again. On a miss it matches the path against
 * ProjectConfigCache.routeInfos. With a projectId it then checks the caller project's child and
 * parent grants; without one it checks the provider and api caches. It then builds the forward URL
 * and caches either the result or a failure marker, and every failure is thrown as a
 * BusinessException carrying 404 or 401.
 */
package com.calnelor.apollo.janus.standalone.checks;

import com.calnelor.apollo.janus.standalone.cache.ProjectConfigCache;
import com.calnelor.apollo.janus.standalone.cache.RequestMappingCache;
import com.calnelor.apollo.janus.standalone.cache.RequestMappingCacheDto;
import com.calnelor.apollo.janus.standalone.constant.JanusStandaloneConstants;
import com.calnelor.apollo.janus.standalone.dto.ProjectAuthApiDto;
import com.calnelor.apollo.janus.standalone.dto.ProjectDto;
import com.calnelor.apollo.janus.standalone.entity.ProjectApiInfo;
import com.calnelor.apollo.janus.standalone.entity.RouteInfo;
import com.calnelor.apollo.janus.standalone.exception.BusinessException;
import com.calnelor.apollo.utils.JacksonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.annotation.Order;
import org.springframework.http.HttpStatus;
import org.springframework.http.server.PathContainer;
import org.springframework.stereotype.Component;
import org.springframework.web.util.pattern.PathPattern;
import org.springframework.web.util.pattern.PathPatternParser;

/**
 * Order value 3 ranks this checker after TwoIpChecker's 2 wherever Checker beans are sorted by
 * Spring order.
 */
@Order(3)
@Component
public class ThreeRouteChecker implements Checker {

    private static final Logger log = LoggerFactory.getLogger(ThreeRouteChecker.class);

    /**
     * Comma-separated list of substrings that mark a login request; the property has no default,
     * so it must be configured for the bean to be created.
     */
    @Value("${sys.request.login-path}")
    private String loginPath;

    @Override
    public void check(Map<String,String> recordMap) {
        // A uri counts as a login path if it contains any entry, e.g. "/login,/auth" flags
        // "/api/login/x"; an empty entry such as the one in "a,,b" is contained in every uri.
        String[] loginPaths = loginPath.split(",");
        boolean isloginPath=false;
        String uri = recordMap.get("uri");
        if (loginPaths != null && loginPaths.length > 0) {
            for (String tempPath : loginPaths) {
                if (uri.contains(tempPath)) {

                    isloginPath = true;
                }
            }
        }

        // Stored as the string "true" or "false" before the cache lookup, so it is set on cache
        // hits and misses alike.
        recordMap.put("isloginPath", String.valueOf(isloginPath));
        // May throw for cached failure markers; on a cached success it fills forwardUrl and the
        // other routing fields.
        loadFromCache(recordMap);
        //已经有forwardUrl（例如缓存命中）就直接透给下游了
        String forwardUrl =recordMap.get("forwardUrl");

        // A blank forwardUrl means a cache miss, so route matching follows.
        if(StringUtils.isNotBlank(forwardUrl)){
            return ;
        }

        String method =recordMap.get("method");
        String path = recordMap.get("path");
        // Normalises e.g. "api/x" to "/api/x" so both forms parse to the same container; matching
        // uses path while the cache key and login check use uri.
        path = StringUtils.prependIfMissing(path, "/");
        PathContainer prePathContainer = PathContainer.parsePath(path);

        String projectId = recordMap.get("projectId");

        // Must stay identical to the key built in loadFromCache and validateAuth, e.g. method GET
        // and uri /x give "@@@@GET@@/x", or "p1@@GET@@/x" with projectId p1.
        String key="@@@@"+method+"@@"+uri;
        if(StringUtils.isNotBlank(projectId)){
            key=projectId+"@@"+method+"@@"+uri;
        }
        List<RouteInfo> routeInfos = ProjectConfigCache.routeInfos;

        RouteInfo routeInfo =null;
        PathPattern pattern =null;

        PathPatternParser pathPatternParser = JanusStandaloneConstants.defaultInstance;
        boolean matches =false;
        // The first matching route wins, so the order of routeInfos decides priority between
        // overlapping patterns.
        if (CollectionUtils.isNotEmpty(routeInfos)) {
            for (RouteInfo temp : routeInfos) {
                String processedSourceUrl = temp.getProcessedSourceUrl();
                boolean exactMatch = temp.isExactMatch();
                String apiId = temp.getApiId();
                String requestMethod = temp.getRequestMethod();
                // Requests carrying a projectId may only hit exact routes that name an apiId and a
                // request method equal to the request's method, ignoring case; other requests may
                // hit any route whatever its method.
                if(StringUtils.isNotBlank(projectId)){
                    //带projectId过来的必须是精准命中并且apiId和method不为空的
                    if(!exactMatch){
                        continue;
                    }else{
                        if(StringUtils.isBlank(apiId)){
                            continue;
                        }
                        if(StringUtils.isBlank(requestMethod)){
                            continue;
                        }
                        if(!method.equalsIgnoreCase(requestMethod)){
                            continue;
                        }
                    }
                }
                // Each candidate's pattern is parsed here; after the break, pattern holds the
                // matched route's pattern, which the auth and forwarding code reuse to extract
                // path variables.
                pattern = pathPatternParser.parse(processedSourceUrl);
                matches = pattern.matches(prePathContainer);
                if (matches) {
                    routeInfo = temp;
                    break;
                }
            }

        }
        if(routeInfo == null ){
            // Caching the not_mapping marker lets repeats of this key fail in loadFromCache
            // without scanning routes again.
            RequestMappingCache.set(key,JanusStandaloneConstants.not_mapping,300000L);
            throw new BusinessException(HttpStatus.NOT_FOUND.value(), "No mapping found for HTTP request with URI [" + uri + "] ");
        }
        if(StringUtils.isNotBlank(projectId)){
            // Child grants are tried before parent grants, so a matching child grant decides the
            // outcome; a locked matching grant throws from inside validateAuth instead of
            // returning false.
            boolean validateAuthPass =  validateAuth(recordMap,routeInfo,pattern,prePathContainer,true);
            if(!validateAuthPass){
                validateAuthPass =  validateAuth(recordMap,routeInfo,pattern,prePathContainer,false);
            }
            if(!validateAuthPass){
                RequestMappingCache.set(key,JanusStandaloneConstants.unauthorized,300000L);
                throw new BusinessException(HttpStatus.UNAUTHORIZED.value(), "No auth for HTTP request with URI [" + uri + "] ");
            }

        }else{
            // Requests without a projectId are authorised only by the route's provider and api
            // being known and unlocked.
            handleNoClientFlags(recordMap,uri,path,prePathContainer,key,routeInfo,pattern);
        }



    }

    /**
     * Routes a request that has no projectId: it requires the route's provider in projectCache,
     * and if the route names an apiId, that api in the child or parent api cache and not locked.
     * It then fills forwardUrl and the provider fields and caches them. Each refusal caches the
     * unauthorized marker and throws 401.
     */
    private void handleNoClientFlags(Map<String, String> recordMap, String uri,String path,PathContainer prePathContainer,
                                     String key,
                                     RouteInfo routeInfo, PathPattern pattern) {
        String providerNo = routeInfo.getProviderNo();
        Map<String, ProjectDto> projectCache = ProjectConfigCache.projectCache;

        ProjectDto projectDto = projectCache.get(providerNo );
        if( projectDto == null) {
            //provider 不存在
            RequestMappingCache.set(key,JanusStandaloneConstants.unauthorized,300000L);
            throw new BusinessException(HttpStatus.UNAUTHORIZED.value(), "No auth   for HTTP request with URI [" + uri + "] ");
        }

        String apiId = routeInfo.getApiId();
        // With a blank apiId, the api checks are skipped and needUserTokenCheck and api are not
        // written.
        if(StringUtils.isNotBlank(apiId)){

            Map<String, ProjectApiInfo> api_parent_cache = ProjectConfigCache.api_parent_cache;

            Map<String, ProjectApiInfo> api_child_cache = ProjectConfigCache.api_child_cache;

            // The child api cache is consulted first, so a child entry shadows a parent entry with
            // the same apiId.
            ProjectApiInfo projectApiInfo = api_child_cache.get(apiId);
            if(projectApiInfo ==null){
                //子接口里没有，再查父接口
                projectApiInfo = api_parent_cache.get(apiId);
            }
            if(projectApiInfo ==null){
                RequestMappingCache.set(key,JanusStandaloneConstants.unauthorized,300000L);
                throw new BusinessException(HttpStatus.UNAUTHORIZED.value(), "No auth   for HTTP request with URI [" + uri + "] ");
            }
            String isLock = projectApiInfo.getIsLock();
            // An isLock value of "2" blocks the api; the configured breakTips text is used, or
            // else a default message built from the api name.
            if(isLock!=null && isLock.equals("2")){
                String breakTips = projectApiInfo.getBreakTips();
                if(StringUtils.isBlank(breakTips)){
                    String apiName = projectApiInfo.getName();
                     breakTips = "服务["+apiName+"]已下线";
                }
                RequestMappingCache.set(key,JanusStandaloneConstants.unauthorized,300000L);
                throw new BusinessException(HttpStatus.UNAUTHORIZED.value(), breakTips);
            }
            boolean needUserTokenCheck = projectApiInfo.isCheckToken();
            recordMap.put("needUserTokenCheck", String.valueOf(needUserTokenCheck));
            recordMap.put("api", apiId);

        }

        String forwardUrl = getForwardUrl(recordMap, path , prePathContainer, routeInfo, pattern);
        recordMap.put("forwardUrl",forwardUrl);

        // Here providerCode is set to providerNo itself, whereas validateAuth stores the provider
        // project's code.
        recordMap.put("providerCode",providerNo);
        recordMap.put("providerNo", providerNo);
        recordMap.put("projectType",projectDto.getProjectType());
        // Stores the resolved fields under the key so the next identical request returns early in
        // check.
        saveRequestMappingCache(key,recordMap);

    }



    private String getForwardUrl(Map<String, String> recordMap,String path, PathContainer prePathContainer, RouteInfo routeInfo,
                                 PathPattern pattern) {
        Map<String, String> variablesMap =null;
        List<Map.Entry<String, String>> realRequestPathEntries= new ArrayList<Map.Entry<String, String>>();
        // A null match info leaves no variables, so only the plain prefix replacement at the end
        // applies.
        PathPattern.PathMatchInfo pathMatchInfo = pattern.matchAndExtract(prePathContainer);
        if (pathMatchInfo != null) {
            variablesMap = pathMatchInfo.getUriVariables();
            if (!variablesMap.isEmpty()) {
                if(variablesMap != null && variablesMap.size() > 0){
                    // The variables are kept as JSON in the record so they are cached and restored
                    // with the route.
                    recordMap.put("variablesMap", JacksonUtil.getInstance().toJson(variablesMap));
                }
                // key value 根据变量名在pattern里面的位置 排序
                String patternString = pattern.getPatternString();
                realRequestPathEntries = new ArrayList<Map.Entry<String, String>>(variablesMap.entrySet());
                // Sorting by position aligns the values with the route's entry lists, whatever
                // order the variable map iterates in; see variableIndex.
                realRequestPathEntries.sort(Comparator.comparingInt(e -> variableIndex(patternString, e.getKey())));
            }
        }

        String processedSourceUrl = routeInfo.getProcessedSourceUrl();
        //非精准匹配的接口，这里**默认替换了，返回的path就已经是去掉了**
        processedSourceUrl=processedSourceUrl.replace("/**","");

        String processedTargetUrl = routeInfo.getProcessedTargetUrl();
        // Substitution runs only when the request supplied variables; when the source and target
        // entry counts differ by anything other than 0 or 1, no substitution is done and the
        // target is used as configured.
        if(realRequestPathEntries.size()>0){

            List<Map.Entry<String, String>> sourceUrlEntries = routeInfo.getSourceUrlEntries();
            List<Map.Entry<String, String>> targetUrlEntries = routeInfo.getTargetUrlEntries();
            List<Map.Entry<String, String>> requestPathEntries = routeInfo.getRequestPathEntries();

            // With one more source entry than target entries, the first request value fills only
            // the source URL, and later values are taken from index i+1.
            if(sourceUrlEntries.size()-targetUrlEntries.size()==1){
                Map.Entry<String, String> reaRequestEntry = realRequestPathEntries.get(0);
                Map.Entry<String, String> sourceUrlEntry = sourceUrlEntries.get(0);
                String reaRequestValue = reaRequestEntry.getValue();
                String sourceUrlValue = sourceUrlEntry.getValue();
                processedSourceUrl=processedSourceUrl.replace(sourceUrlValue,reaRequestValue);

                // The empty-string fallback covers a target with no entries; the loops below
                // overwrite it before any use.
                Map.Entry<String, String> targetUrlEntry = targetUrlEntries.size()==0?null:targetUrlEntries.get(0);
                String targetUrlValue= targetUrlEntry==null?"":targetUrlEntry.getValue();
                if(requestPathEntries.size()>0){
                    // Relies on the request having a value at i+1 for every requestPath entry;
                    // when sourceUrlEntries is shorter, the requestPath entry's own value stands
                    // in as the source placeholder.
                    for(int i =0;i<requestPathEntries.size();i++){
                        reaRequestEntry = realRequestPathEntries.get(i+1);
                        reaRequestValue = reaRequestEntry.getValue();

                        targetUrlEntry = requestPathEntries.get(i);
                        targetUrlValue= targetUrlEntry.getValue();
                        sourceUrlEntry = sourceUrlEntries.size()>i+1? sourceUrlEntries.get(i+1) :targetUrlEntry;
                        sourceUrlValue = sourceUrlEntry.getValue();

                        processedSourceUrl=processedSourceUrl.replace(sourceUrlValue,reaRequestValue);
                        processedTargetUrl=processedTargetUrl.replace(targetUrlValue,reaRequestValue);

                    }

                }else{
                    if(targetUrlEntries.size()>0){
                        // Pairs target entry i with request value i+1 and source entry i+1, again
                        // skipping the first value, which only the source URL uses.
                        for(int i =0;i<targetUrlEntries.size();i++){
                            reaRequestEntry = realRequestPathEntries.get(i+1);
                            sourceUrlEntry = sourceUrlEntries.get(i+1);
                            targetUrlEntry = targetUrlEntries.get(i);
                            reaRequestValue = reaRequestEntry.getValue();
                            sourceUrlValue = sourceUrlEntry.getValue();
                            targetUrlValue= targetUrlEntry.getValue();
                            processedSourceUrl=processedSourceUrl.replace(sourceUrlValue,reaRequestValue);
                            processedTargetUrl=processedTargetUrl.replace(targetUrlValue,reaRequestValue);
                        }

                    }
                }



            }else if(sourceUrlEntries.size()-targetUrlEntries.size()==0){
                if(requestPathEntries.size()>0){
                    for(int i =0;i<requestPathEntries.size();i++){
                        // diff counts the leading request values that have no requestPath entry,
                        // e.g. 3 values and 1 requestPath entry give diff 2.
                        int diff = realRequestPathEntries.size() - requestPathEntries.size();
                        if(diff>0){
                            // The leading diff values fill only the source URL; repeating this for
                            // every i gives the same result, since the placeholders are already
                            // replaced.
                            for(int j=0;j<diff;j++){
                                Map.Entry<String, String> reaRequestEntry = realRequestPathEntries.get(j);

                                Map.Entry<String, String> sourceUrlEntry = sourceUrlEntries.get(j);
                                String reaRequestValue = reaRequestEntry.getValue();

                                String sourceUrlValue = sourceUrlEntry.getValue();

                                processedSourceUrl=processedSourceUrl.replace(sourceUrlValue,reaRequestValue);

                            }
                        }
                        // Request values after the leading diff ones map one-to-one onto
                        // requestPath entries in the target.
                        Map.Entry<String, String> reaRequestEntry = realRequestPathEntries.get(i+diff);
                        Map.Entry<String, String> targetUrlEntry = requestPathEntries.get(i);
                        Map.Entry<String, String> sourceUrlEntry = sourceUrlEntries.size()>i+diff? sourceUrlEntries.get(i+diff) :targetUrlEntry;

                        String reaRequestValue = reaRequestEntry.getValue();
                        String sourceUrlValue = sourceUrlEntry.getValue();
                        String targetUrlValue= targetUrlEntry.getValue();

                        processedSourceUrl=processedSourceUrl.replace(sourceUrlValue,reaRequestValue);
                        processedTargetUrl=processedTargetUrl.replace(targetUrlValue,reaRequestValue);

                    }

                }else{
                    if(targetUrlEntries.size()>0){
                        // Plain pairing: request value i replaces source entry i in the source URL
                        // and target entry i in the target URL.
                        for(int i =0;i<targetUrlEntries.size();i++){

                            Map.Entry<String, String> reaRequestEntry = realRequestPathEntries.get(i);
                            Map.Entry<String, String> sourceUrlEntry = sourceUrlEntries.get(i);
                            Map.Entry<String, String> targetUrlEntry = targetUrlEntries.get(i);
                            String reaRequestValue = reaRequestEntry.getValue();
                            String sourceUrlValue = sourceUrlEntry.getValue();
                            String targetUrlValue= targetUrlEntry.getValue();

                            processedSourceUrl=processedSourceUrl.replace(sourceUrlValue,reaRequestValue);
                            processedTargetUrl=processedTargetUrl.replace(targetUrlValue,reaRequestValue);
                        }

                    }
                }

            }



        }

        // String.replace swaps every occurrence of the source prefix in the path, not just the
        // leading one.
        String forwardUrl = routeInfo.getHost() +path.replace(processedSourceUrl,processedTargetUrl);
        return  forwardUrl;
    }

    /**
     * Returns the position of a variable in the pattern, trying the "{name}", "{name:regex}" and
     * "{*name}" forms, or -1 if none occurs. Example: in "/u/{uid}/o/{oid}", uid gives 3 and oid
     * gives 11, so uid sorts first.
     */
    private static int variableIndex(String patternString, String name) {
        int index = patternString.indexOf("{" + name + "}");
        if (index < 0) {
            index = patternString.indexOf("{" + name + ":");
        }
        if (index < 0) {
            index = patternString.indexOf("{*" + name + "}");
        }
        return index;
    }

    /**
     * Rebuilds the cache key the same way check does and replays a cached lookup. A not_mapping
     * marker throws 404, an unauthorized marker throws 401, and a stored result copies its routing
     * fields into recordMap.
     */
    private void loadFromCache(Map<String, String> recordMap) {

        String projectId = recordMap.get("projectId");
        String method =recordMap.get("method");
        String uri = recordMap.get("uri");
        String key="@@@@"+method+"@@"+uri;
        if(StringUtils.isNotBlank(projectId)){
            key=projectId+"@@"+method+"@@"+uri;
        }
        // The markers are matched by reference, so only the exact constant instances stored by
        // this class count as failures.
        RequestMappingCacheDto cacheValue = (RequestMappingCacheDto) RequestMappingCache.get(key);

        if (cacheValue != null){
            if (cacheValue == JanusStandaloneConstants.not_mapping) {
                throw new BusinessException(HttpStatus.NOT_FOUND.value(), "No mapping found for HTTP request with URI [" + uri + "] ");
            }
            if (cacheValue == JanusStandaloneConstants.unauthorized) {
                throw new BusinessException(HttpStatus.UNAUTHORIZED.value(), "No auth   for HTTP request with URI [" + uri + "] ");
            }else{
                // On a hit, providerCode is filled from the stored providerNo, and isloginPath
                // stays as computed in check.
                recordMap.put("providerCode", cacheValue.getProviderNo());
                recordMap.put("needUserTokenCheck", cacheValue.getNeedUserTokenCheck());
                recordMap.put("forwardUrl", cacheValue.getForwardUrl());
                recordMap.put("providerNo", cacheValue.getProviderNo());
                recordMap.put("api", cacheValue.getApi());
                recordMap.put("projectType",cacheValue.getProjectType());
                recordMap.put("action",cacheValue.getAction());
                recordMap.put("parentAction",cacheValue.getParentAction());
                recordMap.put("variablesMap",cacheValue.getVariablesMap());
            }
        }


    }

    /**
     * Grants access to a request with a projectId when the caller project's child or parent grant
     * map holds an entry for the route's provider and apiId. On a match it fills the routing
     * fields, caches them and returns true. A locked match caches the unauthorized marker and
     * throws 401. It returns false when nothing matches or the route lacks a provider or apiId.
     */
    private boolean validateAuth(Map<String, String> recordMap, RouteInfo routeInfo,PathPattern pattern,
                                 PathContainer prePathContainer,boolean isChild) {

        String providerNo = routeInfo.getProviderNo();
        String apiId = routeInfo.getApiId();

        if(!StringUtils.isBlank(providerNo) && !StringUtils.isBlank(apiId)){
            String projectId = recordMap.get("projectId");
            String method =recordMap.get("method");
            String uri = recordMap.get("uri");
            String key=projectId+"@@"+method+"@@"+uri;
            String path = recordMap.get("path");

            Map<String, ProjectDto> projectCache = ProjectConfigCache.projectCache;
            // projectCache is read here by the caller's projectId, while the provider is looked up
            // in the same map by providerNo.
            ProjectDto projectDto = projectCache.get(projectId);
            Map<String, ProjectAuthApiDto> auth =isChild? projectDto.getAuth_child(): projectDto.getAuth_parent();

            if(auth.size()>0){
                for(ProjectAuthApiDto authApiDto : auth.values()){
                    String authApiProviderNo =authApiDto.getProviderNo();
                    String authApiId =authApiDto.getApiId();
                    // Grants with a blank api or provider are skipped, and both must equal the
                    // route's values exactly.
                    if(!StringUtils.isBlank(authApiId) && !StringUtils.isBlank(authApiProviderNo)){
                        if(authApiId.equals(apiId) && authApiProviderNo.equals(providerNo)){

                            String isLock = authApiDto.getIsLock();
                            if(isLock!=null && isLock.equals("2")){
                                String breakTips = authApiDto.getBreakTips();
                                if(StringUtils.isBlank(breakTips)){
                                    String apiName = authApiDto.getApiName();
                                    breakTips = "服务["+apiName+"]已下线";
                                }
                                RequestMappingCache.set(key,JanusStandaloneConstants.unauthorized,300000L);
                                throw new BusinessException(HttpStatus.UNAUTHORIZED.value(), breakTips);
                            }

                            // The route's provider project supplies the projectType and the code
                            // stored as providerCode.
                            ProjectDto provider = projectCache.get(providerNo );
                            String projectType = provider.getProjectType();
                            boolean needUserTokenCheck = authApiDto.isCheckToken();
                            String action = authApiDto.getAction();
                            String forwardUrl = getForwardUrl(recordMap, path, prePathContainer, routeInfo, pattern);
                            recordMap.put("forwardUrl",forwardUrl);

                            recordMap.put("providerCode",provider.getCode());
                            recordMap.put("parentAction",authApiDto.getParentAction());
                            recordMap.put("needUserTokenCheck", String.valueOf(needUserTokenCheck));
                            recordMap.put("providerNo", providerNo);
                            recordMap.put("api", authApiId);
                            recordMap.put("projectType",projectType);
                            recordMap.put("action",action);
                            // Caches under the projectId key, so later requests from the same
                            // project skip the grant search.
                            saveRequestMappingCache(key,recordMap);
                            return true;
                        }
                    }
                }
            }
            //此处不抛异常，只返回false，由调用方决定如何处理
            return false;
        }
        return false;

    }


    /**
     * Copies the resolved routing fields from recordMap into a RequestMappingCacheDto and stores
     * it under the key; values absent from the map are stored as null.
     */
    private void saveRequestMappingCache(String key,Map<String, String> recordMap) {
        RequestMappingCacheDto cacheValue = new RequestMappingCacheDto();
        cacheValue.setPrefix(recordMap.get("prefix"));
        cacheValue.setForwardUrl(recordMap.get("forwardUrl"));
        cacheValue.setProjectType(recordMap.get("projectType"));
        cacheValue.setProviderNo(recordMap.get("providerNo"));
        cacheValue.setNeedUserTokenCheck(recordMap.get("needUserTokenCheck"));
        cacheValue.setApi(recordMap.get("api"));
        cacheValue.setAction(recordMap.get("action"));
        cacheValue.setParentAction(recordMap.get("parentAction"));
        cacheValue.setVariablesMap(recordMap.get("variablesMap"));

        // Every entry this class caches, success or failure marker, is given the same 300000
        // lifetime argument.
        RequestMappingCache.set(key,cacheValue, 300000L);
    }
}
