/*
 * Tests the group chat screen. setUp makes ann the creator of an open group, has bob join and has
 * bob post "hello". open launches GroupMessagesActivity as a chosen account, optionally in
 * announce mode, and send types and submits a message. Tests check both the list, where the newest
 * message is row 0, and what bob reads back from get-messages, whose first entry is also the
 * newest. The edit test sends a touch-down and advances the main looper past the long-press
 * timeout instead of calling a click method.
 */
package com.velrazo.croberts.mantis.activities.groups;

import static backend.Ui.row;
import static backend.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import java.util.concurrent.TimeUnit;
import org.robolectric.shadows.ShadowLooper;
import androidx.recyclerview.widget.RecyclerView;
import backend.ServerRule;
import backend.Ui;
import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.TestSupport;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A group's chat. */
@RunWith(RobolectricTestRunner.class)
public class GroupMessagesActivityTest {
  @Rule public ServerRule backend = new ServerRule();
  private JSONObject ann;
  private JSONObject bob;
  /**
   * Key of the chat's group, sent to the server as group_pk and to the activity as group_id.
   */
  private int groupPk;

  @Before
  public void setUp() {
    TestSupport.reset();
    ann = backend.user("ann");
    bob = backend.user("bob");
    groupPk = backend.call(ann, "create-group/", "name", "Range Team", "privacy", "open").optJSONObject("group").optInt("pk");
    backend.call(bob, "join-group/", "group_pk", groupPk);
    // bob's message is posted before any activity opens, so it is row 0 when the chat loads.
    backend.call(bob, "send-message", "group_pk", groupPk, "text", "hello");
  }

  /**
   * The account is selected before the build so the chat runs as that user, and announce sets the
   * mode extra.
   */
  private GroupMessagesActivity open(JSONObject account, boolean announce) {
    backend.select(account);
    Intent intent = new Intent().putExtra("group_id", groupPk).putExtra("announce", announce);
    GroupMessagesActivity chat = Robolectric.buildActivity(GroupMessagesActivity.class, intent).setup().get();
    Ui.idle();
    return chat;
  }

  /**
   * Idles after the tap so the server reply and list update land before the caller's assertions.
   */
  private void send(GroupMessagesActivity chat, String text) {
    ((EditText) chat.findViewById(R.id.input_message)).setText(text);
    chat.findViewById(R.id.button_submit).performClick();
    Ui.idle();
  }

  @Test
  public void showsTheMessagesAndSendsOne() {
    GroupMessagesActivity chat = open(ann, false);
    RecyclerView list = chat.findViewById(R.id.messages);
    assertEquals("hello", text(row(list, 0), R.id.text));
    assertEquals("bob", text(row(list, 0), R.id.username));

    send(chat, "hi all");
    // The list now holds two messages, and "hi all" at row 0 shows that the newest comes first.
    assertEquals(2, list.getAdapter().getItemCount());
    assertEquals("hi all", text(row(list, 0), R.id.text));
    JSONArray messages = backend.call(bob, "get-messages", "group_pk", groupPk).optJSONArray("messages");
    assertEquals("hi all", messages.optJSONObject(0).optString("text"));
    // ann's message is first when bob reads the list, so the server also lists the newest first.
    assertEquals("ann", messages.optJSONObject(0).optString("username"));
  }

  @Test
  public void anAdminAnnouncesOneMessage() {
    GroupMessagesActivity chat = open(ann, true);
    // In announce mode the submit button carries the announce label instead of send.
    assertEquals(chat.getString(R.string.announce), text(chat.getWindow().getDecorView(), R.id.button_submit));
    send(chat, "range closed friday");

    // After one message the label falls back to send, so announce mode covers a single message.
    assertEquals(chat.getString(R.string.send), text(chat.getWindow().getDecorView(), R.id.button_submit));
    JSONObject sent = backend.call(bob, "get-messages", "group_pk", groupPk).optJSONArray("messages").optJSONObject(0);
    // bob sees the message flagged as an announcement.
    assertTrue(sent.optBoolean("announcement"));
  }

  @Test
  public void theAuthorEditsAMessageAfterALongPress() {
    // ann posts "helo" on the server and keeps its key, to check later that this message was
    // changed rather than a new one sent.
    int pk = backend.call(ann, "send-message", "group_pk", groupPk, "text", "helo").optJSONObject("message").optInt("pk");
    GroupMessagesActivity chat = open(ann, false);
    RecyclerView list = chat.findViewById(R.id.messages);
    View mine = row(list, 0);
    long down = SystemClock.uptimeMillis();
    // A touch-down 20 pixels inside the row's top-left corner, with no up event, starts the
    // long-press timer.
    list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, mine.getX() + 20, mine.getY() + 20, 0));
    // Runs the main looper 100 ms past the long-press timeout so the long press fires.
    ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);

    // The row is looked up again after the long press before its edit views are checked.
    mine = row(list, 0);
    assertEquals(View.VISIBLE, mine.findViewById(R.id.edit_mode).getVisibility());
    ((EditText) mine.findViewById(R.id.edit_text)).setText("hello");
    mine.findViewById(R.id.button_update).performClick();
    Ui.idle();

    assertEquals("hello", text(row(list, 0), R.id.text));
    JSONObject edited = backend.call(bob, "get-messages", "group_pk", groupPk).optJSONArray("messages").optJSONObject(0);
    // The key matches the original message, so the edit changed it in place.
    assertEquals(pk, edited.optInt("pk"));
    assertEquals("hello", edited.optString("text"));
  }
}
