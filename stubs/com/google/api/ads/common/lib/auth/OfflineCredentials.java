// Stand-in for the Google Ads library's OfflineCredentials (the Ad Manager library v202311 is not
// served): builds a credential from a JSON key file, for the local Ad Manager stand-in.
package com.google.api.ads.common.lib.auth;

import com.google.api.client.auth.oauth2.BearerToken;
import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.googleapis.util.Utils;
import com.google.api.client.json.GenericJson;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;

public class OfflineCredentials {
  public enum Api { AD_MANAGER }

  private final String jsonKeyFilePath;

  private OfflineCredentials(String jsonKeyFilePath) {
    this.jsonKeyFilePath = jsonKeyFilePath;
  }

  /** Reads the key file; a missing file or one without client_email fails. */
  public Credential generateCredential() throws IOException {
    try (Reader reader = new FileReader(jsonKeyFilePath)) {
      GenericJson key = Utils.getDefaultJsonFactory().fromReader(reader, GenericJson.class);
      if (key.get("client_email") == null) {
        throw new IOException("no client_email in " + jsonKeyFilePath);
      }
    }
    return new Credential(BearerToken.authorizationHeaderAccessMethod());
  }

  public static class Builder {
    private String jsonKeyFilePath;

    public Builder forApi(Api api) {
      return this;
    }

    /** The key path comes from withJsonKeyFilePath. */
    public Builder fromFile() {
      return this;
    }

    public Builder withJsonKeyFilePath(String path) {
      this.jsonKeyFilePath = path;
      return this;
    }

    public OfflineCredentials build() {
      return new OfflineCredentials(jsonKeyFilePath);
    }
  }
}
