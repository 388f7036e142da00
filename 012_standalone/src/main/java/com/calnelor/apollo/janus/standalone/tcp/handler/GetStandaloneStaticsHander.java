/*
 * Answers a statistics-and-test command. The JSON query is read from a sealed message and routed
 * on its optionType field to one of several private handlers. Each handler writes a "result" into
 * one shared response map, which starts as success (code "1", FINISHED) and is sent back through
 * monitorUploader with the header's cmdSerialKey. The statistics handlers combine per-API counts
 * for a time range from businessStaticsService with project and API metadata from the static maps
 * of ProjectConfigCache, then work out integer success percentages. Some of them also add
 * zero-count rows for configured APIs. The test handlers either send an HTTP request through
 * HttpPowerUtil or publish a TCP message record through messageService, and any exception becomes
 * a code "0" FAILED reply.
 */
package com.calnelor.apollo.janus.standalone.tcp.handler;

import com.calnelor.apollo.janus.standalone.cache.ProjectConfigCache;
import com.calnelor.apollo.janus.standalone.dto.ProjectAuthApiDto;
import com.calnelor.apollo.janus.standalone.dto.ProjectDto;
import com.calnelor.apollo.janus.standalone.dto.QMessagePageDTO;
import com.calnelor.apollo.janus.standalone.dto.QOwnAccessRecordPageDTO;
import com.calnelor.apollo.janus.standalone.entity.ApiHttpResponse;
import com.calnelor.apollo.janus.standalone.entity.Message;
import com.calnelor.apollo.janus.standalone.entity.ProjectApiInfo;
import com.calnelor.apollo.janus.standalone.entity.ProjectAuthApiInfo;
import com.calnelor.apollo.janus.standalone.entity.RequestMessage;
import com.calnelor.apollo.janus.standalone.entity.StandaloneStaticsChild;
import com.calnelor.apollo.janus.standalone.entity.StandaloneStaticsDetailsEntity;
import com.calnelor.apollo.janus.standalone.entity.StandaloneStaticsEntity;
import com.calnelor.apollo.janus.standalone.enums.JanusInternalCmdEnum;
import com.calnelor.apollo.janus.standalone.enums.JanusInternalCmdTaskStatusEnum;
import com.calnelor.apollo.janus.standalone.enums.ProtocolEnum;
import com.calnelor.apollo.janus.standalone.enums.StandaloneOptionTypeEnum;
import com.calnelor.apollo.janus.standalone.exception.BusinessException;
import com.calnelor.apollo.janus.standalone.service.IAccessRecordService;
import com.calnelor.apollo.janus.standalone.service.IBusinessStaticsService;
import com.calnelor.apollo.janus.standalone.service.IMessageService;
import com.calnelor.apollo.janus.standalone.utils.DateUtils;
import com.calnelor.apollo.janus.standalone.utils.ErrorUtils;
import com.calnelor.apollo.janus.standalone.utils.HttpPowerUtil;
import com.calnelor.apollo.janus.standalone.utils.PageUtils;
import com.calnelor.apollo.janus.standalone.utils.SnowflakeIdWorker;
import com.calnelor.apollo.msg.SealedMessage;
import com.calnelor.apollo.utils.JacksonUtil;
import com.calnelor.janus.config.core.monitor.JanusUploader;
import com.calnelor.janus.framework.cmd.IJanusCmdHandler;
import com.calnelor.janus.framework.cmd.JanusCmdAnnotation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Service;

/**
 * @description: 获取单机状态
 **/
@Service("getStandaloneStatics")
@JanusCmdAnnotation(sourceType = "getStandaloneStatics")
public class GetStandaloneStaticsHander implements IJanusCmdHandler {

    private static final Logger log = LoggerFactory.getLogger(GetStandaloneStaticsHander.class);
    /**
     * Every path through doHandler ends in a sendJanusCmdResult call on this uploader: from the
     * try block on success, or from one of the catch blocks on failure.
     */
    @Autowired
    private JanusUploader monitorUploader;

    /**
     * Source of per-API success, fail and total counts for a minute range. The boolean third
     * argument is true for the apis and childs queries and false for the summary query.
     */
    @Autowired
    private IBusinessStaticsService businessStaticsService;

    /**
     * Supplies paged HTTP access records for the dataList option when indicatorType is HTTP.
     */
    @Autowired
    private IAccessRecordService accessRecordService;

    /**
     * Supplies paged TCP message records for dataList and receives the synthetic publish record
     * built by childTcpAuthTest.
     */
    @Autowired
    private IMessageService messageService;

    /**
     * Filled once at class load by the static block below with seven field names.
     */
    private static Set<String> ignores = new HashSet<>();

    static {
        ignores.add("msgId");
        ignores.add("action");
        ignores.add("api");
        ignores.add("clientProjectId");
        ignores.add("provideCode");
        ignores.add("providerNo");
        ignores.add("pubCode");
    }

