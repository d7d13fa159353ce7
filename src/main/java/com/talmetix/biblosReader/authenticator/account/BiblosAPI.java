package com.talmetix.biblosReader.authenticator.account;

import android.content.Context;
import android.util.Log;

import com.talmetix.android.shared.io.CharStreams;
import com.talmetix.biblosReader.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * The client of the Biblos account server, whose address is the biblos_api_url setting.
 */
public class BiblosAPI {
    public static final String TAG = BiblosAPI.class.getSimpleName();

    /**
     * Signs in with the login and password (OAuth 2 password grant) and returns the server's JSON
     * answer, which holds access_token or error; null when no answer came.
     */
    public static String loginSync(Context context, String login, String password) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(context.getString(R.string.biblos_api_url) + "oauth/token").openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            String form = "grant_type=password&username=" + URLEncoder.encode(login, "UTF-8")
                    + "&password=" + URLEncoder.encode(password, "UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(form.getBytes("UTF-8"));
            out.close();
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            return in == null ? null : CharStreams.toString(new InputStreamReader(in, "UTF-8"));
        } catch (IOException e) {
            Log.w(TAG, "loginSync: " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
