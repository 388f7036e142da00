/*
 * Rebuilds the in-memory gateway configuration from a JSON string supplied by configHandler: a
 * base project with its APIs and authorizations, child projects with theirs, the authorization
 * links between them, and a sorted route list. refresh guards each run with static flags in
 * ProjectConfigCache and calls fetchConfig, which skips the work when the string equals the last
 * one applied. fetchConfig fills fresh local maps through buildBaseProject, buildChildProject and
 * handleAuthChild, sets ProjectConfigCache.projectId, then derives routes with loadRouteInfos and
 * buildRouteInfos. Only after that does it place the maps into ProjectConfigCache, clear
 * RequestMappingCache and ask rabbitMqService to refresh. The order matters, because
 * buildRouteInfos reads ProjectConfigCache.projectId and the per-project API maps that the earlier
 * steps fill.
 */
package com.calnelor.apollo.janus.standalone.service.impl;

import com.calnelor.apollo.janus.standalone.cache.ProjectConfigCache;
import com.calnelor.apollo.janus.standalone.cache.RequestMappingCache;
import com.calnelor.apollo.janus.standalone.constant.JanusStandaloneConstants;
import com.calnelor.apollo.janus.standalone.dto.ProjectAuthApiDto;
import com.calnelor.apollo.janus.standalone.dto.ProjectDto;
import com.calnelor.apollo.janus.standalone.entity.ProjectApiInfo;
import com.calnelor.apollo.janus.standalone.entity.ProjectAuthApiInfo;
import com.calnelor.apollo.janus.standalone.entity.RouteInfo;
import com.calnelor.apollo.janus.standalone.exception.BusinessException;
import com.calnelor.apollo.janus.standalone.handler.ConfigHandlerImpl;
import com.calnelor.apollo.janus.standalone.service.ConfigRefreshService;
import com.calnelor.apollo.janus.standalone.service.RabbitMqService;
import com.calnelor.apollo.janus.standalone.utils.ErrorUtils;
import com.calnelor.apollo.janus.standalone.utils.PatternUtil;
import com.calnelor.apollo.utils.JacksonUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.web.util.pattern.PathPatternParser;

@Service
public class ConfigRefreshServiceImpl implements ConfigRefreshService {

  private static final Logger log = LoggerFactory.getLogger(ConfigRefreshServiceImpl.class);

  /**
   * configsNew holds the string read on the latest fetch, and configsOld the last string that
   * passed the change check. Both are volatile, so a thread running refresh sees the values
   * written by an earlier run on another thread.
   */
  private volatile String configsNew = "";

  private volatile String configsOld = "";

  /**
   * 外部配置.
   */
  @Value("${janus.url}")
  private String baseProjectUrl;

  /**
   * Sets the log level for routes that fail validate(): "debug" logs them at debug, and any other
   * value logs them at info.
   */
  @Value("${logging.routelevel:debug}")
  private String  routelevel;

  @Autowired
  private RabbitMqService rabbitMqService;

  @Autowired
  private ConfigHandlerImpl configHandler;

  /**
   * Prints the class name to standard output, with no newline, each time an instance is created.
   */
  public ConfigRefreshServiceImpl() {
    System.out.printf("ConfigRefreshServiceImpl");
  }

  @Override
  public void refresh() {

    long start = System.currentTimeMillis();

    log.info("refresh");
    // Work runs only while no refresh is marked in progress; a call made while isRefresh is true
    // returns without fetching. isRefreshFinish stays false for the length of a run.
    if (!ProjectConfigCache.isRefresh){
      try{
        ProjectConfigCache.isRefresh = true;
        ProjectConfigCache.isRefreshFinish = false;

        fetchConfig();

      }catch ( Exception e ){
        // configsOld was already set to the new string before parsing, so clearing it here stops
        // the next run from treating a string that failed to build as already applied.
        configsOld = "";
        log.error(ErrorUtils.getStackMsg(e));
      }catch ( Throwable e ){
        // Errors that are not Exceptions are only logged, and configsOld keeps its value, so the
        // same string would be skipped on the next run.
        log.error(ErrorUtils.getStackMsg(e));
      }finally {
        // The flags are restored whether the fetch succeeded, returned early or threw.
        ProjectConfigCache.isRefreshFinish = true;
        ProjectConfigCache.isRefresh = false;
      }
    }

  }

