package seldalia.xprocessmobile.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import seldalia.xprocessmobile.model.Localizacao;

/**
 * Android location listener that picks the best last-known fix among GPS, network and passive
 * providers. The listener callbacks are empty, so fixes come only from getLastKnownLocation reads.
 * The context must be an Activity, because the permission code casts it.
 */
public class LocalizacaoDispositivo implements LocationListener {

    private Context context;
    private LocationManager locationManagerGPS;
    private LocationManager locationManagerNETWORK;
    private LocationManager locationManagerPASSIVE;
    private Location location;
    private String melhorProvider = "";
    private Localizacao localizacao;
    private int contagemTentativasLocalizacao = 0;
    /**
     * Caps the outer attempts in obterLocalizacao. The check uses <=, so up to 11 attempts run in
     * total.
     */
    private int contagemMaximaTentativasLocalizacao = 10;

    private Calendar calendar;

    // Tempo em milissegundos de aguardo pelo menos uma nova medição de localização
    private static long TEMPO_MINIMO = 60000; // 1 minuto
    // Distância mínima em metros
    private static long DISTANCIA_MINIMA = 10; // 10 metros
    // Precisão em metros, quanto maior o valor maior a área de erro
    private static long PRECISAO_MINIMA = 30; // 30 metros
    /**
     * The same request code is used in LocalizacaoDispositivoLocationAPI and Permissoes, so
     * permission results from any of them arrive under 128.
     */
    private static int REQUEST_PERMISSIONS_CODE = 128;

    /**
     * Construtor de LocalizacaoDispositivo para obter as medições de localização
     *
     * @param context Contexto de localização do dispositivo
     */
    public LocalizacaoDispositivo(Context context) {
        this.context = context;
        this.locationManagerGPS = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.locationManagerNETWORK = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.locationManagerPASSIVE = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // The constructor already registers for updates and reads a fix, so fecharLocalizacao must
        // be called later to unregister.
        alimentarLocalizacao();
    }

    /**
     * Obtém a localização utilizando os serviços do GPS, REDE e PASSIVE.
     * Existe um tratamento para configurar qual é a melhor medição.
     */
    private void alimentarLocalizacao() {

        // A permission request is asynchronous. While permission is still missing, the method
        // returns without calling the providers below.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Check Permissions Now
            if (!ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                ActivityCompat.requestPermissions((Activity) context, new String[] {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_PERMISSIONS_CODE);
            } else {
                callDialog("É preciso a permissão para obter a localização do dispositivo.", new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, context);
            }
            return;
        }
        // Taken once per call. Ages below are measured against this instant, not against the
        // moment each fix is read.
        calendar = Calendar.getInstance();

        Location localizacaoGPS = null;
        if (this.locationManagerGPS.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            // Verifica se o GPS está ligado
            this.locationManagerGPS.requestLocationUpdates(LocationManager.GPS_PROVIDER, this.TEMPO_MINIMO, this.DISTANCIA_MINIMA, this);
            // A localização é obtida pelo método getLastKnownLocation
            localizacaoGPS = this.locationManagerGPS.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }

        Location localizacaoNETWORK = null;
        // Verifica se o celular tem outra localização ativa
        if (this.locationManagerNETWORK.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            this.locationManagerNETWORK.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, this.TEMPO_MINIMO, this.DISTANCIA_MINIMA, this);
            localizacaoNETWORK = this.locationManagerNETWORK.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }

        // When both fixes exist, the winner must be both more precise (smaller accuracy radius)
        // and more recent. If the two criteria disagree, precision decides in the fallback below.
        // Example: GPS 5 m and 120 s old against network 40 m and 10 s old gives no winner in the
        // first test, so GPS wins on precision.
        if (localizacaoGPS != null && localizacaoNETWORK != null) {
            float precisaoGPS = localizacaoGPS.getAccuracy();
            long diferencaGPS = calendar.getTimeInMillis()-localizacaoGPS.getTime(); // milissegundos

            float precisaoNetwork = localizacaoNETWORK.getAccuracy();
            long diferencaNetwork = calendar.getTimeInMillis()-localizacaoNETWORK.getTime(); // milissegundos

            if (precisaoGPS < precisaoNetwork && diferencaGPS < diferencaNetwork) {
                this.location = localizacaoGPS;
                melhorProvider = "GPS";
            } else if (precisaoNetwork < precisaoGPS && diferencaNetwork < diferencaGPS) {
                this.location = localizacaoNETWORK;
                melhorProvider = "NETWORK";
            }

            // Faltou levar em consideração a diferença e não só a precisão
            if (location == null) {
                if (precisaoGPS < precisaoNetwork) {
                    this.location = localizacaoGPS;
                    melhorProvider = "GPS";
                } else {
                    this.location = localizacaoNETWORK;
                    melhorProvider = "NETWORK";
                }
            }

            // Faltou levar em consideração a precisão e não só a diferença
            if (location == null) {
                if (diferencaGPS < diferencaNetwork) {
                    this.location = localizacaoGPS;
                    melhorProvider = "GPS";
                } else {
                    this.location = localizacaoNETWORK;
                    melhorProvider = "NETWORK";
                }
            }

        } else {
            if (localizacaoGPS != null) {
                this.location = localizacaoGPS;
                melhorProvider = "GPS";
            } else if (localizacaoNETWORK != null) {
                this.location = localizacaoNETWORK;
                melhorProvider = "NETWORK";
            }
        }

