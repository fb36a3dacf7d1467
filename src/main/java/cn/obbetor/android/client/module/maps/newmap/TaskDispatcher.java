package cn.obbetor.android.client.module.maps.newmap;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the tasks that EOrderActivity's worker thread copies, ticks and resubmits on every pass.
 */
public class TaskDispatcher {
    private static final TaskDispatcher INSTANCE = new TaskDispatcher();

    private final List<DialogCallbacks> tasks = new ArrayList<>();

    public static TaskDispatcher getInstance() {
        return INSTANCE;
    }

    public List<DialogCallbacks> getTasks() {
        return tasks;
    }

    /**
     * The worker resubmits every task after its tick, so a task already held is kept once.
     */
    public void submit(DialogCallbacks task) {
        if (!tasks.contains(task)) {
            tasks.add(task);
        }
    }
}
