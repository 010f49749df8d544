/*
 * Plain holder filled by Gson from a server reply about one fax. Status and the failure fields are
 * text, like Fax's own.
 */
package com.quavetec.faxappgp.bean;

/**
 * One fax as the server reports it (sendFax and getBaseFaxByIds).
 */
public class SendFaxRspBean {
    /**
     * The server's id is a string, unlike the long row id that Fax keeps for local storage.
     */
    private String id;
    private String status;
    private String failedCode;
    private String failedMsg;
    /**
     * Kept as a single string.
     */
    private String documentUrls;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getFailedCode() {
        return failedCode;
    }

    public void setFailedCode(String failedCode) {
        this.failedCode = failedCode;
    }

    public String getFailedMsg() {
        return failedMsg;
    }

    public void setFailedMsg(String failedMsg) {
        this.failedMsg = failedMsg;
    }

    public String getDocumentUrls() {
        return documentUrls;
    }

    public void setDocumentUrls(String documentUrls) {
        this.documentUrls = documentUrls;
    }
}
