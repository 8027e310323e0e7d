/*
 * Turns JSON reply strings from the server into model objects and simple values. Every parser
 * catches JSONException, logs it through Utility, and returns what it had built so far: an object
 * with default fields, 0, false, null or a partly filled list. The contact parsers fill a
 * ContactDataSyncResponse with counts and SynchronisedContact entries, the message parsers build
 * lists of MessageListResponse, and the image parsers check an upload message or read downloaded
 * image data.
 */
package com.valmebex.hotshots.network;

import com.google.gson.JsonParseException;
import com.valmebex.hotshots.http.models.ContactDataSyncResponse;
import com.valmebex.hotshots.http.models.ImageDownload;
import com.valmebex.hotshots.http.models.MessageListResponse;
import com.valmebex.hotshots.http.models.SynchronisedContact;
import com.valmebex.hotshots.util.Utility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provides static methods for HTTP response parsing.
 */
public class ResponseManager {

    private static final String TAG = ResponseManager.class.getName();
    /**
     * Keys looked up in the server's JSON replies; each must match the server's field name
     * exactly.
     */
    private static final String JSON_NUMBER_CONTACTS = "number_contacts";
    private static final String JSON_CONTACT_DATA = "contact_data";
    private static final String JSON_MOBILE_NUMBER = "mobile";
    private static final String JSON_USER_NAME = "name";
    private static final String JSON_MESSAGE_COUNT = "message_count";
    private static final String JSON_MESSAGE="message";
    private static final String JSON_USER_ID="user_id";
    private static final String JSON_UNBLOCK_DATA="unblock_data";
    /**
     * A message value, not a key: an upload counts as successful when the reply's message equals
     * this text, ignoring case.
     */
    private static final String IMAGE_UPLOAD_SUCCESS="Image uploaded";
    private static final String JSON_MATCHED_CONTACTS = "matched_contacts";

    private static final String JSON_UNMATCHED = "unmatched_contacts";

    private static final String JSON_CONTACTS_LINKED = "contacts_linked";

    public static ContactDataSyncResponse parseContactListResponse(String strResponse) {

        ContactDataSyncResponse contactDataSyncResponse = new ContactDataSyncResponse();

        JSONObject root = null;

        try {
            // A null or empty reply skips parsing and returns the new, unfilled response object.
            if (strResponse != null
                    && !strResponse.equals("")) {
                root = new JSONObject(strResponse);

                // Each count is optional, but a present key whose value cannot be read as an int
                // throws and stops the parse, leaving later counts and all contacts unread.
                if (root.has(ResponseManager.JSON_NUMBER_CONTACTS)) {
                    contactDataSyncResponse.setNumberContacts(root.getInt(ResponseManager.JSON_NUMBER_CONTACTS));
                }
                if(root.has(ResponseManager.JSON_MATCHED_CONTACTS)){
                    contactDataSyncResponse.setMatchedContacts(root.getInt(ResponseManager.JSON_MATCHED_CONTACTS));
                }

                if(root.has(ResponseManager.JSON_CONTACTS_LINKED)){
                    contactDataSyncResponse.setLinkedContacts(root.getInt(ResponseManager.JSON_CONTACTS_LINKED));
                }

                if(root.has(ResponseManager.JSON_UNMATCHED)){
                    contactDataSyncResponse.setUnmatchedContacts(root.getInt(ResponseManager.JSON_UNMATCHED));
                }
                if (root.has(ResponseManager.JSON_CONTACT_DATA)) {

                    // The cast throws ClassCastException if contact_data is not an array; the
                    // catch of Exception below turns it into a logged, partly filled result.
                    JSONArray arrayContactData = (JSONArray) root.get(ResponseManager.JSON_CONTACT_DATA);

                    int size = arrayContactData.length();
                    for (int counter = 0; counter < size; counter++) {
                        SynchronisedContact syncContact = new SynchronisedContact();
                        JSONObject item = arrayContactData.getJSONObject(counter);

                        // user_id, name and mobile are required here: a missing key throws
                        // JSONException, and contacts already added stay in the result while the
                        // rest are dropped.
                        syncContact.setUserId(item.getInt(ResponseManager.JSON_USER_ID));
                        syncContact.setName(item.getString(ResponseManager.JSON_USER_NAME));
                        syncContact.setMobileNumber(item.getString(ResponseManager.JSON_MOBILE_NUMBER));
                        // Every parsed contact starts with status 0.
                        syncContact.setStatus(0);

                        contactDataSyncResponse.addUserMapping(syncContact);
                    }
                }
            }
        } catch (Exception e) {
            Utility.logException(e, TAG);
        }
        return contactDataSyncResponse;
    }


