/*
 * Checks the repairapplymentpay operation on payment applications and their contracts. Bills are
 * stored directly with chosen totals and detail rows, then the operation runs once on an empty
 * upgrade record. The assertions cover each bill's recomputed applypaytotal and each contract's
 * totalapplyamount.
 */
package kd.pmgt.pmbs.opplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.MainEntityType;
import kd.bos.servicehelper.operation.SaveServiceHelper;

class DataUpgradeOpTest extends PlatformTestBase {

    /**
     * The entry row type of an application, with one curpayamt per row.
     */
    private final DynamicObjectType detailType = new DynamicObjectType("paydetailentry", "curpayamt");
    /**
     * The application type, registered whenever a test instance is created; it has no plug-in, so
     * saving bills triggers nothing.
     */
    private final DynamicObjectType billType = declare("pmct_applymentpay", null, "billno", "billstatus", "contract", "curpaytotal",
            "applypaytotal", "loantotal").addEntry("paydetailentry", detailType);

    /**
     * Builds an application with the given totals and one detail row per trailing amount, and
     * stores it with SaveServiceHelper so no operation runs.
     */
    private DynamicObject bill(String status, DynamicObject contract, int payTotal, int applyTotal, int loan, int... details) {
        DynamicObject bill = record(billType, "billstatus", status, "contract", contract, "curpaytotal", new BigDecimal(payTotal),
                "applypaytotal", new BigDecimal(applyTotal), "loantotal", new BigDecimal(loan));
        for (int detail : details) {
            bill.getDynamicObjectCollection("paydetailentry").add(record(detailType, "curpayamt", new BigDecimal(detail)));
        }
        SaveServiceHelper.save(new DynamicObject[]{bill});
        return bill;
    }

    @Test
    void recomputesApplyTotalsAndMovesContractTotals() {
        MainEntityType contractType = declare("pmct_outcontract", null, "totalapplyamount");
        // Both contracts start at 7, so the final values show that the total was replaced and not
        // added to.
        DynamicObject contract = saved(contractType, "totalapplyamount", new BigDecimal(7));
        DynamicObject otherContract = saved(contractType, "totalapplyamount", new BigDecimal(7));
        // 300 + 200 in details less a loan of 100 is expected to give 400.
        DynamicObject audited = bill("C", contract, 500, 500, 100, 300, 200);
        DynamicObject sameContract = bill("C", contract, 300, 300, 0, 250);
        // Its curpaytotal of 200 differs from its applypaytotal of 150, and it is expected to keep
        // 150 although its details sum to 90.
        DynamicObject changed = bill("C", otherContract, 200, 150, 0, 90);
        // Status A and no contract; its details 30 + 40 give the expected 70, and it feeds no
        // contract total.
        DynamicObject saved = bill("A", null, 50, 50, 0, 30, 40);
        MainEntityType upgradeType = declare("pmbs_dataupgrade", DataUpgradeOp.class);

        run("repairapplymentpay", "pmbs_dataupgrade", record(upgradeType));

        assertEquals(0, new BigDecimal(400).compareTo(reload(audited).getBigDecimal("applypaytotal")));
        assertEquals(0, new BigDecimal(250).compareTo(reload(sameContract).getBigDecimal("applypaytotal")));
        assertEquals(0, new BigDecimal(150).compareTo(reload(changed).getBigDecimal("applypaytotal")));
        assertEquals(0, new BigDecimal(70).compareTo(reload(saved).getBigDecimal("applypaytotal")));
        // first repaired to the sum of its audited bills (800), then moved by each bill's change (-100, -50)
        assertEquals(0, new BigDecimal(650).compareTo(reload(contract).getBigDecimal("totalapplyamount")));
        // The only audited bill on this contract is 150 and does not change, so the total stays at
        // 150.
        assertEquals(0, new BigDecimal(150).compareTo(reload(otherContract).getBigDecimal("totalapplyamount")));
    }
}
