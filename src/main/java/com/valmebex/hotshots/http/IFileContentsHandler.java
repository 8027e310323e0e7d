package com.valmebex.hotshots.http;

/**
 * 
 * Callback that receives file contents
 *
 */
public interface IFileContentsHandler {
    
    /**
     * Called with the contents of a file as one String.
     */
    void onContents(String content);
}
