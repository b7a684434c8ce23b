/*
 * Abstract channel whose equality rests on its channel address alone, compared through
 * ObjectUtil.equal. It also declares a static TreeMap shared by all channels.
 */
package arc.network.udp;

import app.upload.ChannelAddress;
import app.upload.ObjectUtil;

import java.util.Map;
import java.util.TreeMap;

public abstract class Channel {

    private ChannelAddress address;

    private static Map channels = new TreeMap();

    @Override
    public boolean equals(Object other) {

        if (other instanceof Channel) {
            return ObjectUtil.equal(address, ((Channel) other).address);
        }
        return false;
    }
}
