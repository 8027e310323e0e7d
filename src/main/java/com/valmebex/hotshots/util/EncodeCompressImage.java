package com.valmebex.hotshots.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Base64;

import com.valmebex.hotshots.http.IFileContentsHandler;

import java.io.ByteArrayOutputStream;

/**
 * Decodes an image file, shrinks it and returns the compressed bytes as a Base64 string to the
 * handler on the UI thread.
 */
public class EncodeCompressImage extends AsyncTask<String, Void, String> {

    private final IFileContentsHandler handler;
    private int sampleSize;
    private String encodedString;                                                                   // Holds the input array output after the encoding and compression has taken place.
    private Bitmap.CompressFormat compressFormat;                                                   // Holds the format that the output image is to be saved in.
    private final String TAG = getClass().getSimpleName();

    public EncodeCompressImage(IFileContentsHandler handler,
                               Bitmap.CompressFormat compressFormat,
                               int sampleSize) {

        try {

            // Save the parameters that have been supplied. These will be used later on, in the background task.

            this.handler = handler;
            this.compressFormat = compressFormat;
            this.sampleSize = sampleSize;
        }
        catch (IllegalArgumentException exp) {
            Utility.logException(exp, TAG);
            throw new IllegalArgumentException("All EncodeCompressImage arguments must be supplied");
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    // Pass the URI of the image that needs to be encoded and compressed.
    @Override
    protected String doInBackground(String... imagePaths) {

        try {

            Utility.logMessage(TAG, "Inside doInBackground()");

            // Create an image decoding options object specifying how much we want to compress the image.

            BitmapFactory.Options options = new BitmapFactory.Options();
            // The same value sets both decode subsampling and compress quality; with 100 the
            // decode keeps one pixel in every 10 along each side, while values below 10 give 0,
            // which the decoder treats as 1 (no subsampling).
            options.inSampleSize = sampleSize/10;                                                    // options.inSampleSize (its value) will compress the image to an appropriate size during the creation of the decoded bitmap.

            // Open the bitmap file and decode it. Note we pass in the compression options so the image will be decoded to the correct size and quality.

            Bitmap bitMapOfImage = BitmapFactory.decodeFile(imagePaths[0], options);                   // This creates a new Bitmap object of the desired size and assigns it to bitMapOfImage.

            // We need to reduce the quality of the image to make it even smaller. For this we need to convert the Bitmap object into a byte array of the compressed info.

            ByteArrayOutputStream baos = new ByteArrayOutputStream();                               // The ByteArrayOutputStream is a class designed to stream data to a byte array. It has absolutely nothing to do with bitmap manipulation.

            // Write the bitmap's data to the OutputStream in the requested format, using sampleSize as the quality.

            bitMapOfImage.compress(compressFormat, sampleSize, baos);
            byte[] byte_arr = baos.toByteArray();                                                   // Copy the compressed data held in the ByteArrayOutputStream into a byte array.

            // Convert the byte array to a base 64 string and return it.

            baos.flush();
            baos.close();

            // DEFAULT inserts line breaks every 76 characters; callers sending this onward must
            // allow for them.
            encodedString = Base64.encodeToString(byte_arr, Base64.DEFAULT);
            Utility.logMessage(TAG, "Image data" + encodedString);
        }
        catch (Exception exp) {

            Utility.logException(exp, "EncodeCompressImage doInBackground " + TAG);
        }

        // Stays null if decoding or compression failed, or if the file could not be decoded into a
        // bitmap, so the handler must accept a null result.
        return encodedString;
    }

    @Override
    protected void onPostExecute(String result){

        super.onPostExecute(result);
        // Runs on the UI thread after the background work, so the handler can update views
        // directly.
        handler.onContents(result);
    }
}