  @SuppressWarnings("all")
  private void fetchConfig() {

    // The maps are built locally and handed to ProjectConfigCache only after every build step
    // finishes. ProjectConfigCache.projectId and routeInfos are set earlier, during the build.
    Map<String, ProjectDto> projectCache = new ConcurrentHashMap<String, ProjectDto>() ;

    Map<String, ProjectDto> projectCodeCache = new ConcurrentHashMap<String, ProjectDto>() ;

    // api_Al_cache spans all projects and is keyed code@@protocol@@requestPath; for example code
    // "p1", protocol "HTTP" and path "/a" give "p1@@HTTP@@/a". The parent and child caches are
    // keyed by API id.
    Map<String, ProjectApiInfo> api_Al_cache = new ConcurrentHashMap<String, ProjectApiInfo>() ;
    Map<String, ProjectApiInfo> api_parent_cache = new ConcurrentHashMap<String, ProjectApiInfo>() ;
    Map<String, ProjectApiInfo> api_child_cache = new ConcurrentHashMap<String, ProjectApiInfo>() ;

    Map<String, ProjectAuthApiInfo> auth_parent_cache = new ConcurrentHashMap<String, ProjectAuthApiInfo>() ;

    Map<String, ProjectAuthApiInfo> auth_child_cache = new ConcurrentHashMap<String, ProjectAuthApiInfo>() ;

    String baseProjectId = "";

    configsNew = configHandler.getConfigStr();

    // With a blank string neither branch runs, so the current configuration is left unchanged and
    // nothing is logged.
    if (StringUtils.isNotBlank(this.configsNew) && this.configsNew.equals(configsOld)){
      return;
    }

    if (StringUtils.isNotBlank(this.configsNew) && !this.configsNew.equals(configsOld)){
      this.configsOld = this.configsNew;

      String jsonStr = this.configsOld;
      Map projectMap = JacksonUtil.getInstance().fromJson(jsonStr,Map.class);

      //如果获取的配置为空或失败,则跳过本次操作
      if (projectMap ==null){
        // refresh catches this exception and clears configsOld, so the same string is parsed again
        // on the next run.
        throw new BusinessException(500, "获取项目配置信息失败!");
      }

      /**本地项目 ----构建基本项目信息**/
      baseProjectId = buildBaseProject(projectCache,projectCodeCache,api_Al_cache,api_parent_cache,auth_parent_cache,projectMap);

      buildChildProject(projectCache, projectCodeCache, api_Al_cache, api_child_cache, auth_child_cache, projectMap);

      handleAuthChild(projectCache,api_parent_cache,api_child_cache,auth_parent_cache,auth_child_cache);

      /**构建路由信息**/
      ProjectConfigCache.projectId = baseProjectId;

      List<RouteInfo> allRouteInfos = loadRouteInfos(projectMap);

      buildRouteInfos(projectCache, allRouteInfos,auth_parent_cache);//此处根据json获得完整的路由信息,包含provider 主机地址 过滤地址,目标地址

      ProjectConfigCache.projectCache = projectCache;

      ProjectConfigCache.projectCodeCache = projectCodeCache;

      ProjectConfigCache.api_Al_cache = api_Al_cache;

      ProjectConfigCache.api_parent_cache = api_parent_cache;
      ProjectConfigCache.api_child_cache = api_child_cache;

      ProjectConfigCache.auth_parent_cache = auth_parent_cache;

      // Cleared only after the new maps are in place.
      RequestMappingCache.removeAll();

      rabbitMqService.refreshRabbit();

    }


  }

