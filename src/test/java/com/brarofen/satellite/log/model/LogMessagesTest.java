package com.brarofen.satellite.log.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.brarofen.logv3.model.packages.ClickPackage;
import com.brarofen.logv3.model.packages.UrlPackage;
import com.brarofen.satellite.log.model.packages.ClientInfo;
import com.brarofen.satellite.log.model.packages.DeviceInfo;
import com.brarofen.satellite.log.model.packages.FromInfo;
import com.brarofen.satellite.log.model.packages.GeoInfo;
import com.brarofen.satellite.log.model.packages.NetworkInfo;
import com.brarofen.satellite.log.model.packages.NormalInfo;
import com.brarofen.satellite.log.model.packages.ReferInfo;
import com.brarofen.satellite.log.model.packages.ViewInfo;
import com.squareup.wire.Wire;

import org.junit.Test;

public class LogMessagesTest {

  private final Wire wire = new Wire();

  @Test
  public void aViewLogWithItsPackagesParsesBackEqual() throws Exception {
    NormalInfo extras = new NormalInfo.Builder().create_date(1234L).is_new(true)
        .clientInfo(new ClientInfo.Builder().source("s").version_code(3).build())
        .deviceInfo(new DeviceInfo.Builder().build()).build();
    ViewLogInfo log = new ViewLogInfo.Builder().url("wdj://home").module("main")
        .viewPackage(new ViewInfo.Builder().name("list").build())
        .url_normalize("wdj://home/").extras(extras)
        .referPackage(new ReferInfo.Builder().url("wdj://refer").build())
        .fromPackage(new FromInfo.Builder().from_name("push").from_url("u").build()).build();
    ViewLogInfo parsed = wire.parseFrom(log.toByteArray(), ViewLogInfo.class);
    assertEquals(log, parsed);
    assertEquals("list", parsed.viewPackage.name);
    assertEquals("wdj://refer", parsed.referPackage.url);
    assertNull(new ViewLogInfo.Builder().build().module);
  }

  @Test
  public void fieldsAreKnownByTagNotByPosition() throws Exception {
    // tag 5 carries url_normalize: 0x2a is tag 5, length-delimited
    ViewLogInfo log = wire.parseFrom(new byte[] {0x2a, 1, 'n'}, ViewLogInfo.class);
    assertEquals("n", log.url_normalize);
    NetworkInfo network = wire.parseFrom(new byte[] {0x08, 3}, NetworkInfo.class);
    assertEquals(NetworkInfo.NetworkType.MOBILE_3G, network.network_type);
    NetworkInfo withGeo = new NetworkInfo.Builder().network_type(NetworkInfo.NetworkType.MOBILE_4G)
        .geo_info(new GeoInfo.Builder().ip("1.2.3.4").build()).build();
    assertEquals(withGeo, wire.parseFrom(withGeo.toByteArray(), NetworkInfo.class));
  }

  @Test
  public void aClickWithItsUrlParsesBackEqual() throws Exception {
    ClickPackage click = new ClickPackage.Builder().element("button").title("connect")
        .action("click").module("main").url(new UrlPackage.Builder().url("wdj://x").build())
        .index(2).from_click("list").refer("home").build();
    ClickPackage parsed = wire.parseFrom(click.toByteArray(), ClickPackage.class);
    assertEquals(click, parsed);
    assertEquals("wdj://x", parsed.url.url);
    assertEquals(Integer.valueOf(2), parsed.index);
  }
}
