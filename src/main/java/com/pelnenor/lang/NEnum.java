package com.pelnenor.lang;

/**
 * An enum whose constants stand for native values.
 */
public interface NEnum {

	int getValue();

}
