/*
 * Edits a URL as two parts: a base URL without its query, and a map of query parameters. The
 * constructor parses the query into the map and removes it from the stored URL. addPath changes
 * the base, and the putQueryParam, hasQueryParam and getQueryParamValue methods work on the map.
 * build joins the two parts again with "?" and "&".
 */
package com.talmetix.android.shared.util;

import android.net.Uri;
import android.text.TextUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class URLBuilder {
    /**
     * A HashMap, so build may order parameters differently from the input, and a repeated key
     * keeps only its last value.
     */
    private Map<String, String> queryParams;
    private URL url;

    public URLBuilder(String url) throws MalformedURLException {
        this(new URL(url));
    }

    public URLBuilder(URL url) {
        queryParams = encodeQuery(url);
        String query = url.getQuery();
        if(!TextUtils.isEmpty(query)){
            StringBuilder sb = new StringBuilder(url.toString());

            // strip the query part (and the preceding '?') from the URL
            sb.delete(sb.indexOf("?" + query), sb.length());
            // Everything from "?query" to the end is cut off, so a fragment after the query is
            // removed too.
            try {
                this.url = new URL(sb.toString());
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
        else{
            this.url = url;
        }
    }

    public List<String> encodePath(){
        List<String> pathSegments = new ArrayList<>();
        TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter('/');
        splitter.setString(this.url.getPath());
        // The path "/a/b" gives "", "a", "b", because the leading slash produces an empty first
        // segment.
        while (splitter.hasNext()){
            pathSegments.add(splitter.next());
        }
        return pathSegments;
    }

    public void addPath(String path){
        // A "/" is always inserted, so the base "/v1" plus "items" gives "/v1/items".
        String urlPath = this.url.getPath() + "/" + path;
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme(this.url.getProtocol());
        uriBuilder.path(urlPath);
        // Only the scheme, authority and path are rebuilt. The query is safe in queryParams, but a
        // fragment is dropped.
        uriBuilder.encodedAuthority(this.url.getAuthority());
        try {
            this.url = new URL(uriBuilder.build().toString());
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    private Map<String, String> encodeQuery(URL url){
        Map<String, String> queryParams = new HashMap<>();
        String query = url.getQuery();
        if (!TextUtils.isEmpty(query)) {
            String[] params = TextUtils.split(query, "&");
            for (int i = 0; i < params.length; i++) {
                // Splits at the first '=' only, so "a=b=c" maps a to "b=c" and a bare "flag" maps
                // to "". Values keep their percent-encoding.
                String[] keyValue = params[i].split("=", 2);
                queryParams.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
            }
        }
        return queryParams;
    }

    private String decodeQuery(Map<String, String> queryParams){
        StringBuilder sb = new StringBuilder();
        Iterator<Map.Entry<String, String>> iterator = queryParams.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<String, String> keyValue = iterator.next();
            // Entry.toString gives key=value, so a "flag" entry with an empty value becomes
            // "flag=".
            sb.append(keyValue.toString());

            if (iterator.hasNext()) {
                sb.append('&');
            }
        }
        return sb.toString();
    }

    public URL build(){
        // With no parameters the base URL is returned without a trailing '?'.
        if (queryParams.isEmpty())return url;
        try {
            // Keys and values are appended without encoding, so putQueryParam needs text that is
            // already encoded.
            return new URL(url.toString() + "?" + decodeQuery(queryParams));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public boolean hasQueryParam(String key){
        return queryParams.containsKey(key);
    }

    public String getQueryParamValue(String key){
        return queryParams.get(key);
    }

    public void putQueryParam(String key, String value){
        // Replaces any existing value and shows up in the next build.
        queryParams.put(key, value);
    }
}
