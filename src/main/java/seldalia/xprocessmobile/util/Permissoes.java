/*
 * Checks and requests the runtime permissions for storage, phone state, location and Wi-Fi state.
 * verificarPermissao gathers each permission still denied into one comma-joined string, then
 * splits it back and asks for all of them in a single system request. isPermissaoLiberada only
 * reports whether five of them are granted and never asks.
 */
package seldalia.xprocessmobile.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class Permissoes {

    /**
     * Request code passed to requestPermissions; the Activity gets the user's answer in
     * onRequestPermissionsResult under this value, the same code the location helpers use.
     */
    private static int REQUEST_PERMISSIONS_CODE = 128;

    public static void verificarPermissao(final Context context) {
        String permission = "";
        // Função que verifica se o app tem as permissões, em caso negativo solicita a permissão
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // A comma is added only when the string already holds a name, so missing write storage
            // and phone state give the two names joined by one comma, and split later yields
            // exactly two entries.
            permission += (permission.trim().length() > 0?(","):"")+Manifest.permission.WRITE_EXTERNAL_STORAGE;
        }

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permission += (permission.trim().length() > 0?(","):"")+Manifest.permission.READ_EXTERNAL_STORAGE;
        }

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            permission += (permission.trim().length() > 0?(","):"")+Manifest.permission.READ_PHONE_STATE;
        }

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            permission += (permission.trim().length() > 0?(","):"")+Manifest.permission.ACCESS_COARSE_LOCATION;
        }

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            permission += (permission.trim().length() > 0?(","):"")+Manifest.permission.ACCESS_FINE_LOCATION;
        }

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_WIFI_STATE) != PackageManager.PERMISSION_GRANTED) {
            permission += (permission.trim().length() > 0?(","):"")+Manifest.permission.ACCESS_WIFI_STATE;
        }

        // The system call is skipped when nothing is missing. The context must be an Activity for
        // the cast, and the request is asynchronous, so this method returns before the user
        // answers.
        if (permission.trim().length() > 0) {
            // Check Permissions Now
            ActivityCompat.requestPermissions((Activity) context, permission.split(","), REQUEST_PERMISSIONS_CODE);
        }
    }

    /**
     * The && chain stops checking at the first denied permission. ACCESS_WIFI_STATE is not checked
     * here, so this can return true while verificarPermissao would still request that permission.
     */
    public static boolean isPermissaoLiberada(Context context) {
        boolean permissao = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        permissao = permissao && (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
        permissao = permissao && (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) ==  PackageManager.PERMISSION_GRANTED);
        permissao = permissao && (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);
        permissao = permissao && (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
        return permissao;
    }


    /**
     * Shows an explanation with two buttons: Cancel only closes the dialog, and OK asks again for
     * the given permissions with the same request code. The context must be an Activity.
     */
    private static void callDialog(String strMensagem, final String[] permissao, final Context context) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Permissão");
        builder.setMessage(strMensagem)
                .setNegativeButton("Cancelar", null)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        ActivityCompat.requestPermissions((Activity) context, permissao, REQUEST_PERMISSIONS_CODE);
                    }
                }).show();
    }
}
