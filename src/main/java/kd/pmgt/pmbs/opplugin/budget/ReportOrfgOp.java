/*
 * Operation plugin for the reporting-organization configuration records, which the validator
 * queries as entity pmbs_reqorgconf. It loads the fields the operations need, adds a save-time
 * validator that allows only one stored record with an empty bill code, and on delete removes the
 * selected records itself inside the operation transaction. Both hooks branch on the operation
 * key, so other operations get only the field list.
 */
package kd.pmgt.pmbs.opplugin.budget;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;

/**
 * @Description 上报机构字段配置
 */
public class ReportOrfgOp extends AbstractOperationServicePlugIn {

    /**
     * Operation key that makes beginOperationTransaction delete the records explicitly.
     */
    private static final String OPERATE_DELETE = "delete";

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        // The validator reads billcode from the loaded entity, so that key must stay in this list.
        e.getFieldKeys().add("enable");
        e.getFieldKeys().add("number");
        e.getFieldKeys().add("name");
        e.getFieldKeys().add("description");
        e.getFieldKeys().add("entryentity");
        e.getFieldKeys().add("status");
        e.getFieldKeys().add("billcode");
        e.getFieldKeys().add("reportorg");
    }


    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        e.addValidator(new AbstractValidator() {
            @Override
            public void validate() {
                String operateKey = getOperateKey();
                // Only the save key runs a check; every other key passes validation unchanged.
                switch (operateKey) {
                    case "save":
                        validateAddGlobalConfig();
                        break;
                }
            }

            /** @Description 校验不存在其他单据编码为空的设置记录 */
            private void validateAddGlobalConfig() {
                // Each record being saved is checked on its own, so an error marks only that
                // entity and the rest of the batch is still validated.
                ExtendedDataEntity[] dataEntities = this.getDataEntities();
                for (ExtendedDataEntity dataEntity : dataEntities) {
                    Object billCode = dataEntity.getDataEntity().get("billcode");
                    if (billCode == null) {
                        // Matches stored records with an empty bill code whose id differs from the
                        // one being saved, so re-saving the existing record does not conflict with
                        // itself.
                        QFilter billCodeFilter = new QFilter("billcode", "=", "");
                        QFilter idFilter = new QFilter("id", "!=", dataEntity.getBillPkId());
                        DynamicObject[] globalConfigList = BusinessDataServiceHelper.load(
                                "pmbs_reqorgconf", "id,name",
                                new QFilter[] { billCodeFilter, idFilter });
                        if (globalConfigList.length > 0) {
                            this.addErrorMessage(dataEntity, ResManager.loadKDString("已有设置记录，请调整已有设置记录。", "ReportOrfgOp_0", "pmgt-pmbs-opplugin"));
                        }
                    }
                }
            }
        });
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        String operateKey = e.getOperationKey();
        DynamicObject[] dynamicObjects = e.getDataEntities();
        switch (operateKey) {
            case OPERATE_DELETE:
                // Collects primary keys in entity order; the entity type comes from the first
                // entity, so this path expects a non-empty batch of one type.
                Object[] datas = new Object[dynamicObjects.length];
                int i = 0;
                for (DynamicObject dynamicObject : dynamicObjects) {
                    datas[i] = dynamicObject.getPkValue();
                    i++;
                }
                DeleteServiceHelper.delete(dynamicObjects[0].getDataEntityType(), datas);
        }
    }


}
