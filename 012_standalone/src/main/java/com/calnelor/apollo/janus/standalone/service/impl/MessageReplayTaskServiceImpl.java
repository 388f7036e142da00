/*
 * Creates and runs message replay tasks. A request either replays one stored message at once, or
 * counts matching messages in each daily table of a date range and stores a task row plus one
 * sub-task row per day that has matches, then queues the task id on the execute handler. Execution
 * checks the task status and marks it fsz. It resolves the publishing project's RabbitMQ producer
 * and the subscriptions for the pub code, then walks each sub-task's daily table in pages of 500
 * ids, republishing each message to every matching subscriber queue and saving the last sent id as
 * the sub-task offset. Status, counts and offsets are written through the mappers as each step
 * ends, so a sub-task left in fsz or zt can be resumed from its offset.
 */
package com.calnelor.apollo.janus.standalone.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.calnelor.apollo.janus.standalone.cache.LocalExpireCache;
import com.calnelor.apollo.janus.standalone.cache.ProjectConfigCache;
import com.calnelor.apollo.janus.standalone.dto.AddMessageReplayTaskDto;
import com.calnelor.apollo.janus.standalone.dto.ProjectAuthApiDto;
import com.calnelor.apollo.janus.standalone.dto.ProjectDto;
import com.calnelor.apollo.janus.standalone.dto.QMessagePageDTO;
import com.calnelor.apollo.janus.standalone.dto.QMessageReplayTaskDto;
import com.calnelor.apollo.janus.standalone.entity.Message;
import com.calnelor.apollo.janus.standalone.entity.MessageReplayTask;
import com.calnelor.apollo.janus.standalone.entity.MessageReplayTaskSub;
import com.calnelor.apollo.janus.standalone.entity.MessageTrace;
import com.calnelor.apollo.janus.standalone.entity.RequestMessage;
import com.calnelor.apollo.janus.standalone.enums.MessageReplayStatusEnum;
import com.calnelor.apollo.janus.standalone.enums.MessageTraceStatusEnum;
import com.calnelor.apollo.janus.standalone.exception.BusinessException;
import com.calnelor.apollo.janus.standalone.handler.MessageInsertContentHandler;
import com.calnelor.apollo.janus.standalone.handler.MessageReplayTaskExecuteHandler;
import com.calnelor.apollo.janus.standalone.handler.MessageTraceInsertHandler;
import com.calnelor.apollo.janus.standalone.mapper.MessageMapper;
import com.calnelor.apollo.janus.standalone.mapper.MessageReplayTaskMapper;
import com.calnelor.apollo.janus.standalone.mapper.MessageReplayTaskSubMapper;
import com.calnelor.apollo.janus.standalone.mapper.MessageTraceMapper;
import com.calnelor.apollo.janus.standalone.model.RabbitMqProducer;
import com.calnelor.apollo.janus.standalone.service.IMessageReplayTaskService;
import com.calnelor.apollo.janus.standalone.service.IMessageService;
import com.calnelor.apollo.janus.standalone.utils.DateUtils;
import com.calnelor.apollo.janus.standalone.utils.ErrorUtils;
import com.calnelor.apollo.janus.standalone.utils.SnowflakeIdWorker;
import com.calnelor.apollo.utils.JacksonUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 消息回放任务 服务实现类
 * </p>
 *
 */
@Service
public class MessageReplayTaskServiceImpl extends ServiceImpl<MessageReplayTaskMapper, MessageReplayTask> implements IMessageReplayTaskService {

    private static final Logger log = LoggerFactory.getLogger(MessageReplayTaskServiceImpl .class);

    /**
     * Queries the per-day t_message tables; used for counting and paging when the replay has no
     * subscriber project code.
     */
    @Autowired
    private MessageMapper messageMapper;

    /**
     * Queries the per-day t_message_trace tables; used in place of messageMapper whenever a
     * subscriber project code narrows the replay.
     */
    @Autowired
    private MessageTraceMapper messageTraceMapper;

    @Autowired
    private MessageReplayTaskMapper replayTaskMapper;

    @Autowired
    private MessageReplayTaskSubMapper replayTaskSubMapper;

    /**
     * Loads a stored message together with its content by id; the single-message path treats a
     * null result as "not found".
     */
    @Autowired
    private IMessageService messageService;

