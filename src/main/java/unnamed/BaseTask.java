/*
 * Holds a task's name and queue; the no-argument constructor leaves both of them null until they
 * are set.
 */
package unnamed;

import java.util.Queue;

/**
 * A named task of MainActivity's task queue. MainActivity's own holder keeps the queue itself.
 */
public class BaseTask {
    public String name;
    public Queue<Object> queue;

    public BaseTask() {
    }

    public BaseTask(Queue<Object> queue) {
        this.queue = queue;
    }
}
