/*
 * Tests the Wire protocol messages: an encode and parse round trip, the builder's check for a
 * required field, and the exact bytes an enum field produces.
 */
package com.brarofen.cloud.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.squareup.wire.ByteString;
import com.squareup.wire.Wire;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class ProtocolMessagesTest {

  private final Wire wire = new Wire();

  /**
   * Builds a KEY_ID pair whose value is the string's bytes in the platform's default charset.
   */
  private static KeyValue id(String value) {
    return new KeyValue.Builder().key(KEY.KEY_ID).value(ByteString.of(value.getBytes())).build();
  }

  @Test
  public void aCommandEncodesAndParsesBackEqual() throws Exception {
    NameValue attribute = new NameValue.Builder().name("os").value("android").build();
    CommandRequest request = new CommandRequest.Builder().type(CommandType.CT_CONNECT)
        .transactionId(7).parameter(Arrays.asList(id("a"), id("b")))
        .attribute(Collections.singletonList(attribute)).build();
    // Equality after parsing back checks every field, including both repeated lists.
    assertEquals(request, wire.parseFrom(request.toByteArray(), CommandRequest.class));
  }

  @Test
  public void aMissingRequiredFieldIsRefused() {
    try {
      new CommandRequest.Builder().type(CommandType.CT_LOGIN).build();
      fail("transactionId is required");
    } catch (IllegalStateException expected) {
    }
  }

  @Test
  public void enumsGoOnTheWireByTheirNumbersNotOrdinals() throws Exception {
    byte[] bytes = new CommandRequest.Builder().type(CommandType.CT_HEARTBEAT).transactionId(1)
        .build().toByteArray();
    // The expected bytes are fixed, so any change in how the type or transaction id encodes fails
    // here. The second half checks that hand-written bytes parse into a ClientInfo whose client
    // type is CT_ANDROID.
    assertArrayEquals(new byte[] {0x08, 11, 0x10, 1}, bytes);
    ClientInfo client = wire.parseFrom(new byte[] {0x0a, 1, 'c', 0x10, 2}, ClientInfo.class);
    assertEquals(ClientType.CT_ANDROID, client.clientType);
  }
}
