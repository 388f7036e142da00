/*
 * Forwards gateway requests to a backend and records each call. A request arrives either as a
 * servlet request converted into a string map, or as a ready map for replay. Both go through
 * checkAndRedirect, which runs every Checker over the map, then forwards the call or, when
 * onlyCheckUrl is "true", just reports the resolved route. The same map collects the response
 * body, size, code and cost time, and is handed to RequestRecordContentHandler on every path.
 * Forwarding has a circuit breaker: timeouts set an expiring lock in ConsistJobLockServiceImpl,
 * and while it lasts calls are refused with code 408.
 */
package com.calnelor.apollo.janus.standalone.service.impl;

import com.calnelor.apollo.janus.standalone.checks.Checker;
import com.calnelor.apollo.janus.standalone.entity.Result;
import com.calnelor.apollo.janus.standalone.enums.ProtocolEnum;
import com.calnelor.apollo.janus.standalone.exception.BusinessException;
import com.calnelor.apollo.janus.standalone.handler.RequestRecordContentHandler;
import com.calnelor.apollo.janus.standalone.service.GatewayDelegateService;
import com.calnelor.apollo.janus.standalone.utils.DateUtils;
import com.calnelor.apollo.janus.standalone.utils.ErrorUtils;
import com.calnelor.apollo.janus.standalone.utils.HttpClientUtils;
import com.calnelor.apollo.janus.standalone.utils.RequestUtils;
import com.calnelor.apollo.janus.standalone.utils.userCenter.JwtDecoder;
import com.calnelor.apollo.utils.JacksonUtil;

import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.collections.CollectionUtils;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.ConnectionPoolTimeoutException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.RequestEntity;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestTemplate;

@Service
public class GatewayDelegateServiceImpl implements GatewayDelegateService {

    private static final Logger log = LoggerFactory.getLogger(GatewayDelegateServiceImpl.class);

    @Autowired
    private RestTemplate restTemplate;

    /**
     * Every Checker bean; a checker that throws stops the call, and checkAndRedirect turns the
     * exception into an error result.
     */
    @Autowired
    private List<Checker> checkers;

    @Autowired
    private RequestRecordContentHandler requestRecordContentHandler;


    @Autowired
    private ConsistJobLockServiceImpl lockService;



    @Autowired
    private HttpClientUtils httpClientUtils;

    /**
     * Secret passed to JwtDecoder when reading the token returned by a login call.
     */
    @Value("${xforce.tenant.security.jwt.secret}")
    private String defaultSecret;



    /**
     * Duration given to the circuit-breaker lock after a timeout; defaults to 20 when the property
     * is absent.
     */
    @Value("${gateway.circuit-time:20}")
    private Integer circuitTime;


    @Override
    public Result redirect(HttpServletRequest request, HttpServletResponse response) {
        Map<String, String> recordMap = new HashMap<>();
        // Set before conversion, so the protocol appears in the map and in the error log even when
        // conversion fails.
        recordMap.put("protocol", ProtocolEnum.HTTP.getName());
        boolean isConverted = RequestUtils.httpRequestConvertToRecordMap(request, recordMap) ;
        if(isConverted){
            return checkAndRedirect(recordMap);
        }else{
            String errMsg =  "http request convert recordMap error!,errMsg: "+ JacksonUtil.getInstance().toJson(recordMap);
            log.error(errMsg);
            return Result.serverError(errMsg);
        }

    }

    @Override
    public Result replay(Map<String, String> recordMap)  {
        // Replayed maps skip servlet conversion but are checked, forwarded and recorded like live
        // requests, so each replay adds a new record.
        return checkAndRedirect(recordMap);
    }



