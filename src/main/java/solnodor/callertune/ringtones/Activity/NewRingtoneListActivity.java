/*
 * Shows a list of bundled raw audio clips, lets the user preview one on loop, and copies a chosen
 * clip to external storage so it can be registered in MediaStore as the default ringtone,
 * notification or alarm sound, or as a contact's ringtone. onCreate builds one MyRing per clip,
 * and ListAdapter draws the rows and wires the play and setting buttons. The setting dialog either
 * calls copyRingAndSet at once or first asks for a permission or a contact pick; request codes 1,
 * 2, 4 and 100 bring the work back through onRequestPermissionsResult and onActivityResult. The
 * steps share state through fields: selectedRing, ring_name, ring_id, mediaPlayer and contactUri.
 * copyRingAndSet reads ring_name and ring_id rather than its own arguments, so the setting button
 * must have stored them first.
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

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Holds the ring list, the one preview player and the state that carries a chosen clip from the
 * setting dialog through permission and contact-pick callbacks into MediaStore.
 */
public class NewRingtoneListActivity extends AppCompatActivity  {

    /**
     * Set to this activity in the contact-option handler and used there to start the contact
     * picker for result.
     */
    NewRingtoneListActivity ringtoneListActivity;
    public static int pos;

    /**
     * Loaded from R.array.ring_names1 in onCreate and indexed in step with ringResIds, so the
     * array needs at least as many entries as ringResIds has.
     */
    String[] ringNames;
    /**
     * Contact-picker intent built by the contact option in the setting dialog.
     */
    Intent intent;
    private InterstitialAd mInterstitialAdMob;
    /**
     * Raw resource id of the chosen clip, kept as a decimal string and parsed back to an int in
     * copyRingAndSet.
     */
    private String ring_id;
    /**
     * File name of the chosen clip, the list name plus ".mp3", for example "Bell.mp3"; used both
     * as the copied file's name and, with the extension cut, in toasts.
     */
    private String ring_name;

    /**
     * The toast text, its context and its string resource are built up in separate branches of
     * setUserCustomVoice and shown together after the branches.
     */
    StringBuilder stringBuilder;
    Context applicationContext;
    int toastResId;

    /**
     * Row URI returned by the contact picker; the contact branch of setUserCustomVoice queries and
     * updates it.
     */
    private Uri contactUri;
    /**
     * Has 31 entries and is indexed in onCreate by the same i as ringResIds, which has 30, so
     * every index used is in range.
     */
    String[] backgrounds = {"bg1.jpg","bg1.jpg","bg1.jpg", "bg1.jpg",
            "bg1.jpg","bg1.jpg","bg1.jpg","bg1.jpg",
             "bg1.jpg","bg1.jpg","bg1.jpg","bg1.jpg",
            "bg1.jpg","bg1.jpg","bg1.jpg", "bg1.jpg",
            "bg1.jpg","bg1.jpg","bg1.jpg", "bg1.jpg",
            "bg1.jpg","bg1.jpg","bg1.jpg", "bg1.jpg",
            "bg1.jpg","bg1.jpg","bg1.jpg", "bg1.jpg",
            "bg1.jpg","bg1.jpg","bg1.jpg"};




    /**
     * The 30 bundled clips in list order; index i also picks ringNames[i] and backgrounds[i] in
     * onCreate.
     */
    @SuppressLint("HandlerLeak")
    int[] ringResIds = {
            R.raw.ring1, R.raw.ring2, R.raw.ring3, R.raw.ring4, R.raw.ring5, R.raw.ring6, R.raw.ring7, R.raw.ring8, R.raw.ring9, R.raw.ring10,
            R.raw.ring11, R.raw.ring12, R.raw.ring13, R.raw.ring14, R.raw.ring15, R.raw.ring16, R.raw.ring17, R.raw.ring18, R.raw.ring19, R.raw.ring20,
            R.raw.ring21, R.raw.ring22, R.raw.ring23, R.raw.ring24, R.raw.ring25, R.raw.ring26, R.raw.ring27, R.raw.ring28, R.raw.ring29, R.raw.ring30};


