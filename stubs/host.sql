-- Stand-in of the billing host's own tables: only what the host stand-ins read or write.
CREATE TABLE IF NOT EXISTS contract ( id int NOT NULL auto_increment, title varchar(150) NOT NULL default '', comment varchar(250) NOT NULL default '', climit float NOT NULL default 0, PRIMARY KEY (id) );
CREATE TABLE IF NOT EXISTS service ( id int NOT NULL auto_increment, mid int NOT NULL, title varchar(150) NOT NULL, PRIMARY KEY (id) );
CREATE TABLE IF NOT EXISTS contract_service ( cid int NOT NULL, sid int NOT NULL );
CREATE TABLE IF NOT EXISTS source ( id int NOT NULL auto_increment, mid int NOT NULL, title varchar(150) NOT NULL, date1 date, date2 date, PRIMARY KEY (id) );
CREATE TABLE IF NOT EXISTS user ( id int NOT NULL auto_increment, login varchar(50) NOT NULL, PRIMARY KEY (id) );
CREATE TABLE IF NOT EXISTS tariff_price ( cid int NOT NULL, sid int NOT NULL, cost float NOT NULL, divisor bigint NOT NULL, PRIMARY KEY (cid, sid) );
CREATE TABLE IF NOT EXISTS contract_account ( cid int NOT NULL, yy int NOT NULL, mm int NOT NULL, sid int NOT NULL, summa float NOT NULL, PRIMARY KEY (cid, yy, mm, sid) );
CREATE TABLE IF NOT EXISTS contract_balance ( cid int NOT NULL, yy int NOT NULL, mm int NOT NULL, summa float NOT NULL, PRIMARY KEY (cid, yy, mm) );
CREATE TABLE IF NOT EXISTS contract_payment ( cid int NOT NULL, dt date NOT NULL, summa float NOT NULL );
CREATE TABLE IF NOT EXISTS load_processed ( hour datetime NOT NULL, source int NOT NULL, PRIMARY KEY (hour, source) );
CREATE TABLE IF NOT EXISTS load_error ( dt date NOT NULL, hh int NOT NULL, mid int NOT NULL, title varchar(250) NOT NULL, text text NOT NULL );
