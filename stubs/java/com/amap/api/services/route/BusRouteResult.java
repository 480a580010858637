// Stand-in for the AMap search SDK's BusRouteResult: the app never asks for bus routes. See README.
package com.amap.api.services.route;

public class BusRouteResult {

    BusRouteResult() {
    }
}
