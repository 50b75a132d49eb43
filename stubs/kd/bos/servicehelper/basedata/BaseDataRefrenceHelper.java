// Stand-in for the platform's BaseDataRefrenceHelper: finds the stored records, entry rows
// included, that reference a record, and names each one's entity.
package kd.bos.servicehelper.basedata;

import java.util.ArrayList;
import java.util.List;

import kd.bos.basedataref.BaseDataRefenceKey;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.servicehelper.DataStore;

public class BaseDataRefrenceHelper {

    public static List<BaseDataRefenceKey> getAllRefs(String entityName, Object pk) {
        List<BaseDataRefenceKey> refs = new ArrayList<>();
        for (DynamicObject record : DataStore.all()) {
            if (references(record, entityName, pk)) {
                refs.add(new BaseDataRefenceKey(record.getDataEntityType().getName()));
            }
        }
        return refs;
    }

    private static boolean references(DynamicObject record, String entityName, Object pk) {
        for (DynamicProperty property : record.getDynamicObjectType().getProperties()) {
            Object value = record.get(property.getName());
            if (value instanceof DynamicObject && entityName.equals(((DynamicObject) value).getDataEntityType().getName())
                    && pk.equals(((DynamicObject) value).getPkValue())) {
                return true;
            }
            if (value instanceof DynamicObjectCollection
                    && ((DynamicObjectCollection) value).stream().anyMatch(row -> references(row, entityName, pk))) {
                return true;
            }
        }
        return false;
    }
}
