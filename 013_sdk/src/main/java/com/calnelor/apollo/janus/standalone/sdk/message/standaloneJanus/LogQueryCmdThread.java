/*
 * Runs a background loop that polls a remote HTTP endpoint for pending log query commands,
 * searches local log files with shell pipelines, and sends the matching text back through the
 * StandaloneJanusService it was given. run calls queryLogCmd on every cycle and sleeps one second
 * between cycles. About every 31 cycles it also calls scanLogFiles, which rebuilds fileMap, the
 * day-keyed lists of log file paths that handleResponse reads. handleResponse parses a command and
 * uses noUseIndex for the current day or userIndex for other days. Both build commands with
 * getCmd, run them through doCmd and reply once through sendSucc or sendError. doCmd stores each
 * command's total output length in FileCmdCache, and a later identical command uses that size to
 * decide whether to run at once or be queued on ThreadPoolCmdUtils.
 */
package com.calnelor.apollo.janus.standalone.sdk.message.standaloneJanus;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calnelor.apollo.janus.standalone.sdk.config.LocalCLusterProperties;
import com.calnelor.apollo.janus.standalone.sdk.utils.DateUtils;
import com.calnelor.apollo.janus.standalone.sdk.utils.FileCmdCache;
import com.calnelor.apollo.janus.standalone.sdk.utils.HttpUtils2;
import com.calnelor.apollo.janus.standalone.sdk.utils.IPUtils;
import com.calnelor.apollo.janus.standalone.sdk.utils.ThreadPoolCmdUtils;
import com.calnelor.apollo.utils.ErrorUtil;
import com.calnelor.apollo.utils.IOUtil;
import com.calnelor.apollo.utils.JacksonUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.wicp.tams.common.apiext.StringUtil;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogQueryCmdThread extends Thread{
	private static final Logger log = LoggerFactory.getLogger(LogQueryCmdThread.class);
	/**
	 * Character cap on the log text doCmd puts in a reply; the one-argument doCmd also stops
	 * reading a directory listing once its buffer reaches this length.
	 */
	private final static int cmd_response_max=100000;
	/**
	 * doCmd stops capturing after the line whose zero-based counter first exceeds this value, so
	 * at most 102 lines are captured.
	 */
	private final static int cmd_response_max_line=100;
	/**
	 * Relative path appended to standalonePath to form the polling URL.
	 */
	private final String sub="message/sub";
	/**
	 * Directory that gets listed for log files; init gives it a leading slash, and when it is
	 * empty the user.dir directory plus /logs is used instead.
	 */
	private String logStorePath;
	private String standalonePath="";
	private String clientFlags="";
	private final static String log_folder="/logs";
	/**
	 * Maps a day string, or nodateTime for undated file names, to sorted full paths. scanLogFiles
	 * replaces the whole map and never edits it in place.
	 */
	private volatile  Map<String,List<String>> fileMap=new HashMap<>();
	/**
	 * Local addresses from the last scan, joined with commas into each reply's ipAddress property.
	 */
	private volatile List<String> address=new LinkedList<>();
	private  StandaloneJanusService standaloneJanusService;
	/**
	 * Read once per cycle of run, so after setCanRun(false) the current query and its one-second
	 * sleep still finish before the loop exits.
	 */
	private volatile boolean canRun=true;
	public void setCanRun(boolean flag) {
		canRun=flag;
	}
	/**
	 * init runs only here, so the paths and client flag are fixed for the lifetime of this thread.
	 */
	public LogQueryCmdThread( StandaloneJanusService standaloneJanusService) {
		this.standaloneJanusService=standaloneJanusService;
		init();
	}
	/**
	 * Normalizes the log directory and splits the configured standalone URL into a base path and a
	 * client flag. For example, a log path of "  logs/app " becomes "/logs/app", and a null log
	 * path becomes "".
	 */
	private void init() {
		LocalCLusterProperties localCLusterProperties=LocalCLusterProperties.getInstance();
		String logPath=localCLusterProperties.getLogStorePath();
		if(logPath==null) {
			logPath="";
		}else {
			logPath=logPath.trim();
		  if(!logPath.startsWith("/")) {
			  logPath="/"+logPath;
		  }
		}
		  logStorePath=logPath;
		String standalonePathTemp=localCLusterProperties.getStandalonePath();
		if(StringUtil.isNotNull(standalonePathTemp)){
		    String clientFlagsTemp=subWords(standalonePathTemp,3);
		    this.clientFlags=clientFlagsTemp.replaceFirst("/","");
		    this.standalonePath=standalonePathTemp.replace(clientFlags,"");
		}
	}
		/**
		 * Returns the index-th slash-delimited segment, including its leading slash, counting from
		 * the first slash in the path. Each loop step moves start to the previous end. When no
		 * further slash exists, end falls back to the string length, so the last segment is taken
		 * up to the end. Blank input or an index below 1 gives "".
		 */
		public static String subWords(String  path,int index) {
			if (StringUtils.isBlank(path)||index<1) {
	            return "";
	        }
			int start=path.indexOf("/")==-1?0:path.indexOf("/");
			int end = path.indexOf("/",start+1);
			
			for(int i=1;i<index;i++) {
				start=end;
				end = path.indexOf("/",start+1)==-1? path.length():path.indexOf("/",start+1);
			}
			
			return path.substring( start,end);
		}
	/**
	 * One cycle is: an optional rescan, one query, then a one-second sleep. count only grows, and
	 * it is reset only after a scan.
	 */
	public void run() {
		int count=0;
		while (canRun) {
		  try {
			// fileMap starts empty and the first scan happens only once count passes 30. Every
			// command received in roughly the first 31 cycles is therefore answered with the
			// file-list error.
			if(count>30) {
				scanLogFiles();
				count=0;
			}
				queryLogCmd();
				count ++ ;
			} catch (Throwable e) {
				count ++ ;
				try {
					TimeUnit.SECONDS.sleep(1);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				throw e;
				
			}
		  try {
			  TimeUnit.SECONDS.sleep(1);
		  } catch (InterruptedException e) {
			e.printStackTrace();
		  }
		}
	}

    /**
     * Sends a GET request with the clientFlags and logQueryCmd headers and hands the body to
     * handleResponse. Any Exception, including a parse failure in handleResponse, is logged, and
     * the cycle continues.
     */
    public  void queryLogCmd(){
	 try {

		 Map<String,String> headers=new HashMap<>();
		 headers.put("content-type","application/json");
		 headers.put("clientFlags",clientFlags);
		 headers.put("logQueryCmd","true");
		 headers.put("Accept","application/json");
		 String requestUrl=standalonePath+sub;
		 String response=HttpUtils2.getRequest(requestUrl,headers,null);
		 handleResponse(response);
	 }catch (Exception e){
		 log.error(ErrorUtil.getStackMsg(e)); 
	 }
	}
		/**
		 * Returns false when the response carries no command: the code is not "200", the result or
		 * properties are missing or empty, or hasTaskCmd is blank or "false". Once a command is
		 * present it returns true, and it has already sent exactly one reply by then, either a
		 * success or an error.
		 */
		private boolean handleResponse(String response) {
			String ipAddress="";
			if(address!=null&&address.size()!=0) {
				ipAddress=String.join(",",address);
			}
			JSONObject responseObject= JSON.parseObject(response);	
		    String code=responseObject.getString("code");
		    if(!StringUtil.isNotNull(code)||(!code.equals("200"))||(responseObject.get("result")==null)) {
		    	return false;
		    }
			JSONObject jsonObject=responseObject.getJSONObject("result");
			if(jsonObject==null||jsonObject.size()==0) {
				return false;
			}
			String content = jsonObject.getString("content");
	        JSONObject properties = jsonObject.getJSONObject("properties");
	        if(properties==null||properties.size()==0) {
	        	return false;
	        }
	        String hasTaskCmd = properties.getString("hasTaskCmd");
	        if(hasTaskCmd==null||"".equals(hasTaskCmd.trim())||"false".equals(hasTaskCmd.trim())) {
                return false;
	        }
			// content is itself a JSON string holding startTime, keyWords, uuid, sourceType and
			// cmdSerialKey. It is parsed separately from the outer response.
			JSONObject contentObject = JSON.parseObject(content);
			String startTime = contentObject.getString("startTime");
			int index=0;
			// The search always starts at offset 0 and caps the text at cmd_response_max.
			// logFileName stays "", which makes userIndex treat every dated file as coming after
			// it.
			int limit=cmd_response_max;
			String logFileName="";
 			String keyWords= contentObject.getString("keyWords");
			String uuid= contentObject.getString("uuid");
			String sourceType= contentObject.getString("sourceType");
			String cmdSerialKey= contentObject.getString("cmdSerialKey");
            // startTime must have at least ten characters; its first ten form the yyyy-MM-dd key
            // that is compared with today's date and used to look up fileMap.
            String startDay=startTime.substring(0,10);
            String today = DateUtils.format(new Date(),"yyyy-MM-dd");
            boolean isToday=today.equals(startDay);
            List<String> files1=fileMap.get(startDay);
            List<String> files2=fileMap.get("nodateTime");
			// These properties go with the reply. businessNo is made unique per reply from the
			// current time in milliseconds.
			Map<String,String> properties1 = new HashMap<>();
			properties1.put("uuid",uuid);
			properties1.put("sourceType",sourceType);
			properties1.put("cmdSerialKey",cmdSerialKey);
			properties1.put("ipAddress",ipAddress);
			properties1.put("businessNo", "logQueryCmd_" + System.currentTimeMillis());
            // The error reply is sent only when both the day's files and the undated files are
            // missing; if either list has entries, the search goes ahead.
            boolean fileListNotLoaded= CollectionUtils.isEmpty(files1)&&CollectionUtils.isEmpty(files2);
            if(fileListNotLoaded) {
                String errorMsg="未读取到日志文件";
                sendError(errorMsg, properties1);
                return true;
            }
            // A query for the current day takes noUseIndex, which tries the undated file first.
            // Any other day takes userIndex, which tries the dated files first.
            if(isToday) {
                 if (noUseIndex(properties1, index,  limit, startTime, keyWords, files1, files2))
                     return true;
            }else {
                if(userIndex(properties1,index, limit,startTime, logFileName, keyWords, files1, files2))
                    return true;
            }
			String errorMsg="没有查询到日志";
             sendError(errorMsg, properties1);
             return true;
		}
		/**
		 * 按日志时间和日志列表hit查询日志
		 * @param properties
		 * @param index 开始读取的字符偏移量
		 * @param limit 读取日志的最大字符数
		 * @param startTime  开始日志时间
		 * @param keyWords 关键字
		 * @param files1   指定日志文件 files1
		 * @param files2   指定日志文件 files2
		 * @return
		 */
		private boolean noUseIndex(Map<String, String> properties, int index,  int limit, String startTime, String keyWords, List<String> files1, List<String> files2) {
            List<FutureTask<Map<String, String>>> tasks=new ArrayList<>();
			// Only the first undated file is searched, synchronously and without caching, and a
			// hit is sent at once, ahead of any dated file.
			if(CollectionUtils.isNotEmpty(files2)) {
                   String fileName = files2.get(0);
                   String cmd =getCmd(startTime, keyWords, fileName);
                   Map resultMap=doCmd(cmd,fileName,false,0,cmd_response_max);
				if(resultMap!=null&&"true".equals(resultMap.get("readStatus"))) {
					log.info("send1Succ {}",fileName);
					sendSucc(resultMap,properties);
					return true;
				}
			}
			if(CollectionUtils.isNotEmpty(files1)) {
                for (String fileName : files1) {
                    String cmd =getCmd(startTime, keyWords, fileName);
                    // The cache key is the full command string. A miss means this exact search has
                    // not yet produced output, so the file is queued to run in parallel instead of
                    // being searched now.
                    Integer size =(Integer) FileCmdCache.get(cmd);
                    if(size==null){
                        Callable<Map<String,String>> callable = () -> doCmd(cmd,fileName,true,0,limit);
                        FutureTask<Map<String,String>> task = new FutureTask<>(callable);
                        tasks.add(task);
                        continue;
                    }
                    // With index fixed at 0, any cached non-zero size qualifies. The file is then
                    // searched synchronously, and the first hit in files1 order is sent.
                    if(size!=0&&size>index) {
                        Map resultMap=doCmd(cmd,fileName,true,index,limit);
                        if(resultMap!=null&&"true".equals(resultMap.get("readStatus"))) {
                            log.info("send1Succ {}",fileName);
                            sendSucc(resultMap,properties);
                            return true;
                        }
                    }

                }
			}
			Map<String,Map<String,String>> resultMap =new HashMap<>();
			// All queued tasks are submitted before any get is called, so they can run
			// concurrently. A failed task is only logged.
			if(CollectionUtils.isNotEmpty(tasks)) {
			for(FutureTask<Map<String,String>> task:tasks){
			     ThreadPoolCmdUtils.execute(task);
            }
                for(FutureTask<Map<String,String>> task:tasks){
                    try {
                        Map<String,String> cmdResultMap=task.get();
                        if("true".equals(cmdResultMap.get("readStatus"))){
                            resultMap.put(cmdResultMap.get("logFileName"),cmdResultMap);
                        }
                    } catch (InterruptedException e) {
                        log.error("InterruptedException[{}]",e);
                    } catch (ExecutionException e) {
                        log.error("ExecutionException[{}]",e);
                    }catch (Exception e) {
                        log.error("exception[{}]",e);
                    }
                }

                // Results are looked up in the sorted order of files1 rather than in the order
                // they finish, so the earliest-sorting file with output wins.
                if(CollectionUtils.isNotEmpty(files1)) {
                    for (String fileName : files1) {
                        Map<String,String> cmdResultMap=resultMap.get(fileName);
                        if(cmdResultMap!=null&&"true".equals(cmdResultMap.get("readStatus"))){
                            log.info("send1Succ {}",fileName);
                            sendSucc(cmdResultMap,properties);
                            return true;
                        }
                    }
                }
			}
		return false;
	}

		/**
		 * Searches dated files whose path sorts at or after logFileName, then the first undated
		 * file, and sends the first hit in that priority. Returns false when nothing matched, so
		 * the caller sends the no-log error.
		 */
		private boolean userIndex(Map<String, String> properties, int index, int limit, String startTime, String logFileName, String keyWords, List<String> files1, List<String> files2) {
            List<FutureTask<Map<String, String>>> tasks=new ArrayList<>();
            if(CollectionUtils.isNotEmpty(files1)) {
                for (String fileName : files1) {
                    log.info("fileName.compareTo(logFileName) {} :{} ,{}",fileName.compareTo(logFileName),fileName,logFileName);
                     // Every non-empty path compares greater than the empty logFileName passed by
                     // handleResponse, so no file is skipped here.
                     if(fileName.compareTo(logFileName)<0)
                         continue;
                    String cmd =getCmd(startTime, keyWords, fileName);
                    Integer size =(Integer) FileCmdCache.get(cmd);
                    log.info("fileName.compareTo(logFileName) {} :{} ,{}",fileName.compareTo(logFileName),fileName,logFileName);
                    if(size==null){
                        Callable<Map<String,String>> callable = () -> doCmd(cmd,fileName,true,0,limit);
                        FutureTask<Map<String,String>> task = new FutureTask<>(callable);
                        tasks.add(task);
                        continue;
                    }
                      // A cached file after logFileName is read from offset 0. Only the file equal
                      // to logFileName resumes at index, and only when its cached length extends
                      // past index.
                      if(fileName.compareTo(logFileName)>0) {
                          Map resultMap=doCmd(cmd,fileName,true,0,limit);
                          if(resultMap!=null&&"true".equals(resultMap.get("readStatus"))) {
                              log.info("send1Succ {}",fileName);
                              sendSucc(resultMap,properties);
                              return true;
                          }
                     }else if(size>index) {
                           Map resultMap=doCmd(cmd,fileName,true,index,limit);
                           if(resultMap!=null&&"true".equals(resultMap.get("readStatus"))) {
                               log.info("send1Succ {}",fileName);
                               sendSucc(resultMap,properties);
                               return true;
                           }
                     }
                }
            }
            // The undated file is always queued rather than checked in the cache, and with
            // cache=false its length is never stored.
            if(CollectionUtils.isNotEmpty(files2)) {
                String fileName = files2.get(0);
                String cmd =getCmd(startTime, keyWords, fileName);
                Callable<Map<String,String>> callable = () -> doCmd(cmd,fileName,false,0,limit);
                FutureTask<Map<String,String>> task = new FutureTask<>(callable);
                tasks.add(task);
            }
            if(CollectionUtils.isNotEmpty(tasks)) {
                for(FutureTask<Map<String,String>> task:tasks){
                    ThreadPoolCmdUtils.execute(task);
                }
            }
            // Every task is waited for before any result is chosen, so the reply for this branch
            // comes only after the slowest queued search finishes.
            Map<String,Map<String,String>> resultMap =new HashMap<>();
            for(FutureTask<Map<String,String>> task:tasks){
                try {
                    Map<String,String> cmdResultMap=task.get();
                    if("true".equals(cmdResultMap.get("readStatus"))){
                        resultMap.put(cmdResultMap.get("logFileName"),cmdResultMap);
                    }
                } catch (InterruptedException e) {
                    log.error("InterruptedException[{}]",e);
                } catch (ExecutionException e) {
                    log.error("ExecutionException[{}]",e);
                }catch (Exception e) {
                    log.error("exception[{}]",e);
                }
            }

            if(CollectionUtils.isNotEmpty(files1)) {
                for (String fileName : files1) {
                    Map<String, String> cmdResultMap = resultMap.get(fileName);
                    log.info("fileName: {} ,{} ",fileName, cmdResultMap!=null&&"true".equals(cmdResultMap.get("readStatus")));
                    if (cmdResultMap != null && "true".equals(cmdResultMap.get("readStatus"))) {
                        log.info("send1Succ {}",fileName);
                        sendSucc(cmdResultMap, properties);
                        return true;
                    }
                }
            }
            // Only the first undated file was queued, so only that entry of files2 can be found in
            // resultMap.
            if(CollectionUtils.isNotEmpty(files2)) {
                 for(String fileName:files2) {
                     Map<String, String> cmdResultMap = resultMap.get(fileName);
                     if (cmdResultMap != null && "true".equals(cmdResultMap.get("readStatus"))) {
                         log.info("send1Succ {}",fileName);
                         sendSucc(cmdResultMap, properties);
                         return true;
                     }
                 }
            }

            return false;
        }

        /**
         * Builds a failed reply (code "0", readStatus "false", zero offsets) carrying the message,
         * uuid and ipAddress, serializes it with Jackson, and sends it under "logQueryCmd" with
         * the command's properties.
         */
        private void sendError(String errorMsg, Map<String, String> properties) {
			Map<String,String> result=new HashMap<>();
			result.put("readStatus","false");
			result.put("readResult",errorMsg);
			result.put("readInx","0");
			result.put("totalLength","0");
			result.put("logFileName","");
            Map<String,Object> resultMap =new HashMap<>();
            result.put("uuid",properties.get("uuid"));
            result.put("ipAddress",properties.get("ipAddress"));
            resultMap.put("code","0");
            resultMap.put("message","FAILED");
            resultMap.put("executeSysCmd","executeSysCmd");
            resultMap.put("result",result);
            String message= JacksonUtil.getInstance().toJson(resultMap);
            standaloneJanusService.sendStrMsg("logQueryCmd",message,properties);
        }

        /**
         * Adds uuid and ipAddress directly into the map that doCmd returned, then wraps it with
         * code "1" and sends it the same way as sendError.
         */
        private void sendSucc(Map<String,String> result, Map<String,String> properties) {
            result.put("uuid",properties.get("uuid"));
            result.put("ipAddress",properties.get("ipAddress"));
            Map<String,Object> resultMap =new HashMap<>();
            resultMap.put("code","1");
            resultMap.put("message","FINISHED");
            resultMap.put("executeSysCmd","executeSysCmd");
            resultMap.put("result",result);
            String message= JacksonUtil.getInstance().toJson(resultMap);
            standaloneJanusService.sendStrMsg("logQueryCmd",message,properties);
        }

        /**
         * Builds a pipeline of the form "cat F | grep 'startTime' | grep 'k1' | grep 'k2' | grep
         * -v 'executeSysCmd'". A path ending in .gz is read with zcat instead of cat. The start
         * time is matched as a literal substring of each line.
         */
        private String getCmd(String startTime, String keyWords, String fileName) {
                StringBuilder sb = new StringBuilder();
                if (fileName.endsWith(".gz")) {
                    sb.append("zcat ").append(fileName).append(" | grep  '").append(escapeSingleQuote(startTime)).append("' ");
                    buildKeyWords(keyWords, sb);
                } else {
                    sb.append("cat ").append(fileName).append(" | grep  '").append(escapeSingleQuote(startTime)).append("' ");
                    buildKeyWords(keyWords, sb);
                }
                // Drops any line that contains the executeSysCmd marker, which every reply from
                // sendError and sendSucc includes.
                sb.append("  | grep  -v 'executeSysCmd' ");
                String cmd = sb.toString();
            return cmd;
        }

        // closes the single-quoted shell argument, adds an escaped quote and reopens it
        private String escapeSingleQuote(String value) {
            return value==null?null:value.replace("'","'\\''");
        }

        /**
         * keyWords must not be null, because contains is called on it directly. With "a, ,b" the
         * blank piece is skipped and two filters are added, 'a' and 'b'. Without a comma the whole
         * trimmed string becomes one filter, so blank keywords give grep '', which passes every
         * line.
         */
        private void buildKeyWords(String keyWords, StringBuilder sb) {
		    if(keyWords.contains(",")){
		        String[] splits= keyWords.split(",");
                for (String split : splits) {
                    if(StringUtils.isNotBlank(split)) {
                        sb.append(" | grep  '").append(escapeSingleQuote(split.trim())).append("' ");
                    }
                }
            } else {

                sb.append(" | grep  '").append(escapeSingleQuote(keyWords.trim())).append("' ");
            }

        }

        /**
         * Runs the pipeline and returns a map with logFileName, readStatus, readResult, readInx
         * and totalLength. Lengths count line characters without line breaks, so index and readInx
         * are offsets into the concatenated output.
         */
        private Map<String,String> doCmd(String cmd,String fileName,boolean cache,int index,int limit){
            log.info("receive fileName {},cmd:{},cache:{}",fileName,cmd,cache);
            Map<String,String> resultMap= new HashMap<>();
            resultMap.put("logFileName",fileName);
            StringBuilder cmdResponse = new StringBuilder();
            Process process = null;
            BufferedReader bufferedReader = null;
            BufferedReader errorReader = null;
            int LastLength=0;
            int length=0;
            try {
                process = Runtime.getRuntime().exec(new String[] {"/bin/sh","-c", cmd});
                bufferedReader= new BufferedReader(new InputStreamReader(process.getInputStream()));
                errorReader=new BufferedReader(new InputStreamReader(process.getErrorStream()));
                // Waits at most ten seconds for the pipeline to finish. The return value is not
                // checked, so reading goes ahead either way.
                process.waitFor(10, TimeUnit.SECONDS);
                String cont=null;
                int line=0;
                boolean full=false;
	    		// When no line reaches past index, readInx stays at index.
	    		int readInx=index;
                // Reading goes on after the response is full, so length ends as the total
                // character count of the whole output while the captured text stays capped.
                while ((cont=bufferedReader.readLine())!=null) {
	    			LastLength=length;
                    length+=cont.length();
                   // The do-while(false) lets continue skip the rest of the line's handling and
                   // move to the next readLine.
                   do {
						if (full)
							continue;
						// For example, with index 5 and lines "abc" then "defgh": the first line
						// ends at length 3, so it is skipped. The second line spans 3 to 8, so
						// substring(5-3) gives "fgh", and readInx becomes 8.
						if (index < length) {
							if(index>=LastLength) {
								String subString = cont.substring(index - LastLength);
								if (StringUtils.isNotBlank(subString)) {
									// The remaining budget is limit minus the text captured so
									// far. The "\n\r" separator counts toward it, and after
									// truncation it is still appended, so the text can end up to
									// two characters past limit.
									if (subString.length() < limit - cmdResponse.length()) {
										cmdResponse.append(subString).append("\n\r");
									} else {
									    cmdResponse.append(subString.substring(0,limit - cmdResponse.length())).append("\n\r");
									}
								}
							}else{
								// This line starts entirely after index, so it is taken whole.
								// Blank lines are never captured, but they still advance length
								// and readInx.
								if (StringUtils.isNotBlank(cont)) {
									if (cont.length() < limit - cmdResponse.length()) {
										cmdResponse.append(cont).append("\n\r");
									} else {
                                        cmdResponse.append(cont.substring(0,limit - cmdResponse.length())).append("\n\r");
									}
								}
							}
							readInx =length;
						}
						if (cmdResponse.length() >= limit) {
							full = true;
							continue;
						}
						// line counts every output line, including those before index.
						if (line > cmd_response_max_line) {
							full = true;
						}
	    			   }while(false);
                    line++;
                }
                resultMap.put("readInx",""+readInx);
                String errorLine=null;
                // stderr is read only when nothing was captured. If stderr is also empty,
                // readStatus is never set, and callers treat that the same as a miss because they
                // compare against "true".
                if(cmdResponse.length()<=0){
                    while ((errorLine=errorReader.readLine())!=null) {
                        cmdResponse.append(errorLine).append("\n\r");
                    }
                    if(cmdResponse.length()>0){
                        resultMap.put("readStatus","false");
                        resultMap.put("readResult","");
                        log.error("cmd:{}  run error,{}",cmd,cmdResponse);
                    }
                }else{
                    resultMap.put("readResult",cmdResponse.toString());
                    resultMap.put("readStatus","true");
                }
            } catch (IOException exception) {
                log.error("cmd:{}  run error,{},{}",cmd,exception.getMessage(),ErrorUtil.getStackMsg(exception));
                resultMap.put("readStatus","false");
                resultMap.put("readResult","");
            } catch (InterruptedException inrptedException) {
                log.error("cmd:{}  run error,{},{}",cmd,inrptedException.getMessage(),ErrorUtil.getStackMsg(inrptedException));
                resultMap.put("readStatus","false");
                resultMap.put("readResult","");
            } catch (Exception exception) {
                log.error("cmd:{}  run error,{},{}",cmd,exception.getMessage(),ErrorUtil.getStackMsg(exception));
                resultMap.put("readStatus","false");
                resultMap.put("readResult","");
            } finally {
                if (errorReader != null) {
                    IOUtil.closeQuietly(errorReader);
                }
                if (bufferedReader != null) {
                    IOUtil.closeQuietly(bufferedReader);
                }
                if (process != null) {
                    process.destroy();
                }
            }
			// On failure the offset falls back to the requested index, and length is set to zero
			// so that the failure is neither cached nor reported as a size.
			if("false".equals(resultMap.get("readStatus"))){
				resultMap.put("readInx",""+index);
			    length=0;
			}
            // Only searches that produced output are cached: the command string maps to the total
            // output length, which noUseIndex and userIndex later read as size.
            if(cache&&length>0) {
                FileCmdCache.set(cmd,length,86400000L);
            }
            resultMap.put("totalLength",""+length);
            return resultMap;
	   }


	/**
	 * Refreshes the local addresses and lists the log directory. Each name is grouped under the
	 * first date-like pattern in it, or under nodateTime, and stored as a full path. The sorted
	 * lists are published by swapping the fileMap reference. Failures are logged, and the previous
	 * map is kept when an exception interrupts the scan.
	 */
	private void scanLogFiles() {
		try {
			address=IPUtils.getIpAddress();
			String taskId =System.currentTimeMillis()+"";
			String listFilesSmd="ls "+deployJarDir()+log_folder;
			if(logStorePath!=null&&!"".equals(logStorePath)) {
				listFilesSmd="ls "+logStorePath;
			}
			// An empty result from a failed or empty listing leaves fileMapTemp empty, so fileMap
			// is replaced with an empty map.
			String result=doCmd(listFilesSmd);
			Map<String,List<String>>  fileMapTemp=new HashMap<>();
			if(StringUtils.isNotBlank(result)) {
				// The one-argument doCmd joins lines with "\n\r", so splitting on line feeds
				// leaves a leading "\r" on every later piece and a trailing piece of only "\r".
				// The blank check skips that last piece, and the replace strips the rest.
				String[] lines=result.split("\\r?\\n");
				for(String fileName:lines) {
					if(StringUtils.isNotBlank(fileName)) {
						fileName=fileName.replace("\r", "").trim();
						Map<String,String> map=findDateTime(fileName);
						String dateTime = map.get("dateTime");
						putfile(fileMapTemp,fileName,dateTime);
					}
				}
			}
			if(fileMapTemp.size()>0) {
				for(Map.Entry<String, List<String>> entry:fileMapTemp.entrySet()) {
					List<String> files=entry.getValue();
					String date=entry.getKey();
					// Sorting is lexicographic on the full paths. put reuses an existing key, so
					// the map is not structurally changed while its entries are being iterated.
					Collections.sort(files,String::compareTo);
					fileMapTemp.put(date, files);
				}
			}
			fileMap=fileMapTemp;
			log.info("checklogFiles , taskId:{} ,CMD: {}end fileMap:{}",taskId,listFilesSmd,JacksonUtil.getInstance().toJson(fileMap));
		}catch (Exception e){
			log.error(ErrorUtil.getStackMsg(e));	
		}catch (Error error){
			log.error(ErrorUtil.getStackMsg(error));	
		}
	}


	/**
	 * Returns the user.dir system property, which serves as the base directory when no log store
	 * path is configured.
	 */
	private String deployJarDir() {
		String workDir="";
		try {
			workDir= System.getProperty("user.dir");
		}catch (Exception e){
			workDir="";
			log.info("checklogFiles, path  error:{} ",ErrorUtil.getStackMsg(e));
		}
		return workDir;
	}
	/**
	 * Runs a shell command and returns its stdout as lines joined with "\n\r". Reading stops once
	 * the buffer reaches cmd_response_max, and the line that crosses the limit is kept. When
	 * stdout is empty it returns "", whether or not stderr had text, and stderr text is only
	 * logged.
	 */
	private String doCmd(String cmd){
		StringBuilder cmdResponse = new StringBuilder();
		Process process = null;
		BufferedReader bufferedReader = null;
		BufferedReader errorReader = null;
		String result="";
		try {
			process = Runtime.getRuntime().exec(new String[] {"/bin/sh","-c", cmd});
			bufferedReader= new BufferedReader(new InputStreamReader(process.getInputStream()));
			errorReader=new BufferedReader(new InputStreamReader(process.getErrorStream()));
			// Waits up to five seconds and ignores the result, then reads whatever output the
			// process gives.
			process.waitFor(5, TimeUnit.SECONDS);
			String cont=null;
			int i=0;
			while ((cont=bufferedReader.readLine())!=null) {
				cmdResponse.append(cont).append("\n\r");
				if (cmdResponse.length()<cmd_response_max) {
					i++;
					continue;
				}else
				break;
			}
			String errorLine=null;
			if(cmdResponse.length()<=0){
				while ((errorLine=errorReader.readLine())!=null) {
					cmdResponse.append(errorLine).append("\n\r");
				}
				if(cmdResponse.length()>0){
					log.error("errorLine {}",cmd,cmdResponse.toString());
					return result;
				}else{
					return result;
				}
			}else{
				result=cmdResponse.toString();
				return result;
			}
		} catch (IOException exception) {
			result="";
			log.error("cmd:{}  run error,{},{}",cmd,exception.getMessage(),ErrorUtil.getStackMsg(exception));
			return result;
		} catch (InterruptedException inrptedException) {
			result="";
			log.error("cmd:{}  run error,{},{}",cmd,inrptedException.getMessage(),ErrorUtil.getStackMsg(inrptedException));
			return result;
		} catch (Exception exception) {
			result="";
			log.error("cmd:{}  run error,{},{}",cmd,exception.getMessage(),ErrorUtil.getStackMsg(exception));
			return result;
		}catch (Error error) {
			result="";
			log.error("cmd:{}  run error,{},{}",cmd,error.getMessage(),ErrorUtil.getStackMsg(error));
			return result;
		}finally {
			if (errorReader != null) {
				IOUtil.closeQuietly(errorReader);
			}
			if (bufferedReader != null) {
				IOUtil.closeQuietly(bufferedReader);
			}
			if (process != null) {
				process.destroy();
			}
		}
	}
	/**
	 * Builds the full path with the same directory choice as the ls command in scanLogFiles, so
	 * the listed names and stored paths refer to the same directory.
	 */
	private void putfile(Map<String, List<String>> fileMapTemp, String fileName,String dateTime) {
		List<String> files = fileMapTemp.get(dateTime);
		if(files==null) {
			files=new ArrayList<>();
		}
		String filePath=deployJarDir()+log_folder+"/"+fileName;
		if(logStorePath!=null&&!"".equals(logStorePath)) {
			filePath=logStorePath+"/"+fileName;
		}
		files.add(filePath);
		fileMapTemp.put(dateTime,files);
	}

	/**
	 * Only dateTime is read by the caller. The key is the first match of four digits, one or two
	 * digits and one or two digits joined by hyphens. A name with a one-digit month or day yields
	 * a key that never equals the ten-character day taken from startTime.
	 */
	private static Map<String,String> findDateTime(String fileName) {
		Map<String,String> map=new HashMap<>();
		map.put("orginFileName",fileName);
		map.put("hasDateTime", "false");
		map.put("dateTime", "nodateTime");
		try {
			String match="(\\d{4})-(\\d{1,2})-(\\d{1,2})";
			Pattern p = Pattern.compile(match);
			Matcher m = p.matcher(fileName);
			if(m.find()) {
				String dateTime = m.group(0);
				map.put("dateTime", dateTime);
				map.put("hasDateTime", "true");
			}
		} catch (Exception e) {
			log.info(ErrorUtil.getStackMsg(e));
		}
		return map;
	}
}
