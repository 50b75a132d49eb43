/*
 * On submit of a project budget item mapping bill, a validator rejects the bill when the same
 * project already has another audited mapping bill. On audit or unaudit, the plugin finds the
 * project's valid budget bills. On audit it writes each mapping detail's budget item into the
 * matching budget tree entry; on unaudit it clears the item. The control type decides which budget
 * is touched: year and summed-year control use the single pmas_totalbudget bill with source type
 * TOTAL, and any other type uses every pmas_outbudget bill with source type OUT. All changed
 * budget bills are saved together in one update after every mapping bill is processed.
 */
package kd.pmgt.pmbs.opplugin.upgrade;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.pmgt.pmbs.common.enums.BudgetSourceTypeEnum;
import kd.pmgt.pmbs.common.enums.OperationEnum;
import kd.pmgt.pmbs.common.enums.ProBudgetCtrlEnums;
import kd.pmgt.pmbs.common.enums.StatusEnum;

/**
 * 项目预算项关系映射单操作
 */
public class ProBudgetRelationOpPlugin extends AbstractOperationServicePlugIn {

    @Override
    public void onPreparePropertys(final PreparePropertysEventArgs e) {
        // Project, billstatus, controltype, the mapping details and their probudget values are
        // read by the validator or by endOperationTransaction, so these keys must stay loaded.
        e.getFieldKeys().add("project");
        e.getFieldKeys().add("id");
        e.getFieldKeys().add("billstatus");
        e.getFieldKeys().add("controltype");
        e.getFieldKeys().add("budgetmappingdetail");
        e.getFieldKeys().add("probudget");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        e.addValidator(new AbstractValidator() {
            @Override
            public void validate() {
                final ExtendedDataEntity[] dataEntities = this.getDataEntities();
                final String operationKey = this.getOperateKey();

                for (ExtendedDataEntity dataEntry : dataEntities) {
                    final DynamicObject bill = dataEntry.getDataEntity();
                    // Only submit is checked; bills of other operations and bills without a
                    // project pass.
                    if (OperationEnum.SUBMIT.getValue().equals(operationKey)) {
                        DynamicObject project = bill.getDynamicObject("project");
                        if (project == null) {
                            continue;
                        }
                        Long projectId = Long.parseLong(project.getPkValue().toString());
                        QFilter qFilter = new QFilter("project", "=", projectId);
                        // Only audited bills count, and this bill's own id is excluded, so
                        // resubmitting does not conflict with itself and bills of the same project
                        // in other statuses do not block it.
                        qFilter.and("billstatus", "=", StatusEnum.CHECKED.getValue());
                        qFilter.and("id", "!=", Long.parseLong(bill.getPkValue().toString()));
                        boolean exists = QueryServiceHelper.exists("pmbs_budgetrelationmap", new QFilter[] { qFilter });
                        if (exists) {
                            //%s项目已存在项目预算项关系映射单据，不允许重复映射。
                            addErrorMessage(dataEntry,
                                    String.format(ResManager.loadKDString("%s项目已存在项目预算项关系映射单据，不允许重复映射。", "ProBudgetRelationOpPlugin_0", "pmgt-pmbs-opplugin"), project.getString("name")));
                        }
                    }
                }
            }
        });
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        final DynamicObject[] bills = e.getDataEntities();
        final String operationKey = e.getOperationKey();
        // Audit and unaudit share the same budget lookup; the only difference is the per-entry
        // action, which sets the item on audit and clears it on unaudit.
        if (StringUtils.equals(OperationEnum.AUDIT.getValue(), operationKey) || StringUtils.equals(OperationEnum.UNAUDIT.getValue(), operationKey)) {
            List<DynamicObject> updateBudgetBills = new ArrayList<>();
            for (DynamicObject bill : bills) {
                DynamicObject project = bill.getDynamicObject("project");
                // Bills with no project or no mapping details are skipped and change no budget.
                if (project == null) {
                    continue;
                }
                DynamicObjectCollection details = bill.getDynamicObjectCollection("budgetmappingdetail");
                if (details.isEmpty()) {
                    continue;
                }

                String controlType = bill.getString("controltype");
                // Any control type other than the two year types, including none, takes the
                // pmas_outbudget path.
                if (!StringUtils.equals(controlType, ProBudgetCtrlEnums.CTRL_SUMYEARBUDGET.getValue()) &&
                        !StringUtils.equals(controlType, ProBudgetCtrlEnums.CTRL_YEARBUDGET.getValue())){
                    QFilter qFilter = new QFilter("project", "=", Long.parseLong(project.getPkValue().toString()));
                    qFilter.and("isvalid", "=", true);
                    qFilter.and("sourcetype", "=", BudgetSourceTypeEnum.OUT.getValue());
                    // This first load fetches only ids, to learn whether any budget exists. The
                    // bills are then reloaded with the full entity type so their tree entries can
                    // be read and saved.
                    DynamicObject[] outBudgetBills = BusinessDataServiceHelper.load("pmas_outbudget", "id", new QFilter[] { qFilter });
                    if (outBudgetBills.length == 0){
                        continue;
                    }
                    DynamicObjectType dt = EntityMetadataCache.getDataEntityType("pmas_outbudget");
                    // distinct() drops repeated ids before the reload.
                    outBudgetBills = BusinessDataServiceHelper.load(Arrays.stream(outBudgetBills).map(DataEntityBase::getPkValue).distinct().toArray(), dt);

                    //遍历预算明细，回写预算项
                    for (DynamicObject outBudgetBill : outBudgetBills) {
                        DynamicObjectCollection treeEntityColl = outBudgetBill.getDynamicObjectCollection("treeentryentity");
                        if (treeEntityColl.isEmpty()){
                            continue;
                        }
                        for (DynamicObject treeEntity : treeEntityColl) {
                            if (StringUtils.equals(OperationEnum.AUDIT.getValue(), operationKey)){//审核回写，反审核设置为null
                                String entryId = treeEntity.getPkValue().toString();
                                // A mapping detail matches a tree entry only when both have the
                                // same primary key, so detail rows must carry the budget entry
                                // ids; a tree entry with no match keeps its current item.
                                Optional<DynamicObject> first = details.stream().filter(o -> StringUtils.equals(o.getPkValue().toString(), entryId)).findFirst();
                                if (first.isPresent()){
                                    DynamicObject proBudget = first.get().getDynamicObject("probudget");
                                    treeEntity.set("projectbudgetitem", proBudget);
                                }
                            }else {
                                // On unaudit every tree entry of the budget is cleared, not only
                                // those with a mapping detail.
                                treeEntity.set("projectbudgetitem", null);
                            }
                        }
                        // The budget bill is queued for saving even when none of its entries
                        // matched.
                        updateBudgetBills.add(outBudgetBill);
                    }

                }else{
                    QFilter qFilter = new QFilter("project", "=", Long.parseLong(project.getPkValue().toString()));
                    qFilter.and("isvalid", "=", true);
                    qFilter.and("sourcetype", "=", BudgetSourceTypeEnum.TOTAL.getValue());
                    // Only one total budget is used for the project; if no valid bill with source
                    // type TOTAL exists, the mapping bill is skipped.
                    DynamicObject totalBudgetBill = BusinessDataServiceHelper.loadSingle("pmas_totalbudget", new QFilter[] { qFilter });
                    if (totalBudgetBill == null){
                        continue;
                    }
                    DynamicObjectCollection treeEntityColl = totalBudgetBill.getDynamicObjectCollection("treeentryentity");
                    if (treeEntityColl.isEmpty()){
                        continue;
                    }
                    //遍历预算明细，回写预算项
                    for (DynamicObject treeEntity : treeEntityColl) {
                        // Matching and clearing follow the same rules as on the pmas_outbudget
                        // path.
                        if (StringUtils.equals(OperationEnum.AUDIT.getValue(), operationKey)){//审核回写，反审核设置为null
                            String entryId = treeEntity.getPkValue().toString();
                            Optional<DynamicObject> first = details.stream().filter(o -> StringUtils.equals(o.getPkValue().toString(), entryId)).findFirst();
                            if (first.isPresent()){
                                DynamicObject proBudget = first.get().getDynamicObject("probudget");
                                treeEntity.set("projectbudgetitem", proBudget);
                            }
                        }else {
                            treeEntity.set("projectbudgetitem", null);
                        }
                    }
                    updateBudgetBills.add(totalBudgetBill);
                }
            }
            // Nothing is saved when no budget bill was collected; otherwise one update call saves
            // them all.
            if (updateBudgetBills.size() > 0){
                SaveServiceHelper.update(updateBudgetBills.toArray(new DynamicObject[0]));
            }
        }
    }
}
