/*
 * An ActiveAndroid row in net_traffic_analysis that accumulates one API method's traffic across
 * calls. The constructor builds it from the first call's deltas, and update folds in each later
 * call, recomputing totals and integer averages from the running sums. TrafficMonitor looks the
 * row up by method to decide between the two. The method column is unique with REPLACE on
 * conflict, so saving a second row for the same method replaces the first.
 */
package cn.obbetor.android.client.traffic;

import android.text.TextUtils;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * 记录单个api的总数据流量
 */
@Table(name = "net_traffic_analysis")
public class ApiTrafficStat extends Model {

    @Column(name = "method", notNull = true, onUniqueConflicts = Column.ConflictAction.REPLACE, uniqueGroups = {
            "api_method" })
    public String method;
    @Column(name = "tx")
    long txBytes;
    @Column(name = "rx")
    long rxBytes;
    @Column(name = "total")
    long totalBytes;
    @Column(name = "count")
    int count;
    @Column(name = "average")
    long averageBytes;
    @Column(name = "tx_average")
    long txAverage;
    @Column(name = "rx_average")
    long rxAverage;
    @Column(name = "time_start")
    String timeStart;
    @Column(name = "time_end")
    String timeEnd;

    public ApiTrafficStat() {
        super();
    }

    /**
     * Example: with tx 500, rx 300 and count 1, update(100, 200, t) gives tx 600, rx 500, total
     * 1100, count 2, and averages of 300, 250 and 550 by truncating integer division. timeStart
     * keeps the first time, and timeEnd moves to each later one.
     */
    public void update(long delta, long deltaDown, String time) {
        long _tx = txBytes + delta;
        txBytes = _tx;
        long _rx = rxBytes + deltaDown;
        rxBytes = _rx;
        long _total = _tx + _rx;
        totalBytes = _total;
        int _count = count + 1;
        count = _count;
        averageBytes = _total / _count;
        txAverage = _tx / _count;
        rxAverage = _rx / _count;
        if (TextUtils.isEmpty(timeStart)) {
            timeStart = time;
        } else {
            timeEnd = time;
        }
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(method);
        buffer.append(" \t ");
        buffer.append(txBytes);
        buffer.append(" \t ");
        buffer.append(rxBytes);
        buffer.append(" \t ");
        buffer.append(totalBytes);
        buffer.append(" \t ");
        buffer.append(count);
        buffer.append(" \t ");
        buffer.append(txAverage);
        buffer.append(" \t ");
        buffer.append(rxAverage);
        buffer.append(" \t ");
        buffer.append(averageBytes);
        buffer.append(" \t ");
        buffer.append(timeStart);
        buffer.append(" \t ");
        buffer.append(timeEnd);
        return buffer.toString();

    }

    public ApiTrafficStat(String method, long txBytes, long rxBytes, String time) {
        super();
        this.method = method;
        this.txBytes = txBytes;
        this.rxBytes = rxBytes;
        long total = txBytes + rxBytes;
        this.totalBytes = total;
        // count is still 0 on a new object, so this gives 1 and the averages equal the first
        // call's values; timeStart is empty, so only timeStart is set.
        int _count = count + 1;
        count = _count;
        averageBytes = total / _count;
        txAverage = txBytes / _count;
        rxAverage = rxBytes / _count;
        if (TextUtils.isEmpty(timeStart)) {
            this.timeStart = time;
        } else {
            this.timeEnd = time;
        }
    }

}
