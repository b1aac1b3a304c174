#!/bin/sh
# GWT's ExternalBrowser run style starts this with the test page's URL.
exec chromium --headless --no-sandbox --disable-gpu --disable-quic --no-first-run \
  --disable-background-networking --disable-component-update --disable-sync \
  --window-size=1200,900 --user-data-dir="$(mktemp -d)" "$@"
