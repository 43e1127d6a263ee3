#!/usr/bin/env bash
# Runs the given command beside Azurite, the Azure Blob Storage of this machine, on 127.0.0.1:10000:
# installs it when missing, starts it, seeds it (scripts/azurite/seed.js), runs the command, and stops
# what it started. Usage: bash scripts/with-azurite.sh mvn -B test
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
dir=$root/scripts/azurite
if [ ! -x "$dir/node_modules/.bin/azurite-blob" ] || [ ! -d "$dir/node_modules/@azure/storage-blob" ]; then
  (cd "$dir" && npm ci --no-audit --no-fund)
fi
work=$(mktemp -d)
(cd "$work" && exec "$dir/node_modules/.bin/azurite-blob" --blobHost 127.0.0.1 --blobPort 10000 \
  --inMemoryPersistence --skipApiVersionCheck --disableTelemetry --silent) &
pid=$!
trap 'kill -TERM $pid 2>/dev/null; wait $pid 2>/dev/null; rm -rf "$work"' EXIT
for _ in $(seq 1 100); do
  curl -s -o /dev/null http://127.0.0.1:10000/ && break
  sleep 0.2
done
container=$(sed -n 's:.*name="azure_container_name">\([^<]*\)<.*:\1:p' "$root/src/main/res/values/strings.xml")
node "$dir/seed.js" "$container" "$dir/photo-uploader.json"
"$@"
