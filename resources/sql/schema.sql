CREATE TABLE IF NOT EXISTS union_ad_position_source (
  id VARCHAR(64) PRIMARY KEY,
  ad_position_real_id VARCHAR(128) NOT NULL
);

CREATE TABLE IF NOT EXISTS union_stat_source (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  date CHAR(8) NOT NULL,
  country_code VARCHAR(8),
  ad_unit_id VARCHAR(128),
  ad_unit_name VARCHAR(255),
  request BIGINT,
  matched_request BIGINT,
  impression BIGINT,
  click BIGINT,
  revenue DOUBLE,
  source VARCHAR(16) NOT NULL,
  app_id VARCHAR(128),
  app_name VARCHAR(255)
);