  /**
   * 加载路由信息
   * @param projectMap
   * @return
   */
  private List<RouteInfo> loadRouteInfos(Map projectMap){
    // Each "routers" entry becomes one RouteInfo. Missing keys become "", false or 0 through the
    // getMapValue helpers.
    List<Map> routers =(List<Map>) projectMap.get("routers");

    List<RouteInfo> allRouteInfos = new ArrayList<RouteInfo>();

    if (CollectionUtils.isNotEmpty(routers)) {
      for (Map routerMap : routers) {
        RouteInfo routeInfo = new RouteInfo();

        routeInfo.setProviderNo(getMapValue(routerMap, "projectId"));
        routeInfo.setSourceUrl(getMapValue(routerMap, "sourceUrl"));
        routeInfo.setExactMatch(getMapValueBoolean(routerMap, "exact"));
        routeInfo.setSortNum(getMapValueInteger(routerMap,"sortNum"));

        String targetUrl = getMapValue(routerMap, "targetUrl");
        if (targetUrl.indexOf("http://")>-1 || targetUrl.indexOf("https://")>-1){
          String baseUrl = targetUrl.replace("http://","").replace("https://","");

          int start = baseUrl.indexOf("/");
          if (start !=-1){
            baseUrl = baseUrl.substring(0,start);
          }
          if(targetUrl.indexOf("http://")>-1 ){
            baseUrl = "http://"+ baseUrl;
          }else{
            baseUrl = "https://"+ baseUrl;
          }
          routeInfo.setHost(baseUrl);

          routeInfo.setTargetUrl(targetUrl.replace(baseUrl,""));
        }else{

          // With no scheme, the whole value is kept as the target and the host is left blank;
          // buildRouteInfos later fills a blank host from the provider project's address.
          routeInfo.setTargetUrl(targetUrl);

          routeInfo.setHost("");
        }

        // Routes that fail validate() are left out of the list and only logged.
        Boolean valid = routeInfo.validate();
        if (valid){
          allRouteInfos.add(routeInfo);
        }else{
          if ("debug".equals(routelevel)){
            log.debug("route.validate false :{}",routeInfo.toString());
          } else{
            log.info("route.validate false :{}",routeInfo.toString());
          }

        }
      }
    }

    return allRouteInfos;
  }


  /**
   * Each "children" entry becomes a project of type "2". Its APIs are tagged with the child's id,
   * and its auths are keyed by their own id, unlike base auths, which are keyed by localApiId.
   */
  private void buildChildProject(Map<String, ProjectDto> projectCache, Map<String, ProjectDto> projectCodeCache, Map<String, ProjectApiInfo> api_Al_cache, Map<String, ProjectApiInfo> api_child_cache, Map<String, ProjectAuthApiInfo> auth_child_cache, Map projectMap) {
    /** 配置共享项目信息**/

    List<Map> childrenMaps =(List<Map>) projectMap.get("children");

    if (CollectionUtils.isEmpty(childrenMaps)){
      return ;
    }

    for (Map childrenMap : childrenMaps) {

      ProjectDto projectChildDto = buiildProjectDto(childrenMap);
      String id = projectChildDto.getId();
      projectChildDto.setProjectType("2");
      projectCache.put(id, projectChildDto);
      // A later child with the same id or code replaces the earlier entry, including the base
      // project if the id or code is the same.
      projectCodeCache.put(projectChildDto.getCode(),projectChildDto);

      List<Map> apisChildMaps = (List<Map>)childrenMap.get("apisEntities");

      if (CollectionUtils.isNotEmpty(apisChildMaps)){

        for (Map apisChildMap : apisChildMaps) {

          ProjectApiInfo apiInfo = buildProjectApiInfo(apisChildMap);
          // APIs with a blank protocol are dropped before they reach any cache.
          if (StringUtils.isBlank(apiInfo.getProtocol())){
            continue;
          }
          apiInfo.setProjectId(id);
          api_child_cache.put(apiInfo.getId(),apiInfo);
          api_Al_cache.put(projectChildDto.getCode()+"@@"+apiInfo.getProtocol()+"@@" +apiInfo.getRequestPath(),apiInfo);

          // The per-project cache is keyed protocol@@requestPath, with no project code;
          // buildRouteInfos walks this map to build per-API routes.
          projectChildDto.getApi_all_cache().put(apiInfo.getProtocol()+"@@" +apiInfo.getRequestPath(),apiInfo);

        }

      }
      List<Map> apiChildAuthMaps = (List<Map>)childrenMap.get("apiAuths");



      if (CollectionUtils.isNotEmpty(apiChildAuthMaps)){

        for (Map apiChildAuthMap : apiChildAuthMaps) {

          ProjectAuthApiInfo apiAuth =  buildProjectAuthApiInfo(apiChildAuthMap);
          // This overwrites the projectId read from the JSON, so handleAuthChild treats the
          // declaring child as the consumer of the auth.
          apiAuth.setProjectId(id);
          auth_child_cache.put(apiAuth.getId(),apiAuth);
        }

      }

    }
  }


