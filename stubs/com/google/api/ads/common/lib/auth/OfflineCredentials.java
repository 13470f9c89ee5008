// Stand-in for the Google Ads library's OfflineCredentials (the Ad Manager library v202311 is not
// served): gives a credential for the local Ad Manager stand-in once the key file can be read.
package com.google.api.ads.common.lib.auth;

import com.google.api.client.auth.oauth2.BearerToken;
import com.google.api.client.auth.oauth2.Credential;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public class OfflineCredentials {
  public enum Api { AD_MANAGER }

  private String jsonKeyFilePath;

  public Credential generateCredential() throws IOException {
    Files.readAllBytes(Paths.get(jsonKeyFilePath));
    return new Credential(BearerToken.authorizationHeaderAccessMethod());
  }

  public static class Builder {
    private final OfflineCredentials credentials = new OfflineCredentials();

    public Builder forApi(Api api) { return this; }

    /** The key path comes from withJsonKeyFilePath. */
    public Builder fromFile() { return this; }

    public Builder withJsonKeyFilePath(String path) {
      credentials.jsonKeyFilePath = path;
      return this;
    }

    public OfflineCredentials build() { return credentials; }
  }
}
