/*
 * Wraps one websocket connection to a ws or wss URL with handshake headers from the caller, and
 * reports connect, message and disconnect events to a Handler. start blocks until the TCP connect
 * and handshake finish; after onConnect a scheduled pool sends a keep-alive text every minute.
 * Incoming text is screened for ping, pong, messagekey and special commands, and only the rest
 * reaches the Handler. close sets the closed flag and nothing clears it, so after a close or a
 * reported disconnect this instance sends no more heartbeats and reports nothing more.
 */
package app.telvivel.netty;

import app.utils.LogManagerControl;
import app.utils.StringUtils;
import app.telvivel.observer.BaseObservable;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.http.DefaultHttpHeaders;
import io.netty.handler.codec.http.HttpClientCodec;
import io.netty.handler.codec.http.HttpHeaders;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.websocketx.CloseWebSocketFrame;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketClientHandshakerFactory;
import io.netty.handler.codec.http.websocketx.WebSocketVersion;
import io.netty.handler.timeout.IdleStateHandler;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class NettyClient {
	private final String WSURL;

	private final HashMap<String, String> HEADERS;

	private EventLoopGroup group;

	private Bootstrap b = new Bootstrap();

	private Channel ch;

	private Handler myHandler;

	/**
	 * Set at the start of close; onDisconnect and the heartbeat both check it.
	 */
	private volatile AtomicBoolean closed = new AtomicBoolean();

	private ScheduledExecutorService scheduledExecutorService;

	/**
	 * Heartbeat interval in ms and also its first delay; 60,000 ms is one minute.
	 */
	private int alive_time = 60 * 1000;

	public interface Handler {

		void onConnect();

		void onMessage(String message);

		void onDisconnect();
	}

	public NettyClient(String wsurl, HashMap<String, String> headers, Handler handler) {
		this.WSURL = wsurl;
		this.HEADERS = headers;
		this.myHandler = handler;
	}
	
	/**
	 * Synchronized so the heartbeat, ping replies and outside sends write one frame at a time.
	 */
	public synchronized void sendMessage(String data) {
        LogManagerControl.ShowLog("socket的长连接发送消息", data);
		TextWebSocketFrame textWebSocketFrame = new TextWebSocketFrame(data);
		ch.writeAndFlush(textWebSocketFrame);
	}

	/**
	 * Even when the wait for the channel to close throws, finally still shuts down the event loop
	 * and stops the heartbeat.
	 */
	public void close() {
		closed.set(true);
		try {
			if (ch != null) {
				ch.writeAndFlush(new CloseWebSocketFrame());
				ch.closeFuture().sync();
			}
		} catch (Exception e) {
			return;
		} finally {
			if (group != null) {
				group.shutdownGracefully();
			}
			stopPool();
		}
	}

	public void start() {
		URI uri = null;

		try {
			uri = new URI(this.WSURL);
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}

		final String scheme = uri.getScheme() == null ? "ws" : uri.getScheme();
		final String host = uri.getHost() == null ? "127.0.0.1" : uri.getHost();
		final int port;

		if (uri.getPort() == -1) {

			if ("ws".equalsIgnoreCase(scheme)) {
				port = 80;
			} else if ("wss".equalsIgnoreCase(scheme)) {
				port = 443;
			} else {
				port = -1;
			}

		} else {
			port = uri.getPort();
		}

		if (!"ws".equalsIgnoreCase(scheme) && !"wss".equalsIgnoreCase(scheme)) {
			System.err.println("Only WS(S) is supported.");
			return;
		}

		group = new NioEventLoopGroup();

		try {
			HttpHeaders httpHeaders = new DefaultHttpHeaders();
			if (HEADERS != null) {
				for (Map.Entry<String, String> entry : HEADERS.entrySet()) {
					httpHeaders.add(entry.getKey(), entry.getValue());
				}
			}

			// The handshake uses protocol version 13 with no subprotocol and no extensions, and
			// accepts frames up to 65536*100 = 6,553,600 bytes.
			final WebSocketClientNettyHandler handler = new WebSocketClientNettyHandler(this, WebSocketClientHandshakerFactory.newHandshaker(uri, WebSocketVersion.V13, null, false, httpHeaders, 65536 * 100));

			b.group(group).channel(NioSocketChannel.class).handler(new ChannelInitializer<SocketChannel>() {
				@Override
				protected void initChannel(SocketChannel ch) {
					ChannelPipeline p = ch.pipeline();
					p.addLast("aggregator", new HttpObjectAggregator(1048576));
					// Raises a reader-idle event after 20 s with no inbound data; the writer and
					// all-idle checks are off (0).
					p.addLast("idleStateHandler", new IdleStateHandler(20, 0, 0));
					p.addLast(new HttpClientCodec(), new HttpObjectAggregator(8192), handler);
				}
			});

			// Both sync calls block the caller until the connect and the handshake finish; any
			// failure goes to onDisconnect.
			ch = b.connect(uri.getHost(), port).sync().channel();
			handler.handshakeFuture().sync();
		} catch (Exception e) {
			e.printStackTrace();
			onDisconnect();
		}
	}

	protected void onConnect() {
		myHandler.onConnect();
		// The heartbeat starts only after the Handler has been told of the connect.
		startPool();
	}

	protected void onMessage(String message) {
		LogManagerControl.ShowLog("通过SOCKET收到的消息:",message);
		// Pongs are dropped; a ping is answered by replacing every "ping" with "pong", so ping123
		// becomes pong123.
		if (message.startsWith("pong")) {
			return;
		}
		if (message.startsWith("ping")) {
			sendMessage(message.replace("ping", "pong"));
			return;
		}
		if (message.startsWith("messagekey")) {
			// Skips the word plus one separator character, so messagekey:abc gives abc; keys
			// starting with - are dropped without notice.
			String messagekey = message.substring("messagekey".length() + 1);
			if (!messagekey.startsWith("-")) {
				BaseObservable.dealInstructionHandler(messagekey, null);
			}
			return;
		}
		// A message for which getTeShuCommand returns text goes to that handler instead of the
		// Handler.
		if(!StringUtils.isNullOrEmpty(BaseObservable.getTeShuCommand(message))){
			BaseObservable.dealTeShuInstructionHandler(BaseObservable.getTeShuCommand(message), message);
			return;
		}
		myHandler.onMessage(message);
	}

	/**
	 * Synchronized with the closed check, so failures from several threads close once and notify
	 * the Handler at most once; after an explicit close it does nothing.
	 */
	protected synchronized void onDisconnect() {
		if (!closed.get()) {
			close();
			myHandler.onDisconnect();
		}
	}

	private void startPool() {
		// 定时发送心跳消息保持长连接
		scheduledExecutorService = Executors.newScheduledThreadPool(2);
		// Each run sends the text t while the client is still open.
		scheduledExecutorService.scheduleWithFixedDelay(new Runnable() {
			@Override
			public void run() {
				if (!closed.get()) {
					sendMessage("t");
				}
			}
		}, alive_time, alive_time, TimeUnit.MILLISECONDS);
	}

	private void stopPool() {
		if (scheduledExecutorService != null) {
			// shutdownNow drops pending heartbeat runs and interrupts one that is running.
			scheduledExecutorService.shutdownNow();
			scheduledExecutorService = null;
		}
	}
}
