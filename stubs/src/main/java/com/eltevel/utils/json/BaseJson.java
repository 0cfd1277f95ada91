// Stand-in for the maker's utility library com.eltevel.utils: base of the JSON models.
package com.eltevel.utils.json;

import java.io.Serializable;

public abstract class BaseJson<T> implements Jsonable, Serializable {

    private static final long serialVersionUID = 1L;
}
