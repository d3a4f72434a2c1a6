/*
 * Callback interface that receives a Location through onLocation.
 */
package seldalia.xprocessmobile.util;

import android.location.Location;

public interface ILocation {
    void onLocation(Location loc);
}