    /**
     * Same flow as parseContactListResponse for the unblock_data array, but reads only the
     * matched_contacts count and takes each contact key only if present, so a partial item still
     * yields a contact with the missing fields left unset.
     */
    public static ContactDataSyncResponse parseBlockedListResponse(String strResponse) {

        ContactDataSyncResponse contactDataSyncResponse = new ContactDataSyncResponse();

        JSONObject root = null;
        try {
            if (strResponse != null
                    && !strResponse.equals("")) {
                root = new JSONObject(strResponse);

                if(root.has(ResponseManager.JSON_MATCHED_CONTACTS)){
                    contactDataSyncResponse.setMatchedContacts(root.getInt(ResponseManager.JSON_MATCHED_CONTACTS));
                }

                if (root.has(JSON_UNBLOCK_DATA)) {

                    JSONArray arrayContactData = (JSONArray) root.get(JSON_UNBLOCK_DATA);

                    int size = arrayContactData.length();
                    for (int counter = 0; counter < size; counter++) {
                        SynchronisedContact syncContact = new SynchronisedContact();
                        JSONObject item = arrayContactData.getJSONObject(counter);

                        if (item.has(JSON_USER_ID))
                            syncContact.setUserId(item.getInt(JSON_USER_ID));

                        if (item.has(JSON_USER_NAME))
                            syncContact.setName(item.getString(JSON_USER_NAME));

                        if (item.has(JSON_MOBILE_NUMBER))
                            syncContact.setMobileNumber(item.getString(JSON_MOBILE_NUMBER));

                        syncContact.setStatus(0);

                        contactDataSyncResponse.addUserMapping(syncContact);
                    }
                }
            }
        } catch (Exception e) {
            Utility.logException(e, TAG);
        }
        return contactDataSyncResponse;
    }

    public static int parseUnreadMessageCountResponse(String strResponse) {

        int intUnreadMessageCount = 0;

        JSONObject root = null;

        try {
            // Any JSON failure, or a reply without message_count, gives 0 unread messages.
            root = new JSONObject(strResponse);

            if (root.has(ResponseManager.JSON_MESSAGE_COUNT)) {
                intUnreadMessageCount = root.getInt(ResponseManager.JSON_MESSAGE_COUNT);
            }
        } catch (JSONException e) {
            Utility.logException(e, TAG);
        }
        return intUnreadMessageCount;
    }

    public static List<MessageListResponse> parseMessageListResponse(String response) {
        List<MessageListResponse> messageList = null;

        try {
            Utility.logMessage(TAG, "Response: " + response);

            // response must not be null, since equals is called on it and the resulting
            // NullPointerException is not caught. A literal "null", an empty string or a reply
            // that is not a JSON array returns null rather than an empty list.
            if (!response.equals("null")) {
                if (!response.equals("")) {

                    JSONArray arrayMessageRequest = new JSONArray(response);
                    messageList = new ArrayList<>();
                    String secret = "";
                    for (int i = 0; i < arrayMessageRequest.length(); i++) {

                        MessageListResponse messageListResponse = new MessageListResponse();
                        JSONObject root = new JSONObject(arrayMessageRequest.getString(i));

                        if (root.has("secret")) {
                            secret = root.getString("secret").trim();
                        }
                        // Items are kept only when secret is non-empty; "Y" in any case picks the
                        // text layout with secret_message, any other value the image layout with
                        // image1, image2 and imageangle.
                        if (!secret.equals("")) {
                            if (secret.equalsIgnoreCase("Y")) {

                                messageListResponse.setSecret(secret);
                                // secret_message, user_id, name, message_id, question, answer and
                                // guess are all required here, and guess must be readable as an
                                // int.
                                messageListResponse.setSecretMessage(root.getString("secret_message"));
                                messageListResponse.setUserId(root.getString(JSON_USER_ID).trim());
                                messageListResponse.setName(root.getString(JSON_USER_NAME).trim());
                                messageListResponse.setMessageId(root.getString("message_id").trim());

                                messageListResponse.setQuestion(root.getString("question").trim());
                                messageListResponse.setAnswer(root.getString("answer").trim());
                                messageListResponse.setChances(root.getInt("guess"));


                            } else {

                                messageListResponse.setMessageId(root.getString("message_id").trim());
                                messageListResponse.setUserId(root.getString(JSON_USER_ID).trim());
                                messageListResponse.setSecret(root.getString("secret").trim());
                                messageListResponse.setName(root.getString(JSON_USER_NAME).trim());
                                messageListResponse.setQuestion(root.getString("question").trim());
                                messageListResponse.setAnswer(root.getString("answer").trim());
                                messageListResponse.setChances(root.getInt("guess"));

                                messageListResponse.setOriginalImage(root.getString("image1"));
                                messageListResponse.setBlurImage(root.getString("image2").trim());
                                messageListResponse.setImageangle(root.getInt("imageangle"));


                            }

                            messageList.add(messageListResponse);
                        }

                    }
                }
            }

        } catch (JSONException e) {
            // A bad item ends the parse; the list is returned with only the items before it.
            Utility.logException(e, TAG);
        }
        return messageList;
    }

