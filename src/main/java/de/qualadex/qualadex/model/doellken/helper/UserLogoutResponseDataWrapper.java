package de.qualadex.qualadex.model.doellken.helper;

/**
 * Answer of the logout call; errorCode is set when success is false.
 */
public class UserLogoutResponseDataWrapper {
    private boolean success;
    private String errorCode;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }
}
