/*
 * Returns the distribution channel name that ChannelReaderUtil reads from the installed package.
 */
package app.base.utils.channel;

import android.content.Context;

import com.leon.channel.helper.ChannelReaderUtil;

public class ChannelHelper {

    public static String getChannelName(Context context) {
        return ChannelReaderUtil.getChannel(context);
    }
}
