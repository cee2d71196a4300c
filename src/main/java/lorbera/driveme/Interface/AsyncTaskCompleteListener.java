/*
 * Callback that takes a finished task's result and a string naming which request produced it.
 */
package lorbera.driveme.Interface;

public interface AsyncTaskCompleteListener<T> {
    public void onTaskComplete(T result,String type);
}