  /**
   * The top-level JSON map is itself the base project, of type "1". Its address is replaced by the
   * configured janus.url value, whatever the JSON holds. Returns its id, which fetchConfig stores
   * as ProjectConfigCache.projectId.
   */
  private String buildBaseProject(Map<String, ProjectDto> projectCache, Map<String, ProjectDto> projectCodeCache, Map<String, ProjectApiInfo> api_Al_cache, Map<String, ProjectApiInfo> api_parent_cache, Map<String, ProjectAuthApiInfo> auth_parent_cache, Map projectMap) {
    ProjectDto projectDto = buiildProjectDto(projectMap);
    projectDto.setProjectType("1");
    projectDto.setAddress(this.baseProjectUrl);
    projectCache.put(projectDto.getId(),projectDto);
    String baseProjectId = projectDto.getId() ;
    projectCodeCache.put(projectDto.getCode(),projectDto);

    List<Map> apisMaps =(List<Map>) projectMap.get("apisEntities");

    if (CollectionUtils.isNotEmpty(apisMaps)){
      for (Map apisMap : apisMaps) {
        ProjectApiInfo apiInfo = buildProjectApiInfo(apisMap);
        if (StringUtils.isBlank(apiInfo.getProtocol())){
          continue;
        }
        apiInfo.setProjectId(baseProjectId);
        api_parent_cache.put(apiInfo.getId(),apiInfo);
        api_Al_cache.put(projectDto.getCode()+"@@"+apiInfo.getProtocol()+"@@" +apiInfo.getRequestPath(),apiInfo);

        projectDto.getApi_all_cache().put(apiInfo.getProtocol()+"@@" +apiInfo.getRequestPath(),apiInfo);

      }
    }

    List<Map> apiAuthMaps =(List<Map>) projectMap.get("apiAuths");

    if (CollectionUtils.isNotEmpty(apiAuthMaps)){
      for (Map apiAuthMap : apiAuthMaps) {

        ProjectAuthApiInfo apiAuth =  buildProjectAuthApiInfo(apiAuthMap);
        // Auths without a localApiId are skipped. The rest are keyed by localApiId, so for a
        // duplicate localApiId the last one wins. buildRouteInfos and authFromBaseProject look
        // these up by an API id.
        if (StringUtils.isNotBlank(apiAuth.getLocalApiId())){
          apiAuth.setProjectId(baseProjectId);
          auth_parent_cache.put(apiAuth.getLocalApiId(),apiAuth);
        }
      }
    }
    return baseProjectId;
  }

