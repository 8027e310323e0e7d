package com.valmebex.hotshots.http.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One open message of the message list, carried between the screens as a Parcelable.
 */
public class MessageListResponse implements Parcelable
{
    /**
     * Android finds the Parcelable factory by the public static name CREATOR, so renaming it
     * breaks unparcelling.
     */
    public static final Creator<MessageListResponse> CREATOR = new Creator<MessageListResponse>()
                                                             {
                                                                 @Override
                                                                 public MessageListResponse createFromParcel(Parcel in)
                                                                 {
                                                                     return new MessageListResponse(in);
                                                                 }

                                                                 @Override
                                                                 public MessageListResponse[] newArray(int size)
                                                                 {
                                                                     return new MessageListResponse[size];
                                                                 }
                                                             };

    /**
     * The order of these fields is free. The parcel order is fixed by writeToParcel and the Parcel
     * constructor.
     */
    protected String                            secret;
    protected String                            secretMessage;
    protected String                            userId;
    protected String                            name;
    protected String                            messageId;
    protected String                            question;
    protected String                            answer;
    protected int                               chances;
    protected String                            originalImage;
    protected String                            blurImage;
    /**
     * 0 when the sender gave no angle. HotShotsActivity then turns a landscape image by 90
     * degrees.
     */
    protected int                               imageangle;
    /**
     * err and message have setters but no getters here, yet they still travel through the parcel.
     */
    protected boolean                           err;
    protected String                            message;

    /**
     * Strings start non-null, so a built object returns no null from its getters unless a setter
     * passed one. Ints start at 0 and err at false.
     */
    public MessageListResponse()
    {
        secret = "";
        secretMessage = "";
        userId = "";
        name = "";
        messageId = "";
        question = "";
        answer = "";
        originalImage = "";
        blurImage = "";
        message = "";
    }

    /**
     * Reads in the exact order writeToParcel writes.
     */
    public MessageListResponse(Parcel in)
    {
        // A null that was written reads back as null, so an unparcelled object can hold nulls
        // where the no-arg constructor had none.
        secret = in.readString();
        secretMessage = in.readString();
        userId = in.readString();
        name = in.readString();
        messageId = in.readString();
        question = in.readString();
        answer = in.readString();
        chances = in.readInt();
        originalImage = in.readString();
        blurImage = in.readString();
        imageangle = in.readInt();
        // Any nonzero byte reads as true, and writeToParcel writes only 1 or 0.
        err = in.readByte() != 0;
        message = in.readString();
    }

    public String getSecret()
    {
        return secret;
    }

    public void setSecret(String secret)
    {
        this.secret = secret;
    }

    public String getSecretMessage()
    {
        return secretMessage;
    }

    public void setSecretMessage(String secretMessage)
    {
        this.secretMessage = secretMessage;
    }

    public String getUserId()
    {
        return userId;
    }

    public void setUserId(String userId)
    {
        this.userId = userId;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getMessageId()
    {
        return messageId;
    }

    public void setMessageId(String messageId)
    {
        this.messageId = messageId;
    }

    public String getQuestion()
    {
        return question;
    }

    public void setQuestion(String question)
    {
        this.question = question;
    }

    public String getAnswer()
    {
        return answer;
    }

    public void setAnswer(String answer)
    {
        this.answer = answer;
    }

    public int getChances()
    {
        return chances;
    }

    public void setChances(int chances)
    {
        this.chances = chances;
    }

    public String getOriginalImage()
    {
        return originalImage;
    }

    public void setOriginalImage(String originalImage)
    {
        this.originalImage = originalImage;
    }

    public String getBlurImage()
    {
        return blurImage;
    }

    public void setBlurImage(String blurImage)
    {
        this.blurImage = blurImage;
    }

    public int getImageangle()
    {
        return imageangle;
    }

    public void setImageangle(int imageangle)
    {
        this.imageangle = imageangle;
    }

    public void setErr(boolean err)
    {
        this.err = err;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }

    @Override
    public int describeContents()
    {
        // 0 because the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Ten strings, two ints and a byte, in the order the Parcel constructor reads them. A new
        // field goes in at the same place in both, or every later read shifts.
        dest.writeString(secret);
        dest.writeString(secretMessage);
        dest.writeString(userId);
        dest.writeString(name);
        dest.writeString(messageId);
        dest.writeString(question);
        dest.writeString(answer);
        dest.writeInt(chances);
        dest.writeString(originalImage);
        dest.writeString(blurImage);
        dest.writeInt(imageangle);
        dest.writeByte((byte) (err ? 1 : 0));
        dest.writeString(message);
    }
}
