/*
 * Prepares avatar bitmaps for Spine head slots. loadHeadImage downloads an avatar downsampled
 * toward 120 pixels per side, and loadHeadConfig parses config.json from a local directory; both
 * run on the IO scheduler when subscribed. buildHeadEntities walks the parsed texture heads and
 * picks the first or second avatar by id suffix, falling back to a bundled default image. It
 * scales each to its frame size and returns the results through toList.
 */
package spine.image.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Pair;

import com.cyvozo.gift.spine.api.R;
import com.cyvozo.gift.spine.model.SpineHeadModel;
import com.quavatro.cyvozo.base.utils.GlobalContext;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.json.Jsons;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.cocos2dx.lib.SpineHeadEntity;

import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * 头像下载加载类
 */
public final class SpineHeadLoader {
    /**
     * 根据头像url 下载头像
     */
    synchronized public static Observable<Bitmap> loadHeadImage(final String headUrl) {
        // The synchronized lock covers only building the Observable; the download runs later, on
        // subscription. The 120x120 pair is a limit for power-of-two downsampling, not an exact
        // output size.
        return Observable.fromCallable(() -> {
            Pair<Integer, Integer> target = new Pair<Integer, Integer>(120, 120);
            return BitmapUtils.downloadBitmap(headUrl, true, target);
        }).subscribeOn(Schedulers.io());
    }

    /**
     * 头像配置文件解析
     */
    public static Observable<SpineHeadModel> loadHeadConfig(final String configUrl) {
        // configUrl is treated as a directory and config.json is read from inside it; an
        // unreadable file reaches the parser as an empty string.
        return Observable.fromCallable(() ->
                Jsons.parseJson(FileUtils.readFileToString(configUrl + File.separator + "config.json"), SpineHeadModel.class)
        ).subscribeOn(Schedulers.io());
    }

    /**
     * Returns null, not an empty list, for a null or empty set; buildHeadEntities uses this to
     * signal that no head was built.
     */
    public static List<SpineHeadEntity> toList(Set<SpineHeadEntity> entities) {
        if (entities == null || entities.size() == 0) {
            return null;
        }
        return new ArrayList<>(entities);
    }

    /**
     * 解析spine配置文件，并加载头像，返回对应List
     *
     * @param headConfig
     * @param avatar2    用于 "_2" 位置的头像，为空时使用默认头像
     * @param avatar1    用于 "_1" 位置的头像，为空时使用默认头像
     * @return null 没有可用的头像配置
     */
    public static List<SpineHeadEntity> buildHeadEntities(SpineHeadModel headConfig, Bitmap avatar2, Bitmap avatar1) {
        // Collected in a HashSet, so entities that compare equal appear once, and the list follows
        // the set's order.
        Set<SpineHeadEntity> spineHeadEntities = new HashSet<>();
        if (headConfig != null && !CollectionUtils.isEmpty(headConfig.param)) {
            List<SpineHeadModel.SpineTextHeadModel> spineTextHeads = headConfig.param;
            for (SpineHeadModel.SpineTextHeadModel spineTextHead : spineTextHeads) {
                List<SpineHeadModel.TexHeadBean> texHeads = spineTextHead.texHead;
                if (!CollectionUtils.isEmpty(texHeads) && texHeads.size() != 0) {
                    for (SpineHeadModel.TexHeadBean texHead : texHeads) {
                        // A null entry or null id ends the scan of this texHead list and skips its
                        // later entries; the remaining param groups are still processed.
                        if (texHead == null || texHead.id == null) {
                            break;
                        }
                        // An id containing both "_1" and "_2" yields two entities, one per avatar.
                        if (texHead.id.contains("_1")) {
                            if (avatar1 == null) {
                                final BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                // Assigning the default back to avatar1 means it is decoded at
                                // most once per call and reused for later "_1" entries.
                                avatar1 = BitmapFactory.decodeResource(
                                        GlobalContext.getAppContext().getResources(),
                                        R.drawable.default_head, options);
                            }
                            Bitmap headBitmap = avatar1;
                            int width = 0, height = 0;
                            if (texHead.frame != null) {
                                try {
                                    // If w fails to parse, h is never read and both stay 0: w
                                    // "abc" with h "80" gives 100x100, while w "80" with h "abc"
                                    // gives 80x100.
                                    width = Integer.parseInt(texHead.frame.w);
                                    height = Integer.parseInt(texHead.frame.h);
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Missing, unparseable, zero or negative sizes fall back to 100
                            // pixels.
                            width = width > 0 ? width : 100;
                            height = height > 0 ? height : 100;
                            headBitmap = BitmapUtils.scaleBitmap(headBitmap, width, height);
                            SpineHeadEntity entity = new SpineHeadEntity();
                            entity.boneName = texHead.boneName;
                            entity.spineName = texHead.spineName;
                            entity.bitmap = headBitmap;
                            spineHeadEntities.add(entity);
                        }
                        // Same steps as the "_1" branch, using avatar2 and its own decoded
                        // default.
                        if (texHead.id.contains("_2")) {
                            if (avatar2 == null) {
                                final BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                avatar2 = BitmapFactory.decodeResource(
                                        GlobalContext.getAppContext().getResources(),
                                        R.drawable.default_head, options);
                            }
                            Bitmap headBitmap = avatar2;
                            int width = 0, height = 0;
                            if (texHead.frame != null) {
                                try {
                                    width = Integer.parseInt(texHead.frame.w);
                                    height = Integer.parseInt(texHead.frame.h);
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }
                            width = width > 0 ? width : 100;
                            height = height > 0 ? height : 100;
                            headBitmap = BitmapUtils.scaleBitmap(headBitmap, width, height);
                            SpineHeadEntity entity = new SpineHeadEntity();
                            entity.boneName = texHead.boneName;
                            entity.spineName = texHead.spineName;
                            entity.bitmap = headBitmap;
                            spineHeadEntities.add(entity);
                        }
                    }
                }
            }
        }
        return toList(spineHeadEntities);
    }

}
