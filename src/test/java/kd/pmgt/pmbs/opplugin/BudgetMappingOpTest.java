/*
 * Checks that saving a budget mapping bill drops the entry rows whose budget item is not a leaf.
 * Rows with a leaf item and rows with no item are kept, in their original order.
 */
package kd.pmgt.pmbs.opplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.MainEntityType;

class BudgetMappingOpTest extends PlatformTestBase {

    @Test
    void savesOnlyRowsOfLeafItemsOrWithoutItem() {
        MainEntityType itemType = declare("pmbs_budgetitem", null, "name", "isleaf");
        DynamicObjectType rowType = new DynamicObjectType("budgetmappingentry", "budgetitem");
        MainEntityType type = declare("pmbs_budgetmapping", BudgetMappingOp.class);
        type.addEntry("budgetmappingentry", rowType);
        DynamicObject group = saved(itemType, "name", "工程", "isleaf", false);
        DynamicObject leaf = saved(itemType, "name", "建安", "isleaf", true);
        DynamicObject bill = record(type);
        // Four rows in the order group, leaf, empty, group; removing both group rows leaves the
        // leaf row first and the empty row second.
        for (DynamicObject item : new DynamicObject[]{group, leaf, null, group}) {
            bill.getDynamicObjectCollection("budgetmappingentry").add(record(rowType, "budgetitem", item));
        }

        run("save", "pmbs_budgetmapping", bill);

        // Reloading reads the stored bill, so the assertions see the rows as written after the
        // plug-in ran, not the bill in memory.
        DynamicObjectCollection rows = reload(bill).getDynamicObjectCollection("budgetmappingentry");
        assertEquals(2, rows.size());
        assertEquals("建安", rows.get(0).getDynamicObject("budgetitem").getString("name"));
        assertNull(rows.get(1).getDynamicObject("budgetitem"));
    }
}
