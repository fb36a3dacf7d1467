/*
 * Polls the server for each pending booking until it is accepted, refused, cancelled or timed out,
 * and reports results through one BookingListener. Each booking gets a task that makes an initial
 * request and seeds its counters from the answer, or from fixed defaults on failure. The task then
 * starts a thread that posts a tick through EDJApp.postToMainThread every second. Ticks send
 * further requests when a counter reaches zero.
 */
package cn.obbetor.android.client.order.booking;

import android.text.TextUtils;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.api.OrderApi;
import cn.obbetor.android.client.api.model.PollingResponse;
import cn.obbetor.android.client.api.net.ApiRequest;
import cn.obbetor.android.client.api.net.ResponseCallback;
import cn.obbetor.android.client.logging.EdjLogger;

import com.android.volley.VolleyError;

import java.util.ArrayList;

public class OrderBookingPoller {
  private static EdjLogger log = EdjLogger.forTag("BookOrderPoller");
  /**
   * Each response triggers at most one callback, and the terminal ones come after polling for that
   * booking has already stopped.
   */
  public interface BookingListener {
    void onUpdated(String orderId, PollingResponse status);

    void onAccepted(String orderId);

    void onRefused(String orderId);

    void onCancelled(String orderId);

    void onTimeout(String orderId);
  }

  public void setListener(BookingListener listener) {
    this.listener = listener;
  }

  private BookingListener listener;
  
  public BookingListener getListener() {
    return listener;
  }

  private class BookingPollTask {
    private class PollThread extends Thread {
      private boolean running = true;
      
      public boolean isRunning() {
        return running;
      }

