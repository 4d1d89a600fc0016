package com.brarofen.cloud.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.fail;

import com.squareup.wire.ByteString;
import com.squareup.wire.Message;
import com.squareup.wire.Wire;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class ProtocolMessagesTest {

  private final Wire wire = new Wire();

  private static KeyValue id(String value) {
    return new KeyValue.Builder().key(KEY.KEY_ID).value(ByteString.of(value.getBytes())).build();
  }

  private <T extends Message> T roundTrip(T message) throws Exception {
    @SuppressWarnings("unchecked")
    T parsed = (T) wire.parseFrom(message.toByteArray(), message.getClass());
    assertEquals(message, parsed);
    assertNotSame(message, parsed);
    return parsed;
  }

  @Test
  public void everyMessageEncodesAndParsesBackEqual() throws Exception {
    NameValue attribute = new NameValue.Builder().name("os").value("android").build();
    ClientInfo client = new ClientInfo.Builder().id("c1").clientType(ClientType.CT_ANDROID)
        .model("nexus").networkType(1).acceptConnection(true)
        .attribute(Collections.singletonList(attribute)).build();
    roundTrip(new ClientInfos.Builder().clientInfo(Arrays.asList(client, client)).build());
    CommandRequest request = roundTrip(new CommandRequest.Builder().type(CommandType.CT_CONNECT)
        .transactionId(7).parameter(Arrays.asList(id("a"), id("b")))
        .attribute(Collections.singletonList(attribute)).build());
    assertEquals("b", new String(request.parameter.get(1).value.toByteArray()));
    roundTrip(new CommandResponse.Builder().type(CommandType.CT_LOGIN).transactionId(7)
        .errorCode(ErrorCode.EC_PEER_OFFLINE).parameters(Collections.singletonList(id("x")))
        .build());
    roundTrip(new PipeRequest.Builder().type(PipeType.PT_PIPE)
        .parameters(Collections.singletonList(id("p"))).build());
    roundTrip(new PipeResponse.Builder().type(PipeType.PT_PIPE).errorCode(ErrorCode.EC_SUCCESS)
        .build());
    roundTrip(new GoogleAuth.Builder().token("t").authcode("123").build());
    roundTrip(new LongValue.Builder().val(Long.MAX_VALUE).build());
    roundTrip(new StringsValue.Builder().val(Arrays.asList("x", "", "z")).build());
  }

  @Test
  public void aMissingRequiredFieldIsRefused() {
    try {
      new CommandRequest.Builder().type(CommandType.CT_LOGIN).build();
      fail("transactionId is required");
    } catch (IllegalStateException expected) {
    }
    try {
      new ClientInfo.Builder().id("c1").build();
      fail("clientType is required");
    } catch (IllegalStateException expected) {
    }
    try {
      new KeyValue.Builder().key(KEY.KEY_ID).build();
      fail("value is required");
    } catch (IllegalStateException expected) {
    }
    // an empty value is set all the same
    assertEquals(0, new KeyValue.Builder().key(KEY.KEY_ID).value(ByteString.EMPTY).build()
        .value.size());
  }

  @Test
  public void enumsGoOnTheWireByTheirNumbersNotOrdinals() throws Exception {
    byte[] bytes = new CommandRequest.Builder().type(CommandType.CT_HEARTBEAT).transactionId(1)
        .build().toByteArray();
    assertArrayEquals(new byte[] {0x08, 11, 0x10, 1}, bytes);
    byte[] response = new PipeResponse.Builder().type(PipeType.PT_PIPE)
        .errorCode(ErrorCode.EC_SUCCESS).build().toByteArray();
    assertArrayEquals(new byte[] {0x08, 1, 0x10, 0}, response);
    ClientInfo client = wire.parseFrom(new byte[] {0x0a, 1, 'c', 0x10, 2}, ClientInfo.class);
    assertEquals(ClientType.CT_ANDROID, client.clientType);
  }
}