    /**
     * Handles one command end to end. The response map is created before dispatch, and handlers
     * only add or overwrite keys in it. An optionType that is absent, or that matches no code
     * (including childTcpTest), still sends the default FINISHED reply, just without a "result"
     * key. An exception thrown by a handler skips the normal send, and the matching catch block
     * builds a new map with code "0" instead.
     */
    @Override
    public void doHandler(SealedMessage sealedMessage) {
        // Starts as an empty string rather than null, so the catch blocks still have a key to
        // reply with if reading the header fails.
        String cmdSerialKey = "";
        long start = System.currentTimeMillis();
        try {
            // The header's "others" map carries the serial key that pairs this reply with the
            // command it answers.
            cmdSerialKey = (String)sealedMessage.getHeader().getOthers().get("cmdSerialKey");
            Map<String,Object> request = new HashMap<>();
            request.put("code","1");
            request.put("message", JanusInternalCmdTaskStatusEnum.FINISHED.name());
            // The payload object is cast to String. A non-string payload throws
            // ClassCastException, which lands in the generic catch and is answered with "系统异常".
            Object contentObj = sealedMessage.getPayload().getObj();
            String query = (String)contentObj;
            // Parsed into an untyped Map. The handlers then read their own keys from it, such as
            // projectId, startTime, param or reqsDto.
            Map map =  JacksonUtil.getInstance().fromJson(query,Map.class);//接口体DTO
            if(map.get("optionType") != null){
                String optionType = (String)map.get("optionType");
                // Each branch compares the enum code with optionType using equals, so the match is
                // exact and case-sensitive.
                if(StandaloneOptionTypeEnum.apis.getCode().equals(optionType)){
                        queryApis(request,map);
                }else if(StandaloneOptionTypeEnum.dataList.getCode().equals(optionType)){
                    queryDataList(request,map);
                }else if(StandaloneOptionTypeEnum.summary.getCode().equals(optionType)){
                    loadStandaloneStaticsWithSix(request, map);
                }else if(StandaloneOptionTypeEnum.childs.getCode().equals(optionType)){
                    loadStandaloneChildStatics(request,map);
                }else if(StandaloneOptionTypeEnum.childApiTest.getCode().equals(optionType)){
                    //childApiTest 与 child api authTest 公用一个方法
                    childApiTest(request,map);
                }else if(StandaloneOptionTypeEnum.childAPiAuthTest.getCode().equals(optionType)){
                    // The authorized API test delegates to childApiTest, so both options produce
                    // the same request and reply.
                    childAPiAuthTest(request,map);
                }else if(StandaloneOptionTypeEnum.childTcpTest.getCode().equals(optionType)){
                    //子服务 TCP Test 不做处理
                }else if(StandaloneOptionTypeEnum.childTcpAuthTest.getCode().equals(optionType)){
                    // The TCP auth test publishes a record. Its reply result is an empty map, not
                    // the outcome of the publish.
                    childTcpAuthTest(request,map);
                }
            }
            // Reached only when the handler returned normally; it sends the map the handler filled
            // in.
            monitorUploader.sendJanusCmdResult(getSourceType(), cmdSerialKey, request);
        }catch (BusinessException e){
            // A BusinessException carries a message meant for the caller, so that text becomes the
            // result of the failure reply.
            log.error(ErrorUtils.getStackMsg(e));
            Map<String,Object> request = new HashMap<>();
            request.put("code","0");
            request.put("message",JanusInternalCmdTaskStatusEnum.FAILED.name());
            request.put("result",e.getMessage());
            monitorUploader.sendJanusCmdResult(getSourceType(), cmdSerialKey, request);
        }catch (Exception e){
            // Any other exception is answered with a fixed generic text, and the stack trace is
            // only logged.
            log.error(ErrorUtils.getStackMsg(e));
            Map<String,Object> request = new HashMap<>();
            request.put("code","0");
            request.put("message",JanusInternalCmdTaskStatusEnum.FAILED.name());
            request.put("result","系统异常");
            monitorUploader.sendJanusCmdResult(getSourceType(), cmdSerialKey, request);
        }finally {
            // Runs on every outcome and logs the elapsed wall-clock time of the whole command in
            // milliseconds.
            long end = System.currentTimeMillis();
            long costTime = end-start;
            log.info("cost time :{}",costTime);
        }
    }

    /**
     * TCP子服务授权校验
     * @param request
     * @param map
     */
    private void childTcpAuthTest(Map request, Map map){
        // Builds an access record describing a locally originated TCP publish and hands it to
        // messageService.doPubMessage. A null project cache means configuration has not been
        // loaded yet, which is reported as a 403 BusinessException and so reaches the caller as
        // its message.
        Map<String,ProjectDto> projectCodeCache = ProjectConfigCache.projectCache;
        if(projectCodeCache == null){
            throw new BusinessException(403,"属地集成平台服务器正在启动，请稍后再试！");
        }
        // Every value in this record is a String, including numbers such as the start time and
        // sizes, which are converted with string concatenation or String.valueOf.
        Map<String ,String> recordMap = new HashMap();

        // The start time is epoch milliseconds, while requestTime below is the same moment
        // formatted to the second.
        long startTime = System.currentTimeMillis();
        recordMap.put("startTime",startTime+"");
        recordMap.put("method","POST");
        recordMap.put("protocol", ProtocolEnum.TCP.getName());
        // A fresh Snowflake id is generated for each test, so repeated tests produce distinct
        // trace ids.
        String traceId = SnowflakeIdWorker.getId();
        recordMap.put("traceId",traceId);
        String requestTime = DateUtils.format(new Date(),"yyyy-MM-dd HH:mm:ss");
        recordMap.put("requestTime",requestTime);
        // The header, parameter and cookie sizes are fixed at "0" and the source address is
        // loopback, because no real inbound request exists for this test.
        recordMap.put("requestHeaderSize","0");
        recordMap.put("requestParameterSize","0");
        recordMap.put("requestCookieSize","0");
        recordMap.put("sourceIp", "127.0.0.1");
        Map resultMap = new HashMap<>();
        // "param" must hold providerId, projectId and message. If param is missing, the get below
        // throws NullPointerException, which ends in the generic failure reply.
        Map param = (Map)map.get("param");
        // providerId names the providing project. Its project code is stored under clientFlags,
        // and an id that is not in the cache gives a 403 error.
        String  projectId  =  (String)param.get("providerId");//服务提供方
        recordMap.put("projectId", projectId);
        ProjectDto projectDto = projectCodeCache.get(projectId);
        if(projectDto == null){
            throw new BusinessException(403,"属地集成平台 projectId [" + projectId + "] 不识别，请稍后再试！");
        }
        recordMap.put("clientFlags",projectDto.getCode());
        // In param, projectId names the subscribing project, which is different from the
        // providerId read above. Its code goes into subProjectCode.
        String subProjectCodeId = (String)param.get("projectId");//订阅方
        ProjectDto subProjectDto = projectCodeCache.get(subProjectCodeId);
        if(subProjectDto == null){
            throw new BusinessException(403,"属地集成平台 projectId [" + subProjectCodeId + "] 不识别，请稍后再试！");
        }
        recordMap.put("subProjectCode",subProjectDto.getCode());//放在subProjectCode中
        String message = (String)param.get("message");
        // message is a JSON sealed message: header.requestName becomes pubCode, header.others
        // become request properties, and payload.obj becomes the content.
        Map payloadMap = JacksonUtil.getInstance().fromJson(message,Map.class);
        Map header = (Map)payloadMap.get("header");
        Map others = (Map)header.get("others");
        String pubCode =  (String)header.get("requestName");
        recordMap.put("pubCode",pubCode);
        Map payload =(Map)payloadMap.get("payload");
        String content = (String)payload.get("obj");
        RequestMessage requestMessage = new RequestMessage();

        // The properties and content are wrapped in a RequestMessage, and its JSON form becomes
        // requestBody. requestBodySize is that JSON's character count, or 0 when the serialization
        // is null.
        requestMessage.getProperties().putAll(others);
        requestMessage.setContent(content);
        String body = JacksonUtil.getInstance().toJson(requestMessage);
        recordMap.put("requestBody",body);
        recordMap.put("requestBodySize",String.valueOf(body == null?0:body.length()));
        // The result is set before publishing, but if doPubMessage throws, the catch blocks send a
        // fresh failure map, so this empty result is never delivered.
        request.put("result", resultMap);

        messageService.doPubMessage(recordMap);
    }

