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
        // The synchronized lock covers only building the observable. The download runs later on
        // the io scheduler and is sampled down to fit 120x120.
        return Observable.fromCallable(() -> {
            Pair<Integer, Integer> target = new Pair<Integer, Integer>(120, 120);
            return BitmapUtils.downloadBitmap(headUrl, true, target);
        }).subscribeOn(Schedulers.io());
    }

    /**
     * 头像配置文件解析
     */
    public static Observable<SpineHeadModel> loadHeadConfig(final String configUrl) {
        // The path is the directory plus "config.json". A read failure passes "" to the parser
        // rather than throwing.
        return Observable.fromCallable(() ->
                Jsons.parseJson(FileUtils.readFileToString(configUrl + File.separator + "config.json"), SpineHeadModel.class)
        ).subscribeOn(Schedulers.io());
    }

    public static List<SpineHeadEntity> toList(Set<SpineHeadEntity> entities) {
        // An empty result is null, not an empty list. Callers treat null as "no head
        // configuration".
        if (entities == null || entities.size() == 0) {
            return null;
        }
        return new ArrayList<>(entities);
    }

    /**
     * 解析spine配置文件，并加载头像，返回对应List
     *
     * @param mHeadConfig
     * @param mAvatar2    用于 "_2" 位置的头像，为空时使用默认头像
     * @param mAvatar1    用于 "_1" 位置的头像，为空时使用默认头像
     * @return null 没有可用的头像配置
     */
    public static List<SpineHeadEntity> buildHeadEntities(SpineHeadModel mHeadConfig, Bitmap mAvatar2, Bitmap mAvatar1) {
        Set<SpineHeadEntity> spineHeadEntities = new HashSet<>();
        if (mHeadConfig != null && !CollectionUtils.isEmpty(mHeadConfig.param)) {
            List<SpineHeadModel.SpineTextHeadModel> mSpineTextHeads = mHeadConfig.param;
            for (SpineHeadModel.SpineTextHeadModel mSpineTextHead : mSpineTextHeads) {
                List<SpineHeadModel.TexHeadBean> mTexHeads = mSpineTextHead.texHead;
                if (!CollectionUtils.isEmpty(mTexHeads) && mTexHeads.size() != 0) {
                    for (SpineHeadModel.TexHeadBean mTexHead : mTexHeads) {
                        if (mTexHead == null || mTexHead.id == null) {
                            break;
                        }
                        if (mTexHead.id.contains("_1")) {
                            // The default head is decoded once per slot and then reused for later
                            // "_1" entries, since the parameter is reassigned.
                            if (mAvatar1 == null) {
                                final BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                mAvatar1 = BitmapFactory.decodeResource(
                                        GlobalContext.getAppContext().getResources(),
                                        R.drawable.default_head, options);
                            }
                            Bitmap mTempAvatar = mAvatar1;
                            int W = 0, H = 0;
                            if (mTexHead.frame != null) {
                                try {
                                    W = Integer.parseInt(mTexHead.frame.w);
                                    H = Integer.parseInt(mTexHead.frame.h);
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }
                            // A missing, unparsable or non-positive frame size falls back to 100,
                            // so scaleBitmap never gets a zero target.
                            W = W > 0 ? W : 100;
                            H = H > 0 ? H : 100;
                            mTempAvatar = BitmapUtils.scaleBitmap(mTempAvatar, W, H);
                            SpineHeadEntity entity = new SpineHeadEntity();
                            entity.boneName = mTexHead.boneName;
                            entity.spineName = mTexHead.spineName;
                            entity.bitmap = mTempAvatar;
                            spineHeadEntities.add(entity);
                        }
                        if (mTexHead.id.contains("_2")) {
                            // Same fallback as the "_1" slot, held separately so each slot keeps
                            // its own bitmap.
                            if (mAvatar2 == null) {
                                final BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                mAvatar2 = BitmapFactory.decodeResource(
                                        GlobalContext.getAppContext().getResources(),
                                        R.drawable.default_head, options);
                            }
                            Bitmap mTempAvatar = mAvatar2;
                            int W = 0, H = 0;
                            if (mTexHead.frame != null) {
                                try {
                                    W = Integer.parseInt(mTexHead.frame.w);
                                    H = Integer.parseInt(mTexHead.frame.h);
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Same 100 fallback as the "_1" branch.
                            W = W > 0 ? W : 100;
                            H = H > 0 ? H : 100;
                            mTempAvatar = BitmapUtils.scaleBitmap(mTempAvatar, W, H);
                            SpineHeadEntity entity = new SpineHeadEntity();
                            entity.boneName = mTexHead.boneName;
                            entity.spineName = mTexHead.spineName;
                            entity.bitmap = mTempAvatar;
                            spineHeadEntities.add(entity);
                        }
                    }
                }
            }
        }
        return toList(spineHeadEntities);
    }

}
