/*
 * Bound service whose onBind returns a new Binder with no methods on each bind.
 */
package tw.com.peltanor.app.util;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class NetworkConnectListener extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return new Binder();
    }
}
