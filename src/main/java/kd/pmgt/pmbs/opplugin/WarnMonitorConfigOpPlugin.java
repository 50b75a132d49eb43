/*
 * Pushes a warning-monitor configuration's state onto the "pmbs_warnmessage" records produced
 * under the same warning solution. The prepare hook loads the config fields read in the
 * transaction. Enabling a config marks each matching message enabled and copies the config's
 * warning level onto it. Disabling or deleting a config marks them disabled. Configs without a
 * solution are skipped.
 */
package kd.pmgt.pmbs.opplugin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.pmgt.pmbs.common.enums.DefaultEnum;

public class WarnMonitorConfigOpPlugin extends AbstractOperationServicePlugIn {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        e.getFieldKeys().add("warnsolution");
        e.getFieldKeys().add("billstatus");
        e.getFieldKeys().add("warnlevel");
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        DynamicObject[] dataEntities = e.getDataEntities();
        String operationKey = e.getOperationKey();
        switch (operationKey) {
            case "enable":
                for (DynamicObject obj : dataEntities) {
                    // The level is read before the solution check, but it is only used when a
                    // solution exists.
                    String warnLevel = obj.getString("warnlevel");
                    DynamicObject warnsolution = obj.getDynamicObject("warnsolution");
                    if (warnsolution == null) {
                        continue;
                    }
                    // Messages are matched to a config through the primary key of its solution.
                    QFilter solutionFilter = new QFilter("warnsolution", "=", warnsolution.getPkValue());
                    // Only the listed fields are loaded, and the update writes back the two fields
                    // changed here.
                    DynamicObject[] updateWarnMessages = BusinessDataServiceHelper.load("pmbs_warnmessage", "createtime,message,enable,project,dataid,warnlevel", new QFilter[]{solutionFilter});
                    for(DynamicObject warnMessage:updateWarnMessages) {
                        warnMessage.set("enable",DefaultEnum.YES.getValue());
                        warnMessage.set("warnlevel",warnLevel);
                    }
                    // Each config's messages are updated in a separate call. If two configs share
                    // a solution, the later one's level is the one that remains.
                    SaveServiceHelper.update(updateWarnMessages);
                }

                break;
            // Delete falls through to disable, so messages are kept but switched off rather than
            // removed.
            case "disable":
            case "delete":
                for (DynamicObject obj : dataEntities) {
                    DynamicObject warnsolution = obj.getDynamicObject("warnsolution");
                    if(warnsolution!=null){
                        QFilter solutionFilter = new QFilter("warnsolution", "=", warnsolution.getPkValue());
                        DynamicObject[] updateWarnMessages = BusinessDataServiceHelper.load("pmbs_warnmessage", "createtime,message,enable,project,dataid,warnlevel", new QFilter[]{solutionFilter});
                        for(DynamicObject warnMessage:updateWarnMessages) {
                            // The warning level is left as it was; only the enable flag changes.
                            warnMessage.set("enable",DefaultEnum.NO.getValue());
                        }
                        SaveServiceHelper.update(updateWarnMessages);
                    }
                }

                break;
        }
    }
}
