/*
 * Runs as a polled state machine: each call to tick does the work for the current status and
 * returns how many milliseconds to wait before the next call. Status 3 loads the logo. Status 4
 * periodically fills fetchedAd from the ad JSON, makes a follow-up request to the present URL,
 * then copies the ad into currentAd under a lock and passes it to DeviceInfo for display. Status 1
 * turns the cell tower into coordinates, status 2 sends an app report that sets DeviceInfo.online,
 * and status 6 loads a map image sized to BoardPanel. The single lazily created instance also
 * records the previous run's start and end times from BitUtil.
 */
package unnamed;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Image;

import org.json.JSONException;
import org.json.JSONObject;

// Background worker that fetches ad data and ad images, locates the handset by cell id and loads static map images.
public final class AdStatus extends HttpThread {

	private static AdStatus instance = null;

	/**
	 * Filled by fetchAdData on each request; it is copied into currentAd only after the follow-up
	 * request also succeeds, so an ad whose parse threw partway is not copied.
	 */
	SpriteState fetchedAd = new SpriteState();
	/**
	 * The ad passed to showAd; its requestInterval also feeds getRetryDelay, so each ad sets the
	 * spacing before the next request.
	 */
	SpriteState currentAd = new SpriteState();
	private Image logo;
	/**
	 * Start and end times of the previous run, as read from BitUtil in the constructor before it
	 * stores the current time.
	 */
	long startTime;
	long lastEndTime;
	/**
	 * Starts at zero, so the first status-4 tick passes the elapsed-time check as soon as the
	 * network state allows.
	 */
	long lastRequestTime;
	/**
	 * Decimal-degree strings set by locateByCellId and reset to empty whenever a lookup fails.
	 */
	String cellLatitude = "";
	String cellLongitude = "";
	/**
	 * When non-null, status 6 loads this URL instead of building a map URL from latitude,
	 * longitude and the BoardPanel size.
	 */
	String staticMapUrl;
	String latitude;
	String longitude;

	/**
	 * Starts in status 3, so the first tick loads the logo image before any ad request is made.
	 */
	private AdStatus() {
		status = 3;
		startTime = BitUtil.getStartTime();
		// The previous start and end times are read before being overwritten with the current
		// time below; swapping the order would lose them.
		lastEndTime = BitUtil.getEndTime();

		long currentTime = System.currentTimeMillis();
		BitUtil.setEndTime(currentTime);
		BitUtil.setStartTime(currentTime);
	}

	static final AdStatus getInstance() {
		if (instance == null) {
			instance = new AdStatus();
		}
		return instance;
	}

	/**
	 * The wait between ad requests is the larger of DeviceInfo.minDelay and the interval the last
	 * ad asked for, in milliseconds.
	 */
	private long getRetryDelay() {
		long delay = (DeviceInfo.minDelay > currentAd.requestInterval) ? DeviceInfo.minDelay : currentAd.requestInterval;
		if (delay > 300000) {
			delay = 30000;
		}
		return delay;
	}