    /**
     * Receives each republished RequestMessage so it is stored as a new message with its content,
     * once per replayed message rather than once per subscriber.
     */
    @Autowired
    MessageInsertContentHandler messageInsertContentHandler;

    /**
     * Receives one trace record per subscriber send, always with the dlq trace status.
     */
    @Autowired
    MessageTraceInsertHandler messageTraceInsertHandler;

    /**
     * Takes the ids of newly stored range tasks; addReplayTask hands an id over only after its
     * task and sub-task rows are inserted.
     */
    @Autowired
    MessageReplayTaskExecuteHandler replayTaskExecuteHandler;

    /**
     * Returns the replay task id in both branches: a single-message replay is sent before
     * returning, while a range replay is only stored here and queued for later execution.
     */
    @Override
    public String addReplayTask(AddMessageReplayTaskDto condition) {
        // Both bounds are required even for a single-message replay, because this check runs
        // before the messageId branch.
        if (StringUtils.isBlank(condition.getStart()) || StringUtils.isBlank(condition.getEnd())) {
            throw new BusinessException(400, "\u6d88\u606f\u56de\u653e\u65f6\u95f4\u8303\u56f4\u4e0d\u80fd\u4e3a\u7a7a");
        }

        String now = DateUtils.format(new Date(), "yyyy-MM-dd HH:mm:ss");
        // The two strings are compared character by character, which matches time order only while
        // end uses the same fixed-width yyyy-MM-dd HH:mm:ss layout as now; an end in the future is
        // clamped to now.
        if (now.compareTo(condition.getEnd()) < 0) {
            condition.setEnd(now);
        }

        // Only the first ten characters (the yyyy-MM-dd part) are kept and widened to whole days,
        // so an end of 14:30 still covers that day up to 23:59:59; start and end must be at least
        // ten characters long.
        Date startDate = DateUtils.stringToDate(condition.getStart().substring(0, 10) + " 00:00:00", "yyyy-MM-dd HH:mm:ss");
        Date endDate = DateUtils.stringToDate(condition.getEnd().substring(0, 10) + " 23:59:59", "yyyy-MM-dd HH:mm:ss");

        String replayId;


        //单一消息回放
        if (StringUtils.isNotBlank(condition.getMessageId())) {
            try {
                // Any exception from the single replay, including a BusinessException, is logged
                // and replaced by one generic 400, so the specific cause shows only in the log.
                return addAndExecuteSingleReplayMessage(condition, now);
            } catch (Exception e) {
                String errMsg = ErrorUtils.getStackMsg(e);
                log.error(errMsg);
                throw new BusinessException(400, "addAndExecuteSingleReplayMessage  happen error!");
            }
        }

        // The range path needs both codes because counts are filtered and subscriptions are looked
        // up by them later.
        if (StringUtils.isBlank(condition.getPubProjectCode()) || StringUtils.isBlank(condition.getPubCode())) {
            throw new BusinessException(400, "pubProjectCode pubCode \u4e0d\u80fd\u4e3a\u7a7a");
        }

        // The id is made here so the same value goes into the task row, every sub-task row and the
        // execute handler.
        replayId = SnowflakeIdWorker.getId();
        // A subscriber project code switches counting and paging from message tables to trace
        // tables.
        boolean hasSubcode = StringUtils.isNotBlank(condition.getSubProjectCode());
        try {
            addReplayTask(condition, startDate, endDate, replayId, hasSubcode);
        } catch (Exception e) {
            String errMsg = ErrorUtils.getStackMsg(e);
            log.error(errMsg);
            // BusinessExceptions, such as the 404 when nothing matches, pass through unchanged;
            // any other error becomes a generic 400.
            if (e instanceof BusinessException) {
                BusinessException e1 = (BusinessException)e;
                throw e1;
            } else {
                throw new BusinessException(400, "addReplayTask  happen error!");
            }
        }
        // Reached only when the rows were inserted without error, so a failed creation never
        // queues an id.
        replayTaskExecuteHandler.add(replayId);
        return replayId;
    }


