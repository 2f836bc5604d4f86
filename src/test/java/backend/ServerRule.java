package backend;

import app.training.Account;
import app.training.AccountLibrary;
import org.json.JSONObject;
import org.junit.rules.ExternalResource;

/**
 * Tests' handle on the backend stand-in: starts it before each test, points the app at it (calls
 * made in turn, replies handed to the main looper) and stops it afterwards.
 */
public class ServerRule extends ExternalResource {
  public BackendServer server;
  private java.net.ProxySelector previous;
  /**
   * A copy-on-write list, because select may run on the app's network threads while after() reads
   * it.
   */
  private final java.util.List<java.net.URI> outside = new java.util.concurrent.CopyOnWriteArrayList<>();

  @Override
  protected void before() {
    // every connection the app opens passes here: only the stand-in on 127.0.0.1 may be called
    previous = java.net.ProxySelector.getDefault();
    java.net.ProxySelector.setDefault(new java.net.ProxySelector() {
      @Override
      public java.util.List<java.net.Proxy> select(java.net.URI uri) {
        // Outside URIs are collected, not thrown here, so after() reports them all together;
        // NO_PROXY still lets the connection be tried.
        if (!"127.0.0.1".equals(uri.getHost())) outside.add(uri);
        return java.util.List.of(java.net.Proxy.NO_PROXY);
      }

      @Override
      public void connectFailed(java.net.URI uri, java.net.SocketAddress address, java.io.IOException e) {}
    });
    server = BackendServer.start();
    // The URL is known only once the server has started, so these properties are set after start.
    System.setProperty("mantis.api.url", server.url());
    System.setProperty("mantis.api.sync", "true");
  }

  @Override
  protected void after() {
    // Cleanup runs first, so the outside-call check in the last step still leaves the server
    // stopped and the selector restored.
    server.stop();
    java.net.ProxySelector.setDefault(previous);
    if (!outside.isEmpty()) throw new AssertionError("called outside this machine: " + outside);
  }

  /** Signs a user up on the server and makes it the app's account, as SignupActivity does. */
  public JSONObject signIn(String username) {
    return select(user(username));
  }

  /** Makes an account (a reply of create-user/) the app's account, as SignupActivity does. */
  public JSONObject select(JSONObject reply) {
    Account account = AccountLibrary.getInstance().addAccountFromJson(reply);
    AccountLibrary.getInstance().selectAccount(account);
    // Lets the work that selectAccount posts run before the caller goes on.
    Ui.idle();
    return reply;
  }

  /** Another user, known to the server only. */
  public JSONObject user(String username) {
    return server.signUp(username, "secret1");
  }

  /** A session this week uploaded by a user (what the app's magic-sync/ sends). */
  public void trained(JSONObject account, int shots, double score) {
    try {
      JSONObject session = new JSONObject()
          .put("stamp", "s" + System.nanoTime())
          .put("average_score", score)
          .put("fire_type", 1)
          .put("gun_type", 1)
          .put("shot_count", shots)
          .put("drill_name", "Open Training")
          .put("time_stamp", System.currentTimeMillis() / 1000);
      server.call(account, "magic-sync/", new JSONObject().put("sessions", new org.json.JSONArray().put(session)));
    } catch (Exception e) {
      throw new AssertionError(e);
    }
  }

  public JSONObject call(JSONObject account, String endpoint, Object... keyValues) {
    JSONObject body = new JSONObject();
    try {
      // Arguments come as key/value pairs. Null gives an empty body, and an odd count or a key
      // that is not a String ends in an AssertionError.
      for (int i = 0; keyValues != null && i < keyValues.length; i += 2) {
        body.put((String) keyValues[i], keyValues[i + 1]);
      }
    } catch (Exception e) {
      throw new AssertionError(e);
    }
    return server.call(account, endpoint, body);
  }
}
