package common;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.channel.ChannelFutureListener;

/** A response body and the listener to run once it has been written to the channel. */
public interface ResponseHolder {

  ChannelBuffer getContent();

  ChannelFutureListener getListener();
}
