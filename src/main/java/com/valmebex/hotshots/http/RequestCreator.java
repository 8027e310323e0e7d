package com.valmebex.hotshots.http;

/**
 * A callback class that returns a request object that can be executed
 * 
 * 
 */
public interface RequestCreator {

    /**
     * Returns the request that AsyncTaskExecutor will run.
     */
    RestRequest createRequest();
}
