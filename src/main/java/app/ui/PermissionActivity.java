/*
 * Base activity that pairs outgoing requests with numeric request codes. registerPending hands out
 * the next code and, for a non-null request object, stores it in a map; takePending removes and
 * returns the object stored under a code. requestPermissionsWithCallback ties a callback to a
 * permission request this way, and onActivityResult discards whatever was stored under the code it
 * receives. Both bookkeeping methods lock the class object, so every instance shares one lock
 * while each keeps its own map and counter.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;

import com.syrovia.common.Logger;

import java.util.HashMap;

@SuppressLint({"HandlerLeak", "NewApi", "UseSparseArrays"})
public abstract class PermissionActivity extends Activity {
    public static Logger logger = Logger.getLogger("DzActivity");
    public HashMap<Integer, Object> pendingRequests = null;
    public int nextRequestCode = 1000;

    public final int registerPending(Object request) {
        synchronized (PermissionActivity.class) {
            int requestCode = this.nextRequestCode;
            this.nextRequestCode++;
            // Request codes cycle through 1000..9999
            if (requestCode >= 9999) {
                this.nextRequestCode = 1000;
            }
            // A null request still uses up a code but stores nothing, so takePending for that code
            // returns null.
            if (request != null) {
                if (this.pendingRequests == null) {
                    this.pendingRequests = new HashMap();
                }
                this.pendingRequests.put(requestCode, request);
            }
            return requestCode;
        }
    }

    public final Object takePending(int requestCode) {
        synchronized (PermissionActivity.class) {
            if (this.pendingRequests != null) {
                Object ret = this.pendingRequests.get(requestCode);
                if (ret == null) {
                    return null;
                }
                this.pendingRequests.remove(requestCode);
                // The map is dropped once it is empty and is rebuilt lazily by the next
                // registerPending.
                if (this.pendingRequests.isEmpty()) {
                    this.pendingRequests = null;
                }
                return ret;
            }
            return null;
        }
    }

    public final void requestPermissionsWithCallback(String[] permissions, PermissionCallback callback) {
        requestPermissions(permissions, registerPending(callback));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (logger.isLoggable()) {
            logger.log("%s.onActivityResult(%d, %d, ..)", getClass().getSimpleName(), requestCode, resultCode);
        }
        super.onActivityResult(requestCode, resultCode, data);
        takePending(requestCode);
    }

    public interface PermissionCallback {
    }
}
