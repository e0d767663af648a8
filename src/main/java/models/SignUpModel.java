/*
 * Holds the fields of a sign-up reply as plain strings, each filled through its own setter; only
 * the status and the account can be read back through getters.
 */
package models;

/**
 * Sign-up response. All values are kept as strings.
 */
public class SignUpModel {
    /**
     * Every field starts null and stays null until its setter runs, so getStatus and getAccount
     * return null for a reply that never set them.
     */
    private String status, errorCode, errorMessage, session_name, session, firstName, lastName;
    private String account;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setSession_name(String session_name) {
        this.session_name = session_name;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }
}
