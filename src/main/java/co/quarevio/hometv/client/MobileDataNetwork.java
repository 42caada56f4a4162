/*
 * Maps the active network's telephony subtype to a mobile generation. Anything that is not an
 * active mobile connection gives UNKNOWN, and so does any subtype not listed. This covers Wi-Fi,
 * having no network and a missing ConnectivityManager.
 */
package co.quarevio.hometv.client;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * The generation of the mobile data connection in use.
 */
public class MobileDataNetwork {

    public enum ConnectionType {
        TYPE_2G, TYPE_3G, TYPE_4G, TYPE_5G, UNKNOWN
    }

    public static ConnectionType getConnectionType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // Checked first, so a device on Wi-Fi reports UNKNOWN even when it also has a mobile
        // radio.
        if (info == null || info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return ConnectionType.UNKNOWN;
        }
        // getSubtype gives a TelephonyManager.NETWORK_TYPE_* value for mobile networks; HSPAP, for
        // example, lands in 3G, not 4G.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return ConnectionType.TYPE_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return ConnectionType.TYPE_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
            // IWLAN is grouped with LTE as 4G.
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return ConnectionType.TYPE_4G;
            case TelephonyManager.NETWORK_TYPE_NR:
                return ConnectionType.TYPE_5G;
            // NETWORK_TYPE_UNKNOWN and any subtype not named above fall through to UNKNOWN.
            default:
                return ConnectionType.UNKNOWN;
        }
    }
}
