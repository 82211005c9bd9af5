// Stand-in for androidx core's ActivityCompat: the permission check, asked of the context.
package androidx.core.app;

import android.content.Context;
import android.os.Process;

public class ActivityCompat {

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
