/*
 * Reports an operation's outcome as a success flag and a message for the user.
 */
package braranex.instasaver.interfaces;

public interface ResultCallback {
    void onResult(boolean status, String message);
}
