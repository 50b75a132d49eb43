/*
 * Blocks submit, unsubmit, audit and unaudit on a bill when a project it references is financially
 * or business closed. One validator is registered. For each bill, it sends the bill to the check
 * that matches the operation key and records any non-blank result as that bill's error. Each check
 * tests the header "project" field first. It tests the "projectentry" rows only if the header
 * passed, so a bill gets at most one message. The checks are protected, so a subclass can override
 * them per operation.
 */
package kd.pmgt.pmbs.opplugin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.pmgt.pmbs.common.enums.ProjectStatusEnum;

public class ProjectValidateOp extends AbstractOperationServicePlugIn {
    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new AbstractValidator() {
            @Override
            public void validate() {

                ExtendedDataEntity[] dataEntities = this.getDataEntities();
                for (ExtendedDataEntity dataEntity : dataEntities) {
                    // The key is the same for every entity in the batch. Any other operation
                    // leaves result null, so no error is added.
                    String operateKey = this.getOperateKey();
                    String result = null;
                    switch (operateKey) {
                        case "submit":
                            result = validateSubmit(dataEntity);
                            break;
                        case "unsubmit":
                            result = validateUnSubmit(dataEntity);
                            break;
                        case "audit":
                            result = validateAudit(dataEntity);
                            break;
                        case "unaudit":
                            result = validateUnAudit(dataEntity);
                            break;
                        default:
                    }
                    if (StringUtils.isNotBlank(result)) {
                        addErrorMessage(dataEntity, result);
                    }
                }
            }
        });
    }

    /**
     * This is the unaudit check. The other three checks below differ from it only in the suffix
     * that their resource key adds to the reason.
     */
    protected String validateUnAudit(ExtendedDataEntity dataEntity) {
        DynamicObject model = dataEntity.getDataEntity();
        String result = validateProjectStatus(model);
        if (StringUtils.isBlank(result)) {
            result = validateEntryProjectStatus(null, model);
        }
        if (StringUtils.isNotBlank(result)) {
            // The localized template wraps the closed-project reason with an operation-specific
            // suffix. For example, the reason for bill B001 on project P becomes that reason
            // followed by the "do not unaudit" text.
            return String.format(ResManager.loadKDString("%s，请勿反审核。", "ProjectValidateOp_0", "pmgt-pmbs-opplugin"), result);
        }
        return null;
    }

    protected String validateAudit(ExtendedDataEntity dataEntity) {
        DynamicObject model = dataEntity.getDataEntity();
        String result = validateProjectStatus(model);
        if (StringUtils.isBlank(result)) {
            result = validateEntryProjectStatus(null, model);
        }
        if (StringUtils.isNotBlank(result)) {
            return String.format(ResManager.loadKDString("%s，请勿审核。", "ProjectValidateOp_1", "pmgt-pmbs-opplugin"), result);
        }
        return null;
    }

    protected String validateUnSubmit(ExtendedDataEntity dataEntity) {
        DynamicObject model = dataEntity.getDataEntity();
        String result = validateProjectStatus(model);
        if (StringUtils.isBlank(result)) {
            result = validateEntryProjectStatus(null, model);
        }
        if (StringUtils.isNotBlank(result)) {
            return String.format(ResManager.loadKDString("%s，请勿撤销。", "ProjectValidateOp_2", "pmgt-pmbs-opplugin"), result);
        }
        return null;
    }

    protected String validateSubmit(ExtendedDataEntity dataEntity) {
        DynamicObject model = dataEntity.getDataEntity();
        String result = validateProjectStatus(model);
        if (StringUtils.isBlank(result)) {
            result = validateEntryProjectStatus(null, model);
        }
        if (StringUtils.isNotBlank(result)) {
            return String.format(ResManager.loadKDString("%s，请勿提交。", "ProjectValidateOp_3", "pmgt-pmbs-opplugin"), result);
        }
        return null;
    }

    /**
     * This returns null when the bill type has no "project" property, when the project is empty,
     * or when its status is missing. A financial-close match is tested before a business-close
     * match. Both compare status numbers ignoring case.
     */
    protected String validateProjectStatus(DynamicObject model) {
        // Checking the type before reading the value lets bills without a header project field
        // pass.
        if (null == model.getDynamicObjectType().getProperty("project")) {
            return null;
        }
        DynamicObject project = model.getDynamicObject("project");
        String number = model.getString("billno");
        if (null == project) {
            return null;
        }
        DynamicObject proStatus = project.getDynamicObject("prostatus");
        if (null != proStatus && StringUtils.equalsIgnoreCase(proStatus.getString("number"), ProjectStatusEnum.FINANCIAL_CLOSE.getValue())) {
            return String.format(ResManager.loadKDString("单据编号：%1$s，项目：%2$s，已经财务关闭。", "ProjectValidateOp_4", "pmgt-pmbs-opplugin"), number, project.getString("name"));
        } else if (null != proStatus && StringUtils.equalsIgnoreCase(proStatus.getString("number"), ProjectStatusEnum.BUSSINESS_CLOSE.getValue())) {
            return String.format(ResManager.loadKDString("单据编号：%1$s，项目：%2$s，已经业务关闭。", "ProjectValidateOp_5", "pmgt-pmbs-opplugin"), number, project.getString("name"));
        }
        return null;
    }

    /**
     * A blank entryFieldKey falls back to "projectentry". Every caller in this class passes null,
     * so that entry is always the one checked here.
     */
    protected String validateEntryProjectStatus(String entryFieldKey, DynamicObject model) {
        String number = model.getString("billno");
        if (StringUtils.isBlank(entryFieldKey)) {
            entryFieldKey = "projectentry";
        }
        if (null == model.getDynamicObjectType().getProperty(entryFieldKey)) {
            return null;
        }
        DynamicObjectCollection entrys = model.getDynamicObjectCollection(entryFieldKey);
        // Entry rows without a "project" column pass without being read.
        if (null == entrys.getDynamicObjectType().getProperty("project")) {
            return null;
        }
        // Rows with no project are skipped. The first closed project found stops the loop, so
        // later closed rows are not reported.
        for (DynamicObject entry : entrys) {
            DynamicObject project = entry.getDynamicObject("project");
            if (null == project) {
                continue;
            }
            DynamicObject proStatus = project.getDynamicObject("prostatus");
            if (null != proStatus
                    && StringUtils.equalsIgnoreCase(proStatus.getString("number"), ProjectStatusEnum.FINANCIAL_CLOSE.getValue())) {
                return String.format(ResManager.loadKDString("单据编号：%1$s，项目：%2$s，已经财务关闭。", "ProjectValidateOp_4", "pmgt-pmbs-opplugin"),
                        number, project.getString("name"));
            } else if (null != proStatus
                    && StringUtils.equalsIgnoreCase(proStatus.getString("number"), ProjectStatusEnum.BUSSINESS_CLOSE.getValue())) {
                return String.format(ResManager.loadKDString("单据编号：%1$s，项目：%2$s，已经业务关闭。", "ProjectValidateOp_5", "pmgt-pmbs-opplugin"),
                        number, project.getString("name"));
            }
        }
        return null;
    }
}
