/*
 * A Netty inbound handler that performs the WebSocket client handshake and passes events on to
 * NettyClient. channelActive sends the handshake request, and the first FullHttpResponse finishes
 * it, completes handshakeFuture and calls onConnect. After that, text frames go to onMessage.
 * Close frames, reader-idle events and exceptions close the channel, and channelInactive then
 * calls onDisconnect. handshakeFuture is created in handlerAdded, so it exists only once the
 * handler is in a pipeline.
 */
package app.telvivel.netty;

import app.utils.LogManagerControl;

import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPromise;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.websocketx.CloseWebSocketFrame;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketClientHandshaker;
import io.netty.handler.timeout.IdleState;
import io.netty.handler.timeout.IdleStateEvent;

/**
 * 处理WebSocket握手和收到的帧，把事件转给NettyClient。
 * 连接关闭时（对方关闭、收到Close帧、出错或读空闲）统一在channelInactive中通知onDisconnect。
 */
public class WebSocketClientNettyHandler extends SimpleChannelInboundHandler<Object> {

	private final NettyClient client;

	private final WebSocketClientHandshaker handshaker;

	/**
	 * Fails if the channel closes or errors before the handshake completes, so anyone waiting on
	 * it is released.
	 */
	private ChannelPromise handshakeFuture;

	public WebSocketClientNettyHandler(NettyClient client, WebSocketClientHandshaker handshaker) {
		this.client = client;
		this.handshaker = handshaker;
	}

	/**
	 * Returns null until handlerAdded has run.
	 */
	public ChannelFuture handshakeFuture() {
		return handshakeFuture;
	}

	@Override
	public void handlerAdded(ChannelHandlerContext ctx) {
		handshakeFuture = ctx.newPromise();
	}

	@Override
	public void channelActive(ChannelHandlerContext ctx) {
		handshaker.handshake(ctx.channel());
	}

	@Override
	public void channelInactive(ChannelHandlerContext ctx) {
		// setFailure on a promise that is already done would throw, hence the check.
		if (!handshakeFuture.isDone()) {
			handshakeFuture.setFailure(new IllegalStateException("connection closed before handshake"));
		}
		client.onDisconnect();
	}

	@Override
	protected void channelRead0(ChannelHandlerContext ctx, Object msg) {
		// Until the handshake is complete, only the HTTP upgrade response matters; other messages
		// are dropped.
		if (!handshaker.isHandshakeComplete()) {
			if (msg instanceof FullHttpResponse) {
				try {
					handshaker.finishHandshake(ctx.channel(), (FullHttpResponse) msg);
					handshakeFuture.setSuccess();
					client.onConnect();
				} catch (Exception e) {
					// tryFailure is used because onConnect may throw after setSuccess, when the
					// promise is already done and setFailure would throw.
					handshakeFuture.tryFailure(e);
					ctx.close();
				}
			}
			return;
		}
		if (msg instanceof TextWebSocketFrame) {
			client.onMessage(((TextWebSocketFrame) msg).text());
		} else if (msg instanceof CloseWebSocketFrame) {
			// Only text and close frames are handled; other frame types are ignored.
			ctx.close();
		}
	}

	@Override
	public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
		// 读空闲：链接已失效，关闭后由NettyClient重连
		if (evt instanceof IdleStateEvent && ((IdleStateEvent) evt).state() == IdleState.READER_IDLE) {
			LogManagerControl.ShowLog("socket读空闲，关闭连接", "");
			ctx.close();
			return;
		}
		// Events other than reader idle are passed on down the pipeline.
		super.userEventTriggered(ctx, evt);
	}

	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
		cause.printStackTrace();
		// Same guard as in channelInactive: only a promise that is still pending is failed.
		if (!handshakeFuture.isDone()) {
			handshakeFuture.setFailure(cause);
		}
		ctx.close();
	}
}
