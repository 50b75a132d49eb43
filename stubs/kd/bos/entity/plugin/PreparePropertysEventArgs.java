// Stand-in for the platform's PreparePropertysEventArgs: the fields a plug-in asks to be loaded.
// The stand-in's store always loads every field.
package kd.bos.entity.plugin;

import java.util.ArrayList;
import java.util.List;

public class PreparePropertysEventArgs {

    private final List<String> fieldKeys = new ArrayList<>();

    public List<String> getFieldKeys() {
        return fieldKeys;
    }
}
