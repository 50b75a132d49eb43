/*
 * Backfills derived tax data in the contract tables on the "cr" database route when the operation
 * key is contracttaxrateupgrade. It runs a fixed sequence of phases. Each phase reads rows, closes
 * the data set, then writes all changes in one batch. In order, the phases copy the tax rate id
 * and average rate from t_pmct_contract into t_pmct_contract_s where both are zero, fill net and
 * tax amounts in t_pmct_listentry, insert missing t_pmct_revisionsubentry_a rows, and fill settled
 * tax amounts in t_pmct_addlistentry and t_pmct_claimsubentry. The lists paramList and contractIds
 * are shared across phases and cleared before reuse. Amounts are split using a tax rate given as a
 * percentage: the taxed amount is divided by one plus rate over 100, at ten decimal places,
 * rounding half-up.
 */
package kd.pmgt.pmbs.opplugin.upgrade;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;

/**
 * 合同不含税金额及最新税率补充计算：
 * t_pmct_contract_s中flsttaxrateid与flstavgtaxrate
 * t_pmct_listentry中flatestamount与flstsettletaxamt
 * t_pmct_addlistentry中fsettledtaxamt
 * t_pmct_claimsubentry中fsettledtaxamt
 * 动态计算子单据更新后数据：
 * t_pmct_revisionsubentry_a
 */
