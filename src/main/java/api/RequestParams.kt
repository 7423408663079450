package api

/**
 * The parameter maps JxcRepository takes: any String-keyed map whose values may be null, so its
 * wrappers accept the Map, MutableMap and HashMap forms the presenters build (Map<String, Any>,
 * Map<String, Any?>, HashMap<String, String>, ...). Null values are left out before the request is
 * sent (ServiceFactory).
 */
typealias RequestParams<K, V> = Map<K, V?>
