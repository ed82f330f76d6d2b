/* Stand-in for Baidu's map SDK (com.baidu.mapapi), which no registry serves: a plain stand-in, since a map renderer can't be rebuilt. */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * Answer to an address-to-point search. The app asks only for the reverse search, so none is made.
 */
public class GeoCodeResult extends SearchResult {
}
