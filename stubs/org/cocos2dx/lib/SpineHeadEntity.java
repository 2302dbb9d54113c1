// Stand-in for cocos2d-x's SpineHeadEntity: the head image the renderer puts on a spine bone.
package org.cocos2dx.lib;

import android.graphics.Bitmap;

public class SpineHeadEntity {
    public String boneName;
    public String spineName;
    public Bitmap bitmap;
}
