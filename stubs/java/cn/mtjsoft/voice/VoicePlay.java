// Stand-in for VoiceBroadcast's VoicePlay (cn.mtjsoft.voice): the amount announcement. There is no speaker here, so it logs what it would say.
package cn.mtjsoft.voice;

import android.content.Context;
import android.util.Log;

public class VoicePlay {

    private static VoicePlay instance;

    private VoicePlay() {
    }

    public static synchronized VoicePlay with(Context context) {
        if (instance == null) {
            instance = new VoicePlay();
        }
        return instance;
    }

    /**
     * @param money    the amount, e.g. "47.80"
     * @param checkNum true: read it digit by digit instead of as a sum of yuan
     * @param inQueue  true: wait for the announcement before; false: cut it off
     */
    public synchronized void play(String money, boolean checkNum, boolean inQueue) {
        String spoken = checkNum ? money.replaceAll("(.)", "$1 ").trim() : money;
        Log.i("VoicePlay", (inQueue ? "[queued] " : "") + "收款成功 " + spoken + " 元");
    }
}
