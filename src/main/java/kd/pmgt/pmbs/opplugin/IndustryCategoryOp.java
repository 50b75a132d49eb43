/*
 * Submits and then audits pmbs_industrykind records within the same call that saves them.
 * endOperationTransaction picks out the save operation. endSave reloads the records by primary
 * key, runs submit, and runs audit only when submit succeeded. It then folds the errors and
 * success of the last result into the save's own result.
 */
package kd.pmgt.pmbs.opplugin;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;

public class IndustryCategoryOp extends AbstractOperationServicePlugIn {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
    }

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
        // Primary keys are gathered in batch order, and an empty batch gives an empty key array.
        Object[] billIds = new Object[dataEntities.length];
        for (int index = 0; index < dataEntities.length; index++) {
            billIds[index] = dataEntities[index].getPkValue();
        }
        DynamicObjectType type = EntityMetadataCache.getDataEntityType("pmbs_industrykind");
        // Records are read again by key with the full pmbs_industrykind type, so submit and audit
        // work on the objects as stored by the save.
        DynamicObject[] bills = BusinessDataServiceHelper.load(billIds, type);

        OperationResult result = OperationServiceHelper.executeOperate("submit", "pmbs_industrykind", bills, OperateOption.create());
        // When submit fails, audit is skipped, and the errors copied are those from submit.
        if (result.isSuccess()) {
            result = OperationServiceHelper.executeOperate("audit", "pmbs_industrykind", bills, OperateOption.create());
        }
        // A failed submit or audit fails the save too, with its messages.
        result.getAllErrorInfo().forEach(operationResult::addErrorInfo);
        operationResult.setSuccess(operationResult.isSuccess() && result.isSuccess());
    }

}
