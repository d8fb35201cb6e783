package com.evlarel.publisher.service;

import android.os.AsyncTask;

import com.evlarel.publisher.HttpHelper;
import com.evlarel.publisher.task.AdTaskRecord;
import com.evlarel.publisher.utils.PrefsStore;

/** Reports a completed task to the wall server; the XML reply goes to {@link AdsService#handleTaskResponse}. */
class FeedbackTask extends AsyncTask {
    final AdsService service;
    private final AdTaskRecord task;
    private String url;

    FeedbackTask(AdsService service, AdTaskRecord task) {
        super();
        this.service = service;
        this.task = task;
    }

    @Override
    protected void onPreExecute() {
        this.service.sentTaskIds.add(this.task.getId());
        PrefsStore prefs = PrefsStore.getInstance(this.service);
        this.url = HttpHelper.url("feedback?") + "task_id=" + this.task.getId() + "&"
                + HttpHelper.signedParams(prefs.getString("dtn_sdk_key_url_param", ""),
                        prefs.getString("dtn_sdk_key_app_id", ""), prefs.getString("dtn_sdk_key_secret_key", ""),
                        prefs.getString("dtn_sdk_key_device_id", ""), prefs.getString("dtn_sdk_key_client_user_id", ""));
    }

    @Override
    @SuppressWarnings("all")
    protected Object doInBackground(Object... args) {
        return new HttpHelper().request(this.url, "", this.service);
    }

    @Override
    protected void onPostExecute(Object result) {
        if (result == null) {
            // no reply: a later check may report it again
            this.service.sentTaskIds.remove(this.task.getId());
        } else {
            AdsService.handleTaskResponse(this.service, this.task, (String) result);
        }
    }
}