    /**
     * Builds a task and one sub-task that are already fs_wc with counts of 1, checks the project,
     * producer and subscriptions, and republishes at once. The rows are inserted only after all
     * sends, so a failed lookup leaves no task rows behind.
     */
    private String addAndExecuteSingleReplayMessage(AddMessageReplayTaskDto condition, String now)
            throws IllegalAccessException, java.lang.reflect.InvocationTargetException {

        //download message by id and add data into t_message t_message_content
        String messageId = condition.getMessageId();
        Message messageWithContent = messageService.queryMessageContent(messageId);
        if (messageWithContent == null) {
            throw new BusinessException(400, "message is not exists,replay message failed");
        }

        // The caller's codes are overwritten with the stored message's own, so the inner props set
        // later carry the message's real publisher.
        condition.setPubProjectCode(messageWithContent.getPubProjectCode());
        condition.setPubCode(messageWithContent.getPubCode());
        //add replay task
        MessageReplayTask replayTask = new MessageReplayTask();
        String replayId = SnowflakeIdWorker.getId();
        replayTask.setId(replayId);

        // A one-message task has a zero-length time range at the message's creation time.
        replayTask.setStartTime(messageWithContent.getCreatedTime());
        replayTask.setEndTime(messageWithContent.getCreatedTime());

        replayTask.setPubProjectCode(messageWithContent.getPubProjectCode());
        replayTask.setPubCode(messageWithContent.getPubCode());
        // An empty string, not null, marks "all subscribers" on the stored task.
        replayTask.setSubProjectCode(condition.getSubProjectCode() == null ? "" : condition.getSubProjectCode());

        replayTask.setMessageTotalCount(1);
        replayTask.setCreatedTime(now);
        replayTask.setModifiedTime(now);
        replayTask.setSendTime(now);
        replayTask.setMessageId(messageId);
        replayTask.setStatus(MessageReplayStatusEnum.fs_wc.getCode().toString());
        replayTask.setMessageSuccCount(1);


        MessageReplayTaskSub replayTaskSub = new MessageReplayTaskSub();
        String subId = SnowflakeIdWorker.getId();
        replayTaskSub.setReplayId(replayId);
        replayTaskSub.setId(subId);
        // The first eight characters of the id are used as its yyyyMMdd day, matching ids built as
        // date plus snowflake id; such an id maps to table t_message_yyyyMMdd.
        String day = messageId.substring(0, 8);

        String tableName = "t_message_" + day;
        replayTaskSub.setTableName(tableName);
        // The offset holds the message id itself, the same form the range path uses as its resume
        // cursor.
        replayTaskSub.setOffset(messageId);
        replayTaskSub.setSendTime(now);
        replayTaskSub.setCreatedTime(now);
        replayTaskSub.setModifiedTime(now);
        replayTaskSub.setStatus(MessageReplayStatusEnum.fs_wc.getCode().toString());
        replayTaskSub.setMessageSuccCount(1);
        replayTaskSub.setMessageTotalCount(1);

        // These lookups repeat those in doExcuteTask; each missing link (project, producer,
        // subscription map, subscribers of the pub code) throws a BusinessException.
        ProjectDto projectDto = ProjectConfigCache.projectCodeCache.get(replayTask.getPubProjectCode());
        if (projectDto == null) {
            throw new BusinessException(500, "\u9879\u76ee\u5df2\u4e0d\u5b58\u5728");
        }
        String projectId = projectDto.getId();
        RabbitMqProducer rabbitMqProducer = ProjectConfigCache.rabbitMqProducerMap.get(projectId);
        if (rabbitMqProducer == null) {
            throw new BusinessException(HttpStatus.UNAUTHORIZED.value(), "\u65e0\u6d88\u606f\u8ba2\u9605\u5173\u7cfb!");
        }
        Map<String, Set<ProjectAuthApiDto>> subKeyMap = projectDto.getSubKeyMap();
        if (subKeyMap == null) {
            throw new BusinessException(500, "\u9879\u76ee\u5df2\u65e0\u6d88\u606f\u8ba2\u9605\u5173\u7cfb!");
        }
        java.util.Set<ProjectAuthApiDto> subAuths = subKeyMap.get(replayTask.getPubCode());
        if (CollectionUtils.isEmpty(subAuths)) {
            throw new BusinessException(500, "pubCode\u5df2\u65e0\u8ba2\u9605!");
        }

        //create message id
        RequestMessage requestMessage = messageWithContent.getRequestMessage();
        // Both values come from the current clock, so the stored copy is dated at replay time, not
        // at the original's time.
        String ymd = DateUtils.format(new Date(), "yyyyMMdd");
        String createdTime = DateUtils.format(new Date(), "yyyy-MM-dd HH:mm:ss");
        requestMessage.setCreatedTime(createdTime);

        String subProjectCode = condition.getSubProjectCode();
        // Properties are merged only when replacement content is given, overwriting equal keys;
        // properties sent without content are ignored.
        if (StringUtils.isNotBlank(condition.getContent())) {
            String body = condition.getContent();
            Map<String, String> properties = condition.getProperties();
            if (properties != null && properties.size() > 0) {
                for (String key : properties.keySet()) {
                    String value = properties.get(key);
                    requestMessage.getProperties().put(key, value);
                }
            }
            requestMessage.setContent(body);
        }

        //createreplay message id

        requestMessage.getInnerProps().put("isReplay", "1");
        // These inner props tie the copy to this task and to its source message.
        requestMessage.getInnerProps().put("replayId", replayTask.getId());
        requestMessage.getInnerProps().put("sourceMessageId", messageId);
        requestMessage.getInnerProps().put("pubCode", condition.getPubCode());
        requestMessage.getInnerProps().put("provideCode", condition.getPubProjectCode());

        // A fresh id, formed as today's yyyyMMdd plus a snowflake id, so the stored copy does not
        // reuse the original's id.
        String msgId = ymd + SnowflakeIdWorker.getId();
        requestMessage.getInnerProps().put("msgId", msgId);

        //save message info and content info
        messageInsertContentHandler.add(requestMessage);
        for (ProjectAuthApiDto subAuth : subAuths) {
            // With a subscriber code set, only the subscription with that exact project code is
            // served; otherwise every subscriber of the pub code receives the message.
            if (StringUtils.isNotBlank(subProjectCode)) {
                if (!subProjectCode.equals(subAuth.getProjectCode())) {
                    continue;
                }
            }
            // A new bean per subscriber receives requestMessage's properties through BeanUtils
            // before its subscriber-specific inner props are set.
            RequestMessage sendMessage = new RequestMessage();
            BeanUtils.copyProperties(sendMessage, requestMessage);
            sendMessage.getInnerProps().put("action", subAuth.getAction());
            sendMessage.getInnerProps().put("api", subAuth.getApiId());
            sendMessage.getInnerProps().put("clientProjectId", projectDto.getId());
            sendMessage.getInnerProps().put("subProjectCode", subAuth.getProjectCode());

            String msg = JacksonUtil.getInstance().toJson(sendMessage);
            // The queue is chosen by the subscriber's project code, while the producer belongs to
            // the publishing project.
            String destinationQueueName = ProjectConfigCache.getQueueName(subAuth.getProjectCode());
            rabbitMqProducer.sendMsg(destinationQueueName, msg);
            //record send trace
            messageTraceInsertHandler.add(sendMessage, MessageTraceStatusEnum.dlq.getCode());
        }
        replayTaskMapper.insert(replayTask);
        replayTaskSubMapper.insert(replayTaskSub);

        return replayId;
    }


