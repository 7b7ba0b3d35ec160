/*
 * A plain holder with one getter and setter per field. It mirrors the user fields of the login
 * answer one to one.
 */
package de.qualadex.qualadex.model.doellken;

/**
 * The logged-in user, stored as JSON in the user data after a login.
 */
public class UserInformation {
    private String firstName;
    private String lastName;
    private String emailAddress;
    /**
     * The chat screen puts this token into the chat page path. A missing value ends up there as
     * the text "null".
     */
    private String chatToken;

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
