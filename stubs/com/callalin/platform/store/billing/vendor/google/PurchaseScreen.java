/*
 * Stand-in for the purchase screen of the app store's billing library (Google Play billing): the
 * product and its price, with Buy and Cancel. Buy asks the store stand-in (GoogleStoreVendor) to
 * charge the user and answers its purchase, or no purchase when the user did not pay; Cancel
 * answers RESULT_CANCELED.
 */
package com.callalin.platform.store.billing.vendor.google;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PurchaseScreen extends Activity {

    static final String EXTRA_PAYLOAD = "developerPayload";
    static final String EXTRA_ACCOUNT = "obfuscatedAccountId";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent request = getIntent();
        final String productId = request.getStringExtra(GoogleStoreVendor.EXTRA_PRODUCT_ID);
        GoogleStoreVendor.Product product = GoogleStoreVendor.product(productId);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(this);
        text.setText(product.getTitle() + "  " + product.getPrice());
        layout.addView(text);
        Button buy = new Button(this);
        buy.setId(android.R.id.button1);
        buy.setText("Buy");
        buy.setOnClickListener(v -> {
            String token = GoogleStoreVendor.buy(productId, request.getStringExtra(EXTRA_PAYLOAD), request.getStringExtra(EXTRA_ACCOUNT));
            setResult(RESULT_OK, new Intent().putExtra(GoogleStoreVendor.EXTRA_PURCHASE_TOKEN, token));
            finish();
        });
        layout.addView(buy);
        Button cancel = new Button(this);
        cancel.setId(android.R.id.button2);
        cancel.setText("Cancel");
        cancel.setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        layout.addView(cancel);
        setContentView(layout);
    }
}