    /**
     * Counts matching messages for each day of the widened range, then stores the task with the
     * summed total and one sub-task per day that has matches; throws a 404 BusinessException and
     * stores nothing when every count is zero.
     */
    private void addReplayTask(AddMessageReplayTaskDto condition, java.util.Date startDate, java.util.Date endDate, String replayId, boolean hasSubCode) throws java.lang.reflect.InvocationTargetException, IllegalAccessException {

        String now = DateUtils.format(new Date(), "yyyy-MM-dd HH:mm:ss");
        QMessagePageDTO query = new QMessagePageDTO();
        // Filter fields from the request are copied onto the query by matching property names.
        BeanUtils.copyProperties(query, condition);
        String tableName = "t_message";
        if (hasSubCode) {
            tableName = "t_message_trace";
        }

        // Days as yyyyMMdd strings sort in time order, so sub-task rows are built from the
        // earliest day to the latest.
        Map<String, Integer> totalMap = new TreeMap<>((o1, o2) -> o1.compareTo(o2));
        String key = query.getKey();
        String today = DateUtils.format(new Date(), "yyyyMMdd");

        Integer totalData = 0;

        List<String> days = new ArrayList<>();
        // Inclusive loop: a range from day 1 to day 3 yields three days.
        while (!startDate.after(endDate)) {
            String day = DateUtils.format(startDate, "yyyyMMdd");
            days.add(day);
            startDate = DateUtils.addDateDays(startDate, 1);
        }

        for (String day : days) {
            // The cache key joins the table base, the day and the query key, e.g.
            // t_message@@yyyyMMdd@@key.
            String tableDayKey = tableName + "@@" + day + "@@" + key;
            Integer total = (Integer) LocalExpireCache.get(tableDayKey);
            if (total == null) {
                try {
                    String queryTableName = tableName + "_" + day;
                    if (hasSubCode) {
                        // Trace counts are limited to the dlq status.
                        query.setStatus(MessageTraceStatusEnum.dlq.getCode());
                        total = messageTraceMapper.queryCount(queryTableName, query);
                    } else {
                        total = messageMapper.queryCount(queryTableName, query);
                    }
                    // Today's table can still gain rows, so its count is not cached; other days
                    // are cached for 3·24·3600·1000 = 259,200,000 ms, three days.
                    if (!day.equals(today)) {
                        LocalExpireCache.set(tableDayKey, total, 3L * 24 * 3600 * 1000);
                    }

                } catch (Exception e) {
                    // A failed count is logged and taken as 0, so that day gets no sub-task rather
                    // than stopping the task.
                    log.error(ErrorUtils.getStackMsg(e));
                    total = 0;
                }

            }

            totalData += total;
            totalMap.put(day, total);
        }


        // Reached only after every day was counted; zero overall means no rows are inserted.
        if (totalData == 0) {
            throw new BusinessException(404, "\u6ca1\u6709\u7b26\u5408\u6761\u4ef6\u7684\u6d88\u606f\u9700\u8981\u56de\u653e\uff01");
        }

        //add replay task
        MessageReplayTask replayTask = new MessageReplayTask();
        // Copies request fields such as the pub codes, subscriber code and key onto the task by
        // property name.
        BeanUtils.copyProperties(replayTask, condition);
        replayTask.setId(replayId);
        // The task keeps the request's start and end (with end clamped to now), not the widened
        // day bounds; execution filters with these values.
        replayTask.setStartTime(condition.getStart());
        replayTask.setEndTime(condition.getEnd());
        replayTask.setMessageTotalCount(totalData);
        // Send time stays empty and status is xj until the task is executed.
        replayTask.setSendTime("");
        replayTask.setCreatedTime(now);
        replayTask.setModifiedTime(now);
        replayTask.setStatus(MessageReplayStatusEnum.xj.getCode().toString());
        replayTask.setMessageSuccCount(0);

        List<MessageReplayTaskSub> subs = new ArrayList<>();
        for (String day : totalMap.keySet()) {
            Integer count = totalMap.get(day);
            // Days with no matches get no sub-task.
            if (count == null || count == 0) {
                continue;
            }
            String queryTableName = tableName + "_" + day;
            MessageReplayTaskSub replayTaskSub = new MessageReplayTaskSub();
            String subId = SnowflakeIdWorker.getId();
            replayTaskSub.setReplayId(replayId);
            replayTaskSub.setId(subId);

            replayTaskSub.setTableName(queryTableName);
            // An empty offset makes execution start at the beginning of that day's table.
            replayTaskSub.setOffset("");
            replayTaskSub.setSendTime("");
            replayTaskSub.setCreatedTime(now);
            replayTaskSub.setModifiedTime(now);
            replayTaskSub.setStatus(MessageReplayStatusEnum.xj.getCode().toString());
            replayTaskSub.setMessageSuccCount(0);
            replayTaskSub.setMessageTotalCount(count);

            subs.add(replayTaskSub);

        }
        // The task row is inserted first, then all sub-tasks in one batch.
        replayTaskMapper.insert(replayTask);
        replayTaskSubMapper.addBatch(subs);

    }

