// Stand-in for the maker's utility library com.eltevel.utils: marks a class that is written as JSON.
package com.eltevel.utils.json;

public interface Jsonable {
}
