/*
 * Stand-in for the Baidu radar SDK's manager and its server: it keeps the last position uploaded
 * under each user ID (the app's own and, through the same calls, other parties' such as drivers)
 * and answers nearby searches by radius, nearest first, one page at a time. Answers arrive later
 * on the main thread, as from a server.
 */
package com.baidu.mapapi.radar;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RadarSearchManager {
    private static RadarSearchManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<RadarSearchListener> listeners = new ArrayList<RadarSearchListener>();
    /**
     * Positions live only in this process's map, one per user ID, so a search finds only what this
     * process has uploaded; Baidu's real radar service keeps them on its server, shared between
     * devices.
     */
    private final Map<String, RadarUploadInfo> uploads = new LinkedHashMap<String, RadarUploadInfo>();
    private String userID;

    public static synchronized RadarSearchManager getInstance() {
        if (instance == null) {
            instance = new RadarSearchManager();
        }
        return instance;
    }

    public void addNearbyInfoListener(RadarSearchListener listener) {
        listeners.add(listener);
    }

    public void removeNearbyInfoListener(RadarSearchListener listener) {
        listeners.remove(listener);
    }

    /** The ID that the next uploads are kept under. */
    public void setUserID(String userID) {
        this.userID = userID;
    }

    public void uploadInfoRequest(RadarUploadInfo info) {
        final RadarSearchError error;
        if (info == null || info.pt == null || userID == null) {
            error = RadarSearchError.RADAR_PARAMS_ERROR;
        } else {
            RadarUploadInfo kept = new RadarUploadInfo();
            kept.pt = info.pt;
            kept.comments = info.comments == null ? "" : info.comments;
            uploads.put(userID, kept);
            error = RadarSearchError.RADAR_NO_ERROR;
        }
        handler.post(() -> {
            for (RadarSearchListener listener : new ArrayList<RadarSearchListener>(listeners)) {
                listener.onGetUploadState(error);
            }
        });
    }

    public void nearbyInfoRequest(RadarNearbySearchOption option) {
        final RadarNearbyResult result = new RadarNearbyResult();
        final RadarSearchError error;
        if (option.centerPt == null) {
            error = RadarSearchError.RADAR_PARAMS_ERROR;
        } else {
            List<RadarNearbyInfo> found = new ArrayList<RadarNearbyInfo>();
            for (Map.Entry<String, RadarUploadInfo> upload : uploads.entrySet()) {
                double distance = DistanceUtil.getDistance(option.centerPt, upload.getValue().pt);
                if (distance <= option.radius) {
                    RadarNearbyInfo info = new RadarNearbyInfo();
                    info.userID = upload.getKey();
                    info.pt = upload.getValue().pt;
                    info.comments = upload.getValue().comments;
                    info.distance = (int) Math.round(distance);
                    found.add(info);
                }
            }
            found.sort(Comparator.comparingInt(info -> info.distance));
            int from = Math.min(found.size(), option.pageNum * option.pageCapacity);
            result.infoList.addAll(found.subList(from, Math.min(found.size(), from + option.pageCapacity)));
            error = result.infoList.isEmpty() ? RadarSearchError.RADAR_NO_RESULT : RadarSearchError.RADAR_NO_ERROR;
        }
        handler.post(() -> {
            for (RadarSearchListener listener : new ArrayList<RadarSearchListener>(listeners)) {
                listener.onGetNearbyInfoList(result, error);
            }
        });
    }
}
