// Stand-in for the platform's database: one in-memory store of records by entity name and pk. A
// record or entry row saved with pk 0 gets the next free id; the store keeps copies.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class DataStore {

    private static final Map<String, Map<Object, DynamicObject>> RECORDS = new HashMap<>();
    private static long nextId = 1;

    public static synchronized void clear() {
        RECORDS.clear();
    }

    public static synchronized void store(DynamicObject record) {
        assignIds(record);
        RECORDS.computeIfAbsent(record.getDataEntityType().getName(), name -> new LinkedHashMap<>())
                .put(record.getPkValue(), copy(record));
    }

    public static synchronized void remove(String entityName, Object pk) {
        RECORDS.getOrDefault(entityName, new HashMap<>()).remove(pk);
    }

    /** Copies of the records of the entity that match. */
    public static synchronized List<DynamicObject> find(String entityName, Predicate<DynamicObject> match) {
        List<DynamicObject> found = new ArrayList<>();
        for (DynamicObject record : RECORDS.getOrDefault(entityName, new HashMap<>()).values()) {
            if (match.test(record)) {
                found.add(copy(record));
            }
        }
        return found;
    }

    /** Every stored record, of every entity. */
    public static synchronized List<DynamicObject> all() {
        List<DynamicObject> all = new ArrayList<>();
        RECORDS.values().forEach(records -> all.addAll(records.values()));
        return all;
    }

    private static void assignIds(DynamicObject record) {
        long id = (Long) record.getPkValue();
        if (id == 0L) {
            record.set("id", nextId++);
        } else {
            nextId = Math.max(nextId, id + 1);
        }
        for (DynamicProperty property : record.getDynamicObjectType().getProperties()) {
            if (property.getEntryType() != null) {
                record.getDynamicObjectCollection(property.getName()).forEach(DataStore::assignIds);
            }
        }
    }

    private static DynamicObject copy(DynamicObject record) {
        DynamicObject copy = new DynamicObject(record.getDynamicObjectType());
        for (DynamicProperty property : record.getDynamicObjectType().getProperties()) {
            Object value = record.get(property.getName());
            if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = copy.getDynamicObjectCollection(property.getName());
                ((DynamicObjectCollection) value).forEach(row -> rows.add(copy(row)));
            } else {
                copy.set(property.getName(), value);
            }
        }
        return copy;
    }
}
