package com.bririvel.communication.common;

/**
 * The CRM endpoints. Each one is the base address plus its own path, so the calls of a service
 * resolve below it (CRM_USER "/login" becomes "<base>/user/login").
 * <p>
 * The base address is read from the system property {@value #BASE_URL_PROPERTY} on every
 * {@link #getUrl()}, without a trailing slash. Unset, it points at this machine,
 * {@value #DEFAULT_BASE_URL}, where the CRM stand-in server listens by default.
 */
public enum ApiUrl {
    CRM_USER("/user"),
    CAPTCHA("/captcha");

    public static final String BASE_URL_PROPERTY = "crm.url";
    public static final String DEFAULT_BASE_URL = "http://127.0.0.1:8642";

    private final String path;

    ApiUrl(String path) {
        this.path = path;
    }

    /**
     * Read anew on each call, so a changed property applies to the next adapter built.
     */
    public String getUrl() {
        return System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL) + path;
    }
}
