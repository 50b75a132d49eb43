// Stand-in for the platform's DynamicObjectType: a named set of properties, "id" always among
// them. An entry property holds rows of its own row type.
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class DynamicObjectType {

    private final String name;
    private final Map<String, DynamicProperty> properties = new LinkedHashMap<>();

    public DynamicObjectType(String name, String... propertyNames) {
        this.name = name;
        properties.put("id", new DynamicProperty("id", null));
        for (String propertyName : propertyNames) {
            properties.put(propertyName, new DynamicProperty(propertyName, null));
        }
    }

    public DynamicObjectType addEntry(String entryName, DynamicObjectType rowType) {
        properties.put(entryName, new DynamicProperty(entryName, rowType));
        return this;
    }

    public String getName() {
        return name;
    }

    /** Null when the type does not declare the property. */
    public DynamicProperty getProperty(String propertyName) {
        return properties.get(propertyName);
    }

    public Collection<DynamicProperty> getProperties() {
        return properties.values();
    }
}
