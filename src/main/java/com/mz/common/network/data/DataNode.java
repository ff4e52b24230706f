/*
 * Marker type for the parsed response data classes; it declares no methods.
 */
package com.mz.common.network.data;

public interface DataNode {
}
