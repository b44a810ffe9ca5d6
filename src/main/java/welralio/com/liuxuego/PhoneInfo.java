package welralio.com.liuxuego;

import android.content.Context;
import android.os.Build;

/**
 * Describes the phone for the login and register requests.
 */
public class PhoneInfo {

    public PhoneInfo(Context context) {
    }

    /**
     * The device type: the model name the phone reports.
     */
    public String getPhoneDT() {
        return Build.MODEL;
    }
}