  /**
   *
   * @param projectCache
   * @param allRouteInfos 未经过滤为null  的路由信息
   */
  private void buildRouteInfos(Map<String, ProjectDto> projectCache, List<RouteInfo> allRouteInfos, Map<String, ProjectAuthApiInfo> auth_parent_cache) {
    PathPatternParser pathPatternParser = JanusStandaloneConstants.defaultInstance;

    // With no routes or no projects, it returns before assigning ProjectConfigCache.routeInfos, so
    // the previous route list stays in place.
    if (CollectionUtils.isEmpty(allRouteInfos) || projectCache ==null || projectCache.size()==0){
      return ;
    }

    // The routes are copied so that the host filling below changes only the copies, and those
    // copies are what end up in the final list.
    List<RouteInfo> copyRouteInfos = new ArrayList<>();
    for (RouteInfo routeInfo : allRouteInfos) {
      RouteInfo copyRouteInfo = new RouteInfo();
      BeanUtils.copyProperties(routeInfo,copyRouteInfo);
      copyRouteInfos.add(copyRouteInfo);
    }

    // Groups the routes by providerNo. getMapValue never yields null, so routes without a
    // projectId share the "" group.
    Map<String,List<RouteInfo>> routeInfoMap = copyRouteInfos.stream().collect(java.util.stream.Collectors.groupingBy(RouteInfo::getProviderNo));

    List<RouteInfo> serviceApiRoutes = new ArrayList<>();

    /**
     * 将每一条路由与包含的接口信息,构造成一条路由----接口
     */

    for (Map.Entry<String,ProjectDto> entry :projectCache.entrySet()){
      String providerNo = entry.getKey();

      boolean isBaseProject = providerNo.equals(ProjectConfigCache.projectId);

      ProjectDto projectDto= entry.getValue();

      String address = projectDto.getAddress();

      // A non-base project with no address is skipped completely. The base project goes on even
      // with a blank address, because it can still get fallback routes.
      if (StringUtils.isBlank(address)){

        if (!isBaseProject)//常规目标地址和基础连接地址都为空的,无需进行后续处理.
        {
          continue;
        }
      }

      List<RouteInfo> routes =routeInfoMap.get(providerNo);



      if (StringUtils.isNotBlank(address)){
        String baseUrl = address.replace("http://","").replace("https://","");

        int start = baseUrl.indexOf("/");
        if (start !=-1){
          baseUrl = baseUrl.substring(0,start);
        }
        if(address.indexOf("http://")>-1 ){
          baseUrl = "http://"+ baseUrl;
        }else{
          baseUrl = "https://"+ baseUrl;
        }

        //更新最后的地址即主机地址
        if (CollectionUtils.isNotEmpty(routes)){

          for (RouteInfo temp : routes) {
            // Only blank hosts are filled, so a route whose targetUrl carried its own scheme keeps
            // that host.
            if (StringUtils.isBlank(temp.getHost())){
              temp.setHost(baseUrl);
            }
          }
        }
      }


      Map<String, ProjectApiInfo> api_all_cache = projectDto.getApi_all_cache();

      if (api_all_cache != null && api_all_cache.size() !=0){


        for (Map.Entry<String,ProjectApiInfo> apiEntry : api_all_cache.entrySet()){

          ProjectApiInfo apiInfo = apiEntry.getValue();
          if (apiInfo.getId().indexOf("T2383035062022081112185301117") >-1){
            log.info("T39505449202206211730020126429");
          }

          // Only APIs whose protocol is HTTP or HTTPS, in any case, produce routes.
          if (StringUtils.isBlank(apiInfo.getProtocol())
              || !(apiInfo.getProtocol().equalsIgnoreCase("HTTP") || apiInfo.getProtocol().equalsIgnoreCase("HTTPS"))
          ){
            continue;
          }

          // For the base project, routes comes from the provider named in the parent auth stored
          // under this API's id, replacing the base project's own routes for each API. An API with
          // no parent auth gets no route at all, not even the fallback below.
          if (isBaseProject){

            ProjectAuthApiInfo parentAuth = auth_parent_cache.get(apiInfo.getId());

            if (parentAuth ==null){
              routes = null;
              continue;
            }else {

              String targetProviderNo = parentAuth.getProviderNo();

              routes =routeInfoMap.get(targetProviderNo);
            }
          }

          boolean haaRoute = false;


          if (CollectionUtils.isNotEmpty(routes)){

            for (RouteInfo temp : routes) {

              // Makes one route per route and API pair: a copy of the route with exact matching
              // and the API's method, path and id. valid is cleared before validate() runs.
              RouteInfo serviceApiRoute = new RouteInfo();
              BeanUtils.copyProperties(temp,serviceApiRoute);
              serviceApiRoute.setValid(null);
              //完全路径匹配
              serviceApiRoute.setExactMatch(true);
              serviceApiRoute.setRequestMethod(apiInfo.getRequestMethod());
              serviceApiRoute.setRequestPath(apiInfo.getRequestPath());

              serviceApiRoute.setApiId(apiInfo.getId());
              // Base project routes are re-labelled with the base id and pointed at
              // baseProjectUrl, replacing the provider's host.
              if (isBaseProject) {//本地配置
                serviceApiRoute.setProviderNo(ProjectConfigCache.projectId);
                serviceApiRoute.setHost(baseProjectUrl);
              }

              Boolean valid = serviceApiRoute.validate();
              if (valid){
                serviceApiRoutes.add(serviceApiRoute);
                haaRoute = true;
              }else{
                if ("debug".equals(routelevel)) {
                  log.debug("route.validate false :{}", serviceApiRoute.toString());
                } else{
                  log.info("route.validate false :{}", serviceApiRoute.toString());
                }
              }
            }
          }

          //其它条件都不成立的情况下,以接口的路径为过滤条件,在本系统中建立动态访问标准路由
          if (isBaseProject && !haaRoute) {
            RouteInfo serviceApiRoute = new RouteInfo();
            serviceApiRoute.setProviderNo(providerNo);
            serviceApiRoute.setSourceUrl("");
            serviceApiRoute.setTargetUrl("");
            serviceApiRoute.setSortNum(0);
            serviceApiRoute.setValid(null);
            serviceApiRoute.setExactMatch(true);
            serviceApiRoute.setRequestPath(apiInfo.getRequestPath());
            serviceApiRoute.setRequestMethod(apiInfo.getRequestMethod());
            serviceApiRoute.setApiId(apiInfo.getId());
            serviceApiRoute.setHost(baseProjectUrl);
            Boolean valid = serviceApiRoute.validate();
            if (valid){
              serviceApiRoutes.add(serviceApiRoute);
            }else{
              if ("debug".equals(routelevel)) {
                log.debug("route.validate false :{}", serviceApiRoute.toString());
              } else{
                log.info("route.validate false :{}", serviceApiRoute.toString());
              }
            }
          }

        }
      }

    }

    // Routes with a blank providerNo are removed from the copied list only; the per-API routes are
    // added after this filter, so it does not apply to them.
    copyRouteInfos = copyRouteInfos.stream().filter(e -> StringUtils.isNotBlank(e.getProviderNo())).collect(java.util.stream.Collectors.toList());

    if (copyRouteInfos ==null){
      copyRouteInfos = new ArrayList<RouteInfo>();
    }

    copyRouteInfos.addAll(serviceApiRoutes);

    // Sorted by RouteInfo's own compareTo.
    Collections.sort(copyRouteInfos);

    // Published here, before fetchConfig puts the project maps in place.
    ProjectConfigCache.routeInfos = copyRouteInfos;

  }

