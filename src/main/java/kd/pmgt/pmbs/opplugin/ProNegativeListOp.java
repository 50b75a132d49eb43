/*
 * Turns each save of pmbs_pronegativelist records into a save, a submit and an audit. At the end
 * of the save transaction the saved records are reloaded by primary key and submitted. They are
 * audited only when submit succeeded. The errors and success of the last step run are merged into
 * the save's own result.
 */
package kd.pmgt.pmbs.opplugin;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;

public class ProNegativeListOp extends AbstractOperationServicePlugIn {

    public void endOperationTransaction(EndOperationTransactionArgs e) {
        String operateKey = e.getOperationKey();
        DynamicObject[] dataEntities = e.getDataEntities();
        switch (operateKey) {
            // 保存后自动提交并审核
            case "save":
                endSave(dataEntities);
                break;
            default:
        }
    }

    private void endSave(DynamicObject[] dataEntities) {
        // One key is collected per saved record, in batch order.
        Object[] billIds = new Object[dataEntities.length];
        for (int index = 0; index < dataEntities.length; index++) {
            billIds[index] = dataEntities[index].getPkValue();
        }
        DynamicObjectType type = EntityMetadataCache.getDataEntityType("pmbs_pronegativelist");
        // The records are loaded with the full entity type, so the follow-up operations work on
        // the stored records rather than on the save's objects.
        DynamicObject[] bills = BusinessDataServiceHelper.load(billIds, type);
        OperationResult result = OperationServiceHelper.executeOperate("submit", "pmbs_pronegativelist", bills, OperateOption.create());
        // Audit runs only after a successful submit; otherwise the submit result is the one merged
        // below.
        if (result.isSuccess()) {
            result = OperationServiceHelper.executeOperate("audit", "pmbs_pronegativelist", bills, OperateOption.create());
        }
        // A failed submit or audit fails the save too, with its messages.
        result.getAllErrorInfo().forEach(operationResult::addErrorInfo);
        operationResult.setSuccess(operationResult.isSuccess() && result.isSuccess());
    }

}
