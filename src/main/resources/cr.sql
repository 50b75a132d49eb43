-- The contract tables of database route cr that the tax-rate upgrade reads and writes.
CREATE TABLE IF NOT EXISTS t_pmct_contract (fid BIGINT PRIMARY KEY, ftaxrateid BIGINT DEFAULT 0 NOT NULL,
    favgtaxrate DECIMAL(23,10) DEFAULT 0 NOT NULL);
CREATE TABLE IF NOT EXISTS t_pmct_contract_s (fid BIGINT PRIMARY KEY, flsttaxrateid BIGINT DEFAULT 0 NOT NULL,
    flstavgtaxrate DECIMAL(23,10) DEFAULT 0 NOT NULL);
CREATE TABLE IF NOT EXISTS t_pmct_listentry (fdetailid BIGINT PRIMARY KEY, flstoftaxamount DECIMAL(23,10) DEFAULT 0 NOT NULL,
    flstsettleoftaxamount DECIMAL(23,10) DEFAULT 0 NOT NULL, ftaxrate DECIMAL(23,10) DEFAULT 0 NOT NULL,
    flatestamount DECIMAL(23,10) DEFAULT 0 NOT NULL, flstsettletaxamt DECIMAL(23,10) DEFAULT 0 NOT NULL);
CREATE TABLE IF NOT EXISTS t_pmct_revisionsubentry (fdetailid BIGINT PRIMARY KEY, fentryid BIGINT DEFAULT 0 NOT NULL,
    ftaxrate1 DECIMAL(23,10) DEFAULT 0 NOT NULL, fyijiesuanhsje DECIMAL(23,10) DEFAULT 0 NOT NULL);
CREATE TABLE IF NOT EXISTS t_pmct_revisionsubentry_a (fdetailid BIGINT PRIMARY KEY, fentryid BIGINT DEFAULT 0 NOT NULL,
    fsettledtaxamt DECIMAL(23,10) DEFAULT 0 NOT NULL);
CREATE TABLE IF NOT EXISTS t_pmct_addlistentry (fdetailid BIGINT PRIMARY KEY, fsubtaxrate DECIMAL(23,10) DEFAULT 0 NOT NULL,
    fsettledamountoftax DECIMAL(23,10) DEFAULT 0 NOT NULL, fsettledtaxamt DECIMAL(23,10) DEFAULT 0 NOT NULL);
CREATE TABLE IF NOT EXISTS t_pmct_claimsubentry (fdetailid BIGINT PRIMARY KEY, fsubtaxrate DECIMAL(23,10) DEFAULT 0 NOT NULL,
    fsettledoftaxamount DECIMAL(23,10) DEFAULT 0 NOT NULL, fsettledtaxamt DECIMAL(23,10) DEFAULT 0 NOT NULL);
