package seldalia.xprocessmobile.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Task;

import java.text.SimpleDateFormat;

import seldalia.xprocessmobile.activity.pedido.novo.PedidoPagamentoNewActivity;
import seldalia.xprocessmobile.integracao.ConexaoXPAsyncTaskRegistrarAcesso;
import seldalia.xprocessmobile.listas.AdapterRecyclerViewCliente;
import seldalia.xprocessmobile.listas.AdapterRecyclerViewPedido;

/**
 * Fused-location variant. With an ILocation it delivers a single last-known fix, or null. Without
 * one, it starts periodic updates.
 */
public class LocalizacaoDispositivoLocationAPI implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener {

    private Context context;
    private GoogleApiClient googleApiClient;
    private static int REQUEST_PERMISSIONS_CODE = 128;
    private LocationRequest mLocationRequest;
    private ILocation iLocation;

    /**
     * Construtor de LocalizacaoDispositivo para obter as medições de localização com a LocationAPI
     *
     * @param context Contexto de localização do dispositivo
     */
    public LocalizacaoDispositivoLocationAPI(Context context) {
        this.context = context;
    }

    /**
     *  Também será uma instância do tipo implementada na classe que obterá a localização com a chamada
     * de obterLocalizacao()
     */
    public LocalizacaoDispositivoLocationAPI(Context context, PedidoPagamentoNewActivity iLocation) {
        this.context = context;
        this.iLocation = iLocation;
    }

    public LocalizacaoDispositivoLocationAPI(Context context, AdapterRecyclerViewCliente iLocation) {
        this.context = context;
        this.iLocation = iLocation;
    }

    public LocalizacaoDispositivoLocationAPI(Context context, AdapterRecyclerViewPedido iLocation) {
        this.context = context;
        this.iLocation = iLocation;
    }

    public LocalizacaoDispositivoLocationAPI(Context context, ConexaoXPAsyncTaskRegistrarAcesso iLocation) {
        this.context = context;
        this.iLocation = iLocation;
    }

    /**
     * Constrói o cliente GoogleAPI e conecta
     */
    public synchronized void obterLocalizacao()
    {
        // Instancia o cliente GoogleAPI
        googleApiClient = new GoogleApiClient.Builder(context)
                .addOnConnectionFailedListener(this)
                .addConnectionCallbacks(this)
                .addApi(LocationServices.API)
                .build();
        // Invoca o conexão
        googleApiClient.connect();
    }

    /**
     * Método que inicializa as configurações de parâmetros para o LocationRequest
     * definição de intervalos de tempo, prioridades e etc
     */
    private void initLocationRequest()
    {
        // Instancia do LocationRequest
        mLocationRequest = new LocationRequest();
        // Atualiza o LocationRequest a cada minuto
        mLocationRequest.setInterval(60000);
        // Atualiza com limite de até 30 segundos, ou seja, para validar se é a melhor localização
        mLocationRequest.setFastestInterval(30000);
        // Define prioridade de hight accuracy
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Inicia atualizações frequentes de localização.
     * É invocado pelo onConnected
     */
    private void startLocationUpdate() {
        // Define as configurações de parâmetros para o LocationRequest
        initLocationRequest();
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Check Permissions Now
            if (!ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                ActivityCompat.requestPermissions((Activity) context, new String[] {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_PERMISSIONS_CODE);
            } else {
                callDialog("É preciso a permissão para obter a localização do dispositivo.", new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, context);
            }
            return;
        }
        // Solicita a atualização de localizações
        LocationServices.FusedLocationApi.requestLocationUpdates(this.googleApiClient, mLocationRequest, this);
    }

    private void stopLocationUpdate()
    {
        LocationServices.FusedLocationApi.removeLocationUpdates(this.googleApiClient, this);
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        if(iLocation != null)
        {
            // Obtém a última localização
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Check Permissions Now
                if (!ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    ActivityCompat.requestPermissions((Activity) context, new String[] {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_PERMISSIONS_CODE);
                } else {
                    callDialog("É preciso a permissão para obter a localização do dispositivo.", new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, context);
                }
            }
            Location location;
            // getLastLocation returns a Task. getResult throws while the task is incomplete, and
            // that exception is caught as a null location.
            Task<Location> result = LocationServices.getFusedLocationProviderClient(context).getLastLocation();
            // Para dar chance de obter a localização, já que não tem como garantir que será obtida a localização de imediato
            int i = 0;
            // Polls up to 600 times with no delay. A result not ready within that busy loop is
            // reported as null.
            do {
                try {
                    location = result.getResult();
                } catch (Exception e) {
                    location = null;
                }
                i++;
            } while (location == null && i < 600);

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

            if (location != null) {

                iLocation.onLocation(location);

            }else{
                iLocation.onLocation(null);
            }
            // The single fix is delivered: the client is released, so connections don't pile up.
            stopLocationUpdate();
            googleApiClient.disconnect();

        }else{
            // Inicia atualizações frequentes de localização
            startLocationUpdate();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Tratamento para falha na obtenção da última localização
        if(iLocation != null)
        {
            // On connection failure, callers with a callback receive null, so they are always
            // answered.
            iLocation.onLocation(null);
        }

    }

    @Override
    public void onLocationChanged(Location location)
    {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

        if (location != null) {

            if (iLocation != null) {
                iLocation.onLocation(location);
            }
        }
    }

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
