package com.lormevio.sports.fitness.adapter;

/**
 * One row of an adapter: its data and its view type. A row made from data alone is a course row
 * (view type 1).
 */
public class AdapterItem<T> {
    public T data;
    public int viewType;

    public AdapterItem(T data) {
        this(data, 1);
    }

    /**
     * Other row kinds, such as the loading footer, pass their own view type.
     */
    public AdapterItem(T data, int viewType) {
        this.data = data;
        this.viewType = viewType;
    }
}
