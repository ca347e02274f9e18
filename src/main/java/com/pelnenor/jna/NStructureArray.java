package com.pelnenor.jna;

import com.sun.jna.Memory;

/**
 * Native memory for an array of structures of one type, which a collection's bulk read fills.
 */
public final class NStructureArray<T, D extends NStructure<T>> extends Memory {

}
