/*
 * Runs one HTTP GET or POST on an AsyncTask background thread, trying up to three times, and hands
 * the response body as a string to an HttpListener on the main thread. A doGet or doPost call sets
 * the mode fields (mIsHttpPost, mPostRequest and one body field) and then calls execute.
 * doInBackground loops over executeHttp, which dispatches to get or to a post overload, each
 * building a fresh DefaultHttpClient. onPostExecute passes the result, null after every attempt
 * fails, to the listener, and onCancelled reports a cancel instead. An AsyncTask executes only
 * once, so each request needs its own HttpTask.
 */
package com.pellalix.utility;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class HttpTask extends AsyncTask<String, Void, String> {

    private static final String TAG = "HttpTask";

    private final static int CONN_TIMEOUT = 15000;
    private final static int SO_TIMEOUT = 20000;
    /**
     * Caps the number of attempts, not extra retries: with 3 the request is sent at most three
     * times.
     */
    private final static int MAX_RETRY_TIME = 3;

    private Context					mContext;
    private HttpListener 			mListener;
    private ArrayList<NameValuePair> mKeyValueArray;
    private JSONObject 				mKeyValueJSONObject;

    /**
     * Attempt counter; every doGet and doPost sets it back to 0 before execute.
     */
    private int mRetryCount;

    /**
     * Selects the POST body: 0 sends mKeyValueArray form-encoded, 1 sends mKeyValueString, 2 sends
     * mKeyValueJSONObject as text; it is not read when mIsHttpPost is false.
     */
    private int mPostRequest;
    private boolean mIsHttpPost;
    private String mKeyValueString;


    public HttpTask(Context context) {
        this.mContext = context;
    }


    @Override
    protected String doInBackground(String... params) {
        HttpResponse httpResponse = null;
        String resultString = null;
        // Any response with a readable body ends the loop whatever its status code, which is only
        // logged; only an exception, a missing entity or content stream, or a failed read leaves
        // resultString null and causes another attempt.
        while (resultString == null && mRetryCount < MAX_RETRY_TIME) {
            // Checked before each attempt so a cancelled task stops retrying; after a cancel
            // AsyncTask skips onPostExecute and calls onCancelled.
            if (isCancelled()) {
                httpResponse = null;
                resultString = null;
                break;
            }

            try {
                final String url = params[0];
                httpResponse = executeHttp(mContext, url);
                // A response that arrives after cancel is dropped unread; the next pass then
                // breaks at the cancel check.
                if (httpResponse != null && !isCancelled()) {
                    int statusCode =  httpResponse.getStatusLine().getStatusCode();
                    Log.d(TAG, "" + toString() + "||st=" + statusCode);

                    HttpEntity entity = httpResponse.getEntity();
                    if(entity != null) {
                        InputStream is = entity.getContent();
                        if (is != null) {
                            resultString = convertStreamToString(is);
                        }
                    }
                }
            } catch (SSLHandshakeException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Counted on every pass, so three failed attempts leave the loop with null.
            mRetryCount ++;
        }
        return resultString;
    }


    private HttpResponse executeHttp(Context context, String url)
            throws SSLHandshakeException, ClientProtocolException, IOException {
        if (mIsHttpPost) {
            // mPostRequest picks the body form, so every retry resends the same body.
            if(mPostRequest == 0) {
                return post(context, url, mKeyValueArray);
            }
            else if(mPostRequest == 1) {
                return post(context, url, mKeyValueString);
            }
            else if(mPostRequest == 2) {
                return post(context, url, mKeyValueJSONObject.toString());
            }
            // Any other mPostRequest value falls back to the name-value array form.
            return mIsHttpPost ? post(context, url, mKeyValueArray) : get(context, url);
        } else {
            return get(context, url);
        }
    }


    /**
     * mIsHttpPost false makes executeHttp skip every body field, whatever earlier values they
     * hold.
     */
    public void doGet(HttpListener listener, String url) {
        this.mListener = listener;
        this.mIsHttpPost = false;
        this.mRetryCount = 0;
        execute(url);
    }


    /**
     * The three doPost overloads differ only in which body field they fill and the matching
     * mPostRequest code; the other body fields are not read.
     */
    public void doPost(HttpListener listener, String keyValueString, String url) {
        this.mListener = listener;
        this.mIsHttpPost = true;
        this.mKeyValueString = keyValueString;
        this.mRetryCount = 0;
        this.mPostRequest = 1;
        execute(url);
    }

    public void doPost(HttpListener listener, ArrayList<NameValuePair> paramsArray, String url) {
        this.mListener = listener;
        this.mIsHttpPost = true;
        this.mKeyValueArray = paramsArray;
        this.mRetryCount = 0;
        this.mPostRequest = 0;
        execute(url);
    }

    public void doPost(HttpListener listener, JSONObject keyValueJSONObject, String url) {
        this.mListener = listener;
        this.mIsHttpPost = true;
        this.mKeyValueJSONObject = keyValueJSONObject;
        this.mRetryCount = 0;
        this.mPostRequest = 2;
        execute(url);
    }


    /**
     * Line breaks are dropped while reading, so a two-line body "a\nb" becomes "ab"; the stream is
     * decoded with the platform default charset. A body cut off while reading gives null, so the
     * attempt counts as failed and is retried.
     */
    private static String convertStreamToString(InputStream is) {
        String line = "";
        StringBuilder total = new StringBuilder();
        BufferedReader rd = new BufferedReader(new InputStreamReader(is));
        try {
            while ((line = rd.readLine()) != null) {
                total.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return total.toString();
    }


    private static HttpResponse get(Context context, String url)
            throws SSLHandshakeException, ClientProtocolException, IOException {
        // Only spaces are escaped: "a b?x=1 2" becomes "a%20b?x=1%202"; every other character goes
        // through as given.
        url = url.replaceAll(" ", "%20");

        // A new client per attempt, with 15 s to connect, 20 s between socket reads and redirects
        // not followed, so a 3xx response is returned as is and its body can become the result.
        HttpClient client = new DefaultHttpClient();
        final HttpParams httpParams = client.getParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, CONN_TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);
        HttpClientParams.setRedirecting(httpParams, false);
        HttpGet get = new HttpGet(url);
        get.setHeader("Content-Type", "application/x-www-form-urlencoded");
        get.setHeader("Charset", "UTF-8");
        return client.execute(get);
    }


    private static HttpResponse post(Context context, String url, String postParams)
            throws SSLHandshakeException, ClientProtocolException, IOException {
        // A null body sends a POST with no entity.
        boolean isPostParams = (postParams != null);
        url = url.replaceAll(" ", "%20");

        HttpClient client = new DefaultHttpClient();
        final HttpParams httpParams = client.getParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, CONN_TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);
        HttpClientParams.setRedirecting(httpParams, false);

        HttpPost post = new HttpPost(url);
        // The same form-urlencoded Content-Type is set for every body form, including the plain
        // string and JSON text sent through this overload.
        post.setHeader("Content-Type", "application/x-www-form-urlencoded");
        post.setHeader("Charset", "UTF-8");
        if (isPostParams) {
            // The string is sent as its UTF-8 bytes exactly as given, with no form encoding.
            post.setEntity(new StringEntity(postParams, "UTF-8"));
        }
        return client.execute(post);
    }


    private static HttpResponse post(Context context, String url, ArrayList<NameValuePair> postParams)
            throws SSLHandshakeException, ClientProtocolException, IOException {
        boolean isPostParams = (postParams != null);
        url = url.replaceAll(" ", "%20");

        HttpClient client = new DefaultHttpClient();
        final HttpParams httpParams = client.getParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, CONN_TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);
        HttpClientParams.setRedirecting(httpParams, false);

        HttpPost post = new HttpPost(url);
        post.setHeader("Content-Type", "application/x-www-form-urlencoded");
        post.setHeader("Charset", "UTF-8");
        if (isPostParams) {
            // Pairs are URL-encoded in UTF-8 and joined with '&': ("a","1") and ("b","x y") give
            // "a=1&b=x+y".
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(postParams, "UTF-8");
            post.setEntity(entity);
        }
        return client.execute(post);
    }


    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // result is null when every attempt failed; the listener is cleared after the call so it
        // is notified at most once.
        if (mListener != null && !isCancelled()) {
            mListener.onResponse(result);
            mListener = null;
        }
    }


    @Override
    protected void onCancelled() {
        super.onCancelled();
        // Runs instead of onPostExecute after a cancel, so the listener gets onCancelled rather
        // than onResponse.
        if (mListener != null) {
            mListener.onCancelled();
            mListener = null;
        }
    }
}