      @Override
      public void run() {
        // The running check inside the posted action drops ticks already queued on the main thread
        // if the task stops after they were posted.
        Runnable tickAction = new Runnable() {
          
          @Override
          public void run() {
            if(isRunning()){
              tick();
            }
          }
        };
        while(!isInterrupted() && isRunning()){
          try {
            Thread.sleep(1000);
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
    String orderId;
    /**
     * retriesLeft counts ticks until the next request and timeoutSeconds counts down to the
     * booking timeout; both drop by one per tick and can go below zero.
     */
    int retriesLeft;
    int pollsLeft;
    int timeoutSeconds;
    String bookingType;
    /**
     * Set by stopPolling so that a late initial response does not start a thread.
     */
    private boolean stopped;
    private void stopThread(){
      if (thread != null) {
        thread.setRunning(false);
        thread.interrupt();
        thread = null;
      }
    }
    
    /**
     * A request goes out only when a counter is exactly 0. With nextPolling 3, ticks take
     * retriesLeft through 3, 2, 1 and 0, and the fourth tick requests; the value keeps falling
     * until a response resets it. Once timeoutSeconds passes 0 it stays negative, so the next
     * in-progress response reports a timeout.
     */
    private void tick(){
      if (timeoutSeconds == 0) {
        refreshStatus();
      } else if (retriesLeft == 0) {
        refreshStatus();
      }
      retriesLeft--;
      timeoutSeconds--;
    };
    
    private void initPoll(){
      log.debug("pollInit");
      OrderApi.pollOrderStatus(orderId, bookingType, 1,new ResponseCallback<PollingResponse>() {

        

        @Override
        public void onSuccess(ApiRequest apiRequest, PollingResponse content) {
          onInitResponse(content);
        }

        @Override
        public void onError(ApiRequest apiRequest, VolleyError error) {
          onInitResponse(null);
        }
      });
    }
    
    /**
     * Any previous thread is stopped first, so a task never has two threads ticking.
     */
    private void startThread(){
      stopThread();
      thread = new PollThread();
      thread.start();
    }
    
    public void stopPolling(){
      stopped = true;
      stopThread();
    }
    
    public void start() {
      initPoll();
      
    }
    
    /** 向服务器请求最新状态 **/
    void refreshStatus(){
      OrderApi.pollOrderStatus(orderId, bookingType, 1, new ResponseCallback<PollingResponse>() {

        

        @Override
        public void onSuccess(ApiRequest apiRequest, PollingResponse content) {
          // A successful response schedules the next request from nextPolling.
          retriesLeft = content.nextPolling;
          pollsLeft = content.pollingCount;
          handleUpdate(content);
        }

        @Override
        public void onError(ApiRequest apiRequest, VolleyError error) {
          // After a failed request the next attempt comes five ticks later, while the timeout
          // count keeps falling.
          retriesLeft = 5;
        }
      });
    }
    
    /** 响应状态初始化回调 **/
    private void onInitResponse(PollingResponse status){
      if (stopped) {
        return;
      }
      if (status != null) {
        log.debug("pollInit finished:"+status.toString());
        pollsLeft = status.pollingCount;
        retriesLeft = status.nextPolling;
        timeoutSeconds = status.timeout;
        startThread();
        handleUpdate(status);
      } else {
        log.debug("pollInit failed");
        // Without an initial answer, defaults apply: the first refresh after 10 ticks and a
        // timeout after 90 ticks.
        pollsLeft = 1;
        retriesLeft = 10;
        timeoutSeconds = 90;
        startThread();
      }
    }
    
    /**
     * State 0 keeps polling and reports an update or a timeout, 2 reports acceptance, 1 refusal
     * and 3 cancellation. Each of those three stops polling first, and any other value is ignored.
     */
    private void handleUpdate(PollingResponse status) {
      int pollingState = status.pollingState;
      if (pollingState == 0) {
        // A non-zero refreshTimeout lets the server replace the local timeout before it is
        // checked.
        if (status.refreshTimeout != 0) {
          timeoutSeconds = status.timeout;
        }

        log.debug("update finished:"+status.toString());
        if (timeoutSeconds < 0) {
          stopPolling();
          if (getListener() != null) {
            log.debug("notify timeout, "+ orderId);
            getListener().onTimeout(orderId);
          }

        } else if (getListener() != null) {
          getListener().onUpdated(orderId, status);
        }
      } else if (pollingState == 2) {
        stopPolling();
        if (getListener() != null) {
          log.debug("notify accept, "+ orderId);
          getListener().onAccepted(orderId);
        }
      } else if (pollingState == 1) {
        stopPolling();
        if (getListener() != null) {
          log.debug("notify refused, "+ orderId);
          getListener().onRefused(orderId);
        }
      } else if (pollingState == 3) {
        stopPolling();
        if (getListener() != null) {
          getListener().onCancelled(orderId);
        }
      }
    }
    
    
  }
  
  public ArrayList<BookingPollTask> bookings = new ArrayList<BookingPollTask>();
  
  private ArrayList<String> bookingIds = new ArrayList<String>();

  /**
   * Only the first task whose id matches, ignoring case, is stopped and removed.
   */
  void onCancelled(String orderId) {
    log.debug("removeOrderBooking:" + orderId);
    bookingIds.remove(orderId);
    BookingPollTask task = findTask(orderId);
    if (task != null) {
      task.stopPolling();
      bookings.remove(task);
    }
  }
  
  private BookingPollTask findTask(String orderId){
    for (BookingPollTask task: bookings) {
      if (task.orderId.equalsIgnoreCase(orderId)) {
        return task;
      }
    }
    return null;
  }

  ArrayList<String> getBookingIds() {
    return bookingIds;
  }
  
  /**
   * Unlike findTask, this match is case-sensitive and refreshes every matching task.
   */
  public void refreshBooking(String orderId){
    for (BookingPollTask task: bookings) {
      if (task.orderId.equals(orderId)) {
        task.refreshStatus();
      }
    }
  }
  
  /**
   * An id already present is added again with a task of its own.
   */
  void addOrderBooking(String orderId, String type) {
    log.debug("addOrderBooking,bookingId:" + orderId+",bookingType:"+type);
    bookingIds.add(orderId);
    BookingPollTask task = new BookingPollTask();
    task.orderId = orderId;
    task.bookingType = type;
    task.start();
    bookings.add(task);
  }

  void clearAll() {
    for (BookingPollTask task: bookings) {
      task.stopPolling();
    }
    bookings.clear();
    bookingIds.clear();
  }

  /**
   * Case-insensitive, and tasks with empty ids never match.
   */
  boolean hasBooking(String orderId) {
    for (BookingPollTask task: bookings) {
      if (!TextUtils.isEmpty(task.orderId) && task.orderId.equalsIgnoreCase(orderId)) {
        return true;
      }
    }
    return false;
  }
}
