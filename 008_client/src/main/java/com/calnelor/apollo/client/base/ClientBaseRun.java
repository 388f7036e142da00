/*
 * Runs the client's lifecycle from a command word. The start commands initialise the TCP client
 * and the listener registry, register every listener on one shared Guava EventBus and post the
 * start event. They then block on a localhost control socket until it reads the text SHUTDOWN.
 * Stopping is reached from that socket, from the JVM shutdown hook, or from a second process whose
 * stop command connects to the same port and writes SHUTDOWN. stop posts each listener's stop
 * event in reverse order, waits until all report idle, unregisters them and releases the socket;
 * destroy then winds down the thread pool and exits the JVM.
 */
package com.calnelor.apollo.client.base;

import com.google.common.collect.Sets;
import com.google.common.eventbus.EventBus;
import com.calnelor.apollo.client.base.event.BusEvent;
import com.calnelor.apollo.client.base.listener.ClientListener;
import com.calnelor.apollo.client.base.listener.EventListener;
import com.calnelor.apollo.client.base.listener.RegisterListener;
import com.calnelor.apollo.client.base.listener.RegisterListeners;
import com.calnelor.apollo.client.base.transport.NettyTCPClient;
import com.calnelor.apollo.client.base.upgrade.IClientContext;
import com.calnelor.apollo.config.ClientConfig;
import com.calnelor.apollo.pool.thread.ApolloThreadPool;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.security.AccessControlException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClientBaseRun {

    private static Logger logger = LoggerFactory.getLogger(ClientBaseRun.class);

    /**
     * Static so that listeners registered by load and events posted by start and stop share one
     * bus across the process; getEventBus exposes it to other code.
     */
    private static final EventBus eventBus = new EventBus("Apollo Event Bus");

    private RegisterListeners registerListeners = null;

    /**
     * Created once by loadClientBase and reused by later calls, so repeated calls share the same
     * server and listener state.
     */
    private static ClientBaseRun runCommand = null;

    private Server server = null;

    /**
     * Set to true only by the start commands; when true, start blocks in await and then runs stop
     * and destroy.
     */
    private boolean await = false;

    /**
     * Config key for the control port, used both to bind in start and to connect in stopServer, so
     * both processes must read the same value.
     */
    private String KEY_EVENT_STOPSERVER_PORT = "event.stopserver.port";

    /**
     * Cleared by the hook itself before it calls stop, because removing a hook once the JVM is
     * shutting down throws IllegalStateException.
     */
    private boolean useShutdownHook = true;
    private Thread shutdownHook = null;

    public static void loadClientBase(String[] args) {
        String command = null;
        // No arguments means start, e.g. an empty array runs init, load and start with await on.
        if (null == args || args.length == 0) {
            command = "start";
        } else {
            command = args[0];
        }

        if (runCommand == null) {
            ClientBaseRun run = new ClientBaseRun();
            runCommand = run;
        }

        // Substring and case-insensitive, so startd also reaches init; the switch below matches
        // exactly, so a word like Restart runs init but then only logs a warning.
        if (StringUtils.containsIgnoreCase(command, "start")) {
            runCommand.init();
        }

        try {
            switch (command) {
                case "startd":
                case "start":
                    runCommand.setAwait(true);
                    runCommand.load();
                    runCommand.start();
                    break;
                case "stopd":
                case "stop":
                    runCommand.stopServer(args);
                    break;
                default:
                    logger.warn("Apollo client: command [{}] does not exist.", command);
                    break;
            }
        } catch (Throwable t) {
            // Any failure, including the reflection exceptions start declares, ends the process
            // with status 1.
            logger.error("Apollo Running exception：", t);
            System.exit(1);
        }
    }

    public static EventBus getEventBus() {
        return eventBus;
    }

    public static ClientBaseRun getRunCommand() {
        return runCommand;
    }

    public void stopServer(String[] args) {
        // _args is used only for the debug log; the original args go to Server.stopServer.
        String[] _args = StringUtils.isAnyBlank(args) ? new String[0] : args;
        if (IClientContext.isDebug()) {
            logger.info("{} 客户端关闭 ShutDownServer.stopServer：args({})", "【调试】", Arrays.asList(_args));
        }

        // A fresh Server, never bound, acts only as a client that sends the shutdown text to the
        // running instance.
        Server s = new Server();
        s.stopServer(args);
    }

    /**
     * 启动监听
     * 1. 创建 server 监听
     * 2. 发送启动事件
     * 3. 是 await, 阻塞当前监听线程
     *
     * @throws ClassNotFoundException
     * @throws NoSuchMethodException
     * @throws InvocationTargetException
     * @throws InstantiationException
     * @throws IllegalAccessException
     */
    public void start() throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, InstantiationException, IllegalAccessException {
        // If this is null, createServer keeps its default port of 7070.
        final Integer port = ClientConfig.getConfig().getIntProperty(KEY_EVENT_STOPSERVER_PORT);

        // 1. 创建 server 监听
        if (getServer() == null) {
            if (IClientContext.isDebug()) {
                logger.info("{} 注册Apollo cleint shutdown服务", "【调试】");
            }
            Server server = new Server();
            setServer(server.createServer(port));
        }

        // createServer returns null when binding fails, for example when another instance already
        // holds the port; destroy then exits the JVM with status 0.
        if (getServer() == null) {
            logger.error("Cannot start Apollo client：客户端已经启动 或 \"{}\"端口被占用", port);
            destroy();
            return;
        }

        // 2. 发送启动事件
        String listenerName = RegisterListeners.getRegisterName(ClientListener.class);
        // Only the ClientListener registration supplies a start event here; other listeners
        // receive no start event from this method.
        RegisterListener registerListener = registerListeners.getListener(listenerName);
        BusEvent event = registerListener.getStartEvent();
        if (IClientContext.isDebug()) {
            logger.info("{} send Apollo client 启动\"{}\"事件", "【调试】", event.getEvent());
        }
        eventBus.post(event);

        // The hook lets a JVM termination still run stop; stop removes it again on the normal
        // path.
        if (useShutdownHook) {
            if (shutdownHook == null) {
                shutdownHook = new ApolloShutdownHook();
            }
            if (IClientContext.isDebug()) {
                logger.info("{} Register Shutdown Hook", "【调试】");
            }
            Runtime.getRuntime().addShutdownHook(shutdownHook);
        }

        // 3. 是 await, 阻塞当前监听线程
        if (await) {
            if (IClientContext.isDebug()) {
                logger.info("{} \"{}\":\"{}\" 服务监听，客户端关闭", "【调试】", this.server.address, this.server.port);
            }
            // Blocks until SHUTDOWN arrives on the socket or stopAwait closes it; destroy then
            // exits, so start does not return on this path.
            await();
            stop();
            destroy();
        }
    }

    /**
     * Counts stop calls so only the first does the teardown; e.g. the hook calls stop (halt 1,
     * closes the socket), await returns, and start calls stop again (halt 2, which skips the
     * teardown).
     */
    private int halt = 0;

    /**
     * 停止AwaitServer测监听：
     * 1. await 阻塞时触发
     * 2. 从阻塞状态转非阻塞，触发后销毁时触发
     */
    public void stop() {
        halt++;
        long t1 = System.nanoTime();

        if (useShutdownHook) {
            if (IClientContext.isDebug()) {
                logger.info("{} remove Shutdown Hook", "【调试】");
            }
            // Removing the hook on the normal path keeps it from running stop again at JVM exit.
            Runtime.getRuntime().removeShutdownHook(shutdownHook);
        }
        if (halt == 1) {

            // 所有监听器停止监听
            EventListener listener = null;
            List<RegisterListener> listeners = registerListeners.getListeners();
            int size = registerListeners.getRegisterSize();
            // Reverse of registration order, so the listener registered last is told to stop
            // first.
            for (int i = size - 1; i >= 0; i--) {
                BusEvent event = listeners.get(i).getStopEvent();
                if (IClientContext.isDebug()) {
                    logger.info("{} send Apollo client 关闭\"{}\"事件", "【调试】", event.getEvent());
                }
                eventBus.post(event);
            }

            HashSet<String> set = Sets.newHashSet();

            // Spins without sleeping until every listener reports isListening false; it ends only
            // when the set of idle listener names reaches the registry size, so registered names
            // must be distinct.
            do {

                for (int i = size - 1; i >= 0; i--) {
                    listener = listeners.get(i).getListener();
                    if (!listener.isListening()) {
                        set.add(RegisterListeners.getRegisterName(listener.getClass()));
                    }
                }

            } while (set.size() != size);

            // 注销所有监听
            for (int i = size - 1; i >= 0; i--) {
                listener = listeners.get(i).getListener();
                logger.info("注销 Apollo client 监听\"{}\"", RegisterListeners.getRegisterName(listener.getClass()));
                eventBus.unregister(listener);
            }

            logger.info("关闭 Apollo client SOCKET Server");

            final Server s = this.getServer();
            // Unblocks the await thread if it is still in accept; when called after await has
            // returned, it only sets the flag.
            s.stopAwait();

            long t2 = System.nanoTime();
            logger.info("Apollo client stop 用时：{} ms", (t2 - t1) / 1000000);

        }

    }

    /**
     * 检查线程， 销毁 RegisterListeners
     */
    public void destroy() {

        if (IClientContext.isDebug()) {
            logger.info("{} Destroy RegisterListeners", "【调试】");
            logger.info("{} Destroy Apollo BaseCleint", "【调试】");
        }

        logger.info("=========检查线程池=========");
        // Checks live threads before the listeners are destroyed, then the pool is shut down;
        // System.exit(0) below means destroy never returns to its caller.
        ApolloThreadPool.getInstance().checkAlived();

        RegisterListeners.destory();

        ApolloThreadPool.getInstance().shutDown();

        logger.info("=========客户端退出=========");
        System.exit(0);
    }

    /**
     * 初始化 客户端 RegisterListeners
     */
    public void init() {
        logger.info("☆Initialize Apollo BaseCleint");
        ClientConfig clientConfig = ClientConfig.getConfig();

        logger.info("Initialize NettyClient");
        // Created here, before listeners are loaded, from the netty.server.ip and
        // netty.server.port settings.
        NettyTCPClient.getInstance(clientConfig.getProperty("netty.server.ip"),
                clientConfig.getIntProperty("netty.server.port"));

        logger.info("Initialize RegisterListeners");
        registerListeners = RegisterListeners.getInstance();
    }

    /**
     * 注册所有监听
     */
    public void load() {
        logger.info("☆Loading Apollo BaseCleint");

        List<RegisterListener> listeners = registerListeners.getListeners();
        // Registered in list order, the reverse of the order stop later uses to unregister them.
        listeners.forEach(listener -> {
            EventListener eListener = listener.getListener();
            final String lName = RegisterListeners.getRegisterName(eListener.getClass());
            logger.info("Register [\"{}\"] Listener", lName);
            eventBus.register(eListener);
        });
    }

    public Server getServer() {
        return server;
    }

    public void setServer(Server server) {
        this.server = server;
    }

    public boolean isAwait() {
        return await;
    }

    public void setAwait(boolean await) {
        this.await = await;
    }

    /**
     * Needs the server created in start; before that getServer is null.
     */
    public void await() {
        getServer().await();
    }

    /**
     * Runs stop on JVM shutdown; clearing useShutdownHook first keeps stop from trying to remove
     * this hook while shutdown is in progress.
     */
    protected class ApolloShutdownHook extends Thread {

        @Override
        public void run() {
            logger.info("Safely close the Apollo Client");
            useShutdownHook = false;
            stop();
        }
    }

    /**
     * Control channel: the running process binds it and waits for text, while another process uses
     * the same class to connect and send it.
     */
    protected class Server {

        /**
         * Compared exactly and case-sensitively with the text read in await.
         */
        protected String shutdown = "SHUTDOWN";

        private Integer port = 7070;
        private String address = "localhost";

        protected ServerSocket awaitSocket;
        /**
         * Volatile because stopAwait runs on another thread, such as the shutdown hook, while
         * await loops.
         */
        private volatile boolean stopAwait = false;
        private volatile Thread awaitThread = null;

        public Server createServer(Integer port) {

            this.port = port == null ? this.port : port;

            try {

                // Backlog of 1 and bound to the localhost name, so the command is expected from
                // the same machine.
                awaitSocket = new ServerSocket(this.port, 1, InetAddress.getByName(address));

                return this;

            } catch (IOException e) {
                logger.error("ShutDownServer.create: [\" {} \":\" {} \"]: {}", address, port, e);
                return null;
            }
        }

        public void stopServer(String[] args) {

            ClientConfig config = ClientConfig.getConfig();

            // Uses the configured port, falling back to the field's 7070.
            port = config.getIntProperty(KEY_EVENT_STOPSERVER_PORT, port);

            logger.debug("stop Apollo client \"{}\":\"{}\"", address, port);
            try (Socket socket = new Socket(address, port);
                 final OutputStream os = socket.getOutputStream();) {
                // Each char is written as its low byte; closing the socket afterwards gives the
                // reader EOF, which ends its read loop.
                for (int i = 0; i < shutdown.length(); i++) {
                    os.write(shutdown.charAt(i));
                }
                os.flush();

                if (IClientContext.isDebug()) {
                    logger.info("{} Send the Apollo client STOP message to be successful", "【调试】");
                }

                // After a successful send this process also runs destroy and exits with status 0.
                destroy();

            } catch (IOException ex) {
                if (IClientContext.isDebug()) {
                    logger.info("{}【关闭客户端命令发送失败】", "【调试】");
                }
                // If the connection fails, e.g. no client is listening, the process exits with
                // status 1.
                System.exit(1);
            }
        }

        public void await() {

            try {
                awaitThread = Thread.currentThread();

                // Loop waiting for a connection and a valid command
                while (true) {

                    // Stop waiting if stopAwait is set
                    if (stopAwait) {
                        break;
                    }

                    // Wait for the next connection
                    // Use local variable to avoid NPE if awaitSocket is set to
                    // null in stopAwait()
                    ServerSocket serverSocket = awaitSocket;
                    // stopAwait nulls the field before closing the socket, so a null here means
                    // stopping was requested.
                    if (serverSocket == null) {
                        break;
                    }
                    Socket socket = null;
                    StringBuilder command = new StringBuilder();
                    try {
                        long acceptStartTime = System.currentTimeMillis();
                        try {
                            socket = serverSocket.accept();
                            // A sender that connects but never writes is dropped after ten seconds
                            // instead of holding the loop.
                            socket.setSoTimeout(10 * 1000); // Ten seconds
                            final InputStream stream = socket.getInputStream();
                            // Caps the command at 1024 characters so a long stream cannot grow the
                            // buffer without bound.
                            int expected = 1024; // safety limit on the command length
                            // Read a set number of characters from the stream
                            while (expected > 0) {
                                // Read the next character
                                int ch = -1;
                                try {
                                    ch = stream.read();
                                } catch (IOException e) {
                                    if (IClientContext.isDebug()) {
                                        logger.info("ShutDownServer.await: read: ", e);
                                    }
                                    // A failed read, including a read timeout, is treated like EOF
                                    // and ends the command.
                                    ch = -1;
                                }
                                // Control character or EOF (-1) terminates loop
                                if (ch < 32 || ch == 127) {
                                    break;
                                }
                                command.append((char) ch);
                                expected--;
                            }
                        } catch (SocketTimeoutException ste) {
                            // Ignore: Normal condition
                            if (IClientContext.isDebug()) {
                                logger.info("ShutDownServer.accept.timeout： {} ms", (System.currentTimeMillis() - acceptStartTime));
                            }
                            continue;
                        } catch (AccessControlException ace) {
                            if (IClientContext.isDebug()) {
                                logger.info("ShutDownServer.accept security exception：", ace);
                            }
                            continue;
                        } catch (IOException e) {
                            // Closing awaitSocket in stopAwait makes accept throw; the flag tells
                            // that apart from a real socket error, though both leave the loop.
                            if (stopAwait) {
                                // Wait was aborted with socket.close()
                                break;
                            }
                            if (IClientContext.isDebug()) {
                                logger.info("ShutDownServer.await: accept： {}", e);
                            }
                            break;
                        }

                        // Close the socket now that we are done with it
                        try {
                            if (null != socket)
                                socket.close();
                        } catch (IOException e) {
                            if (IClientContext.isDebug()) {
                                logger.info("socket 关闭异常", e);
                            }
                        }

                        // Anything else, e.g. shutdown in lower case, is logged and the loop waits
                        // for another connection.
                        boolean match = StringUtils.equals(command, shutdown);
                        if (match) {
                            logger.info("ShutDownServer.shutdownViaPort 通过 \"{}\" 端口关闭", port);
                        } else {
                            logger.warn("ShutDownServer.await: Invalid command '{}' received", command.toString());
                        }
                        if (match) {
                            break;
                        }

                    } finally {
                        try {
                            if (null != socket)
                                socket.close();
                        } catch (IOException e) {
                            if (IClientContext.isDebug()) {
                                logger.info("socket 关闭异常", e);
                            }
                        }
                    }
                }
            } finally {
                // Clears the shared fields so a later stopAwait finds no thread and does not close
                // the socket again.
                ServerSocket serverSocket = awaitSocket;
                awaitThread = null;
                awaitSocket = null;

                // Close the server socket and return
                if (serverSocket != null) {
                    try {
                        serverSocket.close();
                    } catch (IOException e) {
                        if (IClientContext.isDebug()) {
                            logger.error("server socket 关闭异常", e);
                        }
                    }
                }
            }


        }

        public void stopAwait() {
            stopAwait = true;
            // Local copies guard against await clearing the fields concurrently.
            Thread t = awaitThread;
            if (t != null) {
                ServerSocket s = awaitSocket;
                if (s != null) {
                    awaitSocket = null;
                    try {
                        s.close();
                    } catch (IOException e) {
                        if (IClientContext.isDebug()) {
                            logger.error("server socket colse", e);
                        }
                    }
                }
                // Interrupt plus a join bounded to 1 s lets shutdown proceed even if the await
                // thread does not end.
                t.interrupt();
                try {
                    t.join(1000);
                } catch (InterruptedException e) {
                    if (IClientContext.isDebug()) {
                        logger.error("thread close", e);
                    }
                }
            }

        }
    }

}
