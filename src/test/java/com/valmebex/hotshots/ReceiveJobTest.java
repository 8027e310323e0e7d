/*
 * Drives the receiver's side of a shot end to end against a local API server. Before each test a
 * new sender and a new receiver are registered and only the receiver is signed in; the sender's
 * shots are posted straight to the server. The runner does not launch started activities, so next
 * reads the intent an activity started, and the test builds that screen from it. Background work
 * is awaited with Jobs.waitFor, and openMessages reads the server's state through the app's own
 * RequestManager. The screens run from OpenShotsActivity to BlurImageActivity (photos only),
 * ReceiverQuestionActivity and ReceiverAnswerActivity, then SecretMessageActivity or
 * HotShotsActivity.
 */
package com.valmebex.hotshots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.text.Editable;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valmebex.hotshots.network.RequestManager;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Base64;
import java.util.concurrent.ConcurrentHashMap;


import server.ApiServer;

/** Receiving a shot: the list, the blurred preview, the question, the guesses and the opened payload. */
@RunWith(RobolectricTestRunner.class)
public class ReceiveJobTest {
    /**
     * Server user ids from Jobs.register; setUp assigns them anew before every test.
     */
    private String sender, receiver;

    @Before
    public void setUp() throws Exception {
        Jobs.startServer();
        sender = Jobs.register("Sam Sender", Jobs.newMobile());
        String mobile = Jobs.newMobile();
        receiver = Jobs.register("Rita Receiver", mobile);
        // Only the receiver is signed in on the device, so the lists and guesses the screens show
        // belong to Rita.
        Jobs.signIn(receiver, "Rita Receiver", mobile);
    }

    /**
     * Skips the sending screens and posts a text shot to the server's uploadmessagehotshot action;
     * each test picks the message and the answer, while the question stays the same.
     */
    private void sendSecret(String message, String answer) {
        Jobs.post("uploadmessagehotshot", "sender_user_id", sender, "receiver_user_id", receiver,
                "message", message, "question", "Where did we meet?", "answer", answer, "device_id", "d");
    }

    /**
     * Posts a base64-encoded 40x60 JPEG as the shot's original image, with the answer Paris and an
     * angle of 0.
     */
    private void sendPhoto() throws Exception {
        Jobs.post("uploadhotshot", "sender_user_id", sender, "receiver_user_id", receiver,
                "question", "Where did we meet?", "answer", "Paris", "image_angle", "0", "device_id", "d",
                "originalImageName", "hs.jpg", "originalImageContent", Base64.getEncoder().encodeToString(ShotJobTest.jpeg(40, 60)));
    }

    /**
     * Waits for the intent the from screen started, asserts that it targets the expected class and
     * returns it so the caller can build that screen.
     */
    private static Intent next(Activity from, Class<?> to) throws InterruptedException {
        Intent next = Jobs.awaitNext(from);
        assertEquals(to.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * setup runs create, start, postCreate, resume and visible, so the returned activity's views
     * are laid out and attached.
     */
    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The receiver's messages still open on the server, asked for with the app's plain POST. */
    private JSONArray openMessages() throws Exception {
        ConcurrentHashMap<String, String> ask = new ConcurrentHashMap<String, String>();
        ask.put("action", "messagelist");
        ask.put("receiver_user_id", receiver);
        // The reply body is parsed as a JSON array with one object per open message; the guesses
        // test reads each object's guess field as the number of guesses left.
        return new JSONArray(RequestManager.getRequest(Jobs.context(), ask));
    }

    /** Opens the shots list, waits for its rows and taps the first. */
    private static OpenShotsActivity tapFirst(boolean stopServer) throws Exception {
        OpenShotsActivity shots = Robolectric.buildActivity(OpenShotsActivity.class).setup().get();
        ListView list = shots.findViewById(R.id.contact_list);
        // The rows come from a background fetch, so the test polls until an adapter exists and
        // holds at least one row.
        Jobs.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        if (stopServer) {
            // Stops the server on the port the app reads from R.string.url, after the rows have
            // loaded; from then on Jobs.post must get an empty reply, and the tap's download
            // fails.
            ApiServer.start(Uri.parse(shots.getString(R.string.url)).getPort()).stop();
            assertEquals("the server is stopped", "", Jobs.post("messagelist"));
        }
        // getView builds a row for position 0 to pass as the clicked view; the list's item click
        // listener then receives position 0 and id 0.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        return shots;
    }

    private static ReceiverAnswerActivity answerScreen(Intent toQuestion) throws Exception {
        ReceiverQuestionActivity question = start(ReceiverQuestionActivity.class, toQuestion);
        question.findViewById(R.id.btnAnswer).performClick();
        return start(ReceiverAnswerActivity.class, next(question, ReceiverAnswerActivity.class));
    }

    private static void guess(ReceiverAnswerActivity screen, String text) throws InterruptedException {
        ((EditText) screen.findViewById(R.id.answer)).setText(text);
        screen.findViewById(R.id.btnSubmit).performClick();
        // The guess is checked on the server. The wait ends once the latest dialog is gone or
        // hidden, or at once if no dialog was ever shown.
        Jobs.waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    /** The downloaded image, not the layout's placeholder, in the sent photo's portrait size. */
    private static void assertShowsTheSentPhoto(Activity activity) {
        // The drawable must be a BitmapDrawable, or the cast throws.
        Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.hotshots)).getDrawable()).getBitmap();
        // Width 40 and height 60 are the sizes sendPhoto passed to ShotJobTest.jpeg.
        assertEquals(40, shown.getWidth());
        assertEquals(60, shown.getHeight());
    }

