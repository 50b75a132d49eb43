// Stand-in for the platform's operation service: runs an operation on an entity's records through
// the plug-ins its type lists, in the platform's order, with the operation's own effect between the
// transaction's begin and end.
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ValidationErrorInfo;

public class OperationServiceHelper {

    /** The billstatus each of these operations stores. */
    private static final Map<String, String> BILL_STATUS = Map.of("submit", "B", "unsubmit", "A", "audit", "C", "unaudit", "A");

    public static OperationResult executeOperate(String operationKey, String entityNumber, DynamicObject[] dataEntities,
            OperateOption option) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entityNumber);
        OperationResult result = new OperationResult();
        List<AbstractOperationServicePlugIn> plugIns = new ArrayList<>();
        for (String className : type.getPlugIns()) {
            try {
                plugIns.add((AbstractOperationServicePlugIn) Class.forName(className).getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create plug-in " + className, e);
            }
        }
        PreparePropertysEventArgs prepareArgs = new PreparePropertysEventArgs();
        AddValidatorsEventArgs validatorArgs = new AddValidatorsEventArgs();
        for (AbstractOperationServicePlugIn plugIn : plugIns) {
            plugIn.setOperationResult(result);
            plugIn.onPreparePropertys(prepareArgs);
            plugIn.onAddValidators(validatorArgs);
        }

        ExtendedDataEntity[] entities = new ExtendedDataEntity[dataEntities.length];
        for (int index = 0; index < dataEntities.length; index++) {
            entities[index] = new ExtendedDataEntity(dataEntities[index], index);
        }
        for (AbstractValidator validator : validatorArgs.getValidators()) {
            validator.initialize(operationKey, entities, result);
            validator.validate();
        }
        Set<Integer> failed = result.getAllErrorInfo().stream().map(ValidationErrorInfo::getDataEntityIndex).collect(Collectors.toSet());
        List<ExtendedDataEntity> valid = Arrays.stream(entities).filter(entity -> !failed.contains(entity.getDataEntityIndex()))
                .collect(Collectors.toList());
        if (valid.isEmpty()) {
            return result;
        }

        BeforeOperationArgs beforeArgs = new BeforeOperationArgs(operationKey, valid);
        plugIns.forEach(plugIn -> plugIn.beforeExecuteOperationTransaction(beforeArgs));
        if (beforeArgs.isCancel()) {
            result.setSuccess(false);
            return result;
        }
        DynamicObject[] bills = valid.stream().map(ExtendedDataEntity::getDataEntity).toArray(DynamicObject[]::new);
        BeginOperationTransactionArgs beginArgs = new BeginOperationTransactionArgs(operationKey, bills);
        plugIns.forEach(plugIn -> plugIn.beginOperationTransaction(beginArgs));
        // The store is written to directly here, with no transaction around these steps, so an
        // exception thrown by a later plug-in leaves the saved or deleted records in place, unlike
        // the platform, which rolls the operation's transaction back.
        if ("save".equals(operationKey)) {
            SaveServiceHelper.save(bills);
        } else if ("delete".equals(operationKey)) {
            DeleteServiceHelper.delete(type, Arrays.stream(bills).map(DynamicObject::getPkValue).toArray());
        } else if (BILL_STATUS.containsKey(operationKey)) {
            for (DynamicObject bill : bills) {
                bill.set("billstatus", BILL_STATUS.get(operationKey));
            }
            SaveServiceHelper.save(bills);
        }
        EndOperationTransactionArgs endArgs = new EndOperationTransactionArgs(operationKey, bills);
        plugIns.forEach(plugIn -> plugIn.endOperationTransaction(endArgs));
        return result;
    }
}
