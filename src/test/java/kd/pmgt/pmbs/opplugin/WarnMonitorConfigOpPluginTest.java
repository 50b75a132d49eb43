/*
 * Checks that enabling a warning monitor config switches on the warning messages of its solution
 * and copies the config's warnlevel onto them, while messages of other solutions are left alone.
 * It also checks that disable and delete switch those messages off again.
 */
package kd.pmgt.pmbs.opplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;

class WarnMonitorConfigOpPluginTest extends PlatformTestBase {

    @Test
    void switchesMessagesOfTheSolutionOnAndOff() {
        MainEntityType solutionType = declare("pmbs_warnsolution", null, "name");
        MainEntityType messageType = declare("pmbs_warnmessage", null, "createtime", "message", "enable", "project", "dataid",
                "warnlevel", "warnsolution");
        MainEntityType configType = declare("pmbs_warnmonitorconfig", WarnMonitorConfigOpPlugin.class, "warnsolution",
                "billstatus", "warnlevel");
        DynamicObject solution = saved(solutionType, "name", "超预算");
        // Messages start disabled at level 1, so both the flag change and the level change are
        // visible.
        DynamicObject first = saved(messageType, "warnsolution", solution, "enable", "0", "warnlevel", "1");
        DynamicObject second = saved(messageType, "warnsolution", solution, "enable", "0", "warnlevel", "1");
        // This message belongs to another solution, 超期, and must stay off.
        DynamicObject other = saved(messageType, "warnsolution", saved(solutionType, "name", "超期"), "enable", "0", "warnlevel", "1");
        DynamicObject config = saved(configType, "warnsolution", solution, "warnlevel", "3");

        run("enable", "pmbs_warnmonitorconfig", config);
        for (DynamicObject message : new DynamicObject[]{first, second}) {
            assertEquals("1", reload(message).getString("enable"));
            assertEquals("3", reload(message).getString("warnlevel"));
        }
        assertEquals("0", reload(other).getString("enable"));

        run("disable", "pmbs_warnmonitorconfig", config);
        assertEquals("0", reload(first).getString("enable"));
        run("enable", "pmbs_warnmonitorconfig", config);
        // The config is enabled again first, so this shows that delete by itself turns the
        // messages off; warnlevel stays 3, so only the flag is reset.
        run("delete", "pmbs_warnmonitorconfig", config);
        assertEquals("0", reload(second).getString("enable"));
        assertEquals("3", reload(second).getString("warnlevel"));
    }
}
