/*
 * Checks that saving a budget item is refused when another item under the same parent already uses
 * its name or its number, with root items compared only with other root items. It also checks that
 * a name reused under a different parent is accepted and that re-saving an existing item passes.
 * The base class empties the store before the type is declared for each test.
 */
package kd.pmgt.pmbs.opplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

class BudgetItemOpTest extends PlatformTestBase {

    private MainEntityType type;

    @BeforeEach
    void declareType() {
        type = declare("pmbs_budgetitem", BudgetItemOp.class, "name", "number", "parent");
    }

    @Test
    void refusesNameOrNumberUsedUnderSameParent() {
        DynamicObject parent = saved(type, "name", "工程", "number", "01");
        saved(type, "name", "建安", "number", "0101", "parent", parent);
        saved(type, "name", "设备", "number", "0102", "parent", parent);

        // 设备 is already used by 0102 under the same parent, so only the name message appears even
        // though 0103 is new.
        assertEquals(List.of("当前名称已被使用。"), messages(run("save", "pmbs_budgetitem", record(type, "name", "设备", "number", "0103", "parent", parent))));
        // The number 0101 clashes while the name 其他 is free, so only the number message appears.
        assertEquals(List.of("当前编码已被使用。"), messages(run("save", "pmbs_budgetitem", record(type, "name", "其他", "number", "0101", "parent", parent))));
        // a root item is compared with the other root items
        assertEquals(List.of("当前名称已被使用。"), messages(run("save", "pmbs_budgetitem", record(type, "name", "工程", "number", "02"))));
        // Three stored items remain, so none of the three refused saves wrote a record.
        assertEquals(3, BusinessDataServiceHelper.load("pmbs_budgetitem", "id", new QFilter[0]).length);
    }

    @Test
    void nameUnderOtherParentAndResavedItemPass() {
        DynamicObject first = saved(type, "name", "工程", "number", "01");
        DynamicObject second = saved(type, "name", "其他", "number", "02");
        saved(type, "name", "建安", "number", "0101", "parent", first);

        // 建安 exists only under first, so saving it under second is accepted.
        assertTrue(run("save", "pmbs_budgetitem", record(type, "name", "建安", "number", "0201", "parent", second)).isSuccess());
        first.set("name", "工程费");
        // Re-saving first keeps its own number 01, which must not count as a clash with itself.
        assertTrue(run("save", "pmbs_budgetitem", first).isSuccess());
        assertEquals("工程费", reload(first).getString("name"));
    }
}
