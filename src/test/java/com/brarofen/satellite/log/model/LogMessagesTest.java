/*
 * Round-trips Wire protobuf messages. A ViewLogInfo with nested view and extras packages must
 * serialize and parse back equal. Hand-made bytes show that parsing resolves fields by their tag
 * number rather than by their order.
 */
package com.brarofen.satellite.log.model;

import static org.junit.Assert.assertEquals;

import com.brarofen.satellite.log.model.packages.ClientInfo;
import com.brarofen.satellite.log.model.packages.NetworkInfo;
import com.brarofen.satellite.log.model.packages.NormalInfo;
import com.brarofen.satellite.log.model.packages.ViewInfo;
import com.squareup.wire.Wire;

import org.junit.Test;

public class LogMessagesTest {

  private final Wire wire = new Wire();

  @Test
  public void aViewLogWithItsPackagesParsesBackEqual() throws Exception {
    NormalInfo extras = new NormalInfo.Builder().create_date(1234L).is_new(true)
        .clientInfo(new ClientInfo.Builder().source("s").version_code(3).build()).build();
    ViewLogInfo log = new ViewLogInfo.Builder().url("wdj://home").module("main")
        .viewPackage(new ViewInfo.Builder().name("list").build()).extras(extras).build();
    // Equality here covers the nested ClientInfo inside NormalInfo as well as the top-level
    // fields.
    assertEquals(log, wire.parseFrom(log.toByteArray(), ViewLogInfo.class));
  }

  @Test
  public void fieldsAreKnownByTagNotByPosition() throws Exception {
    // tag 5 carries url_normalize: 0x2a is tag 5, length-delimited
    ViewLogInfo log = wire.parseFrom(new byte[] {0x2a, 1, 'n'}, ViewLogInfo.class);
    assertEquals("n", log.url_normalize);
    // An enum field is resolved by tag as well: the value 3 must come back as MOBILE_3G.
    NetworkInfo network = wire.parseFrom(new byte[] {0x08, 3}, NetworkInfo.class);
    assertEquals(NetworkInfo.NetworkType.MOBILE_3G, network.network_type);
  }
}