    @Override
    public void excuteTask(String replayTaskId) {
        // Defaults to running in the caller's thread.
        excuteTask(replayTaskId, false);
    }

    @Override
    public void excuteTask(String replayTaskId, boolean async) {
        if (StringUtils.isBlank(replayTaskId)) {
            throw new BusinessException(400, "\u56de\u653e\u4efb\u52a1id \u4e0d\u80fd\u4e3a\u7a7a");
        }

        MessageReplayTask replayTask = replayTaskMapper.selectById(replayTaskId);
        if (replayTask == null) {
            throw new BusinessException(400, "\u56de\u653e\u4efb\u52a1\u4e0d\u5b58\u5728!");
        }
        // Tasks in fsz, fs_sb, fs_wc or qx_fs are refused; any other status, such as xj or zt, may
        // run.
        if (replayTask.getStatus().equals(MessageReplayStatusEnum.fsz.getCode().toString())) {
            throw new BusinessException(400, "\u56de\u653e\u4efb\u52a1\u5df2\u7ecf\u5728\u53d1\u9001\u4e2d\uff01");
        }

        if (replayTask.getStatus().equals(MessageReplayStatusEnum.fs_sb.getCode().toString())) {
            throw new BusinessException(400, "\u56de\u653e\u4efb\u52a1\u5df2\u7ecf\u53d1\u9001\u5931\u8d25\uff01");
        }

        if (replayTask.getStatus().equals(MessageReplayStatusEnum.fs_wc.getCode().toString())) {
            throw new BusinessException(400, "\u56de\u653e\u4efb\u52a1\u5df2\u7ecf\u53d1\u9001\u5b8c\u6210\uff01");
        }

        if (replayTask.getStatus().equals(MessageReplayStatusEnum.qx_fs.getCode().toString())) {
            throw new BusinessException(400, "\u56de\u653e\u4efb\u52a1\u5df2\u7ecf\u53d6\u6d88\u53d1\u9001\uff01");
        }
        // In async mode the caller returns at once on a new thread named doExcuteTask, and
        // failures are visible only in the task status.
        if (async) {
            //异步执行
            new Thread(()-> {
                doExcuteTask(replayTask);
            }, "doExcuteTask").start();
        } else {
            doExcuteTask(replayTask);
        }
    }

