/*
 * Picks the camera size whose height is closest to the requested height, taking only sizes that
 * also appear in defaultList. A first pass looks only at sizes no wider than minWidth, and a
 * second pass without that limit runs only when the first finds nothing.
 */
package com.welnetra.common.api;

import android.hardware.Camera;

import com.norbenia.projectframe.util.LogUtils;

import java.util.List;

public class CameraHelper {
    public static Camera.Size chooseOptimalSize(List<Camera.Size> choices, List<Camera.Size> defaultList,int width, int height, int minWidth){
        Camera.Size result=null;
        // A null choices list falls back to defaultList, so defaultList must not be null.
        if(choices==null){
            choices=defaultList;
        }
        double diff=Double.MAX_VALUE;
        for(Camera.Size option:choices){
            LogUtils.d("CameraHelper","size width: "+option.width+"  height: "+option.height);
            // Example: height 720, minWidth 800, choices 1280x720 and 640x480, both in
            // defaultList; only 640x480 passes here, with diff 240, so it is returned.
            if(option.width<=minWidth){
                if(Math.abs(option.height-height)<diff){
                    if(defaultList.contains(option)){
                        diff=Math.abs(option.height-height);
                        result=option;
                    }
                }
            }
        }
        // Here diff is still Double.MAX_VALUE, so the widest-allowed pass starts fresh; if no
        // option is in defaultList, null is returned.
        if(result==null){
            for(Camera.Size option:choices){
                LogUtils.d("CameraHelper","size width: "+option.width+"  height: "+option.height);
                if(Math.abs(option.height-height)<diff){
                    if(defaultList.contains(option)){
                        diff=Math.abs(option.height-height);
                        result=option;
                    }
                }
            }
        }
        return result;

    }
}
