/*
 * An ActiveAndroid row in net_traffic_record for a single API call. It keeps the app's cumulative
 * send and receive byte counters read before and after the call, and the per-call byte counts
 * derived from them. TrafficMonitor.recordApiCall saves one per call, and saveApiRecord writes
 * every row to a text file through toString.
 */
package cn.obbetor.android.client.traffic;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "net_traffic_record")
public class ApiCallRecord extends Model {

    @Column(name = "method", notNull = true)
    public String method;
    @Column(name = "time")
    String time;
    @Column(name = "tx_start")
    long txStart;
    @Column(name = "rx_start")
    long rxStart;
    @Column(name = "tx_end")
    long txEnd;
    @Column(name = "rx_end")
    long rxEnd;
    @Column(name = "tx")
    long txBytes;
    @Column(name = "rx")
    long rxBytes;
    @Column(name = "total")
    long totalBytes;

    /**
     * ActiveAndroid needs this no-argument constructor to build instances when loading rows.
     */
    public ApiCallRecord() {
        super();
    }

    @Override
    public String toString() {
        // Output is tab-separated, with txStart and txEnd placed before rxStart and rxEnd, unlike
        // the constructor's argument order.
        StringBuffer buffer = new StringBuffer();
        buffer.append(method);
        buffer.append(" \t ");
        buffer.append(time);
        buffer.append(" \t ");
        buffer.append(txStart);
        buffer.append(" \t ");
        buffer.append(txEnd);
        buffer.append(" \t ");
        buffer.append(rxStart);
        buffer.append(" \t ");
        buffer.append(rxEnd);
        buffer.append(" \t ");
        buffer.append(txBytes);
        buffer.append(" \t ");
        buffer.append(rxBytes);
        buffer.append(" \t ");
        buffer.append(totalBytes);
        buffer.append(" \t ");
        return buffer.toString();

    }

    public ApiCallRecord(String method, String time, long txStart, long rxStart, long txEnd, long rxEnd) {
        super();
        this.method = method;
        this.time = time;
        this.txStart = txStart;
        this.rxStart = rxStart;
        this.txEnd = txEnd;
        this.rxEnd = rxEnd;
        // The deltas are computed once here: txStart 1000 and txEnd 1500 give txBytes 500, and
        // with rxBytes 300, totalBytes is 800.
        txBytes = txEnd - txStart;
        rxBytes = rxEnd - rxStart;
        totalBytes = txBytes + rxBytes;
    }
}