    /**
     * Marks the task fsz and persists it before any lookup, so later excuteTask calls see fsz and
     * refuse. Every exception is caught, logged at info level and turned into fs_sb, so neither a
     * sync caller nor the thread sees it.
     */
    private void doExcuteTask(MessageReplayTask replayTask) {
        try {
            String now = DateUtils.format(new Date(), "yyyy-MM-dd HH:mm:ss");
            replayTask.setStatus(MessageReplayStatusEnum.fsz.getCode().toString());
            replayTask.setSendTime(now);
            replayTask.setModifiedTime(now);
            replayTaskMapper.updateById(replayTask);

            //get publishing project
            ProjectDto projectDto = ProjectConfigCache.projectCodeCache.get(replayTask.getPubProjectCode());
            if (projectDto == null) {
                throw new BusinessException(500, "\u9879\u76ee\u5df2\u4e0d\u5b58\u5728");
            }
            String projectId = projectDto.getId();
            RabbitMqProducer rabbitMqProducer = ProjectConfigCache.rabbitMqProducerMap.get(projectId);
            if (rabbitMqProducer == null) {
                throw new BusinessException(HttpStatus.UNAUTHORIZED.value(), "\u65e0\u6d88\u606f\u8ba2\u9605\u5173\u7cfb!");
            }
            Map<String, Set<ProjectAuthApiDto>> subKeyMap = projectDto.getSubKeyMap();
            if (subKeyMap == null) {
                throw new BusinessException(500, "\u9879\u76ee\u5df2\u65e0\u6d88\u606f\u8ba2\u9605\u5173\u7cfb!");
            }
            //查询订阅了指定的 pubCode
            Set<ProjectAuthApiDto> subAuths = subKeyMap.get(replayTask.getPubCode());
            if (CollectionUtils.isEmpty(subAuths)) {
                throw new BusinessException(500, "pubCode\u5df2\u65e0\u8ba2\u9605!");
            }

            this.excuteReplayTask(replayTask, projectDto, rabbitMqProducer, subAuths);

            now = DateUtils.format(new Date(), "yyyy-MM-dd HH:mm:ss");
            replayTask.setStatus(MessageReplayStatusEnum.fs_wc.getCode().toString());
            // The success count is set to the stored total rather than to the number of messages
            // actually sent.
            replayTask.setMessageSuccCount(replayTask.getMessageTotalCount());
            replayTask.setModifiedTime(now);
            replayTaskMapper.updateById(replayTask);
        } catch (Exception e) {
            String errMsg = ErrorUtils.getStackMsg(e);
            log.info(errMsg);
            String now = DateUtils.format(new Date(), "yyyy-MM-dd HH:mm:ss");
            replayTask.setStatus(MessageReplayStatusEnum.fs_sb.getCode().toString());
            replayTask.setModifiedTime(now);
            replayTaskMapper.updateById(replayTask);
        }
    }


