// Stand-in for the platform's BusinessDataServiceHelper: loads copies of stored records. Every
// field is loaded, whatever the selected properties.
package kd.bos.servicehelper;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        return DataStore.find(entityName, record -> Arrays.stream(filters).allMatch(filter -> filter.test(record)))
                .toArray(new DynamicObject[0]);
    }

    public static DynamicObject[] load(Object[] pks, DynamicObjectType type) {
        List<Object> pkList = Arrays.asList(pks);
        return DataStore.find(type.getName(), record -> pkList.contains(record.getPkValue())).toArray(new DynamicObject[0]);
    }

    /** The first match, or null. */
    public static DynamicObject loadSingle(String entityName, String selectProperties, QFilter[] filters) {
        DynamicObject[] records = load(entityName, selectProperties, filters);
        return records.length == 0 ? null : records[0];
    }

    public static DynamicObject loadSingle(String entityName, QFilter[] filters) {
        return loadSingle(entityName, null, filters);
    }
}
