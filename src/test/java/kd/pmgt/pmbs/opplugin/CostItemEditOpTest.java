/*
 * Checks that a new cost item is refused when its parent is referenced by another entity. A parent
 * that only has child items still accepts new children.
 */
package kd.pmgt.pmbs.opplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;

class CostItemEditOpTest extends PlatformTestBase {

    @Test
    void refusesChildOfParentReferencedByAnotherEntity() {
        MainEntityType type = declare("pmbs_costitem", CostItemEditOp.class, "name", "parent");
        MainEntityType costType = declare("pmco_cost", null, "costitem");
        DynamicObject usedParent = saved(type, "name", "人工费");
        DynamicObject parentOfItems = saved(type, "name", "材料费");
        saved(costType, "costitem", usedParent);
        saved(type, "name", "钢材", "parent", parentOfItems);
        DynamicObject underUsed = record(type, "name", "普工", "parent", usedParent);
        DynamicObject underItems = record(type, "name", "水泥", "parent", parentOfItems);

        // Both new items are saved in one batch, and only underUsed is expected to produce a
        // message.
        List<String> messages = messages(run("save", "pmbs_costitem", underUsed, underItems));

        assertEquals(List.of("上级 人工费 成本项已被引用，不允许新增下级。"), messages);
        // The refused record keeps primary key 0, so it was never stored; the accepted one was
        // given a key.
        assertEquals(0L, underUsed.getPkValue());
        assertNotEquals(0L, underItems.getPkValue());
    }
}
