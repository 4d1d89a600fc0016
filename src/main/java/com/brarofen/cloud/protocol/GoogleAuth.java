/*
 * Immutable Wire message holding an optional token string and an optional auth code string,
 * created through its Builder; equality and hash compare both strings.
 */
package com.brarofen.cloud.protocol;

import com.squareup.wire.Message;

import com.squareup.wire.ProtoField;

public final class GoogleAuth extends Message {

  /**
   * Empty-string defaults are only published; an unset field stays null in the built message.
   */
  public static final String DEFAULT_TOKEN = "";
  public static final String DEFAULT_AUTHCODE = "";

  /**
   * Google token
   */
  @ProtoField(tag = 1, type = Message.Datatype.STRING)
  public final String token;

  /**
   * Auth code
   */
  @ProtoField(tag = 2, type = Message.Datatype.STRING)
  public final String authcode;

  private GoogleAuth(Builder builder) {
    super(builder);
    this.token = builder.token;
    this.authcode = builder.authcode;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof GoogleAuth)) return false;
    GoogleAuth other = (GoogleAuth) o;
    return equals(token, other.token)
        && equals(authcode, other.authcode);
  }

  @Override
  public int hashCode() {
    // Cached in the inherited hashCode field; for example token "a" (hash 97) and no authcode give
    // 97 * 37 + 0 = 3589.
    int result = hashCode;
    if (result == 0) {
      result = token != null ? token.hashCode() : 0;
      result = result * 37 + (authcode != null ? authcode.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<GoogleAuth> {

    public String token;
    public String authcode;

    public Builder() {
    }

    public Builder(GoogleAuth message) {
      super(message);
      if (message == null) return;
      this.token = message.token;
      this.authcode = message.authcode;
    }

    /**
     * Google token
     */
    public Builder token(String token) {
      this.token = token;
      return this;
    }

    /**
     * Auth code
     */
    public Builder authcode(String authcode) {
      this.authcode = authcode;
      return this;
    }

    @Override
    public GoogleAuth build() {
      // No checkRequiredFields call is made because neither field is marked REQUIRED, so an empty
      // builder yields a message with both fields null.
      return new GoogleAuth(this);
    }
  }
}
