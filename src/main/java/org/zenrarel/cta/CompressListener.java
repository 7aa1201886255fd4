/*
 * Callbacks through which Compressor reports a command's start, its success or its failure.
 */
package org.zenrarel.cta;

public interface CompressListener {
    void onExecSuccess(String message);

    void onExecFail(String message);

    void onExecProgress(String message);
}