    Result checkAndRedirect(Map<String, String> recordMap)   {
        // Timing starts before the checkers, so costTime covers the checks plus the backend call.
        long startTime = System.currentTimeMillis();
        try{
            // 做请求检查
            if(CollectionUtils.isNotEmpty(checkers)){
                for(Checker checker : checkers){
                    checker.check(recordMap);
                }
            }

            String responseBody = "";
            // 如果只是为了获取对应的url, 则执行下列判断, 不执行真正的redirect 操作
            String onlyCheckUrl = recordMap.get("onlyCheckUrl");
            // Only the exact string true selects the check-only path; anything else, including a
            // missing key, forwards the call.
            if(StringUtils.isEmpty(onlyCheckUrl) || !onlyCheckUrl.equals("true")){
                // 执行重定向
                responseBody =  doRedirect(recordMap);
            }else{
                responseBody = onlyCheckUrl(recordMap);
            }

            // On success the body is wrapped in an OK Result; the record fields were already
            // written by doRedirect or onlyCheckUrl.
            Result result = Result.ok(responseBody);
            return result;

        }catch (BusinessException e){
            // Business errors, including the 408 circuit and timeout errors from doRedirect, keep
            // their own code in both the record and the Result; the recorded body is the stack
            // trace, while the caller gets only the message.
            String errorMsg = ErrorUtils.getStackMsg(e);
            log.error(errorMsg);
            recordMap.put("responseBody", errorMsg);
            recordMap.put("responseBodySize", String.valueOf( StringUtils.isEmpty(errorMsg) ? 0: errorMsg.length()));
            recordMap.put("responseCode", String.valueOf(e.getCode()));

            return new Result<>(e.getCode(), e.getMessage());
        }catch (Exception e){
            // Any other failure is recorded with code 500, and the caller gets only a generic
            // message.
            String errorMsg = ErrorUtils.getStackMsg(e);
            log.error(errorMsg);
            recordMap.put("responseBody", errorMsg);
            recordMap.put("responseBodySize", String.valueOf( StringUtils.isEmpty(errorMsg) ? 0: errorMsg.length()));
            recordMap.put("responseCode", "500");
            return Result.serverError("redirect error! ");
        }finally{
            // Runs after every outcome, so costTime is in the map before addRecord receives the
            // same map that was filled in along the way.
            long endTime = System.currentTimeMillis();
            long costTime = endTime - startTime;
            recordMap.put("costTime", String.valueOf(costTime));
            requestRecordContentHandler.addRecord(recordMap);
        }

    }

    /**
     * Builds a JSON report of what routing resolved, without calling the backend; match is the
     * string true exactly when forwardUrl is not blank, and the record gets code 200 either way.
     */
    private String onlyCheckUrl(Map<String, String> recordMap) {
        String projectType = recordMap.get("projectType");
        String forwardUrl = recordMap.get("forwardUrl");
        String projectId = recordMap.get("projectId");
        String variablesMap = recordMap.get("variablesMap");
        String api = recordMap.get("api");
        String action = recordMap.get("parentAction");
        Map mockResultMap = new HashMap();
        mockResultMap.put("providerProjectType", projectType);
        mockResultMap.put("projectId", projectId);
        mockResultMap.put("forwardUrl", forwardUrl);
        mockResultMap.put("variablesMap", variablesMap);
        mockResultMap.put("api", api);
        mockResultMap.put("action", action);
        mockResultMap.put("match", org.apache.commons.lang3.StringUtils.isNotBlank(forwardUrl) + "");

        String responseBody = JacksonUtil.getInstance().toJson(mockResultMap);
        recordMap.put("responseBody", responseBody);
        recordMap.put("responseBodySize", String.valueOf( StringUtils.isEmpty(responseBody) ? 0: responseBody.length()));
        recordMap.put("responseCode", "200");
        return responseBody;
    }