    Context context;
    /**
     * Pattern "ss" gives only the seconds field of a millisecond duration, for example 23,400 ms
     * gives "23", which the adapter shows as "00:23".
     */
    SimpleDateFormat timeFormat;
    ImageView backButton;
    /**
     * Reassigned by getView for every row drawn and by each row, play and setting click, so it
     * holds the ring touched most recently.
     */
    MyRing selectedRing;
    ListAdapter adapter;
    ListView ringListView;
    /**
     * The single shared player, so at most one clip sounds at a time; each new preview releases
     * the previous player.
     */
    MediaPlayer mediaPlayer;
    /**
     * Rows shown by ListAdapter; a clip whose player can't be created in onCreate is left out, so
     * positions here can differ from indexes into ringResIds.
     */
    ArrayList<MyRing> rings = new ArrayList<>();
    /**
     * Set to 1 on the first tap of any play button and never reset while the process lives.
     */
    public static int playedOnce;
    public static String flag = "MyRing";
    OnFACallLisner listener;



    /**
     * Registers the copied file under filePath in MediaStore and sets it according to Type: a
     * RingtoneManager type, or 100 for a contact ringtone. The toast text drops the last four
     * characters of the name, which onCreate always sets to ".mp3". For example, "Bell.mp3" shows
     * as "Bell".
     */
    @SuppressLint("WrongConstant")
    private void setUserCustomVoice(String filePath, int Type, String contactid, String contactname) {
        File sdfile = new File(filePath);
        // Base row used by the alarm, notification and fallback branches; the ringtone branch
        // builds its own ringtoneValues.
        ContentValues values = new ContentValues();
        Uri uri=null;
        values.put(MediaStore.MediaColumns.DATA,
                sdfile.getAbsolutePath());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
        // Marks the row as an alarm sound, then continues to the shared toast and MediaStore
        // lookup below.
        if (RingtoneManager.TYPE_ALARM == Type) {
            values.put(MediaStore.Audio.Media.IS_ALARM, true);
            applicationContext = getApplicationContext();
            stringBuilder = new StringBuilder();
            stringBuilder.append(ring_name.substring(0, ring_name.length() - 4));
            toastResId = R.string.ringi_info_setalarmtoast;
        } else if (100 == Type) {
            ContentValues contentValues = new ContentValues();
            contentValues.put(ContactsContract.Contacts.CUSTOM_RINGTONE, sdfile.getPath());
            Cursor query = this.getContentResolver().query(this.contactUri, null, null, null, null);
            String contactId = query.moveToFirst() ? query.getString(query.getColumnIndex(ContactsContract.Contacts._ID)) : null;
            query.close();
            this.getContentResolver().update(this.contactUri, contentValues, ContactsContract.Contacts._ID + " = " + contactId, null);

            // Shows its own toast and returns, so the shared toast and MediaStore lookup below are
            // skipped for contacts.
            Toast.makeText(getApplicationContext(), this.ring_name.substring(0, this.ring_name.length() - 4) + getText(R.string.ringi_info_setcontact_1), Toast.LENGTH_SHORT).show();
            return;
        } else if (Type == RingtoneManager.TYPE_RINGTONE) {
            ContentValues ringtoneValues = new ContentValues();
            ringtoneValues.put(MediaStore.MediaColumns.DATA, sdfile.getAbsolutePath());
            ringtoneValues.put(MediaStore.MediaColumns.SIZE, 215454);
            ringtoneValues.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
            ringtoneValues.put(MediaStore.Audio.Media.DURATION, 230);
            ringtoneValues.put(MediaStore.Audio.Media.IS_RINGTONE, true);
            ringtoneValues.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
            ringtoneValues.put(MediaStore.Audio.Media.IS_ALARM, true);
            ringtoneValues.put(MediaStore.Audio.Media.IS_MUSIC, true);
            Uri ringtoneUri = MediaStore.Audio.Media.getContentUriForPath(sdfile.getAbsolutePath());

            // Removing the earlier row first keeps the insert from leaving two rows that point at
            // the same file.
            getContentResolver().delete(ringtoneUri, MediaStore.MediaColumns.DATA + "=\"" + sdfile.getAbsolutePath() + "\"", null);

            Uri insertedUri = getContentResolver().insert(ringtoneUri, ringtoneValues);
            System.out.println("uri=="+ringtoneUri);
            RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE, insertedUri);

            // After this branch the shared lookup below finds the row just inserted and sets the
            // default ringtone again, using its id-appended URI.
            applicationContext = getApplicationContext();
            stringBuilder = new StringBuilder();
            stringBuilder.append(ring_name.substring(0, ring_name.length() - 4));
            toastResId = R.string.ringi_info_setringtoast;
        } else if (Type == RingtoneManager.TYPE_NOTIFICATION) {
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
            applicationContext = getApplicationContext();
            stringBuilder = new StringBuilder();
            stringBuilder.append(ring_name.substring(0, ring_name.length() - 4));
            toastResId = R.string.ringi_info_setnotifitoast;
        } else {
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        }
        // Joins the cut name and the chosen string resource, for example "Bell" followed by the
        // alarm toast text.
        stringBuilder.append(getText(toastResId));
        Toast.makeText(applicationContext, stringBuilder.toString(), Toast.LENGTH_SHORT).show();
        // For the notification and alarm paths, a row already present for this path is updated
        // with the new flag and used; otherwise a row is inserted.
        Uri contentUri = MediaStore.Audio.Media.getContentUriForPath(sdfile.getAbsolutePath());
        if (getContentResolver() != null) {
            // Looks up rows whose DATA equals the file path, passing the path as a bound argument.
            Cursor cursor = getContentResolver().query(contentUri,
                    null,
                    MediaStore.MediaColumns.DATA + "=?",
                    new String[]{sdfile.getAbsolutePath()}, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    // Column 0 of the row is taken as its numeric id and appended to contentUri
                    // below.
                    String id = cursor.getString(0);
                    try {
                        getContentResolver().update(contentUri,
                                values,
                                MediaStore.MediaColumns.DATA + "=?",
                                new String[]{sdfile.getAbsolutePath()});
                    } catch (Exception ex) {
                        Log.e("exception", ex.getMessage());
                    }
                    try {
                        // The first column is parsed as a number. If it isn't one, the method
                        // returns here, before any default is set.
                        uri = ContentUris.withAppendedId(contentUri, Long.valueOf(id));
                    } catch (Exception ex) {
                        cursor.close();
                        return;
                    }
                } else {
                    // No row for this path yet, so a new one is inserted with the flags set above.
                    uri = getContentResolver().insert(contentUri, values);
                }
                cursor.close();
            }
            // uri stays null if the cursor was null or the insert returned null, and then no
            // default is set.
            if (uri != null) {
                if (Type == 100) {
                    values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, uri.toString());
                    try {
                        getContentResolver().update(ContactsContract.Contacts.CONTENT_URI, values,
                                ContactsContract.Contacts._ID + " = " + contactid, null);
                    } catch (Exception ex) {
                        applicationContext = getApplicationContext();
                        String name = selectedRing.getName().substring(0, selectedRing.getName().length() - 4);
                        Toast.makeText(applicationContext, "successful assinged ringtone " + name + " to " + contactname, Toast.LENGTH_LONG);
                    }
                } else {
                    // Type goes straight to RingtoneManager. onActivityResult passes its request
                    // codes 1 and 2 as the type, so they must stay equal to TYPE_RINGTONE and
                    // TYPE_NOTIFICATION.
                    RingtoneManager.setActualDefaultRingtoneUri(this, Type, uri);
                }
            }
        }

    }


    /**
     * Requests one permission under requestCode. onRequestPermissionsResult uses that code to
     * decide what to set. 100 is also used here for READ_CONTACTS.
     */
    void requestPermission(String permission,int requestCode){
        String[] permissions;
        // Both branches build the same one-element array, so the rationale check doesn't change
        // what is requested.
        if (ActivityCompat.shouldShowRequestPermissionRationale(
                NewRingtoneListActivity.this,permission))
        {
            permissions = new String[]{permission};
        } else {
            permissions = new String[]{permission};
        }
        // The grant or denial arrives in onRequestPermissionsResult under the same requestCode.
        ActivityCompat.requestPermissions(NewRingtoneListActivity.this, permissions, requestCode);
    }



    // Copies the selected raw resource to external storage, then registers it as the requested sound.
    void copyRingAndSet(String name,int type,String id,String displayname) {
        // The file is written only if it is missing. A file already at that name keeps its
        // existing bytes. A copy that fails is removed and nothing is set.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/system/";
        // The file ends up at <external storage>/system/picx/<ring_name>; the extra slash in path
        // + "/picx" is removed when File normalizes the path.
        File destDirectory = new File(path);
        if (!destDirectory.exists()) {
            destDirectory.mkdirs();
        }

        File picxDirectory = new File(path + "/picx");
        if (!picxDirectory.exists()) {
            picxDirectory.mkdirs();
        }
        File ringFile = new File(path + "/picx", ring_name);
        if (!ringFile.exists()) {
            try {
                // ring_id holds the raw resource id as text, set by the setting button.
                InputStream in = getResources().openRawResource(Integer.parseInt(ring_id));
                int size = 0;
                FileOutputStream out = new FileOutputStream(ringFile);
                byte[] buf = new byte[1024];
                // read returns -1 at the end of the stream, which ends the loop; a 2,500-byte clip
                // is written as 1,024, 1,024 and 452 bytes.
                while ((size = in.read(buf)) > 0) {
                    out.write(buf, 0, size);
                }
                out.flush();
                out.close();
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
                ringFile.delete();
                return;
            }
        }
        // Rebuilds the same path with single slashes and passes the type through unchanged.
        setUserCustomVoice(Environment.getExternalStorageDirectory().getAbsolutePath() + "/system/picx/" + ring_name, type,ring_id,displayname);
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Cursor cursor = null;
        // Result of the contact picker started with code 100.
        if (100 == requestCode) {
            if (data != null) {
                contactUri = data.getData();
                // DISPLAY_NAME comes first and _ID second, so below column 1 is the contact id and
                // column 0 is the display name.
                String[] projection = new String[]{ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts._ID};
                if (contactUri != null && this.getContentResolver() != null) {
                    try {

                        cursor = getContentResolver().query(contactUri, projection, null, null, null);
                    } catch (Exception ex) {
                    }
                    if (cursor != null) {
                        if (cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            // Only the first contact row returned is used.
                            copyRingAndSet(selectedRing.getName(),100,cursor.getString(1),cursor.getString(0));
                        }
                        cursor.close();
                    }
                }
            }
        } else if (requestCode == 1) {

            if (ContextCompat.checkSelfPermission(NewRingtoneListActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
               requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,requestCode);
            }else {
                copyRingAndSet(selectedRing.getName(),requestCode,null,null);
            }


        } else if (requestCode == 2) {

            if (ContextCompat.checkSelfPermission(NewRingtoneListActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,requestCode);
            }else {
                copyRingAndSet(selectedRing.getName(),requestCode,null,null);
            }

        } else {
            if (ContextCompat.checkSelfPermission(NewRingtoneListActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,4);
            }else {
                copyRingAndSet(selectedRing.getName(),RingtoneManager.TYPE_ALARM,null,null);
            }
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because window features can't be requested once content
        // has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_new_ringtone_list);


        backButton = (ImageView) findViewById(R.id.back1);
        // Builds the interstitial and starts loading it at once; its listener loads a fresh one
        // after each close.
        mInterstitialAdMob = buildAdmobFullAd();
        loadAdmobAd();
        backButton.setOnClickListener(new BackClickListener(this));

        ringNames = getResources().getStringArray(R.array.ring_names1);
        listener = (OnFACallLisner) context;
        timeFormat = new SimpleDateFormat("ss");
        // Creates a player for each clip only to read its duration, releasing the previous one
        // each time; the last player stays in mediaPlayer until a play, a row tap or onDestroy
        // releases it.
        for (int i = 0; i < ringResIds.length; i++) {
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
            mediaPlayer = MediaPlayer.create(getApplicationContext(), ringResIds[i]);
            if (mediaPlayer != null) {
                String name = ringNames[i];
                // Adds ".mp3" to the array name, which is why the code elsewhere cuts the last
                // four characters; for example "Bell" becomes "Bell.mp3".
                selectedRing = new MyRing(name + ".mp3", ringResIds[i], timeFormat.format(mediaPlayer.getDuration()),backgrounds[i]);
                rings.add(selectedRing);
            }

        }
        ringListView = (ListView) findViewById(R.id.myring_list1);
        adapter = new ListAdapter();
        ringListView.setAdapter(adapter);
        // A row tap stops any preview and makes that row selectedRing.
        ringListView.setOnItemClickListener(new ItemClickListener(this));

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases whichever player is left, including the one onCreate kept for measuring
        // durations.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears every playing flag so that all rows show the play icon when redrawn.
        for (int j = 0; j < rings.size(); j++) {
            rings.get(j).setPlaying(false);
        }
        // Only a player that is sounding is stopped and released here; one that isn't playing
        // stays in mediaPlayer.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
        adapter.notifyDataSetChanged();
    }




    @SuppressLint("WrongConstant")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each request here asks for a single permission, so only the first result is checked.
        if (grantResults.length > 0
                && grantResults[0]
                == PackageManager.PERMISSION_GRANTED) {
            // Maps the request code to the work that was waiting for the permission.
            switch (requestCode) {
                case 1:
                    copyRingAndSet(selectedRing.getName(),RingtoneManager.TYPE_RINGTONE,null,null);
                    break;
                case 2:
                    copyRingAndSet(selectedRing.getName(),RingtoneManager.TYPE_NOTIFICATION,null,null);
                    break;
                // READ_CONTACTS is granted, so the contact picker opens; its result returns to
                // onActivityResult under code 100.
                case 100:
                    Intent sendIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                    startActivityForResult(sendIntent, 100);
                    break;
                case 4:
                // Code 4, and any code not listed, sets the clip as the alarm sound.
                default:
                    copyRingAndSet(selectedRing.getName(),RingtoneManager.TYPE_ALARM,null,null);
                    break;
            }
        } else {
            // Shown for any denial or empty result; the chosen clip is not set.
            Toast.makeText(this, "Authorization failed", Toast.LENGTH_LONG).show();
        }
    }


    @Override
    public void onStop() {
        super.onStop();

    }
    /**
     * Creates the interstitial with the ad unit id taken from resources.
     */
    private InterstitialAd buildAdmobFullAd() {
        InterstitialAd mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loads the next ad as soon as one is closed, so a loaded ad is ready for the next
                // show.
                loadAdmobAd();
            }

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdOpened() {
            }
        });
        return mInterstitialAd;
    }

    private void loadAdmobAd() {
        AdRequest adRequest = new AdRequest.Builder().build();

        // Loading runs in the background; isLoaded reports when it is done.
        mInterstitialAdMob.loadAd(adRequest);

    }
    private void showAdmobInterstitial() {
        // Does nothing until an ad has finished loading.
        if (mInterstitialAdMob != null && mInterstitialAdMob.isLoaded()) {
            mInterstitialAdMob.show();
        }
    }

    public interface OnFACallLisner
    {
        public void mesg(int x);

    }

    /**
     * Handles a tap on a row: stops and releases any preview, clears all playing flags, makes that
     * row selectedRing and redraws.
     */
    class ItemClickListener implements AdapterView.OnItemClickListener {
        final NewRingtoneListActivity activity;

        ItemClickListener(NewRingtoneListActivity activity) {
            this.activity = activity;
        }

        public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
            if (this.activity.mediaPlayer != null) {
                this.activity.mediaPlayer.stop();
                this.activity.mediaPlayer.release();
                this.activity.mediaPlayer = null;
            }
            for (int j = 0; j < this.activity.rings.size(); j++) {
                this.activity.rings.get(j).setPlaying(false);
            }
            this.activity.selectedRing = this.activity.rings.get(i);
            this.activity.adapter.notifyDataSetChanged();
        }
    }



    /**
     * The back arrow in the layout acts like the system back key.
     */
    class BackClickListener implements View.OnClickListener {
        final NewRingtoneListActivity activity;

        BackClickListener(NewRingtoneListActivity activity) {
            this.activity = activity;
        }

        public void onClick(View v) {

            this.activity.onBackPressed();
        }
    }


    /**
     * Draws one row per entry in rings, with a ViewHolder kept in the view's tag so recycled rows
     * skip their findViewById calls.
     */
    class ListAdapter extends BaseAdapter {
        class ViewHolder {
            TextView nameView;
            TextView timeView;
            ImageView settingButton;
            ImageView playButton;
            ImageView iv_l;
            ImageView iv_delete;
            public ImageView iv_l1;
        }


        public int getCount() {
            return rings.size();
        }

        /**
         * Returns the position itself, not the MyRing at that position.
         */
        public Object getItem(int i) {
            return i;
        }

        public long getItemId(int i) {
            return i;
        }

        public View getView(final int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // A row is inflated only when no recycled view is passed in.
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.ring_tab1_list_item, null);
                holder.iv_l = (ImageView) view.findViewById(R.id.iv_l);
                holder.nameView = (TextView) view.findViewById(R.id.myring_list_name);
                holder.timeView = (TextView) view.findViewById(R.id.myring_list_time);
                holder.playButton = (ImageView) view.findViewById(R.id.myring_list_play);
                holder.settingButton = (ImageView) view.findViewById(R.id.myring_list_setting);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // Drawing a row overwrites selectedRing, so the click handlers below set it again from
            // i before they use it.
            selectedRing = rings.get(i);


            // Cuts the ".mp3" added in onCreate, for example "Bell.mp3" is shown as "Bell".
            holder.nameView.setText(selectedRing.getName().substring(0, selectedRing.getName().length() - 4));
            holder.nameView.setLinkTextColor(Color.WHITE);
            holder.timeView.setText("00:" + selectedRing.getTime());
            // A playing row shows the pause icon and the rotating animation; other rows reset the
            // image and stop any animation.
            if (selectedRing.isPlaying()) {
                holder.playButton.setBackgroundResource(R.mipmap.pause_button);
                Animation animationClock = AnimationUtils.loadAnimation(NewRingtoneListActivity.this.getApplicationContext(),
                        R.anim.clock);
                animationClock.setRepeatMode(Animation.INFINITE);
                holder.iv_l.startAnimation(animationClock);
            } else {
                holder.playButton.setBackgroundResource(R.mipmap.play_button);
                holder.iv_l.clearAnimation();
                holder.iv_l.setImageResource(R.drawable.c);

            }
            // Toggles the preview for row i: a silent row gets a new looping player, and a playing
            // row has its player stopped and released.
            holder.playButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    selectedRing = rings.get(i);
                    if (selectedRing != null) {
                        if (!selectedRing.isPlaying()) {
                            if (mediaPlayer != null) {
                                mediaPlayer.stop();
                                mediaPlayer.release();
                                mediaPlayer = null;
                            }
                            // getId is the raw resource id stored in onCreate.
                            mediaPlayer = MediaPlayer.create(getApplicationContext(), selectedRing.getId());
                            mediaPlayer.setLooping(true);
                            mediaPlayer.start();
                            rings.get(i).setPlaying(true);
                        } else {
                            // A row is flagged playing only while mediaPlayer holds its clip; row
                            // taps, onPause and this handler clear the flags when they drop the
                            // player.
                            mediaPlayer.stop();
                            mediaPlayer.release();
                            mediaPlayer = null;
                            rings.get(i).setPlaying(false);
                            System.out.println("1" + selectedRing.isPlaying());
                        }
                    }
                    // Clears every flag and then flags row i again only if the player is sounding,
                    // so at most one row shows as playing.
                    for (int j = 0; j < rings.size(); j++) {
                        rings.get(j).setPlaying(false);
                    }
                    if (mediaPlayer != null) {
                        if (mediaPlayer.isPlaying()) {
                            rings.get(i).setPlaying(true);
                        }
                    }
                    adapter.notifyDataSetChanged();
                    if (playedOnce == 0) {
                        playedOnce = 1;
                    }
                }

            });
            // Opens the set-as dialog for row i after storing ring_name and ring_id, which
            // copyRingAndSet reads later.
            holder.settingButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    selectedRing = rings.get(i);
                    ring_name= selectedRing.getName();
                    ring_id = String.valueOf(selectedRing.getId());

                    for (int j = 0; j < rings.size(); j++) {
                        rings.get(j).setPlaying(false);
                    }

                    final Dialog dialog = new Dialog(NewRingtoneListActivity.this, android.R.style.Theme_Translucent);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    DisplayMetrics displayMatrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(displayMatrics);
                    double height = displayMatrics.heightPixels;
                    double width = displayMatrics.widthPixels;

                    dialog.getWindow().setBackgroundDrawableResource(R.color.black_trans);
                    // Sizes the dialog to the full display width and height.
                    dialog.getWindow().setLayout((int) (width * 1.0d), (int) (height * 1.0d));

                    dialog.setCanceledOnTouchOutside(true);
                    dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation1;
                    dialog.setContentView(R.layout.set_ringtone_layout);
                    ((LinearLayout) dialog.findViewById(R.id.ring_info_phone)).setOnClickListener(new View.OnClickListener() {
                        // Ringtone option: sets the clip right away when write permission is held,
                        // then closes both the dialog and the activity.
                        public void onClick(View v) {
                            // Request code 1 routes the work through onRequestPermissionsResult.
                            if (ContextCompat.checkSelfPermission(NewRingtoneListActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    != PackageManager.PERMISSION_GRANTED) {
                                requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,1);
                                dialog.dismiss();
                                return;
                            }
                            // The default ringtone is set in MediaStore before finish closes the
                            // activity.
                            copyRingAndSet(selectedRing.getName(),RingtoneManager.TYPE_RINGTONE,null,null);

                            dialog.dismiss();
                            finish();
                        }
                    });
                    ((LinearLayout) dialog.findViewById(R.id.ring_info_notifill)).setOnClickListener(new View.OnClickListener() {
                        // Notification option: below API 23 the permission is granted at install,
                        // so the clip is set without asking.
                        public void onClick(View v) {
                            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
                                copyRingAndSet(selectedRing.getName(),RingtoneManager.TYPE_NOTIFICATION,null,null);
                            } else if (ContextCompat.checkSelfPermission(NewRingtoneListActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    != PackageManager.PERMISSION_GRANTED) {
                                // Code 2 makes onRequestPermissionsResult set the clip as the
                                // notification sound once permission is granted.
                                requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,2);
                                dialog.dismiss();
                                return;
                            }else {
                                copyRingAndSet(selectedRing.getName(),RingtoneManager.TYPE_NOTIFICATION,null,null);
                            }

                            dialog.dismiss();
                            finish();
                        }
                    });
                    ((LinearLayout) dialog.findViewById(R.id.ring_info_alerm)).setOnClickListener(new View.OnClickListener() {
                        // Alarm option: follows the notification flow but uses request code 4.
                        public void onClick(View v) {

                            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
                               copyRingAndSet(selectedRing.getName(),RingtoneManager.TYPE_ALARM,null,null);
                            } else if (ContextCompat.checkSelfPermission(NewRingtoneListActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    != PackageManager.PERMISSION_GRANTED) {
                                requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,4);
                                dialog.dismiss();
                                return;
                            }else {
                                copyRingAndSet(selectedRing.getName(),RingtoneManager.TYPE_ALARM,null,null);
                            }
                            dialog.dismiss();
                            finish();

                        }
                    });
                    ((LinearLayout) dialog.findViewById(R.id.ring_caller)).setOnClickListener(new View.OnClickListener() {
                        // Contact option: opens the contact picker, asking first for READ_CONTACTS
                        // on API 23 and up, whose grant under code 100 opens the picker from
                        // onRequestPermissionsResult.
                        public void onClick(View v) {

                            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
                                ringtoneListActivity = NewRingtoneListActivity.this;
                                intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                            }else if (ContextCompat.checkSelfPermission(NewRingtoneListActivity.this,
                                    Manifest.permission.READ_CONTACTS)
                                    != PackageManager.PERMISSION_GRANTED) {
                                requestPermission(Manifest.permission.READ_CONTACTS,100);
                                dialog.dismiss();
                                return;

                            } else {
                                ringtoneListActivity = NewRingtoneListActivity.this;
                                intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);

                            }

                            // The activity is not finished here, so it is still there to receive
                            // the pick in onActivityResult under code 100.
                            ringtoneListActivity.startActivityForResult(intent, 100);
                            dialog.dismiss();
                        }
                    });
                    ((LinearLayout) dialog.findViewById(R.id.ring_card)).setOnClickListener(new View.OnClickListener() {
                        // Opens SetCardActivity without waiting for a result and closes the
                        // dialog.
                        public void onClick(View v) {

                            Intent intent = new Intent(getApplicationContext(), SetCardActivity.class);
                            startActivity(intent);

                            dialog.dismiss();
                        }


                    });
                    // The dialog is dismissed by its options or by a touch outside it.
                    dialog.show();
                }
            });
            return view;
        }
    }
}