    /**
     * Processes the task's sub-tasks one by one, paging message ids from each day table. It sends
     * every id beyond the stored offset and persists the new offset after each page, so a rerun
     * resumes where it stopped.
     */
    private void excuteReplayTask(MessageReplayTask replayTask, ProjectDto projectDto, RabbitMqProducer rabbitMqProducer, Set<ProjectAuthApiDto> subAuths ) throws java.lang.reflect.InvocationTargetException, IllegalAccessException {

        String subProjectCode = replayTask.getSubProjectCode();
        // A subscriber code means ids are read from trace rows instead of message rows.
        boolean hashSubCode = StringUtils.isNotBlank(replayTask.getSubProjectCode());

        List<MessageReplayTaskSub> subs = replayTaskSubMapper.selectByRePlayTaskId(replayTask.getId());
        if (CollectionUtils.isEmpty(subs)) {
            // With no sub-tasks nothing is sent, and doExcuteTask then marks the task fs_wc.
            return;
        }

        for (MessageReplayTaskSub sub : subs) {
            String now = DateUtils.format(new Date(), "yyyy-MM-dd HH:mm:ss");
            // Only sub-tasks in xj, fsz or zt are processed; others, such as fs_wc, are skipped,
            // so rerunning a task does not resend finished days.
            if (!sub.getStatus().equals(MessageReplayStatusEnum.xj.getCode().toString())
                    && !sub.getStatus().equals(MessageReplayStatusEnum.fsz.getCode().toString())
                    && !sub.getStatus().equals(MessageReplayStatusEnum.zt.getCode().toString())) {
                continue;
            }

            // A sub-task already in fsz keeps its first send time.
            if (!sub.getStatus().equals(MessageReplayStatusEnum.fsz.getCode().toString())) {
                sub.setStatus(MessageReplayStatusEnum.fsz.getCode().toString());
                sub.setSendTime(now);
                sub.setModifiedTime(now);
                replayTaskSubMapper.updateById(sub);
            }

            // Ids are fetched in pages of 500.
            int start = 0;
            int limit = 500;
            QMessageReplayTaskDto query = new QMessageReplayTaskDto();
            String offset = sub.getOffset();

            // Task fields are copied by name, then the paging fields specific to this sub-task are
            // set.
            BeanUtils.copyProperties(query, replayTask);
            query.setStart(replayTask.getStartTime());
            query.setEnd(replayTask.getEndTime());
            query.setTableName(sub.getTableName());
            query.setOffset(offset);
            query.setStartPage(start);
            query.setLimitage(limit);
            List<String> messageIds = queryMessageIds(query, hashSubCode);
            while (CollectionUtils.isNotEmpty(messageIds)) {
                String offsetTemp = offset;
                for (String messageId : messageIds) {
                    // Ids are compared as strings against the running offset; with offset ...05
                    // and page [...03, ...07], only ...07 is sent and becomes the new offset.
                    if (StringUtils.isBlank(offsetTemp) || offsetTemp.compareTo(messageId) < 0) {
                        offsetTemp = messageId;
                        sendSingleReplayMessage(replayTask, projectDto, rabbitMqProducer, subAuths, subProjectCode, messageId);
                    }
                }
                //update sub offset
                if (StringUtils.isNotBlank(offsetTemp)) {
                    // Only when the page moved the offset is it persisted and the next page
                    // fetched, with the new offset and start advanced by 500.
                    if (StringUtils.isBlank(offset) || !offsetTemp.equals(offset)) {
                        offset = offsetTemp;
                        now = DateUtils.format(new Date(), "yyyy-MM-dd HH:mm:ss");
                        sub.setOffset(offsetTemp);
                        sub.setModifiedTime(now);
                        replayTaskSubMapper.updateById(sub);

                        query.setOffset(offsetTemp);
                        start += limit;
                        query.setStartPage(start);
                        messageIds = queryMessageIds(query, hashSubCode);
                    } else {
                        // A page that sends nothing new ends the loop, as does an empty page, a
                        // blank offset or the while condition.
                        break;
                    }
                } else {
                    break;
                }
            }

            now = DateUtils.format(new Date(), "yyyy-MM-dd HH:mm:ss");
            // The sub-task is marked fs_wc with its success count set to its stored total.
            sub.setStatus(MessageReplayStatusEnum.fs_wc.getCode().toString());
            sub.setMessageSuccCount(sub.getMessageTotalCount());
            sub.setOffset(offset);
            sub.setModifiedTime(now);
            replayTaskSubMapper.updateById(sub);
        }
    }


