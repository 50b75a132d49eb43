// Stand-in for the platform's DeleteServiceHelper: removes records from the store.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.servicehelper.DataStore;

public class DeleteServiceHelper {

    public static void delete(DynamicObjectType type, Object[] pks) {
        for (Object pk : pks) {
            DataStore.remove(type.getName(), pk);
        }
    }
}
