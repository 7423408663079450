// Stand-in for LoadSir (com.kingja.loadsir:loadsir, not served): maps a caller's status value to the
// Callback page class to show (LoadService.showWithConvertor).
package com.kingja.loadsir.core;

import com.kingja.loadsir.callback.Callback;

public interface Convertor<T> {
    Class<? extends Callback> map(T t);
}
