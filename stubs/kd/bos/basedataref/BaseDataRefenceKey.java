// Stand-in for the platform's BaseDataRefenceKey: one reference, named by the referencing entity.
package kd.bos.basedataref;

public class BaseDataRefenceKey {

    private final String refEntityKey;

    public BaseDataRefenceKey(String refEntityKey) {
        this.refEntityKey = refEntityKey;
    }

    public String getRefEntityKey() {
        return refEntityKey;
    }
}
