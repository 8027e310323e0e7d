/*
 * Lists messages fetched from the server and opens one when its row is tapped. onCreate calls
 * getMessageList, which starts MessageListResponseThread. The thread's result reaches
 * ConcreteMessagesHandler, which either shows the empty view or passes a copy of the list to
 * updateMessageListAdapter, which fills the ListView through MessageListAdapter. Tapping a row
 * whose secret flag is "N" downloads a blurred image through ImageDownloaderThread and
 * BlurImageHandler, which opens BlurImageActivity for the row saved in adapterViewIndex; other
 * rows open ReceiverQuestionActivity. The message handler is paused in onPause, then pointed back
 * at the activity and resumed in onResume.
 */
package com.valmebex.hotshots;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valmebex.hotshots.http.ConnectionManager;
import com.valmebex.hotshots.http.PauseHandler;
import com.valmebex.hotshots.http.models.MessageListResponse;
import com.valmebex.hotshots.util.Utility;
import com.valmebex.hotshots.views.CustomButton;
import com.valmebex.hotshots.views.CustomTextView;
import com.valmebex.hotshots.workerThreads.ImageDownloaderThread;
import com.valmebex.hotshots.workerThreads.MessageListResponseThread;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class OpenShotsActivity extends RootActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Static tag for the static nested handler classes, which cannot reach the instance field TAG.
     */
    private static final String S_TAG = OpenShotsActivity.class.getSimpleName();

    private MessageListAdapter adapter;
    private CustomButton backButton;
    /**
     * Set by ConcreteMessagesHandler from the worker thread's result; loadBlurredImage reads items
     * from it by row position.
     */
    private List<MessageListResponse> receivedMessages;
    private ListView message_list;
    /**
     * The adapter's backing list, so changes to it appear after notifyDataSetChanged. It stays
     * null until the first non-empty result arrives.
     */
    private ArrayList<MessageListResponse> shownMessages;
    private CustomButton sendTo;
    /**
     * Row position of the last tap made while online. sendToBlurImageActivity reads it later, once
     * the blurred image download finishes.
     */
    private int adapterViewIndex = 0;
    private final ConcreteMessagesHandler updateMessageHandler = new ConcreteMessagesHandler(this);
    private final String TAG = getClass().getSimpleName();
    /**
     * A Handler created with no Looper argument is bound to the thread that constructs it.
     * Activities are constructed on the main thread, so handleMessage runs where UI calls are
     * allowed.
     */
    private final BlurImageHandler blurredImageHandler = new BlurImageHandler(this);


    /**
     * method to display progress bar, fetch message from the server, parse them
     * and populate to UI
     */
    private void getMessageList() {
        // When offline, the user gets a prompt and no thread or progress dialog is started, so
        // there is nothing to dismiss later.
        if (!ConnectionManager.isOnline(getApplicationContext()))
            Utility.ShowNotification(OpenShotsActivity.this,
                    getString(R.string.hotshot_networking_prompt));
        else {
            // The dialog is shown before the thread starts. ConcreteMessagesHandler.processMessage
            // dismisses it after every message it handles.
            showProgressDialog();
            new MessageListResponseThread(getApplicationContext(), updateMessageHandler)
                    .start();
        }
    }

    /**
     * method to show the empty list view and the back button when there are no messages
     */
    private void setEmptyListItem() {

        // Once the list turns out empty, the send button is hidden and made unclickable, and the
        // back button becomes the way out.
        if (backButton != null) {
            sendTo.setOnClickListener(null);
            sendTo.setVisibility(View.INVISIBLE);
            backButton.setVisibility(View.VISIBLE);
            backButton.setOnClickListener(this);
        }

        LinearLayout mLinearLayout = (LinearLayout) findViewById(R.id.llEmptyList);
        mLinearLayout.setVisibility(View.VISIBLE);
        // The ListView shows this layout in place of rows whenever its adapter reports zero items.
        message_list.setEmptyView(mLinearLayout);
        // The adapter is made by the first non-empty list, so there may be none yet.
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * method to fetch blurred image after item is clicked
     */
    public void loadBlurredImage(int position) {
        try {

            // A download starts only when the message's blur image value is non-empty. Otherwise
            // the tap does nothing and no dialog is shown.
            if (!(receivedMessages.get(position).getBlurImage().equals(""))) {
                new ImageDownloaderThread(receivedMessages.get(position),
                        getApplicationContext(), blurredImageHandler).start();
                // BlurImageHandler dismisses this dialog when the download reports back, whether
                // it succeeded or failed.
                showProgressDialog();
            }
        } catch (Exception e) {
            // Failures are logged only, such as a position past the end of receivedMessages.
            Utility.logException(e, TAG);
        }
    }

    /**
     * Handles clicks on the settings and back buttons
     */
    @Override
    public void onClick(View v) {

        Intent intent = null;
        switch (v.getId()) {

            case R.id.settingBtn:
                intent = new Intent(OpenShotsActivity.this,
                        InformationActivity.class);
                break;

            case R.id.backButton:
                intent = new Intent(OpenShotsActivity.this,
                        MainActivity.class);
                // CLEAR_TOP finishes any activities above an existing MainActivity in the task, so
                // the user returns to it instead of stacking a new copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                break;

            default:
                break;
        }
        // The settings and back buttons are the only ids that set an intent; clicks from any other
        // view are ignored.
        if (null != intent)
            startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the window's contents out of screenshots and the recent-apps preview.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        // Window features must be requested before setContentView, or Android throws an exception.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_open_shots);
        try {
            TextView tvTitle = (TextView) findViewById(R.id.title);
            ImageButton settingBtn = (ImageButton) findViewById(R.id.settingBtn);
            backButton = (CustomButton) findViewById(R.id.backButton);

            message_list = (ListView) findViewById(R.id.contact_list);
            sendTo = (CustomButton) findViewById(R.id.sendTo);

            tvTitle.setText(getString(R.string.open_shots_title));
            settingBtn.setOnClickListener(this);
            message_list.setOnItemClickListener(this);
            backButton.setOnClickListener(this);
            // The fetch starts only after every view and listener is set up, because the result
            // handler writes to message_list and sendTo.
            getMessageList();
        } catch (Exception e) {
            Utility.logException(e, TAG);
        }
    }

    /**
     * method to detach the activity from the message handler
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The handler drops its reference to this activity here, so a result that arrives later no
        // longer reaches this instance.
        updateMessageHandler.setActivity(null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        Intent intent = null;

        // shownMessages and receivedMessages hold the same items in the same order, so one position
        // indexes both.
        MessageListResponse item = shownMessages.get(position);

        // When offline, only a prompt is shown, and adapterViewIndex keeps its previous value.
        if (!Utility.isNetworkOnline(getApplicationContext())) {
            Utility.ShowNotification(OpenShotsActivity.this,
                    getString(R.string.hotshot_networking_prompt));

        } else {
            // The flag is trimmed and compared ignoring case. For example, "n " becomes "n" and
            // matches, so the row takes the blurred image path.
            if (item.getSecret().trim().equalsIgnoreCase("N")) {
                loadBlurredImage(position);
            } else {
                intent = new Intent(OpenShotsActivity.this,
                        ReceiverQuestionActivity.class);
                intent.putExtra("com.valmebex.hotshots.http.models.MessageListResponse", item);
            }
            // Saved for both paths, but only the blurred image path reads it back, in
            // sendToBlurImageActivity.
            adapterViewIndex = position;
        }

        if (null != intent)
            startActivity(intent);

    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing the handler here pairs with resume() in onResume.
        updateMessageHandler.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The activity is attached again before resume(), so any message handled on resume reaches
        // this instance.
        updateMessageHandler.setActivity(this);
        updateMessageHandler.resume();
    }

    /**
     * method to launch BlurImageActivity
     */
    protected void sendToBlurImageActivity(String sImagePath) {
        Intent intent = new Intent(OpenShotsActivity.this,
                BlurImageActivity.class);
        intent.putExtra("com.valmebex.hotshot", sImagePath);
        intent.putExtra("com.valmebex.hotshots.http.models.MessageListResponse",
                shownMessages.get(adapterViewIndex));
        startActivity(intent);
        // Finishing removes this list from the back stack, so leaving BlurImageActivity does not
        // return here.
        finish();
    }

    /**
     * method to bind the received messages and notify adapter
     */

    public void updateMessageListAdapter(ArrayList<MessageListResponse> receivedMessageArray) {
        try {
            // The first result creates the adapter over shownMessages itself, so later clear and add
            // calls show up after notifyDataSetChanged.
            if (shownMessages == null) {
                shownMessages = new ArrayList<>();
                shownMessages.ensureCapacity(receivedMessageArray.size());

                for (MessageListResponse message : receivedMessageArray) {
                    shownMessages.add(message);
                }

                adapter = new MessageListAdapter(getApplicationContext(),
                        shownMessages);
                message_list.setAdapter(adapter);
            }

            // Example: the first call with 3 messages builds shownMessages and the adapter, and
            // the sizes then match. A later call with 5 messages clears and refills the list, and
            // a call with 2 does the same in the branch below. When the sizes are equal,
            // shownMessages keeps its current items.
            if (shownMessages.size() < receivedMessageArray.size()) {
                shownMessages.clear();
                shownMessages.ensureCapacity(receivedMessageArray.size());
                for (MessageListResponse message : receivedMessageArray) {
                    shownMessages.add(message);
                }
            } else {
                if (shownMessages.size() > receivedMessageArray.size()) {
                    shownMessages.clear();
                    for (MessageListResponse message : receivedMessageArray) {
                        shownMessages.add(message);
                    }
                }
            }
            // The adapter wraps shownMessages itself, so this one call publishes whichever branch
            // ran.
            adapter.notifyDataSetChanged();

        } catch (Exception e) {
        }
    }

    /**
     * holds the views of a list row
     */
    private static class ViewHolder {

        private TextView name;
        /**
         * Holds the row's trashBtn view, which getView hides for every row.
         */
        private ImageView chkBox;

    }


    /**
     * message list adapter to bind fetched message into list
     */
    private class MessageListAdapter extends
            ArrayAdapter<MessageListResponse> {

        private final android.content.Context context;
        private final List<MessageListResponse> values;

        MessageListAdapter(Context context, ArrayList<MessageListResponse> values) {
            super(context, R.layout.sender_contact_layout, values);
            this.context = context;
            this.values = values;
        }

        @Override
        public int getCount() {
            // Reads the size from the same list as shownMessages, so the count follows every clear
            // and refill made on it.
            return values.size();
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

            // A holder is made when a view is inflated and kept in its tag; a recycled row reuses
            // it and is filled in again for this position.
            ViewHolder holder = new ViewHolder();
            try {

                if (convertView == null) {
                    LayoutInflater inflater = (LayoutInflater) context
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(
                            R.layout.sender_contact_layout, parent, false);
                    holder.name = (CustomTextView) convertView
                            .findViewById(R.id.name);
                    holder.chkBox = (ImageView) convertView
                            .findViewById(R.id.trashBtn);
                    convertView.setTag(holder);
                } else
                    holder = (ViewHolder) convertView.getTag();
                holder.name.setText(values.get(position).getName());
                // The trash button is hidden again on each bind, because a recycled row could come
                // from any earlier state.
                holder.chkBox.setVisibility(View.GONE);

            } catch (Exception e) {
                Utility.logException(e, TAG);
            }
            return convertView;
        }

    }

    /**
     * Class that inherits Pause handler and the responsible to handle message
     */
    private static class ConcreteMessagesHandler extends PauseHandler {
        /**
         * A weak reference lets the activity be garbage-collected even while this handler holds
         * it. The field is not final because setActivity replaces it.
         */
        private WeakReference<OpenShotsActivity> mActivity;

        public ConcreteMessagesHandler(OpenShotsActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        protected void processMessage(Message message) {
            OpenShotsActivity activity = mActivity.get();
            try {
                if (message != null) {
                    if (message.what == MessageListResponseThread.MESSAGE_LIST_SUCCESS) {
                        if (message.obj != null) {
                            if (message.obj instanceof List<?>) {

                                // The received list is cast without checking its element type.
                                List<?> obj = (List<?>) message.obj;
                                if (obj instanceof List<?>) {
                                    activity.receivedMessages = (List<MessageListResponse>) obj;
                                }

                                // A result of zero messages shows the empty layout and leaves
                                // shownMessages and the adapter untouched.
                                if (activity.receivedMessages.size()==0) {
                                    activity.setEmptyListItem();
                                } else {
                                    // The copy gives updateMessageListAdapter an ArrayList of its
                                    // own, separate from the list held in receivedMessages.
                                    ArrayList<MessageListResponse> list = new ArrayList<>();
                                    for (int i = 0; i < activity.receivedMessages.size(); i++) {
                                        list.add(i, activity.receivedMessages.get(i));
                                    }
                                    activity.updateMessageListAdapter(list);
                                }
                            }
                        }
                    } else if (message.what == MessageListResponseThread.MESSAGE_LIST_FAIL) {
                        // A failure code from the worker thread shows the fetch error. Any other
                        // code is ignored apart from closing the dialog below.
                        Utility.ShowNotification(activity, activity.getString(R.string.fetch_error));
                    }
                } else {
                    Utility.ShowNotification(activity, activity.getString(R.string.messages_unavailable));
                }
            } catch (Exception e) {
                Utility.logException(e, S_TAG);
            }
            // Runs after the try and catch, so the progress dialog is closed on success, failure,
            // a null message or an exception.
            dismissDialog();
        }

        final void setActivity(OpenShotsActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        protected final boolean storeMessage(Message message) {
            // Returns true for every message, with no filtering by its type.
            return true;
        }
    }

    /**
     * Blurred handler class
     */

    private static class BlurImageHandler extends Handler {
        private final WeakReference<OpenShotsActivity> mActivity;

        public BlurImageHandler(OpenShotsActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                // The dialog is closed before the result is checked, so it goes away on every
                // outcome.
                dismissDialog();
                OpenShotsActivity activity = mActivity.get();

                if (msg != null) {
                    switch (msg.what) {
                        case ImageDownloaderThread.IMAGE_DOWNLOADER_SUCCESS:
                            // A success message whose payload is not a String only closes the
                            // dialog and opens nothing.
                            if (msg.obj instanceof String) {
                                activity.sendToBlurImageActivity((String) msg.obj);
                            }
                            break;

                        default:
                            // Any code other than success is treated as a failed download and
                            // shows the same message as a null msg.
                            Utility.ShowNotification(activity.getBaseContext(), activity.getString(R.string.blurred_image_dload_problem));
                            break;
                    }
                } else {
                    Utility.ShowNotification(activity.getBaseContext(), activity.getString(R.string.blurred_image_dload_problem));
                }
            } catch (Exception e) {
                Utility.logException(e, S_TAG);
            }
        }
    }

}
