CREATE TABLE IF NOT EXISTS request_domain (
  domain_name varchar,
  id varchar,
  created bigint,
  updated bigint,
  PRIMARY KEY (domain_name, id)
);
