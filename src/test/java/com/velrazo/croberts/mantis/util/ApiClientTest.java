/*
 * Checks what the backend client adds to each request and what it hands back. The rule's server
 * logs every received body by endpoint. Each request uses a fresh client, the main looper is
 * idled, and the reply lands in a shared list, so each test reads replies.get(0) after its single
 * request.
 */
package com.velrazo.croberts.mantis.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import backend.ServerRule;
import backend.Ui;
import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.TestSupport;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The backend client (what every call adds, failures, no connection). */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
  @Rule public ServerRule backend = new ServerRule();
  /**
   * Collects every reply in arrival order; each test instance gets its own list.
   */
  private final List<JSONObject> replies = new ArrayList<>();

  @Before
  public void setUp() {
    TestSupport.reset();
  }

  private void request(String endpoint, JSONObject params) {
    ApiClient client = new ApiClient();
    // The callback is set before request, since the reply arrives when the looper is idled right
    // after.
    client.callback = replies::add;
    client.request(endpoint, params);
    Ui.idle();
  }

  @Test
  public void signsEachCallAndHandsBackTheReply() {
    JSONObject ann = backend.signIn("ann");
    // With null params the client builds the body itself, yet the credentials and app version must
    // still appear in it.
    request("get-account", null);

    JSONObject sent = backend.server.received("get-account").get(0);
    assertEquals(ann.optInt("user_pk"), sent.optInt("user_pk"));
    assertEquals(ann.optString("user_secret_key"), sent.optString("user_secret_key"));
    assertEquals("a6.10.7", sent.optString("app_version"));
    assertEquals("ann", replies.get(0).optString("username"));
  }

  @Test
  public void aGuestCallCarriesNoCredentialsAndAFailureHasNoSuccessKey() {
    // With nobody signed in the body carries no user_pk, and the server answers with an error and
    // no success key.
    request("get-account", new JSONObject());

    assertFalse(backend.server.received("get-account").get(0).has("user_pk"));
    assertEquals("Not logged in", replies.get(0).optString("error"));
    assertFalse(replies.get(0).has("success"));
  }

  @Test
  public void withoutAConnectionNothingIsSent() {
    ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
        .getSystemService(Context.CONNECTIVITY_SERVICE);
    // A null active network is how the client sees no connection; the error then comes from the
    // app's no_internet string and the server log stays empty.
    shadowOf(cm).setActiveNetworkInfo(null);
    request("get-groups/", null);

    assertTrue(backend.server.received("get-groups/").isEmpty());
    assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_internet), replies.get(0).optString("error"));
  }
}
