/*
 * Holds one session's id, creation time, title and body in final fields set once by the
 * constructor.
 */
package app.storage;

class SessionRecord {
    public final long sessionId;
    public final long createdAt;
    public final String title;
    public final String body;

    public SessionRecord(final long sessionId,
                         final long createdAt,
                         final String title,
                         final String body) {
        this.sessionId = sessionId;
        this.createdAt = createdAt;
        this.title = title;
        this.body = body;
    }
}
