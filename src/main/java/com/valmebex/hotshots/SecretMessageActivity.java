/*
 * Shows a secret message screen in one of three modes, chosen in onCreate from the launching
 * intent. With no extras the user composes a new message. With the nav_back extra true the user
 * edits the message from a returned Hotshots parcel. Otherwise the screen views a received
 * MessageListResponse. In compose and edit modes the user can insert emoji from a grid dialog
 * built by reflection over drawable resources, and the next button checks the text and hands a
 * fresh Hotshots to SenderMessageQuestionActivity. In view mode the text is read-only, its emoji
 * tokens are swapped for images, and a MessageAnswerResponseThread reports through
 * UpdateAnswerHandler, which the lifecycle methods pause, resume and detach.
 */
package com.valmebex.hotshots;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmebex.hotshots.http.PauseHandler;
import com.valmebex.hotshots.http.models.MessageListResponse;
import com.valmebex.hotshots.models.Emoji;
import com.valmebex.hotshots.models.Hotshots;
import com.valmebex.hotshots.util.Utility;
import com.valmebex.hotshots.views.CustomButton;
import com.valmebex.hotshots.workerThreads.MessageAnswerResponseThread;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SecretMessageActivity extends RootActivity implements View.OnClickListener {
    EditText txtSecretMessage;
    CustomButton next;
    ImageButton settingBtn;
    ImageView emoticon;
    /**
     * Holds the trimmed editor text stored by verify, or in edit mode the returned hotshot's
     * message; sendToQuestionActivity copies it into the new Hotshots.
     */
    String message = "";
    private Hotshots hotshot = null;
    /**
     * After onCreate exactly one of these is true: blnFromMain when the intent has no extras,
     * blnNavBack when nav_back is set, blnViewingPayload otherwise; onClick picks the next
     * button's action from them.
     */
    private boolean blnNavBack = false, blnFromMain = false, blnViewingPayload = false;
    MessageListResponse messageListResponse = null;

    private UpdateAnswerHandler updateAnswerHandler = null;
    /**
     * Model list for the picker grid; showAlertDialog clears it before refilling, so reopening the
     * dialog does not duplicate entries.
     */
    private ArrayList<Emoji> list = new ArrayList<Emoji>();
    private final String TAG = getClass().getName();

    /**
     * Receives results from MessageAnswerResponseThread through the PauseHandler base, which
     * onPause and onResume pause and resume; the activity is held weakly and re-bound by
     * setActivity, so the handler does not keep a destroyed activity alive.
     */
    static class UpdateAnswerHandler extends PauseHandler {

        private ProgressDialog progressDialog;
        private WeakReference<SecretMessageActivity> mActivity = null;
        private final String TAG = getClass().getSimpleName();

        /**
         * The activity must be non-null here, because the runnable is posted through it at once.
         */
        public UpdateAnswerHandler(SecretMessageActivity activity) {
            mActivity = new WeakReference<SecretMessageActivity>(activity);
            final SecretMessageActivity act = mActivity.get();

            act.runOnUiThread(new SecretMessageAnswerRunnable(this, act));
        }

        /**
         * Builds a new dialog on each call and keeps it in progressDialog, which processMessage
         * and the activity's onDestroy dismiss; touches outside the dialog do not cancel it.
         */
        final void showProgressDialog(SecretMessageActivity act) {
            progressDialog = new ProgressDialog(act);
            progressDialog.setMessage("Updating");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnCancelListener(new SecretMessageCancelListener());
            progressDialog.show();
        }

        /**
         * Cancelling the dialog also runs its cancel listener.
         */
        static void cancelDialog(DialogInterface dialog) {
            dialog.cancel();
        }

        @Override
        protected void processMessage(Message msg) {
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception ex) {
                Utility.logException(ex, TAG);
            }
        }

        @Override
        protected boolean storeMessage(Message message) {
            return true;
        }

        /**
         * onDestroy passes null here and onResume passes the current activity.
         */
        final void setActivity(SecretMessageActivity activity) {
            mActivity = new WeakReference<SecretMessageActivity>(activity);
        }
    }

    /**
     * Inserts the token text at the cursor and covers exactly those characters with an image span,
     * so the editor text keeps the token while the image is drawn over it. The second
     * getSelectionStart relies on the cursor having moved past the inserted text: with the cursor
     * at 4 and the 13-character token emoji_7_emoji, the span runs from 4 to 17.
     */
    private void addImageBetweenText(Drawable drawable, String srcTokenId) {
        // A drawable with no bounds is drawn at zero size, so the span gets the image's natural
        // size.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        int curCursorPos = txtSecretMessage.getSelectionStart();
        txtSecretMessage.getText().insert(curCursorPos, srcTokenId);
        curCursorPos = txtSecretMessage.getSelectionStart();
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(txtSecretMessage.getText());
        final ImageSpan image = new ImageSpan(drawable);
        spannableStringBuilder.setSpan(image, curCursorPos - srcTokenId.length(), curCursorPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // setText resets the cursor, so it is put back just after the inserted image.
        txtSecretMessage.setText(spannableStringBuilder);
        txtSecretMessage.setSelection(curCursorPos);
    }

    /**
     * Looks up a drawable by resource name in this package; getIdentifier gives 0 for an unknown
     * name, and ContextCompat.getDrawable then throws, which interpolateEmojiIcon catches per
     * token.
     */
    public static Drawable getDrawableResource(Context ctx, String resourceName) {
        int resId = ctx.getResources().getIdentifier(resourceName, "drawable", ctx.getPackageName());
        return ContextCompat.getDrawable(ctx, resId);
    }

    /**
     * Replaces emoji_..._emoji tokens in the text with their drawable images
     * inside the message view.
     *
     * @param text the text containing the emoticon-tokens to be replaced
     */
    private void interpolateEmojiIcon(String text) {
        try {
            // find each "emoji_\\d*\\D*?\\w*?_emoji" in text, the shortest match per token
            Pattern p = Pattern.compile("(emoji_\\d*\\D*?\\w*?_emoji)",
                    Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);
            Matcher matcher = p.matcher(text);

            // Tokens are collected in order of appearance, so tokens and resourceNames stay
            // index-aligned: resourceNames[i] is the resource name for tokens[i].
            List<String> results = new ArrayList<String>();
            while (matcher.find()) results.add(matcher.group(1));

            if (results.size() > 0) {
                String[] tokens = results.toArray(new String[0]);
                String[] resourceNames = Arrays.stream(tokens).map(new SecretMessageStripFunction()).toArray(new SecretMessageArrayFactory());

                for (int index = 0; index < resourceNames.length; index++) {
                    // Each call re-reads the editor text and replaces the first remaining
                    // occurrence of the token, so repeated tokens are handled one per iteration. A
                    // token with no drawable stays text, and the tokens after it are still drawn.
                    try {
                        swapTextForImage(getDrawableResource(this, resourceNames[index]), tokens[index]);
                    } catch (Exception ex) {
                        Utility.logException(ex, TAG);
                    }
                }
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Builds the emoji picker from every R.drawable field whose name contains emoji_. Each name is
     * paired with that name plus _emoji, so a drawable named emoji_12 yields the token
     * emoji_12_emoji, which the pattern in interpolateEmojiIcon matches.
     */
    private void showAlertDialog() {
        list.clear();
        GridView grid = new GridView(this);
        Field[] drawableFields = R.drawable.class.getFields();
        for (Field f : drawableFields) {
            try {
                String name = f.getName();
                if (name.contains("emoji_")) {
                    Emoji item = new Emoji(name, name + "_emoji");
                    list.add(item);
                }
            } catch (Exception ex) {
                Utility.logException(ex, TAG);
            }
        }

        EmojiAdapter adp = new EmojiAdapter(SecretMessageActivity.this, R.layout.emoji, list);
        grid.setAdapter(adp);
        // Five columns with 5 pixels of vertical spacing between rows.
        grid.setNumColumns(5);
        grid.setVerticalSpacing(5);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(grid);
        final Dialog dialog = builder.create();
        dialog.show();
        // The listener gets the dialog so that onEmojiClick can dismiss it after a pick.
        grid.setOnItemClickListener(new SecretMessageItemClickListener(this, dialog));
    }

    /**
     * Takes the picked cell's image and its title text, inserts them at the cursor as an
     * image-covered token, then closes the picker; the title text is what stays in the message as
     * the token.
     */
    final void onEmojiClick(Dialog dialog, AdapterView parent, View view, int position, long id) {
        ImageView imageView = (ImageView) view.findViewById(R.id.imageView1);
        TextView txtTitle = (TextView) view.findViewById(R.id.txtTitle);
        addImageBetweenText(imageView.getDrawable(), txtTitle.getText().toString());
        dialog.dismiss();
    }

    /**
     * Drops the last six characters, the length of the _emoji suffix, so emoji_12_emoji becomes
     * emoji_12; a string shorter than six characters throws StringIndexOutOfBoundsException.
     */
    static String stripSuperfluous(String emo) {
        return emo.substring(0, emo.length() - 6);
    }

    /**
     * Allocates an array of the given size, the shape a stream's toArray expects from an array
     * generator.
     */
    static String[] newStringArray(int size) {
        return new String[size];
    }

    /**
     * Replaces the first occurrence of the token in the editor with two spaces covered by a
     * baseline-aligned image span. With the 14-character token emoji_12_emoji at index 5,
     * characters 5 to 19 are deleted, two spaces are inserted at 5 and the span covers 5 to 7. If
     * the token is absent, start is -1 and the builder edits throw, leaving the text unchanged for
     * the caller to log.
     */
    private void swapTextForImage(Drawable drawable, String srcTokenId) {
        String src = txtSecretMessage.getText().toString();

        int start = src.indexOf(srcTokenId);
        // The 2 is the length of the two-space placeholder inserted below.
        int end = start + 2;

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(txtSecretMessage.getText());
        // Image spans placed by earlier calls are carried into the copied builder and set again at
        // their current range with the SPAN_INTERMEDIATE flag before the edit.
        Object[] spansToRemove = spannableStringBuilder.getSpans(0, spannableStringBuilder.length(), Object.class);
        if (spansToRemove.length > 0) {
            for (Object span : spansToRemove) {
                if (span instanceof ImageSpan)
                    spannableStringBuilder.setSpan(span, spannableStringBuilder.getSpanStart(span), spannableStringBuilder.getSpanEnd(span), Spanned.SPAN_INTERMEDIATE);
            }
        }

        // Replace the token with two spaces that the image span then covers.
        spannableStringBuilder.delete(start, start + srcTokenId.length());
        spannableStringBuilder.insert(start, "  ");

        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        spannableStringBuilder.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        txtSecretMessage.setText(spannableStringBuilder);
    }

    /**
     * Stores the trimmed editor text in message and accepts it only with at least four characters:
     * abc is rejected with a notification, abcd passes.
     */
    private Boolean verify() {
        Boolean blnResult = true;
        message = txtSecretMessage.getText().toString().trim();

        if (message.length() <= 3) {
            Utility.ShowNotification(this, getString(R.string.secret_msg_provide));
            blnResult = false;
        }

        return blnResult;
    }

    @Override
    public void onClick(View view) {

        try {
            // An exception from any branch, including starting the next screen, is logged instead
            // of propagated.
            switch (view.getId()) {
                case R.id.settingBtn:
                    Intent intent = new Intent(this, InformationActivity.class);
                    startActivity(intent);
                    break;
                case R.id.next:
                    // Compose and edit modes check the text and move on to the question screen;
                    // view mode starts MainActivity with the clear-top and reorder-to-front flags.
                    if (blnNavBack || blnFromMain) {
                        Utility.logMessage(TAG, "blnNavBack is TRUE!");
                        sendToQuestionActivity();
                    }
                    if (blnViewingPayload) {
                        Utility.logMessage(TAG, "blnNavBack is FALSE!");
                        intent = new Intent(this, MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(intent);
                    }
                    break;
                case R.id.emoticon:
                    showAlertDialog();
                    break;
            }
        } catch (Exception ex) {
            Utility.logException(ex, TAG);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // FLAG_SECURE keeps the window's content out of screenshots and off non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);

        // requestWindowFeature has to run before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_secret_message);

        txtSecretMessage = (EditText) findViewById(R.id.secretmessage);
        next = (CustomButton) findViewById(R.id.next);
        settingBtn = (ImageButton) findViewById(R.id.settingBtn);
        emoticon = (ImageView) findViewById(R.id.emoticon);

        Bundle extras = getIntent().getExtras();

        // The extras choose the mode; no extras means a new message from the main screen.
        if (extras != null) {
            Utility.logMessage(TAG, "Bundle extras are NOT null!");
            blnNavBack = extras.getBoolean("com.valmebex.hotshots.nav_back", false);

            if (blnNavBack) {
                if (hotshot == null) {
                    hotshot = new Hotshots();
                }

                // The class loader lets the bundle rebuild the app's own parcelable classes; view
                // mode below does the same.
                extras.setClassLoader(SecretMessageActivity.class.getClassLoader());
                // The parcel replaces the Hotshots created just above, and its message, when
                // present, refills the editor.
                hotshot = extras.getParcelable("com.valmebex.hotshots.models.Hotshots");
                message = hotshot.getMessage();

                if (message != null) {
                    txtSecretMessage.setText(hotshot.getMessage());
                }

                // The emoji picker gets a click listener only in compose and edit modes.
                emoticon.setOnClickListener(this);
            } else {
                // blnNavBack = false means we have a payload to view.
                blnViewingPayload = true;
                extras.setClassLoader(SecretMessageActivity.class.getClassLoader());
                messageListResponse = extras.getParcelable("com.valmebex.hotshots.http.models.MessageListResponse");

                // The worker thread reports to this handler, and the handler's constructor needs
                // the live activity.
                updateAnswerHandler = new UpdateAnswerHandler(this);
                new MessageAnswerResponseThread(
                        SecretMessageActivity.this,
                        updateAnswerHandler,
                        messageListResponse, true).start();

                // An empty secret message shows a default string; otherwise the trimmed text is
                // shown and scanned for tokens to draw as images. In the empty case the scan of an
                // empty string finds nothing, so the default text stays as is.
                txtSecretMessage.setText(messageListResponse.getSecretMessage().equals("")
                        ? getString(R.string.default_secret_msg)
                        : messageListResponse.getSecretMessage().trim());

                interpolateEmojiIcon(messageListResponse.getSecretMessage().trim());

                // The filter is installed only after the text and images are in place;
                // TextView.setText passes text through installed filters, so installing it earlier
                // would filter those updates too.
                txtSecretMessage.setFilters(new InputFilter[]{new SecretMessageInputFilter()});

                // INVISIBLE keeps the hidden picker button's layout space, where GONE would free
                // it.
                emoticon.setVisibility(View.INVISIBLE);
                next.setText(getString(R.string.next_close_button));
            }
        } else {
            emoticon.setOnClickListener(this);
            Utility.logMessage(TAG, "extras is NULL!");
            blnFromMain = true;
        }

        next.setOnClickListener(this);
        settingBtn.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (updateAnswerHandler != null) {
            // The activity reference is cleared so the handler does not hold a destroyed activity,
            // and its dialog is closed with the window it belongs to.
            updateAnswerHandler.setActivity(null);
            if (updateAnswerHandler.progressDialog != null) {
                updateAnswerHandler.progressDialog.dismiss();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The handler is paused with the activity and resumed in onResume after being re-bound to
        // the current instance.
        if (updateAnswerHandler != null) {
            updateAnswerHandler.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (updateAnswerHandler != null) {
            updateAnswerHandler.setActivity(this);
            updateAnswerHandler.resume();
        }
    }

    /**
     * Has InputFilter's filter signature: an insertion with a non-empty source is replaced by
     * nothing, while a deletion with an empty source returns the characters it would remove, so
     * they stay. Deleting characters 2 to 5 gives back dest 2 to 5 unchanged.
     */
    static CharSequence readOnlyFilter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        return source.length() < 1 ? dest.subSequence(dstart, dend) : "";
    }

    /**
     * Builds a new Hotshots with every image field empty and only the checked message set, so
     * values from an edit-mode parcel other than the message are not passed on. If verify fails,
     * only the notification is shown.
     */
    public void sendToQuestionActivity() {
        if (verify()) {
            Hotshots hotshot = new Hotshots();
            hotshot.setOriginalImageContent("");
            hotshot.setOriginalImageName("");
            hotshot.setOriginalImagePath("");
            hotshot.setOriginalImageSuffix("");

            hotshot.setBlurImageContent("");
            hotshot.setBlurImageName("");
            hotshot.setBlurImagePath("");
            hotshot.setBlurImageSuffix("");
            hotshot.setMessage(message);

            Intent intent = new Intent(this, SenderMessageQuestionActivity.class);
            intent.putExtra("com.valmebex.hotshots.models.Hotshots", hotshot);
            startActivity(intent);

            // This screen is finished; a back press on the question screen starts a new one with
            // the nav_back extra.
            finish();
        }
    }
}
