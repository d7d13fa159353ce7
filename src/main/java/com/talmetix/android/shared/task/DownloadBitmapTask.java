/*
 * Downloads an image over HTTP inside a task and decodes it into a Bitmap, which the task
 * machinery then delivers to the callback.
 */
package com.talmetix.android.shared.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.talmetix.android.shared.network.HttpRequestTask;
import com.talmetix.android.shared.network.HttpResponseException;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadBitmapTask extends HttpRequestTask<Bitmap>
{
    private URL url;

    public DownloadBitmapTask(URL url)
    {
        this.url = url;
    }

    @Override
    public URL getURL()
    {
        return url;
    }

    @Override
    public Bitmap call() throws Exception
    {
        HttpURLConnection httpConnection = (HttpURLConnection) getURL().openConnection();
        try
        {
            // Any status other than 200 skips decoding and ends in an HttpResponseException
            // carrying that status code.
            if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK)
            {
                InputStream inputStream = httpConnection.getInputStream();
                try
                {
                    // BitmapFactory returns null rather than throwing when the body is not a
                    // decodable image, so the task can succeed with a null result.
                    return BitmapFactory.decodeStream(inputStream);
                }
                finally
                {
                    inputStream.close();
                }
            }

            throw new HttpResponseException(httpConnection.getResponseCode());
        }
        finally
        {
            // Runs on every path, after the return as well as after the throw.
            httpConnection.disconnect();
        }
    }

}
