/*
 * Shows a list of bundled raw audio clips, lets the user preview one at a time, and assigns the
 * chosen clip as the phone ringtone, notification sound, alarm sound, or one contact's ringtone.
 * onCreate builds the rings list from ringtoneResIds, ringNames and backgrounds by shared index,
 * and ListAdapter binds each entry to a row with a play button and a setting button. Playback goes
 * through the one shared player field and the playing flag on each MyRing. A set-as choice first
 * stores ring_name and ring_id. It may then pass through a permission request or the contact
 * picker before calling setRingtoneFromRaw, which copies the clip to external storage and hands
 * the path to setUserCustomVoice to register and apply it.
 */
package solnodor.callertune.ringtones.Activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import solnodor.callertune.ringtones.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class RingtoneListActivity extends AppCompatActivity {
    public static String flag = "MyRing";
    /**
     * Display names read from the ring_names string array in onCreate; entry i names
     * ringtoneResIds[i], and ".mp3" is appended to form the MyRing name.
     */
    String[] ringNames;
    Context hostContext;
    Context applicationContext;
    /**
     * Background image name per clip, read at the same index as ringtoneResIds when each MyRing is
     * built; only the first ringtoneResIds.length entries are ever read.
     */
    String[] backgrounds = {"bg1.jpg", "bg1.jpg", "bg1.jpg",
                            "bg1.jpg", "bg1.jpg", "bg1.jpg",
                            "bg1.jpg", "bg1.jpg", "bg1.jpg",
                            "bg1.jpg", "bg1.jpg", "bg1.jpg",
                            "bg1.jpg", "bg1.jpg", "bg1.jpg",
                            "bg1.jpg", "bg1.jpg", "bg1.jpg",
                            "bg1.jpg", "bg1.jpg", "bg1.jpg",
                            "bg1.jpg", "bg1.jpg", "bg1.jpg",
                            "bg1.jpg", "bg1.jpg", "bg1.jpg",
                            "bg1.jpg", "bg1.jpg", "bg1.jpg",
                            "bg1.jpg", "bg1.jpg", "bg1.jpg",
                            "bg1.jpg", "bg1.jpg", "bg1.jpg",
                            "bg1.jpg", "bg1.jpg", "bg1.jpg",
                            "bg1.jpg", "bg1.jpg", "bg1.jpg",
                            "bg1.jpg", "bg1.jpg", "bg1.jpg",
                            "bg1.jpg", "bg1.jpg", "bg1.jpg",
                            "bg1.jpg", "bg1.jpg", "bg1.jpg",
                            "bg1.jpg", "bg1.jpg", "bg1.jpg",
                            "bg1.jpg", "bg1.jpg", "bg1.jpg", "bg1.jpg"};
    /**
     * The 30 raw audio resources offered in the list, in display order. onCreate leaves out any
     * clip for which MediaPlayer.create returns null, so rings may hold fewer entries than this
     * array.
     */
    @SuppressLint("HandlerLeak")
    int[] ringtoneResIds = {R.raw.ringtone1, R.raw.ringtone2, R.raw.ringtone3, R.raw.ringtone4,
                            R.raw.ringtone5, R.raw.ringtone6, R.raw.ringtone7, R.raw.ringtone8,
                            R.raw.ringtone9, R.raw.ringtone10, R.raw.ringtone11, R.raw.ringtone12,
                            R.raw.ringtone13, R.raw.ringtone14, R.raw.ringtone15, R.raw.ringtone16,
                            R.raw.ringtone17, R.raw.ringtone18, R.raw.ringtone19, R.raw.ringtone20,
                            R.raw.ringtone21, R.raw.ringtone22, R.raw.ringtone23, R.raw.ringtone24,
                            R.raw.ringtone25, R.raw.ringtone26, R.raw.ringtone27, R.raw.ringtone28,
                            R.raw.ringtone29, R.raw.ringtone30};
    /**
     * Pattern "ss" turns a duration in milliseconds into its seconds-within-the-minute field:
     * 27000 gives "27", and 75000 gives "15" because the minute is dropped. getView then prefixes
     * "00:".
     */
    SimpleDateFormat dateFormat;
    /**
     * Rows shown by ListAdapter, indexed by list position; each MyRing also carries the playing
     * flag that decides which row shows the pause icon.
     */
    ArrayList<MyRing> rings = new ArrayList<MyRing>();
    ListView listView;
    ListAdapter listAdapter;
    /**
     * The one MediaPlayer shared by onCreate's duration loop, the play buttons, the row click
     * listener and the lifecycle methods. Each path releases the old player before creating
     * another, and null means nothing is loaded.
     */
    MediaPlayer player;
    /**
     * getView reassigns this for every row it binds, so click handlers re-read it from rings at
     * click time, and the set-as paths name the ring from ring_name instead.
     */
    MyRing currentRing;
    OnFACallLisner listener;
    /**
     * File name of the ring picked with the setting button, such as "Name.mp3". It names the
     * copied file, and toasts show it without its last four characters.
     */
    private String ring_name;
    /**
     * Contact returned by the picker; onActivityResult saves it and the contact branch of
     * setUserCustomVoice reads it.
     */
    private Uri contactUri;
    /**
     * Raw resource id of the picked ring as decimal text; setRingtoneFromRaw turns it back into an
     * int with Integer.parseInt.
     */
    private String ring_id;
    /**
     * Both this and ringtoneListActivity are filled in by the contact row just before
     * startActivityForResult is called.
     */
    Intent intent;
    RingtoneListActivity ringtoneListActivity;
    StringBuilder stringBuilder;
    /**
     * Becomes 1 after the first play-button click and is never reset in this class.
     */
    public static int playClicks;

    /**
     * Registers the audio file at resultFile and applies it according to ringtoneType, where 100
     * means one contact and any other value is a RingtoneManager type. The contact case writes the
     * file path into contactUri's CUSTOM_RINGTONE column and returns early. The TYPE_RINGTONE case
     * replaces the file's media row and sets the default at once. Every non-contact case then goes
     * on to the shared step after the switch. That step finds or inserts the media row for the
     * path and sets it as the default for ringtoneType.
     */
    @SuppressLint("WrongConstant")
    private void setUserCustomVoice(String resultFile, int ringtoneType, String ringID,
                                    String contactName) {
        File ringFile = new File(resultFile);
        int toastMessageRes;
        // Base columns for the shared find-or-insert step. The notification, alarm and default
        // cases each add their own flag to it.
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, ringFile.getAbsolutePath());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
        // 100 is this class's own code for a single contact and cannot clash with
        // RingtoneManager's TYPE_RINGTONE 1, TYPE_NOTIFICATION 2 and TYPE_ALARM 4. The permission
        // request codes reuse those same numbers.
        switch (ringtoneType) {
            case 100:
                ContentValues contactValues = new ContentValues();
                // The contact row gets the plain file path here, not a media store URI.
                contactValues.put(ContactsContract.Contacts.CUSTOM_RINGTONE, ringFile.getPath());
                String contactId = null;
                // Reads the contact's _ID so the update below touches only that row. If the cursor
                // is empty, contactId stays null, the selection becomes "_ID = null", and no row
                // matches.
                Cursor c = this.getContentResolver().query(
                        this.contactUri, null, null, null, null);
                if (c.moveToFirst()) {
                    contactId = c.getString(c.getColumnIndex(ContactsContract.Contacts._ID));
                }
                c.close();
                this.getContentResolver().update(this.contactUri, contactValues, ContactsContract.Contacts._ID + " = " + contactId, null);
                applicationContext = getApplicationContext();
                // substring drops the last four characters, the ".mp3" that onCreate appended, so
                // "Rain.mp3" is shown as "Rain". The other toasts below do the same.
                Toast.makeText(applicationContext,
                        ring_name.substring(0, ring_name.length() - 4) + this.getText(R.string.ringi_info_setcontact_1),
                        Toast.LENGTH_SHORT).show();
                // Returning here means the contact case never reaches the shared media store step
                // after the switch.
                return;
            case RingtoneManager.TYPE_RINGTONE:
                // Re-registers the file in the media store as a full audio entry before making it the default
                ContentValues ringtoneValues = new ContentValues();
                ringtoneValues.put(MediaStore.MediaColumns.DATA, ringFile.getAbsolutePath());
                ringtoneValues.put(MediaStore.MediaColumns.SIZE, 215454);
                ringtoneValues.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
                ringtoneValues.put(MediaStore.Audio.Media.DURATION, 230);
                ringtoneValues.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                ringtoneValues.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
                ringtoneValues.put(MediaStore.Audio.Media.IS_ALARM, true);
                ringtoneValues.put(MediaStore.Audio.Media.IS_MUSIC, true);
                Uri ringtoneUri = MediaStore.Audio.Media.getContentUriForPath(ringFile.getAbsolutePath());
                // Deleting any row with the same DATA path first keeps the insert below from
                // leaving two rows for one file.
                this.getContentResolver().delete(ringtoneUri,
                        MediaStore.MediaColumns.DATA + "=\"" + ringFile.getAbsolutePath() + "\"", null);
                Uri newRingtoneUri = this.getContentResolver().insert(ringtoneUri, ringtoneValues);
                System.out.println("uri==" + ringtoneUri);
                // The step at the end of this method finds this row and sets the ringtone default
                // to it again.
                RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE, newRingtoneUri);
                toastMessageRes = R.string.ringi_info_setringtoast;
                applicationContext = getApplicationContext();
                stringBuilder = new StringBuilder();
                stringBuilder.append(ring_name.substring(0, ring_name.length() - 4));
                stringBuilder.append(getText(toastMessageRes));
                Toast.makeText(applicationContext, stringBuilder.toString(), Toast.LENGTH_SHORT).show();
                // Breaking rather than returning sends this case on to the shared step below as
                // well.
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
                toastMessageRes = R.string.ringi_info_setnotifitoast;
                applicationContext = getApplicationContext();
                stringBuilder = new StringBuilder();
                stringBuilder.append(ring_name.substring(0, ring_name.length() - 4));
                stringBuilder.append(getText(toastMessageRes));
                Toast.makeText(applicationContext, stringBuilder.toString(), Toast.LENGTH_SHORT).show();
                break;
            case RingtoneManager.TYPE_ALARM:
                values.put(MediaStore.Audio.Media.IS_ALARM, true);
                toastMessageRes = R.string.ringi_info_setalarmtoast;
                applicationContext = getApplicationContext();
                stringBuilder = new StringBuilder();
                stringBuilder.append(ring_name.substring(0, ring_name.length() - 4));
                stringBuilder.append(getText(toastMessageRes));
                Toast.makeText(applicationContext, stringBuilder.toString(), Toast.LENGTH_SHORT).show();
                break;
            default:
                // Any other type gets only the ringtone flag and is passed on to
                // setActualDefaultRingtoneUri unchanged.
                values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                break;
        }

        // getContentUriForPath chooses the external or internal audio table from the path's
        // prefix; a file under external storage maps to the external table.
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(ringFile.getAbsolutePath());
        // This check runs after the switch, so the contact and ringtone work above has already
        // been done if it returns here.
        if (this.getContentResolver() == null) {
            return;
        }
        Uri insertUri = null;
        // If a row for this path already exists, its flags are updated in place and that row is
        // used; otherwise a row is inserted. A null cursor leaves insertUri null, so no default is
        // set.
        Cursor cursor = this.getContentResolver().query(uri, null, MediaStore.MediaColumns.DATA + "=?",
                new String[]{ringFile.getAbsolutePath()}, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                // Takes the first column of the first matching row as that row's id.
                String id = cursor.getString(0);

                try {
                    // Writes the flag added in the switch onto the existing row. A failure is only
                    // logged, and the row is still used as the default below.
                    this.getContentResolver().update(uri, values, MediaStore.MediaColumns.DATA + "=?",
                            new String[]{ringFile.getAbsolutePath()});
                } catch (Exception ex) {
                    Log.e("exception", ex.getMessage());
                }
                // Long.valueOf throws on a non-numeric first column, and the method then returns
                // without setting a default.
                try {
                    insertUri = ContentUris.withAppendedId(uri, Long.valueOf(id));
                } catch (Exception ex) {
                    cursor.close();
                    return;
                }

            } else {
                // insert returns the new row's URI, or null if the provider declines, in which
                // case no default is set.
                insertUri = this.getContentResolver().insert(uri, values);
            }
            cursor.close();
        }

        if (insertUri != null) {
            if (ringtoneType == 100) {
                values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, insertUri.toString());
                try {
                    this.getContentResolver().update(ContactsContract.Contacts.CONTENT_URI,
                            values, ContactsContract.Contacts._ID + " = " + ringID, null);
                } catch (Exception exe) {
                    applicationContext = getApplicationContext();
                    String trackname = currentRing.getName().substring(0, currentRing.getName().length() - 4);
                    Toast.makeText(applicationContext, "successful assinged ringtone " + trackname + " to " + contactName, Toast.LENGTH_LONG);
                }
            } else {
                // Points the system default for ringtoneType at the media row; for example,
                // TYPE_ALARM makes the clip the alarm sound.
                RingtoneManager.setActualDefaultRingtoneUri(this, ringtoneType, insertUri);
            }
        }
    }

    /**
     * Asks for one runtime permission. Both arms of the rationale check build the same one-element
     * array, so the rationale answer does not change the request. The result comes back in
     * onRequestPermissionsResult under requestcode.
     */
    void requestPermission(String permission, int requestcode) {
        ActivityCompat.requestPermissions(this, ActivityCompat.shouldShowRequestPermissionRationale(this, permission) ? new
                String[]{permission} : new String[]{permission}, requestcode);
    }

    /**
     * Copies the raw resource named by ring_id to <external storage>/system/picx/<ring_name>, then
     * registers that file. The file name works as the cache key: an existing file with that name
     * is reused and not copied again. A copy that fails is removed and nothing is registered.
     */
    void setRingtoneFromRaw(String trackName, int ringtoneType, String ringID, String contactName) {
        // Directories are created one level at a time. The mkdirs results are not checked, so a
        // missing directory surfaces as an IOException when the output file is opened.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        path += "/system/";
        File myDir = new File(path);
        if (!myDir.exists()) {
            myDir.mkdirs();
        }
        myDir = new File(path + "/picx");
        if (!myDir.exists()) {
            myDir.mkdirs();
        }
        // The file name is the ring_name field set by the setting button, not the trackName
        // argument.
        File f = new File(path + "/picx", ring_name);
        if (!f.exists()) {
            try {
                // ring_id holds the raw resource id as decimal text, so parseInt recovers the int
                // that openRawResource needs.
                InputStream ins = RingtoneListActivity.this.getResources().openRawResource(Integer.parseInt(ring_id));
                FileOutputStream fos = new FileOutputStream(f);
                byte[] buffer = new byte[1024];
                int len = 0;
                // Copies in 1 KB chunks; read returns -1 at end of stream, which ends the loop.
                while ((len = ins.read(buffer)) > 0) {
                    fos.write(buffer, 0, len);
                }
                fos.flush();
                fos.close();
                ins.close();
            } catch (IOException ex) {
                ex.printStackTrace();
                // The partial file must go, because the exists check above would otherwise reuse a
                // truncated copy on the next call.
                f.delete();
                return;
            }
        }

        // Rebuilds the same path as f, so setUserCustomVoice gets
        // <external>/system/picx/<ring_name>. The ring_id field is passed as the id, not the
        // ringID argument.
        path = Environment.getExternalStorageDirectory().getAbsolutePath();
        path += "/system/picx/";
        path += ring_name;
        setUserCustomVoice(path, ringtoneType, ring_id, contactName);
    }

    /**
     * Handles the contact picker result under code 100. For any other request code it checks
     * storage permission again and either re-requests it or sets the matching sound for
     * currentRing. Code 1 maps to ringtone, code 2 to notification, and every other code,
     * including 4, to alarm.
     */
    @Override
    protected void onActivityResult(int requestcode, int resultcode, Intent data) {
        super.onActivityResult(requestcode, resultcode, data);
        if (requestcode == 100) {
            if (data != null) {
                contactUri = data.getData();
                // DISPLAY_NAME is column 0 and _ID is column 1, which the getString calls below
                // depend on.
                String[] projection = new String[]{ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts._ID};
                if (contactUri == null) {
                    return;
                }
                Cursor c = null;
                if (null != this.getContentResolver()) {
                    try {
                        // A failed query is swallowed and handled like an empty result, so nothing
                        // is set.
                        c = this.getContentResolver().query(contactUri, projection, null, null, null);
                    } catch (Exception ext) {
                    }
                }
                if (c != null && c.getCount() > 0) {
                    c.moveToFirst();
                    // Passing 100 sends setUserCustomVoice into its contact branch, which updates
                    // the contactUri saved above. The id and name are read from the picked
                    // contact.
                    setRingtoneFromRaw(currentRing.getName(), 100, c.getString(1), c.getString(0));
                    c.close();
                } else {
                    return;
                }
            }
        } else if (requestcode == 1) {
            if (ContextCompat.checkSelfPermission(RingtoneListActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 1);
            } else {
                this.setRingtoneFromRaw(currentRing.getName(), RingtoneManager.TYPE_RINGTONE, null, null);
            }
        } else if (requestcode == 2) {
            if (ContextCompat.checkSelfPermission(RingtoneListActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 2);
            } else {
                setRingtoneFromRaw(currentRing.getName(), RingtoneManager.TYPE_NOTIFICATION, null, null);
            }
        } else {
            if (ContextCompat.checkSelfPermission(RingtoneListActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 4);
            } else {
                setRingtoneFromRaw(currentRing.getName(), RingtoneManager.TYPE_ALARM, null, null);
            }
        }
    }

    /**
     * Builds rings from the bundled clips, creating a MediaPlayer for each one only to read its
     * duration, then attaches ListAdapter and the row click listener.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.activity_ringtone_list);
        backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(new BackClickListener());
        Context context = this.hostContext;
        this.ringNames = this.getResources().getStringArray(R.array.ring_names);
        this.listener = (OnFACallLisner) context;
        this.dateFormat = new SimpleDateFormat("ss");
        // Each iteration releases the previous player before creating the next, so at most one is
        // held. The last one stays in player after the loop until a later path releases it.
        for (int i = 0; i < ringtoneResIds.length; i++) {
            if (player != null) {
                player.release();
                player = null;
            }
            player = MediaPlayer.create(RingtoneListActivity.this.getApplicationContext(),
                    ringtoneResIds[i]);
            if (player != null) {
                String name = ringNames[i];
                // The name gets ".mp3" appended so it can also serve as the copied file's name;
                // display code strips those four characters again.
                currentRing = new MyRing(name + ".mp3", ringtoneResIds[i],
                        this.dateFormat.format(player.getDuration()), backgrounds[i]);
                rings.add(currentRing);
            } else {
                // A clip that cannot be opened is left out of the list, and later positions shift
                // down by one.
                continue;
            }
        }
        this.listView = (ListView) findViewById(R.id.myring_list);
        this.listAdapter = new ListAdapter();
        this.listView.setAdapter(this.listAdapter);
        this.listView.setOnItemClickListener(new ItemClickListener());
    }

    /**
     * Single-method callback taking an int; onCreate casts hostContext to this type and stores it
     * in listener.
     */
    public interface OnFACallLisner {
        public void mesg(int value);
    }

    ImageView backButton;

    /**
     * Releases whichever player is still held, including the last one left by onCreate's duration
     * loop.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    /**
     * Clears every playing flag and stops any audio, so all rows show the play icon when the user
     * returns. A loaded player that is not playing, such as the one left by onCreate, stays held
     * until onDestroy.
     */
    @Override
    public void onPause() {
        super.onPause();
        for (int i = 0; i < rings.size(); i++) {
            rings.get(i).setPlaying(false);
        }

        if (player != null && player.isPlaying()) {
            player.stop();
            player.release();
            player = null;
        }
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Resumes the set-as action that asked for the permission. Request codes 1, 2 and 4 become the
     * matching RingtoneManager type, 100 opens the contact picker, and any other code falls
     * through to alarm. Only grant[0] is checked, since requestPermission asks for one permission
     * at a time. A denial shows a toast and drops the action.
     */
    @Override
    public void onRequestPermissionsResult(int requestcode, String[] permission, int[] grant) {
        super.onRequestPermissionsResult(requestcode, permission, grant);
        if (grant.length > 0 && grant[0] == PackageManager.PERMISSION_GRANTED) {
            int tone;
            switch (requestcode) {
                case 1:
                    tone = RingtoneManager.TYPE_RINGTONE;
                    break;
                case 2:
                    tone = RingtoneManager.TYPE_NOTIFICATION;
                    break;
                // A contact must be picked before anything can be set, so this starts the picker
                // and returns; setRingtoneFromRaw runs later from onActivityResult.
                case 100:
                    RingtoneListActivity.this.startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), 100);
                    return;
                case 4:
                default:
                    tone = RingtoneManager.TYPE_ALARM;
            }
            // currentRing supplies only the trackName argument; the file copied and named comes
            // from ring_id and ring_name.
            this.setRingtoneFromRaw(currentRing.getName(), tone, null, null);
        } else {
            Toast.makeText(this, "Authorization failed", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Binds rings to list rows and wires each row's play and setting buttons to that row's
     * position; positions index rings directly.
     */
    class ListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return RingtoneListActivity.this.rings.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the MyRing; code that needs the ring reads
            // rings.get(position).
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled: a view is inflated and its child views are cached in a ViewHolder
            // tag only when convertView is null.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(RingtoneListActivity.this.getApplicationContext()).inflate(R.layout.ring_tab1_list_item, null);
                holder.iv_l = (ImageView) convertView.findViewById(R.id.iv_l);
                holder.nameView = (TextView) convertView.findViewById(R.id.myring_list_name);
                holder.timeView = (TextView) convertView.findViewById(R.id.myring_list_time);
                holder.playButton = (ImageView) convertView.findViewById(R.id.myring_list_play);
                holder.settingButton = (ImageView) convertView.findViewById(R.id.myring_list_setting);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            currentRing = RingtoneListActivity.this.rings.get(position);
            holder.nameView.setText(currentRing.getName().substring(0, currentRing.getName().length() - 4));
            holder.nameView.setLinkTextColor(Color.WHITE);
            // getTime holds the seconds text from onCreate, so "27" is shown as "00:27".
            holder.timeView.setText("00:" + currentRing.getTime());

            // The rotating animation on iv_l marks the playing row. Other rows clear it and reset
            // the image, which matters because a recycled view may still carry the animation from
            // another row.
            if (currentRing.isPlaying()) {
                holder.playButton.setBackgroundResource(R.mipmap.pause_button);
                Animation animation = AnimationUtils.loadAnimation(RingtoneListActivity.this.getApplicationContext(), R.anim.clock);
                animation.setRepeatMode(Animation.INFINITE);
                holder.iv_l.startAnimation(animation);
            } else {
                holder.playButton.setBackgroundResource(R.mipmap.play_button);
                holder.iv_l.clearAnimation();
                holder.iv_l.setImageResource(R.drawable.c);
            }
            // Toggles this row. A playing row stops and releases the player; otherwise any other
            // clip is released first, and this one is created and starts looping.
            holder.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    currentRing = RingtoneListActivity.this.rings.get(position);
                    if (currentRing != null) {
                        if (currentRing.isPlaying()) {
                            player.stop();
                            player.release();
                            player = null;
                            RingtoneListActivity.this.rings.get(position).setPlaying(false);
                            System.out.println("1" + currentRing.isPlaying());

                        } else {

                            if (player != null) {
                                player.stop();
                                player.release();
                                player = null;

                            }
                            // MediaPlayer.create returns an already prepared player, so start can
                            // follow at once.
                            player = MediaPlayer.create(RingtoneListActivity.this.getApplicationContext(), currentRing.getId());
                            player.setLooping(true);
                            player.start();
                            RingtoneListActivity.this.rings.get(position).setPlaying(true);
                        }


                    }


                    // Flags are then rebuilt from the player's real state. All are cleared, and
                    // this row is set again only if the player is playing, so at most one row is
                    // ever marked.
                    for (int i = 0; i < rings.size(); i++) {
                        RingtoneListActivity.this.rings.get(i).setPlaying(false);
                    }

                    if (player != null && player.isPlaying()) {
                        RingtoneListActivity.this.rings.get(position).setPlaying(true);
                    }
                    listAdapter.notifyDataSetChanged();
                    if (playClicks == 0) {
                        playClicks = 1;
                    }
                }
            });
            // Makes this row the target of every set-as action by filling currentRing, ring_name
            // and ring_id before the dialog shows any choice.
            holder.settingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    currentRing = rings.get(position);
                    ring_name = currentRing.getName();
                    ring_id = String.valueOf(currentRing.getId());

                    for (int i = 0; i < rings.size(); i++) {
                        rings.get(i).setPlaying(false);
                    }
                    final Dialog dialog = new Dialog(RingtoneListActivity.this, android.R.style.Theme_Translucent);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                    DisplayMetrics dm = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(dm);
                    double hight = dm.heightPixels;
                    double width = dm.widthPixels;

                    dialog.getWindow().setBackgroundDrawableResource(R.color.black_trans);
                    // The factors of 1.00 size the dialog to the full display in pixels.
                    dialog.getWindow().setLayout((int) (width * 1.00), (int) (hight * 1.00));
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation1;
                    dialog.setContentView(R.layout.set_ringtone_layout);

                    LinearLayout phoneRow = (LinearLayout) dialog.findViewById(R.id.ring_info_phone);
                    phoneRow.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            if (ContextCompat.checkSelfPermission(RingtoneListActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                // Request code 1 maps to TYPE_RINGTONE in
                                // onRequestPermissionsResult.
                                requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 1);
                                dialog.dismiss();
                                return;
                            }
                            // With permission held, the ringtone is set at once, then the dialog
                            // closes and the activity finishes.
                            setRingtoneFromRaw(currentRing.getName(), RingtoneManager.TYPE_RINGTONE, null, null);
                            dialog.dismiss();
                            finish();
                        }
                    });

                    LinearLayout notificationRow = (LinearLayout) dialog.findViewById(R.id.ring_info_notifill);
                    notificationRow.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            // Below API 23, permissions are granted at install time, so the
                            // runtime check is skipped.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                                setRingtoneFromRaw(currentRing.getName(),
                                        RingtoneManager.TYPE_NOTIFICATION, null, null);
                            } else if (ContextCompat.checkSelfPermission(RingtoneListActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                // Code 2 maps to TYPE_NOTIFICATION when onRequestPermissionsResult
                                // resumes the action.
                                requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 2);
                                dialog.dismiss();
                                return;
                            } else {
                                setRingtoneFromRaw(currentRing.getName(), RingtoneManager.TYPE_NOTIFICATION, null, null);
                            }
                            dialog.dismiss();
                            finish();
                        }
                    });

                    LinearLayout alarmRow = (LinearLayout) dialog.findViewById(R.id.ring_info_alerm);
                    alarmRow.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                                setRingtoneFromRaw(currentRing.getName(),
                                        RingtoneManager.TYPE_ALARM, null, null);
                            } else if (ContextCompat.checkSelfPermission(RingtoneListActivity.this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                // Code 4 maps to TYPE_ALARM when onRequestPermissionsResult
                                // resumes the action.
                                requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 4);
                                dialog.dismiss();
                                return;
                            } else {
                                setRingtoneFromRaw(currentRing.getName(), RingtoneManager.TYPE_ALARM, null, null);
                            }
                            dialog.dismiss();

                            finish();
                        }
                    });
                    LinearLayout contactRow = (LinearLayout) dialog.findViewById(R.id.ring_caller);
                    contactRow.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            // Choosing a contact needs READ_CONTACTS rather than storage access.
                            // On a denial path, code 100 makes onRequestPermissionsResult open the
                            // picker itself once access is granted.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                                ringtoneListActivity = RingtoneListActivity.this;
                                intent = new Intent(Intent.ACTION_PICK,
                                        ContactsContract.Contacts.CONTENT_URI);
                            } else if (ContextCompat.checkSelfPermission(RingtoneListActivity.this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                                requestPermission(Manifest.permission.READ_CONTACTS, 100);
                                dialog.dismiss();
                                return;
                            } else {
                                ringtoneListActivity = RingtoneListActivity.this;
                                intent = new Intent(Intent.ACTION_PICK,
                                        ContactsContract.Contacts.CONTENT_URI);
                            }
                            // Code 100 routes the picked contact to the contact branch of
                            // onActivityResult. The activity is not finished here, because it must
                            // receive that result.
                            ringtoneListActivity.startActivityForResult(intent, 100);
                            dialog.dismiss();
                        }
                    });

                    LinearLayout cardRow = (LinearLayout) dialog.findViewById(R.id.ring_card);
                    cardRow.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            // Opens SetCardActivity; this row changes no sound.
                            startActivity(new Intent(getApplicationContext(), SetCardActivity.class));
                            dialog.dismiss();
                        }
                    });
                    dialog.show();

                }
            });
            return convertView;
        }


        @Override
        public long getItemId(int position) {
            return position;
        }

    }

    /**
     * Tapping a row body, outside its buttons, stops and releases any player, clears every playing
     * flag and makes that row currentRing.
     */
    class ItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (player != null) {
                player.stop();
                player.release();
                player = null;
            }
            for (int i = 0; i < rings.size(); i++) {
                rings.get(i).setPlaying(false);
            }

            currentRing = RingtoneListActivity.this.rings.get(position);

            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Caches one row's child views so getView avoids findViewById on recycled rows; getView never
     * fills iv_delete or iv_l1.
     */
    class ViewHolder {
        TextView nameView;
        TextView timeView;
        ImageView settingButton;
        ImageView iv_delete;
        ImageView playButton;
        public ImageView iv_l, iv_l1;

    }

    /**
     * Sends the header back arrow through onBackPressed, so it behaves like the system back key.
     */
    class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            RingtoneListActivity.this.onBackPressed();
        }
    }
}
