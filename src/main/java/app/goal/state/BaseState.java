package app.goal.state;

import app.state.ValueHolder;

/**
 * Base of the goal progress holders that keep their own counters.
 */
public class BaseState implements ValueHolder {
}
