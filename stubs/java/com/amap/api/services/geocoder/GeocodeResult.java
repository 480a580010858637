// Stand-in for the AMap search SDK's GeocodeResult: the app never asks for forward geocoding. See README.
package com.amap.api.services.geocoder;

public class GeocodeResult {

    GeocodeResult() {
    }
}
