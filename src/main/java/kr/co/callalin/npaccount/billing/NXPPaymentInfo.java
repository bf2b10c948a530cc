package kr.co.callalin.npaccount.billing;

import com.callalin.platform.store.billing.PaymentInfo;

/**
 * The game's payment, read from its JSON (productId, userId, meta, servicePayload, itemId,
 * characterId).
 */
public class NXPPaymentInfo extends PaymentInfo {
}