    /**
     * 子服务API 授权请求
     * @param request
     * @param map
     */
    private void childAPiAuthTest(Map request, Map map){
        // No separate authorization step happens here; the authorized test reuses the plain API
        // test unchanged.
        childApiTest(request,map);
    }

    /**
     * 子服务Api 测试
     * @param request
     * @param map
     */
    private void childApiTest(Map request, Map map){
        // url is declared outside the try so the failure text can still name it. Failures are
        // handled here rather than in doHandler. The message becomes FAILED while code stays "1",
        // and result holds "请求不通,url:" followed by the url. doHandler then sends that map as a
        // normal reply.
        String url = "";
        try{
            // reqsDto carries url, method, data, and the headers and params lists. String.valueOf
            // turns each missing scalar into the text "null" instead of throwing.
            Map requestMap = (Map)map.get("reqsDto");
            url = String.valueOf(requestMap.get("url"));
            String method = String.valueOf(requestMap.get("method"));
            // Each list entry is a map with name and defaultValue. The lists are flattened into
            // plain maps, so a repeated name keeps its last value. For example, a then a with
            // values 1 and 2 gives {a=2}.
            List<Map<String,String>> reqsDtoheaders = (List)requestMap.get("headers");
            List<Map<String,String>> reqsDtoparams = (List)requestMap.get("params");
            String data = String.valueOf(requestMap.get("data"));

            Map<String,String> headers = new HashMap<>();

            if(CollectionUtils.isNotEmpty(reqsDtoheaders)){
                reqsDtoheaders.forEach(header1 -> {
                    headers.put(header1.get("name"),header1.get("defaultValue"));
                });
            }
            Map<String,String> params = new HashMap<>();
            if(CollectionUtils.isNotEmpty(reqsDtoparams)){
                reqsDtoparams.forEach(header1 -> {
                    params.put(header1.get("name"),header1.get("defaultValue"));
                });
            }
            String responseStr = "";
            List<Map<String,String>> header = null;
            // httpRequest returns null when the method is none of the five it handles. In that
            // case the body stays an empty string and the header list stays empty.
            ApiHttpResponse apiHttpResponse = httpRequest(url,method,data,headers,params);
            if(null != apiHttpResponse){
                responseStr = apiHttpResponse.getBody();
                header = apiHttpResponse.getHeader();
            }
            // The header defaults to an empty list, so the result carries a list rather than null
            // whenever the response had none.
            header =  (null == header)?new ArrayList<>():header;
            Map resultMap = new HashMap<>();
            resultMap.put("responseStr",responseStr);
            resultMap.put("header",header);
            resultMap.put("responseStatus",apiHttpResponse.getStatus());
            request.put("result", resultMap);
        }catch (Exception e){
            log.info(ErrorUtils.getStackMsg(e));
            request.put("message", JanusInternalCmdTaskStatusEnum.FAILED.name());
            request.put("result","请求不通,url:"+url);
        }

    }

    /**
     * http 请求
     * @param url
     * @param method
     * @param requstBody
     * @param headers
     * @param params
     * @return
     */
    private  ApiHttpResponse httpRequest(String url, String method, String requstBody, Map<String, String> headers, Map<String, String> params) throws IOException{

        // Picks the HttpPowerUtil call by comparing the method with the Spring HttpMethod names,
        // ignoring case, so "get" and "GET" behave the same. Only POST, PUT and PATCH send a body,
        // and a blank request body is replaced with "{}". GET and DELETE send only params and
        // headers.
        ApiHttpResponse result = null;
        String body = "{}";
        if (StringUtils.isNotBlank(requstBody)) {
            body = requstBody;
        }

        if (HttpMethod.GET.name().equalsIgnoreCase(method)) { //Get
            result = HttpPowerUtil.doGet(url, params, false, headers);
        } else if (HttpMethod.POST.name().equalsIgnoreCase(method)) { //Post
            result = HttpPowerUtil.doPostJson(url, body, headers,params);
        }else if(HttpMethod.DELETE.name().equalsIgnoreCase(method)){
            result = HttpPowerUtil.doDelete(url, headers, params);
        }else if(HttpMethod.PUT.name().equalsIgnoreCase(method)){
            result = HttpPowerUtil.doPutPatch(url,HttpMethod.PUT,body,headers,params);
        }else if(HttpMethod.PATCH.name().equalsIgnoreCase(method)){
            result = HttpPowerUtil.doPutPatch(url,HttpMethod.PATCH,body,headers,params);
        }
        return result;
    }

