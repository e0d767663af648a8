/*
 * Holds a signed-in user's reply fields as strings set one by one; the status, error message,
 * first and last name and phone number can be read back, while the error code, session values,
 * phone-verified flag and credits only have setters.
 */
package models;

/**
 * Signed-in user from a sign-in response. All values are kept as strings.
 */
public class User {
    private String status, errorCode, errorMessage, session_name, session, firstName, lastName;
    /**
     * The phone-verified flag and credits are kept as text like the rest; no conversion to a
     * boolean or number happens here.
     */
    private String isPhoneVerified, phonenumber, credits;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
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

    public void setIsPhoneVerified(String isPhoneVerified) {
        this.isPhoneVerified = isPhoneVerified;
    }

    public String getPhonenumber() {
        return phonenumber;
    }

    public void setPhonenumber(String phonenumber) {
        this.phonenumber = phonenumber;
    }

    public void setCredits(String credits) {
        this.credits = credits;
    }
}
