// Stand-in for the platform's dynamic property: a name, and the row type when it is an entry.
package kd.bos.dataentity.metadata.dynamicobject;

public class DynamicProperty {

    private final String name;
    private final DynamicObjectType entryType;

    public DynamicProperty(String name, DynamicObjectType entryType) {
        this.name = name;
        this.entryType = entryType;
    }

    public String getName() {
        return name;
    }

    /** Null for a plain field. */
    public DynamicObjectType getEntryType() {
        return entryType;
    }
}
