/*
 * Five int state codes numbered 0 through 4: idle, locating, success, failed, cancelled.
 */
package cn.obbetor.android.client.location.model;

public interface LocationState {

    int STATE_IDLE = 0;
    
    int STATE_LOCATING = 1;
    
    int STATE_SUCCESS = 2;
    
    int STATE_FAILED = 3;
    
    int STATE_CANCELLED = 4;

}
