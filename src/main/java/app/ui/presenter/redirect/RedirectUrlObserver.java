/*
 * Delivers the redirect presenter model's result to the presenter's callback whenever a URL is
 * emitted.
 */
package app.ui.presenter.redirect;

import androidx.lifecycle.Observer;

public final class RedirectUrlObserver implements Observer<String> {
    public final RedirectPresenter presenter;

    public RedirectUrlObserver(RedirectPresenter redirectPresenter) {
        this.presenter = redirectPresenter;
    }

    @Override
    public void onChanged(String str) {
        // The emitted string is ignored; only the emission acts as a trigger, and the result comes
        // from the model.
        RedirectPresenter.callbackOf(this.presenter).deliver(this.presenter.getModel().result);
    }
}
