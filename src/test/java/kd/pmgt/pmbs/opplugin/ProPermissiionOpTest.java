/*
 * Checks that the enable and disable operations on a project permission write "1" and "0" to the
 * enable flag of only the records passed. It also checks that saving joins the names of the
 * selected roles and excluded projects into rolesstr and excluprojstr.
 */
package kd.pmgt.pmbs.opplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.MainEntityType;

class ProPermissiionOpTest extends PlatformTestBase {

    /**
     * One multi-select row type, holding fbasedataId, serves both the roles and the exclusionproj
     * entries.
     */
    private final DynamicObjectType selectedType = new DynamicObjectType("mulbasedata", "fbasedataId");
    private MainEntityType type;

    @BeforeEach
    void declareType() {
        type = declare("pmbs_propermission", ProPermissiionOp.class, "enable", "rolesstr", "excluprojstr");
        type.addEntry("roles", selectedType).addEntry("exclusionproj", selectedType);
    }

    @Test
    void enableAndDisableWriteTheFlag() {
        DynamicObject first = saved(type, "enable", "0");
        DynamicObject second = saved(type, "enable", "0");

        run("enable", "pmbs_propermission", first, second);
        assertEquals("1", reload(first).getString("enable"));
        assertEquals("1", reload(second).getString("enable"));

        // Disable is given only first, so second must keep the "1" set by enable.
        run("disable", "pmbs_propermission", first);
        assertEquals("0", reload(first).getString("enable"));
        assertEquals("1", reload(second).getString("enable"));
    }

    @Test
    void saveJoinsSelectedNames() {
        MainEntityType named = declare("bos_named", null, "name");
        DynamicObject permission = record(type);
        for (String role : new String[]{"管理员", "经理"}) {
            // Each role is stored as a named record and referenced by one row; the row order gives
            // "管理员,经理", joined by a comma with no space.
            permission.getDynamicObjectCollection("roles").add(record(selectedType, "fbasedataId", saved(named, "name", role)));
        }
        permission.getDynamicObjectCollection("exclusionproj").add(record(selectedType, "fbasedataId", saved(named, "name", "一期")));

        run("save", "pmbs_propermission", permission);

        assertEquals("管理员,经理", reload(permission).getString("rolesstr"));
        assertEquals("一期", reload(permission).getString("excluprojstr"));
    }
}