  /**
   * 主控制器关联授权接口和授权接口关联的子控制器接口,作相关演算
   * @param projectCache
   * @param api_parent_cache
   * @param api_child_cache
   * @param auth_parent_cache
   * @param auth_child_cache
   */
  private void handleAuthChild(Map<String, ProjectDto> projectCache, Map<String, ProjectApiInfo> api_parent_cache, Map<String, ProjectApiInfo> api_child_cache, Map<String, ProjectAuthApiInfo> auth_parent_cache, Map<String, ProjectAuthApiInfo> auth_child_cache) {

    // For each child auth, the consumer is the child that declared it (projectId) and the provider
    // is providerNo; auths where either project is missing are skipped. If apiId names a child
    // API, the link is built from it; otherwise it is looked up among the base project's APIs.
    Iterator<Map.Entry<String, ProjectAuthApiInfo>> iit = auth_child_cache.entrySet().iterator();

    while (iit.hasNext()){
      Map.Entry<String, ProjectAuthApiInfo> entry = iit.next();

      ProjectAuthApiInfo authApiInfo =entry.getValue();
      String apiId = authApiInfo.getApiId();

      String providerNo = authApiInfo.getProviderNo();

      String projectId = authApiInfo.getProjectId();

      //依赖主控制器的子控制器接口
      ProjectDto subProjectDto  = projectCache.get(projectId);

      ProjectDto provider = projectCache.get(providerNo);

      if (provider == null || subProjectDto == null){
        continue;
      }

      ProjectApiInfo projectApiInfo = api_child_cache.get(apiId);

      if (projectApiInfo != null){
        authFromChildProject(authApiInfo, subProjectDto, provider, projectApiInfo);
      }else{
        authFromBaseProject(api_parent_cache, auth_parent_cache, authApiInfo, apiId, subProjectDto, provider);
      }


    }
  }
  private void authFromBaseProject(Map<String, ProjectApiInfo> api_parent_cache, Map<String, ProjectAuthApiInfo> auth_parent_cache, ProjectAuthApiInfo authApiInfo, String apiId, ProjectDto subProjectDto, ProjectDto provider) {

    ProjectApiInfo projectApiInfo = api_parent_cache.get(apiId);
    ProjectAuthApiInfo auth_parent_info = auth_parent_cache.get(apiId);

    // Needs both the base API and the base auth stored under the same id (its localApiId); without
    // either, nothing is added.
    if (projectApiInfo ==null || auth_parent_info ==null){
      //用户没有某个接口或没有为接口配置过滤器,不需要处理,也无法处理.
      return;
    }
    // The map is created when absent and stored back on the project at the end, so the first auth
    // makes the map and later ones add to it.
    Map<String,ProjectAuthApiDto> auth_parent = subProjectDto.getAuth_parent();
    if (auth_parent == null){
      auth_parent = new HashMap<>();
    }
    //拥有相应的接口 添加一个父授权
    ProjectAuthApiDto projectAuthApiDto = new ProjectAuthApiDto();

    // The auth is copied first and the API second, so any property the two types share ends with
    // the API's value unless a setter below sets it again.
    BeanUtils.copyProperties(authApiInfo,projectAuthApiDto);
    BeanUtils.copyProperties(projectApiInfo,projectAuthApiDto);

    projectAuthApiDto.setApiName(projectApiInfo.getName());
    projectAuthApiDto.setProviderName(provider.getName());
    projectAuthApiDto.setProviderCode(provider.getCode());
    projectAuthApiDto.setProjectName(subProjectDto.getName());
    projectAuthApiDto.setProjectCode(subProjectDto.getCode());
    projectAuthApiDto.setProjectId(subProjectDto.getId());
    // Records the base auth's action, providerNo and apiId as the parent and real values. clound
    // true marks links resolved through the base project.
    projectAuthApiDto.setParentAction(auth_parent_info.getAction());
    projectAuthApiDto.setRealProviderNo(auth_parent_info.getProviderNo());
    projectAuthApiDto.setRealApiId(auth_parent_info.getApiId());
    projectAuthApiDto.setClound(true);

    // Lock order: an API lock ("2") is applied first, then an auth lock overrides it. If both are
    // locked, the auth's breakTips wins. If neither is "2", isLock keeps whatever the copies set.
    if (projectApiInfo.getIsLock() !=null && projectApiInfo.getIsLock().equals("2")){
      projectAuthApiDto.setIsLock(projectApiInfo.getIsLock());
      projectAuthApiDto.setBreakTips(projectApiInfo.getBreakTips());
    }

    // Marks the shared API object held in the cache, and the same object is used by later route
    // building.
    projectApiInfo.setHasAuth(true);

    if (authApiInfo.getIsLock() !=null && authApiInfo.getIsLock().equals("2")){
      projectAuthApiDto.setIsLock(authApiInfo.getIsLock());
      projectAuthApiDto.setBreakTips(authApiInfo.getBreakTips());
    }
    // Keyed by the child auth's id, so each child auth adds at most one entry.
    auth_parent.put(authApiInfo.getId(), projectAuthApiDto);
    subProjectDto.setAuth_parent(auth_parent);
  }