    /**
     * 单机 子服务 调用记录
     *
     * @param request
     * @param map
     */
    private void queryDataList(Map request, Map map){
        // Returns one page of call records for one API. The HTTP indicator type is served by
        // accessRecordService and every other type by messageService. Missing keys read through
        // String.valueOf become the text "null", which then fails the "pub", "sub" and "pubsub"
        // comparisons below.
        String projectId = String.valueOf(map.get("projectId"));
        String apiId = String.valueOf(map.get("apiId"));
        String businessType = String.valueOf(map.get("businessType"));//子服务类型 pub sub
        String selectTimeRange = String.valueOf(map.get("selectTimeRange"));
        String indicatorType  = String.valueOf(map.get("indicatorType"));
        String serialNo = map.get("serialNo") == null ? "" : String.valueOf(map.get("serialNo"));
        String spage = map.get("page") == null ? "" : String.valueOf(map.get("page"));//分页数据
        String slimit = map.get("limit") == null ? "" : String.valueOf(map.get("limit"));//分页数据
        // page and limit default to 1 and 10 when absent or blank. A non-numeric value throws
        // NumberFormatException and ends in the generic failure reply.
        Integer page = 1;
        Integer limit = 10;
        if(org.apache.commons.lang3.StringUtils.isNotBlank(spage)){
            page = Integer.valueOf(spage);
        }
        if(org.apache.commons.lang3.StringUtils.isNotBlank(slimit)){
            limit = Integer.valueOf(slimit);
        }
        // selectTimeRange has the form start@@end, with each part as yyyy-MM-dd HH:mm. A value
        // without "@@" gives one element, and reading index 1 then throws.
        String[] selectTimeRanges = selectTimeRange.split("@@");
        String startDateMinutes = selectTimeRanges[0];
        String endDateMinutes = selectTimeRanges[1];

        // The comparison ignores case, so "http" also selects the access-record branch. Any other
        // value, including a missing one, goes to the message branch.
        if(indicatorType.equalsIgnoreCase(ProtocolEnum.HTTP.getName())){
            QOwnAccessRecordPageDTO condition = new QOwnAccessRecordPageDTO();
            condition.setPage(page);
            condition.setLimit(limit);
            condition.setApiId(apiId);
            condition.setStart(startDateMinutes);
            condition.setEnd(endDateMinutes);
            // In the HTTP branch only "sub" adds a project filter, as the client project. For
            // "pub" the query is limited by apiId and time only.
            if("sub".equals(businessType)){
                condition.setClientProjectId(projectId);
            }
            if(org.apache.commons.lang3.StringUtils.isNotBlank(serialNo)){
                condition.setSerialNo(serialNo);
                // ignoreTime is set only when a serial number is given and the type is exactly
                // "pubsub". Otherwise the start and end times stay as the only time bounds.
                if("pubsub".equals(businessType)){
                    condition.setIgnoreTime("yes");
                }
            }
            PageUtils pageUtils = accessRecordService.queryThirdPage(condition);
            request.put("result", pageUtils);
        }else{
            QMessagePageDTO condition = new QMessagePageDTO();
            condition.setPage(page);
            condition.setLimit(limit);
            condition.setStart(startDateMinutes);
            condition.setEnd(endDateMinutes);
            // In the message branch the apiId is used as the pub code. "pub" filters by publishing
            // project and "sub" by subscribing project, and these two checks are separate ifs, so
            // at most one applies.
            condition.setPubCode(apiId);

            if("pub".equals(businessType)){
                condition.setPubProjectCode(projectId);
            }
            if("sub".equals(businessType)){
                condition.setSubProjectCode(projectId);
            }

            if(org.apache.commons.lang3.StringUtils.isNotBlank(serialNo)){
                condition.setSerialNo(serialNo);
                if("pubsub".equals(businessType)){
                    condition.setIgnoreTime("yes");
                }
            }
            PageUtils pageUtils = messageService.queryPage(condition);
            // Each Message is turned into a string map and given a fixed repCode "200", the TCP
            // protocol name and a local cluster flag. The page's list is then replaced by these
            // maps; an empty page keeps its original list.
            if(pageUtils.getList() != null && pageUtils.getList().size() > 0){
                List<Message> messageList = (List)pageUtils.getList();
                List<Map> wrapMessages = new ArrayList<>();

                for(Message message:messageList){
                    Map<String,String> map1 = JacksonUtil.getInstance().convertToMap(message,String.class,String.class);
                    map1.put("repCode","200");
                    map1.put("apiType", ProtocolEnum.TCP.getName());
                    map1.put("localClusterFlag", "localCluster");
                    wrapMessages.add(map1);
                }
                pageUtils.setList(wrapMessages);
            }
            request.put("result", pageUtils);
        }

    }

    private void queryApis(Map request, Map map) {
        // Lists per-API statistics for one project. Each statistics entry becomes at most one row,
        // with no merging and no zero-count padding. The result is the list in the statistics
        // map's iteration order.
        String projectId = String.valueOf(map.get("projectId"));
        String businessType = String.valueOf(map.get("businessType"));//子服务类型 pub sub
        String selectTimeRange = String.valueOf(map.get("selectTimeRange"));
        // This uses the same start@@end split as queryDataList, so a range without "@@" throws
        // here too.
        String[] selectTimeRanges = selectTimeRange.split("@@");
        String startDateMinutes = selectTimeRanges[0];
        String endDateMinutes = selectTimeRanges[1];
        Map<String,ProjectApiInfo> api_parent_cache = ProjectConfigCache.api_parent_cache;
        Map<String,ProjectApiInfo> api_child_cache = ProjectConfigCache.api_child_cache;
        List<StandaloneStaticsDetailsEntity> indicators = new ArrayList<>();

        Map<String, ProjectDto> projectCache = ProjectConfigCache.projectCache;

        ProjectDto projectDto = projectCache.get(projectId);

        // Fetched with the flag set to true, the same as the childs option and unlike the summary
        // option.
        Map<String, StandaloneStaticsDetailsEntity> staticMap = businessStaticsService.selectStaticsWithTimeRange(startDateMinutes, endDateMinutes,true);
        Set<String> sets = new HashSet<>();
        if(staticMap != null && staticMap.size()>0){
            for(Map.Entry<String,StandaloneStaticsDetailsEntity> entry:staticMap.entrySet()){
                StandaloneStaticsDetailsEntity source = entry.getValue();
                // Properties are copied into a new entity, so setting the name, path and
                // percentage below does not change the objects held in the returned map.
                StandaloneStaticsDetailsEntity detailsEntity = new StandaloneStaticsDetailsEntity();
                BeanUtils.copyProperties(source,detailsEntity);
                String apiIdTemp = detailsEntity.getId();

                // The child API cache is checked before the parent one. An id found in neither
                // cache is skipped entirely.
                ProjectApiInfo apiInfo = api_child_cache.get(apiIdTemp);
                if(apiInfo == null){
                    apiInfo = api_parent_cache.get(apiIdTemp);
                }
                if(apiInfo == null){
                    continue;
                }
                // For "pub", a row is kept when the API belongs to the project. For "sub", it is
                // kept when the caller is the project. For any other type, including "null",
                // either match is enough.
                if(businessType.equals("pub")){
                    if(!apiInfo.getProjectId().equals(projectId)){
                        continue;
                    }
                }else if(businessType.equals("sub")){
                    if(!detailsEntity.getProjectId().equals(projectId)){
                        continue;
                    }
                }else{
                    if(!apiInfo.getProjectId().equals(projectId) && !detailsEntity.getProjectId().equals(projectId)){
                        continue;
                    }
                }

                detailsEntity.setIndicatorName(apiInfo.getName());
                detailsEntity.setIndicatorPath(apiInfo.getRequestPath());

                // Zero calls count as 100 percent. Otherwise the percentage is integer division
                // that truncates: 2 successes out of 3 gives 200/3 = 66.
                if(detailsEntity.getTotalAmount().intValue() == 0){
                    detailsEntity.setPercentage(100);
                }else{
                    Integer percentage = detailsEntity.getSuccessAmount().intValue() *100/detailsEntity.getTotalAmount().intValue();
                    detailsEntity.setPercentage(percentage);
                }
                indicators.add(detailsEntity);
                sets.add(apiIdTemp);
            }
        }
        request.put("result", indicators);
    }

