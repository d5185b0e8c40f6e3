/*
 * Stand-in for xUtils 2 RequestParams (no registry serves xUtils 2): the query-string parameters,
 * body parameters, files and headers of one HttpUtils.send request.
 */
package com.lidroid.xutils.http;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {

    private final List<NameValuePair> queryStringParams = new ArrayList<NameValuePair>();
    private final List<NameValuePair> bodyParams = new ArrayList<NameValuePair>();
    private final List<FileItem> files = new ArrayList<FileItem>();
    private final List<HeaderItem> headers = new ArrayList<HeaderItem>();

    public void addQueryStringParameter(String name, String value) {
        queryStringParams.add(new BasicNameValuePair(name, value));
    }

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new BasicNameValuePair(name, value));
    }

    /** Sent as a multipart/form-data part; several files may share one name. */
    public void addBodyParameter(String name, File file) {
        files.add(new FileItem(name, file));
    }

    public List<NameValuePair> getQueryStringParams() {
        return queryStringParams;
    }

    /**
     * Nothing in this stub adds to this list, so it stays empty, whereas xUtils RequestParams
     * fills it through addHeader.
     */
    public List<HeaderItem> getHeaders() {
        return headers;
    }

    public List<NameValuePair> getBodyParams() {
        return bodyParams;
    }

    public List<FileItem> getFiles() {
        return files;
    }

    public static class HeaderItem {
        public final Header header;

        public HeaderItem(Header header) {
            this.header = header;
        }
    }

    public static class FileItem {
        public final String name;
        public final File file;

        FileItem(String name, File file) {
            this.name = name;
            this.file = file;
        }
    }
}