	/**
	 * Each case sets nextStatus before doing any work, so the finally block moves to that state
	 * even when the step throws. A status outside 1 to 7 falls back to 3, which reloads the logo.
	 */
	final long tick(long currentTime) {
		long sleepTime = 1000;
		int netStateBefore = DeviceInfo.instance.netState;
		int nextStatus = 3;
		int statusBefore = status;
		try {
			switch (status) {
				case 1:
					// 1 => 2
					nextStatus = 2;
					locateByCellId();
					break;

				case 2:
					// 2 => 4
					nextStatus = 4;
					sleepTime = getRetryDelay();
					DeviceInfo.online = sendAppReport();
					break;

				case 3:
					// 3 => 4
					nextStatus = 4;
					loadLogo();
					break;

				case 4: {
					// 4 => 4 or 1
					nextStatus = 4;
					boolean succeeded = false;
					int networkState;

					// A request goes out only when netState is 1 or 4, offline mode is off and
					// more than the retry delay has passed; e.g. with a 30000 ms delay, a tick 20
					// s after the last request does nothing and sleeps the default 1000 ms.
					if (((networkState = DeviceInfo.instance.netState) == 1 ||
							networkState == 4) && !DeviceInfo.offline &&
							System.currentTimeMillis() - lastRequestTime > getRetryDelay()) {
						succeeded = true;
					}

					if (succeeded) {
						// Stamped before the requests are made, so a failed attempt also waits out
						// the full delay.
						lastRequestTime = currentTime;

						succeeded = fetchAdData();
						if (succeeded) {
							// 取数据
							byte[] result = request(AdRequestBuilder.getInstance().buildPresentUrl(), null, "GET", null);
							String jsonText = new String(result, "UTF-8");
							// 解JSON
							JSONObject resultNode = new JSONObject(jsonText).getJSONObject("result");
							int code = resultNode.getInt("code");
							resultNode.getString("msg");
							// A negative code from the present request marks the whole attempt as
							// failed, and currentAd keeps the previous ad.
							if (code < 0) {
								succeeded = false;
							} else {
								succeeded = true;
							}

						}

						sleepTime = getRetryDelay();
						if (succeeded) {
							// When netState was 1 and the app is not online, the next step is cell
							// location, one second from now.
							if (netStateBefore == 1 && !DeviceInfo.isOnline()) {
								nextStatus = 1;
								sleepTime = 1000;
							}

							// The copy is made while holding this object's lock, so code that also
							// locks this object won't see currentAd half-copied.
							synchronized (this) {
								fetchedAd.copyTo(currentAd);
							}

							// An empty caption becomes null, so showAd gets null rather than ""
							// when there is no text.
							if (currentAd.text != null && currentAd.text.length() <= 0) {
								currentAd.text = null;
							}

							// Type 3 carries both text and an image; if its image failed to load,
							// it is shown as a type-1 text-only ad.
							if (currentAd.type == 3 && currentAd.image == null) {
								currentAd.type = 1;
							}

							DeviceInfo.instance.showAd(currentAd.text, currentAd.image, logo, currentAd.decoder, currentAd.type);
						}
					}

					break;
				}

				case 5:
					// 5 => 5
					nextStatus = 5;
					break;

				case 6: {
					// 6 => 4
					nextStatus = 4;

					Image mapImage;
					if (staticMapUrl != null) {
						mapImage = loadImage(staticMapUrl, false);
					} else {
						int panelWidth = BoardPanel.instance.width;
						int panelHeight = BoardPanel.instance.height;
						mapImage = loadImage(
								"http://" + "www.google.com" +
								"/staticmap?center=" + latitude + "," + longitude +
								"&format=png8&zoom=15&size=" + panelWidth + "x" + panelHeight +
								"&maptype=mobile&markers=" + latitude + "," + longitude + ",greeng" +
								"&key=YOUR_MAPS_API_KEY" +
								"&hl=zh-cn",
								false);
					}

					// When the map load returns null, DeviceInfo is not called at all.
					if (mapImage != null) {
						DeviceInfo.instance.setMapImage(true, mapImage);
					}
					break;
				}

				case 7:
					// 7 => 4
					nextStatus = 4;
					break;
			}
		} catch (SecurityException ex) {
			ex.printStackTrace();
		} catch (ConnectionNotFoundException ex) {
			ex.printStackTrace();
		} catch (Throwable ex) {
			ex.printStackTrace();
			if (statusBefore == 4) {
				sleepTime = getRetryDelay();
			}
		} finally {
			// Runs on every path, including after exceptions: the status always advances to
			// nextStatus, and BoardPanel is unlocked if it exists.
			System.gc();
			setStatus(nextStatus, false);
			BoardPanel panel;
			if ((panel = BoardPanel.instance) != null) {
				panel.setLocked(false);
			}
		}
		return sleepTime;
	}

	/**
	 * True only when DeviceInfo.instance exists and its adReady flag is set.
	 */
	final boolean isReady() {
		if (DeviceInfo.instance != null && DeviceInfo.instance.adReady) {
			return true;
		}
		return false;
	}

