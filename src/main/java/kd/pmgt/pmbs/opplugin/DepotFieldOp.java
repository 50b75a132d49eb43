/*
 * Refuses to delete a depot field whose name is used as a field name in any project kind control
 * setting. On delete, a validator loads every pmbs_prokindctrlsetting record and walks the
 * fieldname values of their entryentity rows. On the first exact match it adds one error for the
 * field being deleted. Other operations are not checked.
 */
package kd.pmgt.pmbs.opplugin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class DepotFieldOp extends AbstractOperationServicePlugIn {

    private static final String OPERATE_DELETE = "delete";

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
                String operateKey = getOperateKey();
                switch (operateKey) {
                    case OPERATE_DELETE:
                        // 删除时校验项目分类页引用
                        validateDelete(e);
                        break;
                    default:
                }
            }

            private void validateDelete(AddValidatorsEventArgs e) {
                // Each entity in the batch is checked on its own, and only entities with a match
                // get an error.
                ExtendedDataEntity[] dataEntities = this.getDataEntities();
                for (ExtendedDataEntity dataEntity : dataEntities) {
                    //当前要删除的单据
                    DynamicObject depotField = dataEntity.getDataEntity();
                    // Matching uses this name string, not a primary key, and is case-sensitive.
                    String name = depotField.getString("name");
                    //查询项目分类设置
                    DynamicObject[] projectKinds = BusinessDataServiceHelper.load("pmbs_prokindctrlsetting", "id,proapplybilltype,proposalctrlapplyamt,applyctrlapprovalamt,budgetauditctrldrawupamt,absolutectrl,projectbugamtctrl,proyearbudgetamtctrl,probudgetctrl,overallctrlyear,projectctrlbudget,investbudgeconamt,outbudgettpl,inbudgettpl,ismajortype,enable,budgetcontrolmode,projectcostcontrol,probilltype,proposalbilltype,entryentity.id,entryentity.fieldname,entryentity.showname,entryentity.fieldtype,entryentity.ismustinput,entryentity.fieldkey,entryentity.assistgroup,spventryentity.id,spventryentity.spvprojectstage,spventryentity.workitem,spventryentity.keyitem,spventryentity.sysbill,spventryentity.keypropconfigid,projectkind,projectstageentry.id,projectstageentry.projectstage,budgetstageentry.id,budgetstageentry.budgetstage,outtreeentryentity.id,outtreeentryentity.outbudgetitem,outtreeentryentity.outbudgetname,intreeentryentity.id,intreeentryentity.inbudgetitem,intreeentryentity.inbudgetname,attachtypeentry.id,attachtypeentry.attachtype,attachtypeentry.necessary,filetypeentry.id,filetypeentry.filetype,filetypeentry.mustrecord,filetypeentry.moreuploads,indexentry.indexname,indexentry.standardindex,indexentry.excellentindex", new QFilter[0]);
                    // The label lets the inner match leave both loops at once, so a field used in
                    // several settings still gets a single error.
                    projectKindLoop:
                    for (DynamicObject projectKind : projectKinds) {
                        DynamicObjectCollection dynamicObjectCollection = projectKind.getDynamicObjectCollection("entryentity");
                        for (DynamicObject entry : dynamicObjectCollection) {
                            String fieldName = entry.getString("fieldname");
                            // Rows with no field name never match.
                            if (fieldName != null && fieldName.equals(name)) {
                                // The error is attached to this entity alone.
                                this.addErrorMessage(dataEntity, ResManager.loadKDString("该单据已经被项目分类单据引用，无法删除。","DepotFieldOp_0","pmgt-pmbs-opplugin"));
                                break projectKindLoop;
                            }
                        }
                    }
                }
            }
        });
    }

}
