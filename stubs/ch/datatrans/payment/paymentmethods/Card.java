/*
 * Stand-in for the payment SDK (ch.datatrans.payment), a billing service that can't be had here.
 * Only the members that the project calls; it makes up no payment.
 */
package ch.datatrans.payment.paymentmethods;

/** A card's number and expiry date. */
public final class Card {
    private final String number;
    private final ExpiryDate expiryDate;

    public Card(String number, int month, int year) {
        this.number = number;
        this.expiryDate = new ExpiryDate(month, year);
    }

    public String getNumber() {
        return number;
    }

    public ExpiryDate getExpiryDate() {
        return expiryDate;
    }

    public static final class ExpiryDate {
        private final int month;
        private final int year;

        public ExpiryDate(int month, int year) {
            this.month = month;
            this.year = year;
        }

        /** Two digits, "01" to "12". */
        public String getFormattedMonth() {
            return String.format("%02d", month);
        }

        /** The year's last two digits. */
        public String getFormattedYear() {
            return String.format("%02d", year % 100);
        }
    }
}
