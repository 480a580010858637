// Stand-in for the AMap search SDK's RideRouteResult: the app never asks for cycling routes. See README.
package com.amap.api.services.route;

public class RideRouteResult {

    RideRouteResult() {
    }
}