    private static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void openShotsListsWaitingMessagesBySenderOrShowsTheEmptyView() throws Exception {
        OpenShotsActivity empty = Robolectric.buildActivity(OpenShotsActivity.class).setup().get();
        // With no shot waiting, the empty view appears, and its back button returns to
        // MainActivity.
        Jobs.waitFor(() -> visibility(empty, R.id.llEmptyList) == View.VISIBLE);
        assertEquals(View.VISIBLE, visibility(empty, R.id.backButton));
        empty.findViewById(R.id.backButton).performClick();
        next(empty, MainActivity.class);

        sendSecret("Hello", "Paris");
        OpenShotsActivity shots = Robolectric.buildActivity(OpenShotsActivity.class).setup().get();
        ListView list = shots.findViewById(R.id.contact_list);
        // One shot from Sam Sender must give exactly one row, labelled with the sender's name.
        Jobs.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Sam Sender", ((TextView) row.findViewById(R.id.name)).getText().toString());
        // A row scrolled out of sight is handed back and shows the sender of its new position.
        ((TextView) row.findViewById(R.id.name)).setText("Someone Else");
        row = list.getAdapter().getView(0, row, list);
        assertEquals("Sam Sender", ((TextView) row.findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void tappingAPhotoShowsItsBlurredCopyCountingDownToTheQuestion() throws Exception {
        sendPhoto();
        BlurImageActivity blur = start(BlurImageActivity.class, next(tapFirst(false), BlurImageActivity.class));
        assertShowsTheSentPhoto(blur);
        TextView count = blur.findViewById(R.id.tvCountDown);
        // seen starts with the first digit shown and gains a character only when the leading
        // character changes, so each digit is recorded once however many frames it stays.
        StringBuilder seen = new StringBuilder(count.getText());
        // 34 steps of 100 ms move the main looper on by 3.4 s: long enough for 3, 2 and 1 to
        // appear, but before the next screen starts, as the two asserts below check.
        for (int i = 0; i < 34; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (seen.charAt(seen.length() - 1) != count.getText().charAt(0)) seen.append(count.getText());
        }
        assertEquals("321", seen.toString());
        assertEquals(null, shadowOf(blur).getNextStartedActivity());
        // Another 200 ms brings the total to 3.6 s, and by then the question screen has been
        // started, so the switch falls between 3.4 s and 3.6 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        next(blur, ReceiverQuestionActivity.class);

        // With the server gone the download fails and says so.
        OpenShotsActivity shots = tapFirst(true);
        // tapFirst(true) stopped the server after the list loaded, so the blurred-image download
        // fails. The test waits for its toast and checks that no screen was started.
        Jobs.waitFor(() -> shots.getString(R.string.blurred_image_dload_problem).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(shots).getNextStartedActivity());
        // and the shots list, fetched again, says it could not be.
        Robolectric.buildActivity(OpenShotsActivity.class).setup();
        Jobs.waitFor(() -> shots.getString(R.string.fetch_error).equals(ShadowToast.getTextOfLatestToast()));
        // Restarts the server this test stopped.
        Jobs.startServer();
    }

    @Test
    public void questionMarksANewMessageReadAndLeadsToTheAnswer() throws Exception {
        sendSecret("Hello", "Paris");
        // MainActivity is kept as a controller so that it can be paused and resumed later to read
        // its count again.
        ActivityController<MainActivity> hub = Robolectric.buildActivity(MainActivity.class).setup();
        TextView unread = hub.get().findViewById(R.id.tvUnread);
        // The count comes from the server and must be waited for; one waiting shot gives the
        // singular wording.
        Jobs.waitFor(() -> unread.getText().toString().equals("1 unread shot"));

        ReceiverQuestionActivity question = start(ReceiverQuestionActivity.class,
                next(tapFirst(false), ReceiverQuestionActivity.class));
        assertEquals("Where did we meet?", ((TextView) question.findViewById(R.id.questionView)).getText().toString());
        // Opening the question marks the shot read on the server. Pausing and resuming the hub on
        // each poll makes it read the count again, until it shows zero in the plural wording.
        Jobs.waitFor(() -> {
            hub.pause().resume();
            return unread.getText().toString().equals("0 unread shots");
        });
        question.findViewById(R.id.btnAnswer).performClick();
        next(question, ReceiverAnswerActivity.class);
    }

    @Test
    public void guessesAreRefusedCountedAndAcceptedInTheCasesTheAppAllows() throws Exception {
        sendSecret("Hello", "Paris");
        ReceiverAnswerActivity screen = answerScreen(next(tapFirst(false), ReceiverQuestionActivity.class));
        // A blank answer is refused on the device with the answer prompt toast.
        guess(screen, "  ");
        assertEquals(screen.getString(R.string.answer_prompt), ShadowToast.getTextOfLatestToast());
        TextView left = screen.findViewById(R.id.guessText);
        // Three guesses are allowed. Each of the first two wrong guesses shows Try Again with the
        // count left, first 2 and then 1, and the server's guess field drops to the same number.
        // Try Again goes back to the answer form.
        for (int chances = 2; chances > 0; chances--) {
            guess(screen, "Rome");
            assertEquals(View.VISIBLE, visibility(screen, R.id.llTryAgain));
            assertEquals(chances + (chances == 1 ? " guess left" : " guesses left"), left.getText().toString());
            assertEquals(chances, openMessages().getJSONObject(0).getInt("guess"));
            screen.findViewById(R.id.btnTryAgain).performClick();
            assertEquals(View.VISIBLE, visibility(screen, R.id.llReceiverAnswer));
        }
        // The third wrong guess uses up the last chance: the delete panel replaces Try Again, and
        // the message leaves the server's open list.
        guess(screen, "Rome");
        assertEquals(View.VISIBLE, visibility(screen, R.id.llDelete));
        assertEquals(View.INVISIBLE, visibility(screen, R.id.llTryAgain));
        assertEquals(0, openMessages().length());

        // The answer is kept as its SHA-1; other cases of it, such as each word capitalised, match.
        sendSecret("Hello", "New York");
        screen = answerScreen(next(tapFirst(false), ReceiverQuestionActivity.class));
        // "new york" matches the stored "New York" and opens the secret message, which then leaves
        // the server's open list.
        guess(screen, "new york");
        next(screen, SecretMessageActivity.class);
        assertEquals(0, openMessages().length());
    }

    @Test
    public void rightAnswerOpensTheSecretMessageReadOnlyWithItsEmoji() throws Exception {
        // The message holds two emoji codes after the kanji; on the opened screen each becomes
        // plain characters covered by an ImageSpan, which gives the two spans counted below.
        sendSecret("東京 emoji_heart_emojiemoji_smile_emoji", "Paris");
        ReceiverAnswerActivity screen = answerScreen(next(tapFirst(false), ReceiverQuestionActivity.class));
        guess(screen, "paris");
        SecretMessageActivity secret = start(SecretMessageActivity.class, next(screen, SecretMessageActivity.class));
        Editable text = ((EditText) secret.findViewById(R.id.secretmessage)).getText();
        assertEquals("東京     ", text.toString());
        assertEquals(2, text.getSpans(0, text.length(), ImageSpan.class).length);
        // The insert is rejected and the text stays as it was, so the field cannot be edited.
        text.insert(0, "x");
        assertEquals("東京     ", text.toString());
        TextView close = secret.findViewById(R.id.next);
        assertEquals("Close", close.getText().toString());
        close.performClick();
        next(secret, MainActivity.class);
    }

    @Test
    public void rightAnswerOpensThePhotoWhileHeldThenClosesIt() throws Exception {
        sendPhoto();
        BlurImageActivity blur = start(BlurImageActivity.class, next(tapFirst(false), BlurImageActivity.class));
        // Four seconds runs the countdown past its end, so the question screen has already been
        // started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        ReceiverAnswerActivity screen = answerScreen(next(blur, ReceiverQuestionActivity.class));
        guess(screen, "Paris");
        Intent open = next(screen, HotShotsActivity.class);
        HotShotsActivity shot = start(HotShotsActivity.class, open);
        // The file named in the intent's extra is already gone, yet the next line still finds the
        // photo on screen.
        assertFalse(new File(open.getStringExtra("com.valmebex.hotshot")).exists());
        assertShowsTheSentPhoto(shot);
        ImageView image = shot.findViewById(R.id.hotshots);

        // The photo stays hidden until it is pressed: ACTION_DOWN anywhere on the content shows
        // it, and ACTION_UP hides it again.
        assertEquals(View.INVISIBLE, image.getVisibility());
        View screenArea = shot.findViewById(android.R.id.content);
        screenArea.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(View.VISIBLE, image.getVisibility());
        screenArea.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals(View.INVISIBLE, image.getVisibility());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        next(shot, MainActivity.class);
        assertTrue(shot.isFinishing());
    }
}
