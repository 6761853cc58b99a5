/*
 * Notification model whose tap opens its stored link with an ACTION_VIEW intent instead of one of
 * the app's screens.
 */
package push;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.app.NotificationCompat;

public class NotificationLink extends NotificationPush {

    String link;

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    /**
     * The intent passed in is not used, so the tap carries neither the push payload nor the Batch
     * data. The PendingIntent uses request code 0 with FLAG_UPDATE_CURRENT.
     */
    @Override
    public void exAction(NotificationCompat.Builder notificationBuilder, Intent intent, Context context) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(link));
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setContentIntent(pendingIntent);
    }
}
