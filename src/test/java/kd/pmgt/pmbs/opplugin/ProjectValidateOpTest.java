/*
 * Checks that submit, unsubmit, audit and unaudit of a bill are refused when the bill's project,
 * or a project in its projectentry rows, has a status numbered financialclose or bussinessclose.
 * The message names the bill number, the project and the kind of closing, and ends with a suffix
 * that depends on the operation. Open projects pass, and so do bill types that have no project
 * field at all. The projects and statuses are rebuilt before each test.
 */
package kd.pmgt.pmbs.opplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.MainEntityType;
import kd.pmgt.pmbs.common.enums.ProjectStatusEnum;

class ProjectValidateOpTest extends PlatformTestBase {

    private final DynamicObjectType rowType = new DynamicObjectType("projectentry", "project");
    private MainEntityType billType;
    private DynamicObject openProject;
    private DynamicObject financiallyClosed;
    private DynamicObject businessClosed;

    @BeforeEach
    void declareTypes() {
        MainEntityType statusType = declare("pmas_prostatus", null, "number");
        MainEntityType projectType = declare("pmas_project", null, "name", "prostatus");
        // The open project has no status record at all, so a missing prostatus must count as open.
        openProject = saved(projectType, "name", "开放项目");
        financiallyClosed = saved(projectType, "name", "财务关闭项目", "prostatus",
                saved(statusType, "number", ProjectStatusEnum.FINANCIAL_CLOSE.getValue()));
        businessClosed = saved(projectType, "name", "业务关闭项目", "prostatus",
                saved(statusType, "number", ProjectStatusEnum.BUSSINESS_CLOSE.getValue()));
        billType = declare("pmbs_bill", ProjectValidateOp.class, "billno", "billstatus", "project");
        billType.addEntry("projectentry", rowType);
    }

    @Test
    void refusesSubmitOfBillWithClosedProject() {
        DynamicObject closed = record(billType, "billno", "B1", "project", financiallyClosed);
        DynamicObject open = record(billType, "billno", "B2", "project", openProject);

        // The closed and the open bill go into one submit, so only B1 is expected to be refused.
        List<String> messages = messages(run("submit", "pmbs_bill", closed, open));

        assertEquals(List.of("单据编号：B1，项目：财务关闭项目，已经财务关闭。，请勿提交。"), messages);
        // The open bill went through, so its stored billstatus is B.
        assertEquals("B", reload(open).getString("billstatus"));
    }

    @Test
    void checksEntryRowsWithSuffixForEachOperation() {
        DynamicObject bill = record(billType, "billno", "B3", "project", openProject);
        // This row has no project and must be skipped; the head project is open, so only the
        // second row's closed project produces a message.
        bill.getDynamicObjectCollection("projectentry").add(record(rowType));
        bill.getDynamicObjectCollection("projectentry").add(record(rowType, "project", businessClosed));
        // Operation keys mapped to their suffixes; the expected message puts "，" between "已经业务关闭。"
        // and the suffix.
        Map<String, String> suffixes = Map.of("submit", "请勿提交。", "unsubmit", "请勿撤销。", "audit", "请勿审核。", "unaudit", "请勿反审核。");

        // The same bill runs through each of the four operations in turn, and each run must return
        // exactly that one message.
        suffixes.forEach((key, suffix) -> assertEquals(List.of("单据编号：B3，项目：业务关闭项目，已经业务关闭。，" + suffix),
                messages(run(key, "pmbs_bill", bill))));
    }

    @Test
    void billTypeWithoutProjectPasses() {
        // The type has neither a project field nor a projectentry, so the check must let it
        // through.
        MainEntityType plainType = declare("pmbs_plainbill", ProjectValidateOp.class, "billno", "billstatus");

        assertTrue(run("audit", "pmbs_plainbill", record(plainType, "billno", "B4")).isSuccess());
    }
}
