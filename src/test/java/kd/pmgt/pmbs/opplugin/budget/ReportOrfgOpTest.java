/*
 * Checks that only one report org setting without a billcode may exist, while settings with a
 * billcode are not limited in this way. It also checks that re-saving the existing global setting
 * passes and that delete removes settings.
 */
package kd.pmgt.pmbs.opplugin.budget;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.pmgt.pmbs.opplugin.PlatformTestBase;

class ReportOrfgOpTest extends PlatformTestBase {

    @Test
    void allowsOneGlobalSettingAndDeletes() {
        MainEntityType billType = declare("bos_billtype", null, "name");
        MainEntityType type = declare("pmbs_reqorgconf", ReportOrfgOp.class, "enable", "number", "name", "description", "status",
                "billcode", "reportorg");
        DynamicObject global = saved(type, "name", "全局");
        DynamicObject specific = saved(type, "name", "合同", "billcode", saved(billType, "name", "支出合同"));

        // A second setting without a billcode is refused, because global already exists.
        assertEquals(List.of("已有设置记录，请调整已有设置记录。"), messages(run("save", "pmbs_reqorgconf", record(type, "name", "第二全局"))));
        // A setting with its own billcode passes even though other settings exist.
        assertTrue(run("save", "pmbs_reqorgconf", record(type, "name", "付款", "billcode", saved(billType, "name", "付款"))).isSuccess());
        global.set("name", "全局设置");
        // Re-saving global must not count as a second global setting.
        assertTrue(run("save", "pmbs_reqorgconf", global).isSuccess());

        assertTrue(run("delete", "pmbs_reqorgconf", global, specific).isSuccess());
        assertNull(reload(global));
        assertNull(reload(specific));
    }
}
