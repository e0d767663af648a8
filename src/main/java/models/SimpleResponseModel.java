/*
 * Holds the status, error code, error message and message of a reply as strings; each has a
 * setter, and all but the error code have a getter.
 */
package models;

/**
 * Response that carries only a status and a message.
 */
public class SimpleResponseModel {
    /**
     * All four start null until set.
     */
    private String status, errorCode, errorMessage, message;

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

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
