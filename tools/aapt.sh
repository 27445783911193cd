#!/usr/bin/env bash
# Unpacks the AARs (classes into target/classes, test AARs' into target/test-classes), generates R for the app, the SDK packages and the AARs, the resource package for Robolectric,
# and Robolectric's test_config.properties. Called by the build (generate-sources).
set -euo pipefail
framework="$1"
t=target
unpack() { # aar folder, classes folder
  for f in "$t/$1"/*.aar; do
    d="${f%.aar}"
    rm -rf "$d" && mkdir -p "$d" "$2" && (cd "$d" && jar xf "$OLDPWD/$f")
    [ -f "$d/classes.jar" ] && (cd "$2" && jar xf "$OLDPWD/$d/classes.jar")
  done
  rm -rf "$2/META-INF"
}
unpack aar "$t/classes"
unpack test-aar "$t/test-classes"
mkdir -p "$t/generated-sources/r" "$t/test-classes/com/android/tools"
res=(-S src/main/res)
pkgs=com.ixriza.sdk.core:com.ixriza.sdk.entry:com.ixriza.sdk.user.base:com.ixriza.sdk.social:com.ixriza.sdk.push.base:com.ixriza.sdk.push.jpush:com.ixriza.sdk.share.base
for aar in "$t"/aar/*/; do
  [ -d "$aar/res" ] && res+=(-S "$aar/res")
  p=$(grep -o 'package="[^"]*"' "$aar/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$p" ] && pkgs="$pkgs:$p"
done
aapt package -f -m --auto-add-overlay -J "$t/generated-sources/r" -M src/main/AndroidManifest.xml "${res[@]}" \
  -A src/main/assets --extra-packages "$pkgs" -I "$framework" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.and.dawnofconquest.aligames
PROPS