	/**
	 * Reads the cell id and location area code from handset system properties as hexadecimal
	 * strings; if either is missing or empty, no request is made and false is returned. A value
	 * that isn't hex makes parseInt throw out of this method into tick's handler.
	 */
	private boolean locateByCellId() {
		boolean found = false;
		byte[] payload = null;
		String cellId = System.getProperty("com.sonyericsson.net.cellid");
		String lac = System.getProperty("com.sonyericsson.net.lac");
		if (cellId != null && cellId.length() > 0 && lac != null && lac.length() > 0) {
			int lacValue = Integer.parseInt(lac, 16);
			int cellValue = Integer.parseInt(cellId, 16);

			payload = new byte[]{0, 14, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 27, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
					0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -1, -1, -1, -1, 0, 0, 0, 0};
			if (cellValue > 65536) {
				payload[28] = 5;
			} else {
				payload[28] = 3;
			}
			payload[17] = 0;
			payload[18] = 0;
			payload[19] = 0;
			payload[20] = 0;
			payload[21] = 0;
			payload[22] = 0;
			payload[23] = 1;
			payload[24] = -52;
			payload[39] = 0;
			payload[40] = 0;
			payload[41] = 0;
			payload[42] = 0;
			payload[43] = 0;
			payload[44] = 0;
			payload[45] = 1;
			payload[46] = -52;
			// Cell id and then area code are written big-endian at offsets 31 and 35; e.g. cell id
			// 0x1A2B gives the bytes 0, 0, 0x1A, 0x2B.
			payload[31] = (byte) (cellValue >> 24);
			payload[32] = (byte) (cellValue >> 16);
			payload[33] = (byte) (cellValue >> 8);
			payload[34] = (byte) cellValue;
			payload[35] = (byte) (lacValue >> 24);
			payload[36] = (byte) (lacValue >> 16);
			payload[37] = (byte) (lacValue >> 8);
			payload[38] = (byte) lacValue;
		}
		if (payload != null) {
			// Up to five POSTs: a miss waits one second before the next try, while an exception
			// skips the wait but still uses up an attempt.
			int attempts = 5;
			while (attempts-- > 0) {
				try {
					byte[] response;
					// A reply counts only if it is non-null and its four bytes from offset 3, read
					// big-endian, equal zero.
					if ((response = request("http://" + "www.google.com" + "/glm/mmap", payload, "POST", "application/binary")) != null && BitUtil.readBe(response, 3, 4) == 0) {
						// Coordinates arrive as big-endian ints in millionths of a degree:
						// 39904200 becomes "39.9042".
						cellLatitude = BitUtil.readBe(response, 7, 4) / 1E06 + "";
						cellLongitude = BitUtil.readBe(response, 11, 4) / 1E06 + "";
						found = true;
					}

					if (!found) {
						Thread.sleep(1000L);
					} else {
						break;
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}

		if (!found) {
			cellLongitude = "";
			cellLatitude = "";
		}
		return found;
	}

	/**
	 * Requests the app URL up to twice; a negative result code or any exception moves on to the
	 * next attempt, and the first reply with a non-negative code ends the loop with true.
	 */
	private boolean sendAppReport() throws UnsupportedEncodingException {
		byte[] result;
		boolean found = false;
		String appUrl = AdRequestBuilder.getInstance().buildAppUrl();

		int attempts = 2;
		while (attempts-- > 0) {
			try {
				result = request(appUrl, null, "GET", null);
				String jsonText = new String(result, "UTF-8");
				JSONObject resultNode = new JSONObject(jsonText).getJSONObject("result");
				int code = resultNode.getInt("code");
				resultNode.getString("msg");
				if (code < 0) {
					continue;
				}
				found = true;
			} catch (Throwable e) {
				e.printStackTrace();
				continue;
			}
			break;
		}
		return found;
	}

	/**
	 * Loads the logo image for the screen size (frameSizeIndex), up to two attempts.
	 */
	private boolean loadLogo() {
		boolean found = false;

		int attempts = 2;
		while (attempts-- > 0) {
			try {
				int index = DeviceInfo.instance.frameSizeIndex();

				// A null image counts as a failed attempt, as does any exception; if both attempts
				// fail, logo keeps its earlier value.
				Image image = loadImage(AdRequestBuilder.imageUrls[index], true);
				if (image == null) {
					continue;
				}
				logo = image;
				found = true;
			} catch (Throwable e) {
				e.printStackTrace();
				continue;
			}
			break;
		}
		return found;
	}

	/**
	 * When result.code is non-negative, refills fetchedAd from the data object and downloads its
	 * image; on a negative code, returns false and leaves fetchedAd untouched. Network and JSON
	 * errors propagate to tick.
	 */
	private boolean fetchAdData() throws IOException, JSONException {
		boolean found = false;
		byte[] data = request(AdRequestBuilder.getInstance().buildRequestUrl(), null, "GET", null);
		String jsonText = new String(data, "UTF-8");
		JSONObject rootNode = new JSONObject(jsonText);
		JSONObject resultNode = rootNode.getJSONObject("result");
		int code = resultNode.getInt("code");
		resultNode.getString("msg");
		if (code >= 0) {
			JSONObject adNode = rootNode.getJSONObject("data");
			SpriteState ad = fetchedAd;
			// Every field is cleared first, so values from the previous ad don't linger in fields
			// that this ad's type does not set.
			ad.adId = null;
			ad.text = null;
			ad.url = null;
			ad.info = null;
			ad.imageUrl = null;
			ad.image = null;
			ad.decoder = null;
			ad.requestInterval = 0;
			ad.type = 0;
			ad.openType = 0;
			ad.ready = false;
			ad.host = false;
			ad.adId = adNode.getString("adid");
			ad.type = adNode.getInt("type");
			ad.info = adNode.getString("sd");
			ad.openType = adNode.getInt("opentype");
			// rqivsec is in seconds: 45 becomes 45000 ms.
			ad.requestInterval = adNode.getInt("rqivsec") * 1000;
			ad.url = adNode.getString("url");
			switch (ad.type) {
				case 1:
					ad.text = adNode.getString("text");
					break;
				case 2:
					ad.imageUrl = adNode.getString("img");
					break;
				// Type 3 falls through to case 4, so it reads both text and img.
				case 3:
					ad.text = adNode.getString("text");
				case 4:
					ad.imageUrl = adNode.getString("img");
					break;
			}

			if (ad.imageUrl != null && ad.imageUrl.length() > 0) {
				try {
					// Type 4 images go through the frame decoder for animation, and the other
					// types load as a single Image. A failed image download is only logged, so the
					// ad still counts as fetched.
					if (ad.type == 4) {
						ad.decoder = loadGif(ad.imageUrl);
					} else {
						ad.image = loadImage(ad.imageUrl, false);
					}
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
			found = true;
		}

		return found;
	}
}
