/*
 * Models a payment request reply: the shared status and error fields plus three payload strings,
 * emailBody, redirectUrl and html, each with its own getter.
 */
package models;

/**
 * Payment request response: the confirmation email body, or the page to open.
 */
public class EvvazaOfficeResponse {
    /**
     * emailBody, redirectUrl and html are independent fields, and each stays null unless its
     * setter runs, so a caller must check the one it uses before reading it.
     */
    private String status, errorCode, errorMessage, emailBody, redirectUrl, html;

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

    public String getEmailBody() {
        return emailBody;
    }

    public void setEmailBody(String emailBody) {
        this.emailBody = emailBody;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }
}
