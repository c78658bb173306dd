package app.ui.presenter;

import app.ui.sheet.StateView;

/**
 * What the presenters share: the state view they show on, their model, and the callback that
 * their caller hands in.
 */
public class Presenter {
    private final StateView stateView;
    private final Model model;
    private final Callback callback;

    public Presenter(StateView stateView, Model model, Callback callback) {
        this.stateView = stateView;
        this.model = model;
        this.callback = callback;
    }

    public StateView getStateView() {
        return stateView;
    }

    public Model getModel() {
        return model;
    }

    public static Callback callbackOf(Presenter presenter) {
        return presenter.callback;
    }

    /** Holds the result that the presenter's callback delivers. */
    public static class Model {
        public Object result;
    }

    public interface Callback {
        void deliver(Object result);
    }
}
