/*
 * Plain holder for one page, written to and read from JSON with Gson. SignActivity reads a page
 * from its "item" extra, fills in the signed image and the signature's position, and returns the
 * page as JSON.
 */
package com.quavetec.faxappgp.bean;

/**
 * One page of a fax. The images go from the original through the crop to the processed image
 * (handleImg) and the signed one (handleSignImg); a cover page is always the first page.
 */
public class FaxItemBean {
    /**
     * Public, and unlike the other fields it is read through getCoverPage. Gson keys it by the
     * field name, isCoverPage.
     */
    public boolean isCoverPage;
    private boolean isTxt;
    /**
     * The page number is text, not an int.
     */
    private String pageNo;
    private String originalImg;
    private String cropImg;
    private String handleImg;
    /**
     * SignActivity sets this to the adjusted picture's path, or to handleImg when none came back.
     */
    private String handleSignImg;
    private int handleWidth;
    private int handleHeight;
    /**
     * activeX and activeY hold where AdjustSignActivity placed the signature; SignActivity stores
     * 0 for either one when the result lacks it.
     */
    private float activeX;
    private float activeY;

    public boolean getCoverPage() {
        return isCoverPage;
    }

    public void setCoverPage(boolean coverPage) {
        isCoverPage = coverPage;
    }

    public boolean getTxt() {
        return isTxt;
    }

    public void setTxt(boolean txt) {
        isTxt = txt;
    }

    public String getPageNo() {
        return pageNo;
    }

    public void setPageNo(String pageNo) {
        this.pageNo = pageNo;
    }

    public String getOriginalImg() {
        return originalImg;
    }

    public void setOriginalImg(String originalImg) {
        this.originalImg = originalImg;
    }

    public String getCropImg() {
        return cropImg;
    }

    public void setCropImg(String cropImg) {
        this.cropImg = cropImg;
    }

    public String getHandleImg() {
        return handleImg;
    }

    public void setHandleImg(String handleImg) {
        this.handleImg = handleImg;
    }

    public String getHandleSignImg() {
        return handleSignImg;
    }

    public void setHandleSignImg(String handleSignImg) {
        this.handleSignImg = handleSignImg;
    }

    public int getHandleWidth() {
        return handleWidth;
    }

    public void setHandleWidth(int handleWidth) {
        this.handleWidth = handleWidth;
    }

    public int getHandleHeight() {
        return handleHeight;
    }

    public void setHandleHeight(int handleHeight) {
        this.handleHeight = handleHeight;
    }

    public float getActiveX() {
        return activeX;
    }

    public void setActiveX(float activeX) {
        this.activeX = activeX;
    }

    public float getActiveY() {
        return activeY;
    }

    public void setActiveY(float activeY) {
        this.activeY = activeY;
    }
}
