/*
 * Carries one message with its question, answer, sender and receiver ids and an original and a
 * blurred image, and lets Android pass it between components as a Parcelable. The Parcel
 * constructor and writeToParcel must read and write the same fields in the same order, with the
 * angle last as an int, and CREATOR rebuilds instances through that constructor. The no-argument
 * constructor and the setters fill the object otherwise.
 */
package com.valmebex.hotshots.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Hotshots implements Parcelable {
    private String device_id;
    private String sender_user_id;
    private String receiver_user_id;
    private String question;
    private String answer;
    private String message;
    private String name;
    private int image_angle;
    private String message_id;
    /**
     * image1, image2 and read are not written to the Parcel, so a copy rebuilt from a Parcel has
     * them null.
     */
    private String image1;
    private String image2;
    private String read;
    /**
     * Each image has its own content, name, path and suffix field; the original set and the blur
     * set are set and parcelled independently.
     */
    private String originalImageContent;
    private String blurImageContent;
    private String originalImageName;
    private String blurImageName;
    /**
     * Path of the original image.
     */
    private String originalImagePath;
    /**
     * Path of the blurred image.
     */
    private String blurImagePath;
    private String originalImageSuffix;
    private String blurImageSuffix;

    /**
     * Leaves every String null and the angle 0 until the setters are called.
     */
    public Hotshots() {

    }


    /**
     * Reads the fields in the exact order writeToParcel writes them; Parcel values carry no names,
     * so reordering or adding a field on one side only shifts every later value into the wrong
     * field.
     */
    public Hotshots(Parcel in) {
        this.message_id = in.readString();
        this.sender_user_id = in.readString();
        this.device_id = in.readString();
        this.receiver_user_id = in.readString();
        this.question = in.readString();
        this.answer = in.readString();
        this.message = in.readString();
        this.name = in.readString();
        this.blurImagePath = in.readString();
        this.blurImageName = in.readString();
        this.blurImageContent = in.readString();
        this.blurImageSuffix = in.readString();
        this.originalImageContent = in.readString();
        this.originalImageName = in.readString();
        this.originalImagePath = in.readString();
        this.originalImageSuffix = in.readString();
        this.image_angle = in.readInt();
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors, which fits since only strings and an int
        // are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Same order as read in Hotshots(Parcel)
        out.writeString(this.message_id);
        out.writeString(this.sender_user_id);
        out.writeString(this.device_id);
        out.writeString(this.receiver_user_id);
        out.writeString(this.question);
        out.writeString(this.answer);
        out.writeString(this.message);
        out.writeString(this.name);
        out.writeString(this.blurImagePath);
        out.writeString(this.blurImageName);
        out.writeString(this.blurImageContent);
        out.writeString(this.blurImageSuffix);
        out.writeString(this.originalImageContent);
        out.writeString(this.originalImageName);
        out.writeString(this.originalImagePath);
        out.writeString(this.originalImageSuffix);
        // Written last to match the readInt at the end of the Parcel constructor.
        out.writeInt(this.image_angle);
    }

    /**
     * Android looks up this static field by name to rebuild Hotshots objects from a Parcel, so it
     * must stay public, static and named CREATOR.
     */
    public static final Parcelable.Creator<Hotshots> CREATOR =
            new Parcelable.Creator<Hotshots>() {
                public Hotshots createFromParcel(Parcel in) {
                    return new Hotshots(in);
                }

                // Returns an array of the given size with every slot null.
                public Hotshots[] newArray(int size) {
                    return new Hotshots[size];
                }
            };

    public String getBlurImagePath() {
        return blurImagePath;
    }

    public void setBlurImagePath(String blurImagePath) {
        this.blurImagePath = blurImagePath;
    }

    public String getOriginalImagePath() {
        return originalImagePath;
    }

    public void setOriginalImagePath(String originalImagePath) {
        this.originalImagePath = originalImagePath;
    }

    public String getBlurImageContent() {
        return blurImageContent;
    }

    public void setBlurImageContent(String blurImageContent) {
        this.blurImageContent = blurImageContent;
    }

    public String getOriginalImageContent() {
        return originalImageContent;
    }

    public void setOriginalImageContent(String originalImageContent) {
        this.originalImageContent = originalImageContent;
    }

    public String getOriginalImageName() {
        return originalImageName;
    }

    public void setOriginalImageName(String originalImageName) {
        this.originalImageName = originalImageName;
    }

    public String getBlurImageSuffix() {
        return blurImageSuffix;
    }

    public void setBlurImageSuffix(String blurImageSuffix) {
        this.blurImageSuffix = blurImageSuffix;
    }

    public String getBlurImageName() {
        return blurImageName;
    }

    public void setBlurImageName(String blurImageName) {
        this.blurImageName = blurImageName;
    }

    public String getOriginalImageSuffix() {
        return originalImageSuffix;
    }

    public void setOriginalImageSuffix(String originalImageSuffix) {
        this.originalImageSuffix = originalImageSuffix;
    }

    public String getmessage_id() {
        return message_id;
    }

    public void setmessage_id(String message_id) {
        this.message_id = message_id;
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public String getSenderUid() {
        return sender_user_id;
    }

    public void setSenderUid(String sender_user_id) {
        this.sender_user_id = sender_user_id;
    }

    public String getReceiverUid() {
        return receiver_user_id;
    }

    public void setReceiverUid(String receiver_user_id) {
        this.receiver_user_id = receiver_user_id;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }


    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * getAngle and setAngle read and write image_angle, the only int field and the last value in
     * the Parcel.
     */
    public int getAngle() {
        return image_angle;
    }

    public void setAngle(int angle) {
        this.image_angle = angle;
    }

    public String getImage1() {
        return image1;
    }

    public void setImage1(String image1) {
        this.image1 = image1;
    }

    public String getImage2() {
        return image2;
    }

    public void setImage2(String image2) {
        this.image2 = image2;
    }

    public String getRead() {
        return this.read;
    }

    public void setRead(String read) {
        this.read = read;
    }
}
