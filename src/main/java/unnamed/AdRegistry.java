package unnamed;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reporting worker: sends the click and action reports of the ad shown (clkad, effad) one by one
 * in the background, and opens the landing page a click answer brings.
 */
final class AdRegistry extends HttpThread {

    private static AdRegistry instance;
    /**
     * Reports waiting to be sent: QueueEntry of the URL built when the report was made, key 1 for
     * a click whose answer brings the landing page, else 0.
     */
    private final Vector queue = new Vector();
    /** Id of the ad last clicked: the actions reported are those of its landing page. */
    private String clickedAd;

    private AdRegistry() {
    }

    static AdRegistry getInstance() {
        if (instance == null) {
            instance = new AdRegistry();
        }
        return instance;
    }

    /**
     * Queues the report of an action of the ad clicked last: effectType 0 call, 1 SMS, 2 map, 3 and 4
     * links, 5 keyword search; effectId names the action.
     */
    void report(int effectType, String effectId) {
        try {
            enqueue(0, AdRequestBuilder.getInstance().buildEffectUrl(clickedAd, effectType, effectId));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Queues the click report of the current ad; with landing set, the landing page in its answer
     * opens when the answer comes.
     */
    void reportClick(boolean landing) {
        clickedAd = AdStatus.getInstance().currentAd.adId;
        try {
            enqueue(landing ? 1 : 0, AdRequestBuilder.getInstance().buildClickUrl());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private void enqueue(int kind, String url) {
        synchronized (this) {
            queue.addElement(new QueueEntry(kind, url));
            notifyAll();
        }
        wake();
    }

    /**
     * Sends the oldest queued report.
     */
    long tick(long currentTime) {
        QueueEntry entry;
        synchronized (this) {
            entry = (QueueEntry) queue.elementAt(0);
            queue.removeElementAt(0);
        }
        try {
            byte[] answer = request((String) entry.value, null, "GET", null);
            JSONObject root = new JSONObject(new String(answer, "UTF-8"));
            int code = root.getJSONObject("result").getInt("code");
            if (code < 0) {
                System.out.println("report refused: " + code);
            } else if (entry.key == 1) {
                DeviceInfo.instance.showLandingPage(readTheme(root.getJSONObject("data")));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return 100;
    }

    /**
     * The landing page of a click answer, under keys named after the fields of ThemeData and of
     * its action classes; the image is loaded here.
     */
    private ThemeData readTheme(JSONObject data) throws IOException, JSONException {
        ThemeData theme = new ThemeData();
        theme.id = data.getString("id");
        theme.name = data.getString("name");
        theme.title = data.getString("title");
        theme.text = data.getString("text");
        String image = data.optString("image", null);
        if (image != null) {
            theme.image = loadImage(image, false);
        }
        JSONArray nodes = data.getJSONArray("itemActions");
        theme.itemActions = new ItemAction[nodes.length()];
        for (int i = 0; i < nodes.length(); i++) {
            JSONObject node = nodes.getJSONObject(i);
            ItemAction action = theme.itemActions[i] = new ItemAction();
            action.address = node.getString("address");
            action.content = node.getString("content");
            action.type = node.getInt("type");
        }
        nodes = data.getJSONArray("resultActions");
        theme.resultActions = new ResultAction[nodes.length()];
        for (int i = 0; i < nodes.length(); i++) {
            JSONObject node = nodes.getJSONObject(i);
            ResultAction action = theme.resultActions[i] = new ResultAction();
            action.id = node.getString("id");
            action.name = node.getString("name");
            action.title = node.getString("title");
            action.text = node.getString("text");
            action.url = node.optString("url", null);
        }
        nodes = data.getJSONArray("choiceActions");
        theme.choiceActions = new ChoiceAction[nodes.length()];
        for (int i = 0; i < nodes.length(); i++) {
            JSONObject node = nodes.getJSONObject(i);
            ChoiceAction action = theme.choiceActions[i] = new ChoiceAction();
            action.id = node.getString("id");
            action.name = node.getString("name");
            action.text = node.getString("text");
            action.url = node.optString("url", null);
        }
        nodes = data.getJSONArray("choiceResultActions");
        theme.choiceResultActions = new ChoiceResultAction[nodes.length()];
        for (int i = 0; i < nodes.length(); i++) {
            JSONObject node = nodes.getJSONObject(i);
            ChoiceResultAction action = theme.choiceResultActions[i] = new ChoiceResultAction();
            action.id = node.getString("id");
            action.name = node.getString("name");
            action.text = node.getString("text");
        }
        JSONObject card = data.getJSONObject("card");
        theme.card = new CardAction();
        theme.card.id = card.getString("id");
        theme.card.name = card.getString("name");
        theme.card.text = card.getString("text");
        theme.card.searchUrl = card.getString("searchUrl");
        theme.card.keyword = card.getString("keyword");
        return theme;
    }

    boolean isReady() {
        return !queue.isEmpty();
    }
}
