package seldalia.xprocessmobile.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

/**
 * Tells whether the device has an active network with internet. Does no UI work, so it may run on
 * worker threads.
 */
public class VerificaConexao {

    private Context context;

    public VerificaConexao(Context context) {
        this.context = context;
    }

    public boolean existeConexao() {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return false;
            }
            // Only NET_CAPABILITY_INTERNET is checked, not whether the network was validated.
            // Having no active network, or any exception, reads as offline.
            NetworkCapabilities nc = cm.getNetworkCapabilities(cm.getActiveNetwork());
            return nc != null && nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        } catch (Exception e) {
            return false;
        }
    }
}
