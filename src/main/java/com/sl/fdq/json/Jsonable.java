/*
 * Contract for types that build a Jsonable from a JSON string.
 */
package com.sl.fdq.json;

/**json接口*/
public interface Jsonable {
	Jsonable from(String jsonString);
}
