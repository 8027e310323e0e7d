/*
 * Tests sending a shot from ContactActivity. The device phone book is the DeviceContacts provider
 * on the contacts authority, and the screen lists only those contacts whose numbers are registered
 * on the local API server. The first test sends a text shot and three photo variants to two picked
 * friends, then reads each friend's waiting list from the server. The second shows the empty view
 * when no contact matches, then adds a contact through ContactBuildActivity and checks the values
 * inserted into the provider.
 */
package com.valmebex.hotshots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.valmebex.hotshots.contacts.contact;
import com.valmebex.hotshots.models.Hotshots;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Send to synced friends, or add a device contact when none match. */
@RunWith(RobolectricTestRunner.class)
public class SendJobTest {
    /**
     * The extra key under which the screen receives the Hotshots it is to send.
     */
    private static final String KEY = "com.valmebex.hotshots.models.Hotshots";

    /** The device's phone book, which also keeps the rows the app inserts. */
    public static class DeviceContacts extends BlockJobTest.PhoneBook {
        /**
         * Static because Robolectric creates the provider instance itself; setUp clears the list
         * so that inserts from an earlier test do not remain.
         */
        static final List<ContentValues> inserted = new ArrayList<ContentValues>();

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            inserted.add(values);
            // The returned uri ends with the count after this insert (1, then 2, then 3), so each
            // insert gets its own id.
            return ContentUris.withAppendedId(uri, inserted.size());
        }
    }

    @Before
    public void setUp() throws Exception {
        Jobs.startServer();
        DeviceContacts.inserted.clear();
        // Registers DeviceContacts under ContactsContract.AUTHORITY, so the app's contact queries
        // and inserts go to it.
        Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
        String mobile = Jobs.newMobile();
        // Registers Ann on the server and signs her in on the device as the sender.
        Jobs.signIn(Jobs.register("Ann Lee", mobile), "Ann Lee", mobile);
        GCMRegistrar.register(Jobs.context(), "sender");
    }

    /** Opens the contacts screen with a hotshot, grants READ_CONTACTS and waits for the sync. */
    private static ContactActivity contacts(Hotshots hotshot) throws InterruptedException {
        ContactActivity screen = Robolectric.buildActivity(ContactActivity.class,
                new Intent().putExtra(KEY, hotshot)).setup().get();
        // The screen must first ask for READ_CONTACTS; Jobs.grantAsked grants the request before
        // the list is awaited.
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        Jobs.grantAsked(screen);
        ListView list = screen.findViewById(R.id.contact_list);
        // The sync counts as done when either an adapter or an empty view has been set.
        Jobs.waitFor(() -> list.getAdapter() != null || list.getEmptyView() != null);
        return screen;
    }

    private static Hotshots asked(Hotshots hotshot) {
        // The question contains non-ASCII characters; the server's copy is checked later to show
        // they survive the upload.
        hotshot.setQuestion("Where in 東京?");
        hotshot.setAnswer("Paris");
        return hotshot;
    }

    private static Hotshots secret() {
        Hotshots hotshot = asked(new Hotshots());
        hotshot.setMessage("Meet me at noon");
        return hotshot;
    }

    /**
     * The 60x80 JPEG written as the saved photo. The server's stored image must come back as
     * exactly these bytes.
     */
    private static final byte[] SHOT = ShotJobTest.jpeg(60, 80);

    /** A saved photo with its encoded thumbnail, as the shot screens hand it on. */
    private static Hotshots photo() throws Exception {
        File jpg = new File(Jobs.context().getCacheDir(), "shot.jpg");
        try (FileOutputStream out = new FileOutputStream(jpg)) {
            out.write(SHOT);
        }
        Hotshots hotshot = asked(new Hotshots());
        // The encoded copy is a different, 8x10 image, so getting SHOT back from the server shows
        // the saved file was uploaded when it exists.
        hotshot.setOriginalImageContent(Base64.encodeToString(ShotJobTest.jpeg(8, 10), Base64.DEFAULT));
        // Together the path, name and suffix point at shot.jpg in the cache directory, the file
        // written above.
        hotshot.setOriginalImagePath(jpg.getParent() + "/");
        hotshot.setOriginalImageName("shot");
        hotshot.setOriginalImageSuffix(".jpg");
        hotshot.setMessage("");
        return hotshot;
    }

    private static String rowImage(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        ImageView box = row.findViewById(R.id.trashBtn);
        // Describes a row as its name, its number and whether its box shows the yellow or the
        // white drawable.
        return ((TextView) row.findViewById(R.id.name)).getText() + " " + ((TextView) row.findViewById(R.id.number)).getText()
                + " " + (shadowOf(box.getDrawable()).getCreatedFromResId() == R.drawable.yellow ? "yellow" : "white");
    }

    @Test
    public void twoPickedFriendsGetTheSecretMessageAndThePhoto() throws Exception {
        String bobMobile = Jobs.newMobile(), cyMobile = Jobs.newMobile();
        String bob = Jobs.register("Bob", bobMobile), cy = Jobs.register("Cy", cyMobile);
        // There are three device contacts, but only Bob and Cy are registered on the server, so
        // the list must show two rows.
        DeviceContacts.rows = new String[][] {{"Bob Brown", bobMobile}, {"Cy Chan", cyMobile}, {"Dee Doe", Jobs.newMobile()}};
        // A photo whose saved file is empty or gone is still sent, with its encoded copy.
        Hotshots emptyFile = photo(), noFile = photo();
        // empty.jpg exists with zero bytes, and no gone.jpg is ever written.
        new File(Jobs.context().getCacheDir(), "empty.jpg").createNewFile();
        emptyFile.setOriginalImageName("empty");
        noFile.setOriginalImageName("gone");

        // Shots are sent in this order; the checks below read message 1 as the photo() shot, the
        // second one sent.
        for (Hotshots hotshot : new Hotshots[] {secret(), photo(), emptyFile, noFile}) {
            ContactActivity screen = contacts(hotshot);
            ListView list = screen.findViewById(R.id.contact_list);
            assertEquals(2, list.getAdapter().getCount());
            assertEquals("Bob Brown " + bobMobile + " white", rowImage(list, 0));
            // Sending with nobody picked only toasts select_contact.
            screen.findViewById(R.id.sendTo).performClick();
            assertEquals(screen.getString(R.string.select_contact), ShadowToast.getTextOfLatestToast());

            // Picking a row turns its box yellow; the clicked view is null here and does not
            // matter to the test.
            list.performItemClick(null, 0, 0);
            assertEquals("Bob Brown " + bobMobile + " yellow", rowImage(list, 0));
            list.performItemClick(null, 1, 1);
            screen.findViewById(R.id.sendTo).performClick();
            // A successful send returns to MainActivity with the message_sent toast.
            assertEquals(MainActivity.class.getName(), Jobs.awaitNext(screen).getComponent().getClassName());
            assertEquals(screen.getString(R.string.message_sent), ShadowToast.getTextOfLatestToast());
        }
        for (String friend : new String[] {bob, cy}) {
            // Each friend's waiting list must hold all four shots, one of them carrying the secret
            // message text.
            String waiting = Jobs.post("messagelist", "receiver_user_id", friend);
            assertTrue(waiting, waiting.contains("\"secret_message\":\"Meet me at noon\""));
            JSONArray messages = new JSONArray(waiting);
            assertEquals(4, messages.length());
            assertEquals("Where in 東京?", messages.getJSONObject(3).getString("question"));
            // image1 of the photo() shot names its stored image. The download must equal SHOT
            // encoded with NO_WRAP, so the full saved file was sent, not the thumbnail.
            String image = messages.getJSONObject(1).getString("image1");
            String received = Jobs.post("downloadHotshotImage", "image_name", image, "image_type", "original_image");
            assertEquals(Base64.encodeToString(SHOT, Base64.NO_WRAP), new JSONObject(received).getString("image_data"));
        }
    }

    @Test
    public void withNoMatchTheFormAddsADeviceContact() throws Exception {
        // Dee is not registered on the server, so no contact matches and the list stays empty.
        DeviceContacts.rows = new String[][] {{"Dee Doe", Jobs.newMobile()}};
        ContactActivity screen = contacts(secret());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llEmptyList).getVisibility());
        screen.findViewById(R.id.inviteContacts).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ContactBuildActivity.class.getName(), next.getComponent().getClassName());

        // WRITE_CONTACTS is granted before the form is built, so the form may insert.
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.WRITE_CONTACTS);
        Activity form = Robolectric.buildActivity(ContactBuildActivity.class, next).setup().get();
        EditText name = form.findViewById(R.id.name), number = form.findViewById(R.id.number);
        name.setText("Eve Ng");
        // With the number left blank, submit is refused and nothing is inserted.
        form.findViewById(R.id.btnSubmit).performClick();
        assertEquals(form.getString(R.string.contact_fields_required), ShadowToast.getTextOfLatestToast());
        assertTrue(DeviceContacts.inserted.isEmpty());
        number.setText("+61400000001");
        form.findViewById(R.id.btnSubmit).performClick();
        assertEquals(form.getString(R.string.contact_added), ShadowToast.getTextOfLatestToast());
        // One added contact makes three inserts in order: the raw contact under the app's account
        // type, the structured name and then the phone number.
        assertEquals(contact.ACCOUNT_TYPE, DeviceContacts.inserted.get(0).getAsString(ContactsContract.RawContacts.ACCOUNT_TYPE));
        assertEquals("Eve Ng", DeviceContacts.inserted.get(1).getAsString(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME));
        assertEquals("+61400000001", DeviceContacts.inserted.get(2).getAsString(ContactsContract.CommonDataKinds.Phone.NUMBER));
        // The form closes itself after the contact has been added.
        assertTrue(form.isFinishing());
    }
}
