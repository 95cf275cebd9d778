package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;

/**
 * Worker thread that calls tick whenever isReady holds, and performs blocking HTTP requests for
 * its subclasses.
 */
public abstract class HttpThread extends Thread {
	/** HTTP连接对象 */
	private HttpConnection connection;
	/** 请求数据输出流 */
	private OutputStream requestStream;
	/** 响应数据输入流 */
	private InputStream responseStream;
	/** 响应数据缓冲 */
	private ByteArrayOutputStream responseBuffer = new ByteArrayOutputStream();
	/** 读取服务器返回信息时使用的缓冲区 */
	private byte[] readBuffer = new byte[128];
	/**
	 * Set through setStatus. request aborts a download when it reads 7 between chunks.
	 */
	int status;
	/** 图像缓存 */
	private static Hashtable imageCache = new Hashtable();
	/** 暂停标志 */
	private boolean paused;
	/** 运行标志 */
	private boolean running;

	/** 连接模式 1.直连，2.通过代理网关 */
	private int mode;
	/** 是否访问成功 */
	private boolean loaded = false;

	HttpThread() {
		super();

		this.mode = BitUtil.loadMode();
	}

	/**
	 * Alternates between mode 1 and mode 2 and saves the choice, but only until some request has
	 * succeeded. After that, failures keep the current mode.
	 */
	private void switchMode() {
		if (!loaded) {
			this.mode++;
			if (this.mode > 2) {
				this.mode = 1;
			}
			BitUtil.saveMode(this.mode);
		}
	}

	/**
	 * 发送HTTP请求
	 * 
	 * @param url
	 *            请求URL
	 * @param content
	 *            请求数据
	 * @return 响应数据
	 * @throws IOException
	 */
	final byte[] request(String url, byte[] content, String method, String type)
			throws IOException {
		byte[] bytes = null;

		try {
			// Drops any connection left open by an earlier failed request.
			this.closeConnection();
			DeviceInfo.busy = true;

			switch (this.mode) {
			case 1:
				this.connection = (HttpConnection) Connector.open(url,
						Connector.READ_WRITE, true);
				break;

			case 2:
				// 经由网关转发（系统属性 ad.gateway，缺省 10.0.0.172:80），原主机名放在 X-Online-Host 头中
				int pathStart = "http://".length();
				pathStart = url.indexOf("/", pathStart);

				String gateway = System.getProperty("ad.gateway");
				String target = "http://" + (gateway != null ? gateway : "10.0.0.172:80");
				String host;
				if (pathStart > 0) {
					host = url.substring("http://".length(), pathStart);
					target += url.substring(pathStart);
				} else {
					host = url.substring("http://".length());
				}

				this.connection = (HttpConnection) Connector.open(target,
						Connector.READ_WRITE, true);
				this.connection.setRequestProperty("X-Online-Host", host);
			default:
				break;
			}

			this.connection.setRequestMethod(method);

			if (type != null) {
				this.connection.setRequestProperty("Content-Type", type);
			}

			if (content != null && "POST".equals(method)) {
				this.requestStream = this.connection.openOutputStream();
				this.requestStream.write(content);
			}

			// Any status other than 200 counts as a failure and also triggers a mode switch.
			if (this.connection.getResponseCode() != HttpConnection.HTTP_OK) {
				this.closeConnection();
				throw new IOException();
			}

			this.responseStream = this.connection.openInputStream();
			int length;
			this.responseBuffer.reset();
			while ((length = this.responseStream.read(this.readBuffer, 0,
					this.readBuffer.length)) != -1) {
				// 状态 7 表示请求被取消
				if (status == 7) {
					this.closeConnection();
					throw new IOException();
				}
				this.responseBuffer.write(this.readBuffer, 0, length);
			}

			bytes = this.responseBuffer.toByteArray();
			this.closeConnection();

			loaded = true;
		} catch (IOException e) {
			switchMode();
			e.printStackTrace();

			// I/O failures reach the caller. Other errors return null instead, and loadImage and
			// loadGif check for that.
			throw e;
		} catch (Throwable e) {
			switchMode();
			e.printStackTrace();
			return null;
		} finally {
			// Cleared on every exit path, so busy never stays set.
			DeviceInfo.busy = false;
		}

		return bytes;
	}

	/**
	 * 从指定URL上读取游戏图像
	 * 
	 * @param url
	 *            URL
	 * @return 读取到的图片
	 */
	final Image loadImage(String url, boolean cache) throws IOException {
		Image image = null;
		Object cachedImage;

		if ((cachedImage = imageCache.get(url)) != null
				&& cachedImage instanceof Image) {
			image = (Image) cachedImage;
		} else {
			byte[] bytes;

			if ((bytes = this.request(url, null, "GET", null)) != null) {
				image = Image.createImage(bytes, 0, bytes.length);

				// Only loads with cache set are cached. The cache is static and shared by all instances.
				if (cache) {
					imageCache.put(url, image);
				}
			}
		}

		return image;
	}

	final GifDecoder loadGif(String url) throws IOException {
		GifDecoder gifDecoder = null;
		byte[] bytes;

		if ((bytes = this.request(url, null, "GET", null)) != null) {
			gifDecoder = new GifDecoder(bytes, (byte) 0);
		}

		return gifDecoder;
	}

	/** 关闭HTTP连接 */
	private void closeConnection() throws IOException {
		if (this.requestStream != null) {
			this.requestStream.close();
			this.requestStream = null;
		}

		if (this.responseStream != null) {
			this.responseStream.close();
			this.responseStream = null;
		}

		if (this.connection != null) {
			this.connection.close();
			this.connection = null;
		}
	}

	/**
	 * 由平台打开URL
	 * 
	 * @param url
	 *            要打开的URL
	 */
	static void openUrl(String url) {
		int result;

		// Result 1 tells the controller the MIDlet must close, 2 that it runs on. Any other result
		// tells it nothing.
		if ((result = DeviceInfo.instance.openUrl(url)) == 1) {
			DeviceInfo.instance.controller.afterPlatformRequest(true);
		} else if (result == 2) {
			DeviceInfo.instance.controller.afterPlatformRequest(false);
		}
	}

	final void setStatus(int status, boolean wakeNow) {
		// With wakeNow set, notifyAll wakes run from its wait, so the next tick comes at once.
		if (this.status != status) {
			this.status = status;

			if (wakeNow) {
				synchronized (this) {
					this.notifyAll();
				}
			}
		}
	}

	final void pause() {
		synchronized (this) {
			this.paused = true;
		}
	}

	/**
	 * Starts the thread on first use. Otherwise it wakes the thread only if paused.
	 */
	final void wake() {
		synchronized (this) {
			if (!this.isAlive()) {
				this.paused = false;
				this.start();
				return;
			} else if (this.paused) {
				this.paused = false;
				this.notifyAll();
				return;
			}
		}
	}

	public final void run() {
		long delay = 0;
		this.running = true;

		while (this.running) {
			try {
				synchronized (this) {
					// Checked before each tick and after each wake, so a pause takes effect after the
					// current tick and lasts until wake.
					while (this.paused) {
						this.wait();
					}
				}

				long currentTime = System.currentTimeMillis();
				if (this.isReady()) {
					delay = this.tick(currentTime);
				}

				// tick returns the delay in ms, and zero or negative means 1000. When not ready,
				// the last delay is reused.
				delay = delay > 0 ? delay : 1000;

				synchronized (this) {
					this.wait(delay);
				}
			} catch (final Throwable e) {
				// Errors are logged and the loop keeps running.
				e.printStackTrace();
			}
		}
	}

	abstract long tick(long currentTime);

	abstract boolean isReady();
}