    /**
     * Republishes one message by id, with the same fan-out as the single-message path but without
     * content or property overrides and without setting pubCode or provideCode.
     */
    private void sendSingleReplayMessage(MessageReplayTask replayTask, ProjectDto projectDto, RabbitMqProducer rabbitMqProducer, Set<ProjectAuthApiDto> subAuths, String subProjectCode, String messageId) throws IllegalAccessException, java.lang.reflect.InvocationTargetException {

        //download message by id and add data into t_message t_message_content
        Message messageWithContent = messageService.queryMessageContent(messageId);

        //create message id
        RequestMessage requestMessage = messageWithContent.getRequestMessage();
        String ymd = DateUtils.format(new Date(), "yyyyMMdd");

        //replay message id
        requestMessage.getInnerProps().put("isReplay", "1");
        requestMessage.getInnerProps().put("replayId", replayTask.getId());
        requestMessage.getInnerProps().put("sourceMessageId", messageId);

        // A new id, formed as today's yyyyMMdd plus a snowflake id, is set for the stored copy,
        // while sourceMessageId keeps the original id.
        String msgId = ymd + SnowflakeIdWorker.getId();
        requestMessage.getInnerProps().put("msgId", msgId);
        String createdTime = DateUtils.format(new Date(), "yyyy-MM-dd HH:mm:ss");
        requestMessage.setCreatedTime(createdTime);

        // Stored once; the loop below sends one copy and writes one dlq trace per matching
        // subscriber.
        messageInsertContentHandler.add(requestMessage);
        for (ProjectAuthApiDto subAuth : subAuths) {
            // With a subscriber code, only the subscription whose project code equals it is
            // served.
            if (StringUtils.isNotBlank(subProjectCode)) {
                if (!subProjectCode.equals(subAuth.getProjectCode())) {
                    continue;
                }
            }
            RequestMessage sendMessage = new RequestMessage();
            BeanUtils.copyProperties(sendMessage, requestMessage);
            sendMessage.getInnerProps().put("action", subAuth.getAction());
            sendMessage.getInnerProps().put("api", subAuth.getApiId());
            sendMessage.getInnerProps().put("clientProjectId", projectDto.getId());
            sendMessage.getInnerProps().put("subProjectCode", subAuth.getProjectCode());
            //send message
            String msg = JacksonUtil.getInstance().toJson(sendMessage);
            // The producer belongs to the publishing project; the queue is chosen by each
            // subscriber's project code.
            String destinationQueueName = ProjectConfigCache.getQueueName(subAuth.getProjectCode());
            rabbitMqProducer.sendMsg(destinationQueueName, msg);
            //record send trace
            messageTraceInsertHandler.add(sendMessage, MessageTraceStatusEnum.dlq.getCode());
        }
    }

    /**
     * Returns the ids on one page, taken from messageId of trace rows or id of message rows; an
     * empty page gives an empty list, never null.
     */
    private List<String> queryMessageIds(QMessageReplayTaskDto query, boolean hashSubCode) {
        List<String> messageIds = new ArrayList<>();
        if (hashSubCode) {

            List<MessageTrace> messages = messageTraceMapper.selectReplayTaskSubPage(query);
            if (CollectionUtils.isNotEmpty(messages)) {
                messageIds = messages.stream().map(e->e.getMessageId()).collect(Collectors.toList());
            }
        } else {
            List<Message> messages = messageMapper.selectReplayTaskSubPage(query);
            if (CollectionUtils.isNotEmpty(messages)) {
                messageIds = messages.stream().map(e->e.getId()).collect(Collectors.toList());
            }
        }

        return messageIds;
    }
}
