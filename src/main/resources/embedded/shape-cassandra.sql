CREATE TABLE IF NOT EXISTS shp_user (
  id varchar PRIMARY KEY,
  nickname varchar,
  name varchar,
  surname varchar,
  email varchar,
  password varchar,
  created varchar,
  updated varchar
);
CREATE TABLE IF NOT EXISTS shp_role (
  id varchar PRIMARY KEY,
  name varchar,
  description varchar,
  created timestamp,
  updated timestamp
);
CREATE TABLE IF NOT EXISTS shp_usergroup (
  id varchar PRIMARY KEY,
  name varchar,
  description varchar,
  created timestamp,
  updated timestamp
);
CREATE TABLE IF NOT EXISTS shp_account (
  email varchar,
  id varchar,
  active int,
  PRIMARY KEY (email, id)
);