        // Passive is used only when neither GPS nor network gave a fix. melhorProvider becomes
        // "PASSIVE" even if the read returns null.
        if(this.location == null) {
            if (this.locationManagerPASSIVE.isProviderEnabled(LocationManager.PASSIVE_PROVIDER)) {
                this.locationManagerPASSIVE.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, this.TEMPO_MINIMO, this.DISTANCIA_MINIMA, this);
                this.location = this.locationManagerPASSIVE.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                melhorProvider = "PASSIVE";
            }
        }
    }

    /**
     * Retorna um objeto localização com as informações de localização do dispositivo.
     *
     * @return objeto
     */
    public Localizacao obterLocalizacao() {
        // Always returns a new object. Its fields stay unset when no fix was found after all
        // attempts.
        localizacao = new Localizacao();
        // Data
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        boolean verificarDiferenca = false;
        boolean verificarPrecisao = false;
        int contagemAguardandoTentativaEncontarMelhorPrecisao = 0;

        // Pelo menos uma tentativa para encontrar uma medição de localização
        do {
            alimentarLocalizacao();
            // TODO
            // Identificar se o localizacaoGPS é null primeiro, caso seja, já parte para obter a do NETWORK passando a condicional
            // e deixa como prioridade do tratamento a do GPS quando ele vir null, dessa forma evitaria de esperar o TEMPO_MINIMO
            // por exemplo.
            if (location != null) {
                // A fix counts as stale when it is older than 60000 ms, and as imprecise when its
                // accuracy radius exceeds 30 m.
                verificarDiferenca = calendar.getTimeInMillis()-location.getTime() > this.TEMPO_MINIMO;
                // Verifica a precisão
                verificarPrecisao = this.PRECISAO_MINIMA < location.getAccuracy();

                // Enquanto uma das condições for atendida, ou se verificarPrecisa ou se verificarDiferença
                while ((verificarDiferenca || verificarPrecisao) && contagemAguardandoTentativaEncontarMelhorPrecisao < 200) {
                    // Cleared so that alimentarLocalizacao picks a fresh value instead of keeping
                    // the previous one.
                    location = null;

                    alimentarLocalizacao();
                    if (location == null) {
                        // When the re-read yields nothing, the outer loop then retries with
                        // location null.
                        break;
                    }
                    verificarDiferenca = calendar.getTimeInMillis()-location.getTime() > this.TEMPO_MINIMO;
                    verificarPrecisao = this.PRECISAO_MINIMA < location.getAccuracy();
                    contagemAguardandoTentativaEncontarMelhorPrecisao++;
                }
            }

            contagemTentativasLocalizacao++;
        } while (location == null && contagemTentativasLocalizacao <= contagemMaximaTentativasLocalizacao);

        if (location != null) {
            localizacao.setLatitude(location.getLatitude());
            localizacao.setLongitude(location.getLongitude());
            localizacao.setPrecisao(location.getAccuracy());

            // Data
            localizacao.setData(simpleDateFormat.format(location.getTime()));
            localizacao.setProvider(location.getProvider());
            // Set to true whenever any fix exists, including network or passive fixes.
            localizacao.setGpsAtivo(true);
        }

        return localizacao;
    }

    /**
     * Fecha a atualização de localização
     */
    public void fecharLocalizacao() {

        // Runs the same permission prompt as alimentarLocalizacao before unregistering.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Check Permissions Now
            if (!ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                ActivityCompat.requestPermissions((Activity) context, new String[] {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_PERMISSIONS_CODE);
            } else {
                callDialog("É preciso a permissão para obter a localização do dispositivo.", new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, context);
            }
        }
        // Each removeUpdates is wrapped on its own, so a failure on one provider does not stop the
        // others from being removed.
        try {
            this.locationManagerGPS.removeUpdates(this);
        } catch (Exception e) {}

        try {
            this.locationManagerNETWORK.removeUpdates(this);
        } catch (Exception e) {}

        try {
            this.locationManagerPASSIVE.removeUpdates(this);
        } catch (Exception e) {}

    }

    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {
    }

    @Override
    public void onProviderEnabled(String s) {
    }

    @Override
    public void onProviderDisabled(String s) {
    }

    /**
     * Explains why permission is needed. The OK button repeats the request with code 128, and
     * Cancelar just closes the dialog.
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
