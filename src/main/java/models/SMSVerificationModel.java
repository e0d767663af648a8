/*
 * Carries only the status and error envelope of a verification reply, with no payload fields.
 */
package models;

/**
 * Phone and SMS code verification response.
 */
public class SMSVerificationModel {
    /**
     * status and errorMessage can be read back; errorCode is only set here.
     */
    private String status, errorCode, errorMessage;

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
}
