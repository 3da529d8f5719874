// Stand-in for the klob SDK's UniqueList: an ArrayList whose add refuses an element it already holds.
package com.talvitra.klob.sdk.datastructure;

import java.util.ArrayList;

public class UniqueList<E> extends ArrayList<E> {

    @Override
    public boolean add(E e) {
        return !contains(e) && super.add(e);
    }
}
