/*
 * Drives each sheet, presenter and holder observer by calling onChanged directly, then checks the
 * views, started intents, finishing state or delivered results it leaves behind. Each test gets
 * fresh activities built by Robolectric. Each presenter gets its own StateView, the results list
 * as its callback, and a Model whose result is what event observers must deliver.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import app.model.TransactionPayload;
import app.ui.holder.HolderStateObserver;
import app.ui.holder.SheetHolder;
import app.ui.presenter.Presenter;
import app.ui.presenter.cards.CardsPresenter;
import app.ui.presenter.cards.CardsStateObserver;
import app.ui.presenter.error.ErrorEventObserver;
import app.ui.presenter.error.ErrorPresenter;
import app.ui.presenter.error.ErrorStateObserver;
import app.ui.presenter.redirect.RedirectPresenter;
import app.ui.presenter.redirect.RedirectStateObserver;
import app.ui.presenter.redirect.RedirectUrlObserver;
import app.ui.presenter.result.ResultEventObserver;
import app.ui.presenter.result.ResultPresenter;
import app.ui.presenter.result.ResultStateObserver;
import app.ui.sheet.*;
import app.ui.sheet.tokenization.CardSelectionObserver;
import app.ui.sheet.tokenization.TokenizationStateObserver;

import ch.datatrans.payment.ExternalProcessRelayActivity;
import ch.datatrans.payment.bottomsheet.ErrorView;
import ch.datatrans.payment.bottomsheet.LoadingView;
import ch.datatrans.payment.bottomsheet.TransactionSheetActivity;
import ch.datatrans.payment.bottomsheet.tokenization.TokenizationRequestSheetActivity;
import ch.datatrans.payment.paymentmethods.Card;

import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The sheet parts' observers and runnables, each fed as the payment SDK would feed them. */
@RunWith(RobolectricTestRunner.class)
public class SheetObserversTest {
    private final TransactionSheetActivity sheet = Robolectric.buildActivity(TransactionSheetActivity.class).setup().get();
    private final TokenizationRequestSheetActivity tokenization = Robolectric.buildActivity(TokenizationRequestSheetActivity.class).setup().get();
    /**
     * Every presenter's callback is delivered::add, so results arrive here in call order.
     */
    private final List<Object> delivered = new ArrayList<>();

    private Presenter.Model model(Object result) {
        Presenter.Model model = new Presenter.Model();
        model.result = result;
        return model;
    }

    private static StateView stateView() {
        return new StateView(RuntimeEnvironment.getApplication());
    }

    /**
     * Walks the content frame to the LinearLayout that BaseSheetActivity.onCreate sets, whose
     * children 0 to 2 are the sheet's lines; child 3 would be the state view.
     */
    private static String line(BaseSheetActivity activity, int index) {
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        return ((TextView) root.getChildAt(index)).getText().toString();
    }

    @Test
    public void stateObserversShowAStateAndHideOnNull() {
        // LinkedHashMap keeps the order of insertion. The two transaction observers share the
        // sheet's one state view, while each presenter and the holder get a view of their own.
        Map<Observer<SheetState>, StateView> observers = new LinkedHashMap<>();
        observers.put(new TransactionSheetStateObserver(sheet), sheet.b());
        observers.put(new TransactionStateObserver(sheet), sheet.b());
        observers.put(new TokenizationStateObserver(tokenization), tokenization.b());
        StateView view = stateView();
        observers.put(new ErrorStateObserver(new ErrorPresenter(view, model(null), delivered::add)), view);
        view = stateView();
        observers.put(new CardsStateObserver(new CardsPresenter(view, model(null), delivered::add)), view);
        view = stateView();
        observers.put(new ResultStateObserver(new ResultPresenter(view, model(null), delivered::add)), view);
        view = stateView();
        observers.put(new RedirectStateObserver(new RedirectPresenter(view, model(null), delivered::add)), view);
        view = stateView();
        observers.put(new HolderStateObserver(new SheetHolder(view)), view);
        for (Map.Entry<Observer<SheetState>, StateView> observer : observers.entrySet()) {
            // Each observer must show the state's text and make the view visible, then hide it
            // again on null.
            observer.getKey().onChanged(new SheetState("Paying"));
            assertEquals(View.VISIBLE, observer.getValue().getVisibility());
            assertEquals("Paying", observer.getValue().getText().toString());
            observer.getKey().onChanged(null);
            assertEquals(View.GONE, observer.getValue().getVisibility());
        }
    }

    @Test
    public void eventObserversDeliverTheModelsResult() {
        // Event observers deliver the model's result, not their argument: the redirect one gets a
        // URL yet delivers "redirected".
        new ErrorEventObserver(new ErrorPresenter(stateView(), model("error"), delivered::add)).onChanged(Unit.INSTANCE);
        new ResultEventObserver(new ResultPresenter(stateView(), model("paid"), delivered::add)).onChanged(Unit.INSTANCE);
        new RedirectUrlObserver(new RedirectPresenter(stateView(), model("redirected"), delivered::add)).onChanged("https://x");
        assertEquals(List.of("error", "paid", "redirected"), delivered);
    }

