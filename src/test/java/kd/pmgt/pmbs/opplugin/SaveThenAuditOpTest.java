/*
 * Checks, for each plug-in listed in the CSV source, that one save of two bills starting at status
 * A leaves both stored with billstatus C.
 */
package kd.pmgt.pmbs.opplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;

/** IndustryCategoryOp and ProNegativeListOp: a save is followed by submit and audit. */
class SaveThenAuditOpTest extends PlatformTestBase {

    @ParameterizedTest
    @CsvSource({"pmbs_industrykind, kd.pmgt.pmbs.opplugin.IndustryCategoryOp",
            "pmbs_pronegativelist, kd.pmgt.pmbs.opplugin.ProNegativeListOp"})
    void savedBillsEndAudited(String entity, Class<?> plugIn) {
        MainEntityType type = declare(entity, plugIn, "name", "billstatus");
        DynamicObject first = record(type, "name", "一", "billstatus", "A");
        DynamicObject second = record(type, "name", "二", "billstatus", "A");

        // Both bills go into one save, so the submit and audit that follow must cover every bill
        // in the batch.
        run("save", entity, first, second);

        assertEquals("C", reload(first).getString("billstatus"));
        assertEquals("C", reload(second).getString("billstatus"));
    }
}
