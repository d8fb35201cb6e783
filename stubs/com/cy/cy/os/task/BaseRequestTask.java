// Stands in for the offer-wall SDK's com.cy.cy.os.task.BaseRequestTask (a request to the SDK's server, not
// served by any registry). There is no SDK server in this build: doRequest sends nothing and reports
// an empty result with an error to onResult.
package com.cy.cy.os.task;

import android.content.Context;

public abstract class BaseRequestTask {
    protected Context context;

    public BaseRequestTask(Context context, int first, int second, int third, int fourth, int fifth,
                           int sixth) {
        this.context = context;
    }

    protected abstract void onResult(String response, int errorCode, Throwable throwable);

    protected boolean isValid() {
        return context != null;
    }

    public String getTaskName() {
        return getClass().getSimpleName();
    }

    public void doRequest() {
        if (isValid()) {
            onResult(null, -1, new UnsupportedOperationException("no offers server in this build"));
        }
    }
}
