/*
 * Builds the signed GET URLs the client sends to the ad gateway: an app-level report, an ad
 * request, and impression, click and effect reports. Each builder clears three shared buffers and
 * appends its own leading parameters. It then appends a common block of device fields, passing
 * each value through BitUtil.encodeValue. During the rt step buildSignKey derives a key, and the
 * query is signed with it. Finally sig is appended and the whole query is wrapped by CodeEncoder
 * into one da parameter. All builders run on one lazily created instance and are synchronized
 * because they reuse the same buffers and the signKey field.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

public final class AdRequestBuilder {

    /**
     * Four PNG addresses on the static host, one per file name 176, 240, 320 and 480, visible to
     * the rest of the package.
     */
    static final String[] imageUrls = new String[]{
            "http://static.adnet.example/files/pic/176.png",
            "http://static.adnet.example/files/pic/240.png",
            "http://static.adnet.example/files/pic/320.png",
            "http://static.adnet.example/files/pic/480.png"};

    /**
     * Holds the gateway address and the final da and src parameters; its content is returned as a
     * new String, so later builds do not change a URL already handed out.
     */
    private final StringBuffer urlBuffer = new StringBuffer();
    /**
     * Cleared at the start of every build and handed to every encodeValue call, so leftovers from
     * one URL never reach the next.
     */
    private final StringBuffer paramBuffer = new StringBuffer();
    /**
     * Collects the name=value pairs that are signed and then encoded into da; it is emptied before
     * each build.
     */
    private final StringBuffer queryBuffer = new StringBuffer();
    /**
     * Set only as a side effect of buildSignKey, and read by BitUtil.sign a few steps later in the
     * same synchronized build.
     */
    private String signKey;

    /**
     * Shared by every caller, so every builder works on the same three buffers.
     */
    private static AdRequestBuilder instance;

    private AdRequestBuilder() {
    }

    /**
     * Created on the first call and reused after that.
     */
    static final AdRequestBuilder getInstance() {
        if (instance == null) {
            instance = new AdRequestBuilder();
        }
        return instance;
    }

    /**
     * Gives "1" when DeviceInfo reports the network as on and "0" otherwise; it is sent as ts.
     */
    private static String getNetworkFlag() {
        String status;
        if (DeviceInfo.isNetworkOn()) {
            status = "1";
        } else {
            status = "0";
        }
        return status;
    }

    /**
     * Returns the KeyMaker time string, which goes out as rt, and stores in signKey the app key
     * followed by a prefix of the literal, whose length depends on the current second.
     */
    private final String buildSignKey() {
        KeyMaker keyMaker = KeyMaker.getInstance();
        String requestTime = keyMaker.getTimeString();

        // 初始化 sign key
        int length = keyMaker.getSeconds() % 16;
        // For seconds 0 to 59, length is 0 to 15, so 1 to 16 characters of the literal are
        // appended. For example, second 37 gives 5, which appends 6 characters. The literal must
        // therefore hold at least 16 characters.
        signKey = new StringBuffer().append(DeviceInfo.appKey).append("YOUR_SIGNING_SECRET".substring(0, length+1)).toString();
        return requestTime;
    }

    /**
     * App-level report to the cacapp path, carrying session times and cell coordinates from
     * AdStatus ahead of the common device block.
     */
    final synchronized String buildAppUrl() throws UnsupportedEncodingException {
        // Clearing all three buffers first is required, because they are appended to and keep the
        // previous build's text otherwise.
        urlBuffer.delete(0, urlBuffer.length());
        paramBuffer.delete(0, paramBuffer.length());
        urlBuffer.append("http://").append("gw.adnet.example").append("/").append("cacapp").append("?");
        queryBuffer.delete(0, queryBuffer.length());
        // A start time of zero or less goes out as an empty lbt; a start time of 1200 is turned
        // into the text "1200" and encoded, giving lbt= plus the encoded value.
        if (AdStatus.getInstance().startTime <= 0) {
            queryBuffer.append("lbt=");
        } else {
            queryBuffer.append("lbt=").append(BitUtil.encodeValue(new StringBuffer().append(AdStatus.getInstance().startTime).append("").toString(), paramBuffer));
        }
        // The same rule applies here: a non-positive last end time leaves let empty.
        if (AdStatus.getInstance().lastEndTime <= 0) {
            queryBuffer.append("&let=");
        } else {
            queryBuffer.append("&let=").append(BitUtil.encodeValue(new StringBuffer().append(AdStatus.getInstance().lastEndTime).append("").toString(), paramBuffer));
        }
        queryBuffer.append("&lat=").append(BitUtil.encodeValue(AdStatus.getInstance().cellLatitude, paramBuffer));
        queryBuffer.append("&lon=").append(BitUtil.encodeValue(AdStatus.getInstance().cellLongitude, paramBuffer));
        queryBuffer.append("&scn=").append(BitUtil.encodeValue(DeviceInfo.getScreenName(), paramBuffer));
        queryBuffer.append("&aid=").append(BitUtil.encodeValue(DeviceInfo.getAppId(), paramBuffer));
        queryBuffer.append("&av=").append(BitUtil.encodeValue(DeviceInfo.appVersion, paramBuffer));
        queryBuffer.append("&apn=");
        queryBuffer.append("&bd=");
        queryBuffer.append("&cid=").append(BitUtil.encodeValue(DeviceInfo.getChannelId(), paramBuffer));
        queryBuffer.append("&cn=");
        queryBuffer.append("&dd=").append(BitUtil.encodeValue(DeviceInfo.getDeviceModel(), paramBuffer));
        queryBuffer.append("&dv=").append(BitUtil.encodeValue(DeviceInfo.getDeviceModel(), paramBuffer));
        queryBuffer.append("&ei=").append(BitUtil.encodeValue(DeviceInfo.getDeviceId(), paramBuffer));
        queryBuffer.append("&out=").append(BitUtil.encodeValue("0", paramBuffer));
        queryBuffer.append("&pn=");
        queryBuffer.append("&po=").append(BitUtil.encodeValue("java", paramBuffer));
        // This step must come before BitUtil.sign, since buildSignKey is what sets signKey; moving
        // sign above it would sign with the key from the previous build, or with null on the first
        // build.
        queryBuffer.append("&rt=").append(BitUtil.encodeValue(buildSignKey(), paramBuffer));
        queryBuffer.append("&sh=").append(BitUtil.encodeValue(new StringBuffer().append(DeviceInfo.screenHeight).append("").toString(), paramBuffer));
        queryBuffer.append("&si=").append(BitUtil.encodeValue(DeviceInfo.getSimId(), paramBuffer));
        queryBuffer.append("&src=").append(BitUtil.encodeValue("0", paramBuffer));
        queryBuffer.append("&sv=").append(BitUtil.encodeValue("1.0", paramBuffer));
        queryBuffer.append("&sw=").append(BitUtil.encodeValue(new StringBuffer().append(DeviceInfo.screenWidth).append("").toString(), paramBuffer));
        queryBuffer.append("&ver=").append(BitUtil.encodeValue("2.0", paramBuffer));
        // The signature covers every pair appended so far, from lbt through ver, and not sig
        // itself, so adding or reordering a field changes what is signed.
        String sig = BitUtil.sign(queryBuffer.toString(), signKey);
        queryBuffer.append("&sig=").append(BitUtil.encodeValue(sig, paramBuffer));
        // The complete query, including sig, is encoded as one string, so the gateway sees only da
        // plus the trailing plain src=0.
        String content = CodeEncoder.getInstance().encode(queryBuffer.toString());
        urlBuffer.append("da=").append(content).append("&src=0");
        return urlBuffer.toString();
    }

    /**
     * Ad request to the reqad path; it leads with the ad slot size and the network flag instead of
     * session and location data.
     */
    final synchronized String buildRequestUrl()
            throws UnsupportedEncodingException {
        urlBuffer.delete(0, urlBuffer.length());
        paramBuffer.delete(0, paramBuffer.length());
        urlBuffer.append("http://").append("gw.adnet.example").append("/")
                .append("reqad").append("?");
        queryBuffer.delete(0, queryBuffer.length());
        // Width and height are sent as decimal text, so a width of 240 goes through encodeValue as
        // "240".
        queryBuffer.append("adw=").append(BitUtil.encodeValue(new StringBuffer().append(DeviceInfo.getAdWidth()).append("").toString(), paramBuffer));
        queryBuffer.append("&adh=").append(BitUtil.encodeValue(new StringBuffer().append(DeviceInfo.getAdHeight()).append("").toString(), paramBuffer));
        queryBuffer.append("&ts=").append(BitUtil.encodeValue(getNetworkFlag(), paramBuffer));
        queryBuffer.append("&aid=").append(BitUtil.encodeValue(DeviceInfo.appId, paramBuffer));
        queryBuffer.append("&av=").append(BitUtil.encodeValue(DeviceInfo.appVersion, paramBuffer));
        queryBuffer.append("&apn=");
        queryBuffer.append("&bd=");
        queryBuffer.append("&cid=").append(BitUtil.encodeValue(DeviceInfo.getChannelId(), paramBuffer));
        queryBuffer.append("&cn=");
        queryBuffer.append("&dd=").append(BitUtil.encodeValue(DeviceInfo.getDeviceModel(), paramBuffer));
        queryBuffer.append("&dv=").append(BitUtil.encodeValue(DeviceInfo.getDeviceModel(), paramBuffer));
        queryBuffer.append("&ei=").append(BitUtil.encodeValue(DeviceInfo.getDeviceId(), paramBuffer));
        queryBuffer.append("&out=").append(BitUtil.encodeValue("0", paramBuffer));
        queryBuffer.append("&pn=");
        queryBuffer.append("&po=").append(BitUtil.encodeValue("java", paramBuffer));
        // As in every builder, rt must stay ahead of the sign call below, because buildSignKey
        // refreshes signKey at this point.
        queryBuffer.append("&rt=").append(BitUtil.encodeValue(buildSignKey(), paramBuffer));
        queryBuffer.append("&sh=").append(BitUtil.encodeValue(new StringBuffer().append(DeviceInfo.screenHeight).append("").toString(), paramBuffer));
        queryBuffer.append("&si=").append(BitUtil.encodeValue(DeviceInfo.getSimId(), paramBuffer));
        queryBuffer.append("&src=").append(BitUtil.encodeValue("0", paramBuffer));
        queryBuffer.append("&sv=").append(BitUtil.encodeValue("1.0", paramBuffer));
        queryBuffer.append("&sw=").append(BitUtil.encodeValue(new StringBuffer().append(DeviceInfo.screenWidth).append("").toString(), paramBuffer));
        queryBuffer.append("&ver=").append(BitUtil.encodeValue("2.0", paramBuffer));
        // This signs adw through ver in the order they were appended, so the gateway's check
        // depends on this exact sequence.
        String sig = BitUtil.sign(queryBuffer.toString(), signKey);
        queryBuffer.append("&sig=").append(BitUtil.encodeValue(sig, paramBuffer));
        String content = CodeEncoder.getInstance().encode(queryBuffer.toString());
        urlBuffer.append("da=").append(content).append("&src=0");
        return urlBuffer.toString();
    }

    /**
     * Impression report for the ad just fetched (AdStatus.fetchedAd), sent before it is shown.
     */
    final synchronized String buildPresentUrl()
            throws UnsupportedEncodingException {
        urlBuffer.delete(0, urlBuffer.length());
        paramBuffer.delete(0, paramBuffer.length());
        urlBuffer.append("http://").append("gw.adnet.example").append("/")
                .append("prsad").append("?");
        queryBuffer.delete(0, queryBuffer.length());
        // AdStatus.fetchedAd must be set before this call, since its adId and info are read
        // directly and a null ad throws here.
        queryBuffer.append("adid=").append(BitUtil.encodeValue(AdStatus.getInstance().fetchedAd.adId, paramBuffer));
        queryBuffer.append("&sd=").append(BitUtil.encodeValue(AdStatus.getInstance().fetchedAd.info, paramBuffer));
        queryBuffer.append("&ts=").append(BitUtil.encodeValue(getNetworkFlag(), paramBuffer));
        queryBuffer.append("&aid=").append(BitUtil.encodeValue(DeviceInfo.appId, paramBuffer));
        queryBuffer.append("&av=").append(BitUtil.encodeValue(DeviceInfo.appVersion, paramBuffer));
        queryBuffer.append("&apn=");
        queryBuffer.append("&bd=");
        queryBuffer.append("&cid=").append(BitUtil.encodeValue(DeviceInfo.getChannelId(), paramBuffer));
        queryBuffer.append("&cn=");
        queryBuffer.append("&dd=").append(BitUtil.encodeValue(DeviceInfo.getDeviceModel(), paramBuffer));
        queryBuffer.append("&dv=").append(BitUtil.encodeValue(DeviceInfo.getDeviceModel(), paramBuffer));
        queryBuffer.append("&ei=").append(BitUtil.encodeValue(DeviceInfo.getDeviceId(), paramBuffer));
        queryBuffer.append("&out=").append(BitUtil.encodeValue("0", paramBuffer));
        queryBuffer.append("&pn=");
        queryBuffer.append("&po=").append(BitUtil.encodeValue("java", paramBuffer));
        queryBuffer.append("&rt=").append(BitUtil.encodeValue(buildSignKey(), paramBuffer));
        queryBuffer.append("&sh=").append(BitUtil.encodeValue(new StringBuffer().append(DeviceInfo.screenHeight).append("").toString(), paramBuffer));
        queryBuffer.append("&si=").append(BitUtil.encodeValue(DeviceInfo.getSimId(), paramBuffer));
        queryBuffer.append("&src=").append(BitUtil.encodeValue("0", paramBuffer));
        queryBuffer.append("&sv=").append(BitUtil.encodeValue("1.0", paramBuffer));
        queryBuffer.append("&sw=").append(BitUtil.encodeValue(new StringBuffer().append(DeviceInfo.screenWidth).append("").toString(), paramBuffer));
        queryBuffer.append("&ver=").append(BitUtil.encodeValue("2.0", paramBuffer));
        // This signs adid through ver for the impression report.
        String sig = BitUtil.sign(queryBuffer.toString(), signKey);
        queryBuffer.append("&sig=").append(BitUtil.encodeValue(sig, paramBuffer));
        String content = CodeEncoder.getInstance().encode(queryBuffer.toString());
        urlBuffer.append("da=").append(content).append("&src=0");
        return urlBuffer.toString();
    }

    /**
     * Click report for the ad on show (AdStatus.currentAd).
     */
    final synchronized String buildClickUrl() throws UnsupportedEncodingException {
        urlBuffer.delete(0, urlBuffer.length());
        paramBuffer.delete(0, paramBuffer.length());
        urlBuffer.append("http://").append("gw.adnet.example").append("/").append("clkad").append("?");
        queryBuffer.delete(0, queryBuffer.length());
        // AdStatus.currentAd must be set before this call; a null ad throws on the adId read.
        queryBuffer.append("adid=").append(BitUtil.encodeValue(AdStatus.getInstance().currentAd.adId, paramBuffer));
        queryBuffer.append("&sd=").append(BitUtil.encodeValue(AdStatus.getInstance().currentAd.info, paramBuffer));
        queryBuffer.append("&ts=").append(BitUtil.encodeValue(getNetworkFlag(), paramBuffer));
        queryBuffer.append("&aid=").append(BitUtil.encodeValue(DeviceInfo.appId, paramBuffer));
        queryBuffer.append("&av=").append(BitUtil.encodeValue(DeviceInfo.appVersion, paramBuffer));
        queryBuffer.append("&apn=");
        queryBuffer.append("&bd=");
        queryBuffer.append("&cid=").append(BitUtil.encodeValue(DeviceInfo.getChannelId(), paramBuffer));
        queryBuffer.append("&cn=");
        queryBuffer.append("&dd=").append(BitUtil.encodeValue(DeviceInfo.getDeviceModel(), paramBuffer));
        queryBuffer.append("&dv=").append(BitUtil.encodeValue(DeviceInfo.getDeviceModel(), paramBuffer));
        queryBuffer.append("&ei=").append(BitUtil.encodeValue(DeviceInfo.getDeviceId(), paramBuffer));
        queryBuffer.append("&out=").append(BitUtil.encodeValue("0", paramBuffer));
        queryBuffer.append("&pn=");
        queryBuffer.append("&po=").append(BitUtil.encodeValue("java", paramBuffer));
        queryBuffer.append("&rt=").append(BitUtil.encodeValue(buildSignKey(), paramBuffer));
        queryBuffer.append("&sh=").append(BitUtil.encodeValue(new StringBuffer().append(DeviceInfo.screenHeight).append("").toString(), paramBuffer));
        queryBuffer.append("&si=").append(BitUtil.encodeValue(DeviceInfo.getSimId(), paramBuffer));
        queryBuffer.append("&src=").append(BitUtil.encodeValue("0", paramBuffer));
        queryBuffer.append("&sv=").append(BitUtil.encodeValue("1.0", paramBuffer));
        queryBuffer.append("&sw=").append(BitUtil.encodeValue(new StringBuffer().append(DeviceInfo.screenWidth).append("").toString(), paramBuffer));
        queryBuffer.append("&ver=").append(BitUtil.encodeValue("2.0", paramBuffer));
        // This signs adid through ver for the click report.
        String sig = BitUtil.sign(queryBuffer.toString(), signKey);
        queryBuffer.append("&sig=").append(BitUtil.encodeValue(sig, paramBuffer));
        String content = CodeEncoder.getInstance().encode(queryBuffer.toString());
        urlBuffer.append("da=").append(content).append("&src=0");
        return urlBuffer.toString();
    }

    /**
     * Effect report to the effad path for a caller-supplied ad id, effect type and effect id; the
     * remaining fields match the other reports.
     */
    final synchronized String buildEffectUrl(String adId, int effectType, String effectId)
            throws UnsupportedEncodingException {
        urlBuffer.delete(0, urlBuffer.length());
        paramBuffer.delete(0, paramBuffer.length());
        urlBuffer.append("http://").append("gw.adnet.example").append("/").append("effad")
                .append("?");
        queryBuffer.delete(0, queryBuffer.length());
        queryBuffer.append("adid=").append(BitUtil.encodeValue(adId, paramBuffer));
        // The type is sent as decimal text, so effect type 3 is encoded from "3".
        queryBuffer.append("&et=").append(BitUtil.encodeValue(new StringBuffer().append(effectType).append("").toString(), paramBuffer));
        queryBuffer.append("&eid=").append(BitUtil.encodeValue(effectId, paramBuffer));
        queryBuffer.append("&ts=").append(BitUtil.encodeValue(getNetworkFlag(), paramBuffer));
        queryBuffer.append("&aid=").append(BitUtil.encodeValue(DeviceInfo.getAppId(), paramBuffer));
        queryBuffer.append("&av=").append(BitUtil.encodeValue(DeviceInfo.appVersion, paramBuffer));
        queryBuffer.append("&apn=");
        queryBuffer.append("&bd=");
        queryBuffer.append("&cid=").append(BitUtil.encodeValue(DeviceInfo.getChannelId(), paramBuffer));
        queryBuffer.append("&cn=");
        queryBuffer.append("&dd=").append(BitUtil.encodeValue(DeviceInfo.getDeviceModel(), paramBuffer));
        queryBuffer.append("&dv=").append(BitUtil.encodeValue(DeviceInfo.getDeviceModel(), paramBuffer));
        queryBuffer.append("&ei=").append(BitUtil.encodeValue(DeviceInfo.getDeviceId(), paramBuffer));
        queryBuffer.append("&out=").append(BitUtil.encodeValue("0", paramBuffer));
        queryBuffer.append("&pn=");
        queryBuffer.append("&po=").append(BitUtil.encodeValue("java", paramBuffer));
        // This step sets signKey for the sign call that follows, so it must stay above that call.
        queryBuffer.append("&rt=").append(BitUtil.encodeValue(buildSignKey(), paramBuffer));
        queryBuffer.append("&sh=").append(BitUtil.encodeValue(new StringBuffer().append(DeviceInfo.screenHeight).append("").toString(), paramBuffer));
        queryBuffer.append("&si=").append(BitUtil.encodeValue(DeviceInfo.getSimId(), paramBuffer));
        queryBuffer.append("&src=").append(BitUtil.encodeValue("0", paramBuffer));
        queryBuffer.append("&sv=").append(BitUtil.encodeValue("1.0", paramBuffer));
        queryBuffer.append("&sw=").append(BitUtil.encodeValue(new StringBuffer().append(DeviceInfo.screenWidth).append("").toString(), paramBuffer));
        queryBuffer.append("&ver=").append(BitUtil.encodeValue("2.0", paramBuffer));
        // This signs adid, et and eid together with the common block, so changing any effect
        // argument changes sig.
        String sig = BitUtil.sign(queryBuffer.toString(), signKey);
        queryBuffer.append("&sig=").append(BitUtil.encodeValue(sig, paramBuffer));
        String content = CodeEncoder.getInstance().encode(queryBuffer.toString());
        urlBuffer.append("da=").append(content).append("&src=0");
        return urlBuffer.toString();
    }
}
