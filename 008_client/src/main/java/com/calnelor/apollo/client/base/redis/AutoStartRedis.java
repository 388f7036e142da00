/*
 * Brings up a local Redis for the client when the start switch is on, reporting the outcome
 * through a RedisStateListener. start first checks whether the configured port accepts a socket
 * connection. If not, it launches the configured executable with its config file through the
 * system shell and pings until Redis answers or the attempts run out, restarting the whole
 * sequence on failure. Host, port and password come from RedisConfig, while the switch and the
 * local paths come from ClientConfig. stop connects with Jedis and sends SHUTDOWN.
 */
package com.calnelor.apollo.client.base.redis;

import com.calnelor.apollo.config.ClientConfig;
import com.calnelor.apollo.config.RedisConfig;
import com.calnelor.apollo.utils.ErrorUtil;

import java.io.IOException;
import java.net.Socket;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redis.clients.jedis.Jedis;

/**
 * 描述：按配置开关自动启动、关闭本地redis
 */
public class AutoStartRedis {

	private static Logger logger = LoggerFactory.getLogger(AutoStartRedis.class);

    private static RedisConfig config = RedisConfig.getConfig();
	private static ClientConfig clientConfig = ClientConfig.getConfig();
    private static final int TRY_COUNT = 8;
    private static final int WAIT_TIME = 10000;

    private static final String KEY_HOST = "redis.host1";
    private static final String KEY_PORT = "redis.port1";
    private static final String KEY_AUTH = "redis.auth";
    private static final String KEY_DIR = "redis.local.dir";
    private static final String KEY_CONF_DIR = "redis.local.config";
	public static final String KEY_REDIS_LOCAL_START_SWITCH = "redis.local.start.switch";
	
	/**
	 * Counts retries of start within this instance and is never reset, so a second start() on the
	 * same object begins with fewer retries left.
	 */
	private int runCnt = 0;
	
	private RedisStateListener listener;
	
	public AutoStartRedis(RedisStateListener listener) {
		this.listener = listener;
	}
	
	
    public static interface RedisStateListener {
    	
    	public static enum MSGFLAG {
    		INFO,
    		WARN,
    		ERROR
    	};

    	/**
		 * 启动成功/*.
		 */
    	public void startSuccess();
    	
    	/**
		 * 启动失败/*.
		 */
    	public void startFail();
    	
    	/**
		 * 过程中信息/*.
		 */
    	public default void progress(String msg, MSGFLAG flag) {
    		// All three flags have a case, so each message is logged at its matching level.
    		switch(flag) {
    		case ERROR:
    			logger.error(msg);
    			break;
    		case INFO:
    			logger.info(msg);
    			break;
    		case WARN:
    			logger.warn(msg);
    		}
    	}

    }
    
	/**
	 * 启动方法/*.
	 * @return true 操作完成 
	 */
	public boolean start() {
    	boolean b_runFlag = false;
    	
    	String on_off = clientConfig.getProperty(KEY_REDIS_LOCAL_START_SWITCH);
    	
    	listener.progress(String.format("【redis】switch：%s", on_off), RedisStateListener.MSGFLAG.INFO);
    	
    	// Anything other than on, including an unset property, counts as off: startSuccess is
    	// reported without touching Redis.
    	if (!StringUtils.equalsIgnoreCase(on_off, "on")) {
    		listener.startSuccess();
    		b_runFlag = true;
    		return b_runFlag;
    	}
    	
    	listener.progress(String.format("【redis】第 %d 次启动...", runCnt+1), RedisStateListener.MSGFLAG.INFO);
    	
    	//尝试连接redis端口，如果未成功，则执行redis启动命令
    	if (redisPortIsOpen()) {
    		listener.progress("【redis】success", RedisStateListener.MSGFLAG.INFO);
    		listener.startSuccess();
    		b_runFlag = true;
    		return b_runFlag;
    	} else {
    		// Launching the process does not wait for Redis to be ready; the pings that follow
    		// provide the wait, with IntCheckMax set to 30 before them.
    		execCommond();
    		//重新check30次
    		IntCheckMax = 30;
    	}
    	if (pingRedis()) {
    		listener.progress("【redis】success", RedisStateListener.MSGFLAG.INFO);
    		listener.startSuccess();
    		b_runFlag = true;
    		 return b_runFlag;
    	}
    	
    	//如果运行次数未超过8次，则尝试再次运行这个程序
		if (runCnt < 8) {
			//再次运行
			runCnt++;
			// Retry trace: runCnt goes from 0 to 8 across recursive calls and the branch retries
			// only while it is below 8. That allows up to nine attempts, each relaunching the
			// command and pinging up to 30 times, before startFail is reported.
			return start();
		} else {
			

			listener.progress("【redis】启动失败！", RedisStateListener.MSGFLAG.ERROR);
			
			listener.startFail();
		}

		return b_runFlag;
	}
    
    
	/**
	 * 描述：关闭方法
	 */
    public void stop() {
    	// Uses the same defaults as redisPortIsOpen, localhost and 6379, so stop targets the
    	// instance that start checked.
    	Integer port = config.getIntProperty(KEY_PORT, 6379);
        String host = config.getProperty(KEY_HOST, "localhost");
        String auth = config.getProperty(KEY_AUTH);

	    try (Jedis jedis = new Jedis(host, port);) {
	    	// The configured password is sent before SHUTDOWN; any failure along the way is only
	    	// logged, and stop returns normally.
	    	jedis.auth(auth);
	    	jedis.shutdown();
		}catch (Exception e) {
			
			logger.error(String.format("【redis】stop exception：%s", ErrorUtil.getStackMsg(e)));
		}

    }
    
