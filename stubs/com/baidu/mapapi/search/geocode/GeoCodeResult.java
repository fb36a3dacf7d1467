// Stand-in for the map SDK's GeoCodeResult (no registry serves it): an address-to-position answer type the listener declares; the app never asks for one.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
