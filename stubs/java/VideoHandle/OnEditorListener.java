/*
 * Stand-in for EpMedia's OnEditorListener (package VideoHandle), which no registry serves: only
 * the members this app implements. EpEditor calls them on its worker thread.
 */
package VideoHandle;

public interface OnEditorListener {

    void onSuccess();

    void onFailure();

    /** progress runs from 0 to 1. */
    void onProgress(float progress);
}