    /**
     * No check for null, empty or the literal "null" is made; an empty string or "null" is not a
     * JSON array, so the constructor throws and the method returns null.
     */
    public static List<MessageListResponse> parseMessageAnswerResponse(String response) {

        List<MessageListResponse> messageList = null;

        try {

            JSONArray arrayMessageRequest = new JSONArray(response);
            messageList = new ArrayList<>();
            for (int i = 0; i < arrayMessageRequest.length(); i++) {

                MessageListResponse messageListResponse = new MessageListResponse();
                JSONObject root = new JSONObject(arrayMessageRequest.getString(i));
                // An item with an error key carries only the error flag and its message, and
                // message is then required.
                if (root.has("error")) {

                    messageListResponse.setErr(true);

                    messageListResponse.setMessage(root.getString(JSON_MESSAGE));

                } else {
                    messageListResponse.setErr(false);
                    messageListResponse.setUserId(root.getString(JSON_USER_ID));
                    messageListResponse.setName(root.getString(JSON_USER_NAME));
                    messageListResponse.setMessageId(root.getString("message_id"));

                    messageListResponse.setQuestion(root.getString("question"));
                    // A reply item carries either image2 or secret_message; when image2 is
                    // missing, secret_message must be present or the parse stops.
                    if (root.has("image2")) {
                        messageListResponse.setBlurImage(root.getString("image2"));
                    } else {
                        messageListResponse.setSecretMessage(root.getString("secret_message"));
                    }
                }
                // Error items are added too, so callers must check the err flag of each entry.
                messageList.add(messageListResponse);
            }
        } catch (JSONException e) {
            Utility.logException(e, TAG);
        }
        return messageList;
    }

    public static boolean parseOriginalImageResponse(String response) {
        boolean success = false;

        try {
            JSONObject root = new JSONObject(response);
            if (root.has(JSON_MESSAGE)) {
                String message = root.getString(JSON_MESSAGE);
                // True only when the reply has a message equal to "Image uploaded", ignoring case;
                // a missing message, any other text or JSON that cannot be parsed gives false.
                if(message.equalsIgnoreCase(IMAGE_UPLOAD_SUCCESS))
                {
                    success = true;
                }
            }
        } catch (JsonParseException e) {
        } catch (JSONException e) {
            Utility.logException(e, TAG);
        }
        return success;
    }


    /**
     * Same check as parseOriginalImageResponse, applied to the blurred image's upload reply.
     */
    public static boolean parseBlurImageResponse(String response) {

        boolean success = false;

        try {
            JSONObject root = new JSONObject(response);
            if (root.has(JSON_MESSAGE)) {
                String message = root.getString(JSON_MESSAGE);
                if(message.equalsIgnoreCase(IMAGE_UPLOAD_SUCCESS))
                {
                    success = true;
                }
            }
        } catch (JSONException e) {
            Utility.logException(e, TAG);
        }
        return success;
    }

    public static ImageDownload parseImageDownloadResponse(String rawJson) {
        ImageDownload response = new ImageDownload();
        try {
            // A null or empty string is reported by throwing JsonParseException, which the catch
            // below logs, so the caller gets an ImageDownload with its default fields.
            if (rawJson != null) {
                if (!rawJson.equals("")) {
                    JSONObject jsonResponse = new JSONObject(rawJson);
                    // The presence of an error key decides the branch; its value must be readable
                    // as an int, and the message is optional.
                    if (jsonResponse.has("error")) {
                        response.setError(true);
                        response.setErrorNumber(jsonResponse.getInt("error"));
                        if (jsonResponse.has(JSON_MESSAGE)) {
                            response.setErrorMessage(jsonResponse.getString(JSON_MESSAGE));
                        }
                    } else {
                        response.setError(false);
                        // A successful reply without image_data returns error false and no image
                        // data set.
                        if (jsonResponse.has("image_data")) {
                            response.setImageData(jsonResponse.getString("image_data"));
                        }
                    }
                } else {
                    throw new JsonParseException("json response is empty.");
                }
            } else {
                throw new JsonParseException("JSON raw string is null.");
            }
        } catch (JsonParseException e) {
            Utility.logException(e, "JSON Parse exception in parseImageDownloadResponse" + e.getMessage());
        } catch (JSONException e) {
            Utility.logException(e, "JSONException in parseImageDownloadResponse " + e.getMessage() + " " + rawJson);
        }
        return response;
    }
}
