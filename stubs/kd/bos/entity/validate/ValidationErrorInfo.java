// Stand-in for the platform's ValidationErrorInfo: one error of an operation, for one entity. Only
// the entity's index and the message are read here.
package kd.bos.entity.validate;

public class ValidationErrorInfo {

    private final int dataEntityIndex;
    private final String message;

    public ValidationErrorInfo(String errorCode, Object pkValue, int dataEntityIndex, int rowIndex,
            String validatorKey, String title, String message, ErrorLevel level) {
        this.dataEntityIndex = dataEntityIndex;
        this.message = message;
    }

    public int getDataEntityIndex() {
        return dataEntityIndex;
    }

    public String getMessage() {
        return message;
    }
}
