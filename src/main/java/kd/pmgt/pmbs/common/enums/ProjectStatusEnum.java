package kd.pmgt.pmbs.common.enums;

/**
 * Numbers of the project status records that close a project.
 */
public enum ProjectStatusEnum {
    /**
     * Matched against the number of the project's prostatus record.
     */
    FINANCIAL_CLOSE("financialclose"),
    BUSSINESS_CLOSE("bussinessclose");

    private final String value;

    ProjectStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
