/*
 * Carries the user's credit balance as a string beside the status and error fields.
 */
package models;

/**
 * Credits of the user.
 */
public class MyCredit {
    /**
     * Only credit has a getter here, and it stays null until setCredit runs.
     */
    private String status, errorCode, errorMessage, credit;

    public void setStatus(String status) {
        this.status = status;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getCredit() {
        return credit;
    }

    public void setCredit(String credit) {
        this.credit = credit;
    }
}
