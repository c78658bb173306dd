/*
 * Stand-in for the payment SDK (ch.datatrans.payment), a billing service that can't be had here.
 * Only the members that the project calls; it makes up no payment.
 */
package ch.datatrans.payment.api;

/** A payment that went through. */
public final class TransactionSuccess {
}
