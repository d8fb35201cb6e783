package com.cy.cy.os.jscallback;

import android.content.Context;

import com.cy.cy.libs.adsbase.js.bridge.JsBridge;
import com.cy.cy.libs.adsbase.notify.PointsNotifier;
import com.cy.cy.libs.adsbase.res.Strings;
import com.cy.cy.libs.adsbase.ui.widget.PointsView;
import com.cy.cy.libs.adsbase.update.core.service.AdUpdaterService;
import com.cy.cy.libs.adsbase.update.core.task.UpdateTask;
import com.cy.cy.libs.common.util.JsonUtils;
import com.cy.cy.libs.common.util.StringUtils;
import com.cy.cy.libs.debug.log.Logger;
import com.cy.cy.os.OffersBrowserConfig;
import com.cy.cy.os.OffersManager;
import com.cy.cy.os.config.SdkConfig;
import com.cy.cy.os.sync.client.SyncClient;
import com.cy.cy.os.task.BaseRequestTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsCallbackTask extends BaseRequestTask implements Runnable {
    private String webTag;
    private long callbackId;
    private String callbackName;

    public JsCallbackTask(Context context, String webTag, long callbackId, String callbackName,
                          int first, int second, int third, int fourth, int fifth, int sixth) {
        super(context, first, second, third, fourth, fifth, sixth);
        this.webTag = webTag;
        this.callbackId = callbackId;
        this.callbackName = callbackName;
    }

    // Calls the page's callback with the request id and status; status 0 also passes the response
    protected void notifyJs(int status, String json) {
        StringBuilder cmd = null;
        try {
            switch (status) {
                case 0:
                    cmd = new StringBuilder(json.length() + 50);
                    cmd.append("javascript:").append(callbackName)
                            .append("(").append(callbackId).append(",").append(status).append(",")
                            .append(json).append(")");
                    break;
                case 1:
                case 2:
                    cmd = new StringBuilder(50);
                    cmd.append("javascript:").append(callbackName).append("(").append(callbackId)
                            .append(",").append(status).append(")");
                    break;
            }
            if (cmd != null) JsBridge.getInstance().loadJs(webTag, cmd.toString());
        } catch (Throwable t) {
        }
    }

    @Override
    protected void onResult(String aResponse, int anErrorCode, Throwable aThrowable) {

        if (StringUtils.isEmpty(aResponse)) {
            if (anErrorCode == 0) {
                notifyJs(1, null);
            } else {
                notifyJs(2, null);
            }
            return;
        }

        JSONObject joResponse = JsonUtils.getJSONObject(JsonUtils.toJSONObject(aResponse), "",
                null);

        if (null == joResponse) {
            Logger.log(SdkConfig.getLogSetting(), getTaskName(), "");
            return;
        }
        try {
            String sAdUpdateUrl = JsonUtils.getString(joResponse,
                    "" + "".trim(),
                    "");
            AdUpdaterService.setUpdateConfig(JsonUtils.getString(joResponse, "",
                    ""));
            AdUpdaterService.setUpdateUrl(sAdUpdateUrl);
            UpdateTask.check(context);
            SyncClient.sync(context);
        } catch (Throwable e) {
        }

        String sPointsUnit = JsonUtils.getString(joResponse, "", "");
        if (sPointsUnit.equals("")) {
            sPointsUnit = Strings.getDefaultPointsUnit();
        }
        int nIsDisplayed = JsonUtils.getInt(joResponse, "", 0);
        boolean bIsDisplayed = nIsDisplayed != 0;

        if (bIsDisplayed) {
            PointsView.getInstance().setLabel(Strings.getPointsLabel());
        }

        if (OffersManager.getInstance(context).isUsingServerCallBack()) {
            OffersBrowserConfig.setPointsLayoutVisibility(false);
        } else {
            OffersBrowserConfig.setPointsLayoutVisibility(OffersBrowserConfig
                    .isPointsLayoutVisbility());
            if (!OffersBrowserConfig.isUsingSdkPointsUnitApi) {
                OffersBrowserConfig.setPointsUnit(sPointsUnit);
                PointsView.getInstance().setPointsUnit(sPointsUnit);
            }
        }

        JSONArray jaEarning = JsonUtils.getJSONArray(joResponse,
                "" + "".trim(),
                null);
        if (null == jaEarning) {
            Logger.log(SdkConfig.getLogSetting(), getTaskName(),
                    "" + "".trim());
            return;
        } else {
            JSONObject joPointItem;

            for (int i = 0; i < jaEarning.length(); i++) {
                try {
                    joPointItem = JsonUtils.getJSONObjectAt(jaEarning, i, null);
                    if (null == joPointItem) {
                        continue;
                    }
                    // only items whose key value is 91 are handled
                    int iParamKey = JsonUtils.getInt(joPointItem,
                            "", -1);
                    if (91 != iParamKey) {
                        continue;
                    }

                    int nType = JsonUtils.getInt(joPointItem,
                            "", 0);
                    switch (nType) {
                        case 0: {
                            try {
                                String ti = JsonUtils.getString(
                                        joPointItem, "", null);
                                PointsNotifier.getInstance(context).showMessage(ti);
                            } catch (Exception e) {
                            }
                            break;
                        }
                        case 1: {
                            try {
                                String ti = JsonUtils
                                        .getString(
                                                joPointItem,
                                                (""
                                                        + "").trim(),
                                                null);
                                PointsNotifier.getInstance(context).showMessage(ti);
                            } catch (Exception e) {
                            }
                            break;
                        }
                        default:
                            break;
                    }
                } catch (Exception e) {
                }
            }
            notifyJs(0, aResponse);
        }
    }

    @Override
    protected boolean isValid() {
        return super.isValid();
    }

    @Override
    public void run() {
        doRequest();
    }
}
