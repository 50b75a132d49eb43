/*
 * Recomputes each contract's total applied amount from its audited payment applications and writes
 * the totals back in one batch update. The single method first sums applypaytotal per contract key
 * into a map, then loads each contract in that map, sets its total and saves all of them together.
 * Contracts that no audited application points to are never loaded, so their totals stay as they
 * were.
 */
package kd.pmgt.pmbs.business.dataupdate;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.org.model.StatusEnum;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Repairs the contract totals that payment applications feed.
 */
public class ContractApplyPaymentDataUpdateService {

    /**
     * Sets totalapplyamount of each contract that audited payment applications point to, to the sum
     * of their applypaytotal.
     */
    public void doRepairContApplyPayment() {
        // Only applications whose billstatus equals the platform's StatusEnum.Checked value are
        // counted; saved or submitted ones add to no total.
        QFilter filChecked = new QFilter("billstatus", "=", StatusEnum.Checked.toString());
        DynamicObject[] applymentPayBills = BusinessDataServiceHelper.load("pmct_applymentpay", String.join(",", "id", "contract", "applypaytotal"), new QFilter[]{filChecked});
        // A LinkedHashMap keeps contracts in the order they are first met, so the update array
        // follows the order of the loaded applications.
        Map<Object, BigDecimal> totalApplyAmounts = new LinkedHashMap<>();
        for (DynamicObject applymentPayBill : applymentPayBills) {
            DynamicObject contract = applymentPayBill.getDynamicObject("contract");
            // Applications without a contract are skipped.
            if (contract != null) {
                // merge adds amounts for a repeated contract key: two audited bills of 500 and 300
                // on one contract give 800.
                totalApplyAmounts.merge(contract.getPkValue(), applymentPayBill.getBigDecimal("applypaytotal"), BigDecimal::add);
            }
        }
        List<DynamicObject> contractNeedUpdateList = new ArrayList<>();
        for (Map.Entry<Object, BigDecimal> totalApplyAmount : totalApplyAmounts.entrySet()) {
            // Loads one contract per map entry, reading only totalapplyamount.
            DynamicObject outContract = BusinessDataServiceHelper.loadSingle("pmct_outcontract", "totalapplyamount"
                    , new QFilter[]{new QFilter("id", "=", totalApplyAmount.getKey())});
            outContract.set("totalapplyamount", totalApplyAmount.getValue());
            contractNeedUpdateList.add(outContract);
        }
        // Writes every changed contract in one call; with no audited applications the array is
        // empty.
        SaveServiceHelper.update(contractNeedUpdateList.toArray(new DynamicObject[0]));
    }
}
