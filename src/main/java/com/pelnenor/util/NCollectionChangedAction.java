package com.pelnenor.util;

/**
 * What changed in a collection, as the native side reports it by ordinal.
 */
public enum NCollectionChangedAction {
	ADD,
	REMOVE,
	REPLACE,
	MOVE,
	RESET
}
