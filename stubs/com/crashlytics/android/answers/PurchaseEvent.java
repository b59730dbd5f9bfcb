// Stand-in: an event of Crashlytics Answers (see Answers.java).
package com.crashlytics.android.answers;

import java.math.BigDecimal;
import java.util.Currency;

public class PurchaseEvent extends AnswersEvent<PurchaseEvent> {
    public PurchaseEvent() {
        super("purchase");
    }

    public PurchaseEvent putItemPrice(BigDecimal itemPrice) {
        return put("itemPrice", itemPrice);
    }

    /**
     * A null currency throws here, unlike Answers, which skips the attribute.
     */
    public PurchaseEvent putCurrency(Currency currency) {
        return put("currency", currency.getCurrencyCode());
    }

    public PurchaseEvent putItemName(String itemName) {
        return put("itemName", itemName);
    }

    public PurchaseEvent putItemId(String itemId) {
        return put("itemId", itemId);
    }
}
