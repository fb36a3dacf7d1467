package app.art.android.eplus.callback.functional;

/**
 * 使用框架的任务执行接口
 */
public interface Task {

    /**
     * 执行任务业务
     */
    void run();

}
