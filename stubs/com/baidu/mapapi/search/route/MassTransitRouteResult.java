// Stand-in for the map SDK's MassTransitRouteResult (no registry serves it): a route answer type the listener declares; the stand-in search never sends one.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class MassTransitRouteResult extends SearchResult {
}
