/*
 * Creates a new GL texture beauty filter on each create call and registers itself as that filter's
 * setup listener. It drops its reference only when the engine destroys the very filter it holds.
 * Once a filter's native effects are set up, onComplete asks the BeautyFilter singleton to
 * applyAll.
 */
package com.talrivan.beauty.filter;

import android.content.Context;

import com.zego.zegoavkit2.videofilter.ZegoVideoFilter;
import com.zego.zegoavkit2.videofilter.ZegoVideoFilterFactory;

import beauty.gl.BeautyFilter;
import beauty.gl.OnCompleteListener;

public class VideoFilterFactory extends ZegoVideoFilterFactory implements OnCompleteListener{

    public Context context;
    public VideoFilterGLTex2D filter;

    public VideoFilterFactory(Context context) {
        this.context = context;
    }

    @Override
    public ZegoVideoFilter create() {
        filter = new VideoFilterGLTex2D(context);
        filter.setOnEffectsNativeSetupListener(this);
        return filter;
    }

    @Override
    public void destroy(ZegoVideoFilter zegoVideoFilter) {
        // Compares by identity, so destroying an older filter instance does not clear the
        // reference to a newer one.
        if (zegoVideoFilter == filter) {
            filter = null;
        }
    }

    @Override
    public void onComplete() {
        BeautyFilter.getInstance().applyAll();
    }

    public VideoFilterGLTex2D getFilter() {
        return filter;
    }
}
