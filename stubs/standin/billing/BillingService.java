/*
 * Stand-in for the Play Store's billing service component (action
 * com.android.vending.billing.InAppBillingService.BIND): binding it gives the PlayBilling binder.
 */
package standin.billing;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class BillingService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return new PlayBilling(this);
    }
}
