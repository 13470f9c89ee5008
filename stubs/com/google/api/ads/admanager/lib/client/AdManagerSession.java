// Stand-in for the Ad Manager library's AdManagerSession (v202311 is not served): holds the
// settings of the classpath's ads.properties.
package com.google.api.ads.admanager.lib.client;

import com.google.api.client.auth.oauth2.Credential;
import java.io.IOException;
import java.util.Properties;

public class AdManagerSession {
  private final Properties properties = new Properties();

  public String getProperty(String name) { return properties.getProperty(name); }

  public static class Builder {
    private final AdManagerSession session = new AdManagerSession();

    public Builder fromFile() throws IOException {
      session.properties.load(AdManagerSession.class.getResourceAsStream("/ads.properties"));
      return this;
    }

    public Builder withOAuth2Credential(Credential credential) { return this; }

    public AdManagerSession build() { return session; }
  }
}
