// Stand-in for the Stripe Android SDK (com.stripe.android): checks cards locally; no Stripe server is reachable, so nothing is ever paid.
package com.stripe.android.model;

import java.util.Calendar;

/**
 * A card as typed. Names called by the app: v() number, r() expiry month, q() expiry year,
 * o() CVC, s() last four digits.
 */
public class Card {
    private final String number;
    private final Integer expMonth;
    private final Integer expYear;
    private final String cvc;

    public Card(String number, Integer expMonth, Integer expYear, String cvc) {
        this.number = number == null ? null : number.replaceAll("[\\s-]", "");
        this.expMonth = expMonth;
        this.expYear = expYear;
        this.cvc = cvc == null ? null : cvc.trim();
    }

    /** Number. */
    public String v() {
        return number;
    }

    /** Expiry month, 1..12. */
    public Integer r() {
        return expMonth;
    }

    /** Expiry year, four digits. */
    public Integer q() {
        return expYear;
    }

    /** CVC. */
    public String o() {
        return cvc;
    }

    /** Last four digits of the number. */
    public String s() {
        return number == null || number.length() < 4 ? number : number.substring(number.length() - 4);
    }

    /** Luhn-valid 12..19 digit number, an unexpired month/year and a 3..4 digit CVC. */
    public boolean validateCard() {
        return validateNumber() && validateExpiry() && cvc != null && cvc.matches("\\d{3,4}");
    }

    boolean validateNumber() {
        if (number == null || !number.matches("\\d{12,19}")) {
            return false;
        }
        int sum = 0;
        boolean doubled = false;
        for (int i = number.length() - 1; i >= 0; i--) {
            int digit = number.charAt(i) - '0';
            if (doubled) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
            doubled = !doubled;
        }
        return sum % 10 == 0;
    }

    boolean validateExpiry() {
        if (expMonth == null || expYear == null || expMonth < 1 || expMonth > 12) {
            return false;
        }
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        int month = now.get(Calendar.MONTH) + 1;
        return expYear > year || (expYear == year && expMonth >= month);
    }
}
