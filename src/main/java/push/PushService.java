/*
 * Runs on an IntentService worker thread: if Batch says the push should be displayed, it logs
 * every extra's key and value.
 */
package push;

import android.app.IntentService;
import android.content.Intent;

import com.batch.android.Batch;
import com.galvedex.LogBZ;

public class PushService extends IntentService {
    public PushService() {
        super("PushService");
    }

    public PushService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        try{
            if (Batch.Push.shouldDisplayPush(this, intent)) {
                LogBZ.d("PushService");
                if(intent.getExtras() != null) {
                    for (String key : intent.getExtras().keySet()) {
                        LogBZ.d("PushPayload - " + key + ": " + intent.getExtras().get(key));
                    }
                }

            }
        }finally {
            // Inside finally, so the wake lock taken by the receiver is released even when Batch
            // or logging throws.
            PushReceiver.completeWakefulIntent(intent);
        }
    }
}
