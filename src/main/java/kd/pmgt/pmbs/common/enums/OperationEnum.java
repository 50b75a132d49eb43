package kd.pmgt.pmbs.common.enums;

/**
 * Operation keys, compared with the key of the running operation.
 */
public enum OperationEnum {
    /**
     * Only these three keys exist. For example, unsubmit has no constant.
     */
    SUBMIT("submit"),
    AUDIT("audit"),
    UNAUDIT("unaudit");

    private final String value;

    OperationEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
