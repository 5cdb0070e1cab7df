/*
 * LinearLayoutManager subclass built only through a protected constructor passing a null context.
 */
package com.fenlenix.aux;

import androidx.recyclerview.widget.LinearLayoutManager;

public class ScrollingLinearLayoutManager extends LinearLayoutManager {
    protected ScrollingLinearLayoutManager() {
        super(null);
    }
}
