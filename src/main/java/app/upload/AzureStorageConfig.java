package app.upload;

import android.content.Context;

import h.c.a.a.a0;
import h.c.a.a.c0;
import h.c.a.a.i0;
import h.c.a.a.j0.k_2;
import h.c.a.a.j_2;
import h.c.a.a.k0.a;
import h.c.a.a.k0.m;
import h.c.a.a.z;

import java.net.URI;
import java.net.URISyntaxException;
import java.security.InvalidKeyException;
import java.util.HashMap;
import java.util.Map;

import org.torvitia.uploader.app.R;

/**
 * Builds the blob container from the connection string and container name in string resources. Any
 * rejected setting throws IllegalArgumentException from the constructor.
 */
public final class AzureStorageConfig {

  public final k_2 container;

  public boolean isInitialized = false;

  public AzureStorageConfig(Context _context) {
    try {
      String connectionString = _context.getString(R.string.azure_connection_string);

      {
        // A null or empty string is rejected before any parsing.
        if (connectionString == null || connectionString.length() == 0) {
          throw new IllegalArgumentException("Invalid connection string.");
        }

        {
          // Verify the provided settings.
          HashMap<String, String> settings = m.m(connectionString);

          // One key with an empty value rejects the whole string, for example "AccountKey=".
          for (Map.Entry<String, String> entry : settings.entrySet()) {
            if (entry.getValue() == null || entry.getValue().equals("")) {
              throw new IllegalArgumentException("Invalid connection string.");
            }
          }

          j_2 account = null;

          // [Dev Storage Account]
          if (j_2.d(settings,
              new j_2.a[] {
                new h.c.a.a.c(new String[] { "UseDevelopmentStorage" }),
                new h.c.a.a.d(new String[] {
                    "DevelopmentStorageProxyUri" })})) {
            // parseBoolean ignores case, so "TRUE" passes but "yes" or "1" fails.
            if (!Boolean.parseBoolean(settings.get("UseDevelopmentStorage"))) {
              throw new IllegalArgumentException(
                  String.format("Invalid connection string, the %s key must always be paired with 'true'.  Remove the flag entirely otherwise.",
                      "UseDevelopmentStorage"));
            }

            URI developmentProxyUri =
                settings.containsKey("DevelopmentStorageProxyUri")
                    ? new URI(settings.get("DevelopmentStorageProxyUri"))
                    : null;

            String scheme = developmentProxyUri == null ? "http"
                : developmentProxyUri.getScheme();
            String host =
                developmentProxyUri == null ? "127.0.0.1"
                    : developmentProxyUri.getHost();

            a0 devStoreCreds = new a0("devstoreaccount1",
                "Eby8djF68fZOymErkQaUDKoiSdiMVHT9EHtVF86pTJU9HHzoVc5UWYiRs5R4dw/L4HSREFDoq/CQRLkqfkJDOg==");

            // Ports 10000, 10001 and 10002 serve blob, queue and table. Each secondary adds
            // "-secondary" to the account path.
            URI devBlobUri = new URI(String.format("%s://%s:%s/%s", scheme, host,
                "10000", "devstoreaccount1"));
            URI devQueueUri = new URI(String.format("%s://%s:%s/%s", scheme, host,
                "10001", "devstoreaccount1"));
            URI devTableUri = new URI(String.format("%s://%s:%s/%s", scheme, host,
                "10002", "devstoreaccount1"));
            URI devBlobSecondaryUri = new URI(
                String.format("%s://%s:%s/%s-secondary", scheme, host,
                    "10000",
                    "devstoreaccount1"));
            URI devQueueSecondaryUri = new URI(
                String.format("%s://%s:%s/%s-secondary", scheme, host,
                    "10001",
                    "devstoreaccount1"));
            URI devTableSecondaryUri = new URI(
                String.format("%s://%s:%s/%s-secondary", scheme, host,
                    "10002",
                    "devstoreaccount1"));

            i0 devBlobStorageUri = new i0(devBlobUri, devBlobSecondaryUri);
            i0 devQueueStorageUri = new i0(devQueueUri, devQueueSecondaryUri);
            // Development storage gets no file endpoint; null is passed in that slot.
            i0 devTableStorageUri = new i0(devTableUri, devTableSecondaryUri);

            // Create
            account = new j_2(devStoreCreds, devBlobStorageUri,
                devQueueStorageUri, devTableStorageUri, null);

            account.l = true;
          }
          // [End Dev Storage Account]
          // [Regular Account]
          else {
            h.c.a.a.d optionalEndpoints = new h.c.a.a.d(
                new String[] {
                  "BlobEndpoint",
                  "BlobSecondaryEndpoint",
                  "QueueEndpoint",
                  "QueueSecondaryEndpoint",
                  "TableEndpoint",
                  "TableSecondaryEndpoint",
                  "FileEndpoint",
                  "FileSecondaryEndpoint" });
            h.c.a.a.e_2 primaryEndpoints = new h.c.a.a.e_2(new String[] {
                "BlobEndpoint",
                "QueueEndpoint",
                "TableEndpoint",
                "FileEndpoint" });
            h.c.a.a.d secondaryEndpoints = new h.c.a.a.d(new String[] {
                "BlobSecondaryEndpoint",
                "QueueSecondaryEndpoint",
                "TableSecondaryEndpoint",
                "FileSecondaryEndpoint" });

            // Account name with a key or a shared access signature
            h.c.a.a.i_2 accountRules = new h.c.a.a.i_2(
              new h.c.a.a.g_2(
                new j_2.a[] {
                  new h.c.a.a.h_2(
                    new j_2.a[] {
                      new h.c.a.a.g_2(
                        new j_2.a[] {
                          new h.c.a.a.c(new String[] { "AccountKey" })
                        }),
                      new h.c.a.a.c(new String[] { "SharedAccessSignature" })
                    }),
                  new h.c.a.a.c(new String[] { "AccountName" }),
                  optionalEndpoints,
                  new h.c.a.a.d(new String[] {
                      "DefaultEndpointsProtocol",
                      "EndpointSuffix" }) }));

            // Explicit endpoints
            h.c.a.a.i_2 endpointRules = new h.c.a.a.i_2(
              new h.c.a.a.g_2(
                new j_2.a[] {
                  j_2.m_2,
                  primaryEndpoints,
                  secondaryEndpoints }));

            // Both rule sets are evaluated, and either match is enough to continue.
            Boolean accountCredsValid = j_2.d(settings, accountRules);

            Boolean emulatorCredsValid = j_2.d(settings, endpointRules);

            // HTTPS is filled in only for the account-name form. A string matching only the
            // explicit-endpoint rules gets no default protocol.
            if (accountCredsValid || emulatorCredsValid) {
              if (accountCredsValid) {
                // If protocol is not specified in the connection string, assume HTTPS.
                if (!settings.containsKey("DefaultEndpointsProtocol")) {
                  settings.put("DefaultEndpointsProtocol",
                      "https");
                }
              }

              String blobEndpoint = j_2.e(settings,
                  "BlobEndpoint");
              String queueEndpoint = j_2.e(settings,
                  "QueueEndpoint");
              String tableEndpoint = j_2.e(settings,
                  "TableEndpoint");
              String fileEndpoint = j_2.e(settings,
                  "FileEndpoint");

              String blobSecondaryEndpoint = j_2.e(settings,
                  "BlobSecondaryEndpoint");
              String queueSecondaryEndpoint = j_2.e(settings,
                  "QueueSecondaryEndpoint");
              String tableSecondaryEndpoint = j_2.e(settings,
                  "TableSecondaryEndpoint");
              String fileSecondaryEndpoint = j_2.e(settings,
                  "FileSecondaryEndpoint");
              // All four primary/secondary pairs must pass j_2.c. If any fails, account stays null
              // and the string is reported invalid.
              if (j_2.c(blobEndpoint, blobSecondaryEndpoint)
                  && j_2.c(queueEndpoint, queueSecondaryEndpoint)
                  && j_2.c(tableEndpoint, tableSecondaryEndpoint)
                  && j_2.c(fileEndpoint, fileSecondaryEndpoint)) {
                // Each of these is null when its key is absent.
                String accountName = settings.get("AccountName") != null
                    ? settings.get("AccountName")
                    : null;

                String accountKeyString = settings.get("AccountKey") != null
                    ? settings.get("AccountKey")
                    : null;

                String sas = settings.get("SharedAccessSignature") != null
                    ? settings.get("SharedAccessSignature")
                    : null;

                z accountCreds = null;

                // Name plus key without a signature uses the account key. A key failing the a.b
                // check throws InvalidKeyException, which passes through unwrapped.
                if (accountName != null && accountKeyString != null && sas == null) {
                  if (a.b(accountKeyString)) {
                    accountCreds = new a0(accountName, accountKeyString);
                  } else {
                    throw new InvalidKeyException("Storage Key is not a valid base64 encoded string.");
                  }
                } else if (accountKeyString == null && sas != null) {
                  accountCreds = new c0(sas);
                }

                i0 blobStorageUri = j_2.b(settings, "blob",
                    "BlobEndpoint", "BlobSecondaryEndpoint",
                    accountCredsValid);
                i0 queueStorageUri = j_2.b(settings, "queue",
                    "QueueEndpoint", "QueueSecondaryEndpoint",
                    accountCredsValid);
                i0 tableStorageUri = j_2.b(settings, "table",
                    "TableEndpoint", "TableSecondaryEndpoint",
                    accountCredsValid);
                i0 fileStorageUri = j_2.b(settings, "file",
                    "FileEndpoint", "FileSecondaryEndpoint",
                    accountCredsValid);

                // Create.
                account = new j_2(accountCreds, blobStorageUri,
                    queueStorageUri, tableStorageUri, fileStorageUri);

                // Each flag is true when j_2.e gave no explicit endpoint for that service.
                account.h_3 = blobEndpoint == null;
                account.i = fileEndpoint == null;
                account.j = queueEndpoint == null;
                account.k = tableEndpoint == null;

                account.a = j_2.e(settings,
                    "EndpointSuffix");
                account.g = j_2.e(settings,
                    "AccountName");
              }
            }
          }
          // [End Regular Account]

          if (account == null) {
            // This is reached when no rule set matched or an endpoint pairing failed.
            throw new IllegalArgumentException("Invalid connection string.");
          } else {
            // The endpoint check comes first, so a string lacking both an endpoint and credentials
            // reports the missing endpoint.
            if (account.b == null) {
              throw new IllegalArgumentException("No blob endpoint configured.");
            } else if (account.f == null) {
              throw new IllegalArgumentException("No credentials provided.");
            } else {
              h.c.a.a.j0.j_2 blobClient = new h.c.a.a.j0.j_2(account.b, account.f);
              String containerName = _context.getString(R.string.azure_container_name);

              // container is final and assigned only here. A constructor that returns normally has
              // always set it.
              container = new k_2(containerName, blobClient);
            }
          }
        }
      }
    } catch (URISyntaxException | InvalidKeyException exception) {
      // Rethrow the checked exception unchanged.
      throw sneakyThrow(exception);
    }
  }

  /**
   * The cast is erased, so the original checked exception propagates unchanged and undeclared. The
   * RuntimeException return type only lets callers write "throw", since this never returns.
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