    private String doRedirect(Map<String, String> recordMap) throws URISyntaxException {
        String forwardUrl = recordMap.get("forwardUrl");
        String projectType = recordMap.get("projectType");
        String method = recordMap.get("method");
        // HttpMethod.resolve maps the method name, e.g. GET, to its enum constant.
        HttpMethod httpMethod = HttpMethod.resolve(method);
        String uri = recordMap.get("uri");
        boolean isloginPath = Boolean.parseBoolean(recordMap.get("isloginPath"));
        long nowTime = System.currentTimeMillis();
        String responseBody;
        // Project type 1 goes through HttpClientUtils with a breaker keyed on parentAction; every
        // other type goes through RestTemplate with a breaker keyed on the full redirect URL,
        // including its query string.
        if(projectType.equalsIgnoreCase("1")){

            String parentAction = recordMap.get("parentAction");
            String lockKey = "janus:standalone:circuit:break:parentAction:" + parentAction;
            String lockValue =  lockService.queryExpireTimeByTag(lockKey);
            if (org.apache.commons.lang3.StringUtils.isNotBlank(lockValue)){
                // The lock value is the breaker's expiry time, and the remaining seconds are
                // (expiry - now)/1000, truncated; an expiry 15,500 ms ahead gives 15 and rejects
                // the call, while 800 ms ahead gives 0 and lets it through.
                long expireTime  =  (DateUtils.stringToDate(lockValue, "yyyy-MM-dd HH:mm:ss").getTime()- nowTime)/1000;
                if(expireTime > 0){
                    throw new BusinessException(408, "服务器接口熔断中,请" + expireTime+"秒后再试"
                            +", parentAction:"+ parentAction + ", uri:"+ uri + "" );
                }
            }

            try{
                responseBody = httpClientUtils.redirectCloundApi(httpMethod, recordMap);
            }catch(Exception e){
                log.error("redirectCloundApi " + " failed, error:{}" , ErrorUtils.getStackMsg(e));
                // Only connection-level timeouts open the breaker, but every failure, timeout or
                // not, is reported as 408.
                if(e instanceof SocketTimeoutException
                    || e instanceof ConnectionPoolTimeoutException
                    || e instanceof ConnectTimeoutException){
                    lockService.addLock(lockKey, parentAction, circuitTime);
                }
                throw new BusinessException(408, "服务器连接超时"
                        +", parentAction:"+ parentAction
                        + ", uri:"+ uri+ ",exception: " + e.getClass().getName() +"" );
            }
            // The token is cached only for login paths with a non-empty body; the record still
            // receives the unchanged body afterwards.
            if(!StringUtils.isEmpty(responseBody) && isloginPath){
                handleLoginPath(responseBody);
            }

            recordMap.put("responseBody", responseBody);
            recordMap.put("responseBodySize", String.valueOf( StringUtils.isEmpty(responseBody) ? 0: responseBody.length()));
            recordMap.put("responseCode", "200");
        }else{
            String queryString = recordMap.get("queryString");
            // A null queryString adds nothing, while an empty one still appends a bare question
            // mark.
            String redirectUrl = forwardUrl + (queryString != null ? "?" +  queryString : "");
            String requestBody = recordMap.get("requestBody");
            byte[] body= null;
            if(StringUtils.isEmpty(requestBody)){
                body = new byte[0];
            }else{
                // getBytes without a charset encodes with the platform default.
                body = requestBody.getBytes();
            }
            HttpHeaders headers = RequestUtils.getHttpHeadersFromMap(recordMap);

            // The URI is parsed before the breaker check, so a malformed URL raises
            // URISyntaxException, which checkAndRedirect records as code 500.
            RequestEntity requestEntity = new RequestEntity(body, headers, httpMethod, new URI(redirectUrl));
            String lockKey = "janus:standalone:circuit:break:redirecturl:" + redirectUrl;
            String lockValue =  lockService.queryExpireTimeByTag(lockKey);
            if (org.apache.commons.lang3.StringUtils.isNotBlank(lockValue)){
                long expireTime  =  (DateUtils.stringToDate(lockValue, "yyyy-MM-dd HH:mm:ss").getTime()- nowTime)/1000;
                if(expireTime > 0){
                    throw new BusinessException(408, "服务器接口熔断中,请" + expireTime+"秒后再试"
                            +", redirectUrl:"+ redirectUrl + ", uri:"+ uri + "" );
                }
            }
            try{
                ResponseEntity<String> responseEntity = restTemplate.exchange(requestEntity,  String.class);
                responseBody = responseEntity.getBody();
                recordMap.put("responseBody", responseBody);
                recordMap.put("responseBodySize", String.valueOf( StringUtils.isEmpty(responseBody) ? 0: responseBody.length()));
                // This branch records the backend's real status code, unlike the type-1 branch,
                // which always records 200.
                recordMap.put("responseCode", String.valueOf(responseEntity.getStatusCode().value()));

            }catch(Exception e){
                // 对于特定的连接超时或异常，做接口熔断
                log.error("redirect " + " failed,redirectUrl:{}, error:{}" , redirectUrl, e.getMessage());
                // ResourceAccessException also counts as a timeout, because RestTemplate wraps I/O
                // errors such as connect and read timeouts in it.
                if(e instanceof ResourceAccessException
                   || e instanceof SocketTimeoutException
                        || e instanceof ConnectionPoolTimeoutException
                        || e instanceof ConnectTimeoutException){
                    lockService.addLock(lockKey, redirectUrl, circuitTime);
                }
                throw new BusinessException(408, "服务器连接超时"
                        +", redirectUrl:"+ redirectUrl
                        + ", uri:"+ uri +
                        ",exception: " + e.getClass().getName() +"" );
            }
        }

        return responseBody;
    }

    private void handleLoginPath(String responseBody) {
        // data 为 token 字符串，或为包含 xforce-saas-token 的对象
        String token = "";
        // data may be a token string or an object holding it under xforce-saas-token; any other
        // shape leaves the token empty and nothing is cached.
        Object obj = ((Map<String, Object>)JacksonUtil.getInstance().fromJson(responseBody, Map.class)).get("data");
        if(obj instanceof String){
            token = (String)obj;
        }else if(obj instanceof Map){
            Map map =  (Map) obj;
            token =  (String) map.get("xforce-saas-token");
        }

        Map<String, String> claims= null;
        if(org.apache.commons.lang3.StringUtils.isNotBlank(token)){
            try{
                // Decoding failures are only logged, so a bad token never fails the login response
                // that carries it.
                claims =  JwtDecoder.decode(token, defaultSecret);
                if(claims != null){
                    String userid = claims.get("userid");
                    // One entry per user id, so a later login by the same user writes the same
                    // key; the entry's duration is 30*60, matching the thirty-minute note.
                    String key = "janus:standalone:route:request:token:" + userid;
                    lockService.addLock(key, token, 30*60); //30分钟过期；
                }
            }catch(Exception e){
                log.error("handleLoginPath " + " failed, error:{}" , e.getMessage());
            }

        }
    }


}
