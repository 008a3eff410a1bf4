/* Stand-in for the Baidu Map SDK (not served by a registry; native): only the members the older store-address screens call. */
package com.baidu.mapapi.map;

public class MapStatusUpdate {
}
