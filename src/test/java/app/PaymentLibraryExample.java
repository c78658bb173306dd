/*
 * Runs each gateway call once against a local server and prints its result, then pushes a state
 * through a sheet's observer and prints what the state view shows. Both endpoint URLs point at
 * that server. The signing key must be set before the card alias call signs its request.
 */
package app;

import app.data.CardAliasCall;
import app.data.Gateway;
import app.data.MobileTransactionCall;
import app.data.SigningKeys;
import app.data.TokenizationCall;
import app.ui.sheet.SheetState;
import app.ui.sheet.TransactionSheetStateObserver;

import ch.datatrans.payment.bottomsheet.TransactionSheetActivity;
import ch.datatrans.payment.paymentmethods.Card;

import org.conscrypt.Conscrypt;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HexFormat;
import java.util.Map;

import standin.StandInServer;

/** The README's example of the payment library parts, against the gateway's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PaymentLibraryExample {
    @Test
    public void example() throws Exception {
        StandInServer server = new StandInServer(0, Conscrypt.newProvider());
        String base = "https://localhost:" + server.getPort() + "/";
        // Production and test base are the same address, since Endpoints.url always builds on the
        // production one.
        Gateway gateway = new Gateway(new Gateway.Endpoints(base, base), Map.of("sdkVersion", "1.0"));
        // the merchant's signing key, as the stand-in's gateway.properties holds it for merchant 1100000001
        SigningKeys.INSTANCE.setSigningKey(HexFormat.of().parseHex("3f0c9b27d41e8a56b7c2e90d1a4f6b83"));

        System.out.println("Card alias: " + new CardAliasCall(gateway, "1100000001",
                new Card("4242424242424242", 12, 2030), Map.of("uppCustomerName", "Ann")).invoke());
        System.out.println("Mobile transaction: " + new MobileTransactionCall(gateway, "mtok-7Q2W9", "order-1").invoke().getJson());
        System.out.println("Tokenization: " + new TokenizationCall(gateway, "{\"card\":{\"alias\":\"70001\"}}").invoke().getJson());

        TransactionSheetActivity sheet = Robolectric.buildActivity(TransactionSheetActivity.class).setup().get();
        new TransactionSheetStateObserver(sheet).onChanged(new SheetState("Waiting for the bank"));
        // b() is the sheet's state view; isShown is true only once the observer has made it
        // visible and its parents are shown as well.
        System.out.println("Sheet state: '" + sheet.b().getText() + "', shown: " + sheet.b().isShown());
        server.stop();
    }
}
