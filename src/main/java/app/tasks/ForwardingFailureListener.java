/*
 * A failure callback that passes each exception, together with the two values captured at
 * creation, to TaskCallbacks.handleFailure.
 */
package app.tasks;

import o5.p_2;

import q4.i_2;

import u2.h_2;

final class ForwardingFailureListener implements h_2 {
    private final i_2 tcs;
    private final p_2 empty;

    private ForwardingFailureListener(i_2 tcs, p_2 empty) {
        this.tcs = tcs;
        this.empty = empty;
    }

    public static h_2 create(i_2 tcs, p_2 empty) {
        return new ForwardingFailureListener(tcs, empty);
    }

    @Override
    public void a(Exception e) {
        TaskCallbacks.handleFailure(this.tcs, this.empty, e);
    }
}
