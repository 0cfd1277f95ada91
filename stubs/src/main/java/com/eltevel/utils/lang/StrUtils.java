// Stand-in for the maker's utility library com.eltevel.utils: string helpers.
package com.eltevel.utils.lang;

import org.apache.commons.lang.exception.ExceptionUtils;

public class StrUtils {

    public static String ex2Str(Throwable e) {
        return ExceptionUtils.getFullStackTrace(e);
    }
}
