/*
 * Stops a cost item from being saved under a parent cost item that is already in use elsewhere. On
 * save, a validator looks up every reference to the chosen parent and ignores the ones from
 * pmbs_costitem itself. The first reference left adds an error that names the parent.
 */
package kd.pmgt.pmbs.opplugin;

import java.util.List;
import java.util.Optional;

import kd.bos.basedataref.BaseDataRefenceKey;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.servicehelper.basedata.BaseDataRefrenceHelper;

public class CostItemEditOp extends AbstractOperationServicePlugIn {
    private static final String OPERATE_SAVE = "save";
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);

    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);

        e.addValidator(new AbstractValidator() {
            @Override
            public void validate() {
                // Operations other than save pass through with no check.
                String operateKey = getOperateKey();
                switch (operateKey) {
                    case OPERATE_SAVE:
                        validateRef(e);
                        break;
                    default:
                }
            }

            private void validateRef(AddValidatorsEventArgs e) {
                ExtendedDataEntity[] dataEntities = this.getDataEntities();
                for (ExtendedDataEntity dataEntity : dataEntities) {
                    DynamicObject costItem = dataEntity.getDataEntity();
                    DynamicObject parent = costItem.getDynamicObject("parent");
                    // A top-level item, which has no parent, is never checked.
                    if (parent != null) {
                        List<BaseDataRefenceKey> allRefs = BaseDataRefrenceHelper.getAllRefs("pmbs_costitem", parent.getPkValue());
                        // Only whether an outside reference exists matters, so the stream stops at
                        // the first one; a parent referenced only by other cost items still
                        // accepts new children.
                        Optional<BaseDataRefenceKey> refOptional = allRefs.stream().filter(ref -> !"pmbs_costitem".equals(ref.getRefEntityKey())).findFirst();
                        if (refOptional.isPresent()) {
                            // The parent's name is shown in the current locale.
                            this.addErrorMessage(dataEntity, String.format(ResManager.loadKDString("上级 %s 成本项已被引用，不允许新增下级。", "CostItemEditOp_0", "pmgt-pmbs-opplugin"), parent.getLocaleString("name").getLocaleValue()));
                        }
                    }
                }
            }
        });
    }
}
