/*
 * Runs as the delete intent of each pushed notification, so swiping one away clears every stored
 * pending event.
 */
package push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class DeleteService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        NotificationController.getInstance().removeAllPendingEvents(getBaseContext());
        // The work finishes within this call, so the service is not restarted after its process is
        // killed.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
