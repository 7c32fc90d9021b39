/*
 * Looks up the size of a remote file without blocking and reports it to the game as an event. call
 * reads url from msgInfo, hands a callback to FileSizeFetcher.getFileSize and returns at once. The
 * callback later dispatches on_base_call_back_on_get_download_file_size with size and url, so the
 * game can match each reply to the file it asked about.
 */
package com.rendario.galabasesdk.base.functions;

import android.app.Activity;

import com.rendario.galabasesdk.base.interfaces.GalaSdkIFunction;
import com.rendario.galabasesdk.utils.Interaction.GalaBaseSdkInteractionHelper;
import com.rendario.galabasesdk.utils.log.GalaLogManager;
import com.rendario.galabasesdk.utils.network.FileSizeFetcher;

import org.json.JSONObject;

public class GetDownloadFileSizeFunction implements GalaSdkIFunction {
    @Override
    public Object call(String msgInfo, Activity thisActivity) {
        try {
            JSONObject jsonObjMsgInfo = new JSONObject(msgInfo);
            String url = jsonObjMsgInfo.getString("url");
            FileSizeFetcher.getFileSize(url, fileSize -> {
                GalaLogManager.d("", "File size: " + fileSize + " bytes");
                JSONObject jsonObjInfo = new JSONObject();
                try {
                    jsonObjInfo.put("size", fileSize);
                    jsonObjInfo.put("url", url);
                    GalaBaseSdkInteractionHelper.dispatchEventToGame("on_base_call_back_on_get_download_file_size", jsonObjInfo.toString());
                } catch (Exception e) {
                    GalaLogManager.e(e);
                }
            });
        } catch (Exception e) {
            GalaLogManager.e(e);
        }
        // The return value carries no data; the size arrives only through the dispatched event,
        // and a missing url means no event is sent.
        return "";
    }

}