  /**
   * Builds the same record as authFromBaseProject, but it goes into auth_child with clound false
   * and no parent or real fields.
   */
  private void authFromChildProject(ProjectAuthApiInfo authApiInfo, ProjectDto subProjectDto, ProjectDto provider, ProjectApiInfo projectApiInfo) {
    Map<String,ProjectAuthApiDto> auth_child = subProjectDto.getAuth_child();
    if (auth_child == null){
      auth_child = new HashMap<>();
    }

    ProjectAuthApiDto projectAuthApiDto = new ProjectAuthApiDto();

    BeanUtils.copyProperties(authApiInfo,projectAuthApiDto);
    BeanUtils.copyProperties(projectApiInfo,projectAuthApiDto);

    projectAuthApiDto.setApiName(projectApiInfo.getName());
    projectAuthApiDto.setProviderName(provider.getName());
    projectAuthApiDto.setProviderCode(provider.getCode());
    projectAuthApiDto.setProjectName(subProjectDto.getName());
    projectAuthApiDto.setProjectCode(subProjectDto.getCode());
    projectAuthApiDto.setProjectId(subProjectDto.getId());
    projectAuthApiDto.setClound(false);

    if (projectApiInfo.getIsLock() !=null && projectApiInfo.getIsLock().equals("2")){
      projectAuthApiDto.setIsLock(projectApiInfo.getIsLock());
      projectAuthApiDto.setBreakTips(projectApiInfo.getBreakTips());
    }

    projectApiInfo.setHasAuth(true);

    if (authApiInfo.getIsLock() !=null && authApiInfo.getIsLock().equals("2")){
      projectAuthApiDto.setIsLock(authApiInfo.getIsLock());
      projectAuthApiDto.setBreakTips(authApiInfo.getBreakTips());
    }
    //拥有相应的接口添加一个子授权
    auth_child.put(authApiInfo.getId(), projectAuthApiDto);
    subProjectDto.setAuth_child(auth_child);
  }