    /**
     * 加载单机统计
     * @param request
     * @param map
     */
    private void loadStandaloneStaticsWithSix(Map request, Map map) {
        // Builds the summary for the local base project: an overall success percentage and up to
        // six indicator rows. A missing start or end time throws IllegalArgumentException, which
        // the generic catch reports.
        if (map.get("startTime") != null && map.get("endTime") != null) {
            String startDateTimeStr = (String) map.get("startTime");
            // 时间精度 控制台精度控制到分钟
            String startDateMinutes = startDateTimeStr.substring(0, 16);
            String endDateTimeStr = (String) map.get("endTime");
            // 时间精度 控制台精度控制到分钟
            String endDateMinutes = endDateTimeStr.substring(0, 16);

            Map<String, StandaloneStaticsDetailsEntity> staticMap = businessStaticsService.selectStaticsWithTimeRange(startDateMinutes, endDateMinutes,false);

            //2. 组装 StandaloneStaticsEntity
            StandaloneStaticsEntity standaloneStaticsEntity = new StandaloneStaticsEntity();

            //2.1 projectId  projectName projectCode 从  ProjectConfigCache 获取
            //2.2 status 服务状态 设置为在线
            //2.3 selectTimeRange 格式 yyyy-MM-dd HH:mm@@yyyy-MM-dd HH:mm
            //3. indicator -StandaloneStaticsDetailsEntity
            //3.1 indicatorName 从 ProjectConfigCache 中获取
            //3.4 indicatorPath 从 ProjectConfigCache 中获取
            //3.5 success/failAmount
            //3.6 total
            //3.7 percentage

            Map<String, ProjectApiInfo> api_parent_cache = ProjectConfigCache.api_parent_cache;
            Map<String, ProjectApiInfo> api_child_cache = ProjectConfigCache.api_child_cache;
            Map<String, ProjectDto> projectCache = ProjectConfigCache.projectCache;
            // ProjectConfigCache.projectId names the local project. Its cached ProjectDto supplies
            // the id, code and name, and the status is always set to 1.
            String baseProjectId = ProjectConfigCache.projectId;

            ProjectDto baseProjectDto = projectCache.get(baseProjectId);
            standaloneStaticsEntity.setProjectId(baseProjectDto.getId());
            standaloneStaticsEntity.setProjectCode(baseProjectDto.getCode());
            standaloneStaticsEntity.setProjectName(baseProjectDto.getName());
            standaloneStaticsEntity.setSelectTimeRange(startDateMinutes + "@@" + endDateMinutes);
            standaloneStaticsEntity.setStatus(1);

            Map<String, StandaloneStaticsDetailsEntity> indicatorMap = new HashMap<>();
            Integer successAmount = 0;
            Integer totalAmount = 0;
            if(staticMap != null && staticMap.size()>0){
                for(Map.Entry<String,StandaloneStaticsDetailsEntity> entry:staticMap.entrySet()){
                    StandaloneStaticsDetailsEntity source = entry.getValue();
                    StandaloneStaticsDetailsEntity detailsEntity = new StandaloneStaticsDetailsEntity();
                    BeanUtils.copyProperties(source,detailsEntity);
                    String apiId = detailsEntity.getId();

                    ProjectApiInfo apiInfo = api_child_cache.get(apiId);
                    if(apiInfo == null){
                        apiInfo = api_parent_cache.get(apiId);
                    }
                    if(apiInfo == null){
                        continue;
                    }
                    // Entries for which buildRealServer returns false are dropped before counting,
                    // so they affect neither the rows nor the overall totals.
                    if(!detailsEntity.buildRealServer()){
                        continue;
                    }
                    // The overall totals add up every kept entry, including several entries that
                    // share one API id. Each entry is added once, before merging.
                    successAmount += detailsEntity.getSuccessAmount().intValue();
                    totalAmount += detailsEntity.getTotalAmount().intValue();

                    detailsEntity.setIndicatorName(apiInfo.getName());
                    detailsEntity.setIndicatorPath(apiInfo.getRequestPath());

                    // Entries with the same getId are combined with merge into the first copy, and
                    // its percentage is recomputed after each merge. For example, 3 of 4 merged
                    // with 1 of 4 gives 4 of 8, which is 50.
                    StandaloneStaticsDetailsEntity old = indicatorMap.get(apiId);
                    if(old == null){
                        old = detailsEntity;
                    }else{
                       old.merge(detailsEntity);
                    }
                    if(old.getTotalAmount().intValue() == 0){
                        old.setPercentage(100);
                    }else{
                        Integer percentage = old.getSuccessAmount().intValue() *100/old.getTotalAmount().intValue();
                        old.setPercentage(percentage);
                    }
                    indicatorMap.put(apiId,old);
                }
            }
            // The overall rate uses the summed counts with truncating integer division: 45 of 50
            // gives 90, and no calls gives 100.
            if(totalAmount.intValue() == 0){
                standaloneStaticsEntity.setPercentage(100);
            }else{
                Integer percentage = successAmount.intValue() *100/totalAmount.intValue();
                standaloneStaticsEntity.setPercentage(percentage);
            }

            //若 indicatorMap 不足6 条 , 先从 子服务api,父服务api 中获取 有权限 的补充到6条.
            // 其次从子服务无权限api中补充
            List<ProjectApiInfo> chidApiInfos = new ArrayList<>(api_child_cache.values());
            // Rows are added in this order: authorized child APIs, then authorized parent APIs,
            // then unauthorized child APIs. Unauthorized parent APIs are never used. Each padding
            // call stops once the map holds six entries and skips ids that already have a row.
            List<ProjectApiInfo> parentApiInfos = new ArrayList<>(api_parent_cache.values());

            List<ProjectApiInfo> chidApiInfosWithAuth = chidApiInfos.stream().filter(ProjectApiInfo::isHasAuth).collect(Collectors.toList());
            List<ProjectApiInfo> chidApiInfosNotAuth = chidApiInfos.stream().filter(e -> !e.isHasAuth()).collect(Collectors.toList());

            List<ProjectApiInfo> parentApiInfosWithAuth = parentApiInfos.stream().filter(ProjectApiInfo::isHasAuth).collect(Collectors.toList());
            List<ProjectApiInfo> parentApiInfosNotAuth = parentApiInfos.stream().filter(e -> !e.isHasAuth()).collect(Collectors.toList());

            // The size check before each call avoids building rows once six exist. The limit of 6
            // passed in applies the same cap inside the loop.
            if(indicatorMap.size() < 6){
                addIndicatorsWithAPi(chidApiInfosWithAuth,indicatorMap,6);
            }
            if(indicatorMap.size() < 6){
                addIndicatorsWithAPi(parentApiInfosWithAuth,indicatorMap,6);
            }

            if(indicatorMap.size() < 6){
                addIndicatorsWithAPi(chidApiInfosNotAuth,indicatorMap,6);
            }

            List<StandaloneStaticsDetailsEntity>  indicators = new ArrayList<>(indicatorMap.values());

            // Sorted by the natural ordering of StandaloneStaticsDetailsEntity. The list is then
            // cut to six, because the statistics alone can produce more than six rows, and padding
            // never removes any.
            Collections.sort(indicators);
            if(indicators.size() > 6){
                indicators = indicators.subList(0, 6);
            }
            standaloneStaticsEntity.setIndicators(indicators);
            request.put("result", standaloneStaticsEntity);

        } else {
            throw new IllegalArgumentException(" startTime ,endTime cann't null !");
        }
    }

