-- Janus 单机版网关表 (MariaDB / MySQL)
-- 按天分表的模板：t_xxx_yyyyMMdd 由 FragmentTableService 以 CREATE TABLE ... LIKE 模板建出
create table if not exists t_access_record (
  id varchar(64) not null primary key,
  client_project_id varchar(64),
  server_project_id varchar(64),
  api_id varchar(64),
  action varchar(255),
  succ_flag varchar(8),
  source_ip varchar(64),
  rep_code int,
  oss_key varchar(512),
  trace_id varchar(64),
  created_time varchar(32),
  request_time varchar(32),
  serial_no varchar(128),
  cost_time bigint,
  req_data_len bigint,
  rep_data_len bigint,
  protocol varchar(16),
  request_method varchar(16),
  key idx_trace_id (trace_id),
  key idx_request_time (request_time)
) default charset = utf8mb4;

create table if not exists t_janus_access_record (
  id varchar(64) not null primary key,
  request_method varchar(16),
  action varchar(255),
  api_id varchar(64),
  trace_id varchar(64),
  req_data_len int,
  rep_data_len int,
  serial_no varchar(128),
  request_time varchar(32),
  source_ip varchar(64),
  content_id varchar(512),
  status int,
  client_project_id varchar(64),
  server_project_id varchar(64),
  cost_time bigint,
  key idx_request_time (request_time)
) default charset = utf8mb4;

create table if not exists t_content (
  id varchar(64) not null primary key,
  content longtext
) default charset = utf8mb4;

create table if not exists t_janus_access_content (
  id varchar(64) not null primary key,
  content longtext
) default charset = utf8mb4;

create table if not exists t_business_statics (
  id varchar(64) not null primary key,
  client_project_id varchar(64),
  server_project_id varchar(64),
  api_id varchar(64),
  action varchar(255),
  req_num int,
  res_num int,
  fail_num int,
  req_len bigint,
  res_len bigint,
  take_time bigint,
  protocol varchar(16),
  ymdhm varchar(16),
  created_time varchar(32),
  key idx_ymdhm (ymdhm)
) default charset = utf8mb4;

-- 按月分表的模板：t_business_statics_month_yyyyMM
create table if not exists t_business_statics_month (
  id varchar(64) not null primary key,
  client_project_id varchar(64),
  server_project_id varchar(64),
  api_id varchar(64),
  req_num int,
  res_num int,
  fail_num int,
  req_len bigint,
  res_len bigint,
  take_time bigint,
  protocol varchar(16),
  ymdh varchar(16),
  created_time varchar(32)
) default charset = utf8mb4;

create table if not exists t_message (
  id varchar(64) not null primary key,
  serial_no varchar(128),
  trans_no varchar(128),
  pub_code varchar(255),
  pub_project_code varchar(64),
  is_replay int,
  source_message_id varchar(64),
  replay_id varchar(64),
  oss_key varchar(512),
  created_time varchar(32),
  key idx_created_time (created_time)
) default charset = utf8mb4;

create table if not exists t_message_trace (
  id varchar(64) not null primary key,
  message_id varchar(64),
  serial_no varchar(128),
  pub_code varchar(255),
  pub_project_code varchar(64),
  sub_project_code varchar(64),
  status int,
  memo text,
  created_time varchar(32),
  key idx_message_id (message_id),
  key idx_created_time (created_time)
) default charset = utf8mb4;

-- 队列积压时待推送的消息，按订阅项目 id 散列到 t_message_need_push_1..10
create table if not exists t_message_need_push (
  id varchar(64) not null primary key,
  client_project_id varchar(64),
  message_id varchar(64),
  created_time varchar(32),
  key idx_client_project_id (client_project_id)
) default charset = utf8mb4;
create table if not exists t_message_need_push_1 like t_message_need_push;
create table if not exists t_message_need_push_2 like t_message_need_push;
create table if not exists t_message_need_push_3 like t_message_need_push;
create table if not exists t_message_need_push_4 like t_message_need_push;
create table if not exists t_message_need_push_5 like t_message_need_push;
create table if not exists t_message_need_push_6 like t_message_need_push;
create table if not exists t_message_need_push_7 like t_message_need_push;
create table if not exists t_message_need_push_8 like t_message_need_push;
create table if not exists t_message_need_push_9 like t_message_need_push;
create table if not exists t_message_need_push_10 like t_message_need_push;

-- 数据库锁：tag 唯一，插入成功即得到锁
create table if not exists t_consist_job_lock (
  id bigint not null auto_increment primary key,
  tag varchar(700) not null,
  expiration_time varchar(32),
  remark text,
  unique key uk_tag (tag)
) default charset = utf8mb4;

create table if not exists t_log_query_task (
  id varchar(64) not null primary key,
  project_code varchar(64),
  query_content text,
  created_time varchar(32)
) default charset = utf8mb4;

create table if not exists t_log_query_down_record (
  id varchar(64) not null primary key,
  query_task_id varchar(64),
  address varchar(255),
  created_time varchar(32)
) default charset = utf8mb4;

create table if not exists t_message_cache_record (
  id varchar(64) not null primary key,
  container_id varchar(64),
  expire_times int,
  content longtext,
  created_time varchar(32)
) default charset = utf8mb4;

-- 积压数变化（每秒一条），每天汇总到 t_message_overstock_statics
create table if not exists t_message_overstock_record (
  id varchar(64) not null primary key,
  client_project_id varchar(64),
  mq_overstock_num int,
  db_overstock_num int,
  created_time varchar(32),
  key idx_created_time (created_time)
) default charset = utf8mb4;

create table if not exists t_message_overstock_statics (
  id varchar(64) not null primary key,
  client_project_id varchar(64),
  mq_overstock_num int,
  db_overstock_num int,
  created_time varchar(32)
) default charset = utf8mb4;

create table if not exists t_message_replay_task (
  id varchar(64) not null primary key,
  start_time varchar(32),
  end_time varchar(32),
  pub_project_code varchar(64),
  pub_code varchar(255),
  sub_project_code varchar(64),
  message_id varchar(64),
  status varchar(8),
  message_total_count int,
  message_succ_count int,
  send_time varchar(32),
  created_time varchar(32),
  modified_time varchar(32)
) default charset = utf8mb4;

create table if not exists t_message_replay_task_sub (
  id varchar(64) not null primary key,
  replay_id varchar(64),
  table_name varchar(64),
  `offset` varchar(64),
  status varchar(8),
  message_total_count int,
  message_succ_count int,
  send_time varchar(32),
  created_time varchar(32),
  modified_time varchar(32),
  key idx_replay_id (replay_id)
) default charset = utf8mb4;

create table if not exists t_message_replay_task_detail (
  id varchar(64) not null primary key,
  replay_id varchar(64),
  source_message_id varchar(64),
  target_message_id varchar(64)
) default charset = utf8mb4;
