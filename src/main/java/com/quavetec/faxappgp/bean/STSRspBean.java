/*
 * Holds the temporary credentials and the target of an object-store upload as the server returns
 * them. The key id, the key secret and the security token are meant to be used together.
 */
package com.quavetec.faxappgp.bean;

/**
 * Temporary object-store credentials from getStsInfo.
 */
public class STSRspBean {
    private String endpoint;
    private String accessKeyId;
    private String accessKeySecret;
    private String securityToken;
    /**
     * Together with endpoint, this names where an upload goes. All five values are null when the
     * answer lacks them.
     */
    private String bucketName;

    public String getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public void setAccessKeyId(String accessKeyId) {
        this.accessKeyId = accessKeyId;
    }

    public String getAccessKeySecret() {
        return accessKeySecret;
    }

    public void setAccessKeySecret(String accessKeySecret) {
        this.accessKeySecret = accessKeySecret;
    }

    public String getSecurityToken() {
        return securityToken;
    }

    public void setSecurityToken(String securityToken) {
        this.securityToken = securityToken;
    }

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }
}
