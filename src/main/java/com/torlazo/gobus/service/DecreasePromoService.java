/*
 * Asks the server to lower a promotion code's remaining count by calling the cloud function
 * "decresePromotionCount" with the code id taken from the intent. The count extra only decides
 * whether the call is made; its value is not sent to the server.
 */
package com.torlazo.gobus.service;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;

import java.util.HashMap;

/**
 * Decrease promotion code count.
 */
public class DecreasePromoService extends IntentService {
    public static final String EXTRA_PROMO_CODE_ID = "extra_promo_code_id";
    public static final String EXTRA_PROMO_COUNT = "extra_promo_count";

    private static final String TAG = DecreasePromoService.class.getSimpleName();

    public DecreasePromoService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String promoCodeId = intent.getStringExtra(EXTRA_PROMO_CODE_ID);
        // A missing count extra becomes -1, which fails the positive-count test below, so no call
        // is made.
        int promoCount = intent.getIntExtra(EXTRA_PROMO_COUNT, -1);

        decreasePromotionCount(promoCodeId, promoCount);
    }

    private void decreasePromotionCount(String promoCodeId, int promoCount) {
        // Both a non-empty id and a count above zero are needed: for example, a count of 0 or a
        // null id skips the server call entirely.
        if (!TextUtils.isEmpty(promoCodeId) && promoCount > 0) {
            // Using Cloud code
            HashMap<String, String> params = new HashMap<>();
            params.put("promotioncodeid", promoCodeId);
            ParseCloud.callFunctionInBackground("decresePromotionCount", params,
                    new FunctionCallback<Object>() {
                        @Override
                        public void done(Object o, ParseException e) {
                            // Only the returned value is logged; nothing is written locally.
                            Log.d("Done", "Done:" + o);
                        }
                    });
        }
    }
}
