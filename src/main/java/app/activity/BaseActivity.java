/*
 * Base activity that themes the window, keeps the shared DataController context current and
 * listens to SocialManager while resumed, so it can show an in-app popup for new group messages.
 * When the shared MessageBatch asks to notify, a card is inflated above the content, slid into
 * view, dismissed after six seconds or on a swipe, and on a tap opens GroupMessagesActivity for
 * the matching message. The handler, messagePopup and messageGroup fields carry one popup's state
 * between these callbacks. setContentView(int) must run before a popup is touched, because it
 * creates the gesture detector.
 */
package app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.ContentFrameLayout;
import androidx.core.content.ContextCompat;

import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.activities.groups.GroupMessagesActivity;

import app.training.VoiceAnnouncer;
import app.training.Session;
import app.training.AppSettings;

import app.social.Group;
import app.social.GroupMessage;
import app.social.MessageBatch;
import app.social.SocialManager;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import app.core.DataController;

import app.util.BuildFlags;
import app.util.DebugLog;
import app.util.PrefsStore;
import app.util.Utilities;

public abstract class BaseActivity extends AppCompatActivity implements SocialManager.ManagerCallback {

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the activity; it only carries the delayed auto-dismiss, and all its callbacks are
     * removed in onPause and before each new popup.
     */
    private Handler handler;

    /**
     * Null whenever no popup is attached; dismissPopup treats null as nothing to remove.
     */
    private LinearLayout messagePopup;
    private GestureDetector gestureDetector;
    /**
     * Assigned just before messagePopup in the same popup runnable, so it is non-null whenever
     * messagePopup is, which the clear in dismissPopup relies on.
     */
    private MessageBatch messageGroup;

    private String logTag = "MantisActivity";

    public BaseActivity() {
        handler = new Handler();
    }

    /**
     * With animate true the card slides back to translationY 0, which is hidden above the content
     * because of its negative top margin, and then calls itself with false; with false it detaches
     * the view at once and clears the batch it showed. A second call after removal returns early
     * because messagePopup is null.
     */
    private void dismissPopup(boolean animate) {
        if (messagePopup == null) {
            return;
        }
        if (animate) {
            messagePopup.animate().translationY(0).withEndAction(new Runnable() {
                @Override
                public void run() {
                    dismissPopup(false);
                }
            });
        } else {
            ((ViewGroup) messagePopup.getParent()).removeView(messagePopup);
            messagePopup = null;
            messageGroup.clear();
        }
    }

    @Override
    public Group getCurrentGroup() {
        // The base activity reports no current group to the manager.
        return null;
    }

    /**
     * Initializes the image loader if it has not been initialized yet.
     */
    public void initImageCache() {
        ImageLoader loader = ImageLoader.getInstance();
        // The image loader is process-wide and this runs from every setContentView, so only the
        // first call configures it: memory and disk caching, EXIF orientation respected, and
        // downsampling by powers of two.
        if (!loader.isInited()) {
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                    .build();
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                    .defaultDisplayImageOptions(options)
                    .build();
            loader.init(config);
        }
    }

    // region Lifecycle
    // ***************************************

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Application context is stored first; onResume and setContentView later replace it with
        // this activity.
        DataController.getInstance().context = getApplicationContext();

        // Apply app theme
        AppSettings.getInstance();
        // Styles are applied before super.onCreate so views inflated afterwards resolve the chosen
        // theme.
        if (AppSettings.getInstance().isLightTheme()) {
            getTheme().applyStyle(R.style.LightTheme, true);
        } else {
            getTheme().applyStyle(R.style.DarkTheme, true);
        }

        // Style status bar
        Window window = getWindow();
        // Drawing system bar backgrounds must be enabled and translucent status cleared for
        // setStatusBarColor to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(getResources().getColor(R.color.mantisGray));

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        BuildFlags.appInForeground = false;
        // Unregistering stops message callbacks reaching a paused activity; removing handler
        // callbacks cancels the pending auto-dismiss, which the animated dismissal then replaces.
        SocialManager.getInstance().setListener(null);
        handler.removeCallbacksAndMessages(null);
        dismissPopup(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        BuildFlags.appInForeground = true;
        DataController.getInstance().context = this;
        // Registers this activity again and asks the manager to refresh.
        SocialManager.getInstance().setListener(this);
        SocialManager.getInstance().refresh(false);
        VoiceAnnouncer.getInstance().init();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        DataController.getInstance().context = this;
        // A fresh detector per content view feeds popup touches to PopupGestureListener.
        gestureDetector = new GestureDetector(this, new PopupGestureListener());
        initImageCache();
    }

    // endregion

