/*
 * Robolectric tests that run every case twice, once for each list activity, each time with that
 * activity's back id, list id, name array and raw-resource prefix from activities(). startHost
 * registers media lengths and the content providers before each test, and start builds the
 * activity. The helpers reach rows, the set-as dialog, the expected copy and provider rows. Each
 * test drives clicks or permission results, then checks what MediaPlayer, RingtoneManager, the
 * contact rows and the toasts ended up with.
 */
package solnodor.callertune.ringtones.Activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import solnodor.callertune.ringtones.R;
import solnodor.callertune.ringtones.host.DeviceHost;

/** Runs each job through both activities, whose code is separate. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class RingtoneListTest {
    /**
     * The {0} in the name labels each run with its activity class.
     */
    @Parameters(name = "{0}")
    public static List<Object[]> activities() {
        // Each array gives the constructor's five arguments in order, so a new activity needs one
        // more row here.
        return Arrays.asList(
                new Object[]{RingtoneListActivity.class, R.id.back, R.id.myring_list, R.array.ring_names, "ringtone"},
                new Object[]{NewRingtoneListActivity.class, R.id.back1, R.id.myring_list1, R.array.ring_names1, "ring"});
    }

    private final Class<? extends Activity> type;
    private final int backId;
    private final int listId;
    private final int namesId;
    private final String rawPrefix;
    private ActivityController<? extends Activity> controller;
    private Activity activity;
    /**
     * Every MediaPlayer created during the test, in creation order; last() reads the newest, which
     * is the one the latest play click made.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    public RingtoneListTest(Class<? extends Activity> type, int backId, int listId, int namesId, String rawPrefix) {
        this.type = type;
        this.backId = backId;
        this.listId = listId;
        this.namesId = namesId;
        this.rawPrefix = rawPrefix;
    }

    @Before
    public void startHost() throws Exception {
        DeviceHost.start(RuntimeEnvironment.getApplication());
        // The create listener fills players, so the preview test can reach a player the activity
        // made without holding a reference to it.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    /**
     * setup runs create, start and resume. The controller is kept so a test can pause later.
     * Calling start again replaces activity, as the copy test does.
     */
    private Activity start() {
        controller = Robolectric.buildActivity(type).setup();
        activity = controller.get();
        return activity;
    }

    /**
     * Looks up raw resource prefix plus number, so "ring" and 3 give "ring3". Rows are numbered
     * from 1 while positions start at 0, so position p uses raw(p + 1). getIdentifier gives 0 when
     * no such resource exists.
     */
    private int raw(int number) {
        Context app = RuntimeEnvironment.getApplication();
        return app.getResources().getIdentifier(rawPrefix + number, "raw", app.getPackageName());
    }

    /**
     * Reads the name straight from the string array. This matches a row's text only while no
     * earlier ring has been left out of the list.
     */
    private String name(int position) {
        return activity.getResources().getStringArray(namesId)[position];
    }

    /**
     * Idling the main looper first lets the list lay out pending changes. getChildAt counts only
     * attached children, so position means a visible row, which holds for the top rows used here.
     */
    private View row(int position) {
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(listId);
        return list.getChildAt(position);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Gives the drawable resource the play button's background came from, which tells the play
     * icon from the pause icon.
     */
    private static int background(View row) {
        return shadowOf(row.findViewById(R.id.myring_list_play).getBackground()).getCreatedFromResId();
    }

    private static MediaPlayer last(List<MediaPlayer> players) {
        return players.get(players.size() - 1);
    }

    /**
     * Only a started, looping player counts as playing; a paused, stopped or non-looping player
     * fails.
     */
    private static boolean playing(MediaPlayer player) {
        return shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED && player.isLooping();
    }

    /**
     * Clicks the row's setting view and returns whatever dialog was shown last.
     */
    private Dialog openSetAs(int position) {
        row(position).findViewById(R.id.myring_list_setting).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * The place the set-as actions are expected to copy a ring: system/picx/<name>.mp3 under
     * external storage.
     */
    private File copied(int position) {
        return new File(Environment.getExternalStorageDirectory(), "system/picx/" + name(position) + ".mp3");
    }

    /**
     * Reads _data of the single row the URI names; SystemProvider matches the trailing row id.
     */
    private String dataOf(Uri uri) {
        try (Cursor c = activity.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            return c.getString(c.getColumnIndex(MediaStore.MediaColumns.DATA));
        }
    }

    /**
     * Makes three checks. The copy holds exactly the bytes of raw(position + 1). The default for
     * type points at the provider row carrying that copy's path. The latest toast is the ring name
     * followed by the given string.
     */
    private void assertSetAs(int type, int position, int toastId) throws IOException {
        File file = copied(position);
        try (InputStream in = activity.getResources().openRawResource(raw(position + 1))) {
            assertArrayEquals(in.readAllBytes(), Files.readAllBytes(file.toPath()));
        }
        assertEquals(file.getAbsolutePath(), dataOf(RingtoneManager.getActualDefaultRingtoneUri(activity, type)));
        assertEquals(name(position) + activity.getString(toastId), ShadowToast.getTextOfLatestToast());
    }

    // The list

    @Test
    public void listsEachRingWithItsFileLengthAndLeavesOutOneThatCannotPlay() throws Exception {
        // Opening raw(2), which belongs to position 1, now throws. The list then has 29 rows, and
        // row 1 shows name(2): the unplayable ring is dropped and later names move up by one.
        ShadowMediaPlayer.addException(DeviceHost.rawSource(RuntimeEnvironment.getApplication(), raw(2)), new IOException("cannot decode"));
        start();
        assertEquals(29, ((ListView) activity.findViewById(listId)).getCount());
        View first = row(0);
        assertEquals(name(0), text(first, R.id.myring_list_name));
        // The length comes from DeviceHost in ms, divided by 1000 and padded to two digits, so
        // 27400 ms shows as "00:27". This holds only for rings under a minute.
        int seconds = ShadowMediaPlayer.getMediaInfo(DeviceHost.rawSource(activity, raw(1))).duration / 1000;
        assertEquals(String.format("00:%02d", seconds), text(first, R.id.myring_list_time));
        assertEquals(name(2), text(row(1), R.id.myring_list_name));
    }

    // Preview

    @Test
    public void playButtonPreviewsOneRingAtATime() throws Exception {
        // First click starts a looping player and shows pause; a second click on the same row
        // stops it and shows play again.
        start();
        row(0).findViewById(R.id.myring_list_play).performClick();
        MediaPlayer first = last(players);
        assertTrue(playing(first));
        assertEquals(R.mipmap.pause_button, background(row(0)));
        row(0).findViewById(R.id.myring_list_play).performClick();
        assertFalse(playing(first));
        assertEquals(R.mipmap.play_button, background(row(0)));

        // Each click creates a new player. Starting row 1 must stop row 0's player and swap both
        // icons.
        row(0).findViewById(R.id.myring_list_play).performClick();
        first = last(players);
        row(1).findViewById(R.id.myring_list_play).performClick();
        MediaPlayer second = last(players);
        assertFalse(playing(first));
        assertTrue(playing(second));
        assertEquals(R.mipmap.play_button, background(row(0)));
        assertEquals(R.mipmap.pause_button, background(row(1)));

        ListView list = activity.findViewById(listId);
        // A click on the row itself, not its play button, also stops the running preview.
        list.performItemClick(row(3), 3, 3);
        assertFalse(playing(second));
        assertEquals(R.mipmap.play_button, background(row(1)));

        row(2).findViewById(R.id.myring_list_play).performClick();
        MediaPlayer third = last(players);
        // Pausing the activity stops the preview and resets the icon.
        controller.pause();
        assertFalse(playing(third));
        assertEquals(R.mipmap.play_button, background(row(2)));
    }

    // Back and the set-as dialog

    @Test
    public void backButtonFinishes() throws Exception {
        // Each activity has its own back id, taken from the parameters.
        start().findViewById(backId).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void settingButtonOpensTheSetAsDialog() throws Exception {
        start();
        Dialog dialog = openSetAs(1);
        assertTrue(dialog.isShowing());
        // isShown is true only when the row and all its parents are visible, so the dialog's
        // content was really laid out.
        assertTrue(dialog.findViewById(R.id.ring_info_phone).isShown());
    }

    // Set as ringtone, notification and alarm

    @Test
    public void aFileAlreadyThereIsNotCopiedAgainAndAFailedCopySetsNothing() throws Exception {
        // First half: an empty file sits where the picx folder should be, so the copy cannot be
        // made. No default ringtone may be set then.
        start();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File file = copied(2);
        // Makes system/ only, so the picx path can be taken by a plain file.
        file.getParentFile().getParentFile().mkdirs();
        Files.write(file.getParentFile().toPath(), new byte[0]);
        openSetAs(2).findViewById(R.id.ring_info_phone).performClick();
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE));

        // Second half: the blocking file is removed and a fresh activity is started. A 3-byte file
        // is put at the copy path first. The click must keep those bytes and still set that path
        // as the ringtone.
        file.getParentFile().delete();
        start();
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        openSetAs(2).findViewById(R.id.ring_info_phone).performClick();
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(file.toPath()));
        assertEquals(file.getAbsolutePath(),
                dataOf(RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE)));
    }

    /**
     * Columns: dialog row id, RingtoneManager type, toast string, and the permission request code
     * that row uses; the alarm row asks with code 4.
     */
    private static final int[][] STORAGE_ROWS = {
            {R.id.ring_info_phone, RingtoneManager.TYPE_RINGTONE, R.string.ringi_info_setringtoast, 1},
            {R.id.ring_info_notifill, RingtoneManager.TYPE_NOTIFICATION, R.string.ringi_info_setnotifitoast, 2},
            {R.id.ring_info_alerm, RingtoneManager.TYPE_ALARM, R.string.ringi_info_setalarmtoast, 4}};

    @Test
    public void setAsRowsSetTheirDefaultWithStorageGranted() throws Exception {
        // A fresh activity per row, because the previous iteration's success finishes its
        // activity.
        for (int[] row : STORAGE_ROWS) {
            start();
            shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            openSetAs(3).findViewById(row[0]).performClick();
            assertSetAs(row[1], 3, row[2]);
            // A successful set-as finishes the activity.
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void setAsRowsAskForStorageFirst() throws Exception {
        // Denied at first: the click must only request permission with the row's code, set nothing
        // and stay open. A denied result then toasts "Authorization failed". A granted result does
        // the set for position 3, so the activity must remember which ring was chosen.
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        for (int[] row : STORAGE_ROWS) {
            start();
            shadowOf(activity.getApplication()).denyPermissions(storage);
            openSetAs(3).findViewById(row[0]).performClick();
            assertEquals(row[3], shadowOf(activity).getLastRequestedPermission().requestCode);
            assertNull(RingtoneManager.getActualDefaultRingtoneUri(activity, row[1]));
            assertFalse(activity.isFinishing());

            activity.onRequestPermissionsResult(row[3], storage, new int[]{PackageManager.PERMISSION_DENIED});
            assertEquals("Authorization failed", ShadowToast.getTextOfLatestToast());
            assertNull(RingtoneManager.getActualDefaultRingtoneUri(activity, row[1]));

            // The shadow grant goes first so that a permission check made while copying passes, as
            // it would on a device after the user grants.
            shadowOf(activity.getApplication()).grantPermissions(storage);
            activity.onRequestPermissionsResult(row[3], storage, new int[]{PackageManager.PERMISSION_GRANTED});
            assertSetAs(row[1], 3, row[2]);
        }
    }

    // Contact ringtone and card

    private Uri addContact(String name) {
        // Inserts straight into SystemProvider's contacts table and returns the contact's URI
        // ending in its row id.
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Contacts.DISPLAY_NAME, name);
        return activity.getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, values);
    }

    /**
     * Reads custom_ringtone for the one contact the URI names; null until something sets it.
     */
    private String ringtoneOf(Uri contact) {
        try (Cursor c = activity.getContentResolver().query(contact, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            return c.getString(c.getColumnIndex(ContactsContract.Contacts.CUSTOM_RINGTONE));
        }
    }

    /**
     * The contact picker is an ACTION_PICK on Contacts.CONTENT_URI, started for result with code
     * 100.
     */
    private IntentForResult assertPickerOpened() {
        IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI, picker.intent.getData());
        assertEquals(100, picker.requestCode);
        return picker;
    }

    @Test
    public void contactRowSetsThePickedContactsRingtone() throws Exception {
        start();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Two contacts, so the test can show that only the picked one changes.
        Uri ann = addContact("Ann");
        Uri bob = addContact("Bob");
        openSetAs(4).findViewById(R.id.ring_caller).performClick();
        IntentForResult picker = assertPickerOpened();

        // A cancelled pick must copy nothing and change no contact.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        assertFalse(copied(4).exists());
        assertNull(ringtoneOf(ann));

        // Picking Bob sets Bob's custom_ringtone to the copy's path, leaves Ann as she was and
        // shows the contact toast.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(bob));
        assertEquals(copied(4).getPath(), ringtoneOf(bob));
        assertNull(ringtoneOf(ann));
        assertEquals(name(4) + activity.getString(R.string.ringi_info_setcontact_1),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void contactRowWithoutPermissionAsksAndAGrantOpensThePicker() throws Exception {
        start();
        // Without READ_CONTACTS the click asks with code 100, the same code the picker uses, and
        // no pick is started yet.
        openSetAs(4).findViewById(R.id.ring_caller).performClick();
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertNotEquals(Intent.ACTION_PICK, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());

        // A granted result for code 100 opens the picker with no second click.
        activity.onRequestPermissionsResult(100, new String[]{Manifest.permission.READ_CONTACTS},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertPickerOpened();
    }

    @Test
    public void cardRowStartsSetCard() throws Exception {
        start();
        // The card row starts SetCardActivity with a plain startActivity, not for result.
        openSetAs(0).findViewById(R.id.ring_card).performClick();
        assertEquals(SetCardActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
