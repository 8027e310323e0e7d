package com.valmebex.hotshots;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.valmebex.hotshots.http.ConnectionManager;
import com.valmebex.hotshots.util.Utility;
import com.valmebex.hotshots.views.CustomButton;
import com.valmebex.hotshots.views.CustomTextView;
import com.valmebex.hotshots.workerThreads.MessageListResponseThread;

import java.lang.ref.WeakReference;

/**
 * The hub: opens each of the app's jobs and shows the number of unread messages.
 */
public class MainActivity extends RootActivity implements View.OnClickListener {

    private CustomTextView tvUnread;
    /**
     * MessageListResponseThread asks for the unread count because this handler's class name
     * holds "MainActivity".
     */
    private final UnreadCountHandler unreadCountHandler = new UnreadCountHandler(this);

    /**
     * Static, with a weak reference, so replies still queued after the hub closes do not keep it
     * alive. Created with the activity on the main thread, so handleMessage runs there.
     */
    private static class UnreadCountHandler extends Handler {
        private final WeakReference<MainActivity> mActivity;

        UnreadCountHandler(MainActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                MainActivity activity = mActivity.get();

                // 110 carries the count as an Integer; a failed fetch leaves the last count shown.
                if (activity != null && msg.what == MessageListResponseThread.MESSAGE_LIST_SUCCESS
                        && msg.obj instanceof Integer) {
                    // The instanceof check above keeps this unboxing from failing.
                    int count = (Integer) msg.obj;
                    // count both picks the plural form and fills it in: 1 gives the singular text,
                    // 3 the plural text with 3.
                    activity.tvUnread.setText(activity.getResources().getQuantityString(R.plurals.unread_shots, count, count));
                }
            } catch (Exception e) {
                Utility.logException(e, "UnreadCountHandler");
            }
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;

        switch (v.getId()) {
            case R.id.btnTakeShot:
                intent = new Intent(this, TakeShotActivity.class);
                break;
            case R.id.btnSecretMessage:
                // No extras opens the secret message screen to compose.
                intent = new Intent(this, SecretMessageActivity.class);
                break;
            case R.id.btnOpenShots:
                intent = new Intent(this, OpenShotsActivity.class);
                break;
            case R.id.btnBlock:
                intent = new Intent(this, BlockContactActivity.class);
                break;
            case R.id.settingBtn:
                intent = new Intent(this, InformationActivity.class);
                break;
        }

        // An id not listed leaves intent null, and nothing opens.
        if (intent != null)
            startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        // requestWindowFeature must run before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_main);

        // Set here, before onResume starts the first fetch whose reply writes to it.
        tvUnread = (CustomTextView) findViewById(R.id.tvUnread);
        ((CustomButton) findViewById(R.id.btnTakeShot)).setOnClickListener(this);
        ((CustomButton) findViewById(R.id.btnSecretMessage)).setOnClickListener(this);
        ((CustomButton) findViewById(R.id.btnOpenShots)).setOnClickListener(this);
        ((CustomButton) findViewById(R.id.btnBlock)).setOnClickListener(this);
        ((ImageButton) findViewById(R.id.settingBtn)).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The count is fetched afresh on every return to the hub.
        if (ConnectionManager.isOnline(getApplicationContext())) {
            // The thread gets the application context, so only the weak reference in the handler
            // points at this screen. Offline, no fetch runs and the last count stays.
            new MessageListResponseThread(getApplicationContext(), unreadCountHandler).start();
        }
    }
}
