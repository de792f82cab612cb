// Stand-in for the Play store's purchase screen that a billing BUY_INTENT opens: nothing is paid
// here, so every purchase ends cancelled by the user.
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class StandInPurchaseActivity extends Activity {
    static final int RESULT_USER_CANCELED = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent answer = new Intent();
        answer.putExtra("RESPONSE_CODE", RESULT_USER_CANCELED);
        setResult(RESULT_CANCELED, answer);
        finish();
    }
}
