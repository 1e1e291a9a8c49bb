/*
 * Stand-in for the K-line chart library's data adapter (com.icechao.klinelib, not served): it
 * holds the bars the chart shows and tells the chart when they are replaced.
 */
package com.icechao.klinelib.adapter;

import android.database.DataSetObservable;
import android.database.DataSetObserver;

import chart.KChartBase;

import java.util.ArrayList;
import java.util.List;

public class KLineChartAdapter<T extends KChartBase> {

    private final DataSetObservable observable = new DataSetObservable();
    private final List<T> dataSource = new ArrayList<>();

    /** Replaces the bars (oldest first) with a copy of the given list and redraws the chart. */
    public void resetData(List<T> data) {
        dataSource.clear();
        if (data != null) {
            dataSource.addAll(data);
        }
        observable.notifyChanged();
    }

    public int getCount() {
        return dataSource.size();
    }

    /** The live list of bars; the chart reads it on each draw. */
    public List<T> getDataSource() {
        return dataSource;
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }
}
