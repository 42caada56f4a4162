/*
 * Classifies the current connection as Wi-Fi, mobile data or none from the ConnectivityManager
 * active network. It tracks changes through StateChangeReceiver, which reads the "networkInfo"
 * extra from each broadcast it handles. The receiver keeps static shared state: the last known
 * status and a single listener. setConnectionStatusListener seeds that status on its first call,
 * so the first broadcast is compared against a real value. The listener is called only when the
 * status constant actually changes, and it gets both the old and the new status.
 */
package co.quarevio.hometv.client;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import co.quarevio.hometv.application.App;
import co.quarevio.hometv.utilities.ReentrantBroadcastReceiver;

public class Network
{
    private static String TAG = Network.class.getSimpleName();

    /**
     * Enum constants are singletons, so addDescription changes state that every holder sees. A
     * constant that never got a description prints as, for example, "wifi connection (null)".
     */
    public enum ConnectionStatus
    {
        WIFI_CONNECTION(0),
        MOBILE_DATA_CONNECTION(1),
        NO_CONNECTION(-1);

        private int val;
        private String data;
        private String desc;

        @Override
        public String toString()
        {
            return getDetailsString();
        }

        public String getString()
        {
            return data;
        }

        public String getDetailsString()
        {
            return data + " (" + desc + ")";
        }

        ConnectionStatus(int val)
        {
            this.val = val;
            // Turns the constant name into readable text, for example MOBILE_DATA_CONNECTION
            // becomes "mobile data connection".
            this.data = name().replaceAll("_", " ").toLowerCase();
        }

        public ConnectionStatus addDescription(String desc)
        {
            this.desc = desc;
            return this;
        }
    }

    public interface ConnectionStatusListener
    {
        public void onStatusChanged(ConnectionStatus oldStatus, ConnectionStatus newStatus, String message);
    }

    /**
     * Returns null when context is null or there is no active network. Callers treat both cases as
     * no connection.
     */
    private static NetworkInfo getActiveNetwork(Context context)
    {
        if (context == null)
            return null;

        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }

    public static ConnectionStatus getConnectionStatus(Context context)
    {
        if (context == null)
            context = App.getContext();

        if (context == null)
            return ConnectionStatus.NO_CONNECTION;

        NetworkInfo network = getActiveNetwork(context);
        if (network == null)
            return ConnectionStatus.NO_CONNECTION;

        // Active network types other than mobile and Wi-Fi, such as ethernet, are reported as
        // NO_CONNECTION.
        switch (network.getType())
        {
            case ConnectivityManager.TYPE_MOBILE:
                return ConnectionStatus
                        .MOBILE_DATA_CONNECTION
                        .addDescription(MobileDataNetwork
                                .getConnectionType(context)
                                .toString());
            case ConnectivityManager.TYPE_WIFI:
                return ConnectionStatus.WIFI_CONNECTION;
            default:
                return ConnectionStatus.NO_CONNECTION;
        }
    }

    public static void openWifiChooser(Context context)
    {
        context.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }

    public static void setConnectionStatusListener(Context context, ConnectionStatusListener listener)
    {
        // A null last status means the receiver has not been seeded yet. Only one listener is
        // kept, so a later call replaces the earlier one.
        if (StateChangeReceiver.lastConnectionStatus == null)
            initBroadcastReceiver(context);

        StateChangeReceiver.mListener = listener;
    }

    public static void removeConnectionStatusListener()
    {
        StateChangeReceiver.mListener = null;
    }

    private static void initBroadcastReceiver(Context context)
    {
        StateChangeReceiver.lastConnectionStatus = Network.getConnectionStatus(context);

        Log.d(TAG, "Broadcast receiver initialized: current connection status [" +
                StateChangeReceiver.lastConnectionStatus + "]");
    }

    public static class StateChangeReceiver extends ReentrantBroadcastReceiver
    {
        private static ConnectionStatusListener mListener;
        private static ConnectionStatus lastConnectionStatus;

        private void notifyStatusChange(ConnectionStatus newStatus, String message)
        {
            // Compares constants by identity, so a new description on the same constant does not
            // trigger a notification.
            if (lastConnectionStatus == newStatus)
                return;

            Log.d(TAG, "Network status changed: networkConnectionStatus = " + newStatus);

            if (mListener != null)
                mListener.onStatusChanged(lastConnectionStatus, newStatus, message);

            // Updated after the callback, so during the callback the field still holds the old
            // status.
            lastConnectionStatus = newStatus;
        }

        private void handleMobileDataEvent(NetworkInfo network)
        {
            if (network.getState() == NetworkInfo.State.CONNECTED)
            {
                notifyStatusChange(ConnectionStatus.MOBILE_DATA_CONNECTION, network.getExtraInfo());
            }
            else
            {
                // When mobile drops, the active network is checked again because Wi-Fi may still
                // be up, so the new status can be WIFI_CONNECTION.
                notifyStatusChange(Network.getConnectionStatus(null), network.getExtraInfo());
            }
        }

        private void handleWifiEvent(NetworkInfo network)
        {
            if (network.getState() == NetworkInfo.State.CONNECTED)
            {
                notifyStatusChange(ConnectionStatus.WIFI_CONNECTION, network.getExtraInfo());
            }
            else
            {
                // A Wi-Fi drop is reported as NO_CONNECTION directly, without checking whether
                // mobile data is still available.
                notifyStatusChange(ConnectionStatus.NO_CONNECTION, network.getExtraInfo());
            }
        }

        @Override
        public void onReceiveAsync(Context context, Intent intent)
        {
            // Broadcasts without extras, without networkInfo, or for other network types are
            // ignored and do not notify.
            Bundle extras = intent.getExtras();
            if (extras == null)
                return;

            NetworkInfo info = (NetworkInfo)extras.get("networkInfo");
            if (info == null)
                return;

            switch (info.getType())
            {
                case ConnectivityManager.TYPE_MOBILE: // mobile data
                    handleMobileDataEvent(info);
                    break;

                case ConnectivityManager.TYPE_WIFI: // wifi
                    handleWifiEvent(info);
                    break;
            }
        }
    }
}
