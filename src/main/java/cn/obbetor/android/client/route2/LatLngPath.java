/*
 * Pairs a list of map points with a list of integers. The constructors and setters store the given
 * lists as they are. copyOf makes a detached copy: it rebuilds each LatLng as a new object and
 * drops null entries from both lists. The two lists are never checked against each other for
 * length.
 */
package cn.obbetor.android.client.route2;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class LatLngPath {

    public LatLngPath(){
    }

    /**
     * Returns null when the path or either list is null. Given points [p, null, q] and integers
     * [1, null], the copy holds new points [p, q] and integers [1]. Dropping nulls on each side
     * separately can leave the lists with different lengths. Integer values are reused directly,
     * since they are immutable.
     */
    public static LatLngPath copyOf(LatLngPath latLngPath){
        if (latLngPath == null || latLngPath.getPoints() == null
                || latLngPath.getIntegers() == null){
            return null;
        }
        LatLngPath path = new LatLngPath();
        List<LatLng> points = new ArrayList<>();
        for (LatLng point : latLngPath.getPoints()){
            if (point == null){
                continue;
            }
            points.add(new LatLng(point.latitude, point.longitude));
        }
        List<Integer> ints = new ArrayList<>();
        for (Integer integer : latLngPath.getIntegers()){
            if (integer == null){
                continue;
            }
            ints.add(integer);
        }
        path.setPoints(points);
        path.setIntegers(ints);
        return path;
    }

    List<LatLng> points;

    List<Integer> integers;

    /**
     * Keeps the caller's list references, so later changes to those lists show up in this path.
     */
    public LatLngPath(List<LatLng> points, List<Integer> integers){
        this.points = points;
        this.integers = integers;
    }



    public void setPoints(List<LatLng> points){
        this.points = points;
    }

    public void setIntegers(List<Integer> integers){
        this.integers = integers;
    }
    public List<Integer> getIntegers() {
        return integers;
    }


    public List<LatLng> getPoints() {
        return points;
    }
}
