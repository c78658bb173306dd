/*
 * Stand-in for the payment SDK (ch.datatrans.payment), a billing service that can't be had here.
 * Only the members that the project calls; it makes up no payment.
 */
package ch.datatrans.payment.api;

/** A payment to make, named by the mobile token that the merchant's server got for it. */
public final class Transaction {
    private final String mobileToken;
    private final Options options = new Options();
    private TransactionListener listener;

    public Transaction(String mobileToken) {
        this.mobileToken = mobileToken;
    }

    public String getMobileToken() {
        return mobileToken;
    }

    public TransactionListener getListener() {
        return listener;
    }

    public void setListener(TransactionListener listener) {
        this.listener = listener;
    }

    public Options getOptions() {
        return options;
    }

    public static final class Options {
        private String appCallbackScheme;
        private boolean testing;
        private boolean useCertificatePinning;

        public String getAppCallbackScheme() {
            return appCallbackScheme;
        }

        public void setAppCallbackScheme(String appCallbackScheme) {
            this.appCallbackScheme = appCallbackScheme;
        }

        public boolean isTesting() {
            return testing;
        }

        public void setTesting(boolean testing) {
            this.testing = testing;
        }

        public boolean isUseCertificatePinning() {
            return useCertificatePinning;
        }

        public void setUseCertificatePinning(boolean useCertificatePinning) {
            this.useCertificatePinning = useCertificatePinning;
        }
    }
}
