/*
 * Downloads the body of a URL into a given file and returns that file as the task's result.
 */
package com.talmetix.android.shared.task;

import com.talmetix.android.shared.network.HttpRequestTask;
import com.talmetix.android.shared.network.HttpResponseException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadFileTask extends HttpRequestTask<File>
{
    private File file;
    private URL url;

    public DownloadFileTask(URL url, File file)
    {
        this.file = file;
        this.url = url;
    }

    public File getFile()
    {
        return file;
    }

    @Override
    public URL getURL()
    {
        return url;
    }

    @Override
    public File call() throws Exception
    {
        // Reading the response code performs the request; a non-200 status throws
        // HttpResponseException with that code before the target file is opened.
        HttpURLConnection httpConnection = (HttpURLConnection) getURL().openConnection();

        if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK)
        {
            InputStream is = httpConnection.getInputStream();

            // Creates or truncates the target file, then copies the body in 1024-byte chunks until
            // read returns -1 at end of stream.
            OutputStream fout = new FileOutputStream(file);
            byte[] buf = new byte[1024];
            int numread = 0;
            while ((numread = is.read(buf)) > 0) {
                fout.write(buf, 0, numread);
            }

            fout.close();
            is.close();
        }
        else
        {
            throw new HttpResponseException(httpConnection.getResponseCode());
        }

        // Returns the same File passed to the constructor, now holding the downloaded bytes.
        return getFile();
    }

}
