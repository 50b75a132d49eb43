/*
 * Checks the contracttaxrateupgrade operation against raw tables on the cr route. It fills tax
 * rates and amounts that are stored as zero, keeps values that are already set, and adds missing
 * rows to t_pmct_revisionsubentry_a. Rows are written and read with plain SQL, and each row is
 * compared as its values joined by spaces. A second run must leave every table exactly as the
 * first run left it.
 */
package kd.pmgt.pmbs.opplugin.upgrade;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.MainEntityType;
import kd.pmgt.pmbs.opplugin.PlatformTestBase;

class ContractTaxRateHistoryDataUpgradeOpTest extends PlatformTestBase {

    /** The tables, each with its number of columns. */
    private static final Map<String, Integer> TABLES = Map.of("t_pmct_contract", 3, "t_pmct_contract_s", 3, "t_pmct_listentry", 6,
            "t_pmct_revisionsubentry", 4, "t_pmct_revisionsubentry_a", 3, "t_pmct_addlistentry", 4, "t_pmct_claimsubentry", 4);

    /**
     * Runs one statement as a batch with a single parameter set; with no parameters that set is an
     * empty array.
     */
    private static void execute(String sql, Object... params) {
        DB.executeBatch(DBRoute.of("cr"), sql, List.<Object[]>of(params));
    }

    /**
     * Reads a whole table ordered by its first column and renders each row as its first N values,
     * where N comes from TABLES. BigDecimal values lose trailing zeros, so a stored 100.00
     * compares as "100".
     */
    private static List<String> rows(String table) {
        List<String> rows = new ArrayList<>();
        DataSet dataSet = DB.queryDataSet("test", DBRoute.of("cr"), "select * from " + table + " order by 1");
        while (dataSet.hasNext()) {
            Row row = dataSet.next();
            StringBuilder text = new StringBuilder();
            for (int index = 0; index < TABLES.get(table); index++) {
                Object value = row.get(index);
                text.append(value instanceof BigDecimal ? ((BigDecimal) value).stripTrailingZeros().toPlainString() : value).append(' ');
            }
            rows.add(text.toString().trim());
        }
        return rows;
    }

    @Test
    void fillsTaxRatesAndExcludingTaxAmountsOnce() {
        // Every table is emptied first, so rows from earlier runs cannot change the expected
        // results.
        TABLES.keySet().forEach(table -> execute("delete from " + table));
        execute("insert into t_pmct_contract values (1, 7, 13), (2, 8, 9)");
        execute("insert into t_pmct_contract_s values (1, 0, 0), (2, 5, 6)");
        execute("insert into t_pmct_listentry values (11, 113, 226, 13, 0, 0), (12, 113, 113, 13, 50, 1)");
        execute("insert into t_pmct_revisionsubentry values (21, 2, 13, 113), (22, 2, 13, 113)");
        execute("insert into t_pmct_revisionsubentry_a values (22, 2, 99)");
        execute("insert into t_pmct_addlistentry values (31, 13, 113, 0), (32, 13, 113, 5), (33, 13, 0, 0)");
        execute("insert into t_pmct_claimsubentry values (41, 13, 226, 0), (42, 13, 113, 5)");
        MainEntityType type = declare("pmct_contract", ContractTaxRateHistoryDataUpgradeOp.class);

        run("contracttaxrateupgrade", "pmct_contract", record(type));

        // Contract 1's zero columns are filled from t_pmct_contract (7 and 13), while contract 2
        // keeps its existing 5 and 6.
        assertEquals(List.of("1 7 13", "2 5 6"), rows("t_pmct_contract_s"));
        // Row 11 had zeros: 113 / 1.13 gives 100 and 226 − 226 / 1.13 gives 26 at rate 13; row 12
        // was already filled and keeps 50 and 1.
        assertEquals(List.of("11 113 226 13 100 26", "12 113 113 13 50 1"), rows("t_pmct_listentry"));
        // Row 21 had no match here, so one is added from its first three columns; row 22 already
        // existed and keeps 99.
        assertEquals(List.of("21 2 13", "22 2 99"), rows("t_pmct_revisionsubentry_a"));
        // Row 31 gets 113 − 113 / 1.13 = 13, row 32 keeps 5, and row 33 stays 0 because its amount
        // is 0.
        assertEquals(List.of("31 13 113 13", "32 13 113 5", "33 13 0 0"), rows("t_pmct_addlistentry"));
        // Row 41 gets 226 − 226 / 1.13 = 26, and row 42 keeps its 5.
        assertEquals(List.of("41 13 226 26", "42 13 113 5"), rows("t_pmct_claimsubentry"));

        // Snapshots every table after the first run, so the second run can be compared with it
        // table by table.
        Map<String, List<String>> before = new HashMap<>();
        TABLES.keySet().forEach(table -> before.put(table, rows(table)));
        run("contracttaxrateupgrade", "pmct_contract", record(type));
        // The table name is passed as the assertion message, so a failure shows which table
        // changed.
        TABLES.keySet().forEach(table -> assertEquals(before.get(table), rows(table), table));
    }
}