    /**
     * 加载 单机版 子服务 统计
     */
    private void loadStandaloneChildStatics(Map request, Map map) {
        // Builds the base project's entity with system info, plus two lists from a single
        // statistics fetch: childs, one per other configured project, and clounds, grouped by real
        // provider. Both requires start and end times, like the summary option.
        if (map.get("startTime") != null && map.get("endTime") != null) {
            String startDateTimeStr = (String) map.get("startTime");
            // 时间精度 控制台精度控制到分钟
            String startDateMinutes = startDateTimeStr.substring(0, 16);
            String endDateTimeStr = (String) map.get("endTime");
            // 时间精度 控制台精度控制到分钟
            String endDateMinutes = endDateTimeStr.substring(0, 16);

            //2. 组装 StandaloneStaticsEntity
            StandaloneStaticsEntity standaloneStaticsEntity = new StandaloneStaticsEntity();

            //2.1 projectId  projectName projectCode 从  ProjectConfigCache 获取
            //2.2 status 服务状态 设置为在线
            //2.3 selectTimeRange 格式 yyyy-MM-dd HH:mm@@yyyy-MM-dd HH:mm

            //childs : projectId,projectCode,projectName,status,indicators(子服务列表)

            Map<String, ProjectDto> projectCache = ProjectConfigCache.projectCache;
            String baseProjectId = ProjectConfigCache.projectId;

            ProjectDto baseProjectDto = projectCache.get(baseProjectId);
            standaloneStaticsEntity.setProjectId(baseProjectDto.getId());
            standaloneStaticsEntity.setProjectCode(baseProjectDto.getCode());
            standaloneStaticsEntity.setProjectName(baseProjectDto.getName());
            standaloneStaticsEntity.setSelectTimeRange(startDateMinutes + "@@" + endDateMinutes);
            standaloneStaticsEntity.setStatus(1);
            standaloneStaticsEntity.setSystemInfo(ProjectConfigCache.systemInfo);

            // Fetched once and passed to both builders. Each builder copies the entries before
            // changing them, so neither sees the other's changes.
            Map<String, StandaloneStaticsDetailsEntity> staticMap2 = businessStaticsService.selectStaticsWithTimeRange(startDateMinutes, endDateMinutes,true);

            List<StandaloneStaticsChild> childs = querychilds(staticMap2);
            standaloneStaticsEntity.setChilds(childs);

            List<StandaloneStaticsChild> clounds = queryClounds(staticMap2);
            standaloneStaticsEntity.setClounds(clounds);

            request.put("result", standaloneStaticsEntity);

        } else {
            throw new IllegalArgumentException(" startTime ,endTime cann't null !");
        }
    }

    /**
     * 查询 childs
     * @return
     */
    private List<StandaloneStaticsChild> querychilds(Map<String, StandaloneStaticsDetailsEntity> staticMap){

        // Produces one child per configured project other than the base project, with status 1.
        // The statistics map is scanned once for each project, so the work grows with projects
        // times entries.
        List<StandaloneStaticsChild> childs = new ArrayList<>();
        Map<String, ProjectApiInfo> api_parent_cache = ProjectConfigCache.api_parent_cache;
        Map<String, ProjectApiInfo> api_child_cache = ProjectConfigCache.api_child_cache;
        Map<String, ProjectDto> projectCache = ProjectConfigCache.projectCache;
        String baseProjectId = ProjectConfigCache.projectId;

        //遍历所有子服务项目,获取每个项目下api的统计信息

        if (projectCache != null && projectCache.size() > 0) {
            for(Map.Entry<String, ProjectDto> projectCachEntry:projectCache.entrySet()){
                String projectId = projectCachEntry.getKey();
                // The base project is left out here; it already heads the entity that these
                // children are attached to.
                if(projectId.equals(baseProjectId)){
                    continue;
                }
                ProjectDto projectDto = projectCachEntry.getValue();
                StandaloneStaticsChild child = new StandaloneStaticsChild();
                child.setProjectId(projectDto.getId());
                child.setProjectCode(projectDto.getCode());
                child.setProjectName(projectDto.getName());
                child.setSystemInfo(projectDto.getSystemInfo());
                child.setStatus(1);

                Map<String, ProjectApiInfo> api_all_cache = projectDto.getApi_all_cache();
                Map<String, ProjectAuthApiDto> auth_child = projectDto.getAuth_child();
                Map<String, ProjectAuthApiDto> auth_parent = projectDto.getAuth_parent();

                Map<String, StandaloneStaticsDetailsEntity> indicatorMap = new HashMap<>();

                Integer successAmount = 0;
                Integer totalAmount = 0;
                Integer failAmount = 0 ;

                if(staticMap != null && staticMap.size()>0){
                    for(Map.Entry<String,StandaloneStaticsDetailsEntity> entry:staticMap.entrySet()){
                        StandaloneStaticsDetailsEntity source = entry.getValue();
                        StandaloneStaticsDetailsEntity detailsEntity = new StandaloneStaticsDetailsEntity();
                        BeanUtils.copyProperties(source,detailsEntity);
                        String apiIdTemp = detailsEntity.getId();
                        ProjectApiInfo apiInfo = api_child_cache.get(apiIdTemp);
                        if(apiInfo == null){
                            apiInfo = api_parent_cache.get(apiIdTemp);
                        }

                        //只保留该项目提供或请求的api
                        if(apiInfo == null || (!apiInfo.getProjectId().equals(projectId) && !detailsEntity.getProjectId().equals(projectId))){
                            continue;
                        }
                        // A call the project made to its own API is labeled "pub", because the
                        // provider check comes first.
                        if(apiInfo.getProjectId().equals(projectId)){
                            detailsEntity.setBusinessType("pub");
                        }else{
                            detailsEntity.setBusinessType("sub");
                        }
                        // As in the summary, entries rejected by buildRealServer are left out of
                        // both the rows and the child's totals.
                        if(!detailsEntity.buildRealServer()){
                            continue;
                        }
                        successAmount += detailsEntity.getSuccessAmount().intValue();
                        totalAmount += detailsEntity.getTotalAmount().intValue();
                        failAmount += detailsEntity.getFailAmount().intValue();
                        detailsEntity.setIndicatorName(apiInfo.getName());
                        detailsEntity.setIndicatorPath(apiInfo.getRequestPath());

                        StandaloneStaticsDetailsEntity old = indicatorMap.get(apiIdTemp);
                        if(old == null){
                            old = detailsEntity;
                        }else{
                            old.merge(detailsEntity);
                        }
                        if(old.getTotalAmount().intValue() == 0){
                            old.setPercentage(100);
                        }else{
                            Integer percentage = old.getSuccessAmount().intValue() *100/old.getTotalAmount().intValue();
                            old.setPercentage(percentage);
                        }
                        indicatorMap.put(apiIdTemp,old);
                    }
                }
                // The child's rate comes from the summed successes and totals, truncating, with
                // 100 when there were no calls at all.
                if(totalAmount.intValue() == 0){
                    child.setPercentage(100);//成功率
                }else{
                    Integer percentage = successAmount.intValue() *100/totalAmount.intValue();
                    child.setPercentage(percentage);
                }


                // Authorization records from auth_child and then auth_parent are added as
                // zero-count "sub" rows with no size limit, because a limit of 0 means unlimited.
                List<ProjectAuthApiDto> authChilds = new ArrayList<>(auth_child.values());

                List<ProjectAuthApiDto> authParents = new ArrayList<>(auth_parent.values());

                addIndicators(authChilds,indicatorMap,0);
                addIndicators(authParents,indicatorMap,0);

                List<ProjectApiInfo> projectApiInfos = new ArrayList<>(api_all_cache.values());
                List<ProjectApiInfo> projectApiInfosWtihAuth = projectApiInfos.stream().filter(ProjectApiInfo::isHasAuth).collect(Collectors.toList());
                List<ProjectApiInfo> projectApiInfosNotAuth = projectApiInfos.stream().filter(e -> !e.isHasAuth()).collect(Collectors.toList());

                // Authorized APIs of the project are added without a limit. Unauthorized ones use
                // a limit of 1, which adds at most one row and only when the map is still empty at
                // that point.
                addIndicatorsWithAPi(projectApiInfosWtihAuth, indicatorMap,0);
                addIndicatorsWithAPi(projectApiInfosNotAuth, indicatorMap,1);


                List<StandaloneStaticsDetailsEntity> indicators = new ArrayList<>(indicatorMap.values());
                // Sorted by the entity's natural ordering and, unlike the summary, not cut to a
                // fixed count.
                Collections.sort(indicators);

                child.setIndicators(indicators);
                childs.add(child);
            }

        }
        return childs;
    }

