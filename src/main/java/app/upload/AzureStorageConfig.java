/*
 * Builds a handle to one blob storage container from a connection string and container name held
 * in Android string resources. The constructor parses the string and requires a blob endpoint and
 * credentials, throwing IllegalArgumentException otherwise. Checked parsing and storage exceptions
 * escape unwrapped.
 */
package app.upload;

import android.content.Context;

import com.microsoft.azure.storage.CloudStorageAccount;
import com.microsoft.azure.storage.StorageException;
import com.microsoft.azure.storage.blob.CloudBlobClient;
import com.microsoft.azure.storage.blob.CloudBlobContainer;

import java.net.URISyntaxException;
import java.security.InvalidKeyException;

import org.torvitia.uploader.app.R;

public final class AzureStorageConfig {

  public final CloudBlobContainer container;

  public boolean isInitialized = false;

  public AzureStorageConfig(Context context) {
    try {
      String connectionString = context.getString(R.string.azure_connection_string);

      // An empty resource is rejected here, before any parsing is tried.
      if (connectionString == null || connectionString.length() == 0) {
        throw new IllegalArgumentException("Invalid connection string.");
      }

      // Verify the provided settings.
      CloudStorageAccount account = CloudStorageAccount.parse(connectionString);

      if (account.getBlobStorageUri() == null) {
        throw new IllegalArgumentException("No blob endpoint configured.");
      } else if (account.getCredentials() == null) {
        throw new IllegalArgumentException("No credentials provided.");
      } else {
        CloudBlobClient blobClient = new CloudBlobClient(account.getBlobStorageUri(), account.getCredentials());
        String containerName = context.getString(R.string.azure_container_name);

        container = blobClient.getContainerReference(containerName);
      }
    } catch (URISyntaxException | InvalidKeyException | StorageException exception) {
      // Rethrow the checked exception unchanged.
      throw sneakyThrow(exception);
    }
  }

  /**
   * Casting to the erased type parameter throws a checked exception with no throws clause and no
   * wrapping. The RuntimeException return type only lets callers write throw, so the compiler
   * treats the catch path as ending and the final container needs no assignment there.
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
