/*
 * Checks the budget relation map's operation plug-in against three behaviours. Submit refuses a
 * project that already has an audited mapping bill. Audit copies each mapped budget item into the
 * matching tree rows of valid budgets, and unaudit clears it. A yearly control type sends the
 * items to the total budget instead of the out budget. Each test starts from the types that
 * declareTypes sets up. The mapping bill always maps detail row 901 to item "建安", and the tests
 * expect only budget tree rows with that same id to receive it.
 */
package kd.pmgt.pmbs.opplugin.upgrade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.pmgt.pmbs.common.enums.BudgetSourceTypeEnum;
import kd.pmgt.pmbs.common.enums.ProBudgetCtrlEnums;
import kd.pmgt.pmbs.opplugin.PlatformTestBase;

class ProBudgetRelationOpPluginTest extends PlatformTestBase {

    /**
     * Row type of the mapping bill's detail entry; its probudget field holds the budget item that
     * the row maps.
     */
    private final DynamicObjectType detailType = new DynamicObjectType("budgetmappingdetail", "probudget");
    /**
     * Shared as the tree row type of both budget entities, so item() reads rows of either budget
     * the same way.
     */
    private final DynamicObjectType treeType = new DynamicObjectType("treeentryentity", "projectbudgetitem");
    private MainEntityType mapType;
    private MainEntityType projectType;
    private DynamicObject project;
    private DynamicObject budgetItem;

    @BeforeEach
    void declareTypes() {
        // Only the mapping bill is declared with the plug-in class; the budgets and master data
        // below pass null.
        mapType = declare("pmbs_budgetrelationmap", ProBudgetRelationOpPlugin.class, "project", "billstatus", "controltype");
        mapType.addEntry("budgetmappingdetail", detailType);
        // Both budget entities get identical fields, so a test can tell which of the two the
        // plug-in wrote to.
        for (String budget : new String[]{"pmas_outbudget", "pmas_totalbudget"}) {
            declare(budget, null, "project", "isvalid", "sourcetype").addEntry("treeentryentity", treeType);
        }
        projectType = declare("pmas_project", null, "name");
        // The name "一期" reappears at the start of the refusal message expected in
        // refusesSubmitWhenProjectHasAuditedMapping.
        project = saved(projectType, "name", "一期");
        budgetItem = saved(declare("pmbs_budgetitem", null, "name"), "name", "建安");
    }

    /** A budget of the project whose tree rows have the given ids. */
    private DynamicObject budget(String entity, boolean valid, BudgetSourceTypeEnum sourceType, long... rowIds) {
        DynamicObject budget = record(EntityMetadataCache.getDataEntityType(entity), "project", project,
                "isvalid", valid, "sourcetype", sourceType.getValue());
        for (long rowId : rowIds) {
            // Row ids are set explicitly so that they can equal detail row 901; a row such as 902
            // has no detail row to match.
            budget.getDynamicObjectCollection("treeentryentity").add(record(treeType, "id", rowId));
        }
        SaveServiceHelper.save(new DynamicObject[]{budget});
        return budget;
    }

    /** A saved mapping bill whose detail row 901 maps to the budget item. */
    private DynamicObject mapping(String controlType) {
        DynamicObject bill = record(mapType, "project", project, "billstatus", "A", "controltype", controlType);
        // The fixed id 901 is the key that budget tree rows must share to receive the item.
        bill.getDynamicObjectCollection("budgetmappingdetail").add(record(detailType, "id", 901L, "probudget", budgetItem));
        SaveServiceHelper.save(new DynamicObject[]{bill});
        return bill;
    }

    private static Object item(DynamicObject budget, int row) {
        // Reloading reads what the operation stored rather than the in-memory budget, which the
        // operation does not hold.
        DynamicObjectCollection rows = reload(budget).getDynamicObjectCollection("treeentryentity");
        DynamicObject value = rows.get(row).getDynamicObject("projectbudgetitem");
        // Null when the row has no item, which is what the unmatched, invalid and cleared rows are
        // expected to show.
        return value == null ? null : value.getString("name");
    }

    @Test
    void refusesSubmitWhenProjectHasAuditedMapping() {
        // Audits a first mapping, so the project "一期" already has an audited bill when the submit
        // runs.
        run("audit", "pmbs_budgetrelationmap", mapping("other"));
        DynamicObject otherProjectBill = record(mapType, "project", saved(projectType, "name", "二期"));

        // Both bills go through one submit: the first repeats project "一期", the second belongs to
        // "二期", which has no mapping.
        List<String> messages = messages(run("submit", "pmbs_budgetrelationmap", record(mapType, "project", project), otherProjectBill));

        // Exactly one message is expected, for the duplicate only.
        assertEquals(List.of("一期项目已存在项目预算项关系映射单据，不允许重复映射。"), messages);
        // The bill for the other project still reaches status "B", so a refusal stops only its own
        // bill.
        assertEquals("B", reload(otherProjectBill).getString("billstatus"));
    }

    @Test
    void auditWritesItemsToValidOutBudgetsAndUnauditClears() {
        DynamicObject outBudget = budget("pmas_outbudget", true, BudgetSourceTypeEnum.OUT, 901L, 902L);
        DynamicObject invalid = budget("pmas_outbudget", false, BudgetSourceTypeEnum.OUT, 901L);
        DynamicObject bill = mapping("other");

        run("audit", "pmbs_budgetrelationmap", bill);
        assertEquals("建安", item(outBudget, 0));
        assertNull(item(outBudget, 1));
        // The invalid budget has a row 901 too, yet it stays empty because isvalid is false.
        assertNull(item(invalid, 0));

        run("unaudit", "pmbs_budgetrelationmap", bill);
        // Unaudit undoes the audit: row 901, filled before, is empty again.
        assertNull(item(outBudget, 0));
    }

    @Test
    void yearlyControlTypesWriteToTotalBudget() {
        DynamicObject totalBudget = budget("pmas_totalbudget", true, BudgetSourceTypeEnum.TOTAL, 901L);
        DynamicObject outBudget = budget("pmas_outbudget", true, BudgetSourceTypeEnum.OUT, 901L);

        run("audit", "pmbs_budgetrelationmap", mapping(ProBudgetCtrlEnums.CTRL_YEARBUDGET.getValue()));

        assertEquals("建安", item(totalBudget, 0));
        // The out budget is valid and has row 901, yet it gets nothing once the control type is
        // yearly.
        assertNull(item(outBudget, 0));
    }
}
