package com.valmebex.hotshots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.ListView;

import com.valmebex.hotshots.http.models.SynchronisedContact;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BlockJobTest {

    /** The device's phone book: one phone row per contact, as ContactsContract serves them. */
    public static class PhoneBook extends ContentProvider {
        /**
         * Starts empty; a test sets it before opening a screen that reads contacts.
         */
        static String[][] rows = {};

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER});
            for (String[] row : rows) cursor.addRow(row);
            return cursor;
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private String me;

    @Before
    public void setUp() throws Exception {
        Jobs.startServer();
        // Registered under the contacts authority so the app's contact queries land on PhoneBook.
        Robolectric.buildContentProvider(PhoneBook.class).create(ContactsContract.AUTHORITY);
        String mobile = Jobs.newMobile();
        // A fresh user with a new number each test, so tests sharing one server never see each
        // other's data.
        me = Jobs.register("Me", mobile);
        Jobs.signIn(me, "Me", mobile);
    }

    /** Opens the screen, grants READ_CONTACTS as the user would and waits for rows to load. */
    private static <T extends Activity> ListView open(Class<T> screen, int rows) throws Exception {
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        Jobs.grantAsked(activity);
        ListView list = activity.findViewById(R.id.contact_list);
        // The list may have no adapter yet, so that is checked before the count.
        Jobs.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        return list;
    }

    private static void pick(ListView list, int position) {
        // performItemClick needs a row view; one is built from the adapter, and the position
        // doubles as the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static String messagesTo(String uid) {
        return Jobs.post("messagelist", "receiver_user_id", uid);
    }

    private static void message(String from, String to) {
        // Each text names its sender, so the inbox checks can tell whose message got through.
        Jobs.post("uploadmessagehotshot", "sender_user_id", from, "receiver_user_id", to, "message", "hi from " + from,
                "question", "q", "answer", "a", "device_id", "d");
    }

    @Test
    public void blockingTwoContactsDropsTheirRowsAndTheirMessages() throws Exception {
        // Friends 0 and 1 appear under their own names; friend 2's number only under the two names
        // below.
        String[] mobiles = {Jobs.newMobile(), Jobs.newMobile(), Jobs.newMobile()};
        String[] ids = new String[3];
        // Two device contacts share the last number; the one last by surname names its row.
        PhoneBook.rows = new String[4][];
        PhoneBook.rows[0] = new String[] {"Amy Brown", mobiles[2]};
        PhoneBook.rows[1] = new String[] {"Zoe Adams", mobiles[2]};
        for (int i = 0; i < 3; i++) {
            ids[i] = Jobs.register("Friend" + i, mobiles[i]);
            if (i < 2) PhoneBook.rows[i + 2] = new String[] {"Friend" + i, mobiles[i]};
        }
        // Three rows: the two friends and one for the shared number.
        ListView list = open(BlockContactActivity.class, 3);
        Activity screen = (Activity) list.getContext();

        // Blocking with nothing picked only shows the prompt.
        screen.findViewById(R.id.blockContacts).performClick();
        assertEquals(screen.getString(R.string.select_block), ShadowToast.getTextOfLatestToast());

        // Rows 0 and 1 must be friends 0 and 1, since the inbox checks below expect their messages
        // dropped.
        pick(list, 0);
        pick(list, 1);
        screen.findViewById(R.id.blockContacts).performClick();
        Jobs.waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("Amy Brown", ((SynchronisedContact) list.getAdapter().getItem(0)).getName());

        // All three friends write to me; only friend 2, still unblocked, gets through.
        for (String id : ids) message(id, me);
        String inbox = messagesTo(me);
        assertFalse(inbox.contains("hi from " + ids[0]));
        assertFalse(inbox.contains("hi from " + ids[1]));
        assertTrue(inbox.contains("hi from " + ids[2]));
    }

    @Test
    public void blockBeforeAnySyncGoesToMainAndUnblockListAndBackOpenTheirScreens() {
        Activity screen = Robolectric.buildActivity(BlockContactActivity.class).setup().get();
        screen.findViewById(R.id.blockContacts).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        screen.findViewById(R.id.unblockList).performClick();
        assertEquals(BlockContactUserActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        screen.findViewById(R.id.backButton).performClick();
        Intent back = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // Exact flag match: adding any other flag to the back intent makes this fail.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, back.getFlags());
    }

    @Test
    public void unblockingOneRemovesItsRowAndItsBlock() throws Exception {
        String first = Jobs.register("First", Jobs.newMobile());
        String second = Jobs.register("Second", Jobs.newMobile());
        // Blocks both at once; several receivers go as one comma-separated list of ids.
        Jobs.post("contactblock", "sender_user_id", me, "receiver_user_id", first + "," + second);
        ListView list = open(BlockContactUserActivity.class, 2);
        Activity screen = (Activity) list.getContext();

        screen.findViewById(R.id.btnUnblock).performClick();
        assertEquals(screen.getString(R.string.select_unblock), ShadowToast.getTextOfLatestToast());

        pick(list, 0);
        screen.findViewById(R.id.btnUnblock).performClick();
        Jobs.waitFor(() -> list.getAdapter().getCount() == 1);
        String left = Jobs.post("contactblocklist", "user_id", me);
        // A plain string match on the raw reply, so it relies on the count being written with no
        // spaces.
        assertTrue(left.contains("\"matched_contacts\":1"));
    }
}
