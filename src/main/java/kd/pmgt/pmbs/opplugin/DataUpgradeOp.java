/*
 * Runs a data repair when the repairapplymentpay operation is executed.
 * ContractApplyPaymentDataUpdateService does its repair first. Then each payment application bill
 * whose curpaytotal equals its applypaytotal has applypaytotal recomputed from its detail rows.
 * Unchecked bills are repaired alone, and checked bills together with the totalapplyamount of
 * their contract. Bills are written back before the contracts.
 */
package kd.pmgt.pmbs.opplugin;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.org.model.StatusEnum;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.pmgt.pmbs.business.dataupdate.ContractApplyPaymentDataUpdateService;

public class DataUpgradeOp extends AbstractOperationServicePlugIn {

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        String operationKey = e.getOperationKey();
        // Any other operation key does nothing.
        switch (operationKey) {
            // 修复预付款/支出付款单
            case "repairapplymentpay":
                repairApplymentPay();
                break;
            default:
        }
    }

    private void doRepairContApplyPayment(){
        new ContractApplyPaymentDataUpdateService().doRepairContApplyPayment();
    }

    private void repairApplymentPay() {

        doRepairContApplyPayment();

        // 查询未审核单据，修复应付款总额
        QFilter filModified = new QFilter("billstatus", "!=", StatusEnum.Checked.toString());
        // Only bills whose billstatus is not Checked are loaded here, with the totals and detail
        // amounts the recomputation needs.
        DynamicObject[] applymentPayBills = BusinessDataServiceHelper.load("pmct_applymentpay", String.join(",", "id", "billno"
                , "curpaytotal", "applypaytotal", "loantotal", "paydetailentry.curpayamt"), new QFilter[]{filModified});
        for (DynamicObject applymentPayBill : applymentPayBills) {
            BigDecimal curPayTotal = applymentPayBill.getBigDecimal("curpaytotal");
            BigDecimal applyPayTotal = applymentPayBill.getBigDecimal("applypaytotal");
            // compareTo ignores scale, so 100.00 and 100 count as equal; bills whose two totals
            // differ keep their loaded values.
            if (curPayTotal.compareTo(applyPayTotal) == 0) {
                // Sums curpayamt over the detail rows, or zero when there are none, then subtracts
                // loantotal: rows of 300 and 200 with a loantotal of 100 give an applypaytotal of
                // 400.
                BigDecimal curPayAmtTotal = applymentPayBill.getDynamicObjectCollection("paydetailentry").stream().map(it -> it.getBigDecimal("curpayamt")).reduce(BigDecimal::add).orElse(BigDecimal.ZERO);
                curPayAmtTotal = curPayAmtTotal.subtract(applymentPayBill.getBigDecimal("loantotal"));
                applymentPayBill.set("applypaytotal", curPayAmtTotal);
            }
        }
        // Every loaded bill is written back, whether it changed or not.
        SaveServiceHelper.update(applymentPayBills);

        // 查询已审核的单据，同时修复对应合同的累计申请金额
        List<DynamicObject> contractNeedUpdateList = new ArrayList<>();
        QFilter filChecked = new QFilter("billstatus", "=", StatusEnum.Checked.toString());
        applymentPayBills = BusinessDataServiceHelper.load("pmct_applymentpay", String.join(",", "id", "billno"
                , "contract", "curpaytotal", "applypaytotal", "loantotal", "paydetailentry.curpayamt"), new QFilter[]{filChecked});
        for (DynamicObject applymentPayBill : applymentPayBills) {
            BigDecimal curPayTotal = applymentPayBill.getBigDecimal("curpaytotal");
            BigDecimal applyPayTotal = applymentPayBill.getBigDecimal("applypaytotal");
            if (curPayTotal.compareTo(applyPayTotal) == 0) {
                BigDecimal curPayAmtTotal = applymentPayBill.getDynamicObjectCollection("paydetailentry").stream().map(it -> it.getBigDecimal("curpayamt")).reduce(BigDecimal::add).orElse(BigDecimal.ZERO);
                curPayAmtTotal = curPayAmtTotal.subtract(applymentPayBill.getBigDecimal("loantotal"));
                applymentPayBill.set("applypaytotal", curPayAmtTotal);

                DynamicObject contract = applymentPayBill.getDynamicObject("contract");
                // A contract that an earlier bill already moved is moved on, not loaded again.
                DynamicObject outContract = contractNeedUpdateList.stream().filter(it -> it.getPkValue().equals(contract.getPkValue())).findFirst()
                        .orElseGet(() -> BusinessDataServiceHelper.loadSingle("pmct_outcontract", "totalapplyamount"
                        , new QFilter[]{new QFilter("id", "=", contract.getPkValue())}));
                BigDecimal totalApplyAmount = outContract.getBigDecimal("totalapplyamount");
                // The contract total swaps the bill's old curpaytotal for its new applypaytotal: a
                // total of 1000, with curpaytotal 500 and a new value of 400, becomes 900.
                outContract.set("totalapplyamount", totalApplyAmount.subtract(curPayTotal).add(curPayAmtTotal));
                // The list holds each contract once, so each contract is saved once with all of
                // its adjustments.
                if (!contractNeedUpdateList.contains(outContract)) {
                    contractNeedUpdateList.add(outContract);
                }
            }
        }
        SaveServiceHelper.update(applymentPayBills);
        // Contracts are saved after the bills, and both saves run inside the operation's
        // transaction.
        SaveServiceHelper.update(contractNeedUpdateList.toArray(new DynamicObject[0]));
    }

}
