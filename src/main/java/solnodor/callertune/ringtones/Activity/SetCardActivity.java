package solnodor.callertune.ringtones.Activity;

import android.support.v7.app.AppCompatActivity;

/**
 * Started by the set-as dialog's card row. It holds no content of its own; Back closes it.
 */
public class SetCardActivity extends AppCompatActivity {
}