public class ContractTaxRateHistoryDataUpgradeOp extends AbstractOperationServicePlugIn {

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        String operateKey = e.getOperationKey();
        // Any other operation key leaves the tables untouched.
        if ("contracttaxrateupgrade".equals(operateKey)) {
            this.contractTaxRateUpgrade();
        }
    }

    private void contractTaxRateUpgrade() {
        String algoKey = this.getClass().getName() + ".contractTaxRateUpgrade.1";
        String sql = "select fid from t_pmct_contract_s where flsttaxrateid = 0 and flstavgtaxrate = 0;";
        DataSet dataSet = DB.queryDataSet(algoKey, DBRoute.of("cr"), sql);
        List<Object[]> paramList = new ArrayList<>(10);
        List<Object> contractIds = new ArrayList<>(10);
        while(dataSet.hasNext()) {
            Row row = dataSet.next();
            Object contractId = row.get(0);
            // Ids equal to zero are skipped here and in every later read; String.valueOf plus
            // parseLong expects the id column to hold a whole number.
            if (contractId != null && Long.parseLong(String.valueOf(contractId)) != 0L) {
                contractIds.add(contractId);
            }
        }
        dataSet.close();

        // The second read runs only when some contract qualified; otherwise paramList stays empty
        // and the update below is not executed.
        if (!contractIds.isEmpty()) {
            SqlBuilder sqlb = new SqlBuilder();
            sqlb.append("select fid,ftaxrateid,favgtaxrate from t_pmct_contract where");
            sqlb.appendIn("fid", contractIds);
            algoKey = this.getClass().getName() + ".contractTaxRateUpgrade.2";
            dataSet = DB.queryDataSet(algoKey, DBRoute.of("cr"), sqlb);

            while(dataSet.hasNext()) {
                Row row = dataSet.next();
                Object[] objs = new Object[3];
                Object contractId = row.get(0);
                Object taxRateId = row.get(1);
                Object avgTaxRate = row.get(2);
                if (contractId != null && Long.parseLong(String.valueOf(contractId)) != 0L) {
                    // Parameter order follows the update's placeholders: tax rate id, average
                    // rate, then fid as the where key.
                    objs[0] = taxRateId;
                    objs[1] = avgTaxRate;
                    objs[2] = contractId;
                    paramList.add(objs);
                }
            }
            dataSet.close();
        }

        if (paramList.size() > 0) {
            sql = "update t_pmct_contract_s set flsttaxrateid = ?, flstavgtaxrate = ? where fid = ?;";
            DB.executeBatch(DBRoute.of("cr"), sql, paramList);
        }

        // Picks list entries whose latest amount is still zero, so rows already filled with a
        // nonzero amount are not recomputed on a rerun.
        sql = "select fdetailid,flstoftaxamount,flstsettleoftaxamount,ftaxrate from t_pmct_listentry where flatestamount = 0;";
        algoKey = this.getClass().getName() + ".contractTaxRateUpgrade.3";
        dataSet = DB.queryDataSet(algoKey, DBRoute.of("cr"), sql);
        paramList.clear();
        while(dataSet.hasNext()) {
            Row row = dataSet.next();
            Object[] objs = new Object[3];
            Object detailId = row.get(0);
            BigDecimal lstOfTaxAmount = row.getBigDecimal(1);
            BigDecimal lstSettleOfTaxAmount = row.getBigDecimal(2);
            BigDecimal taxRate = row.getBigDecimal(3);
            if (detailId != null && Long.parseLong(String.valueOf(detailId)) != 0L) {
                // Net amount is the taxed amount divided by (1 + rate/100) at ten places, half-up;
                // for example 113 at rate 13 gives 113 / 1.13 = 100.
                objs[0] = lstOfTaxAmount.divide(BigDecimal.ONE.add(taxRate.divide(new BigDecimal("100"), 10, RoundingMode.HALF_UP)), 10, RoundingMode.HALF_UP);
                BigDecimal lstSettleAmt = lstSettleOfTaxAmount.divide(BigDecimal.ONE.add(taxRate.divide(new BigDecimal("100"), 10, RoundingMode.HALF_UP)), 10, RoundingMode.HALF_UP);
                // The stored value is the tax portion, gross minus net; for example a settled
                // taxed amount of 226 at rate 13 gives 226 - 200 = 26.
                objs[1] = lstSettleOfTaxAmount.subtract(lstSettleAmt);
                objs[2] = detailId;
                paramList.add(objs);
            }
        }
        dataSet.close();

        if (paramList.size() > 0) {
            sql = "update t_pmct_listentry set flatestamount = ?, flstsettletaxamt = ? where fdetailid = ?;";
            DB.executeBatch(DBRoute.of("cr"), sql, paramList);
        }

        // Reads every revision sub-entry with no filter; only the detail ids are used here, and
        // the other columns are read again below for the ids that remain.
        sql = "select fdetailid,fentryid,ftaxrate1,fyijiesuanhsje from t_pmct_revisionsubentry;";
        algoKey = this.getClass().getName() + ".contractTaxRateUpgrade.4";
        dataSet = DB.queryDataSet(algoKey, DBRoute.of("cr"), sql);
        paramList.clear();
        // From here on, contractIds holds revision detail ids rather than contract ids.
        contractIds.clear();
        while(dataSet.hasNext()) {
            Row row = dataSet.next();
            Object detailId = row.get(0);
            if (detailId != null && Long.parseLong(String.valueOf(detailId)) != 0L) {
                contractIds.add(detailId);
            }
        }
        dataSet.close();

        if (!contractIds.isEmpty()) {
            SqlBuilder sqlb = new SqlBuilder();
            sqlb.append("select fdetailid from t_pmct_revisionsubentry_a where");
            sqlb.appendIn("fdetailid", contractIds);
            algoKey = this.getClass().getName() + ".contractTaxRateUpgrade.5";
            dataSet = DB.queryDataSet(algoKey, DBRoute.of("cr"), sqlb);
            while(dataSet.hasNext()) {
                Row row = dataSet.next();
                Object detailId = row.get(0);
                if (detailId != null && Long.parseLong(String.valueOf(detailId)) != 0L) {
                    // List.remove(Object) drops the first equal entry, so ids that already have an
                    // _a row are left out and are not inserted a second time.
                    contractIds.remove(detailId);
                }
            }
            dataSet.close();
        }

        if (!contractIds.isEmpty()) {
            SqlBuilder sqlb = new SqlBuilder();
            sqlb.append("select fdetailid,fentryid,ftaxrate1,fyijiesuanhsje from t_pmct_revisionsubentry where");
            sqlb.appendIn("fdetailid", contractIds);
            algoKey = this.getClass().getName() + ".contractTaxRateUpgrade.6";
            dataSet = DB.queryDataSet(algoKey, DBRoute.of("cr"), sqlb);
            while(dataSet.hasNext()) {
                Row row = dataSet.next();
                // Insert parameters follow the column order fdetailid, fentryid, fsettledtaxamt.
                Object[] objs = new Object[3];
                Object detailId = row.get(0);
                Object entryId = row.get(1);
                BigDecimal taxRate = row.getBigDecimal(2);
                BigDecimal settledAmountOfTax = row.getBigDecimal(3);
                if (detailId != null && Long.parseLong(String.valueOf(detailId)) != 0L) {
                    objs[0] = detailId;
                    objs[1] = entryId;
                    // Tax portion is split as in the list entry phase; for example a settled taxed
                    // amount of 565 at rate 13 gives 565 / 1.13 = 500, so 65 is inserted.
                    BigDecimal settledAmount = settledAmountOfTax.divide(BigDecimal.ONE.add(taxRate.divide(new BigDecimal("100"), 10, RoundingMode.HALF_UP)), 10, RoundingMode.HALF_UP);
                    objs[2] = settledAmountOfTax.subtract(settledAmount);
                    paramList.add(objs);
                }
            }
            dataSet.close();
        }

        if (paramList.size() > 0) {
            sql = "insert into t_pmct_revisionsubentry_a(fdetailid,fentryid,fsettledtaxamt) values(?,?,?);";
            DB.executeBatch(DBRoute.of("cr"), sql, paramList);
        }

        // Updates only rows with a nonzero settled taxed amount and a zero stored tax amount, so
        // rows already filled are not touched again.
        sql = "select fdetailid,fsubtaxrate,fsettledamountoftax from t_pmct_addlistentry where fsettledamountoftax != 0 and fsettledtaxamt = 0;";
        algoKey = this.getClass().getName() + ".contractTaxRateUpgrade.7";
        dataSet = DB.queryDataSet(algoKey, DBRoute.of("cr"), sql);
        paramList.clear();
        while(dataSet.hasNext()) {
            Row row = dataSet.next();
            // Two parameters: the tax portion first, then the detail id for the where clause.
            Object[] objs = new Object[2];
            Object detailId = row.get(0);
            BigDecimal taxRate = row.getBigDecimal(1);
            BigDecimal settledamountoftax = row.getBigDecimal(2);
            if (detailId != null && Long.parseLong(String.valueOf(detailId)) != 0L) {
                BigDecimal settledAmount = settledamountoftax.divide(BigDecimal.ONE.add(taxRate.divide(new BigDecimal("100"), 10, RoundingMode.HALF_UP)), 10, RoundingMode.HALF_UP);
                objs[0] = settledamountoftax.subtract(settledAmount);
                objs[1] = detailId;
                paramList.add(objs);
            }
        }
        dataSet.close();

        if (paramList.size() > 0) {
            sql = "update t_pmct_addlistentry set fsettledtaxamt = ? where fdetailid = ?;";
            DB.executeBatch(DBRoute.of("cr"), sql, paramList);
        }

        // Applies the same split to claim sub-entries, whose taxed amount column is
        // fsettledoftaxamount.
        sql = "select fdetailid,fsubtaxrate,fsettledoftaxamount from t_pmct_claimsubentry where fsettledoftaxamount != 0 and fsettledtaxamt = 0;";
        algoKey = this.getClass().getName() + ".contractTaxRateUpgrade.8";
        dataSet = DB.queryDataSet(algoKey, DBRoute.of("cr"), sql);
        paramList.clear();
        while(dataSet.hasNext()) {
            Row row = dataSet.next();
            Object[] objs = new Object[2];
            Object detailid = row.get(0);
            BigDecimal taxrate = row.getBigDecimal(1);
            BigDecimal settledamountoftax = row.getBigDecimal(2);
            if (detailid != null && Long.parseLong(String.valueOf(detailid)) != 0L) {
                BigDecimal settledamount = settledamountoftax.divide(BigDecimal.ONE.add(taxrate.divide(new BigDecimal("100"), 10, RoundingMode.HALF_UP)), 10, RoundingMode.HALF_UP);
                objs[0] = settledamountoftax.subtract(settledamount);
                objs[1] = detailid;
                paramList.add(objs);
            }
        }
        dataSet.close();

        if (paramList.size() > 0) {
            sql = "update t_pmct_claimsubentry set fsettledtaxamt = ? where fdetailid = ?;";
            DB.executeBatch(DBRoute.of("cr"), sql, paramList);
        }
    }

}