    // region ManagerCallback
    // ***************************************

    @Override
    public void onMessagesChanged(GroupMessage message) {
        // Only show a popup when the pending batch asks for a notification.
        final MessageBatch batch = MessageBatch.getInstance();
        if (batch.shouldNotify()) {
            // runOnUiThread keeps the view work on the UI thread whichever thread delivers the
            // callback.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Removes any visible popup immediately so only one card is attached at a
                    // time.
                    dismissPopup(false);

                    // Copy batch
                    messageGroup = new MessageBatch(batch);
                    // Emptying the shared batch lets the next notification start from new messages
                    // only.
                    batch.clear();

                    // Stop dismissing
                    handler.removeCallbacksAndMessages(null);

                    // Get message contents
                    String names = messageGroup.getGroupNames().trim();
                    String summary = messageGroup.getSummary(BaseActivity.this).trim();
                    // With nothing to show no view is inflated, although messageGroup keeps the
                    // batch.
                    if (names.isEmpty() && summary.isEmpty()) {
                        return;
                    }

                    DebugLog.logInfo(logTag, "Displaying!");
                    ViewGroup contentView = (ViewGroup) findViewById(android.R.id.content);
                    // Inflating with contentView as root attaches the layout and returns
                    // contentView itself, which is then cast to ContentFrameLayout.
                    ContentFrameLayout view = (ContentFrameLayout) LayoutInflater.from(BaseActivity.this).inflate(R.layout.view_message_popup, contentView);
                    messagePopup = (LinearLayout) view.findViewById(R.id.message_view_popup);
                    ImageView picture = (ImageView) messagePopup.findViewById(R.id.profile_picture);
                    TextView user = (TextView) messagePopup.findViewById(R.id.user_name);
                    TextView text = (TextView) messagePopup.findViewById(R.id.text);
                    TextView dateCreated = (TextView) messagePopup.findViewById(R.id.date_created);
                    picture.setImageDrawable(ContextCompat.getDrawable(BaseActivity.this, R.drawable.logo_small));
                    user.setText(names);
                    text.setText(summary);
                    if (messageGroup.size() > 0) {
                        dateCreated.setText(Utilities.monthDayFormat.format(messageGroup.getMessage(0).getTimestamp()));
                    }
                    messagePopup.setElevation(12);
                    // Worked numbers: the card is 320 by 70 dp; a top margin of minus 72 dp hides
                    // it 2 dp above the top edge, and translationY of 95 dp brings its top to 23
                    // dp below the content top.
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(Utilities.dpToPxInt(320), Utilities.dpToPxInt(70));
                    params.gravity = Gravity.CENTER_HORIZONTAL;
                    params.setMargins(0, Utilities.dpToPxInt(-72), 0, 0);
                    messagePopup.setLayoutParams(params);
                    messagePopup.animate().translationY(Utilities.dpToPxInt(70 + 25));
                    // Every touch is consumed so nothing beneath the card reacts; the detector
                    // decides between swipe and tap.
                    messagePopup.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            gestureDetector.onTouchEvent(event);
                            return true;
                        }
                    });

                    // Auto-dismiss after 6000 ms unless a tap, swipe, pause or newer popup comes
                    // first.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismissPopup(true);
                        }
                    }, 6000);
                }
            });
        }
    }

    // endregion

    // region Class
    // ***************************************

    private class PopupGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Any scroll on the card slides it away.
            dismissPopup(true);
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (messageGroup != null) {
                // A message index is preferred and the session index is the fallback; for example
                // -1 then 2 opens message 2, while two negative results only log.
                int index = messageGroup.findMessageIndex();
                if (index == -1) {
                    index = messageGroup.findSessionIndex();
                }
                if (index >= 0) {
                    GroupMessage message = messageGroup.getMessage(index);
                    DebugLog.logInfo(logTag, "Take them to message " + message.getId());
                    Intent intent = new Intent(BaseActivity.this, GroupMessagesActivity.class);
                    intent.putExtra("group_id", message.getGroupId());
                    if (message.getSessions().size() > 0) {
                        // The first session is saved as JSON under session_obj and its pk passed
                        // as an extra for the messages screen.
                        PrefsStore.putString2("session_obj", ((Session) message.getSessions().get(0)).toJson().toString());
                        intent.putExtra("session_id", ((Session) message.getSessions().get(0)).pk);
                    }
                    startActivity(intent);
                } else {
                    DebugLog.logInfo(logTag, "We could not find a message :(");
                }
            }
            // The popup is removed without animation after every tap, whether or not navigation
            // happened.
            dismissPopup(false);
            return true;
        }
    }

    // endregion
}