    /**
     * 查询 clounds
     * @param staticMap
     * @return
     */
    private List<StandaloneStaticsChild> queryClounds(Map<String, StandaloneStaticsDetailsEntity> staticMap){
        // Groups statistics for APIs that the base project serves under parent authorization by
        // each authorization's provider number. It then adds zero-count rows for every authorized
        // parent API not yet in its provider's group. Each group becomes one child whose project
        // id is the provider number.
        List<StandaloneStaticsChild> clounds = new ArrayList<>();
        Map<String, ProjectAuthApiInfo> auth_parent_cache = ProjectConfigCache.auth_parent_cache;
        Map<String, ProjectApiInfo> api_parent_cache = ProjectConfigCache.api_parent_cache;

        String baseProjectId = ProjectConfigCache.projectId;

        Map<String, Map<String,StandaloneStaticsDetailsEntity>> indicatorMaps = new HashMap<>();
        //遍历出所有的api,获取每个api的统计信息
        if(staticMap != null && staticMap.size()>0){
            for(Map.Entry<String,StandaloneStaticsDetailsEntity> entry:staticMap.entrySet()){
                StandaloneStaticsDetailsEntity source = entry.getValue();

                String serverProjectId = source.getServerProjectId();
                // Only entries whose server project is the local base project are considered.
                if(!serverProjectId.equals(baseProjectId)){
                    continue;
                }

                String apiIdTemp = source.getId();
                // An entry is kept only when its id has both a parent authorization record and a
                // parent API record.
                ProjectAuthApiInfo  authApiInfo = auth_parent_cache.get(apiIdTemp);
                if(authApiInfo == null){
                    continue;
                }
                ProjectApiInfo apiInfo = api_parent_cache.get(apiIdTemp);

                if(apiInfo == null){
                    continue;
                }
                StandaloneStaticsDetailsEntity detailsEntity = new StandaloneStaticsDetailsEntity();
                BeanUtils.copyProperties(source,detailsEntity);
                detailsEntity.setIndicatorName(apiInfo.getName());
                detailsEntity.setIndicatorPath(apiInfo.getRequestPath());

                // The provider number from the authorization becomes the real server project id
                // and the grouping key. The authorization's own API id becomes realApiId.
                String realServerProjectId = authApiInfo.getProviderNo();
                detailsEntity.setBusinessType("pub");
                detailsEntity.setRealServerProjectName("");
                detailsEntity.setRealServerProjectId(realServerProjectId);
                detailsEntity.setRealApiId(authApiInfo.getApiId());
                // Each group's map is created when first needed and put back into indicatorMaps on
                // every pass, so newly created groups are kept.
                Map<String, StandaloneStaticsDetailsEntity> indicatorMap = indicatorMaps.get(realServerProjectId);
                if(indicatorMap == null){
                    indicatorMap = new HashMap<>();
                }
                detailsEntity.setAction(authApiInfo.getAction());

                StandaloneStaticsDetailsEntity old = indicatorMap.get(apiIdTemp);
                if(old == null){
                    old = detailsEntity;
                }else{
                    old.merge(detailsEntity);
                }
                if(old.getTotalAmount().intValue() == 0){
                    old.setPercentage(100);
                }else{
                    Integer percentage = old.getSuccessAmount().intValue() *100/old.getTotalAmount().intValue();
                    old.setPercentage(percentage);
                }
                indicatorMap.put(apiIdTemp,old);
                indicatorMaps.put(realServerProjectId,indicatorMap);
            }
        }

        //通过 服务权限中该项目中提供的 api. 补充
        for(Map.Entry<String, ProjectAuthApiInfo> entry:auth_parent_cache.entrySet()){

                ProjectAuthApiInfo authApiInfo = entry.getValue();

                String realServerProjectId = authApiInfo.getProviderNo();

                String localApiId = authApiInfo.getLocalApiId();

                ProjectApiInfo apiInfo = api_parent_cache.get(localApiId);

                if(apiInfo == null){
                    continue;
                }

                //监控履历消息下发 清除
                if("监控履历消息下发".equals(apiInfo.getName()) || "内部运维指令下发".equals(apiInfo.getName())){
                    continue;
                }
                Map<String, StandaloneStaticsDetailsEntity> indicatorMap = indicatorMaps.get(realServerProjectId);
                if(indicatorMap == null){
                    indicatorMap = new HashMap<>();
                }
                StandaloneStaticsDetailsEntity old = indicatorMap.get(localApiId);

                if(old != null){//若存在,则直接略过
                    continue;
                }

                StandaloneStaticsDetailsEntity detailsEntity = new StandaloneStaticsDetailsEntity();
                detailsEntity.setId(localApiId);
                detailsEntity.setProjectId("");
                detailsEntity.setIndicatorName(apiInfo.getName());
                detailsEntity.setIndicatorType(apiInfo.getProtocol());
                detailsEntity.setServerProjectId(apiInfo.getProjectId());
                detailsEntity.setIndicatorPath(apiInfo.getRequestPath());
                detailsEntity.setAction(authApiInfo.getAction());
                detailsEntity.setSuccessAmount(0);
                detailsEntity.setFailAmount(0);
                detailsEntity.setTotalAmount(0);
                detailsEntity.setPercentage(100);
                detailsEntity.setBusinessType("pub");
                detailsEntity.setRealServerProjectName("");
                detailsEntity.setRealServerProjectId(realServerProjectId);
                detailsEntity.setRealApiId(authApiInfo.getApiId());
                indicatorMap.put(localApiId,detailsEntity);
                indicatorMaps.put(realServerProjectId,indicatorMap);
        }

        // Each provider group becomes one child with a blank code and name. Its rate is summed
        // over the sorted rows, and padded rows add zero: rows of 8 of 10 and 0 of 0 give 80.
        if (indicatorMaps != null && indicatorMaps.size() > 0) {
            for(Map.Entry<String,Map<String,StandaloneStaticsDetailsEntity>> entry:indicatorMaps.entrySet()){
                String realServerProjectId = entry.getKey();
                Map<String,StandaloneStaticsDetailsEntity> indicatorMap = entry.getValue();
                StandaloneStaticsChild child = new StandaloneStaticsChild();
                child.setProjectId(realServerProjectId);
                child.setProjectCode("");
                child.setProjectName("");
                child.setStatus(1);

                List<StandaloneStaticsDetailsEntity> indicators = new ArrayList<>(indicatorMap.values());
                Collections.sort(indicators);

                child.setIndicators(indicators);
                Integer successAmount = 0;
                Integer totalAmount = 0;
                Integer failAmount = 0 ;
                if(CollectionUtils.isNotEmpty(indicators)){
                    for(StandaloneStaticsDetailsEntity detailsEntity:indicators){
                        // These are Integer sums built from getter results, which are unboxed for
                        // each addition.
                        successAmount += detailsEntity.getSuccessAmount();
                        totalAmount += detailsEntity.getTotalAmount();
                        failAmount += detailsEntity.getFailAmount();
                    }
                }
                if(totalAmount.intValue() == 0){
                    child.setPercentage(100);//成功率
                }else{
                    Integer percentage = successAmount.intValue() *100/totalAmount.intValue();
                    child.setPercentage(percentage);
                }
                clounds.add(child);
            }

        }
        return clounds;
    }

