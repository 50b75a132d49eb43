/*
 * Rejects saving a budget item whose name or number is already used by another item under the same
 * parent. The save's prepared fields supply the name, number and parent.
 * beforeExecuteOperationTransaction then loads every pmbs_budgetitem record with that parent and
 * compares each one against the item being saved. For each clash it adds an error to the operation
 * result and cancels the operation.
 */
package kd.pmgt.pmbs.opplugin;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.entity.validate.ValidationErrorInfo;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class BudgetItemOp extends AbstractOperationServicePlugIn {

    private static final String OPERATE_SAVE = "save";
    private static final String NAME = "name";
    private static final String PARENT = "parent";

    /**
     * Loads name, number and parent into the data entities, because the save check reads them
     * through getValue.
     */
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
       e.getFieldKeys().add(NAME);
       e.getFieldKeys().add("number");
       e.getFieldKeys().add(PARENT);
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        super.beforeExecuteOperationTransaction(e);

        String operationKey = e.getOperationKey();
        List<ExtendedDataEntity> validExtDataEntities = e.getValidExtDataEntities();
        switch (operationKey){
            case OPERATE_SAVE:
               int size = validExtDataEntities.size();
               // The duplicate check runs only when the save carries exactly one valid entity;
               // with two or more, none of them is checked here.
               if(size ==1){
                   ExtendedDataEntity entity = validExtDataEntities.get(0);
                   String name = entity.getValue(NAME).toString();
                   String number = entity.getValue("number").toString();
                   DynamicObject parent = (DynamicObject) entity.getValue(PARENT);
                   // With no parent the id is 0, so the query matches items whose parent field
                   // holds 0.
                   Long pid ;
                   if(parent ==null){
                       pid =0L;
                   }else{
                       pid = (Long) parent.getPkValue();
                   }
                   QFilter qFilter = new QFilter(PARENT, "=", pid);
                   QFilter[] qFilters = {qFilter};
                   // Loads only the name and number of every sibling, and this can include the
                   // item itself when it is already stored.
                   DynamicObject[] budgetItems = BusinessDataServiceHelper.load("pmbs_budgetitem", NAME + ",number", qFilters);
                   // A sibling is skipped when its primary key equals the bill's, compared as
                   // strings; any other sibling with an equal name or number raises the matching
                   // error.
                   for (DynamicObject budgetItem : budgetItems) {
                       // 校验名称是否重复
                       if(!StringUtils.equals(budgetItem.getPkValue().toString(),entity.getBillPkId().toString()) &&
                               StringUtils.equals(budgetItem.getString(NAME), name)){
                           Object pkId = entity.getBillPkId();
                           int dataIndex = entity.getDataEntityIndex();
                           int rowIndex = 0;
                           ErrorLevel errorLevel = ErrorLevel.Error;
                           // The error is tied to this bill by its primary key and its index in
                           // the batch, and its title and message text are loaded as localized
                           // resources.
                           ValidationErrorInfo errInfo = new ValidationErrorInfo("", pkId, dataIndex,
                                   rowIndex, "BeforeExecuteOperationTransactionSample", ResManager.loadKDString("名称重复性检查", "BudgetItemOp_0", "pmgt-pmbs-opplugin"), ResManager.loadKDString("当前名称已被使用。", "BudgetItemOp_1", "pmgt-pmbs-opplugin"), errorLevel);
                           operationResult.addErrorInfo(errInfo);
                           // Cancelling in this event keeps the item from being saved.
                           e.setCancel(true);
                       }
                       // 校验编码是否重复
                       if(!StringUtils.equals(budgetItem.getPkValue().toString(),entity.getBillPkId().toString()) &&
                               StringUtils.equals((budgetItem.getString("number")), number)){
                           Object pkId = entity.getBillPkId();
                           int dataIndex = entity.getDataEntityIndex();
                           int rowIndex = 0;
                           ErrorLevel errorLevel = ErrorLevel.Error;
                           ValidationErrorInfo errInfo = new ValidationErrorInfo("", pkId, dataIndex,
                                   rowIndex, "BeforeExecuteOperationTransactionSample", ResManager.loadKDString("编码重复性检查", "BudgetItemOp_2", "pmgt-pmbs-opplugin"), ResManager.loadKDString("当前编码已被使用。", "BudgetItemOp_3", "pmgt-pmbs-opplugin"), errorLevel);
                           operationResult.addErrorInfo(errInfo);
                           // Neither check breaks the loop, so one sibling can yield both errors
                           // and several siblings several of each, and each clash cancels again.
                           e.setCancel(true);
                       }
                   }
               }
        }

    }
}
