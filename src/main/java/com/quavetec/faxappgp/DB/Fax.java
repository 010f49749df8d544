/*
 * Holds one fax as plain fields with getters and setters, and has no logic of its own. FaxManager
 * writes the whole object as JSON with Gson. It also copies type, status and send_id into columns
 * of their own, so those three must be set before a store, or the queries on them miss the fax.
 * Gson names the JSON keys after the fields, so renaming a field leaves stored rows unable to fill
 * it. Every code here, such as type and status, is text, so compare it with equals and not as a
 * number.
 */
package com.quavetec.faxappgp.DB;

/**
 * A fax: a draft (type "0"), a sent fax ("1") or a received fax ("2"); a new one is "-1".
 * Sent faxes have a status: "1" sending, "2" delivered, "-1" failed. The pages are a JSON list of
 * FaxItemBean in faxPicPathList, and imageSrc names the folder of its files. The screens hand it
 * on as JSON; FaxManager stores it. An id of 0 means not stored yet.
 */
public class Fax {
    /**
     * Local row id. FaxManager.addFax sets it from the insert, each query overwrites it from the
     * row, and updateFax and deleteFax match rows by it. It is also written inside the JSON, where
     * the copy made before the insert still holds 0.
     */
    private long id;
    /**
     * Stored both in the JSON and in the type column that getAllFaxsByType filters on; a change
     * reaches that column only through addFax or updateFax.
     */
    private String type;
    /**
     * Also kept in the status column. getAllFaxsByTypeAndStatus picks rows where it is "1", so a
     * fax left at any other value drops out of that list.
     */
    private String status;
    private String name;
    private String phone;
    private String email;
    private String subject;
    private String message;
    private String recipientName;
    private String faxCode;
    private String country;
    private String countryCode;
    private int pic_id;
    /**
     * A JSON array held as a plain string, so Gson writes it escaped inside the row's JSON and
     * callers parse it a second time into FaxItemBean pages.
     */
    private String faxPicPathList;
    private String imageSrc;
    private long createTime;
    private long updateTime;
    private long sendTime;
    /**
     * Copied to the send_id column. getFaxBySendId returns the lowest-id row with this value, so
     * duplicates after the first are never found that way.
     */
    private String send_id;
    /**
     * failedCode and failedMsg, like every field except type, status and send_id, live only in the
     * JSON, so no query can filter on them.
     */
    private String failedCode;
    private String failedMsg;
    private String pdf_name;
    private String pdf_url;
    private String pdf_path;
    private String data1;
    private String data8;
    private String data9;
    private String data10;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getRecipientName() {
        return recipientName;
    }

    public void setRecipientName(String recipientName) {
        this.recipientName = recipientName;
    }

    public String getFaxCode() {
        return faxCode;
    }

    public void setFaxCode(String faxCode) {
        this.faxCode = faxCode;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public int getPic_id() {
        return pic_id;
    }

    public void setPic_id(int pic_id) {
        this.pic_id = pic_id;
    }

    public String getFaxPicPathList() {
        return faxPicPathList;
    }

    public void setFaxPicPathList(String faxPicPathList) {
        this.faxPicPathList = faxPicPathList;
    }

    public String getImageSrc() {
        return imageSrc;
    }

    public void setImageSrc(String imageSrc) {
        this.imageSrc = imageSrc;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public long getSendTime() {
        return sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public String getSend_id() {
        return send_id;
    }

    public void setSend_id(String send_id) {
        this.send_id = send_id;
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

    public String getPdf_name() {
        return pdf_name;
    }

    public void setPdf_name(String pdf_name) {
        this.pdf_name = pdf_name;
    }

    public String getPdf_url() {
        return pdf_url;
    }

    public void setPdf_url(String pdf_url) {
        this.pdf_url = pdf_url;
    }

    public String getPdf_path() {
        return pdf_path;
    }

    public void setPdf_path(String pdf_path) {
        this.pdf_path = pdf_path;
    }

    public String getData1() {
        return data1;
    }

    public void setData1(String data1) {
        this.data1 = data1;
    }

    public String getData8() {
        return data8;
    }

    public void setData8(String data8) {
        this.data8 = data8;
    }

    public String getData9() {
        return data9;
    }

    public void setData9(String data9) {
        this.data9 = data9;
    }

    public String getData10() {
        return data10;
    }

    public void setData10(String data10) {
        this.data10 = data10;
    }
}
