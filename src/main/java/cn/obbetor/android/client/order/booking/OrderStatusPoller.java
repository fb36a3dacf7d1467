/*
 * Polls driver position and dispatch status for each order and caller pair, and passes every
 * successful answer to one StatusListener. Each pair's task requests at once, then runs a thread
 * that posts a one-second tick to the main thread. Ticks are posted only while the screen is on
 * and the app is in the foreground, so countdowns freeze otherwise. The server's nextStep sets how
 * many ticks pass before the next request, and a waiting dispatch also triggers a cancel-fee
 * lookup cached by session id.
 */
package cn.obbetor.android.client.order.booking;

import android.content.Context;
import android.os.PowerManager;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.api.OrderApi;
import cn.obbetor.android.client.api.model.DriveStatus;
import cn.obbetor.android.client.api.model.Order;
import cn.obbetor.android.client.api.model.OrderStatus;
import cn.obbetor.android.client.api.model.PollingStrategy;
import cn.obbetor.android.client.api.net.ApiRequest;
import cn.obbetor.android.client.api.net.ResponseCallback;
import cn.obbetor.android.client.util.AppState;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;

public class OrderStatusPoller {
  
  public interface StatusListener {
    void onStatusChanged(String orderId, String type, String callerId, Order status);
  }
  
  private StatusListener listener;
  
  /**
   * Each task is stopped and started again, which resets its countdown to 10, sends an immediate
   * request and creates a fresh thread.
   */
  public void restart() {
    for (StatusPollTask task: tasks) {
      task.pause();
      task.start();
    }
  }
  
  /**
   * Tasks are paused before both collections are cleared, so answers still in flight are then
   * dropped by handleResponse's membership check.
   */
  public void stopAll() {
    for (StatusPollTask task: tasks) {
      task.pause();
    }
    taskMap.clear();
    tasks.clear();
  }
  
  public StatusListener getListener() {
    return listener;
  }

  public void setListener(StatusListener listener) {
    this.listener = listener;
  }

  private class StatusPollTask {
    private class PollThread extends Thread {
      private boolean running = true;
      
      public boolean isRunning() {
        return running;
      }

      @Override
      public void run() {
        Runnable tickAction = () -> {
          if(isRunning()){
            tick();
          }
        };
        while(!isInterrupted() && isRunning()){
          try {
            Thread.sleep(1000);
            // Seconds with the screen off or the app in the background are skipped before posting,
            // so no countdown advances and no request is sent.
            PowerManager manager = (PowerManager) EDJApp.getInstance().getApplicationContext().getSystemService(Context.POWER_SERVICE);
            boolean isScreenOn = manager.isScreenOn();
            if (!isScreenOn) {
                continue;
            }
            boolean isFore = AppState.getInstance().isForeground();
            if (!isFore) {
                continue;
            }
            EDJApp.getInstance().postToMainThread(tickAction);
          } catch (InterruptedException e) {
            // Keep the interrupt flag set so the loop exits.
            interrupt();
          }
        }
      }

      public void setRunning(boolean running) {
        this.running = running;
      }
    }
    
    PollThread thread;
    int countdown;
    String orderId;
    String bookingType;
    String callerId;
    String sessionId;
    private void stopThread(){
      if (thread != null) {
        thread.setRunning(false);
        thread.interrupt();
        thread = null;
      }
    }
    
    /**
     * After start sets 10, the 11th counted tick requests unless a response has reset the
     * countdown. The count then falls below zero until the next answer arrives, and since only
     * exactly 0 triggers a request, no extra requests are sent meanwhile.
     */
    private void tick(){
      if (countdown == 0) {
          requestStatus();
      }
      
      countdown--;
    }
    
    private void handleResponse(PollingStrategy strategy) {
      // Answers for a task already removed by stopPolling or stopAll are ignored.
      if (!tasks.contains(StatusPollTask.this)) {
        return;
      }
      if (strategy != null) {
        countdown = strategy.nextStep;
        Order order = strategy.dispatchDriver;
        // While the dispatched driver is still Waiting, the cancel fee is fetched and stored under
        // the session id; errors from that lookup are ignored.
        if (order!=null&&order.getOrderState() == OrderStatus.Waiting) {
          OrderApi.requestCancelFee(sessionId, new ResponseCallback<DriveStatus>() {

            @Override
            public void onSuccess(ApiRequest apiRequest, DriveStatus content) {
              if (content != null) {
                EDJApp.getInstance().getMainModule().putPrice(sessionId, content);
              }
            }

            @Override
            public void onError(ApiRequest apiRequest, VolleyError error) {
            }
          });
        }
        if (listener != null) {
          listener.onStatusChanged(orderId, bookingType, callerId, strategy.dispatchDriver);
        }
      } else {
        // After a failed request the next attempt comes five counted ticks later.
        countdown = 5;
      }
    }
    
    private void requestStatus(){
      OrderApi.requestDriverPosition(orderId, callerId, sessionId, new ResponseCallback<PollingStrategy>() {


        @Override
        public void onSuccess(ApiRequest apiRequest, PollingStrategy content) {
          handleResponse(content);
        }

        @Override
        public void onError(ApiRequest apiRequest, VolleyError error) {
          handleResponse(null);
        }
      });
    }
    
    private void startThread(){
      stopThread();
      thread = new PollThread();
      thread.start();
    }
    
    public void pause(){
      stopThread();
    }
    
    public void start() {
      countdown = 10;
      requestStatus();
      startThread();
    }
  }
  
  
  
  
  private ArrayList<StatusPollTask> tasks = new ArrayList<>();
  private HashMap<String, StatusPollTask> taskMap = new HashMap<>();
  public void startPolling (String orderId, String bookingType, String callerId, String sessionId){
    // The key joins order id and caller id, e.g. "A1" and "7" give "A1-7"; a second call for that
    // pair does nothing.
    String key = orderId + "-" + callerId;
    if (taskMap.containsKey(key)) {
      return;
    }
    
    StatusPollTask task = new StatusPollTask();
    task.orderId = orderId;
    task.bookingType = bookingType;
    task.callerId = callerId;
    task.sessionId = sessionId;
    task.start();
    tasks.add(task);
    taskMap.put(key, task);
  }
  
  /**
   * Unknown pairs are ignored; otherwise the task is paused and removed from both collections.
   */
  public void stopPolling (String orderId, String callerId){
    String key = orderId + "-" + callerId;
    if (!taskMap.containsKey(key)) {
      return;
    }
    StatusPollTask task = taskMap.get(key);
    task.pause();
    tasks.remove(task);
    taskMap.remove(key);
  }
  
}