    private void addIndicatorsWithAPi(List<ProjectApiInfo> projectApiInfos, Map<String, StandaloneStaticsDetailsEntity> indicatorMap,int limitSize){
        // Adds a zero-count "pub" row for each API not already in the map, keyed by API id. A
        // limitSize of 0 means no limit. Otherwise the loop stops once the map, counting rows that
        // were already there, reaches limitSize. A null or empty list adds nothing.
        if(projectApiInfos == null || projectApiInfos.size() == 0){
            return;
        }
        for(ProjectApiInfo apiInfo:projectApiInfos){
            if(limitSize != 0){
                if(indicatorMap.size() >= limitSize){
                    break;
                }
            }
            // Rows already in the map, including counted ones from statistics, are kept rather
            // than replaced.
            String apiId = apiInfo.getId();
            if(indicatorMap.containsKey(apiId)){
                continue;
            }
            StandaloneStaticsDetailsEntity detailsEntity = new StandaloneStaticsDetailsEntity();
            detailsEntity.setId(apiId);
            // The padded rows have a blank project id and blank action. Their server project is
            // the API's owning project, and the percentage is 100 because there were no calls.
            detailsEntity.setProjectId("");
            detailsEntity.setIndicatorName(apiInfo.getName());
            detailsEntity.setIndicatorType(apiInfo.getProtocol());
            detailsEntity.setServerProjectId(apiInfo.getProjectId());
            detailsEntity.setAction("");
            detailsEntity.setSuccessAmount(0);
            detailsEntity.setFailAmount(0);
            detailsEntity.setTotalAmount(0);
            detailsEntity.setPercentage(100);
            detailsEntity.setBusinessType("pub");
            detailsEntity.setIndicatorPath(apiInfo.getRequestPath());
            // Rows rejected by buildRealServer are not added, so the loop moves on and can still
            // fill the limit with later APIs.
            if(!detailsEntity.buildRealServer()){
                continue;
            }
            indicatorMap.put(apiId,detailsEntity);
        }
    }


    private void addIndicators(List<ProjectAuthApiDto> projectAuthApiDtos, Map<String, StandaloneStaticsDetailsEntity> indicatorMap,int limitSize){
        // Works like addIndicatorsWithAPi but builds rows from authorization records. The rows are
        // labeled "sub", take their project id and action from the record, and use the record's
        // provider number as the server project. The same limitSize rule applies, where 0 means
        // unlimited.
        for(ProjectAuthApiDto authApInfo:projectAuthApiDtos){
            if(limitSize != 0){
                if(indicatorMap.size() >= limitSize){
                    break;
                }
            }
            // The row key is the authorization record's own id, and an id already in the map is
            // skipped.
            String apiId = authApInfo.getId();
            if(indicatorMap.containsKey(apiId)){
                continue;
            }
            StandaloneStaticsDetailsEntity detailsEntity = new StandaloneStaticsDetailsEntity();
            detailsEntity.setId(apiId);
            detailsEntity.setProjectId(authApInfo.getProjectId());
            detailsEntity.setIndicatorName(authApInfo.getApiName());
            detailsEntity.setIndicatorType(authApInfo.getProtocol());
            detailsEntity.setServerProjectId(authApInfo.getProviderNo());
            detailsEntity.setAction(authApInfo.getAction());
            detailsEntity.setSuccessAmount(0);
            detailsEntity.setFailAmount(0);
            detailsEntity.setTotalAmount(0);
            detailsEntity.setPercentage(100);
            detailsEntity.setIndicatorPath(authApInfo.getRequestPath());
            detailsEntity.setBusinessType("sub");

            if(!detailsEntity.buildRealServer()){
                continue;
            }
            indicatorMap.put(apiId,detailsEntity);
        }
    }

    /**
     * Returns the code that tags every reply sent from doHandler, on both the success and the
     * failure paths.
     */
    @Override
    public String getSourceType() {
        return JanusInternalCmdEnum.getStandaloneStatics.getCode();
    }
}