    @Test
    public void redirectsOpenTheRelayAndDeepLinksAnotherApp() {
        // A dynamic proxy implements TransactionPayload and returns the URL from every method, so
        // any getter the observer reads yields it. A method with another return type would fail
        // with a ClassCastException.
        TransactionPayload payload = (TransactionPayload) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{TransactionPayload.class}, (proxy, method, args) -> "https://pay.example/3ds");
        new CustomTabsObserver(sheet).onChanged(payload);
        // The relay activity is started for a result with request code 1111, the URL in
        // extra_custom_tabs_url and only FLAG_ACTIVITY_SINGLE_TOP set, and the sheet is marked as
        // waiting.
        assertTrue(sheet.isWaiting());
        IntentForResult relay = shadowOf(sheet).getNextStartedActivityForResult();
        assertEquals(1111, relay.requestCode);
        assertEquals(ExternalProcessRelayActivity.class.getName(), relay.intent.getComponent().getClassName());
        assertEquals("https://pay.example/3ds", relay.intent.getStringExtra("extra_custom_tabs_url"));
        assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP, relay.intent.getFlags());

        new DeepLinkObserver(sheet).onChanged("bank://approve?id=4");
        // getNextStartedActivityForResult takes started activities off in order, so this reads the
        // deep link's ACTION_VIEW intent, not the relay again.
        IntentForResult link = shadowOf(sheet).getNextStartedActivityForResult();
        assertEquals(2222, link.requestCode);
        assertEquals(Intent.ACTION_VIEW, link.intent.getAction());
        assertEquals("bank://approve?id=4", link.intent.getDataString());
    }

    @Test
    public void signalsCloseTheSheetAndTheCallbackReturnsItsResult() {
        // Each closing observer gets its own activity, since one already finishing could not show
        // another's effect; only the callback observer must also set RESULT_OK.
        new SheetSignalObserver(sheet).onChanged(Unit.INSTANCE);
        assertTrue(sheet.isFinishing());
        TransactionSheetActivity second = Robolectric.buildActivity(TransactionSheetActivity.class).setup().get();
        new SheetSecondSignalObserver(second).onChanged(Unit.INSTANCE);
        assertTrue(second.isFinishing());
        TransactionSheetActivity third = Robolectric.buildActivity(TransactionSheetActivity.class).setup().get();
        new TransactionSheetCallbackObserver(third).onChanged(Unit.INSTANCE);
        assertTrue(third.isFinishing());
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(third).getResultCode());
    }

    @Test
    public void aSelectedCardAndAnUpdateShowOnTheSheet() {
        Card card = new Card("424242xxxxxx4242", 7, 2029);
        // The selected card is kept as the same instance on the tokenization sheet. It shows its
        // number on the first line and the expiry year's last two digits, 29 for 2029, on the
        // third.
        new CardSelectionObserver(tokenization).onChanged(card);
        assertSame(card, tokenization.e().card);
        assertEquals("424242xxxxxx4242", line(tokenization, 0));
        assertEquals("29", line(tokenization, 2));
        // An update fills the three lines from top to bottom.
        new SheetUpdateObserver(sheet).onChanged(new SheetModel.Update("Total", "CHF 25.00", "Pay"));
        assertEquals(List.of("Total", "CHF 25.00", "Pay"), List.of(line(sheet, 0), line(sheet, 1), line(sheet, 2)));
    }

    @Test
    public void runnablesAndClicksCallThrough() {
        // A one-element array lets the lambda raise a counter that a plain local could not be
        // changed from.
        int[] calls = {0};
        kotlin.jvm.functions.Function0<Unit> count = () -> {
            calls[0]++;
            return Unit.INSTANCE;
        };
        LoadingView loading = new LoadingView(sheet);
        new LoadingViewRunnable(loading, count).run();
        // Once the loading view's e is true, the runnable skips the function, so two runs count
        // one call.
        loading.e = true;
        new LoadingViewRunnable(loading, count).run();
        assertEquals(1, calls[0]);
        View button = new View(sheet);
        // A click calls the function through FunctionClickListener, bringing the count to two.
        button.setOnClickListener(new FunctionClickListener(count));
        button.performClick();
        assertEquals(2, calls[0]);

        ErrorView error = new ErrorView(sheet);
        List<Integer> events = new ArrayList<>();
        // The delegate records each event type instead of sending it, so the runnable must send
        // exactly one event from the error view's a.
        error.a.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void sendAccessibilityEvent(View host, int eventType) {
                events.add(eventType);
            }
        });
        new ErrorViewFocusRunnable(error).run();
        assertEquals(List.of(8), events);
    }
}
