/*
 * Marker subtype of DataNode that adds no members of its own.
 */
package com.mz.common.network.data;

public interface ExtendedDataNode extends DataNode {
}
