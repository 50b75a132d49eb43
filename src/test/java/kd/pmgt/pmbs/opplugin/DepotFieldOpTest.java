/*
 * Checks that deleting a depot field is refused when its name appears as a fieldname in the rows
 * of a project kind control setting. An unlisted field in the same batch is still deleted.
 */
package kd.pmgt.pmbs.opplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.MainEntityType;

class DepotFieldOpTest extends PlatformTestBase {

    @Test
    void refusesDeletingFieldListedInProjectKindSetting() {
        MainEntityType fieldType = declare("pmbs_depotfield", DepotFieldOp.class, "name");
        DynamicObjectType rowType = new DynamicObjectType("entryentity", "fieldname");
        MainEntityType settingType = declare("pmbs_prokindctrlsetting", null);
        settingType.addEntry("entryentity", rowType);
        DynamicObject setting = record(settingType);
        // This row has no fieldname, so the check has to cope with empty names.
        setting.getDynamicObjectCollection("entryentity").add(record(rowType));
        setting.getDynamicObjectCollection("entryentity").add(record(rowType, "fieldname", "投资额"));
        // The setting is stored before the fields exist and holds only the text 投资额, so the match
        // is made by name, not by reference.
        run("save", "pmbs_prokindctrlsetting", setting);
        DynamicObject listed = saved(fieldType, "name", "投资额");
        DynamicObject unlisted = saved(fieldType, "name", "工期");

        List<String> messages = messages(run("delete", "pmbs_depotfield", listed, unlisted));

        // Only the listed field produces a message; the unlisted one passes silently.
        assertEquals(List.of("该单据已经被项目分类单据引用，无法删除。"), messages);
        assertNotNull(reload(listed));
        assertNull(reload(unlisted));
    }
}
