/*
 * A stateless singleton mapper that casts its argument to v_2 and returns TaskCallbacks.mapResult
 * of it.
 */
package app.tasks;

import q5.v_2;

import u2.e_2;

final class IdentityResponseMapper implements e_2 {
    private static final IdentityResponseMapper INSTANCE = new IdentityResponseMapper();

    public static e_2 getInstance() {
        return INSTANCE;
    }

    @Override
    public Object a(Object result) {
        return TaskCallbacks.mapResult((v_2) result);
    }

    private IdentityResponseMapper() {
    }

}
