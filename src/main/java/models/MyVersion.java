/*
 * Carries the version string from the server beside the status and error fields.
 */
package models;

/**
 * Required app version response.
 */
public class MyVersion {
    /**
     * version is raw text, so comparing "1.10" with "1.9" as strings orders them differently than
     * comparing their parts as numbers.
     */
    private String status, errorCode, errorMessage, version;

    public void setStatus(String status) {
        this.status = status;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
