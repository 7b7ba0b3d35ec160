/*
 * A plain holder that binds the login answer. Its user fields have the same names as those in
 * UserInformation, so they can be copied across field by field.
 */
package de.qualadex.qualadex.model.doellken.helper;

/**
 * Answer of the login call: the user's data on success, else the errorCode.
 */
public class UserLoginResponseDataWrapper {
    /**
     * Check this first. The user fields below are meaningful only when it is true, and errorCode
     * only when it is false.
     */
    private boolean success;
    private String errorCode;
    private String firstName;
    private String lastName;
    private String emailAddress;
    /**
     * The token the chat screen later reads from the stored UserInformation.
     */
    private String chatToken;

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

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public String getChatToken() {
        return chatToken;
    }

    public void setChatToken(String chatToken) {
        this.chatToken = chatToken;
    }
}
