/*
 * Gives every test one way to declare entity types, build and store records, run operations and
 * read back what was stored, over a store that is emptied before each test. Records are filled
 * from alternating name and value arguments. run goes through the platform's operation service, so
 * plug-ins bound to the type take part, while saved writes straight to the store with no plug-in
 * involved. messages and reload turn results into values that are easy to assert on.
 */
package kd.pmgt.pmbs.opplugin;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ValidationErrorInfo;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DataStore;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Does the host's part for the tests: declares entity types with their plug-in, stores records and
 * runs operations through the platform's operation service.
 */
public abstract class PlatformTestBase {

    @BeforeEach
    void emptyStore() {
        // JUnit runs a superclass @BeforeEach before the subclass's own, so declarations and
        // records made there survive this clear.
        DataStore.clear();
    }

    protected static MainEntityType declare(String name, Class<?> plugIn, String... properties) {
        // The entity key doubles as its display name; a test that needs a distinct display name
        // builds MainEntityType itself.
        MainEntityType type = new MainEntityType(name, name, properties);
        // null binds no plug-in, for types that only hold referenced data.
        if (plugIn != null) {
            type.addPlugIn(plugIn.getName());
        }
        EntityMetadataCache.register(type);
        return type;
    }

    protected static DynamicObject record(DynamicObjectType type, Object... namesAndValues) {
        DynamicObject record = new DynamicObject(type);
        // Arguments come in pairs, with the property name at the even index and its value right
        // after it. For example, ("name", "A", "number", "01") sets two properties, and an odd
        // count fails on the last name.
        for (int index = 0; index < namesAndValues.length; index += 2) {
            record.set((String) namesAndValues[index], namesAndValues[index + 1]);
        }
        return record;
    }

    protected static DynamicObject saved(DynamicObjectType type, Object... namesAndValues) {
        DynamicObject record = record(type, namesAndValues);
        // Stores the record without running an operation, so no plug-in validation or follow-up
        // applies.
        SaveServiceHelper.save(new DynamicObject[]{record});
        return record;
    }

    protected static OperationResult run(String operationKey, String entity, DynamicObject... bills) {
        // Each call gets fresh default options.
        return OperationServiceHelper.executeOperate(operationKey, entity, bills, OperateOption.create());
    }

    protected static List<String> messages(OperationResult result) {
        // Keeps only the message texts, in the order the result reports them; an empty list means
        // no errors.
        return result.getAllErrorInfo().stream().map(ValidationErrorInfo::getMessage).collect(Collectors.toList());
    }

    /** The stored record, or null when it is gone. */
    protected static DynamicObject reload(DynamicObject record) {
        // Looks the record up by primary key in its own type and returns null when nothing is
        // found.
        DynamicObject[] found = BusinessDataServiceHelper.load(new Object[]{record.getPkValue()}, record.getDynamicObjectType());
        return found.length == 0 ? null : found[0];
    }
}
