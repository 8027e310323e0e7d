package com.valmebex.hotshots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.text.Editable;
import android.text.style.ImageSpan;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.valmebex.hotshots.models.Emoji;
import com.valmebex.hotshots.models.Hotshots;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Compose a secret message, then its question and answer. */
@RunWith(RobolectricTestRunner.class)
public class MessageJobTest {
    /**
     * The extra key the screens pass the Hotshots message under; it must match the key the app
     * uses.
     */
    private static final String KEY = "com.valmebex.hotshots.models.Hotshots";

    @Before
    public void setUp() {
        Jobs.startServer();
    }

    /** Types text in a field and presses the button; returns the screen that opened, if any. */
    private static Intent submit(Activity screen, int field, String text, int button) {
        ((EditText) screen.findViewById(field)).setText(text);
        screen.findViewById(button).performClick();
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void composedMessageWithAnEmojiGoesOnToTheQuestion() {
        SecretMessageActivity compose = Robolectric.buildActivity(SecretMessageActivity.class).setup().get();
        assertNull(submit(compose, R.id.secretmessage, "Hi!", R.id.next));
        assertEquals(compose.getString(R.string.secret_msg_provide), ShadowToast.getTextOfLatestToast());

        compose.findViewById(R.id.emoticon).performClick();
        GridView grid = (GridView) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView();
        ListAdapter emojis = grid.getAdapter();
        List<String> drawn = new ArrayList<String>();
        for (int i = 0; i < emojis.getCount(); i++) {
            drawn.add(((Emoji) emojis.getItem(i)).getImageId());
        }
        List<String> all = new ArrayList<String>();
        // Compared as lists, so the picker must hold every emoji_ drawable, in the order R's
        // fields are listed.
        for (Field f : R.drawable.class.getFields()) {
            if (f.getName().startsWith("emoji_")) {
                all.add(f.getName());
            }
        }
        assertEquals(all, drawn);

        EditText text = compose.findViewById(R.id.secretmessage);
        text.setText("Hi ");
        // Caret after "Hi " so the emoji is inserted at the end.
        text.setSelection(3);
        grid.performItemClick(emojis.getView(0, null, grid), 0, 0);
        // The inserted text is the drawable name followed by "_emoji".
        String token = all.get(0) + "_emoji";
        Editable shown = text.getText();
        assertEquals("Hi " + token, shown.toString());
        ImageSpan[] images = shown.getSpans(0, shown.length(), ImageSpan.class);
        assertEquals(1, images.length);
        // The image span starts where the token does, right after "Hi ".
        assertEquals(3, shown.getSpanStart(images[0]));

        compose.findViewById(R.id.next).performClick();
        Intent next = shadowOf(compose).getNextStartedActivity();
        assertEquals(SenderMessageQuestionActivity.class.getName(), next.getComponent().getClassName());
        // The message carries the token text, not the image.
        assertEquals("Hi " + token, ((Hotshots) next.getParcelableExtra(KEY)).getMessage());
    }

    @Test
    public void questionAndAnswerAreCheckedThenCarriedToTheContacts() {
        Hotshots message = new Hotshots();
        message.setMessage("Meet me at noon");
        Intent intent = new Intent().putExtra(KEY, message);
        Activity question = Robolectric.buildActivity(SenderMessageQuestionActivity.class, intent).setup().get();
        assertNull(submit(question, R.id.questionView, " Why ", R.id.btnConfirm));
        assertEquals(question.getString(R.string.secret_msg_question), ShadowToast.getTextOfLatestToast());
        // Back opens the shot screen over this one, which still confirms on return.
        question.onBackPressed();
        assertEquals(TakeShotActivity.class.getName(), shadowOf(question).getNextStartedActivity().getComponent().getClassName());
        Intent next = submit(question, R.id.questionView, "Where?", R.id.btnConfirm);
        assertEquals(SenderMessageAnswerActivity.class.getName(), next.getComponent().getClassName());

        // The answer screen is started with the intent the question screen produced, so the
        // message travels on.
        Activity answer = Robolectric.buildActivity(SenderMessageAnswerActivity.class, next).setup().get();
        assertNull(submit(answer, R.id.answerView, " a ", R.id.btnContacts));
        assertEquals(answer.getString(R.string.answer_prompt), ShadowToast.getTextOfLatestToast());
        next = submit(answer, R.id.answerView, "Paris", R.id.btnContacts);
        assertEquals(ContactActivity.class.getName(), next.getComponent().getClassName());
        // All three parts must reach the contact screen together.
        Hotshots carried = next.getParcelableExtra(KEY);
        assertEquals("Where?", carried.getQuestion());
        assertEquals("Paris", carried.getAnswer());
        assertEquals("Meet me at noon", carried.getMessage());
    }
}
