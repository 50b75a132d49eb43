/*
 * Checks that deleting a contract attribute is refused while an expense contract references it. A
 * reference from the list model alone does not block deletion. The other attribute in the same
 * batch is still deleted.
 */
package kd.pmgt.pmbs.opplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;

class ConPropertiesOpTest extends PlatformTestBase {

    @Test
    void refusesDeletingAttributeReferencedOutsideListModel() {
        MainEntityType attrType = declare("pmct_contattr", ConPropertiesOp.class, "name");
        // The type is built by hand instead of through declare, so its display name 支出合同 differs
        // from its key; the refusal message quotes that display name.
        MainEntityType contractType = new MainEntityType("pmct_outcontract", "支出合同", "contattr");
        EntityMetadataCache.register(contractType);
        MainEntityType modelType = declare("pmct_contattrlistmodel", null, "contattr");
        DynamicObject used = saved(attrType, "name", "施工");
        DynamicObject listedOnly = saved(attrType, "name", "采购");
        saved(contractType, "contattr", used);
        saved(modelType, "contattr", used);
        saved(modelType, "contattr", listedOnly);

        // Both attributes go into one delete, which shows that refusal is decided per record.
        List<String> messages = messages(run("delete", "pmct_contattr", used, listedOnly));

        assertEquals(List.of("当前合同属性已被单据“支出合同”引用，不能执行删除操作。"), messages);
        assertNotNull(reload(used));
        assertNull(reload(listedOnly));
    }
}
