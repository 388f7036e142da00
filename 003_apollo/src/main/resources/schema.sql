-- ZKH 客户端日志表 (MariaDB)
create table if not exists settlement_upload_logger (
  id int not null auto_increment primary key,
  request_no varchar(255),
  settlement_no varchar(255),
  create_time varchar(255),
  send_status varchar(255),
  yjkp varchar(255),
  ext1 text,
  ext2 varchar(255),
  ext3 varchar(255),
  ext4 varchar(255),
  message longtext,
  zkh_message longtext
) default charset = utf8mb4;
create table if not exists settlement_result_logger (
  id int not null auto_increment primary key,
  status varchar(255),
  send_status varchar(255),
  create_time varchar(255),
  settlement_no varchar(255),
  request_no varchar(255),
  ext1 text,
  ext2 varchar(255),
  message longtext,
  zkh_message longtext
) default charset = utf8mb4;
create table if not exists seller_invoice_push_logger (
  id int not null auto_increment primary key,
  settlement_no varchar(255),
  status varchar(255),
  invoice_no varchar(255),
  invoice_code varchar(255),
  create_time varchar(255),
  ext1 text,
  send_status varchar(255),
  message longtext,
  zkh_message longtext
) default charset = utf8mb4;
create table if not exists seller_invoice_instruction_result_logger (
  id int not null auto_increment primary key,
  settlement_no varchar(255),
  invoice_no varchar(255),
  invoice_code varchar(255),
  create_time varchar(255),
  invalidate_flag varchar(255),
  message longtext,
  zkh_message longtext
) default charset = utf8mb4;
create table if not exists invoice_invalid_logger (
  id int not null auto_increment primary key,
  request_no varchar(255),
  settlement_no varchar(255),
  invoice_no varchar(255),
  invoice_code varchar(255),
  create_time varchar(255),
  send_status varchar(255),
  message longtext,
  zkh_message longtext
) default charset = utf8mb4;
create table if not exists business_process_logger (
  id int not null auto_increment primary key,
  invoice_code varchar(255),
  invoice_no varchar(255),
  request_no varchar(255),
  code varchar(255),
  create_time varchar(255),
  send_status varchar(255),
  message longtext,
  zkh_message longtext
) default charset = utf8mb4;
create table if not exists invoice_purchaser_push_logger (
  id int not null auto_increment primary key,
  invoice_no varchar(255),
  invoice_code varchar(255),
  create_time varchar(255),
  send_status varchar(255),
  request_no varchar(255),
  message longtext,
  zkh_message longtext
) default charset = utf8mb4;
create table if not exists resend_logger (
  id int not null auto_increment primary key,
  interface_type varchar(255),
  message text,
  receive varchar(255),
  send varchar(255),
  status varchar(255),
  create_time varchar(255),
  request_no varchar(255)
) default charset = utf8mb4;
create table if not exists entry_name_match (
  id int not null auto_increment primary key,
  sku varchar(255),
  wlmc varchar(255),
  ggxh varchar(255),
  mm varchar(255),
  sh varchar(255)
) default charset = utf8mb4;
