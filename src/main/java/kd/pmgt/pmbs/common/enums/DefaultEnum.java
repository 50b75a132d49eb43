package kd.pmgt.pmbs.common.enums;

/**
 * Yes and no, as stored in an enable flag.
 */
public enum DefaultEnum {
    /**
     * Text written to the flag: "1" for yes and "0" for no.
     */
    YES("1"),
    NO("0");

    private final String value;

    DefaultEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