    /**
     * Remaining ping budget: start sets it to 30 before each ping round, and pingRedis counts it
     * down.
     */
    private Integer IntCheckMax = 0;
    
    /**
     * 执行 shell 命令
     */
    protected void execCommond() {
    	
    	String redisExe = clientConfig.getProperty(KEY_DIR);
    	
    	String redisConf = clientConfig.getProperty(KEY_CONF_DIR);
		
		
    	String shells[] = new String[3];
    	// Executable and config path are joined into one command string so the shell, cmd /C on
    	// Windows or /bin/sh -c elsewhere, splits it into arguments.
    	shells[2] = String.format("%s %s", redisExe, redisConf);
		
		if(SystemUtils.IS_OS_WINDOWS) {
			shells[0] = "cmd";
			shells[1] = "/C";
		}else {
			shells[0] = "/bin/sh";
			shells[1] = "-c";
		}
		
		try {
			listener.progress(String.format("【redis】准备执行：%s", shells[2]), RedisStateListener.MSGFLAG.INFO);

			//java 启动shell 命令
			ProcessBuilder processBuilder = new ProcessBuilder();
			
			//redirectErrorStream属性：
			//true的时候，命令的错误输出合并到标准输出中，默认是false
			processBuilder.redirectErrorStream(true);
			processBuilder.command(shells);
			// The returned Process is not kept, so the call returns as soon as the process is
			// spawned and its merged output is not read here.
			processBuilder.start();
			
		
		} catch (IOException e) {
			listener.progress(String.format("【Redis】启动异常：%n %s", ErrorUtil.getStackMsg(e)), RedisStateListener.MSGFLAG.ERROR);

		}

    }
	
    /**
	 * 描述：ping redis连接
	 * @return
	 */
	public boolean pingRedis() {

		// Trace with the budget at 30: each call lowers it by one and pings. When it reaches 0,
		// the last ping result is returned whatever it is, so a Redis that never answers gets 30
		// pings with a one-second sleep after each of the first 29.
		IntCheckMax--;
		
		boolean isopen = false;
		
		isopen = RedisClient.getInstance().ping();
		
		if (IntCheckMax < 1) {
			return isopen;
		}
		//链接没有成功，则等待1S后在次尝试链接redis
		if (!isopen) {
			try {
				// An interrupt only cuts this wait short and is logged; polling continues.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				
				logger.debug(String.format("%s 【Redis】ping exception：%s","【调试】", ErrorUtil.getStackMsg(e)));

			}
			return pingRedis();
		}

		return true;
		
	}
	
    /**
     * 套接字尝试连接redis 成功为开放状态
     * 
     * @return
     */
	public boolean redisPortIsOpen() {
		 
		 Integer port = config.getIntProperty(KEY_PORT, 6379);
		 String host = config.getProperty(KEY_HOST, "localhost");
		 
		 
		 // A successful connect counts as an open port, and try-with-resources closes the socket
		 // at once. Any IOException, such as a refused connection or an unknown host, is reported
		 // as closed.
		 try (Socket socket = new Socket(host, port);){
		 
	        if(!(null != socket && socket.isConnected() && !socket.isClosed())){
				
	        	return false;
	        }
	        
	    } catch (IOException e) {
	    	
	    	listener.progress(String.format("【Redis】端口 %d 未开放", port), RedisStateListener.MSGFLAG.WARN);
	    	
	    	return false;
	    }
		 listener.progress(String.format("【Redis】端口 %d 开放", port), RedisStateListener.MSGFLAG.INFO);
		 return true; 
	 }

}
