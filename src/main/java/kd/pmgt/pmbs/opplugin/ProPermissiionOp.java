/*
 * Keeps two summary text fields and an enable flag in step with the form's data during its
 * operations. The prepare hook asks the framework to load the five fields used later, so each is
 * present when the transaction hook runs. Inside the transaction, "enable" and "disable" set the
 * flag to "1" or "0" and save every entity at once. "save" rewrites "rolesstr" and "excluprojstr"
 * from the names in the two collections.
 */
package kd.pmgt.pmbs.opplugin;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class ProPermissiionOp extends AbstractOperationServicePlugIn{
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // Fields not listed here may be absent from the entities handed to
        // beginOperationTransaction, so each field read or set below must appear in this list.
        e.getFieldKeys().add("enable");
        e.getFieldKeys().add("roles");
        e.getFieldKeys().add("rolesstr");
        e.getFieldKeys().add("exclusionproj");
        e.getFieldKeys().add("excluprojstr");
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        DynamicObject[] dataEntities=e.getDataEntities();
        String operationKey = e.getOperationKey();
        switch (operationKey){
            case "enable":
                for(DynamicObject obj:dataEntities){
                    obj.set("enable", "1");
                }
                // The whole batch is saved in one call after every flag is set.
                SaveServiceHelper.save(dataEntities);
                break;
            case "disable":
                for(DynamicObject obj:dataEntities){
                    obj.set("enable", "0");
                }
                SaveServiceHelper.save(dataEntities);
                break;
            // No save call is made here; the text fields are only set on the entities this
            // operation is already processing.
            case "save":
                for(DynamicObject obj:dataEntities){
                    DynamicObjectCollection roles = obj.getDynamicObjectCollection("roles");
                    if(roles!=null){
                        // Each collection row points to the record it references through
                        // "fbasedataId", and that record supplies the name.
                        List<DynamicObject> roleObjs = roles.stream().map(ro -> ro.getDynamicObject("fbasedataId")).collect(Collectors.toList());
                        // Names are joined in row order, so roles named A and B give "A,B". An
                        // empty collection gives "".
                        String rolestr = roleObjs.stream().map(roleobj -> roleobj.getString("name")).collect(Collectors.joining(","));
                        obj.set("rolesstr", rolestr);
                    }
                    // The excluded projects go through the same steps, producing "excluprojstr".
                    DynamicObjectCollection projs = obj.getDynamicObjectCollection("exclusionproj");
                    if(projs != null){
                        List<DynamicObject> proObjs = projs.stream().map(pro -> pro.getDynamicObject("fbasedataId")).collect(Collectors.toList());
                        String projsStr = proObjs.stream().map(proj -> proj.getString("name")).collect(Collectors.joining(","));
                        obj.set("excluprojstr",projsStr);
                    }
                }

                break;
        }
    }
}
