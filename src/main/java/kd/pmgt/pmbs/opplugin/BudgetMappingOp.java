/*
 * On save, strips mapping entry rows whose budget item is not a leaf node, so only detail items
 * stay in each bill's budgetmappingentry collection. The work runs in beginOperationTransaction
 * and changes the bill objects in place; any other operation leaves them untouched.
 */
package kd.pmgt.pmbs.opplugin;

import java.util.Iterator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;

public class BudgetMappingOp extends AbstractOperationServicePlugIn {
    /**
     * Declares the entry and its budget item field so both are loaded on the data entities.
     */
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
       e.getFieldKeys().add("budgetmappingentry");
       e.getFieldKeys().add("budgetitem");
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        String operationKey = e.getOperationKey();

        DynamicObject[] dataEntities = e.getDataEntities();
        for (DynamicObject dataEntity : dataEntities) {
            // 单据保存时
            if("save".equals(operationKey)){
                DynamicObjectCollection entry = dataEntity.getDynamicObjectCollection("budgetmappingentry");
                // 移除非明细节点的
                Iterator<DynamicObject> iterator = entry.iterator();
                while(iterator.hasNext()){
                    DynamicObject entity = iterator.next();
                    DynamicObject proBudget = entity.getDynamicObject("budgetitem");
                    // Rows with no budget item are kept.
                    if (proBudget != null) {
                        boolean leaf = proBudget.getBoolean("isleaf");
                        // 若不为明细节点则移除
                        if (!leaf) {
                            iterator.remove();
                        }
                    }
                }
            }

        }
    }
}
