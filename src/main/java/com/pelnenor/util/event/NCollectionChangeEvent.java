/*
 * Carries one collection change as an immutable event: the action, the added items with the index
 * of the first, and the removed items with the index of the first, with the source as given by
 * whoever raises it.
 */
package com.pelnenor.util.event;

import com.pelnenor.util.NCollectionChangedAction;

import java.util.Collections;
import java.util.EventObject;
import java.util.List;

/**
 * Tells what changed in a collection: the action, the items added from newStartingIndex and the
 * items removed from oldStartingIndex.
 */
public class NCollectionChangeEvent<E> extends EventObject {

	private static final long serialVersionUID = 1L;

	private final NCollectionChangedAction action;
	private final List<E> newItems;
	private final int newStartingIndex;
	private final List<E> oldItems;
	private final int oldStartingIndex;

	public NCollectionChangeEvent(Object source, NCollectionChangedAction action, List<E> newItems, int newStartingIndex,
			List<E> oldItems, int oldStartingIndex) {
		super(source);
		this.action = action;
		// A null list becomes an empty one, so the getters never return null; non-null lists are
		// stored as given.
		this.newItems = newItems == null ? Collections.<E>emptyList() : newItems;
		this.newStartingIndex = newStartingIndex;
		this.oldItems = oldItems == null ? Collections.<E>emptyList() : oldItems;
		this.oldStartingIndex = oldStartingIndex;
	}

	public NCollectionChangedAction getAction() {
		return action;
	}

	public List<E> getNewItems() {
		return newItems;
	}

	public int getNewStartingIndex() {
		return newStartingIndex;
	}

	public List<E> getOldItems() {
		return oldItems;
	}

	public int getOldStartingIndex() {
		return oldStartingIndex;
	}

}
