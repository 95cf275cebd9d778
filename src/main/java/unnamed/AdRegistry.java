package unnamed;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

/**
 * Reporting worker: sends the click and action reports of the ad shown (clkad, effad) one by one
 * in the background.
 */
final class AdRegistry extends HttpThread {

    private static AdRegistry instance;
    /** Report URLs waiting to be sent, built when the report was made. */
    private final Vector queue = new Vector();

    private AdRegistry() {
    }

    static AdRegistry getInstance() {
        if (instance == null) {
            instance = new AdRegistry();
        }
        return instance;
    }

    /**
     * Queues the report of an action of the current ad: effectType 0 call, 1 SMS, 2 map, 3 and 4
     * links, 5 keyword search; effectId names the action.
     */
    void report(int effectType, String effectId) {
        try {
            enqueue(AdRequestBuilder.getInstance().buildEffectUrl(AdStatus.getInstance().currentAd.name, effectType, effectId));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Queues the click report of the current ad.
     */
    void reportClick() {
        try {
            enqueue(AdRequestBuilder.getInstance().buildClickUrl());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private void enqueue(String url) {
        synchronized (this) {
            queue.addElement(url);
            notifyAll();
        }
        wake();
    }

    /**
     * Sends the oldest queued report.
     */
    long tick(long currentTime) {
        String url;
        synchronized (this) {
            url = (String) queue.elementAt(0);
            queue.removeElementAt(0);
        }
        try {
            byte[] answer = request(url, null, "GET", null);
            int code = new JsonNode(new String(answer, "UTF-8")).getObject("result").getInt("code");
            if (code < 0) {
                System.out.println("report refused: " + code);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return 100;
    }

    boolean isReady() {
        return !queue.isEmpty();
    }
}
