package kd.pmgt.pmbs.example;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ValidationErrorInfo;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.pmgt.pmbs.opplugin.BudgetItemOp;

/**
 * Does the host's part for BudgetItemOp: declares pmbs_budgetitem with the plug-in bound, saves two
 * items, then a third under the same parent that reuses a name, and prints each result.
 */
public class BudgetItemExample {

    public static void main(String[] args) {
        // Only name, number and parent are declared; addPlugIn binds BudgetItemOp so each save of
        // pmbs_budgetitem runs it.
        MainEntityType type = new MainEntityType("pmbs_budgetitem", "预算项", "name", "number", "parent")
                .addPlugIn(BudgetItemOp.class.getName());
        // Registered before the first save, because executeOperate finds the type by its name.
        EntityMetadataCache.register(type);
        save(type, "建安工程费", "001");
        save(type, "设备购置费", "002");
        // No parent is set, so all three are root items. This one reuses the first name and is
        // expected to be refused.
        save(type, "建安工程费", "003");
    }

    private static void save(MainEntityType type, String name, String number) {
        DynamicObject item = new DynamicObject(type);
        item.set("name", name);
        item.set("number", number);
        OperationResult result = OperationServiceHelper.executeOperate("save", "pmbs_budgetitem", new DynamicObject[]{item},
                OperateOption.create());
        System.out.println("save " + name + " " + number + ": success=" + result.isSuccess());
        // Empty on success; otherwise one line for each refusal.
        for (ValidationErrorInfo errorInfo : result.getAllErrorInfo()) {
            System.out.println("  " + errorInfo.getMessage());
        }
    }
}
