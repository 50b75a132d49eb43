// Stand-in for the platform's MainEntityType: an entity's type with its display name and the class
// names of the operation plug-ins that the form metadata binds to it.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class MainEntityType extends DynamicObjectType {

    private final LocaleString displayName;
    private final List<String> plugIns = new ArrayList<>();

    public MainEntityType(String name, String displayName, String... propertyNames) {
        super(name, propertyNames);
        this.displayName = new LocaleString(displayName);
    }

    public MainEntityType addPlugIn(String className) {
        plugIns.add(className);
        return this;
    }

    public LocaleString getDisplayName() {
        return displayName;
    }

    public List<String> getPlugIns() {
        return plugIns;
    }
}