  private String getMapValue(Map map,String key){
    // Missing or null values become "", and others become their string form; for example 5 gives
    // "5".
    return  map.get(key)==null?"":String.valueOf(map.get(key));
  }

  private Boolean getMapValueBoolean(Map map,String key){
    // Gives true only for the text "true" in any case; a value such as "yes" or 1 gives false.
    return  map.get(key)==null?false:Boolean.valueOf(String.valueOf(map.get(key)));
  }

  private Integer getMapValueInteger(Map map,String key){
    // Text that is not a whole number, such as "1.5", throws NumberFormatException. This aborts
    // the refresh, and refresh clears configsOld.
    return  map.get(key)==null?0:Integer.valueOf(String.valueOf(map.get(key)));
  }

  private ProjectAuthApiInfo buildProjectAuthApiInfo(Map apiAuthMap) {
    ProjectAuthApiInfo apiAuth = new ProjectAuthApiInfo();
    apiAuth.setId(getMapValue(apiAuthMap, "id"));
    apiAuth.setApiId(getMapValue(apiAuthMap, "apiId"));
    apiAuth.setProjectId(getMapValue(apiAuthMap, "projectId"));
    apiAuth.setAction(getMapValue(apiAuthMap, "action"));
    apiAuth.setActionType(getMapValue(apiAuthMap, "actionType"));
    apiAuth.setProviderNo(getMapValue(apiAuthMap, "providerNo"));
    apiAuth.setLocalApiId(getMapValue(apiAuthMap, "localApiId"));

    String isLock = getMapValue(apiAuthMap, "isLock");
    String breakTips = getMapValue(apiAuthMap, "breakTips");

    apiAuth.setIsLock(isLock);
    apiAuth.setBreakTips(breakTips);

    return apiAuth;
  }

  private ProjectApiInfo buildProjectApiInfo(Map apisMap) {
    ProjectApiInfo apiInfo = new ProjectApiInfo();

    apiInfo.setId(getMapValue(apisMap, "id"));
    apiInfo.setProjectId(getMapValue(apisMap, "projectId"));
    apiInfo.setName(getMapValue(apisMap, "name"));
    apiInfo.setProtocol(getMapValue(apisMap, "protocol"));
    apiInfo.setContentType(getMapValue(apisMap, "contentType"));
    apiInfo.setRequestPath(getMapValue(apisMap, "requestPath"));
    apiInfo.setRequestMethod(getMapValue(apisMap, "requestMethod"));

    String checkToken  = getMapValue(apisMap, "checkToken");
    // Token checking is on by default and is turned off only by "false" in any case; blank or any
    // other value keeps it on.
    if (StringUtils.isNotBlank(checkToken) && checkToken.equalsIgnoreCase("false") ){
      apiInfo.setCheckToken(false);
    }else{
      apiInfo.setCheckToken(true);
    }

    // The route key is derived from the request path through PatternUtil.convertPattern.
    String pattern = PatternUtil.convertPattern(apiInfo.getRequestPath());
    apiInfo.setRouteKey(pattern);

    String isLock = getMapValue(apisMap, "isLock");
    String breakTips = getMapValue(apisMap, "breakTips");

    apiInfo.setIsLock(isLock);
    apiInfo.setBreakTips(breakTips);

    return apiInfo;
  }

  private ProjectDto buiildProjectDto(Map projectMap ) {
    ProjectDto projectDto = new ProjectDto();

    projectDto.setId(getMapValue(projectMap, "id"));
    projectDto.setCode(getMapValue(projectMap, "code"));
    projectDto.setName(getMapValue(projectMap, "name"));
    projectDto.setAddress(getMapValue(projectMap, "address"));

    projectDto.setClientId(getMapValue(projectMap, "clientId"));
    projectDto.setTenantId(getMapValue(projectMap, "tenantId"));
    projectDto.setToken(getMapValue(projectMap, "token"));

    List<String> ipList = new ArrayList<>();

    // whiteAddress is used as given, with no element check. When it is absent, an empty list is
    // used.
    if (projectMap.get("whiteAddress") !=null){
      ipList = (List<String>)projectMap.get("whiteAddress");
    }

    projectDto.setIpList(ipList);

    // Every project gets its own new, empty route map.
    Map<String,String> routeMap = new HashMap<>();
    projectDto.setRouteMap(routeMap);

    return projectDto;
  }




}
