package com.evlarel.publisher;

import android.os.AsyncTask;
import android.util.Log;

import org.w3c.dom.Document;

/** Reports the device to the wall server (activation) once the SDK starts. */
class InitTask extends AsyncTask {
	final AppConnect appConnect;

	InitTask(AppConnect appConnect) {
		super();
		this.appConnect = appConnect;
	}

	@Override
	@SuppressWarnings("all")
	protected Object doInBackground(Object... args) {
		return HttpHelper.call(this.appConnect, "connect?");
	}

	@Override
	protected void onPostExecute(Object result) {
		Document doc = XmlUtils.parseXml((String) result);
		String success = doc == null ? null : XmlUtils.getNodeText(doc.getElementsByTagName("Success"));
		if ("true".equals(success)) {
			Log.i("AppConnect", "connected");
		} else {
			String error = doc == null ? null : XmlUtils.getNodeText(doc.getElementsByTagName("ErrorMsg"));
			Log.w("AppConnect", "connect failed: " + error);
		}
	}
}
