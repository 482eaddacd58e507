// Stand-in for the craftman card-form Card (no registry serves it): a card's details, whose brand
// comes from card-form's CardType (com.braintreepayments:card-form).
package com.craftman.cardform;

import com.braintreepayments.cardform.utils.CardType;

import java.util.Locale;

public class Card {
    private final String number;

    /** Only the number is kept: the brand is all that is read from a card. */
    public Card(String number, int expMonth, int expYear, String cvc) {
        this.number = number;
    }

    /** The brand's name in title case, e.g. "Visa", "Diners Club"; "Unknown" when none matches. */
    public String getBrand() {
        CardType type = CardType.forCardNumber(number);
        StringBuilder brand = new StringBuilder();
        for (String word : (type == CardType.EMPTY ? CardType.UNKNOWN : type).name().split("_")) {
            brand.append(brand.length() == 0 ? "" : " ").append(word.charAt(0))
                    .append(word.substring(1).toLowerCase(Locale.ROOT));
        }
        return brand.toString();
    }
}
