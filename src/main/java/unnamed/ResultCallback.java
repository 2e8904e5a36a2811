/*
 * Declares one callback that receives an int position for each result.
 */
package unnamed;

/**
 * Told the position of each result.
 */
public interface ResultCallback {

    void notifyResult(int position);
}
