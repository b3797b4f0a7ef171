// Stand-in for the xUtils 3 library: the URL, headers, form body and options of one request,
// written for this project.
package org.xutils.http;

import java.util.LinkedHashMap;
import java.util.Map;

public class RequestParams {

    private final String uri;
    private final Map<String, String> headers = new LinkedHashMap<String, String>();
    private final Map<String, String> bodyParams = new LinkedHashMap<String, String>();
    private int connectTimeout = 15 * 1000;
    private String saveFilePath;
    private boolean autoResume;
    private boolean autoRename;

    public RequestParams(String uri) {
        this.uri = uri;
    }

    public void setHeader(String name, String value) {
        headers.put(name, value);
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public void addBodyParameter(String name, String value) {
        bodyParams.put(name, value);
    }

    public void setSaveFilePath(String saveFilePath) {
        this.saveFilePath = saveFilePath;
    }

    /** Kept for the callers; downloads here always start over. */
    public void setAutoResume(boolean autoResume) {
        this.autoResume = autoResume;
    }

    /** Kept for the callers; downloads here always keep the given name. */
    public void setAutoRename(boolean autoRename) {
        this.autoRename = autoRename;
    }

    public String getUri() {
        return uri;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public Map<String, String> getBodyParams() {
        return bodyParams;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public String getSaveFilePath() {
        return saveFilePath;
    }

    @Override
    public String toString() {
        return uri;
    }
}
