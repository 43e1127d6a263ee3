// Puts in place what the server side holds in production: the app's photo container, and the
// public-read container "content" holding the feature-flag file.
const { BlobServiceClient } = require('@azure/storage-blob');
const fs = require('fs');

const [photoContainer, flagFile] = process.argv.slice(2);

(async () => {
  const service = BlobServiceClient.fromConnectionString('UseDevelopmentStorage=true');
  await service.getContainerClient(photoContainer).createIfNotExists();
  const content = service.getContainerClient('content');
  await content.createIfNotExists({ access: 'blob' });
  const body = fs.readFileSync(flagFile);
  await content.getBlockBlobClient('en/stillwaters/photo-uploader.json').upload(body, body.length,
    { blobHTTPHeaders: { blobContentType: 'application/json' } });
})().catch((error) => {
  console.error(error);
  process.exit(1);
});
