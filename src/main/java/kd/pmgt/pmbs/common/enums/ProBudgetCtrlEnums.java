package kd.pmgt.pmbs.common.enums;

/**
 * Control types of a budget item mapping bill (its controltype).
 */
public enum ProBudgetCtrlEnums {
    /**
     * The exact text stored in controltype, which getValue returns.
     */
    CTRL_SUMYEARBUDGET("sumyearbudget"),
    CTRL_YEARBUDGET("yearbudget");

    private final String value;

    ProBudgetCtrlEnums(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
