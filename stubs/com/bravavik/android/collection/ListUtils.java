// Stand-in for the SDK's relocated list helper: hands on to java.util.Collections.
package com.bravavik.android.collection;

import java.util.Collections;
import java.util.List;

public class ListUtils {
    public static <T> List<T> singletonList(T value) {
        return Collections.singletonList(value);
    }
}
