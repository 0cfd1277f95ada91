// Stand-in for the maker's utility library com.eltevel.utils: base of the serializable value objects.
package com.eltevel.utils.lang;

import java.io.Serializable;

public abstract class BaseObject<T> implements Serializable {

    private static final long serialVersionUID = 1L;
}
