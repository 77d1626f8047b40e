/*
 * Single-method callback that receives an integer type through submit.
 */
package app.hybrid;

public interface Submitter {

    void submit(int type);
}
