/*
 * Holds the outcome of an image download: the image data as a string, plus an error flag, an error
 * number and a message. It can be passed between Android components as a Parcel. writeToParcel and
 * the Parcel constructor must keep the same field order, and CREATOR depends on that order to
 * rebuild instances.
 */
package com.valmebex.hotshots.http.models;

import android.os.Parcel;
import android.os.Parcelable;

public class ImageDownload implements Parcelable
{
    /**
     * Android calls this to rebuild objects from a Parcel and to allocate typed arrays; it must
     * stay public, static and named CREATOR.
     */
    public static final Creator<ImageDownload> CREATOR = new Creator<ImageDownload>()
                                                       {
                                                           @Override
                                                           public ImageDownload createFromParcel(Parcel in)
                                                           {
                                                               return new ImageDownload(in);
                                                           }

                                                           @Override
                                                           public ImageDownload[] newArray(int size)
                                                           {
                                                               return new ImageDownload[size];
                                                           }
                                                       };

    protected String                      imageData;
    protected String                      errorMessage;
    protected int                         errorNumber;
    protected boolean                     error;

    public ImageDownload()
    {
        initialise();
    }

    /**
     * Reads fields in the exact order writeToParcel writes them: imageData, errorMessage, the
     * error byte, then errorNumber. Swapping any two would assign values to the wrong fields.
     */
    public ImageDownload(Parcel in)
    {
        imageData = in.readString();
        errorMessage = in.readString();
        error = in.readByte() != 0;
        errorNumber = in.readInt();
    }

    /**
     * Resets to an empty, error-free state with empty strings, number 0 and flag false, so a
     * reused object keeps nothing from an earlier download.
     */
    public void initialise()
    {
        imageData = "";
        errorMessage = "";
        errorNumber = 0;
        error = false;
    }

    public int getErrorNumber()
    {
        return errorNumber;
    }

    public void setErrorNumber(int errorNumber)
    {
        this.errorNumber = errorNumber;
    }

    public String getImageData()
    {
        return imageData;
    }

    public void setImageData(String imageData)
    {
        this.imageData = imageData;
    }

    public String getErrorMessage()
    {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage)
    {
        this.errorMessage = errorMessage;
    }

    public boolean isError()
    {
        return error;
    }

    public void setError(boolean error)
    {
        this.error = error;
    }

    @Override
    public int describeContents()
    {
        // Only strings, a byte and an int are written, so no special contents such as file
        // descriptors are flagged.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(imageData);
        dest.writeString(errorMessage);
        // Parcel has no boolean write here, so the flag goes as a byte, 1 or 0, and the reader
        // treats any nonzero byte as true.
        dest.writeByte((byte) (error ? 1 : 0));
        dest.writeInt(errorNumber);
    }
}
