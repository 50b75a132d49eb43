package kd.pmgt.pmbs.common.enums;

/**
 * Source types of a project budget (its sourcetype).
 */
public enum BudgetSourceTypeEnum {
    /**
     * The text stored in sourcetype. getValue returns it unchanged.
     */
    OUT("out"),
    TOTAL("total");

    private final String value;

    BudgetSourceTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
