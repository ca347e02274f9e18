/*
 * Declares the callback through which collection changes reach their listeners.
 */
package com.pelnenor.util.event;

import java.util.EventListener;

public interface NCollectionChangeListener extends EventListener {

	void collectionChanged(NCollectionChangeEvent event);

}
