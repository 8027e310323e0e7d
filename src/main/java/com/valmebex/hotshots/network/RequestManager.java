/*
 * Posts form-encoded parameters to the single endpoint held in the url string resource and returns
 * the response body as a String. sendRequest takes a list of name-value pairs and goes through the
 * Apache HttpClient from HttpClientFactory, while getRequest takes a map and writes the body
 * itself over HttpURLConnection. Both log and swallow every exception and return an empty string
 * on failure.
 */
package com.valmebex.hotshots.network;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;

import com.valmebex.hotshots.R;
import com.valmebex.hotshots.util.HttpClientFactory;
import com.valmebex.hotshots.util.Utility;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * Sends HTTP POST requests to the API endpoint.
 */
public class RequestManager {

    private static final String TAG = RequestManager.class.getSimpleName();

    public static String sendRequest(final Context context, final List<NameValuePair> listNameVal) {
        String strAPIResponse = "";

        try {
            Utility.logMessage(TAG, "NameValuePairs: " + listNameVal.toString());
            String strAPIEndpoint = context.getString(R.string.url);
            URI uri = new URI(strAPIEndpoint);

            // Assign HttpPost to the API endpoint
            HttpClient myClient = HttpClientFactory.getThreadSafeClient(context);
            HttpPost request = new HttpPost();

            request.setURI(uri);
            request.addHeader("Content-Type", context.getString(R.string.form_url_encoded));
            request.addHeader("charset", "UTF-8");

            // Encodes the pairs as the form body in UTF-8, the charset the header above names.
            request.setEntity(new UrlEncodedFormEntity(listNameVal, "UTF-8"));

            BasicResponseHandler responseHandler = new BasicResponseHandler();

            BasicHttpParams httpParams = new BasicHttpParams();
            // Both timeouts are 60000 ms, that is 60 seconds to connect and 60 seconds of socket
            // silence while reading.
            HttpConnectionParams.setConnectionTimeout(httpParams, 60000);
            HttpConnectionParams.setSoTimeout(httpParams, 60000);
            // Turns off Nagle's algorithm so small request packets are sent at once.
            HttpConnectionParams.setTcpNoDelay(httpParams, true);

            // These params are set on the request, so they apply to this call rather than to the
            // shared client.
            request.setParams(httpParams);
            // BasicResponseHandler returns the body as a String and throws HttpResponseException
            // for status codes of 300 and above, which lands in the catch below and yields an
            // empty string.
            strAPIResponse = myClient.execute(request, responseHandler);
        } catch (Exception e) {
            Utility.logException(e, TAG);
            strAPIResponse = "";
        }

        return strAPIResponse;
    }

    @NonNull
    public static String getRequest(Context context, ConcurrentHashMap<String, String> postParams) {
        StringBuilder builder = new StringBuilder();
        try {
            String strEndPoint = context.getString(R.string.url);
            URL url = new URL(strEndPoint);
            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
            String strParameter = "";

            Resources resources = context.getResources();
            int counter = 0;
            // ConcurrentHashMap iterates in no set order, so the order of pairs in the body is
            // unspecified; the map also rejects null keys and values, so encode never receives
            // null.
            for (Map.Entry<String, String> entry : postParams.entrySet()) {
                // The pairs form the POST body, so only the pairs after the first are prefixed with
                // "&"; the format string gets the encoded key and then the encoded value.
                strParameter += (((counter == 0) ? "" : "&") + String.format(resources.getString(R.string.two_argument_substitution)
                        , URLEncoder.encode(entry.getKey()), URLEncoder.encode(entry.getValue())));
                counter++;
            }

            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setRequestProperty("USER-AGENT", "Mozilla/5.0");
            httpURLConnection.setRequestProperty("ACCEPT-LANGUAGE", "en-US,en;0.5");
            // Needed to send a request body; without it getOutputStream throws.
            httpURLConnection.setDoOutput(true);

            DataOutputStream wr = new DataOutputStream(httpURLConnection.getOutputStream());
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(wr, "UTF-8"));
            writer.write(strParameter);

            Utility.logMessage(TAG, "Parameters: " + strParameter);

            writer.flush();
            // Closing the BufferedWriter also closes the streams under it, so the later wr.close
            // has nothing left to do.
            writer.close();
            wr.close();

            // Reading the status code completes the request and waits for the reply.
            int responseCode = httpURLConnection.getResponseCode();
            Utility.logMessage(TAG, "ResponseCode: " + responseCode);

            if (responseCode == HttpURLConnection.HTTP_OK) {
                BufferedReader br = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                String inputLine;
                // readLine drops line breaks, so a multi-line body comes back joined into one
                // line.
                while ((inputLine = br.readLine()) != null) {
                    builder.append(inputLine);
                }
                br.close();

            }
        } catch (Exception e) {
            Utility.logException(e, TAG);
        }
        return builder.toString();
    }

}
