/* Stands in for Baidu Map SDK 1.x com.baidu.mapapi.MKDrivingRouteResult; the app searches no routes. */
package com.baidu.mapapi;

public class MKDrivingRouteResult {
}
