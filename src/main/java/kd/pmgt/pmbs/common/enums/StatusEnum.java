package kd.pmgt.pmbs.common.enums;

/**
 * Bill statuses, as stored in billstatus.
 */
public enum StatusEnum {
    /**
     * "C" is what billstatus holds once a bill is audited, as the tests check.
     */
    CHECKED("C");

    private final String value;

    StatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
