-- GLP 客户端的九张表(MariaDB / MySQL)

-- 发票认证请求与结果
CREATE TABLE IF NOT EXISTS invoice_auth_results (
  id VARCHAR(64) NOT NULL PRIMARY KEY,
  invoice_code VARCHAR(32), invoice_no VARCHAR(32),
  req_json LONGTEXT, resp_json LONGTEXT,
  create_time DATETIME, update_time DATETIME
) DEFAULT CHARSET = utf8mb4;

-- 进项发票协同推送, is_push: 0 待传JDE, 1 已传
CREATE TABLE IF NOT EXISTS purchaser_invoice_results (
  id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  invoice_code VARCHAR(32), invoice_no VARCHAR(32), full_json LONGTEXT,
  create_time DATETIME, update_time DATETIME,
  is_push INT DEFAULT 0, is_result INT DEFAULT 0, result_msg LONGTEXT
) DEFAULT CHARSET = utf8mb4;

-- 已传JDE的进项发票(历史)
CREATE TABLE IF NOT EXISTS purchaser_invoice_results_history (
  id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  invoice_id BIGINT,
  invoice_code VARCHAR(32), invoice_no VARCHAR(32), full_json LONGTEXT,
  create_time DATETIME, update_time DATETIME,
  is_push INT, is_result INT, result_msg LONGTEXT
) DEFAULT CHARSET = utf8mb4;

-- 业务单生成结算单协同结果
CREATE TABLE IF NOT EXISTS salesbill_action_results (
  id VARCHAR(64) NOT NULL PRIMARY KEY,
  settlement_no VARCHAR(64), full_json LONGTEXT, create_time DATETIME
) DEFAULT CHARSET = utf8mb4;

-- 业务单Excel上传协同结果
CREATE TABLE IF NOT EXISTS salesbill_excel_push (
  id VARCHAR(64) NOT NULL PRIMARY KEY,
  salesbill_no VARCHAR(64), full_json LONGTEXT, create_time DATETIME
) DEFAULT CHARSET = utf8mb4;

-- 抬头发票匹配结算单关系
CREATE TABLE IF NOT EXISTS salesbill_invoice_results (
  id VARCHAR(64) NOT NULL PRIMARY KEY,
  salesbill_no VARCHAR(64), invoice_code VARCHAR(32), invoice_no VARCHAR(32),
  invoice_json LONGTEXT, full_json LONGTEXT,
  create_time DATETIME, update_time DATETIME
) DEFAULT CHARSET = utf8mb4;

-- 业务单开具发票协同结果
CREATE TABLE IF NOT EXISTS salesbill_invoice_results_his (
  id VARCHAR(64) NOT NULL PRIMARY KEY,
  invoice_code VARCHAR(32), invoice_no VARCHAR(32), full_json LONGTEXT, create_time DATETIME
) DEFAULT CHARSET = utf8mb4;

-- 业务单上传请求与反馈
CREATE TABLE IF NOT EXISTS salesbill_upload_results (
  id VARCHAR(64) NOT NULL PRIMARY KEY,
  salesBill_No VARCHAR(64), req_json LONGTEXT, resp_json LONGTEXT,
  is_feedback INT DEFAULT 0,
  create_time DATETIME, update_time DATETIME
) DEFAULT CHARSET = utf8mb4;

-- 销方邮箱
CREATE TABLE IF NOT EXISTS t_seller_mail (
  id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  sellerTaxNo VARCHAR(32), email VARCHAR(128)
) DEFAULT CHARSET = utf8mb4;
