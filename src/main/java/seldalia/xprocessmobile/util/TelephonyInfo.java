package seldalia.xprocessmobile.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * IMEI of each SIM slot, or null where the system refuses it (no READ_PHONE_STATE, or API 29 and
 * later). Never throws. getInstance reads the slots again on every call, so a null read before the
 * permission was granted is not kept.
 */
public class TelephonyInfo {

    private String imeiSIM1;
    private String imeiSIM2;
    private boolean dualSIM;

    private TelephonyInfo() {
    }

    public static TelephonyInfo getInstance(Context context) {
        TelephonyInfo telephonyInfo = new TelephonyInfo();
        // If getSystemService or getPhoneCount fails, the IMEIs already read are kept and dualSIM
        // stays false.
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            telephonyInfo.imeiSIM1 = obterImei(tm, 0);
            telephonyInfo.imeiSIM2 = obterImei(tm, 1);
            // getPhoneCount() still tells two slots apart when both IMEIs are refused.
            telephonyInfo.dualSIM = telephonyInfo.imeiSIM2 != null || tm.getPhoneCount() > 1;
        } catch (Exception e) {
            // Mantém os valores já lidos
        }
        return telephonyInfo;
    }

    private static String obterImei(TelephonyManager tm, int slot) {
        try {
            // getImei(slot) exists from API 26. Older versions only offer getDeviceId(slot).
            if (Build.VERSION.SDK_INT >= 26) {
                return tm.getImei(slot);
            }
            return tm.getDeviceId(slot);
        } catch (Exception e) {
            // A SecurityException without the permission, or any other failure, becomes null for
            // that slot.
            return null;
        }
    }

    public String getImeiSIM1() {
        return imeiSIM1;
    }

    public String getImeiSIM2() {
        return imeiSIM2;
    }

    public boolean isDualSIM() {
        return dualSIM;
    }
}
