/*
 * Blocks deleting a contract attribute that other documents still reference. A validator is added
 * for every operation but acts only on delete. For each pmct_contattr record it fetches all
 * references to the record's primary key and reports one error per reference, naming the
 * referencing document. References from pmct_contattrlistmodel are ignored.
 */
package kd.pmgt.pmbs.opplugin;

import java.util.List;

import kd.bos.basedataref.BaseDataRefenceKey;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.servicehelper.basedata.BaseDataRefrenceHelper;

public class ConPropertiesOp extends AbstractOperationServicePlugIn {
    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
       e.addValidator(new AbstractValidator() {
           @Override
           public void validate(){
               ExtendedDataEntity[] dataEntities = getDataEntities();
               String operationKey = getOperateKey();
               if ("delete".equals(operationKey)){
                       for(ExtendedDataEntity dataEntry:dataEntities){
                           DynamicObject conProperties  = dataEntry.getDataEntity();
                           // Each returned key names an entity that holds a reference; with an
                           // empty list, no error is added.
                           List<BaseDataRefenceKey> refList = BaseDataRefrenceHelper.getAllRefs("pmct_contattr",conProperties.getPkValue());
                           for(BaseDataRefenceKey baseDataRefenceKey:refList){
                               // 引用的单据id
                               String refFormId = baseDataRefenceKey.getRefEntityKey();
                               if(!StringUtils.equals("pmct_contattrlistmodel",refFormId)){
                                   // The display name from the referencing entity's metadata fills
                                   // the %s in the localized message.
                                   MainEntityType refMainType = EntityMetadataCache.getDataEntityType(refFormId);
                                   String billName = refMainType.getDisplayName().toString();
                                   // Every reference that is not excluded adds its own message, so
                                   // a record referenced from two documents gets two errors.
                                   this.addErrorMessage(dataEntry, String.format(ResManager.loadKDString("当前合同属性已被单据“%s”引用，不能执行删除操作。","ConPropertiesOp_0","pmgt-pmbs-opplugin"),billName));
                               }
                           }
                       }

               }

           }
       });
    }
}
