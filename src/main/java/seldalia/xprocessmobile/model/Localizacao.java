package seldalia.xprocessmobile.model;

/**
 * Location fix of the device. Zero coordinates and gpsAtivo false mean "no location": PedidoDAO
 * then reads the device itself. data is formatted dd/MM/yyyy HH:mm:ss.
 */
public class Localizacao {
    /**
     * All fields start at the "no location" values: zero coordinates and accuracy, empty date and
     * provider, and the GPS off.
     */
    private double latitude = 0;
    private double longitude = 0;
    private float precisao = 0f;
    private String data = "";
    private String provider = "";
    /**
     * A real fix must set gpsAtivo to true as well as the coordinates, or it still reads as
     * absent.
     */
    private boolean gpsAtivo = false;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public float getPrecisao() {
        return precisao;
    }

    public void setPrecisao(float precisao) {
        this.precisao = precisao;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public boolean isGpsAtivo() {
        return gpsAtivo;
    }

    public void setGpsAtivo(boolean gpsAtivo) {
        this.gpsAtivo = gpsAtivo;
    }
}
