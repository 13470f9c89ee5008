// Stand-in for the Ad Manager library's AdManagerSession (v202311 is not served): holds the
// settings of the classpath's ads.properties and the credential.
package com.google.api.ads.admanager.lib.client;

import com.google.api.client.auth.oauth2.Credential;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

public class AdManagerSession {
  private final Properties properties;

  private AdManagerSession(Properties properties) {
    this.properties = properties;
  }

  public String getProperty(String name) {
    return properties.getProperty(name);
  }

  public static class Builder {
    private final Properties properties = new Properties();

    public Builder fromFile() {
      try (InputStream in = AdManagerSession.class.getResourceAsStream("/ads.properties")) {
        if (in == null) {
          throw new IllegalStateException("ads.properties is not on the classpath");
        }
        properties.load(in);
      } catch (IOException e) {
        throw new UncheckedIOException(e);
      }
      return this;
    }

    public Builder withOAuth2Credential(Credential credential) {
      return this;
    }

    public AdManagerSession build() {
      return new AdManagerSession(properties);
    }
  }
}
