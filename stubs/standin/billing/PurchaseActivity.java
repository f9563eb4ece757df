/*
 * Stand-in for the Play Store's purchase screen, opened through the buy intent that PlayBilling
 * hands out. It answers at once as the store would after the user's payment: OK with the purchase
 * data and signature when paid, ERROR (nothing bought) when unpaid, the default.
 */
package standin.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PurchaseActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        Object[] answer = PlayBilling.buy(in.getStringExtra("packageName"), in.getStringExtra("sku"),
                in.getStringExtra("type"), in.getStringExtra("developerPayload"));
        Intent data = new Intent().putExtra("RESPONSE_CODE", (Integer) answer[0]);
        if (answer.length == 3) {
            data.putExtra("INAPP_PURCHASE_DATA", (String) answer[1]);
            data.putExtra("INAPP_DATA_SIGNATURE", (String) answer[2]);
        }
        setResult(RESULT_OK, data);
        finish();
    }
}
