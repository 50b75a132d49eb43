// Stand-in for the platform's OperationResult: whether an operation went through, and its errors.
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.validate.ValidationErrorInfo;

public class OperationResult {

    private final List<ValidationErrorInfo> errorInfos = new ArrayList<>();
    private boolean success = true;

    public void addErrorInfo(ValidationErrorInfo errorInfo) {
        errorInfos.add(errorInfo);
        success = false;
    }

    public List<ValidationErrorInfo> getAllErrorInfo() {
        return errorInfos;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
