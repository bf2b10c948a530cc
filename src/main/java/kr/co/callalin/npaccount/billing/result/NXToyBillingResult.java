package kr.co.callalin.npaccount.billing.result;

import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.platform.store.billing.Product;
import com.callalin.platform.store.billing.Transaction;

import java.util.List;

/**
 * A billing call's answer: the products asked for, the transaction of a payment, or the
 * transactions a restore finished; a failure's store code, message and description.
 */
public class NXToyBillingResult extends NXToyResult {

    public ResultSet result = new ResultSet();

    public static class ResultSet {
        /**
         * Which field is set depends on the call: products for a query, transaction for a payment,
         * transactions for a restore; the rest may be null.
         */
        public List<Product> products;
        public Transaction transaction;
        public List<Transaction> transactions;
    }
}
